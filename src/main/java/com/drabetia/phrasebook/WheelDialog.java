/*
 * Shows a language picker as an AlertDialog over this activity. onCreate turns each code in the
 * stored preferred-language list into a display label, shows the labels in a single-choice
 * ListView through the inner adapter, and then shows the dialog. The field select_index links
 * three parts: the list's click listener sets it, the adapter's getView checks only the row at
 * that index, and the Done handler saves that language and moves it to the front of the stored
 * list. The Cancel and Done buttons and the dismiss and cancel listeners each set RESULT_OK and
 * finish the activity. onDestroy empties the lists and dismisses the dialog.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Locale;

public class WheelDialog extends ActivityClass2 {

    /**
     * Language codes in stored order. Index i here matches row i of the adapter's label list,
     * because both come from the same loop in onCreate, so select_index can be used on either.
     */
    ArrayList<String> preferred_lang_list;

    boolean reload = false;
    /**
     * Row that is currently checked. onCreate sets it to 0, so the first preferred language is
     * checked when the dialog opens, and the Done handler reads it.
     */
    int select_index = -1;
    CountryAdapter country_adapter;
    boolean isScroll;
    private boolean isDialog;
    AlertDialog alertDialog;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            SharedClass.appendLog("From WheelDialog: Create");
            // The system locale is copied into SharedClass only when the activity is recreated
            // with saved state, and only once, because get_default_lang then stays true. This step
            // runs before super.onCreate.
            if (!SharedClass.get_default_lang && null != savedInstanceState) {
                SharedClass.default_lang = Locale.getDefault().toString();
                SharedClass.default_country = Locale.getDefault().getCountry();

                SharedClass.get_default_lang = true;
            }
            super.onCreate(savedInstanceState);
            reload = false;
            isScroll = false;
            select_index = 0;

            preferred_lang_list = SharedClass.getPreferredLanguageList(this);

            ArrayList<String> country_list = new ArrayList<>();
            String selected_country = "";

            // Each code becomes a label. A code with no branch below starts from an empty label
            // and can still get a native name from the resource lookup.
            for (String one_lang : preferred_lang_list) {
                selected_country = "";
                if (one_lang.equalsIgnoreCase("fr")) {
                    selected_country = getString(R.string.fr);
                } else if (one_lang.equalsIgnoreCase("zh_Hant")) {
                    selected_country = getString(R.string.zh_hant);
                } else if (one_lang.equalsIgnoreCase("zh_Hans")) {
                    selected_country = getString(R.string.zh_hans);
                } else if (one_lang.equalsIgnoreCase("de")) {
                    selected_country = getString(R.string.de);
                } else if (one_lang.equalsIgnoreCase("it")) {
                    selected_country = getString(R.string.it);
                } else if (one_lang.equalsIgnoreCase("ja")) {
                    selected_country = getString(R.string.ja);
                } else if (one_lang.equalsIgnoreCase("ko")) {
                    selected_country = getString(R.string.ko);
                } else if (one_lang.equalsIgnoreCase("nl")) {
                    selected_country = getString(R.string.nl);
                } else if (one_lang.equalsIgnoreCase("tr")) {
                    selected_country = getString(R.string.tr);
                } else if (one_lang.equalsIgnoreCase("pt")) {
                    selected_country = getString(R.string.pt);
                } else if (one_lang.equalsIgnoreCase("ru")) {
                    selected_country = getString(R.string.ru);
                } else if (one_lang.equalsIgnoreCase("el")) {
                    selected_country = getString(R.string.el);
                } else if (one_lang.equalsIgnoreCase("en") || one_lang.equalsIgnoreCase("en_US")) {
                    selected_country = getString(R.string.en);
                } else if (one_lang.equalsIgnoreCase("en_GB")) {
                    selected_country = getString(R.string.en_gb);
                } else if (one_lang.equalsIgnoreCase("es") || one_lang.equalsIgnoreCase("es_ES")) {
                    selected_country = getString(R.string.es);
                } else if (one_lang.equalsIgnoreCase("es_LA")) {
                    selected_country = getString(R.string.es_la);
                } else if (one_lang.equalsIgnoreCase("ar")) {
                    selected_country = getString(R.string.ar);
                } else if (one_lang.equalsIgnoreCase("th")) {
                    selected_country = getString(R.string.th);
                } else if (one_lang.equalsIgnoreCase("ms")) {
                    selected_country = getString(R.string.ms);
                } else if (one_lang.equalsIgnoreCase("vi")) {
                    selected_country = getString(R.string.vi);
                } else if (one_lang.equalsIgnoreCase("id")) {
                    selected_country = getString(R.string.id);
                } else if (one_lang.equalsIgnoreCase("hi")) {
                    selected_country = getString(R.string.hi);
                } else if (one_lang.equalsIgnoreCase("da")) {
                    selected_country = getString(R.string.da);
                } else if (one_lang.equalsIgnoreCase("sv")) {
                    selected_country = getString(R.string.sv);
                } else if (one_lang.equalsIgnoreCase("fi")) {
                    selected_country = getString(R.string.fi);
                } else if (one_lang.equalsIgnoreCase("nb")) {
                    selected_country = getString(R.string.nb);
                } else if (one_lang.equalsIgnoreCase("pl")) {
                    selected_country = getString(R.string.pl);
                } else if (one_lang.equalsIgnoreCase("hr")) {
                    selected_country = getString(R.string.hr);
                } else if (one_lang.equalsIgnoreCase("cs")) {
                    selected_country = getString(R.string.cs);
                } else if (one_lang.equalsIgnoreCase("he")) {
                    selected_country = getString(R.string.he);
                } else if (one_lang.equalsIgnoreCase("fa")) {
                    selected_country = getString(R.string.fa);
                } else if (one_lang.equalsIgnoreCase("bn")) {
                    selected_country = getString(R.string.bn);
                }

                // The lookup uses the lowercased code plus "_name", so "zh_Hant" looks for
                // "zh_hant_name", and a result above zero means the string exists. Any newline
                // inside the name becomes a space, so the label has at most one newline, and
                // getView shrinks the text from that newline onward.
                if (SharedClass.getResource(this, one_lang.toLowerCase() + "_name", "string") > 0) {
                    selected_country += "\n" + getString(SharedClass.getResource(this, one_lang.toLowerCase() + "_name", "string")).replace("\n", " ");
                }
                country_list.add(selected_country);
            }

            if (null == savedInstanceState) {
                SharedClass.appendLog("From WheelDialog: NULL State");
            } else {
                reload = true;
                SharedClass.appendLog("From WheelDialog: load Bundle");
            }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.wheel_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            // Cancel leaves the stored preferences unchanged but still reports RESULT_OK.
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setResult(RESULT_OK);
                    finish();
                }
            });

            builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Store the chosen language and move it to the front of the preferred list
                    SharedClass.setPreferredLanguage(WheelDialog.this, preferred_lang_list.get(select_index));
                    // The code is removed and put back at index 0. For example, with [en, fr, de]
                    // and select_index 2 the list becomes [de, en, fr]. The whole reordered list
                    // is then saved.
                    String curr_select_lang = preferred_lang_list.remove(select_index);
                    preferred_lang_list.add(0,curr_select_lang);

                    SharedClass.setPreferredLanguageList(WheelDialog.this,preferred_lang_list);

                    setResult(RESULT_OK);
                    finish();
                }
            });

            ListView choice_container = dialogView.findViewById(R.id.choice_container);

            // The adapter is kept in a field so that the click listener can refresh it and
            // onDestroy can clear it.
            choice_container.setAdapter(country_adapter = new CountryAdapter(this, country_list));

            choice_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // notifyDataSetChanged makes getView run again for the visible rows, which
                    // moves the check mark to the new select_index.
                    if (position >= 0) {
                        select_index = position;
                        country_adapter.notifyDataSetChanged();
                    }
                }
            });

            // Pressing a button also dismisses the dialog, and onDestroy dismisses it as well, so
            // this listener runs for every way the dialog closes.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    SharedClass.appendLog("onDismiss ");
                    setResult(RESULT_OK);
                    finish();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedClass.appendLog("onCancel ");
                    setResult(RESULT_OK);
                    finish();
                }
            });

            alertDialog = builder.create();

            // The attributes are changed before show. Assigning flags replaces all existing window
            // flags with FLAG_DIM_BEHIND alone, and a dimAmount of 0.5 darkens the content behind
            // the dialog by half.
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            alertDialog.show();
            // The title is set after show.
            alertDialog.setTitle(R.string.select_language);
        } catch (Exception ex) {
            // Any exception during setup is only logged, and onCreate returns normally.
            SharedClass.appendLog(ex);
        }

    }


    /**
     * Sets the title and both button labels again from their resource ids, so they show the
     * strings for the current configuration. The null check on alertDialog covers calls made
     * before onCreate builds the dialog or after onDestroy clears it.
     */
    private void updateText() {
        if (null != alertDialog) {
            alertDialog.setTitle(R.string.select_language);
            Button cancel_button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);//Cancel button, use localized string
            cancel_button.setText(R.string.cancel);
            cancel_button.invalidate();
            Button done_button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);//Done button, use localized string
            done_button.setText(R.string.done);
            done_button.invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        SharedClass.appendLog("WheelDialog Destroy ");

        super.onDestroy();

        // The label list is the same object the adapter holds, so this clear and the adapter's
        // clear below empty the same data from two references.
        if (null != preferred_lang_list) {
            preferred_lang_list.clear();
        }
        preferred_lang_list = null;

        if (null != country_adapter) {
            country_adapter.clear();
        }
        country_adapter = null;
        // Dismissing here removes the dialog's window while its activity is being destroyed, and
        // it also runs the dismiss listener.
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDialog && MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rows come from lang_list through getCount and getView. ArrayAdapter's own item storage is
     * never filled, because the super constructor gets no items.
     */
    private class CountryAdapter extends ArrayAdapter<String> {

        ArrayList<String> lang_list;
        Context context;
        LayoutInflater inflater;

        protected CountryAdapter(Context context, ArrayList<String> lang_list) {
            super(context, R.layout.country_layout);
            this.lang_list = lang_list;
            this.context = context;
            // The inflater comes from the outer activity through getSystemService, not from the
            // stored context.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return lang_list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Padding is set only when a row is first inflated, because recycled rows keep it. It
            // uses the full dialog padding on the left and right and half of it on the top and
            // bottom.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.font_size_layout, null, false);

                convertView.setPadding(WheelDialog.this.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material)
                        , WheelDialog.this.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material) / 2,
                        WheelDialog.this.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material),
                        WheelDialog.this.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material) / 2);
            }
            CheckedTextView month_name_selected = convertView.findViewById(R.id.country_name);

            Spannable iso_name = new SpannableString(lang_list.get(position));

            // Shrink the native-name line shown below the language name
            if (lang_list.get(position).contains("\n")) {
                // For a label "AB\nCD" the newline is at index 2 and the length is 5, so indexes 2
                // to 5, which are the newline and the second line, are drawn at 70% size.
                iso_name.setSpan(new RelativeSizeSpan(0.70f), lang_list.get(position).indexOf("\n"), lang_list.get(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            month_name_selected.setText(iso_name);

            month_name_selected.setGravity(Gravity.LEFT);
            // The check mark is reset first because rows are reused. Without this, a recycled view
            // could keep the check from the row it showed before.
            month_name_selected.setChecked(false);
            if (position == select_index) {
                month_name_selected.setChecked(true);
            }

            return convertView;
        }

        @Override
        public void clear() {
            if (null != lang_list) {
                lang_list.clear();
            }
            lang_list = null;
            context = null;

        }
    }

}
