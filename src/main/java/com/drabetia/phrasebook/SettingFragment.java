/*
 * Builds the settings view and binds each switch and slider to the current value from SharedClass,
 * with a lambda that writes changes back through SharedClass. The other rows open dialogs, Info
 * pages or a purchase restore. bindCheck and bindLevel set the starting value before attaching
 * their listener, so showing a value never writes it back.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * The settings screen that Setting hosts: the preferences SharedClass keeps (sound speed, font
 * size, voice type, phonetic, auto play, parental control, card view), and the rows that open the
 * rate, like and feedback dialogs, the Info pages and the restore of purchases.
 */
public class SettingFragment extends FragmentClass {

    /**
     * A row's write-back action; OnLevel is the same for sliders.
     */
    interface OnCheck {
        void set(boolean on);
    }

    interface OnLevel {
        void set(int level);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.setting, container, false);
        // Runs before the rows below read SharedClass's fields such as sound_speed_index,
        // voice_type and show_phonetic.
        SharedClass.getPreferences(getActivity());

        bindLevel(R.id.sound_speed, SharedClass.sound_speed_index, level -> SharedClass.setSoundSpeedPreference(getActivity(), level));
        bindLevel(R.id.font_size, SharedClass.getFontSizePreference(getActivity()), level -> SharedClass.setFontSizePreference(getActivity(), level));
        // Checked means voice type "f"; unchecked writes "m".
        bindCheck(R.id.voice_type, SharedClass.voice_type.equals("f"), on -> SharedClass.setVoiceType(getActivity(), on ? "f" : "m"));
        bindCheck(R.id.show_phonetic, SharedClass.show_phonetic, on -> SharedClass.setShowPhonetic(getActivity(), on));
        bindCheck(R.id.auto_play, SharedClass.auto_play, on -> SharedClass.setAutoPlay(getActivity(), on));
        bindCheck(R.id.parent_control, SharedClass.parent_control, on -> SharedClass.setParentControl(getActivity(), on));
        bindCheck(R.id.show_card, SharedClass.getShowCard(getActivity()), on -> SharedClass.setShowCard(getActivity(), on));

        parent_view.findViewById(R.id.rate).setOnClickListener(v -> SharedClass.openRateDialog(getActivity()));
        parent_view.findViewById(R.id.like).setOnClickListener(v -> SharedClass.openLikeDialog(getActivity()));
        parent_view.findViewById(R.id.feedback).setOnClickListener(v -> SharedClass.openFeedbackDialog(getActivity()));
        // A null target is passed for the about page; the social rows pass their name as target.
        parent_view.findViewById(R.id.about).setOnClickListener(v -> openInfo(null));
        parent_view.findViewById(R.id.facebook).setOnClickListener(v -> openInfo("facebook"));
        parent_view.findViewById(R.id.twitter).setOnClickListener(v -> openInfo("twitter"));
        parent_view.findViewById(R.id.instagram).setOnClickListener(v -> openInfo("instagram"));
        // Restoring needs the billing controller, which exists only while the app is not paid.
        parent_view.findViewById(R.id.restore).setOnClickListener(v -> {
            if (SharedClass.biller != null)
                SharedClass.biller.startRestore();
        });
        return parent_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setActionBar is called only once the activity exists.
        setActionBar();
    }

    private void bindCheck(int id, boolean value, OnCheck listener) {
        CompoundButton button = parent_view.findViewById(id);
        // Set before the listener is attached, so the initial value is not written back as a
        // change.
        button.setChecked(value);
        button.setOnCheckedChangeListener((b, on) -> listener.set(on));
    }

    private void bindLevel(int id, int value, OnLevel listener) {
        SeekBar bar = parent_view.findViewById(id);
        // Set before the listener is attached. The fromUser check below also ignores any later
        // change made in code.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of a user drag is written, not only the final position.
                if (fromUser)
                    listener.set(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void openInfo(String target) {
        Intent intent = new Intent(getActivity(), Info.class);
        // Info receives the target under the key "target", which may be null.
        intent.putExtra("target", target);
        startActivity(intent);
        slideInTransition();
    }
}
