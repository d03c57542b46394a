/*
 * Feeds a RecyclerView from a flat list of Term objects: entries whose id is "title" or "more"
 * become header rows, other non-null entries become phrase rows, and a trailing null becomes a
 * blank footer. Tapping a phrase row collapses whichever term f.opened_term holds and expands the
 * tapped one by inflating a panel of sound, slow, playback, record and overflow buttons into the
 * row, and may move a shared ad view into it. The audio and recording state is not held here: the
 * adapter reads and writes fields such as opened_term, recorder, record_player and isRecording on
 * f. Each Term is handed its current row view through setView and its panel through setChildView,
 * and expandGroup, collapseGroup, afterRecord and the completion listeners reach the buttons
 * through those references. An edit mode, switched by showEdit and hideEdit, turns the favourite
 * button into a drag handle for the ItemTouchHelper and shows a delete button.
 */
package com.drabetia.phrasebook;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves four view types from one list and also implements the ItemTouchHelperAdapter callbacks,
 * so drag moves in edit mode reorder the same list that binding reads.
 */
public class TermListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements ItemTouchHelperAdapter {
    /**
     * Backing list, shared with the caller because the constructor stores the reference it is
     * given and appends a null to it; the null marks the footer, and getItemViewType maps any null
     * entry to TYPE_FOOTER.
     */
    private ArrayList<Term> terms;
    private LayoutInflater inflater;
    /**
     * Starts false; when true, onBindViewHolder sends each phrase row through showEditView instead
     * of the normal expand handling.
     */
    private boolean edittable;
    public boolean isScrolling;
    private ViewGroup parent;
    private Activity mContext;
    private Typeface translate_font;
    private Typeface pinyin_font;
    private boolean fav;
    private boolean unlock;
    /**
     * Dereferenced without a null check in expandGroup and afterRecord, so both need it set;
     * clearAll sets it to null, after which the click handlers that test it return without doing
     * anything.
     */
    private LearnerFragment f;
    /**
     * One ad view shared by the whole list; addAdView stores it and places it in a row, row taps
     * clear it, and expandGroup moves it into the row being opened when it is still set.
     */
    private ViewGroup adView;
    /**
     * Reset from SharedClass.showNativeAds() on each row tap that opens a term, and otherwise only
     * changed through setShowAds.
     */
    private boolean showAds;
    /**
     * Used by the drag handle in showEditView, so setItemTouchHelper has to be called before edit
     * mode is shown or the touch listener dereferences null.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * When true, every phrase row can be opened regardless of its own lock state; it starts as the
     * unlock argument and openUnlock() can switch it on later.
     */
    private boolean open = false;
    /**
     * Header text for the ad slot; an empty value makes expandGroup and addAdView fall back to the
     * R.string.ads resource.
     */
    private String ads_title = "";
    /**
     * Loaded once in the constructor and restarted on each animated expand; show_animation runs on
     * the child container and show_animation2 on its parent.
     */
    Animation show_animation;
    Animation show_animation2;
    float size;

    /**
     * Holds the views of one phrase row; RecyclerView reuses these holders, so onBindViewHolder
     * resets their selection, container and ad slot before filling them for a new term.
     */
    class TermViewHolder extends RecyclerView.ViewHolder {
        public TextView mTermView;
        public View term_click;
        public View pro_flag;
        public View shading;
        public ViewGroup container;
        public ViewGroup adView;
        public ViewGroup adView_wrapper;
        public View del;
        public ViewGroup addFav;
        public View record_exist;

        public TermViewHolder(View itemView) {
            super(itemView);
            mTermView = (TextView) itemView.findViewById(R.id.term_english);
            // Scaled here in the constructor rather than on bind, so a holder reused for many
            // terms gets the user's font factor applied once and the size does not grow each
            // rebind.
            mTermView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTermView.getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);

            term_click = itemView.findViewById(R.id.term_click);
            pro_flag = itemView.findViewById(R.id.pro_flag);
            shading = itemView.findViewById(R.id.shading);
            // Child panels built by getChildView are added here, and an empty container is the
            // signal expandGroup uses to decide a panel still has to be built.
            container = itemView.findViewById(R.id.childview_container);
            adView = itemView.findViewById(R.id.adView_term);
            adView_wrapper = itemView.findViewById(R.id.adView_wrapper);
            del = itemView.findViewById(R.id.del);
            addFav = itemView.findViewById(R.id.btn_addfavourite);
            record_exist = itemView.findViewById(R.id.record_exist);
        }
    }

    /**
     * The inflated title layout is itself the TextView, so the constructor casts the root view
     * rather than looking up a child.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TitleViewHolder(View v) {
            super(v);
            mTextView =(TextView)v;
        }
    }
    /**
     * Used for the "more" entry; the TextView sits inside the layout and is found by id.
     */
    class TitleViewHolder2 extends RecyclerView.ViewHolder {
        public TextView mTextView;
        // the layout's size, which each bind scales, so a recycled holder is not scaled twice
        public float textSize;
        public TitleViewHolder2(View v) {
            super(v);
            mTextView =(TextView)v.findViewById(R.id.title);
            textSize = mTextView.getTextSize();
        }
    }

    /**
     * Holds a plain LinearLayout whose fixed height is set in onCreateViewHolder; onBindViewHolder
     * does nothing for it.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View v) {
            super(v);
        }
    }

    /**
     * Loads the two typefaces and animations up front and mutates lterms by appending the footer
     * null, so the caller's list grows by one entry.
     */
    public TermListAdapter(Activity context, final int resource, ArrayList<Term> lterms, LayoutInflater linflater, ViewGroup parent, boolean fav, LearnerFragment f, boolean unlock) {
        this.terms = lterms;
        this.mContext = context;
        this.inflater = linflater;
        this.parent = parent;
        this.fav = fav;
        edittable = false;
        // Both typefaces are fetched through Typefaces.get by asset path; they are kept in fields
        // and nulled by clearAll.
        translate_font = Typefaces.get(context, "fonts/translate.mp3");
        pinyin_font = Typefaces.get(context, "fonts/pinyin.mp3");
        this.f =f;
        this.unlock =unlock;
        // A list created with unlock true treats every row as open from the start, the same state
        // openUnlock() reaches later.
        open =unlock;
        showAds =false;
        show_animation =AnimationUtils.loadAnimation(context, R.anim.view_show);
        show_animation2 =AnimationUtils.loadAnimation(context, R.anim.view_show2);

        show_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // Because of this entry getItemCount reports one more than the number of phrases and
        // headers, while getItemCount2 subtracts it again when it is the last element.
        this.terms.add(null); // footer placeholder
    }

    /**
     * Only notifies the RecyclerView; the entry must already be gone from terms, as the delete
     * dialog in showEditView does with terms.remove before refreshing.
     */
    @Override
    public void onItemDismiss(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Equal positions are ignored so no move event is sent for a drag that ends where it began;
     * otherwise the list is reordered first and then the move is announced.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            updateList(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }
    /**
     * Called from outside after the helper is attached; the stored helper is what startDrag is
     * called on when a drag handle is pressed.
     */
    public void setItemTouchHelper(ItemTouchHelper itemtouch) {
        mItemTouchHelper = itemtouch;
    }

    /**
     * Counts every list entry, including the trailing null, so the footer row is part of the
     * adapter's size; a null or empty list gives zero rows.
     */
    @Override
    public int getItemCount() {
        if(terms!=null&&terms.size()>0)
            return terms.size();
        else
            return 0;
    }
    /**
     * Count without the footer: for terms [title, A, B, null] it returns 3, while for a list whose
     * last entry is not null, such as one passed to updateTerms, it returns the full size.
     */
    public int getItemCount2() {
        if(terms!=null&&terms.size()>0){
            if(terms.get(terms.size()-1)==null){
                return terms.size()-1;
            }else{
                return terms.size();
            }

        }
        else
            return  0;
    }
    /**
     * Remove-then-insert moves one entry: [A, B, C, D] moved from 1 to 3 becomes [A, C, D] and
     * then [A, C, D, B], shifting the items in between by one.
     */
    public void updateList(int fromPosition, int toPosition) {
        Term book = terms.remove(fromPosition);
        terms.add(toPosition, book);
    }
    /**
     * Builds the expanded panel for term m, styles its translation and phonetic text, and wires
     * the sound, slow, playback, record and overflow buttons, each tagged with groupPosition so
     * handlers can look the term up again with getItem.
     */
    @SuppressLint("NewApi")
    public View getChildView(final int groupPosition, final Term m) {
        // Without f or an inflater no panel is built and the method returns null, which
        // expandGroup would then pass on to setChildView.
        if(f!=null&&inflater!=null) {
            // A fresh panel is inflated on every call, so the text size scaling further down is
            // applied to the layout's original size exactly once.
            View convertView = inflater.inflate(R.layout.term_list_item_translate, null);
            if (m != null) {
                final SpannableString spannable = m.getSpannableTranslate();
                final SpannableString phonetic_spannable = m.getSpannableTranslatePinYin();
                TextView phonetic = (TextView) convertView.findViewById(R.id.pinyin);
                phonetic.setPaintFlags(phonetic.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                // The phonetic line stays hidden when it is empty, equals the learning language
                // code itself, or the user has turned phonetics off.
                if (m.getTranslatePinYin().equals(f.learn_lang) || m.getTranslatePinYin().equals("")||!SharedClass.show_phonetic) {
                    phonetic.setVisibility(View.GONE);
                }
                TextView def = (TextView) convertView.findViewById(R.id.word);
                def.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                phonetic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The three codes ar, he and fa get right gravity on both lines; every other
                // language code is left aligned.
                if (f.learn_lang.equals("ar") || f.learn_lang.equals("he") || f.learn_lang.equals("fa")) {
                    def.setGravity(Gravity.RIGHT);
                    phonetic.setGravity(Gravity.RIGHT);
                } else {
                    def.setGravity(Gravity.LEFT);
                    phonetic.setGravity(Gravity.LEFT);
                }

                // When the translation field holds just the language code, the main line is hidden
                // and the phonetic line is forced visible, overriding the hiding above.
                if (m.getTranslate().equals(f.learn_lang)) {
                    def.setVisibility(View.GONE);
                    phonetic.setVisibility(View.VISIBLE);
                }

                // Flag "N" leaves the text plain, "R" colours each ellipsis, "S" colours the whole
                // text, and any other flag value also gets no styling here.
                if (!m.getFlag().equals("N")) {
                    if (m.getFlag().equals("R")) {
                        // Colours every "..." one at a time: for "a...b..." the first pass finds
                        // pos 1, colours 1 to 4 and sets offset to 4; the remainder "b..." gives
                        // pos 1, start 5, span 5 to 8; the remainder is then empty and the loop
                        // stops.
                        if (m.getTranslate().indexOf("...") > -1) {
                            String tmp = spannable.toString();
                            int offset = 0;
                            while (tmp.indexOf("...") > -1) {
                                int pos = tmp.indexOf("...");
                                int color = mContext.getResources().getColor(R.color.term_fontcolor_special);
                                ForegroundColorSpan span = new ForegroundColorSpan(color);
                                int start = offset + pos;
                                spannable.setSpan(span, start, start + "...".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                offset = start + "...".length();
                                // Cutting the searched text after each match while offset tracks
                                // how much was cut lets pos, found in the shorter string, be
                                // turned back into an index in the full spannable.
                                tmp = tmp.substring(pos + "...".length());
                                SharedClass.appendLog(tmp + " " + offset);

                            }
                        }
                        // Same ellipsis pass for the phonetic text, using its own offset so spans
                        // land on phonetic_spannable's indices.
                        if (m.getTranslatePinYin().indexOf("...") > -1) {
                            String tmp = phonetic_spannable.toString();
                            int offset = 0;
                            while (tmp.indexOf("...") > -1) {
                                int pos = tmp.indexOf("...");
                                int color = mContext.getResources().getColor(R.color.term_fontcolor_special);
                                ForegroundColorSpan span = new ForegroundColorSpan(color);
                                int start = offset + pos;
                                phonetic_spannable.setSpan(span, start, start + "...".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                offset = start + "...".length();
                                tmp = tmp.substring(pos + "...".length());
                                SharedClass.appendLog(tmp + " " + offset);
                            }
                        }

                    } else if (m.getFlag().equals("S")) {
                        // Whole-line colour is set on the views rather than as spans, so the
                        // marker styling below, which reads the current text colour, picks up this
                        // special colour too.
                        def.setTextColor(mContext.getResources().getColor(R.color.term_fontcolor_special));
                        phonetic.setTextColor(mContext.getResources().getColor(R.color.term_fontcolor_special));

                    }
                }
                // The masculine, feminine, formal and informal markers come from string resources,
                // so the match follows the app's locale; each is looked for in both the
                // translation and the phonetic text.
                if(spannable.toString().contains(mContext.getString(R.string.masculine))) {
                    // Only parentheses are escaped before compiling, so any other regex character
                    // in the resource string keeps its regex meaning.
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(spannable);
                    // find() is called once, so only the first occurrence of each marker gets
                    // styled; later repeats stay in the normal style.
                    if(mMatcher.find()){
                        // Keeps the view's RGB and sets alpha to 127 of 255, so a text colour of
                        // 0xFF333333 turns the marker into 0x7F333333, about half transparent.
                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(def.getCurrentTextColor()), Color.green(def.getCurrentTextColor()), Color.blue(def.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // For ar, he and fa the marker is also shrunk to 0.9 of the surrounding
                        // size, on top of the colour and italic spans.
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                if(spannable.toString().contains(mContext.getString(R.string.feminine))) {
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.feminine).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(spannable);
                    if(mMatcher.find()) {
                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(def.getCurrentTextColor()), Color.green(def.getCurrentTextColor()), Color.blue(def.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                if(spannable.toString().contains(mContext.getString(R.string.formal))) {
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.formal).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(spannable);
                    if(mMatcher.find()) {
                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(def.getCurrentTextColor()), Color.green(def.getCurrentTextColor()), Color.blue(def.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                if(spannable.toString().contains(mContext.getString(R.string.informal))) {
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.informal).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(spannable);
                    if(mMatcher.find()) {
                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(def.getCurrentTextColor()), Color.green(def.getCurrentTextColor()), Color.blue(def.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                // The phonetic markers take their colour from the phonetic view, which may differ
                // from the main line when flag "S" changed both.
                if(phonetic_spannable.toString().contains(mContext.getString(R.string.masculine))) {
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(phonetic_spannable);
                    if(mMatcher.find()){
                        phonetic_spannable.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(phonetic.getCurrentTextColor()), Color.green(phonetic.getCurrentTextColor()), Color.blue(phonetic.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        phonetic_spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            phonetic_spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                if(phonetic_spannable.toString().contains(mContext.getString(R.string.feminine))) {
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.feminine).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(phonetic_spannable);
                    if(mMatcher.find()) {
                        phonetic_spannable.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(phonetic.getCurrentTextColor()), Color.green(phonetic.getCurrentTextColor()), Color.blue(phonetic.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        phonetic_spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            phonetic_spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                if(phonetic_spannable.toString().contains(mContext.getString(R.string.formal))) {
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.formal).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(phonetic_spannable);
                    if(mMatcher.find()) {
                        phonetic_spannable.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(phonetic.getCurrentTextColor()), Color.green(phonetic.getCurrentTextColor()), Color.blue(phonetic.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        phonetic_spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            phonetic_spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                if(phonetic_spannable.toString().contains(mContext.getString(R.string.informal))) {
                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.informal).replace("(","\\(").replace(")","\\)"));
                    Matcher mMatcher = mPattern.matcher(phonetic_spannable);
                    if(mMatcher.find()) {
                        phonetic_spannable.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(phonetic.getCurrentTextColor()), Color.green(phonetic.getCurrentTextColor()), Color.blue(phonetic.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        phonetic_spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if(f.learn_lang.equals("ar")||f.learn_lang.equals("he")||f.learn_lang.equals("fa"))
                            phonetic_spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                // Spans are set before the text is assigned because setText takes the spannable as
                // it is at that moment.
                def.setText(spannable);
                phonetic.setText(phonetic_spannable);
                def.setPaintFlags(def.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                // Both lines are scaled by the user's chosen entry in
                // SharedClass.font_size_values, read from the freshly inflated sizes.
                def.setTextSize(TypedValue.COMPLEX_UNIT_PX, def.getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                phonetic.setTextSize(TypedValue.COMPLEX_UNIT_PX, phonetic.getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);

                final View icon_panel = convertView.findViewById(R.id.icon_panel);
                // With hide_row set the whole button row is hidden and no click handlers are
                // attached.
                if (!SharedClass.hide_row) {
                    ImageView icon = (ImageView) icon_panel.findViewById(R.id.btn_sound).findViewById(R.id.icon);
                    SharedClass.setTint(mContext, icon, R.drawable.speaker, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);
                    // The position travels in the tag, and the click handler reads it back, so the
                    // handler can be built without holding m directly.
                    icon_panel.findViewById(R.id.btn_sound).setTag(groupPosition);
                    // Sound button: stops other playback, ends a running recording, pauses the
                    // record player and the getMP(true) player, then either pauses the
                    // getMP(false) player if it is playing or starts it through handleSoundClick,
                    // making the button a play and pause toggle.
                    icon_panel.findViewById(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                if (f != null) {
                                    f.clicked_term = true;
                                    f.hideKeyboard();
                                    int groupPosition = (Integer) v.getTag();
                                    final Term target = getItem(groupPosition);
                                    f.stopPlayAll();
                                    try {
                                        // A tap during recording first finishes it through
                                        // afterRecord, which stops the recorder and restores the
                                        // record button before any sound starts.
                                        if( f.isRecording){
                                            afterRecord(target);
                                        }
                                    }catch (Exception e){
                                        SharedClass.appendLog(e);
                                    }
                                    try {
                                        // Each pause is wrapped on its own so a failure in one
                                        // player does not stop the others from being paused or the
                                        // sound from starting.
                                        if (f.record_player != null && f.record_player.isPlaying()) {
                                            f.record_player.pause();
                                        }
                                    } catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }
                                    try {
                                        if (target.getMP(true) != null && target.getMP(true).isPlaying()) {
                                            target.getMP(true).pause();
                                        }
                                    } catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }
                                    // Clears every button's progress circle before a new playback
                                    // draws its own.
                                    TermListAdapter.resetAllButtons(target);
                                    if (target.getMP(false) != null && target.getMP(false).isPlaying()) {
                                        target.getMP(false).pause();
                                        SharedClass.appendLog("sound playing pause");
                                    } else {
                                        handleSoundClick(target);
                                    }
                                }
                            }catch (Exception e){
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                    // Slow button: the same tear-down as the sound button, but it toggles the
                    // getMP(true) player and plays at the normal speed plus
                    // SharedClass.slow_ratio.
                    icon = (ImageView) icon_panel.findViewById(R.id.btn_slow).findViewById(R.id.icon);
                    SharedClass.setTint(mContext, icon, R.drawable.turtle, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);
                    icon_panel.findViewById(R.id.btn_slow).setTag(groupPosition);
                    icon_panel.findViewById(R.id.btn_slow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                if(f!=null){
                                    f.clicked_term =true;
                                    f.stopPlayAll();
                                    f.hideKeyboard();
                                    int groupPosition = (Integer) v.getTag();
                                    final Term open_target = getItem(groupPosition);
                                    try {
                                        if( f.isRecording){
                                            afterRecord(open_target);
                                        }
                                    }catch (Exception e){
                                        SharedClass.appendLog(e);
                                    }
                                    try {
                                        if (f.record_player != null && f.record_player.isPlaying()) {
                                            f.record_player.pause();
                                        }
                                    }catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }
                                    try {
                                        if (open_target.getMP(false) != null && open_target.getMP(false).isPlaying()) {
                                            open_target.getMP(false).pause();
                                        }
                                    }catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }
                                    TermListAdapter.resetAllButtons(open_target);
                                    try {
                                        if (open_target.getMP(true) != null && open_target.getMP(true).isPlaying()) {
                                            open_target.getMP(true).pause();
                                            // Returning here makes a second tap on a playing slow
                                            // sound act as pause rather than restart.
                                            return;
                                        }
                                    }catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }
                                    // On completion the audio focus is released and, if the panel
                                    // still exists, the slow icon is shown again and its circle
                                    // stopped; the panel is looked up through the term at that
                                    // time, since it may have been rebuilt.
                                    MediaPlayer.OnCompletionListener mSoundListener = new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            SharedClass.appendLog("onCompletion slow ");
                                            if(f!=null)
                                                f.releaseAudioFocus();
                                            if (open_target.getChildView()!=null) {
                                                View icon_panel = open_target.getChildView().findViewById(R.id.icon_panel);
                                                icon_panel = icon_panel.findViewById(R.id.btn_slow);
                                                icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                                                icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
                                                CircleView circle = ((CircleView)icon_panel.findViewById(R.id.circle));
                                                circle.stopAnim();
                                            }
                                        }
                                    };


                                    // When the panel exists, the progress circle is sized to the
                                    // icon box before playSlowSound receives it with
                                    // f.progressHandler; without a panel the sound plays with no
                                    // circle.
                                    if(open_target.getChildView()!=null){
                                        View icon_panel = open_target.getChildView().findViewById(R.id.icon_panel);
                                        CircleView circle = ((CircleView)icon_panel.findViewById(R.id.btn_slow).findViewById(R.id.circle));

                                        RelativeLayout.LayoutParams iconsize = (RelativeLayout.LayoutParams)icon_panel.findViewById(R.id.btn_slow).findViewById(R.id.icon).getLayoutParams();
                                        RelativeLayout.LayoutParams circle_size = (RelativeLayout.LayoutParams)circle.getLayoutParams();
                                        // The circle fills the icon's box less its own margins:
                                        // icon width 48 with margins 4 and 4 and circle margins 2
                                        // and 2 gives 48 + 8 - 4 = 52.
                                        int widthc =iconsize.width+iconsize.rightMargin + iconsize.leftMargin-circle_size.rightMargin-circle_size.leftMargin;
                                        int heightc = iconsize.height+iconsize.topMargin + iconsize.bottomMargin-circle_size.topMargin-circle_size.bottomMargin;
                                        circle_size.width =widthc;
                                        circle_size.height =heightc;
                                        circle.setLayoutParams(circle_size);
                                        circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color,270.0f, 270.0f);
                                        // Speed is the user's sound_speed plus slow_ratio, so the
                                        // slow button follows the user's normal speed setting
                                        // instead of using a fixed rate.
                                        open_target.playSlowSound(mContext,SharedClass.sound_speed+ SharedClass.slow_ratio, mSoundListener, circle, f.progressHandler);
                                    }
                                    else {
                                        open_target.playSlowSound(mContext,SharedClass.sound_speed+SharedClass.slow_ratio, mSoundListener);
                                    }

                                    ((ImageView)((ViewGroup)v).getChildAt(0)).setSelected(true);

                                }
                            }catch (Exception e){
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                    // Playback button: toggles playing the user's own recording through
                    // f.record_player, falling back to the reference sound when no recording file
                    // exists.
                    icon = (ImageView) icon_panel.findViewById(R.id.btn_play).findViewById(R.id.icon);
                    SharedClass.setTint(mContext, icon, R.drawable.record_play, R.color.player_color, R.color.player_color, R.color.player_color, false);
                    icon_panel.findViewById(R.id.btn_play).setTag(groupPosition);
                    icon_panel.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                if(f!=null) {
                                    f.clicked_term = true;
                                    f.hideKeyboard();
                                    f.stopPlayAll();
                                    int groupPosition = (Integer) v.getTag();
                                    final Term open_target = getItem(groupPosition);
                                    try {
                                        if( f.isRecording){
                                            afterRecord(open_target);
                                        }
                                    }catch (Exception e){
                                        SharedClass.appendLog(e);
                                    }
                                    TermListAdapter.resetAllButtons(open_target);
                                    try {
                                        if (open_target.getMP(false) != null && open_target.getMP(false).isPlaying()) {
                                            open_target.getMP(false).pause();
                                        }
                                    }catch (Exception e){
                                        SharedClass.appendLog(e);
                                    }
                                    try {
                                        if (open_target.getMP(true) != null && open_target.getMP(true).isPlaying()) {
                                            open_target.getMP(true).pause();
                                        }
                                    }catch (Exception e){
                                        SharedClass.appendLog(e);
                                    }
                                    // A second tap while the recording plays pauses it, restores
                                    // the icon and returns without creating a new player.
                                    try {
                                        if (f.record_player != null && f.record_player.isPlaying()) {
                                            f.record_player.pause();
                                            if (open_target.getChildView()!=null) {
                                                View icon_panel = open_target.getChildView().findViewById(R.id.icon_panel);
                                                icon_panel = icon_panel.findViewById(R.id.btn_play);
                                                icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                                                icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
                                                CircleView circle = ((CircleView) icon_panel.findViewById(R.id.circle));
                                                circle.stopAnim();
                                            }
                                            return;
                                        }
                                    }catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }
                                    // Any earlier player, paused or finished, is released and
                                    // cleared before a new one is built, so only one record_player
                                    // exists at a time.
                                    try {
                                        if (f.record_player != null) {
                                            f.record_player.release();
                                            f.record_player = null;
                                        }
                                    } catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }

                                    // Looks for the recording under getRecordFilePath first and
                                    // falls back to getRecordFilePathOld; this same two-path check
                                    // appears wherever the code asks whether a recording exists.
                                    File file = new File(open_target.getRecordFilePath());
                                    if(!file.exists())
                                        file = new File(open_target.getRecordFilePathOld());
                                    if(file.exists()){
                                        // The new player is stored on f, so the row tap, the
                                        // record button and onBindViewHolder can pause, release or
                                        // check it later.
                                        f.record_player = new MediaPlayer();

                                        try {
                                            SharedClass.appendLog("record " + open_target.getRecordFilePath());
                                            // The file is given to the player through its
                                            // descriptor, and the stream is closed after prepare
                                            // has finished reading it.
                                            FileInputStream fis = new FileInputStream(file);
                                            f.record_player.setDataSource(fis.getFD());
                                            f.record_player.prepare();
                                            fis.close();
                                            // After playback ends, the audio focus is released,
                                            // f.startUpload is called for the term, and the
                                            // playback icon is restored.
                                            f.record_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    SharedClass.appendLog("onCompletion record_player ");
                                                    if(f!=null)
                                                        f.releaseAudioFocus();
                                                    if(f!=null&&open_target!=null)
                                                        f.startUpload(open_target);
                                                    if (open_target.getChildView()!=null) {
                                                        View icon_panel = open_target.getChildView().findViewById(R.id.icon_panel);
                                                        icon_panel = icon_panel.findViewById(R.id.btn_play);
                                                        icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                                                        icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
                                                        CircleView circle = ((CircleView) icon_panel.findViewById(R.id.circle));
                                                        circle.stopAnim();
                                                    }
                                                }
                                            });
                                            if (open_target.getChildView()!=null) {
                                                View icon_panel = open_target.getChildView().findViewById(R.id.icon_panel);
                                                CircleView circle = (CircleView) icon_panel.findViewById(R.id.btn_play).findViewById(R.id.circle);
                                                RelativeLayout.LayoutParams iconsize = (RelativeLayout.LayoutParams) icon_panel.findViewById(R.id.btn_play).findViewById(R.id.icon).getLayoutParams();
                                                RelativeLayout.LayoutParams circle_size = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                                                int widthc = iconsize.width + iconsize.rightMargin + iconsize.leftMargin - circle_size.rightMargin - circle_size.leftMargin;
                                                int heightc = iconsize.height + iconsize.topMargin + iconsize.bottomMargin - circle_size.topMargin - circle_size.bottomMargin;
                                                circle_size.width = widthc;
                                                circle_size.height = heightc;
                                                circle.setLayoutParams(circle_size);
                                                circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.player_color, 270f, 270f);
                                                // The circle and the recording's duration in
                                                // milliseconds are sent to f.progressHandler, which
                                                // drives the progress animation for this playback.
                                                Message msg = new Message();
                                                msg.obj = circle;
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("duration", f.record_player.getDuration());
                                                msg.setData(bundle);
                                                if (f.progressHandler != null)
                                                    f.progressHandler.sendMessage(msg);
                                            }
                                            // Started only after prepare has succeeded; an
                                            // IOException from setup skips the start and is passed
                                            // to appendLog.
                                            f.record_player.start();
                                        } catch (IOException e) {
                                            SharedClass.appendLog(e);
                                        }

                                    }
                                    else{
                                        // With neither file present, the reference sound plays
                                        // instead, an error event is sent with the term id, and a
                                        // snackbar message is shown.
                                        open_target.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(f, open_target));
                                        SharedClass.sendTrackerEvent(mContext, "Error", "Missing recorded sound file", open_target.getId());
                                        f.outputToSnackbar(mContext.getString(R.string.record_miss_msg));
                                    }
                                }

                            }catch (Exception e){
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                    // Here icon still refers to the playback button's icon, so its parent is shown
                    // only when a recording file exists under either path.
                    File file = new File(m.getRecordFilePath());
                    if(!file.exists())
                        file = new File(m.getRecordFilePathOld());
                    if (file.exists()) {
                        ((View) icon.getParent()).setVisibility(View.VISIBLE);

                    } else {
                        ((View) icon.getParent()).setVisibility(View.GONE);
                    }
                    // Record button: toggles between ending a running recording and starting a new
                    // one.
                    icon = (ImageView) icon_panel.findViewById(R.id.btn_record).findViewById(R.id.icon);
                    SharedClass.setTint(mContext, icon, R.drawable.record, R.color.recorder_color, R.color.recorder_color, R.color.recorder_color, false);
                    icon_panel.findViewById(R.id.btn_record).setTag(groupPosition);
                    icon_panel.findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(f!=null){
                                    f.clicked_term = true;
                                    f.stopPlayAll();
                                    f.hideKeyboard();
                                    int groupPosition = (Integer) v.getTag();
                                    final Term target = getItem(groupPosition);
                                    try {
                                        // Both playback players are paused first so the recording
                                        // does not pick up the app's own sound.
                                        if (target.getMP(false)!=null &&target.getMP(false).isPlaying()) {
                                            target.getMP(false).pause();
                                        }
                                        if (target.getMP(true) != null && target.getMP(true).isPlaying()) {
                                            target.getMP(true).pause();
                                        }
                                    }catch (Exception e) {
                                        SharedClass.appendLog(e);
                                    }
                                    // Ending a recording stops the recorder via afterRecord, plays
                                    // the record_end sound, then clicks the playback button so the
                                    // new take is played back at once.
                                    if (f.isRecording) {
                                        TermListAdapter.this.afterRecord(target);
                                        SharedClass.playSound(mContext, R.raw.record_end);
                                        if(target.getChildView()!=null)
                                            target.getChildView().findViewById(R.id.icon_panel).findViewById(R.id.btn_play).performClick();
                                    } else {
                                        // delete existing recording
                                        try {
                                            // In these two blocks the local File named f hides the
                                            // adapter's f field; once each block ends, f again
                                            // means the field, as the recorder and player clean-up
                                            // below uses it.
                                            File f = new File(target.getRecordFilePath());
                                            if (f.exists())
                                                f.delete();
                                        } catch (Exception e) {
                                            SharedClass.appendLog(e);
                                        }
                                        try {
                                            File f = new File(target.getRecordFilePathOld());
                                            if (f.exists())
                                                f.delete();
                                        } catch (Exception e) {
                                            SharedClass.appendLog(e);
                                        }
                                        try {
                                            // Any leftover recorder and record player are released
                                            // before starting, so the new recording starts without
                                            // an open recorder or player left from before.
                                            if (f.recorder != null) {
                                                f.recorder.release();
                                                f.recorder = null;
                                            }
                                        } catch (Exception e) {
                                            SharedClass.appendLog(e);
                                        }
                                        try {
                                            if (f.record_player != null) {
                                                f.record_player.release();
                                                f.record_player = null;
                                            }
                                        } catch (Exception e) {
                                            SharedClass.appendLog(e);
                                        }
                                        TermListAdapter.resetAllButtons(target);
                                        // Recording starts only with the microphone permission
                                        // already granted; otherwise the permission is requested
                                        // and recording is not started from here.
                                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                            f.startRecorder();
                                        } else {
                                            // Activity.requestPermissions exists only from API 23.
                                            // Below that the call throws NoSuchMethodError, the
                                            // catch below ignores it, and no recording starts. The
                                            // result comes back as PERMISSION_RECORDER.
                                            mContext.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, SharedClass.PERMISSION_RECORDER);
                                        }
                                    }
                                }
                            } catch (NoSuchMethodError e) {

                            } catch (Exception e) {
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                    // Overflow button: shows a popup menu with copy, share and, when a recording
                    // exists, delete.
                    icon = (ImageView) icon_panel.findViewById(R.id.btn_overflow).findViewById(R.id.icon);
                    SharedClass.setTint(mContext, icon, androidx.appcompat.R.drawable.abc_ic_menu_overflow_material, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);
                    icon_panel.findViewById(R.id.btn_overflow).setTag(groupPosition);
                    icon_panel.findViewById(R.id.btn_overflow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(f!=null){
                                    f.stopPlayAll();
                                    f.clicked_term =true;
                                    f.hideKeyboard();
                                    int groupPosition = (Integer) v.getTag();
                                    final Term open_target = getItem(groupPosition);
                                    PopupMenu popup = new PopupMenu(mContext, v);
                                    final MenuInflater inflater = popup.getMenuInflater();
                                    inflater.inflate(R.menu.word_popup, popup.getMenu());
                                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                        @Override
                                        public void onDismiss(PopupMenu menu) {

                                        }
                                    });
                                    // The delete item is made visible only when a recording file
                                    // is found; its state when none is found comes from the menu
                                    // resource.
                                    try {
                                        File file = new File(open_target.getRecordFilePath());
                                        if(!file.exists())
                                            file = new File(open_target.getRecordFilePathOld());
                                        if(file.exists()){
                                            popup.getMenu().findItem(R.id.del_option).setVisible(true);
                                        }
                                    }catch (Exception e){
                                        SharedClass.appendLog(e);
                                    }
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            switch (item.getItemId()) {
                                                case R.id.copy_option:
                                                    try {
                                                        if(mContext!=null&&!mContext.isFinishing()) {
                                                            // The context menu is registered just long enough to
                                                            // open it and is unregistered at once, so ordinary
                                                            // long presses on this button do not open it.
                                                            mContext.registerForContextMenu(v);
                                                            mContext.openContextMenu(v);
                                                            mContext.unregisterForContextMenu(v);
                                                        }
                                                    }catch (Exception e){
                                                        SharedClass.appendLog(e);
                                                    }
                                                    SharedClass.sendTrackerEvent(mContext, "Button action", "Copy phrases", open_target.getId());
                                                    return true;
                                                case R.id.share_option:
                                                    // Fills the share template's %1, %2 and %3 with a
                                                    // label, the term and the translation; the "\\n" in
                                                    // the code is a backslash followed by n, so each
                                                    // such two-character sequence in the stored text
                                                    // becomes " / ".
                                                    SharedClass.shareItem(mContext, mContext.getString(R.string.shareword_title), mContext.getString(R.string.phrase_share).replace("%1", mContext.getString(R.string.shareword_word1)).replace("%2", open_target.getTerm().replace("\\n", " / ")).replace("%3", open_target.getTranslate().replace("\\n", " / ")));
                                                    SharedClass.sendTrackerEvent(mContext, "Button action", "Share phrases", open_target.getId());
                                                    return true;
                                                // Delete asks for confirmation; on yes it removes
                                                // both recording files and hides the row's recording
                                                // indicator and the panel's playback button.
                                                case R.id.del_option:
                                                    try {
                                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try {
                                                                    File file = new File(open_target.getRecordFilePath());
                                                                    if (file.exists())
                                                                        file.delete();
                                                                    file = new File(open_target.getRecordFilePathOld());
                                                                    if (file.exists())
                                                                        file.delete();
                                                                    if (open_target.getView() != null)
                                                                        open_target.getView().findViewById(R.id.record_exist).setVisibility(View.GONE);
                                                                    if (open_target.getChildView() != null)
                                                                        open_target.getChildView().findViewById(R.id.btn_play).setVisibility(View.GONE);
                                                                } catch (Exception e) {
                                                                    SharedClass.appendLog(e);
                                                                }
                                                                SharedClass.sendTrackerEvent(mContext, "Button action", "Tap delete", "Delete recorded sound");
                                                                dialog.cancel();
                                                            }
                                                        };
                                                        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                SharedClass.sendTrackerEvent(mContext, "Button action", "Tap delete", "Cancel delete action");
                                                                dialog.cancel();
                                                            }
                                                        };
                                                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                                        dialog.setMessage(mContext.getString(R.string.del_recording_confirm));
                                                        dialog.setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener);
                                                        dialog.setNegativeButton(mContext.getResources().getString(R.string.no), cancelClickListener);
                                                        final AlertDialog alert = dialog.create();
                                                        alert.show();
                                                    }catch (Exception e){

                                                    }
                                                    // This event is sent when the dialog is shown,
                                                    // before the user has confirmed or cancelled.
                                                    SharedClass.sendTrackerEvent(mContext, "Button action", "Delete recorded phrases", open_target.getId());
                                                    return true;
                                                // Any other item is reported as handled so the menu
                                                // does not pass it on.
                                                default:
                                                    return true;
                                            }
                                        }
                                    });
                                    popup.show();
                                }

                            }catch (Exception e){
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                } else {
                    // The button row is hidden instead of being built, and the panel still shows
                    // its text.
                    icon_panel.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
        return null;
    }

    /**
     * Out-of-range positions give null instead of an exception, so callers have to handle null.
     */
    public Term getItem(int position) {
        try {
            return terms.get(position);

        }catch (Exception e){
            return null;
        }
    }
    /**
     * Matches by getLocalId rather than by object identity; the search stops at the first null,
     * normally the footer, and returns -1, which is also returned when nothing matches.
     */
    public int getItemPosition(Term t) {
       for(int g=0;g<terms.size();g++){
           Term t2 = terms.get(g);
           if(t2 ==null)
               return -1;
           if(t.getLocalId().equals(t2.getLocalId()))
                return g;
       }
        return -1;
    }
    /**
     * Returns the position itself, so an item's id changes whenever items are moved or removed
     * above it.
     */
    @Override
    public long getItemId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates one layout per view type; any type not listed falls through to the footer case.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case TYPE_ITEM:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.term_list_item, parent, false);
                vh = new TermViewHolder(v);
                break;
            case TYPE_ITEM2:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.term_list_title, parent, false);
                vh = new TitleViewHolder(v2);
                break;
            case TYPE_ITEM3:
                View v3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.term_list_title2, parent, false);
                vh = new TitleViewHolder2(v3);
                break;
            // The footer is a bare LinearLayout built in code, not inflated from a layout.
            case TYPE_FOOTER:
            default:
                LinearLayout footerView = new LinearLayout(parent.getContext());
                vh = new FooterHolder(footerView);
                // Its height is fab_size plus content_margin plus content_margin_small, converted
                // to whole pixels.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int)(mContext.getResources().getDimension(R.dimen.fab_size)+mContext.getResources().getDimension(R.dimen.content_margin)+mContext.getResources().getDimension(R.dimen.content_margin_small))
                );

                vh.itemView.setLayoutParams(layoutParams);
                break;

        }
        return vh;
    }

    /**
     * Binds by view type; holders are reused, so each branch resets the state it sets instead of
     * assuming a freshly inflated row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(terms!=null) {
            // A null entry, normally the footer, binds nothing at all.
            final Term m = terms.get(position);

            if (m != null) {
                // A String tag set for every row type; phrase rows and "more" rows replace it with
                // an Integer below, and their click handlers cast the tag to Integer.
                holder.itemView.setTag(position+"");
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case TYPE_ITEM:
                        if (m!=null) {
                            try{
                                // The term's players are prepared on every bind with the current
                                // sound_speed.
                                m.initMP(mContext, SharedClass.sound_speed);
                                ((TermViewHolder) holder).term_click.setSelected(false);
                                ((TermViewHolder) holder).pro_flag.setVisibility(View.GONE);
                                // Clears what a previous term may have left in this recycled
                                // holder: selection, flag, expanded panel and ad.
                                holder.itemView.setLongClickable(false);
                                if (((TermViewHolder) holder).container != null) {
                                    ((TermViewHolder) holder).container.removeAllViews();
                                }
                                if (((TermViewHolder) holder).adView_wrapper != null && ((TermViewHolder) holder).adView != null) {
                                    ((TermViewHolder) holder).adView.removeAllViews();
                                    ((TermViewHolder) holder).adView_wrapper.setVisibility(View.GONE);
                                }

                                // Despite its name this is the image inside the favourite button,
                                // which is tinted or swapped below.
                                final ImageView pro_flag = (ImageView) ((TermViewHolder) holder).addFav.getChildAt(0);
                                final View delete = ((TermViewHolder) holder).del;
                                delete.setTag(position);
                                // In favourite-list mode the button becomes a globe that toggles
                                // the term across all languages and the delete button starts
                                // hidden.
                                if (fav) {
                                    ((TermViewHolder) holder).addFav.setVisibility(View.VISIBLE);
                                    delete.setVisibility(View.GONE);
                                    // Orange globe when the term is a favourite in all languages
                                    // of R.array.array_language, grey otherwise.
                                    if (SharedClass.helper.isGlobalFavourite(m.getId(), mContext.getResources().getStringArray(R.array.array_language).length)) {
                                        SharedClass.setTint(mContext, pro_flag, R.drawable.earth2, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                    } else {
                                        SharedClass.setTint(mContext, pro_flag, R.drawable.earth2, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                    }
                                    ((TermViewHolder) holder).addFav.setTag(position);
                                    ((TermViewHolder) holder).addFav.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The globe does something only when the adapter was
                                                // created unlocked; otherwise the tap is ignored.
                                                if (unlock&&f!=null) {
                                                    f.clicked_term =true;
                                                    f.stopPlayAll();
                                                    f.hideKeyboard();
                                                    final String[] array_language = mContext.getResources().getStringArray(R.array.array_language);
                                                    int groupPosition = (Integer) v.getTag();

                                                    // Global toggle: removal keeps the favourite in the
                                                    // current learning language and deletes it from
                                                    // every other one, while adding writes it for every
                                                    // language in the array.
                                                    if (SharedClass.helper.isGlobalFavourite(TermListAdapter.this.getItem(groupPosition).getId(), array_language.length)) {
                                                        SharedClass.setTint(mContext, (ImageView) ((ViewGroup) v).getChildAt(0), R.drawable.earth2, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                                        for (int g = 0; g < array_language.length; g++) {
                                                            if (!array_language[g].equals(f.learn_lang))
                                                                SharedClass.helper.deleteFav(TermListAdapter.this.getItem(groupPosition).getId(), array_language[g]);
                                                        }
                                                        f.outputToSnackbar(mContext.getString(R.string.all_language_remove));
                                                        SharedClass.sendTrackerEvent(mContext, "Button action", "Remove favorite from all languages", TermListAdapter.this.getItem(groupPosition).getId());

                                                    } else {
                                                        SharedClass.setTint(mContext, (ImageView) ((ViewGroup) v).getChildAt(0), R.drawable.earth2, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                                        for (int g = 0; g < array_language.length; g++) {
                                                            SharedClass.helper.addFav(TermListAdapter.this.getItem(groupPosition), array_language[g]);
                                                        }
                                                        f.outputToSnackbar(mContext.getString(R.string.all_language_add));
                                                        SharedClass.sendTrackerEvent(mContext, "Button action", "Add favorite to all languages", TermListAdapter.this.getItem(groupPosition).getId());
                                                    }
                                                }
                                            }catch (Exception e){
                                                SharedClass.appendLog(e);
                                            }
                                        }
                                    });
                                } else {
                                    // Favourite button visibility: an unlocked adapter always
                                    // shows it; otherwise an unlocked term shows it, and a locked
                                    // term shows it only when iap_type is 1 and open is true. With
                                    // unlock false, isUnlock false and iap_type 2 it ends up
                                    // INVISIBLE and is handled in the else branch further down.
                                    if (unlock) {

                                        ((TermViewHolder) holder).addFav.setVisibility(View.VISIBLE);
                                    } else {
                                        if (!m.isUnlock()) {
                                            if (SharedClass.iap_type == 1 && open) {
                                                ((TermViewHolder) holder).addFav.setVisibility(View.VISIBLE);
                                            } else {                                                ((TermViewHolder) holder).addFav.setVisibility(View.INVISIBLE);
                                            }
                                        } else {
                                            ((TermViewHolder) holder).addFav.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The delete button is only for edit mode, which showEditView
                                    // turns on.
                                    delete.setVisibility(View.GONE);
                                    {
                                        ((TermViewHolder) holder).addFav.setTag(position);
                                        // A visible button becomes a heart for the current
                                        // learning language, orange when already a favourite.
                                        if (((TermViewHolder) holder).addFav.getVisibility() == View.VISIBLE) {
                                            if (SharedClass.helper.isFavourite(m.getId(), f.learn_lang)) {
                                                SharedClass.setTint(mContext, pro_flag, R.drawable.favorite_added, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                            } else {
                                                SharedClass.setTint(mContext, pro_flag, R.drawable.favorite, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                            }
                                            ((TermViewHolder) holder).addFav.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        if (f == null) {
                                                            return;
                                                        }
                                                        f.clicked_term = true;
                                                        f.hideKeyboard();
                                                        f.stopPlayAll();
                                                        int groupPosition = (Integer) v.getTag();
                                                        if (SharedClass.helper.isFavourite(TermListAdapter.this.getItem(groupPosition).getId(), f.learn_lang)) {
                                                            SharedClass.setTint(mContext, (ImageView) ((ViewGroup) v).getChildAt(0), R.drawable.favorite, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                                            SharedClass.helper.deleteFav(TermListAdapter.this.getItem(groupPosition).getId(), f.learn_lang);
                                                        } else {
                                                            // Adding a favourite also sends an empty message to
                                                            // f.animateHandler2; removing does not.
                                                            f.animateHandler2.sendMessage(new Message());
                                                            SharedClass.setTint(mContext, (ImageView) ((ViewGroup) v).getChildAt(0), R.drawable.favorite_added, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                                            SharedClass.helper.addFav(TermListAdapter.this.getItem(groupPosition), f.learn_lang);
                                                        }
                                                    } catch (Exception e) {
                                                        SharedClass.appendLog(e);
                                                    }

                                                }
                                            });

                                        } else {
                                            // An invisible button is shown again as a pro badge,
                                            // without tint, only when neither the adapter nor the
                                            // term is open; otherwise it stays invisible.
                                            if (!open) {
                                                if (!m.isOpen()) {
                                                    ((TermViewHolder) holder).addFav.setVisibility(View.VISIBLE);
                                                    pro_flag.setImageResource(R.drawable.pro);
                                                    pro_flag.clearColorFilter();
                                                } else {
                                                    ((TermViewHolder) holder).addFav.setVisibility(View.INVISIBLE);
                                                }
                                            } else {
                                                ((TermViewHolder) holder).addFav.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                }
                                TextView textView_p = ((TermViewHolder) holder).mTermView;
                                // Row alignment follows the preferred language with a prefix
                                // match, while the marker shrinking below needs the exact codes.
                                if (f.preferred_lang.startsWith("ar") || f.preferred_lang.startsWith("he") || f.preferred_lang.startsWith("fa")) {
                                    textView_p.setGravity(Gravity.RIGHT);
                                } else {
                                    textView_p.setGravity(Gravity.LEFT);
                                }
                                // The phrase line gets the same ellipsis and marker styling as the
                                // panel, but with the preferred-language rules.
                                SpannableString spannable = m.getSpannableTerm();
                                // The colour is reset on every bind because a recycled row may
                                // still carry flag "S"'s special colour.
                                textView_p.setTextColor(mContext.getResources().getColor(R.color.term_fontcolor));
                                if (!m.getFlag().equals("N")) {
                                    if (m.getFlag().equals("R")) {
                                        if (m.getTerm().indexOf("...") > -1) {
                                            String tmp = spannable.toString();
                                            int offset = 0;
                                            while (tmp.indexOf("...") > -1) {
                                                int pos = tmp.indexOf("...");
                                                int color = mContext.getResources().getColor(R.color.term_fontcolor_special);
                                                ForegroundColorSpan span = new ForegroundColorSpan(color);
                                                int start = offset + pos;
                                                spannable.setSpan(span, start, start + "...".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                offset = start + "...".length();
                                                tmp = tmp.substring(pos + "...".length());
                                                SharedClass.appendLog(tmp + " " + offset);

                                            }
                                        }
                                    } else if (m.getFlag().equals("S")) {
                                        textView_p.setTextColor(mContext.getResources().getColor(R.color.term_fontcolor_special));
                                    }
                                }
                                // The marker spans read the text colour just set, so a row with
                                // flag "S" gets half-transparent special colour on its markers.
                                if (spannable.toString().contains(mContext.getString(R.string.masculine))) {
                                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.masculine).replace("(", "\\(").replace(")", "\\)"));
                                    Matcher mMatcher = mPattern.matcher(spannable);
                                    if (mMatcher.find()) {
                                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView_p.getCurrentTextColor()), Color.green(textView_p.getCurrentTextColor()), Color.blue(textView_p.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        if (f.preferred_lang.equals("ar") || f.preferred_lang.equals("he") || f.preferred_lang.equals("fa"))
                                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                                if (spannable.toString().contains(mContext.getString(R.string.feminine))) {
                                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.feminine).replace("(", "\\(").replace(")", "\\)"));
                                    Matcher mMatcher = mPattern.matcher(spannable);
                                    if (mMatcher.find()) {
                                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView_p.getCurrentTextColor()), Color.green(textView_p.getCurrentTextColor()), Color.blue(textView_p.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        if (f.preferred_lang.equals("ar") || f.preferred_lang.equals("he") || f.preferred_lang.equals("fa"))
                                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                                if (spannable.toString().contains(mContext.getString(R.string.formal))) {
                                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.formal).replace("(", "\\(").replace(")", "\\)"));
                                    Matcher mMatcher = mPattern.matcher(spannable);
                                    if (mMatcher.find()) {
                                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView_p.getCurrentTextColor()), Color.green(textView_p.getCurrentTextColor()), Color.blue(textView_p.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        if (f.preferred_lang.equals("ar") || f.preferred_lang.equals("he") || f.preferred_lang.equals("fa"))
                                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                                if (spannable.toString().contains(mContext.getString(R.string.informal))) {
                                    Pattern mPattern = Pattern.compile(mContext.getString(R.string.informal).replace("(", "\\(").replace(")", "\\)"));
                                    Matcher mMatcher = mPattern.matcher(spannable);
                                    if (mMatcher.find()) {
                                        spannable.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView_p.getCurrentTextColor()), Color.green(textView_p.getCurrentTextColor()), Color.blue(textView_p.getCurrentTextColor()))), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        if (f.preferred_lang.equals("ar") || f.preferred_lang.equals("he") || f.preferred_lang.equals("fa"))
                                            spannable.setSpan(new RelativeSizeSpan(0.9f), mMatcher.start(), mMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                                textView_p.setText(spannable);
                                // The Integer tag replaces the String tag from the top of the
                                // method so the row click can cast it back to a position.
                                holder.itemView.setTag(position);
                                holder.itemView.findViewById(R.id.adView_wrapper).setTag(position);
                                holder.itemView.setLongClickable(false);
                                if (f!=null){
                                    // Rows and the ad wrapper share f.TermTouchListener, so touch
                                    // handling is the same across the row and its ad area.
                                    holder.itemView.setOnTouchListener(f.TermTouchListener);
                                    holder.itemView.findViewById(R.id.adView_wrapper).setOnTouchListener(f.TermTouchListener);
                                }
                                // An empty listener on the ad wrapper makes it clickable, so taps
                                // there do not reach the row's own click handler.
                                holder.itemView.findViewById(R.id.adView_wrapper).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                // Row tap: ends a running recording, pauses recorded playback,
                                // then opens the term when allowed or shows the purchase dialog
                                // when it is locked.
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (f!=null) {
                                                f.clicked_term = true;
                                                f.hideKeyboard();

                                                int groupPosition = (Integer) v.getTag();

                                                final Term item = getItem(groupPosition);
                                                // f.finish_click is false while the tap is handled
                                                // and set back to true at the end of both the open
                                                // and the locked path.
                                                f.finish_click = false;
                                                try {
                                                    // A live recorder means a recording is in progress
                                                    // for the open term, so it is finished before any
                                                    // other term opens.
                                                    if (f.recorder != null) {
                                                        if (f.opened_term != null) {
                                                            afterRecord(f.opened_term);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }
                                                f.isRecording = false;
                                                try {
                                                    if (f.record_player != null) {
                                                        f.record_player.pause();
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }
                                                // Opening is allowed when the whole adapter is open
                                                // or this term is open by itself.
                                                if (open || item.isOpen()) {
                                                    // Tapping an already expanded row does not collapse
                                                    // it; it only removes the ad, pauses the getMP(true)
                                                    // player and resets the button circles.
                                                    if (item.getExpand()) {
                                                        if (adView != null && adView.getParent() != null) {
                                                            ((ViewGroup) adView.getParent()).removeView(adView);
                                                        }
                                                        if (item.getMP(true) != null && item.getMP(true).isPlaying()) {
                                                            item.getMP(true).pause();
                                                        }
                                                        TermListAdapter.resetAllButtons(item);
                                                    } else {
                                                        // Any other open term has both players stopped, its
                                                        // players released and its row collapsed before the
                                                        // tapped one expands.
                                                        if (f.opened_term != null) {
                                                            if (f.opened_term.getMP(false) != null) {
                                                                if (f.opened_term.getMP(false).isPlaying()) {
                                                                    f.opened_term.getMP(false).stop();
                                                                }
                                                                SharedClass.appendLog("close");
                                                            }
                                                            if (f.opened_term.getMP(true) != null) {
                                                                if (f.opened_term.getMP(true).isPlaying()) {
                                                                    f.opened_term.getMP(true).stop();
                                                                }
                                                                SharedClass.appendLog("close slow");
                                                            }
                                                            f.opened_term.releasePlayers(mContext);
                                                            if (f.opened_term.getView() != null) {
                                                                collapseGroup(f.opened_term);
                                                            }
                                                        }
                                                        SharedClass.appendLog("open " + item.getId());
                                                        try {
                                                            if (f.record_player != null) {
                                                                f.record_player.release();
                                                                f.record_player = null;
                                                            }
                                                        } catch (Exception e) {
                                                            SharedClass.appendLog(e);
                                                        }

                                                        // Expands with animation via the one-argument
                                                        // overload.
                                                        expandGroup(item);
                                                    }

                                                    // The old ad is dropped on every open, then either
                                                    // new ads are requested from f.generateAds or the ad
                                                    // slot in this row is hidden.
                                                    adView = null;
                                                    ads_title="";
                                                    showAds = SharedClass.showNativeAds();
                                                    if (showAds && (!SharedClass.pro)) {
                                                        f.generateAds();
                                                    } else {
                                                        if (item.getView().findViewById(R.id.adView_term) != null && item.getView().findViewById(R.id.adView_wrapper) != null) {
                                                            ((ViewGroup) item.getView().findViewById(R.id.adView_wrapper)).setVisibility(View.GONE);
                                                            ((ViewGroup) item.getView().findViewById(R.id.adView_term)).removeAllViews();
                                                        }
                                                    }

                                                    // With auto-play on, or while playing all, the
                                                    // opened term plays at once; otherwise any playback
                                                    // it had is paused.
                                                    if (SharedClass.auto_play || f.playing_all) {
                                                        handleSoundClick(item);
                                                    } else {
                                                        if (item.getMP(false) != null) {
                                                            if (item.getMP(false).isPlaying()) {
                                                                item.getMP(false).pause();
                                                            }
                                                            SharedClass.appendLog("close");
                                                        }
                                                        if (item.getMP(true) != null) {
                                                            if (item.getMP(true).isPlaying()) {
                                                                item.getMP(true).pause();
                                                            }
                                                            SharedClass.appendLog("close slow");
                                                        }
                                                    }
                                                    // Recorded as the open term only after expanding, so
                                                    // the next tap knows which row to collapse.
                                                    f.opened_term = item;
                                                    f.finish_click = true;
                                                } else {
                                                    // Locked terms show the purchase dialog for their
                                                    // scenario and are not expanded.
                                                    SharedClass.openInAppDialog(mContext, f.adsHandler, item.getScenario());
                                                    f.finish_click = true;
                                                }
                                            }
                                        }catch (Exception e){
                                            SharedClass.appendLog(e);
                                        }

                                    }
                                });
                                // The term keeps this holder's view, which is how expandGroup,
                                // collapseGroup and afterRecord reach the row later.
                                m.setView(holder.itemView);
                                // In edit mode rows are never expanded; showEditView collapses an
                                // open one.
                                if (edittable) {
                                    ((TermViewHolder) holder).term_click.setSelected(false);
                                    showEditView(m, holder);
                                } else {
                                    if (fav) {
                                        hideEditView(m, holder);
                                    }
                                    // Re-expands a recycled row that belongs to the open term,
                                    // matching by local id so a new Term object for the same
                                    // phrase counts too.
                                    if (f.opened_term != null && m.getView() != null && f.opened_term.getLocalId().equals(m.getLocalId())) {
                                        if (f.opened_term != m) {

                                            // When the list holds another object for the same
                                            // phrase, f.opened_term is pointed at the bound one so
                                            // later checks by identity succeed.
                                            f.opened_term = m;
                                        }
                                        // On large screens the shared ad is detached from its old
                                        // row first, so expandGroup can place it in this one.
                                        if (SharedClass.isLargeScreen(mContext)) {
                                            if (adView != null && adView.getParent() != null) {
                                                ((ViewGroup) adView.getParent()).removeView(adView);
                                            }
                                        }
                                        // Rebinding re-expands without animation so scrolling back
                                        // to an open row does not replay the opening effect.
                                        expandGroup(m, false);
                                        if(m.getChildView()!=null) {
                                            // restore progress circles for playback or recording still in progress
                                            View icon_panel = m.getChildView().findViewById(R.id.icon_panel);
                                            // If a player is still running, its circle is sized as
                                            // in handleSoundClick and restarted with animateArc,
                                            // so the progress display comes back after the row was
                                            // rebuilt.
                                            if (m.getMP(false) != null && m.getMP(false).isPlaying()) {
                                                CircleView circle = (CircleView) icon_panel.findViewById(R.id.btn_sound).findViewById(R.id.circle);

                                                RelativeLayout.LayoutParams iconsize = (RelativeLayout.LayoutParams) icon_panel.findViewById(R.id.btn_sound).findViewById(R.id.icon).getLayoutParams();
                                                RelativeLayout.LayoutParams circle_size = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                                                int widthc = iconsize.width + iconsize.rightMargin + iconsize.leftMargin - circle_size.rightMargin - circle_size.leftMargin;
                                                int heightc = iconsize.height + iconsize.topMargin + iconsize.bottomMargin - circle_size.topMargin - circle_size.bottomMargin;
                                                circle_size.width = widthc;
                                                circle_size.height = heightc;
                                                circle.setLayoutParams(circle_size);
                                                circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, 270f, 270f);
                                                circle.animateArc(270, 270, 0);
                                            }
                                            if (m.getMP(true) != null && m.getMP(true).isPlaying()) {
                                                CircleView circle = (CircleView) icon_panel.findViewById(R.id.btn_slow).findViewById(R.id.circle);

                                                RelativeLayout.LayoutParams iconsize = (RelativeLayout.LayoutParams) icon_panel.findViewById(R.id.btn_slow).findViewById(R.id.icon).getLayoutParams();
                                                RelativeLayout.LayoutParams circle_size = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                                                int widthc = iconsize.width + iconsize.rightMargin + iconsize.leftMargin - circle_size.rightMargin - circle_size.leftMargin;
                                                int heightc = iconsize.height + iconsize.topMargin + iconsize.bottomMargin - circle_size.topMargin - circle_size.bottomMargin;
                                                circle_size.width = widthc;
                                                circle_size.height = heightc;
                                                circle.setLayoutParams(circle_size);
                                                circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, 270f, 270f);
                                                circle.animateArc(270, 270, 0);
                                            }
                                            if (f.record_player != null && f.record_player.isPlaying()) {
                                                CircleView circle = (CircleView) icon_panel.findViewById(R.id.btn_play).findViewById(R.id.circle);
                                                RelativeLayout.LayoutParams iconsize = (RelativeLayout.LayoutParams) icon_panel.findViewById(R.id.btn_play).findViewById(R.id.icon).getLayoutParams();
                                                RelativeLayout.LayoutParams circle_size = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                                                int widthc = iconsize.width + iconsize.rightMargin + iconsize.leftMargin - circle_size.rightMargin - circle_size.leftMargin;
                                                int heightc = iconsize.height + iconsize.topMargin + iconsize.bottomMargin - circle_size.topMargin - circle_size.bottomMargin;
                                                circle_size.width = widthc;
                                                circle_size.height = heightc;
                                                circle.setLayoutParams(circle_size);
                                                circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.player_color, 270f, 270f);
                                                circle.animateArc(270, 270, 0);
                                            }

                                            // During recording the playback button is hidden and
                                            // the record button's two circles are rebuilt; the
                                            // first gets 0 as its last init argument where the
                                            // others use 270.
                                            if (f.isRecording) {
                                                icon_panel.findViewById(R.id.btn_play).setVisibility(View.GONE);
                                                CircleView circle = (CircleView) icon_panel.findViewById(R.id.btn_record).findViewById(R.id.circle);

                                                RelativeLayout.LayoutParams iconsize = (RelativeLayout.LayoutParams) icon_panel.findViewById(R.id.btn_record).findViewById(R.id.icon).getLayoutParams();
                                                RelativeLayout.LayoutParams circle_size = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                                                int widthc = iconsize.width + iconsize.rightMargin + iconsize.leftMargin - circle_size.rightMargin - circle_size.leftMargin;
                                                int heightc = iconsize.height + iconsize.topMargin + iconsize.bottomMargin - circle_size.topMargin - circle_size.bottomMargin;
                                                circle_size.width = widthc;
                                                circle_size.height = heightc;
                                                circle.setLayoutParams(circle_size);
                                                circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.recorder_color, 270f, 0f);

                                                circle = (CircleView) icon_panel.findViewById(R.id.btn_record).findViewById(R.id.circle2);
                                                circle_size = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                                                circle_size.width = widthc;
                                                circle_size.height = heightc;
                                                circle.setLayoutParams(circle_size);
                                                circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.recorder_color, 270f, 270f);
                                                // The second circle is started with animateArc2(270,
                                                // 5000), which differs from the single animateArc
                                                // call used for playback circles.
                                                circle.animateArc2(270, 5000);
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                SharedClass.appendLog(e);
                            }

                            // The recording indicator is refreshed on every bind, and any error
                            // while checking the files leaves it hidden.
                            try {
                                File file = new File(m.getRecordFilePath());
                                if(!file.exists())
                                    file = new File(m.getRecordFilePathOld());
                                if(file.exists()){
                                    ((TermViewHolder) holder).record_exist.setVisibility(View.VISIBLE);
                                }
                                else{
                                    ((TermViewHolder) holder).record_exist.setVisibility(View.GONE);
                                }
                            }catch (Exception e){
                                SharedClass.appendLog(e);
                                ((TermViewHolder) holder).record_exist.setVisibility(View.GONE);
                            }
                        }
                        break;
                    // Header row: in favourite mode it shows a label with the favourite count,
                    // otherwise the title term's text.
                    case TYPE_ITEM2:
                        if (m!=null) {
                            TextView textView_p2 = ((TitleViewHolder) holder).mTextView;

                            if (fav) {
                                // The count drops the footer and this header: for [title, A, B,
                                // null] getItemCount2 is 3, so the label reads "(2)".
                                textView_p2.setText(mContext.getResources().getString(R.string.fav) + " (" + (getItemCount2() - 1) + ")");
                            } else {
                                textView_p2.setText(m.getTerm());
                            }
                            if (f.preferred_lang.startsWith("ar") || f.preferred_lang.startsWith("he") || f.preferred_lang.startsWith("fa")) {
                                textView_p2.setGravity(Gravity.RIGHT);
                            } else {
                                textView_p2.setGravity(Gravity.LEFT);
                            }

                            // Storing the TextView as the term's view lets other code reach the
                            // header through the term as it does for phrase rows.
                            m.setView(textView_p2);
                            if(m.getId().equals("more")) {
                                textView_p2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                                textView_p2.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                                textView_p2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView_p2.getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                                holder.itemView.setTag(position);
                                holder.itemView.setLongClickable(false);
                                if (f!=null)
                                    holder.itemView.setOnTouchListener(f.TermTouchListener);
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (f!=null) {
                                                f.clicked_term = true;
                                                f.hideKeyboard();
                                                int groupPosition = (Integer) v.getTag();
                                                final Term item = getItem(groupPosition);
                                                f.finish_click = false;
                                                try {
                                                    if (f.recorder != null) {
                                                        if (f.opened_term != null) {
                                                            afterRecord(f.opened_term);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }
                                                f.isRecording = false;
                                                try {
                                                    if (f.record_player != null) {
                                                        f.record_player.pause();
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }

                                                if (f.opened_term != null) {
                                                    if (f.opened_term.getMP(false) != null) {
                                                        if (f.opened_term.getMP(false).isPlaying()) {
                                                            f.opened_term.getMP(false).stop();
                                                        }
                                                        SharedClass.appendLog("close");
                                                    }
                                                    if (f.opened_term.getMP(true) != null) {
                                                        if (f.opened_term.getMP(true).isPlaying()) {
                                                            f.opened_term.getMP(true).stop();
                                                        }
                                                        SharedClass.appendLog("close slow");
                                                    }
                                                    f.opened_term.releasePlayers(mContext);
                                                    if (f.opened_term.getView() != null) {
                                                        collapseGroup(f.opened_term);
                                                    }
                                                }
                                                SharedClass.appendLog("open " + item.getId());
                                                try {
                                                    if (f.record_player != null) {
                                                        f.record_player.release();
                                                        f.record_player = null;
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }
                                                f.startSearch("");
                                                f.finish_click = true;
                                            }
                                        }catch (Exception e){
                                            SharedClass.appendLog(e);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    // "More" row: shows its text and, when tapped, closes any open term and starts
                    // an empty search.
                    case TYPE_ITEM3:
                        if (m!=null) {
                            TextView textView_p2 = ((TitleViewHolder2) holder).mTextView;
                            textView_p2.setText(m.getTerm());
                            if (f.preferred_lang.startsWith("ar") || f.preferred_lang.startsWith("he") || f.preferred_lang.startsWith("fa")) {
                                textView_p2.setGravity(Gravity.RIGHT);
                            } else {
                                textView_p2.setGravity(Gravity.LEFT);
                            }

                            m.setView(textView_p2);
                            // getItemViewType returns TYPE_ITEM3 only for id "more", so this
                            // branch runs for every row of this type.
                            if(m.getId().equals("more")) {
                                textView_p2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                                textView_p2.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                                // Uses the size saved when the holder was created, so repeated
                                // binds of the same holder keep one scaled size.
                                textView_p2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TitleViewHolder2) holder).textSize * SharedClass.font_size_values[SharedClass.font_size_index]);
                                holder.itemView.setTag(position);
                                holder.itemView.setLongClickable(false);
                                if (f!=null)
                                    holder.itemView.setOnTouchListener(f.TermTouchListener);
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (f!=null) {
                                                f.clicked_term = true;
                                                f.hideKeyboard();
                                                int groupPosition = (Integer) v.getTag();
                                                final Term item = getItem(groupPosition);
                                                f.finish_click = false;
                                                try {
                                                    if (f.recorder != null) {
                                                        if (f.opened_term != null) {
                                                            afterRecord(f.opened_term);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }
                                                f.isRecording = false;
                                                try {
                                                    if (f.record_player != null) {
                                                        f.record_player.pause();
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }

                                                // Same tear-down as the phrase row tap: stop and
                                                // release the open term's players and collapse its
                                                // row.
                                                if (f.opened_term != null) {
                                                    if (f.opened_term.getMP(false) != null) {
                                                        if (f.opened_term.getMP(false).isPlaying()) {
                                                            f.opened_term.getMP(false).stop();
                                                        }
                                                        SharedClass.appendLog("close");
                                                    }
                                                    if (f.opened_term.getMP(true) != null) {
                                                        if (f.opened_term.getMP(true).isPlaying()) {
                                                            f.opened_term.getMP(true).stop();
                                                        }
                                                        SharedClass.appendLog("close slow");
                                                    }
                                                    f.opened_term.releasePlayers(mContext);
                                                    if (f.opened_term.getView() != null) {
                                                        collapseGroup(f.opened_term);
                                                    }
                                                }
                                                SharedClass.appendLog("open " + item.getId());
                                                try {
                                                    if (f.record_player != null) {
                                                        f.record_player.release();
                                                        f.record_player = null;
                                                    }
                                                } catch (Exception e) {
                                                    SharedClass.appendLog(e);
                                                }
                                                // The empty search string is passed to f.startSearch
                                                // after the open row is closed.
                                                f.startSearch("");
                                                f.finish_click = true;
                                            }
                                        }catch (Exception e){
                                            SharedClass.appendLog(e);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case TYPE_FOOTER:
                        break;

                }
            }
        }
    }
    /**
     * The type comes from the term id: "title" gives TYPE_ITEM2, "more" gives TYPE_ITEM3, any
     * other id TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        try{
            ArrayList<Term> posts = terms;
            Term term = posts.get(position);
            if (term != null) {
                if (term.getId().equals("title")) {
                    return TYPE_ITEM2;
                }else if (term.getId().equals("more")) {
                    return TYPE_ITEM3;
                }else {
                    return TYPE_ITEM;
                }
            }
        }catch(Exception e) {

        }
        // Null entries, and any exception while reading the entry or its id, give the footer type.
        return TYPE_FOOTER;
    }

    /**
     * View type keys shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ITEM2 = 1;
    private static final int TYPE_ITEM3 = 2;
    private static final int TYPE_FOOTER = 3;
    /**
     * Animated expand, used when the user taps a row.
     */
    public void expandGroup(Term m) {
        expandGroup(m, true);
    }
    /**
     * Marks m expanded and, when its row is bound and still in the list, builds the panel, places
     * the shared ad and marks the row selected, with or without animation.
     */
    public void expandGroup(Term m, boolean animate) {
        m.setExpand(true);
        // f is dereferenced here without a check, so expanding requires f to be set.
        f.setOpenedTerm(m);
        if(m.getView()!=null&&terms != null) {
            // indexOf goes through equals, so the position found depends on how Term defines
            // equality; -1 skips all view work while m stays marked expanded.
            final int groupPos = terms.indexOf(m);
            SharedClass.appendLog("start open" + m.getId()+" "+groupPos);
            if (groupPos != -1) {
                final View root = m.getView();
                root.findViewById(R.id.bg_controller).setBackgroundResource(R.color.transparency);
                // The panel is built only into an empty container, so rebinding an already
                // expanded row does not add a second copy.
                if (((LinearLayout) root.findViewById(R.id.childview_container)).getChildCount() == 0) {
                    final View v = getChildView(groupPos, m);
                    m.setChildView(v);
                    // The panel is tagged with the list position found above, not an adapter
                    // position.
                    v.setTag(groupPos);
                    v.setClickable(false);
                    if(f!=null)
                        v.setOnTouchListener(f.TermTouchListener);
                    final DisplayMetrics displaymetrics = new DisplayMetrics();
                    mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    ((LinearLayout) root.findViewById(R.id.childview_container)).addView(v);

                    // Ads are placed only when not pro; pro users, or a null shared ad, get the ad
                    // wrapper hidden and emptied.
                    if (!SharedClass.pro) {
                        if (adView != null) {
                            // removeAllViews on the old parent empties that whole container, not
                            // only the ad view.
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeAllViews();
                            }
                            if (root.findViewById(R.id.adView_term) != null) {
                                ((ViewGroup) root.findViewById(R.id.adView_term)).removeAllViews();
                               // A banner AdView is centered at its own size and shown without the
                               // header; other ad views span the width and show the header.
                               if(adView instanceof AdView){
                                   FrameLayout.LayoutParams params =
                                           new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                   params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                                   ((ViewGroup) root.findViewById(R.id.adView_term)).addView(adView, params);
                                   root.findViewById(R.id.ads_title).setVisibility(View.GONE);
                               }else{
                                   FrameLayout.LayoutParams params =
                                           new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                   ((ViewGroup) root.findViewById(R.id.adView_term)).addView(adView, params);
                                   root.findViewById(R.id.ads_title).setVisibility(View.VISIBLE);
                               }
                                // The header shows ads_title from addAdView, or the R.string.ads
                                // text when it is empty.
                                if(ads_title.length()>0){
                                    ((TextView)(root.findViewById(R.id.ads_title).findViewById(R.id.header))).setText(ads_title);
                                }else{
                                    ((TextView)(root.findViewById(R.id.ads_title).findViewById(R.id.header))).setText(R.string.ads);
                                }
                                ((ViewGroup) root.findViewById(R.id.adView_wrapper)).setVisibility(View.VISIBLE);
                                SharedClass.appendLog("ads count=" + adView.getChildCount() + " " + adView.getVisibility());
                            }
                        } else {
                            if (root.findViewById(R.id.adView_term) != null && root.findViewById(R.id.adView_wrapper) != null) {
                                ((ViewGroup) root.findViewById(R.id.adView_wrapper)).setVisibility(View.GONE);
                                ((ViewGroup) root.findViewById(R.id.adView_term)).removeAllViews();
                            }
                        }
                    } else {
                        if (root.findViewById(R.id.adView_term) != null && root.findViewById(R.id.adView_wrapper) != null) {
                            ((ViewGroup) root.findViewById(R.id.adView_wrapper)).setVisibility(View.GONE);
                            ((ViewGroup) root.findViewById(R.id.adView_term)).removeAllViews();
                        }
                    }
                    // Animated path: view animations on the container and its parent, plus a
                    // colour fade on the row's top and bottom parts.
                    if (animate) {

                        ((View) root.findViewById(R.id.childview_container).getParent()).startAnimation(show_animation2);
                        root.findViewById(R.id.childview_container).startAnimation(show_animation);

                        // The fade goes from white to a light grey over 200 milliseconds.
                        Object[] colors = new Object[]{
                            Color.parseColor("#FFFFFF"),
                            Color.parseColor("#f2f2f2")
                        };
                        final View change_v = root.findViewById(R.id.term_click);
                        final View change_v2 =root.findViewById(R.id.term_bottom);
                        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colors);
                        colorAnimation.setDuration(200); // milliseconds
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                change_v.setBackgroundColor((Integer) animator.getAnimatedValue());
                                change_v2.setBackgroundColor((Integer) animator.getAnimatedValue());
                            }

                        });
                        colorAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // At the end the solid colours are replaced by the normal
                                // drawables, and the row is marked selected only if it still
                                // belongs to the open term, since it may have been rebound during
                                // the fade.
                                change_v.setBackgroundResource(R.drawable.selector_term);
                                change_v2.setBackgroundResource(R.drawable.bg_term_selected);
                                try {
                                    if (f.opened_term != null && f.opened_term.getView().findViewById(R.id.term_click) == change_v) {
                                        change_v.setSelected(true);
                                    } else {
                                        change_v.setSelected(false);
                                    }
                                }catch (Exception e){}
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        colorAnimation.start();
                    }else{
                        ((LinearLayout) root.findViewById(R.id.term_click)).setSelected(true);
                        // The non-animated path marks the row selected and sets the selected
                        // background at once, as rebinding an open row needs.
                        root.findViewById(R.id.term_bottom).setBackgroundResource(R.drawable.bg_term_selected);
                        if(SharedClass.isLargeScreen(mContext)) {

                        }
                    }
                    // The panel is made visible only after it is in the container and styled.
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Marks m collapsed, then removes its panel and ad and restores the row's normal look if it
     * still has a view.
     */
    public void collapseGroup(Term m) {
        m.setExpand(false);
        // The expand flag is cleared even when no view is bound, so a later bind of this term will
        // not re-expand it.
        if(m.getView()==null)return;
        if(f!=null) {
            // f's record_start and last_record_start are both reset to 0 on collapse.
            f.record_start = 0;
            f.last_record_start =0;
        }
        final int groupPos = terms.indexOf(m);
        SharedClass.appendLog("collpase " + m.getId());
        View root = m.getView();

        // The collapsed background is set back on bg_controller, where expandGroup had set a
        // transparent colour.
        root.findViewById(R.id.bg_controller).setBackgroundResource(R.drawable.button);
        if (root.findViewById(R.id.adView_term) != null && root.findViewById(R.id.adView_wrapper) != null) {
            ((ViewGroup) root.findViewById(R.id.adView_wrapper)).setVisibility(View.GONE);
            ((ViewGroup) root.findViewById(R.id.adView_term)).removeAllViews();
        }
        // The panel is detached and its drawables unbound only if it is still in the container; in
        // both cases the term drops its panel reference.
        if (m.getChildView()!=null && root.findViewById(R.id.childview_container) != null) {
            View v = m.getChildView();
            if (((LinearLayout) root.findViewById(R.id.childview_container)).getChildCount() > 0) {
                ((LinearLayout) root.findViewById(R.id.childview_container)).removeAllViews();
                SharedClass.unbindDrawables(v);
                m.setChildView(null);
                System.gc();
            }else {
                m.setChildView(null);
            }
        }

        ((LinearLayout) root.findViewById(R.id.term_click)).setSelected(false);

        root.setLongClickable(false);
        try {
            File file = new File(m.getRecordFilePath());
            if(!file.exists())
                file = new File(m.getRecordFilePathOld());
            // The recording indicator is shown on collapse when a recording file exists under
            // either path.
            if(file.exists()&&root.findViewById(R.id.record_exist) != null){
                root.findViewById(R.id.record_exist).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
    }
    /**
     * Prepares a phrase row for edit mode: collapses it if open, makes the favourite button a drag
     * handle and shows a delete button.
     */
    private void showEditView(final Term m,final RecyclerView.ViewHolder holder) {
        if(m!=null) {
            final View root = m.getView();
            if (root != null) {
                // An expanded row is collapsed first; if it is the open term its players are
                // stopped and released, and f.opened_term is cleared in either case.
                if (m.getExpand()) {

                    if(f.opened_term!=null){
                        if(f.opened_term.getLocalId().equals(m.getLocalId())){
                            if(f.opened_term.getMP(true)!=null&&f.opened_term.getMP(true).isPlaying()){
                                f.opened_term.getMP(true).stop();
                            }
                            if(f.opened_term.getMP(false)!=null&&f.opened_term.getMP(false).isPlaying()){
                                f.opened_term.getMP(false).stop();
                            }
                            f.opened_term.releasePlayers(mContext);
                        }
                        f.opened_term =null;
                    }
                    collapseGroup(m);
                }
                // The row itself stops reacting to clicks while editing so taps cannot expand it.
                root.setClickable(false);
                root.setLongClickable(false);
                root.findViewById(R.id.btn_addfavourite).setClickable(false);
                ((ImageView) ((ViewGroup) root.findViewById(R.id.btn_addfavourite)).getChildAt(0)).setImageResource(R.drawable.drag);
                SharedClass.setTint(mContext, (ImageView) ((ViewGroup) root.findViewById(R.id.btn_addfavourite)).getChildAt(0), R.drawable.drag, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                // Pressing the handle starts a drag for this holder at once, without a long press.
                root.findViewById(R.id.btn_addfavourite).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            mItemTouchHelper.startDrag(holder);
                        }
                        // Returning false leaves the touch to the view's other handling.
                        return false;
                    }
                });
                root.findViewById(R.id.btn_addfavourite).setVisibility(View.VISIBLE);

                View del = root.findViewById(R.id.del);
                SharedClass.setTint(mContext, (ImageView) ((ViewGroup) del).getChildAt(0), R.drawable.delete, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                del.setVisibility(View.VISIBLE);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Term id and position are read from the delete button's tag when it is
                        // tapped, so the dialog uses the position the row had at that moment.
                        terms.get((Integer) v.getTag()).getView();
                        final String tid = terms.get((Integer) v.getTag()).getId();
                        final int pos = (Integer) v.getTag();

                            try {
                                f.hideKeyboard();
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On yes the favourite is removed from the database for
                                        // the learning language, then from the list, then
                                        // f.refreshFavList is told which position went.
                                        SharedClass.helper.deleteFav(tid, f.learn_lang);
                                        terms.remove(pos);
                                        f.refreshFavList(pos);
                                    }
                                };
                                DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                };
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                dialog.setTitle(R.string.remove_fav);
                                dialog.setMessage(R.string.delete_msg);
                                dialog.setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener);
                                dialog.setNegativeButton(mContext.getResources().getString(R.string.no), cancelClickListener);
                                final AlertDialog alert = dialog.create();
                                alert.show();
                            } catch (Exception e) {

                            }
                    }
                });
            }
        }
    }
    /**
     * Undoes showEditView for favourite rows: the row becomes clickable, the delete button is
     * hidden and its image cleared, and the globe is tinted by global favourite state.
     */
    private void hideEditView(final Term m,final RecyclerView.ViewHolder holder) {
        if(m!=null) {
            View root = m.getView();
            if (m != null &&root != null) {
                root.setClickable(true);
                View del = root.findViewById(R.id.del);
                del.setVisibility(View.GONE);
                ((ImageView) ((ViewGroup) del).getChildAt(0)).setImageDrawable(null);
                {
                    // Same orange or grey rule as the bind-time globe, so leaving edit mode shows
                    // the current global state.
                    if (SharedClass.helper.isGlobalFavourite(m.getId(), mContext.getResources().getStringArray(R.array.array_language).length)) {
                        SharedClass.setTint(mContext, (ImageView) ((ViewGroup) root.findViewById(R.id.btn_addfavourite)).getChildAt(0), R.drawable.earth2, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                    } else {
                        SharedClass.setTint(mContext, (ImageView) ((ViewGroup) root.findViewById(R.id.btn_addfavourite)).getChildAt(0), R.drawable.earth2, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                    }
                }
            }
        }
    }
    /**
     * The flag is set right after notifyDataSetChanged; the rebind happens on a later layout pass,
     * by which point edittable already holds true.
     */
    public void showEdit(){
        notifyDataSetChanged();
        edittable = true;
    }
    /**
     * Same order as showEdit, switching rows back to normal binding.
     */
    public void hideEdit(){
        notifyDataSetChanged();
        edittable = false;
    }
    public boolean getEditable(){
        return edittable;
    }
    /**
     * The normal list is cleared completely, footer included; the favourite list keeps its first
     * entry and drops the rest.
     */
    public void clearList(){
        if(terms!=null&&!fav){
            terms.clear();
        }else if(terms!=null){
            // The loop body runs before the size test, so one removal happens even before the size
            // is checked.
            do {
                terms.remove(1);
            }while(terms.size()>1);
        }
    }
    /**
     * On a background thread, removes each term, calls release on it and drops its views, then
     * sets terms and mContext to null.
     */
    public void clearTerm(){
        if(terms!=null) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    while(terms.size() > 0){
                        Term term = terms.remove(0);
                        if(term==null)
                            continue;
                        term.release(mContext);
                        term.setChildView(null);
                        term.setView(null);
                    }
                    // After this, terms is null, so getItemCount reports zero and the other
                    // methods that read terms cannot be used.
                    terms.clear();
                    terms = null;
                    mContext = null;
                }
            })).start();
        }
    }
    /**
     * Drops references to views, fonts, animations and f so the adapter no longer reaches them;
     * handlers that test f then do nothing.
     */
    public void clearAll(){
        parent =null;
        translate_font =null;
        pinyin_font =null;
        f =null;
        adView =null;
        show_animation =null;
        show_animation2 =null;
        scenarioList=null;
    }
    /**
     * Sets open and, on a background thread, calls open() on each term, so the locked-row rules in
     * binding no longer apply.
     */
    public void openUnlock() {
        open = true;
        if(terms!=null) {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Term term : terms) {
                        if (term != null)
                            term.open();
                    }
                }
            })).start();
        }
    }
    ArrayList<String> scenarioList;
    /**
     * Opens only the terms whose scenario is in the given list; unlike the no-argument form it
     * leaves the adapter's open flag unchanged.
     */
    public void openUnlock(ArrayList<String> scenarioList) {
        if(terms!=null) {
            // The list is kept in a field that the thread reads; clearAll sets it to null.
            this.scenarioList =scenarioList;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Term term : terms) {
                        if (term != null &&TermListAdapter.this.scenarioList.contains(term.getScenario()))
                            term.open();
                    }
                }
            })).start();
        }
    }
    public boolean getOpen(){
        return open;
    }
    public void setShowAds(boolean b){
        showAds = b;
    }
    public boolean getShowAds(){
        return showAds;
    }
    /**
     * Ends a recording for m: cancels f.recordTask, stops and releases the recorder, clears
     * isRecording and shows the recording indicator; requires f to be set.
     */
    public void afterRecord(final Term m){
        // The task is cancelled only when it exists and is not cancelled already.
        if(f.recordTask!=null&&!f.recordTask.isCancelled()) {
            f.recordTask.cancel(true);
        }
        if(f.recorder!=null) {
            f.recorder.stop();
            f.recorder.release();
            f.recorder = null;
        }
        f.isRecording = false;
        // The indicator is shown without checking the file, on the basis that stopping the
        // recorder has written one.
        if(m.getView()!=null&&m.getView().findViewById(R.id.record_exist)!=null)
            m.getView().findViewById(R.id.record_exist).setVisibility(View.VISIBLE);
        SharedClass.appendLog("has child view  !");
        if(f.opened_term!=null) {
            SharedClass.appendLog("has child view  !!");
            // Upload and panel reset run only when m is the open term, compared by local id, since
            // only that term's panel shows the record controls.
            if (m.getLocalId().equals(f.opened_term.getLocalId())) {
                if(f!=null)
                    f.startUpload(m);
                if (m.getChildView()!=null) {
                    SharedClass.appendLog("has child view");
                    View v = m.getChildView();
                    View icon_panel = v.findViewById(R.id.icon_panel);
                    icon_panel.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                    SharedClass.appendLog("stop CIRCLE ANIM");
                    icon_panel = icon_panel.findViewById(R.id.btn_record);
                    icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                    icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
                    CircleView circle = (CircleView)icon_panel.findViewById(R.id.circle);
                    circle.stopAnim();
                    icon_panel.findViewById(R.id.circle2).setVisibility(View.GONE);
                    circle = (CircleView)icon_panel.findViewById(R.id.circle2);
                    circle.stopAnim();
                }
            }
        }
    }
    /**
     * Static, so the completion handlers and other code can call it with just a term; it shows
     * each of the four buttons' icons, stops their circles and hides the record button's second
     * circle.
     */
    public static void resetAllButtons(Term m) {
        SharedClass.appendLog("resetAllButtons");
        if(m.getChildView()!=null) {
            View v = m.getChildView();
            View icon_panel = v.findViewById(R.id.icon_panel);
            icon_panel = icon_panel.findViewById(R.id.btn_record);
            icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
            CircleView circle = (CircleView) icon_panel.findViewById(R.id.circle);
            circle.stopAnim();
            circle = (CircleView) icon_panel.findViewById(R.id.circle2);
            circle.stopAnim();
            icon_panel.findViewById(R.id.circle2).setVisibility(View.GONE);
            icon_panel = v.findViewById(R.id.icon_panel);
            icon_panel = icon_panel.findViewById(R.id.btn_play);
            icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
            circle = (CircleView) icon_panel.findViewById(R.id.circle);
            circle.stopAnim();
            icon_panel = v.findViewById(R.id.icon_panel);
            icon_panel = icon_panel.findViewById(R.id.btn_slow);
            icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
            circle = (CircleView) icon_panel.findViewById(R.id.circle);
            circle.stopAnim();
            icon_panel = v.findViewById(R.id.icon_panel);
            icon_panel = icon_panel.findViewById(R.id.btn_sound);
            icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
            circle = (CircleView) icon_panel.findViewById(R.id.circle);
            circle.stopAnim();
        }
    }
    /**
     * Plays the normal sound for target and, when its panel exists, sizes the sound button's
     * circle to draw progress; completion is handled by NormalCompleteListener.
     */
    public void handleSoundClick(Term target) {
        if(f==null)
            return;
        SharedClass.sendTrackerEvent(mContext, "Tapping action", "Read Current Selected Phrase", target.getId());
        if (target.getChildView()!=null) {
            View icon_panel = target.getChildView().findViewById(R.id.icon_panel);
            CircleView circle = (CircleView)icon_panel.findViewById(R.id.btn_sound).findViewById(R.id.circle);

            RelativeLayout.LayoutParams iconsize = (RelativeLayout.LayoutParams)icon_panel.findViewById(R.id.btn_sound).findViewById(R.id.icon).getLayoutParams();
            RelativeLayout.LayoutParams circle_size = (RelativeLayout.LayoutParams)circle.getLayoutParams();
            // Same sizing rule as the other buttons: icon box plus icon margins minus the circle's
            // own margins.
            int widthc =iconsize.width+iconsize.rightMargin + iconsize.leftMargin-circle_size.rightMargin-circle_size.leftMargin;
            int heightc = iconsize.height+iconsize.topMargin + iconsize.bottomMargin-circle_size.topMargin-circle_size.bottomMargin;
            circle_size.width =widthc;
            circle_size.height =heightc;
            circle.setLayoutParams(circle_size);
            circle.init(widthc, heightc, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color,270.0f, 270.0f);
            target.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(f, target),circle, f.progressHandler);
        }else {
            target.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(f, target));
        }
    }
    /**
     * Forgets the shared ad and its title, then hides the ad slot in m's row and unbinds its
     * drawables.
     */
    public void hideAdView(Term m){
        adView = null;
        ads_title="";
        if(m.getView()!=null) {
            View root = m.getView();
            if (root.findViewById(R.id.adView_term) != null && root.findViewById(R.id.adView_wrapper) != null) {
                ((ViewGroup) root.findViewById(R.id.adView_wrapper)).setVisibility(View.GONE);
                SharedClass.unbindDrawables((ViewGroup) root.findViewById(R.id.adView_term));
            }
        }
    }
    /**
     * Stores v as the shared ad and places it in m's row; the same view is later moved into
     * whichever row expandGroup opens.
     */
    public void addAdView(ViewGroup v,String title,Term m){
        // The event category depends on iap_type being 1 or not and on search versus scenario
        // page; a favourite list outside search sends none.
        if(SharedClass.iap_type ==1) {
            if (f.isSearch()) {
                SharedClass.sendTrackerEvent(mContext, "New model", "Search page", "Show native");
            } else {
                if(!fav)
                    SharedClass.sendTrackerEvent(mContext, "New model", "Scenario page", "Show native");
            }
        }else{
            if (f.isSearch()) {
                SharedClass.sendTrackerEvent(mContext, "Current model", "Search page", "Show native");
            } else {
                if(!fav)
                    SharedClass.sendTrackerEvent(mContext, "Current model", "Scenario page", "Show native");
            }
        }
        // The previous ad is detached from its row before the new one is stored, so no row is left
        // holding a stale ad.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = v;
        ads_title = title;
        if(m.getView()!=null) {
            View root = m.getView();
            if (root.findViewById(R.id.adView_term) != null && root.findViewById(R.id.adView_wrapper) != null) {
                ((ViewGroup) root.findViewById(R.id.adView_term)).removeAllViews();
                // A banner AdView gets its height from AdsController.getAdsHeight for f.ads_width
                // and is shown without the header.
                if(adView instanceof AdView){
                    SharedClass.appendLog("PublisherAdView add");
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(mContext, f.ads_width));
                    params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                    ((ViewGroup) root.findViewById(R.id.adView_term)).addView(adView, params);
                    root.findViewById(R.id.ads_title).setVisibility(View.GONE);
                }else{
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // On large screens a NativeAdView gets a small top margin; other non-banner
                    // views are added without it.
                    if (SharedClass.isLargeScreen(mContext) && adView instanceof NativeAdView) {
                        params.topMargin =(int)(mContext.getResources().getDimension(R.dimen.content_margin_half_small));
                     }
                    ((ViewGroup) root.findViewById(R.id.adView_term)).addView(adView, params);
                    root.findViewById(R.id.ads_title).setVisibility(View.VISIBLE);
                }
                if(ads_title.length()>0){
                    ((TextView)(root.findViewById(R.id.ads_title).findViewById(R.id.header))).setText(ads_title);
                }else{
                    ((TextView)(root.findViewById(R.id.ads_title).findViewById(R.id.header))).setText(R.string.ads);
                }
                ((ViewGroup) root.findViewById(R.id.adView_wrapper)).setVisibility(View.VISIBLE);
                SharedClass.appendLog("ads count=" + adView.getChildCount() + " " + adView.getVisibility());
            }
        }
    }
    /**
     * Returns the live list, footer null included, so changes by the caller change what the
     * adapter shows.
     */
    public ArrayList<Term> getTerms(){
        return terms;
    }
    /**
     * Swaps in a list as given: no footer null is added and no change is notified, so the caller
     * does both if needed.
     */
    public void updateTerms(ArrayList<Term> terms){
        this.terms =terms;
    }
    /**
     * Completion handler for the normal sound: restores the sound button and, while playing all,
     * schedules the next phrase.
     */
    class NormalCompleteListener implements MediaPlayer.OnCompletionListener {
        Term term;
        LearnerFragment lf;
        public NormalCompleteListener(LearnerFragment fragment, Term m) {
            term =m;
            lf =fragment;
        }
        @Override
        public void onCompletion(MediaPlayer mp) {

            SharedClass.appendLog("onCompletion  "+term.getTerm());
            // The panel may have been rebuilt or removed since playback began, so it is looked up
            // again through the term.
            if(term.getChildView()!=null) {
                SharedClass.appendLog("onCompletion 2  "+term.getTerm());
                View icon_panel = term.getChildView().findViewById(R.id.icon_panel);
                if(icon_panel!=null) {
                    icon_panel = icon_panel.findViewById(R.id.btn_sound);
                    icon_panel.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                    icon_panel.findViewById(R.id.circle).setVisibility(View.INVISIBLE);
                    CircleView circle = (CircleView) icon_panel.findViewById(R.id.circle);
                    circle.stopAnim();
                }
            }
            if(lf!=null) {
                // The next step waits 500 milliseconds on a Handler made for the current thread's
                // Looper.
                if (lf.playing_all) {
                    // continue "play all" with the next phrase after a short pause
                    (new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The step goes on only if this term is still f.opened_term; a tap on
                            // another row in the meantime stops the chain.
                            if(f!=null&&NormalCompleteListener.this.term!=null&&NormalCompleteListener.this.term==f.opened_term) {
                                int pos = NormalCompleteListener.this.term.getPosition();
                                    // Positions run from 1 up to getItemCount2() - 1: for [title,
                                    // A, B, C, null] that is 1 to 3, so C at 3 still sends
                                    // next_pos 4 while position 0 and the footer end the chain.
                                    if (pos < getItemCount2() && pos > 0) {
                                        SharedClass.appendLog("Complete " + pos + " Center " + NormalCompleteListener.this.lf.getCenterPosition());
                                        // Every position but the last scrolls the finished phrase
                                        // to the top first.
                                        if (pos < getItemCount2() - 1) {
                                            if (NormalCompleteListener.this.lf.mLayoutManager != null && NormalCompleteListener.this.lf.mLayoutManager.findLastCompletelyVisibleItemPosition() < getItemCount2())
                                                NormalCompleteListener.this.lf.mLayoutManager.scrollToPositionWithOffset(pos, 0);
                                        }
                                        if (NormalCompleteListener.this.lf.playAllHandler != null) {
                                            Message msg2 = new Message();
                                            Bundle bundle =new Bundle();
                                            // The next position goes in the message's bundle under
                                            // "next_pos" for f.playAllHandler.
                                            bundle.putInt("next_pos", pos + 1);
                                            SharedClass.appendLog("Complete " + pos + " Next " + (pos+1));
                                            msg2.setData(bundle);
                                            NormalCompleteListener.this.lf.playAllHandler.sendMessage(msg2);
                                        }
                                    }else{
                                        // Outside the valid range, playing all ends and the audio
                                        // focus is released.
                                        f.releaseAudioFocus();
                                }
                            }
                        }
                    }).sendMessageDelayed(new Message(), 500);
                }else{
                    // Without play-all only the audio focus is released.
                    if(lf!=null)
                    lf.releaseAudioFocus();
                }

            }
        }
    }
}
