/*
 * Answers messages from a paired wearable, choosing the action by the path, which is the package
 * name followed by ":open", ":play", ":init", ":fav", ":addfav", ":parental" or ":phonetic". The
 * ":play" path picks a phrase's mp3 by language and voice gender, then either decodes it to a wav,
 * time-stretches it through SoundStretch and plays the result, or plays the mp3 directly when
 * SoundStretch could not be built in onCreate. The reply paths read preferences, the shared phrase
 * data or the favourites helper, and hand the result to a MessageRunnable started on a new thread
 * with the sender's node id. onCreate must have set has_problem and the SharedClass state before
 * any message is handled.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import javazoom.jl.converter.Converter;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;

public class WearListenerService extends WearableListenerService {

    /**
     * Only one player exists at a time: it is released before each new play and in onDestroy.
     */
    MediaPlayer mp;
    SoundStretch soundStretch;
    /**
     * Decoded wav of the current phrase; sound_filename2 receives the stretched copy that is
     * actually played.
     */
    String sound_filename = "sound_temp.wav";
    String sound_filename2 = "sound_temp2.wav";
    String sound_filename3 = "sound_temp3.wav";
    /**
     * Prefix joined directly to sound file names for extra languages; it is set to an empty string
     * when the lookup returns null.
     */
    String extra_path;
    /**
     * Set when SoundStretch could not be constructed; playback then skips decoding and stretching
     * and plays the mp3 as it is.
     */
    boolean has_problem = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // A failed library load is ignored here; the SoundStretch constructor below then throws,
        // leaves soundStretch null, and that is what sets has_problem.
        try {
            System.loadLibrary("soundtouch");
            System.loadLibrary("soundstretch");
        } catch (UnsatisfiedLinkError e1) {

        }
        try {
            soundStretch = new SoundStretch();
        } catch (UnsatisfiedLinkError e1) {

        }
        if (soundStretch == null) {
            has_problem = true;
        }
        System.out.println(""+has_problem+" SERV");
        // Builds the shared helper and phrase data only if nothing has yet, because the ":init",
        // ":fav" and ":addfav" handlers read them.
        if (SharedClass.helper == null) SharedClass.helper = new DataHelper(getApplicationContext());
        if (SharedClass.phrasebean == null) {
            SharedClass.loadDataXML(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary wav files from the app's files directory.
        File file = new File(getFilesDir() + File.separator + sound_filename);
        if (file.exists()) {
            file.delete();
        }
        file = new File(getFilesDir() + File.separator + sound_filename2);
        if (file.exists()) {
            file.delete();
        }
        file = new File(getFilesDir() + File.separator + sound_filename3);
        if (file.exists()) {
            file.delete();
        }
        // Errors while stopping the player are ignored so that mp is still cleared.
        try {
            if (mp != null) {
                mp.pause();
                mp.release();
            }
        } catch (Exception e) {}
        mp = null;
    }


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        String data = "";
        // Payload bytes are decoded with the platform's default charset; a missing payload leaves
        // data empty.
        if (messageEvent.getData() != null) {
            byte[] b = messageEvent.getData();
            data = new String(b);
        }
        if (path.equals(getPackageName()+":open")) {
            // Launches the app only when SharedClass.app_opening is false; the flags start a new
            // task and clear any existing one.
            if (!SharedClass.app_opening) {
                Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        } else if (path.equals(getPackageName()+":play")) {
            // Stops and frees the previous phrase so playbacks never overlap.
            if (mp != null) {
                mp.pause();
                mp.release();
                mp = null;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Index into SharedClass.sound_speed_values, 2 when unset.
            int speed = sp.getInt("speed", 2);

            // Data: two-character language prefix followed by the sound id
            if (data.length() <= 3) return;
            // Example: "fr123" gives lang "fr" and sentence "123".
            String lang = data.substring(0, Math.min(data.length(), 2));
            // Because shorter data returned above, sentence always has at least two characters.
            String sentence = data.substring(2, data.length());
            extra_path = SharedClass.getExtraSoundFilePath(this, lang);
            if (extra_path == null) extra_path = "";
            SharedClass.appendLog(""+extra_path+" " + data);
            // sound_prefix is the prefix of sound file names; voice_lang is the code used for voice
            // and extra-language lookups.
            String sound_prefix = lang;
            String voice_lang = lang;
            // Maps the prefix to file and voice codes: "zh" gives zh_CN files with the zh_Hans
            // voice, "en" gives en_US, "es" gives es_ES; any other prefix is used unchanged for
            // both.
            if (lang .startsWith("zh")) {
                sound_prefix = "zh_CN";
                voice_lang = "zh_Hans";
            }
            if (lang .equals("en_GB") || lang .equals("en_UK")) {
                sound_prefix = "en_UK";
                voice_lang = "en_UK";
            } else if (lang .startsWith("en")) {
                sound_prefix = "en_US";
                voice_lang = "en_US";
            }
            if (lang .startsWith("es")) {
                sound_prefix = "es_ES";
                voice_lang = "es_ES";
            }
            // Example: sound_prefix "fr", sentence "123" gives "fr_male123", looked up as
            // "fr_male123.mp3".
            String the_res = sound_prefix+"_male"+sentence;
            // For gender voices the preferred gender comes from SharedClass.voice_type, and the
            // other gender is tried when that file is missing; if neither exists the_res keeps the
            // second name and the playback below fails inside its try.
            if (SharedClass.hasGenderVoice(voice_lang)) {
                if (SharedClass.voice_type.equals("f")) {
                    the_res = sound_prefix+"_female"+sentence;
                }
                if (SharedClass.isExtraLang(this, voice_lang)) {
                    // Extra-language files are checked on disk under extra_path; bundled ones are
                    // checked in the sound asset folder.
                    if (!(new File(extra_path+the_res+".mp3")).exists()) {
                        if (SharedClass.voice_type.equals("f")) {
                            the_res = sound_prefix+"_male"+sentence;
                        } else {
                            the_res = sound_prefix+"_female"+sentence;
                        }
                        if (!(new File(extra_path+the_res+".mp3")).exists()) {

                        }
                    }
                } else {
                    try {
                        // Opening and closing the asset only tests that it exists; a missing asset
                        // throws and moves on to the other gender.
                        getAssets().open("sound/"+the_res+".mp3").close();
                    } catch (Exception e) {
                        if (SharedClass.voice_type.equals("f")) {
                            the_res = sound_prefix+"_male"+sentence;
                        } else {
                            the_res = sound_prefix+"_female"+sentence;
                        }
                        try {
                            getAssets().open("sound/"+the_res+".mp3").close();
                        } catch (Exception e2) {

                        }
                    }
                }
            } else {
                // Without gender voices the male file is the default and the female file the
                // fallback.
                if (SharedClass.isExtraLang(WearListenerService.this, voice_lang)) {
                    if (!(new File(extra_path+the_res+".mp3")).exists()) {
                        the_res = sound_prefix+"_female"+sentence;
                        if (!(new File(extra_path+the_res+".mp3")).exists()) {

                        }
                    }
                } else {
                    try {
                        getAssets().open("sound/"+the_res+".mp3").close();
                    } catch (Exception e) {
                        the_res = sound_prefix+"_female"+sentence;
                        try {
                            getAssets().open("sound/"+the_res+".mp3").close();
                        } catch (Exception e2) {

                        }
                    }
                }
            }

            // Decodes the mp3 to sound_filename, stretches it into sound_filename2 and plays that;
            // any failure on the way is swallowed and nothing plays.
            if (!has_problem) {
                try {
                    // The mp3 is decoded to sound_filename afresh, as every phrase shares that file.
                    File f = new File(getFilesDir() + File.separator + sound_filename);
                    f.delete();
                    if (!f.exists()) {
                        Converter c = new Converter();
                        if (SharedClass.isExtraLang(this, voice_lang)) {
                            c.convert(extra_path+the_res+".mp3", getFilesDir() + File.separator + sound_filename, null, null);
                        } else {
                            c.convert(getAssets().open("sound/"+the_res+".mp3"), getFilesDir() + File.separator + sound_filename, null, null);
                        }
                    }
                    // f now points at the stretched output, which is the file played below; it is
                    // deleted first so process writes it afresh.
                    f = new File(getFilesDir() + File.separator + sound_filename2);
                    if (f.exists()) {
                        f.delete();
                    }
                    // Tempo comes from the speed preference, for example index 2 reads
                    // sound_speed_values[2]; pitch and rate are passed as 0.
                    soundStretch.process(getFilesDir() + File.separator + sound_filename, getFilesDir() + File.separator + sound_filename2, SharedClass.sound_speed_values[speed], 0, 0);

                    // MediaPlayer.create returns null when the file cannot be opened, and the
                    // resulting exception on start lands in the catch.
                    mp = MediaPlayer.create(this, Uri.fromFile(f));
                    mp.start();
                } catch (Exception e) {

                }
            } else {
                // Plays the mp3 without stretching, so the speed preference has no effect here.
                if (has_problem) {
                    try {
                        mp = new MediaPlayer();
                        if (SharedClass.isExtraLang(WearListenerService.this, voice_lang)) {
                            mp.setDataSource(extra_path+the_res+".mp3");
                        } else {
                            // openFd gives a descriptor into the app package, so the start offset
                            // and declared length mark out the mp3 within it.
                            AssetFileDescriptor fd = getAssets().openFd("sound/"+the_res+".mp3");
                            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                        }
                        mp.prepare();
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (path.equals(getPackageName()+":init")) {
            String langVal = SharedClass.getPreferredLanguageSetting(this);
            String learnVal = SharedClass.getLearnLanguageSetting(this);
            String[] learnList = getResources().getStringArray(R.array.array_language_old);
            boolean learn_supported = false;
            // A learn language counts as supported on an exact match in array_language_old, or
            // when both codes start with "es", or both with "en".
            for (int i = 0; i < learnList.length; i++) {
                if (learnList[i] .equals(learnVal)) {
                    learn_supported = true;
                    break;
                }
                if (learnList[i] .startsWith("es") && learnVal .startsWith("es")) {
                    learn_supported = true;
                    break;
                }
                if (learnList[i] .startsWith("en") && learnVal .startsWith("en")) {
                    learn_supported = true;
                    break;
                }
            }
            boolean prefer_supported = false;
            // The preferred language is checked the same way against its own array, and only when
            // the learn language passed; the reply is sent only when both pass.
            if (learn_supported) {
                String[] preferList = getResources().getStringArray(R.array.array_preferred_language_old);
                for (int i = 0; i < preferList.length; i++) {
                    if (preferList[i] .equals(langVal)) {
                        prefer_supported = true;
                        break;
                    }
                    if (preferList[i] .startsWith("es") && langVal .startsWith("es")) {
                        prefer_supported = true;
                        break;
                    }
                    if (preferList[i] .startsWith("en") && langVal .startsWith("en")) {
                        prefer_supported = true;
                        break;
                    }
                }
            }
            if (prefer_supported) {
                // Codes are cut to two letters except Chinese ones, for example "es_ES" becomes
                // "es" while "zh_Hans" stays whole.
                if (!learnVal.startsWith("zh")) {
                    learnVal = learnVal.substring(0, 2);
                }
                if (!langVal.startsWith("zh")) {
                    langVal = langVal.substring(0, 2);
                }
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean show_phonetic = sharedPrefs.getBoolean("show_phonetic", true);
                boolean parent_control = sharedPrefs.getBoolean("parent_control", false);
                CategoryBean[] catlist = SharedClass.phrasebean.getCategoryBeanArray();
                String all_unlock = "";
                // Collects the ids of every scenario unlocked for the learn language, joined with
                // "|".
                for (int i = 0; i < catlist.length; i++) {
                    ScenarioBean[] sclist = catlist[i].getScenarioBeanArray();
                    for (int j = 0; j < sclist.length; j++) {
                        if (sclist[j].getUnlock(learnVal)) {
                            if (all_unlock.length() > 0) {
                                all_unlock += "|";
                            }
                            all_unlock += sclist[j].getSid();
                        }
                    }
                }
                // With langVal "fr", learnVal "es", phonetic on, parental control off and unlocked
                // ids A and B, this gives "fr|es|true|false|A|B"; the ids use the same separator
                // as the leading fields.
                String data_lang = langVal+"|"+learnVal+"|"+show_phonetic+"|"+parent_control+"|"+all_unlock;
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                    }
                };
                // The reply goes to the node that sent the request, and is built and sent on a new
                // thread rather than in this callback.
                String nodeId = messageEvent.getSourceNodeId();
                Runnable runnable = new MessageRunnable(WearListenerService.this, "init", data_lang, handler, nodeId);
                new Thread(runnable).start();
            }
        } else if (path.equals(getPackageName()+":fav")) {
            boolean learn_supported = false;
            String learnVal = SharedClass.getLearnLanguageSetting(this);
            String[] learnList = getResources().getStringArray(R.array.array_language_old);
            // Unlike ":init", only an exact match with array_language_old counts here; when found,
            // the stored favourites for that language are sent.
            for (int i = 0; i < learnList.length; i++) {
                if (!learnList[i] .equals(learnVal)) continue;
                learn_supported = true;
                String results = SharedClass.helper.getFavouriteList(learnVal);
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                    }
                };
                String nodeId = messageEvent.getSourceNodeId();
                Runnable runnable = new MessageRunnable(WearListenerService.this, "fav", results, handler, nodeId);
                new Thread(runnable).start();
                break;
            }
            // An unsupported learn language still gets a reply, with an empty list.
            if (!learn_supported) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                    }
                };
                String nodeId = messageEvent.getSourceNodeId();
                Runnable runnable = new MessageRunnable(WearListenerService.this, "fav", "", handler, nodeId);
                new Thread(runnable).start();
            }
        } else if (path.equals(getPackageName()+":addfav")) {
            // The payload is the phrase to store; it is added only when the learn language matches
            // exactly and the phrase is not yet a favourite, and no reply is sent.
            if (!data.equals("")) {
                String learnVal = SharedClass.getLearnLanguageSetting(this);
                String[] learnList = getResources().getStringArray(R.array.array_language_old);
                for (int i = 0; i < learnList.length; i++) {
                    if (!learnList[i] .equals(learnVal)) continue;
                    if (!SharedClass.helper.isFavourite(data, learnVal)) {
                        SharedClass.helper.addFav(data, learnVal);
                    }
                    break;
                }
            }
        } else if (path.equals(getPackageName()+":parental")) {
            // Any non-empty payload triggers the reply; only the stored parental control flag,
            // "true" or "false", is sent back.
            if (!data.equals("")) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean parent_control = sharedPrefs.getBoolean("parent_control", false);
                String results = parent_control+"";
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                    }
                };
                String nodeId = messageEvent.getSourceNodeId();
                Runnable runnable = new MessageRunnable(WearListenerService.this, "parental", results, handler, nodeId);
                new Thread(runnable).start();
            }
        } else if (path.equals(getPackageName()+":phonetic")) {
            // Replies with the show_phonetic preference as "true" or "false", true when unset.
            if (!data.equals("")) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean show_phonetic = sharedPrefs.getBoolean("show_phonetic", true);
                String results = show_phonetic+"";
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                    }
                };
                String nodeId = messageEvent.getSourceNodeId();
                Runnable runnable = new MessageRunnable(WearListenerService.this, "phonetic", results, handler, nodeId);
                new Thread(runnable).start();
            }
        }
    }

}
