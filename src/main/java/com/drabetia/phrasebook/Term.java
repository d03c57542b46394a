/*
 * Term models one phrasebook entry built from a TermBean: the phrase in the user language, its
 * translation and reading in the learn language, and the names of the sound files used to play it.
 * The main constructor resolves the texts and chooses between bundled assets (sound_id 1) and
 * files under SharedClass.extra_path (sound_id 0). initFile then fixes sound_file, sound_file2 and
 * the derived wav and recording names. playSound and playSlowSound drop the old player and start a
 * createMPRunnable thread, which builds a MediaPlayer, sets its source and speed and prepares it
 * asynchronously. PreparedListener sets the prepared flags and starts playback only while the
 * entry is expanded.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * One instance backs one list row: a real phrase from the four-argument constructor, or a header
 * or "more" row from the others, which set tid to "title" or "more" and leave every filename
 * empty.
 */
public class Term {
    private static final String PLAIN_ASCII = "AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUu";
    private static final String UNICODE = "\u00c0\u00e0\u00c8\u00e8\u00cc\u00ec\u00d2\u00f2\u00d9\u00f9\u00c1\u00e1\u00c9\u00e9\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00dd\u00fd\u00c2\u00e2\u00ca\u00ea\u00ce\u00ee\u00d4\u00f4\u00db\u00fb\u0176\u0177\u00c3\u00e3\u00d5\u00f5\u00d1\u00f1\u00c4\u00e4\u00cb\u00eb\u00cf\u00ef\u00d6\u00f6\u00dc\u00fc\u0178\u00ff\u00c5\u00e5\u00c7\u00e7\u0150\u0151\u0170\u0171";
    /**
     * Source of titles, readings and sound names. release sets it to null, after which updateTerm
     * returns at once and initFile must not run again.
     */
    private TermBean bean;
    /**
     * The translate field holds either the bean's title in the learn language or the
     * learn-language code itself (see the main constructor). path is set only by initFile, so it
     * stays null on header and "more" rows.
     */
    private String term = "", flag = "", sound_file = "", sound_file2 = "", tid = "", scenario = "", subscenario = "", translate = "", translate_pinyin = "", user_lang, learn_lang, path, localID = "", parent = "", term_removed = "", translate_removed = "", translate_pinyin_removed = "";
    /**
     * The normal and slow players are created on worker threads by createMPRunnable. Each is
     * replaced or set to null by the release methods, so callers must expect null here.
     */
    private MediaPlayer mp, mp_slow;
    private Term next_term;
    /**
     * expanded gates both the worker thread and the start of playback in onPrepared. release, once
     * set by release or release2, makes new runnables return before creating a player, until
     * updateTerm clears it. open and unlock start from SharedClass.pro.
     */
    private boolean expanded = false, prepared = false, prepared_slow = false, processed = false, processing = false, release = false, open = true, unlock = true;
    /**
     * position stays -1 until setPosition is called. sound_id stays -1 on placeholder rows; the
     * main constructor sets 0 for files under extra_path and 1 for bundled assets, and that value
     * is passed on to createMPRunnable as id.
     */
    private int position = -1, sound_id = -1;
    /**
     * Derived names: filename1 to filename3 add _1, _2 and _3.wav to one sound name, and
     * filename21 to filename23 add the same suffixes to the other. For example, with the primary
     * name "abc", filename2 is "abc_2.wav". release and release2 delete these files under path.
     */
    private String filename, filename1, filename2, filename3, filename21, filename22, filename23, record_filename, record_filename_old, search_term;
    private View childview = null, view = null;
    private Context mContext;
    /**
     * Set on every five-argument playSound or playSlowSound call. The shorter overloads pass null,
     * which suppresses the duration message in onPrepared.
     */
    Handler progressHandler;

    /**
     * Header row with no bean, context or path. The release methods return early for it because
     * tid is "title".
     */
    public Term() {
        tid = "title";
        filename = filename1 = filename2 = filename3 = filename21 = filename22 = filename23 = record_filename = record_filename_old = "";
    }

    /**
     * The translate parameter is a learn-language code, not a text. The bean, the languages and
     * the context are all assigned before initFile runs, because initFile reads each of them.
     */
    public Term(TermBean bean, String user_lang, String translate, Context context) {
        this.bean = bean;
        term = bean.getTitle(user_lang);
        localID = tid = bean.getTid();
        flag = bean.getFlag();
        // When both languages match exactly or share the zh, es or en prefix, the field keeps the
        // learn-language code itself. For example, user "en-US" with learn "en-GB" stores "en-GB".
        // Otherwise it takes the bean's title in the learn language.
        if (user_lang.equals(translate) || (user_lang.startsWith("zh") && translate.startsWith("zh")) || (user_lang.startsWith("es") && translate.startsWith("es")) || (user_lang.startsWith("en") && translate.startsWith("en")))
            this.translate = translate;
        else
            this.translate = bean.getTitle(translate);
        translate_pinyin = bean.getReading(translate);
        parent = bean.getParent();
        learn_lang = translate;
        this.user_lang = user_lang;
        childview = null;
        view = null;
        prepared = false;
        next_term = null;
        mContext = context;
        // The search term is always the English title, whatever the two languages are.
        search_term = bean.getTitle("en");

        // sound_id must be set before initFile, which branches on it: 0 means files are read from
        // extra_path, 1 means assets under sound/.
        if (SharedClass.isExtraLang(context, translate)) {
            sound_id = 0;
        } else {
            sound_id = 1;
        }

        initFile();

        processed = false;
        processing = false;

        // Both flags take the current SharedClass.pro value once; later changes go through the
        // setters or open().
        open = SharedClass.pro;
        unlock = SharedClass.pro;
    }

    /**
     * Header row whose text is the given label.
     */
    public Term(String text) {
        term = text;
        tid = "title";
        filename = filename1 = filename2 = filename3 = filename21 = filename22 = filename23 = record_filename = record_filename_old = "";
    }

    /**
     * Row tagged "more" rather than "title". The release methods do not skip it, so with path and
     * filenames set this way they build names from a null path.
     */
    public Term(String text, int type) {
        term = text;
        tid = "more";
        filename = filename1 = filename2 = filename3 = filename21 = filename22 = filename23 = record_filename = record_filename_old = "";
    }

    /**
     * NFD splits accented letters into a base letter followed by combining marks, and the regex
     * then removes those marks. For example, "Ñandú" becomes "Nandu". Letters with no canonical
     * decomposition, such as "ø", are left unchanged. A null input returns null.
     */
    public static String removeAccents(String input) {
        if (input == null)
            return null;
        String normalizedString = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

        return pattern.matcher(normalizedString).replaceAll("");
    }

    /**
     * Picks which bean sound name becomes sound_file (the one run() plays for the default voice),
     * then derives the wav and recording names. If no candidate is found, the fields keep their
     * earlier values, which is "" for the sound names on the first call.
     */
    private void initFile() {
        // Every path built later is path plus a file name, joined without adding a separator.
        path = SharedClass.extra_path;
        SharedClass.appendLog("initFile " + path);
        // Languages with gender voices take both names from the bean without checking that either
        // file exists.
        if (SharedClass.hasGenderVoice(learn_lang)) {
            sound_file = bean.getSound(learn_lang);
            sound_file2 = bean.getSound2(learn_lang);
            filename = sound_file + ".wav";
            filename1 = sound_file + "_1.wav";
            filename2 = sound_file + "_2.wav";
            filename3 = sound_file + "_3.wav";
            filename21 = sound_file2 + "_1.wav";
            filename22 = sound_file2 + "_2.wav";
            filename23 = sound_file2 + "_3.wav";
        } else {
            if (sound_id > 0) {
                // probe the bundled assets: first the main sound, then the alternative one
                try {
                    // Opening and closing the asset only tests that it exists; a missing file
                    // throws and moves on to the alternative name.
                    mContext.getAssets().open("sound/" + bean.getSound(learn_lang) + ".mp3").close();
                    sound_file = bean.getSound(learn_lang);
                    sound_file2 = bean.getSound2(learn_lang);
                    filename = sound_file + ".wav";
                    filename1 = sound_file + "_1.wav";
                    filename2 = sound_file + "_2.wav";
                    filename3 = sound_file + "_3.wav";
                    filename21 = sound_file2 + "_1.wav";
                    filename22 = sound_file2 + "_2.wav";
                    filename23 = sound_file2 + "_3.wav";
                } catch (Exception e) {
                    try {
                        mContext.getAssets().open("sound/" + bean.getSound2(learn_lang) + ".mp3").close();
                        // After this swap, sound_file names the alternative asset that was found,
                        // while filename and filename1 to filename3 are still built from the
                        // primary name via sound_file2.
                        sound_file2 = bean.getSound(learn_lang);
                        sound_file = bean.getSound2(learn_lang);
                        filename = sound_file2 + ".wav";
                        filename1 = sound_file2 + "_1.wav";
                        filename2 = sound_file2 + "_2.wav";
                        filename3 = sound_file2 + "_3.wav";
                        filename21 = sound_file + "_1.wav";
                        filename22 = sound_file + "_2.wav";
                        filename23 = sound_file + "_3.wav";
                    } catch (Exception ex) {
                    }
                }
            } else {
                // The extra-path case tests the same two names as mp3 files under path. The
                // primary name wins when both exist.
                File file = new File(path + bean.getSound(learn_lang) + ".mp3");
                File file2 = new File(path + bean.getSound2(learn_lang) + ".mp3");
                if (file.exists()) {
                    sound_file = bean.getSound(learn_lang);
                    sound_file2 = bean.getSound2(learn_lang);
                    filename = sound_file + ".wav";
                    filename1 = sound_file + "_1.wav";
                    filename2 = sound_file + "_2.wav";
                    filename3 = sound_file + "_3.wav";
                    filename21 = sound_file2 + "_1.wav";
                    filename22 = sound_file2 + "_2.wav";
                    filename23 = sound_file2 + "_3.wav";
                } else if (file2.exists()) {
                    sound_file2 = bean.getSound(learn_lang);
                    sound_file = bean.getSound2(learn_lang);
                    filename = sound_file2 + ".wav";
                    filename1 = sound_file2 + "_1.wav";
                    filename2 = sound_file2 + "_2.wav";
                    filename3 = sound_file2 + "_3.wav";
                    filename21 = sound_file + "_1.wav";
                    filename22 = sound_file + "_2.wav";
                    filename23 = sound_file + "_3.wav";
                }
            }
        }

        // Both recording names derive from the final sound_file. For example, "abc" gives "abc_"
        // followed by SharedClass.record_filename2.
        record_filename = sound_file + "_" + SharedClass.record_filename2;
        record_filename_old = sound_file + "_" + SharedClass.record_filename;
    }

    /**
     * For a gender-voice language with voice_type "f", the female name filename22 goes to the
     * runnable; otherwise filename2. Each call starts a new thread, and the runnable's id is
     * sound_id, which decides between assets and extra_path.
     */
    public void createMP(Context context, float ratio, MediaPlayer.OnCompletionListener listener, CircleView circleView) {
        if (SharedClass.hasGenderVoice(learn_lang) && SharedClass.voice_type.equals("f")) {
            createMPRunnable runnable = new createMPRunnable(context, filename22, listener, false, circleView, sound_id, ratio);
            new Thread(runnable).start();
        } else {
            createMPRunnable runnable = new createMPRunnable(context, filename2, listener, false, circleView, sound_id, ratio);
            new Thread(runnable).start();
        }
    }

    /**
     * Slow counterpart of createMP: it uses filename23 or filename3 and slow = true, so the
     * runnable fills mp_slow.
     */
    public void createSlowMP(Context context, float ratio, MediaPlayer.OnCompletionListener listener, CircleView circleView) {
        if (SharedClass.hasGenderVoice(learn_lang) && SharedClass.voice_type.equals("f")) {
            createMPRunnable runnable = new createMPRunnable(context, filename23, listener, true, circleView, sound_id, ratio);
            new Thread(runnable).start();
        } else {
            createMPRunnable runnable = new createMPRunnable(context, filename3, listener, true, circleView, sound_id, ratio);
            new Thread(runnable).start();
        }
    }

    /**
     * Errors from release() are ignored. The field and the flag are still cleared, so
     * getDuration(false) returns 0 until a new prepare completes.
     */
    public void releaseMP(Context context) {
        try {
            if (mp != null) mp.release();
        } catch (Exception ex) {
        }
        mp = null;
        prepared = false;
    }

    public void releaseSlowMP(Context context) {
        try {
            if (mp_slow != null) mp_slow.release();
        } catch (Exception ex) {
        }
        mp_slow = null;
        prepared_slow = false;
    }

    /**
     * Releases both players and then sets release, so any runnable still queued returns without
     * building a player. It deletes the derived wav files and finally drops the bean, which stops
     * later updateTerm calls from clearing release.
     */
    public void release(Context context) {
        if (tid.equals("title")) return;
        releasePlayers(context);

        release = true;

        try {
            File file = new File(path + filename1);
            if (file.exists()) file.delete();
            file = new File(path + filename2);
            if (file.exists()) file.delete();
            file = new File(path + filename3);
            if (file.exists()) file.delete();
            // The second set of names is deleted only for gender-voice languages, matching where
            // createMP may use them.
            if (SharedClass.hasGenderVoice(learn_lang)) {
                file = new File(path + filename21);
                if (file.exists()) file.delete();
                file = new File(path + filename22);
                if (file.exists()) file.delete();
                file = new File(path + filename23);
                if (file.exists()) file.delete();
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
        bean = null;
        prepared = false;
        processed = false;
        processing = false;
    }

    /**
     * Same as release, except the bean is kept, so updateTerm can still refresh the texts and
     * clear release.
     */
    public void release2(Context context) {
        if (tid.equals("title")) return;
        releasePlayers(context);
        release = true;

        try {
            File file = new File(path + filename1);
            if (file.exists()) file.delete();
            file = new File(path + filename2);
            if (file.exists()) file.delete();
            file = new File(path + filename3);
            if (file.exists()) file.delete();
            if (SharedClass.hasGenderVoice(learn_lang)) {
                file = new File(path + filename21);
                if (file.exists()) file.delete();
                file = new File(path + filename22);
                if (file.exists()) file.delete();
                file = new File(path + filename23);
                if (file.exists()) file.delete();
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
        prepared = false;
        processed = false;
        processing = false;
    }

    /**
     * Both fields and flags are cleared whatever release() throws.
     */
    public void releasePlayers(Context context) {
        try {
            if (mp_slow != null) mp_slow.release();
            if (mp != null) mp.release();
        } catch (Exception ex) {
        }
        mp_slow = null;
        prepared_slow = false;
        mp = null;
        prepared = false;
    }

    /**
     * May return null, or a player whose asynchronous prepare has not finished; isMPPrepared tells
     * the two apart.
     */
    public MediaPlayer getMP(boolean is_slow) {
        if (is_slow) return mp_slow;
        else return mp;
    }

    public String getId() {
        return tid;
    }

    public String getLocalId() {
        return localID;
    }

    public void setLocalId(String local_id) {
        localID = local_id;
    }

    public String getTerm() {
        return term;
    }

    /**
     * Replaces the (m), (f), (fo) and (in) markers with localized strings from mContext, then
     * turns each " | " into a line break. The (f) test cannot match inside "(fo)". For example,
     * "Hi (fo) | Hey (in)" becomes "Hi " + formal + "\nHey " + informal. No spans are attached.
     */
    public SpannableString getSpannableTerm() {
        String modified_term = term;
        if (modified_term.contains("(m)"))
            modified_term = modified_term.replace("(m)", mContext.getString(R.string.masculine));
        if (modified_term.contains("(f)"))
            modified_term = modified_term.replace("(f)", mContext.getString(R.string.feminine));
        if (modified_term.contains("(fo)"))
            modified_term = modified_term.replace("(fo)", mContext.getString(R.string.formal));
        if (modified_term.contains("(in)"))
            modified_term = modified_term.replace("(in)", mContext.getString(R.string.informal));

        if (modified_term.indexOf(" | ") >= 0)
            modified_term = modified_term.replace(" | ", "\n");

        SpannableString spannable_content = new SpannableString(modified_term);
        return spannable_content;
    }

    public boolean isMPPrepared(boolean is_slow) {
        if (is_slow) return prepared_slow;
        else return prepared;
    }

    /**
     * Returns the player's duration in milliseconds only when its prepared flag is set and the
     * player is non-null, and 0 in every other case. This includes the window between prepareAsync
     * and onPrepared.
     */
    public long getDuration(boolean is_slow) {
        if (isMPPrepared(is_slow)) {
            long duration = 0;
            MediaPlayer mmp;

            if (is_slow) {
                if (mp_slow == null) return 0;
                mmp = mp_slow;

                duration = mmp.getDuration();
            } else {
                if (mp == null) return 0;
                mmp = mp;

                duration = mmp.getDuration();
            }
            return duration;
        }
        return 0;
    }

    public String getTranslatePinYin() {
        return translate_pinyin;
    }

    /**
     * Same marker and separator rewriting as getSpannableTerm, applied to the reading.
     */
    public SpannableString getSpannableTranslatePinYin() {
        String modified_translate_pinyin = translate_pinyin;
        if (modified_translate_pinyin.contains("(m)"))
            modified_translate_pinyin = modified_translate_pinyin.replace("(m)", mContext.getString(R.string.masculine));
        if (modified_translate_pinyin.contains("(f)"))
            modified_translate_pinyin = modified_translate_pinyin.replace("(f)", mContext.getString(R.string.feminine));
        if (modified_translate_pinyin.contains("(fo)"))
            modified_translate_pinyin = modified_translate_pinyin.replace("(fo)", mContext.getString(R.string.formal));
        if (modified_translate_pinyin.contains("(in)"))
            modified_translate_pinyin = modified_translate_pinyin.replace("(in)", mContext.getString(R.string.informal));

        if (modified_translate_pinyin.indexOf(" | ") >= 0)
            modified_translate_pinyin = modified_translate_pinyin.replace(" | ", "\n");

        SpannableString spannable_content = new SpannableString(modified_translate_pinyin);
        return spannable_content;
    }

    public String getTranslate() {
        return translate;
    }

    /**
     * Same rewriting again, applied to the translation, which may be a language code (see the
     * constructor).
     */
    public SpannableString getSpannableTranslate() {
        String modified_translate = translate;
        if (modified_translate.contains("(m)"))
            modified_translate = modified_translate.replace("(m)", mContext.getString(R.string.masculine));
        if (modified_translate.contains("(f)"))
            modified_translate = modified_translate.replace("(f)", mContext.getString(R.string.feminine));
        if (modified_translate.contains("(fo)"))
            modified_translate = modified_translate.replace("(fo)", mContext.getString(R.string.formal));
        if (modified_translate.contains("(in)"))
            modified_translate = modified_translate.replace("(in)", mContext.getString(R.string.informal));

        if (modified_translate.indexOf(" | ") >= 0)
            modified_translate = modified_translate.replace(" | ", "\n");

        SpannableString spannable_content = new SpannableString(modified_translate);
        return spannable_content;
    }

    public String getSoundFile() {
        return sound_file;
    }

    public String getSubScenario() {
        return subscenario;
    }

    public void setScenario(String s) {
        scenario = s;
    }

    public String getScenario() {
        return scenario;
    }

    public String getFlag() {
        return flag;
    }

    public String getParent() {
        return parent;
    }

    /**
     * the query is lowercased and accent-stripped before a substring test on the phrase, its
     * translation and, where the learn language has one, its reading, lowercased and
     * accent-stripped the same way.
     * An empty query matches any term; a null query throws.
     */
    public boolean containWord(String search_term) {
        search_term = search_term.toLowerCase();
        search_term = removeAccents(search_term);
        // && binds tighter than ||, so the reading is tested only for languages where hasReading
        // is true. For example, the query "Cafe" becomes "cafe" and matches the term "café", which
        // also strips to "cafe".
        if (removeAccents(term.toLowerCase()).indexOf(search_term) > -1 || removeAccents(translate.toLowerCase()).indexOf(search_term) > -1 || SharedClass.hasReading(learn_lang) && removeAccents(translate_pinyin.toLowerCase()).indexOf(search_term) > -1)
            return true;

        return false;
    }

    public void setExpand(boolean bExpand) {
        expanded = bExpand;
    }

    public boolean getExpand() {
        return expanded;
    }

    public void setChildView(View view) {
        childview = view;
    }

    public View getChildView() {
        return childview;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setNextTerm(Term term) {
        next_term = term;
    }

    public Term getNextTerm() {
        return next_term;
    }

    /**
     * A ratio of 0 gives speed 1.0 except for ja and zh, which have fixed offsets in run().
     */
    public void playSound(Context context, MediaPlayer.OnCompletionListener listener) {
        playSound(context, 0, listener);
    }

    public void playSound(Context context, float ratio, MediaPlayer.OnCompletionListener listener) {
        playSound(context, ratio, listener, null, null);
    }

    /**
     * Stores the handler, frees any previous normal player and then starts a new one. For
     * extra-path sounds, initFile is run again first if path is empty at the time of the call.
     */
    public void playSound(Context context, float ratio, MediaPlayer.OnCompletionListener listener, CircleView circleView, Handler progressHandler) {
        SharedClass.appendLog("playSound " + prepared + " " + expanded);
        this.progressHandler = progressHandler;
        releaseMP(context);
        if (sound_id == 0 && path.length() == 0)
            initFile();
        createMP(context, ratio, listener, circleView);
    }

    public void playSlowSound(Context context, MediaPlayer.OnCompletionListener listener) {
        playSlowSound(context, 0, listener);
    }

    public void playSlowSound(Context context, float ratio, MediaPlayer.OnCompletionListener listener) {
        playSlowSound(context, ratio, listener, null, null);
    }

    /**
     * Unlike playSound, this never re-runs initFile before creating the slow player.
     */
    public void playSlowSound(Context context, float ratio, MediaPlayer.OnCompletionListener listener, CircleView circleView, Handler progressHandler) {
        this.progressHandler = progressHandler;
        releaseSlowMP(context);
        createSlowMP(context, ratio, listener, circleView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public String getSearchTerm() {
        return search_term;
    }

    /**
     * Joins path, the recording folder and the current name, with no separators added.
     */
    public String getRecordFilePath() {
        return path + SharedClass.record_folder + record_filename;
    }

    public String getRecordFilePathOld() {
        return path + SharedClass.record_folder + record_filename_old;
    }

    /**
     * Builds the same string as getRecordFilePathOld for a term whose path is extra_path and whose
     * sound_file is bean.getSound(lang), that is, when initFile did not swap the names.
     */
    public static String getRecordFilePath(TermBean bean, String lang) {
        return SharedClass.extra_path + SharedClass.record_folder + bean.getSound(lang) + "_" + SharedClass.record_filename;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public boolean isOpen() {
        return open;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void open() {
        open = true;
    }

    /**
     * Re-reads the texts from the bean, using learn_lang in place of the constructor's translate
     * argument, and clears release so playback can run again. It does nothing once release has
     * dropped the bean.
     */
    public void updateTerm() {
        if (bean == null) return;

        term = bean.getTitle(user_lang);
        if (user_lang.equals(learn_lang) || (user_lang.startsWith("zh") && learn_lang.startsWith("zh")) || (user_lang.startsWith("es") && learn_lang.startsWith("es")) || (user_lang.startsWith("en") && learn_lang.startsWith("en")))
            this.translate = learn_lang;
        else
            this.translate = bean.getTitle(learn_lang);
        translate_pinyin = bean.getReading(learn_lang);
        release = false;
    }

    public void initMP(Context context, float ratio) {
    }

    /**
     * Built by createMP and createSlowMP and run on its own thread. Because it is an inner class,
     * it reads and writes the enclosing term's players, flags and sound names directly.
     */
    private class createMPRunnable implements Runnable {
        Context context;
        String filename;
        MediaPlayer.OnCompletionListener listener;
        boolean slow;
        float ratio = 1;
        private int id = -1;
        CircleView circleView;

        public createMPRunnable(Context context, String filename, MediaPlayer.OnCompletionListener listener, boolean slow, CircleView circleView) {
            this.context = context;
            // The stored name is prefixed with path; run() builds its sources from sound_file and
            // sound_file2 instead.
            this.filename = path + filename;
            this.listener = listener;
            this.slow = slow;
            this.circleView = circleView;
        }

        public createMPRunnable(Context context, String filename, MediaPlayer.OnCompletionListener listener, boolean slow, CircleView circleView, int id, float ratio) {
            this.context = context;
            this.filename = path + filename;
            this.listener = listener;
            this.slow = slow;
            this.ratio = ratio;
            this.circleView = circleView;
            this.id = id;
        }

        public void run() {
            // Both checks happen on the worker thread, so a row collapsed or released after
            // playSound gets no player at all.
            if (!expanded) return;
            SharedClass.appendLog("playRunnable " + slow);
            try {
                if (release) return;

                if (SharedClass.hasGenderVoice(learn_lang) && SharedClass.voice_type.equals("f") && (SharedClass.hasGender(learn_lang) || SharedClass.hasGender(user_lang))) {
                } else if (SharedClass.hasGenderVoice(learn_lang) && SharedClass.voice_type.equals("m") && (SharedClass.hasGender(learn_lang) || SharedClass.hasGender(user_lang))) {
                } else if (SharedClass.hasGenderVoice(learn_lang)) {
                }

                // id > 0: sound bundled in assets, otherwise read from the extra path
                if (!slow) {
                    // The new player is stored in the field before setup, so getMP may return it
                    // before prepare. prepared stays false until PreparedListener runs. A thread
                    // with no Looper delivers MediaPlayer callbacks on the main Looper.
                    mp = new MediaPlayer();

                    // The female voice plays sound_file2; every other case plays sound_file. For
                    // id > 0 the data comes from the asset's descriptor range, otherwise from path
                    // plus the name plus ".mp3".
                    if (SharedClass.hasGenderVoice(learn_lang) && SharedClass.voice_type.equals("f")) {
                        if (id > 0) {
                            AssetFileDescriptor afd = context.getAssets().openFd("sound/" + sound_file2 + ".mp3");
                            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());

                        } else {
                            mp.setDataSource(path + sound_file2 + ".mp3");
                        }
                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed((1.0f + ratio / 100)));
                        SharedClass.appendLog("use new speed");
                    } else {
                        if (id > 0) {
                            AssetFileDescriptor afd = context.getAssets().openFd("sound/" + sound_file + ".mp3");
                            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                        } else
                            mp.setDataSource(path + sound_file + ".mp3");

                        // Speed is 1 + ratio/100, with offsets for ja and zh. With ratio 0, ja
                        // plays at (0 + 60)/100 + 1 = 1.6 and zh at (0 - 40)/100 + 1 = 0.6. A
                        // ratio of -20 gives 0.8 for other languages.
                        if (learn_lang.startsWith("ja"))
                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed((ratio + 60.0f) / 100 + 1.0f));
                        else if (learn_lang.startsWith("zh"))
                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed((ratio - 40.0f) / 100 + 1.0f));
                        else
                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(1.0f + ratio / 100));

                        SharedClass.appendLog("use new speed");
                    }
                    mp.setOnPreparedListener(new PreparedListener(circleView, 1));
                    mp.setOnCompletionListener(listener);
                    // Returning false from onError makes MediaPlayer also call the completion
                    // listener, so the caller is notified even when the sound fails.
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            if (mContext != null)
                                Toast.makeText(mContext, R.string.missing_sound, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                    mp.prepareAsync();
                } else {
                    mp_slow = new MediaPlayer();

                    if (SharedClass.hasGenderVoice(learn_lang) && SharedClass.voice_type.equals("f")) {
                        if (id > 0) {
                            AssetFileDescriptor afd = context.getAssets().openFd("sound/" + sound_file2 + ".mp3");
                            mp_slow.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                        } else {
                            mp_slow.setDataSource(path + sound_file2 + ".mp3");
                        }
                        mp_slow.setPlaybackParams(mp_slow.getPlaybackParams().setSpeed(1.0f + ratio / 100));
                        SharedClass.appendLog("use new speed");
                    } else {
                        if (id > 0) {
                            AssetFileDescriptor afd = context.getAssets().openFd("sound/" + sound_file + ".mp3");
                            mp_slow.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                        } else
                            mp_slow.setDataSource(path + sound_file + ".mp3");

                        // The slow player uses smaller offsets: with ratio 0, ja plays at 1.4 and
                        // zh at 0.7. Other languages use the same 1 + ratio/100 as the normal
                        // player.
                        if (learn_lang.startsWith("ja"))
                            mp_slow.setPlaybackParams(mp_slow.getPlaybackParams().setSpeed((ratio + 40.0f) / 100 + 1.0f));
                        else if (learn_lang.startsWith("zh"))
                            mp_slow.setPlaybackParams(mp_slow.getPlaybackParams().setSpeed((ratio - 30.0f) / 100 + 1.0f));
                        else
                            mp_slow.setPlaybackParams(mp_slow.getPlaybackParams().setSpeed(1.0f + ratio / 100));
                        SharedClass.appendLog("use new speed");
                    }

                    mp_slow.setOnPreparedListener(new PreparedListener(circleView, 2));
                    mp_slow.setOnCompletionListener(listener);
                    mp_slow.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            if (mContext != null)
                                Toast.makeText(mContext, R.string.missing_sound, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                    mp_slow.prepareAsync();
                }
            } catch (Exception ex) {
                SharedClass.appendLog(ex);
            }
        }
    }

    /**
     * type selects which flag onPrepared sets: 1 for the normal player, 2 for the slow one, and 0
     * (the default) for neither.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        int type = 0;
        CircleView circleView = null;

        public PreparedListener() {
        }

        public PreparedListener(CircleView circleView, int type) {
            this.circleView = circleView;
            this.type = type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (type == 2) prepared_slow = true;
            else if (type == 1) prepared = true;

            SharedClass.appendLog("prepared " + type + " " + expanded);

            if (expanded) {
                SharedClass.appendLog("playSound !! prepared " + mp.getDuration() + " " + mp.getCurrentPosition());
                mp.start();

                if (circleView != null) {
                    Message msg = new Message();
                    msg.obj = circleView;
                    Bundle bundle = new Bundle();
                    bundle.putInt("duration", mp.getDuration());
                    msg.setData(bundle);

                    if (progressHandler != null)
                        progressHandler.sendMessage(msg);
                }
            }
        }
    }

    private class createMPRunnable2 implements Runnable {
        Context context;
        float ratio;

        public createMPRunnable2(Context context, float ratio) {
            this.context = context;
            this.ratio = ratio;
            processing = true;
        }

        public void run() {

        }
    }

}
