package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SharedClass {
    public static int font_size_index = 1; // 0 - large font, 1 - normal font
    public static boolean hide_row = false;
    public static boolean long_press = true;                        // long press to show the context menu
    public static float[] sound_speed_values = new float[]{-20.0f, -15f, 0.0f, 10.0f, 20.0f}; // speed value for media player
    public static int sound_speed_index = 2;                        // 0 - Very slow, 1 - Slow, 2, - Medium 3 - Fast, 4 - Very fast
    public static float sound_speed = 1.0f;
    public static boolean auto_play = true;                        // after load the translation, play out loud automatically
    public static boolean show_phonetic;                            // show phonetic on word look up screen
    public static boolean rated = false;                            // reset after a major version update
    public static int like_app = 0;
    public static boolean feedback_send = false;
    public static int version_major = 0;
    public static boolean parent_control = false;                   // parent control -> setting page and tts engine
    public static boolean pro = true;                               // check if the app version is pro
    public static DataHelper helper;

    /**
     * Returns true only when the stored "starRatingKey" equals the current versionName minus its
     * last dot component; otherwise it stores that prefix and returns false. The first call after
     * a version change therefore returns false and later calls return true. Example: versionName
     * "3.2.1" gives "3.2".
     */
    public static boolean compareStarRating(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {

            // Show Star rating by checking the version without its last component
            String currentVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A versionName without a dot makes lastIndexOf return -1, so substring throws here;
            // the catch below then returns false and nothing is stored.
            appendLog(sharedPrefs.getString("starRatingKey", "") + "   +     " + currentVersion.substring(0, currentVersion.lastIndexOf(".")));
            if (sharedPrefs.getString("starRatingKey", "").equals(currentVersion.substring(0, currentVersion.lastIndexOf(".")))) {
                return true;
            } else {
                Editor editor = sharedPrefs.edit();
                editor.putString("starRatingKey", currentVersion.substring(0, currentVersion.lastIndexOf(".")));
                // commit() writes synchronously, so the next call sees the new prefix.
                editor.commit();
                return false;
            }
        } catch (Exception e) {
            appendLog(e);
        }
        return false;
    }

    public static void getPreferences(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        sound_speed_index = sharedPrefs.getInt("speed", 2);
        font_size_index = sharedPrefs.getInt("font_size", 1);
        auto_play = sharedPrefs.getBoolean("auto_play", true);
        parent_control = sharedPrefs.getBoolean("parent_control", false);
        // An upgrade reported by the helper clears the rating, like and feedback state, just as a
        // new major version does.
        if(helper != null && helper.getUpgraded()) {
            setRated(context, false);
            setLikeApp(context, 0);
            setFeedback(context, false);
        }
        // The stored "speed" is used as an index into sound_speed_values, so it must be 0 to 4.
        // The default 2 gives 0.0f.
        sound_speed = (float) (SharedClass.sound_speed_values[SharedClass.sound_speed_index]);
        show_phonetic = sharedPrefs.getBoolean("show_phonetic", true);

        version_major = sharedPrefs.getInt("version_major", 0);
        try {
            // The major version is the text before the first dot, so "3.2.1" gives 3. Non-numeric
            // text throws NumberFormatException, which is ignored, leaving the stored major and
            // the rating flags untouched.
            Integer curMajor = Integer.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]);
            // The stored default of 0 makes this branch run on first launch. After that it runs
            // once for each increase of the major version, resetting the rating state and sending
            // the device and settings events.
            if(version_major == 0 || version_major < curMajor) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("version_major",   Integer.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]));
                editor.commit();

                setRated(context, false);
                setLikeApp(context, 0);
                setFeedback(context, false);

                // The context must be an Activity here; the cast is not covered by the catch
                // clauses.
                sendTrackerEvent((Activity) context, "Device Info", "App Default Language", Locale.getDefault().toString(), 1l);
                sendTrackerEvent((Activity) context, "Device Info", "OS version", android.os.Build.VERSION.RELEASE, 1l);
                final String manufacturer = Build.MANUFACTURER;
                final String model = Build.MODEL;
                String info = "";
                // When the model already begins with the manufacturer, only the model is used, so
                // the name is not repeated.
                if (model.startsWith(manufacturer)) {
                    info = capitalize(model);
                } else {
                    info = capitalize(manufacturer) + " " + model;
                }
                sendTrackerEvent((Activity) context, "Device Info", "Device Type", info, 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Speak rate", sound_speed_index+"", 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Play automatically", auto_play+"", 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Text size", font_size_index+"", 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Parental Controls", parent_control+"", 1l);
            }
        } catch (NumberFormatException e) {
        } catch ( PackageManager.NameNotFoundException e) {
        }

        // These are read after the possible resets above, so they hold the cleared values.
        rated = sharedPrefs.getBoolean("rated", false);
        like_app = sharedPrefs.getInt("like_app", 0);
        feedback_send = sharedPrefs.getBoolean("feedback_send", false);

          // These are fixed on every load; the stored "hide_row" and "long_press" values are not
          // read back.
          hide_row = false;
          long_press = true;
        appendLog("get Map " + long_press + " " + hide_row + " " + pro);

        // The key is spelled "max_scearnio" and must match setMaxClickScenario. The default of -1
        // replaces the field's initial 4 once this method has run.
        max_scenario_click = sharedPrefs.getInt("max_scearnio", -1);
        tap_count = sharedPrefs.getInt("tap_count", 0);

        voice_type = sharedPrefs.getString("voice_type", "m");
    }
    /**
     * Holds 4 only until getPreferences loads the stored value, or -1 when none is stored.
     */
    public static int max_scenario_click = 4;
    public static int tap_count = 0;
    /**
     * When nothing is stored, the language is derived from the device locale and saved. Order
     * matters because startsWith is used: zh_HK is tested before plain zh, en_UK/en_GB before en,
     * and es_ES/es_US before es.
     */
    public static String getPreferredLanguageSetting(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Locale native_locale = Locale.getDefault();
        String preferred_lang = sharedPrefs.getString("preferred_lang", "");
        if (preferred_lang.equals("")) {
            if((native_locale.toString().startsWith("fr"))){
                preferred_lang = "fr";
            }else if(native_locale.toString().startsWith("zh_HK")){
                // getScript() returns an empty string when the locale has no script, so zh_HK
                // without a script falls to "zh_Hant".
                if(native_locale.getScript().startsWith("Hans")){
                    preferred_lang = "zh_Hans";
                }else{
                    preferred_lang = "zh_Hant";
                }
            }else if((native_locale.toString().startsWith("zh_TW"))){
                preferred_lang = "zh_Hant";
            }else if((native_locale.toString().startsWith("zh_SG") || native_locale.toString().startsWith("zh_CN")||native_locale.toString().startsWith("zh"))){
                preferred_lang = "zh_Hans";
            }else if((native_locale.toString().startsWith("de"))){
                preferred_lang = "de";
            }else if((native_locale.toString().startsWith("it"))){
                preferred_lang = "it";
            }else if((native_locale.toString().startsWith("ja"))){
                preferred_lang = "ja";
            }else if((native_locale.toString().startsWith("ko"))){
                preferred_lang = "ko";
            }else if((native_locale.toString().startsWith("nl"))){
                preferred_lang = "nl";
            }else if((native_locale.toString().startsWith("tr"))){
                preferred_lang = "tr";
            }else if((native_locale.toString().startsWith("pt"))){
                preferred_lang = "pt";
            }else if((native_locale.toString().startsWith("ru"))){
                preferred_lang = "ru";
            }else if((native_locale.toString().startsWith("el"))){
                preferred_lang = "el";
            }else if((native_locale.toString().startsWith("en_UK"))||(native_locale.toString().startsWith("en_GB"))){
                preferred_lang = "en_GB";
            }else if((native_locale.toString().startsWith("en"))){
                preferred_lang = "en_US";
            }else if((native_locale.toString().startsWith("es_ES") || native_locale.toString().startsWith("es_US"))){
                preferred_lang = "es_ES";
            }else if((native_locale.toString().startsWith("es"))){
                preferred_lang = "es_LA";
            }else if((native_locale.toString().startsWith("ar"))){
                preferred_lang = "ar";
            }else if((native_locale.toString().startsWith("th"))){
                preferred_lang = "th";
            }else if((native_locale.toString().startsWith("ms"))){
                preferred_lang = "ms";
            }else if((native_locale.toString().startsWith("vi"))){
                preferred_lang = "vi";
            }else if((native_locale.toString().startsWith("id") || native_locale.toString().startsWith("in") )){
                preferred_lang = "id";
            }else if((native_locale.toString().startsWith("hi"))){
                preferred_lang = "hi";
            }else if((native_locale.toString().startsWith("da"))){
                preferred_lang = "da";
            }else if((native_locale.toString().startsWith("sv"))){
                preferred_lang = "sv";
            }else if((native_locale.toString().startsWith("fi"))){
                preferred_lang = "fi";
            }else if((native_locale.toString().startsWith("nb"))){
                preferred_lang = "nb";
            }else if((native_locale.toString().startsWith("pl"))){
                preferred_lang = "pl";
            }else if((native_locale.toString().startsWith("hr"))){
                preferred_lang = "hr";
            }else if((native_locale.toString().startsWith("cs"))){
                preferred_lang = "cs";
            }else if((native_locale.toString().startsWith("he"))){
                preferred_lang = "he";
            }else if((native_locale.toString().startsWith("fa"))){
                preferred_lang = "fa";
            }else if((native_locale.toString().startsWith("bn"))){
                preferred_lang = "bn";
            }else{
                preferred_lang = context.getString(R.string.default_preferred_lang);
            }
            appendLog(native_locale.toString() + " Default lang =" + preferred_lang);
            setPreferredLanguage(context, preferred_lang);
        } else {
            // Older stored "es" and "en" are mapped on every read; the stored value itself is left
            // unchanged.
            if (preferred_lang.equals("es")) {
                preferred_lang = "es_ES";
            } else if (preferred_lang.equals("en")) {
                preferred_lang = "en_US";
            }
        }
        return preferred_lang;
    }

    /**
     * Returns an empty string when nothing is stored; no locale-based default is applied here.
     */
    public static String getLearnLanguageSetting(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String learn_lang = sharedPrefs.getString("learn_lang", "");
        if (sharedPrefs.getString("learn_lang", "").equals("es")) {
            learn_lang = "es_ES";
        } else if (sharedPrefs.getString("learn_lang", "").equals("en")) {
            learn_lang = "en_US";
        }
        return learn_lang;
    }

    public static void setPreferredLanguage(Context context, String preferred_lang) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("preferred_lang", preferred_lang);
        editor.commit();
    }

    public static void setLearnLanguage(Context context, String learn_lang) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("learn_lang", learn_lang);
        editor.commit();
    }

    /**
     * Without a stored list, the resource list is returned with the preferred language moved to
     * the front. If that language is not in the list, the resource order is returned unchanged
     * (see the last return).
     */
    public static ArrayList<String> getPreferredLanguageList(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang_list = sharedPrefs.getString("preferred_lang_list", "");
        if (lang_list == null || lang_list.equals("")) {
            String[] all_my_lang = context.getResources().getStringArray(R.array.array_preferred_language);
            List<String> all_my_lang_list = new ArrayList<String>(Arrays.asList(all_my_lang));
            String prefer_language = getPreferredLanguageSetting(context);
            if (all_my_lang_list.contains(prefer_language)) {
                all_my_lang_list.remove(prefer_language);
                all_my_lang_list.add(0, prefer_language);
                return (new ArrayList<String>(all_my_lang_list));
            }
        } else {
            String[] supported = lang_list.split("\\|");
            ArrayList<String> supportedArraylist = new ArrayList<String>(Arrays.asList(supported));
            // Stored lists shorter than 32 entries get missing languages appended. The stored
            // length picks the source array: under 19 uses _19, 19 uses _20, 20 or 21 uses _22,
            // and 22 to 31 uses _32. The extended list is only returned, not written back.
            if (supportedArraylist.size() < 32) {
                //upgraded
                String[] upgraded = context.getResources().getStringArray(R.array.array_preferred_language_32);
                // older stored lists get the languages added since
                if(supported.length < 19){
                    upgraded = context.getResources().getStringArray(R.array.array_preferred_language_19);
                }else if( supported.length < 20){
                    upgraded = context.getResources().getStringArray(R.array.array_preferred_language_20);
                }else if( supported.length < 22){
                    upgraded = context.getResources().getStringArray(R.array.array_preferred_language_22);
                }
                for (String lang : upgraded) {
                    Boolean check = false;
                    for (String prefer_ : supportedArraylist) {
                        // Matching ignores case, and a stored "es" or "en" counts as "es_ES" or
                        // "en_US", so older short codes do not gain a duplicate entry.
                        if (prefer_.equalsIgnoreCase(lang)||(prefer_.equals("es") && lang.equals("es_ES")) || (prefer_.equals("en")&& lang.equals("en_US"))) {
                            check = true;
                            break;
                        }
                    }
                    if (!check && !supportedArraylist.contains(lang)) {
                        supportedArraylist.add(lang);
                    }
                }
            }
            // Normalizes leftover "es"/"en" entries, including stored ones that matched an upgrade
            // entry.
            for(int i = 0; i<supportedArraylist.size(); i++){
                if(supportedArraylist.get(i).equals("es")){
                    supportedArraylist.set(i, "es_ES");
                }else if(supportedArraylist.get(i).equals("en")){
                    supportedArraylist.set(i, "en_US");
                }
            }
            return supportedArraylist;
        }
        return (new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.array_preferred_language))));
    }

    /**
     * Entries are joined with "|", so no entry may contain "|". Example: ["fr","de"] is stored as
     * "fr|de". An empty list leaves the stored value as it was.
     */
    public static void setPreferredLanguageList(Context context, ArrayList<String> lang_list) {
        if(lang_list.size() == 0)return;
        String lang = lang_list.get(0);
        for (int i = 1; i < lang_list.size(); i++) {
            lang += "|" + lang_list.get(i);
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("preferred_lang_list", lang);

        editor.commit();
    }

    /**
     * Without a stored list, the full resource array is returned as is.
     */
    public static ArrayList<String> getLearnLanguagelist(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang_list = sharedPrefs.getString("learn_lang_list", "");
        String[] lang;
        if (lang_list == null || lang_list.equals("")) {
            lang = context.getResources().getStringArray(R.array.array_language);
        } else {
            lang = lang_list.split("\\|");

            // updated lang_list
            if(lang.length < 21){
                String[] upgraded = context.getResources().getStringArray(R.array.array_language_extra_21);
                if(lang.length < 14){
                    upgraded = context.getResources().getStringArray(R.array.array_language_extra_14);
                }
                for(String target: upgraded){
                    Boolean check = false;
                    for(String src: lang){
                        if((src.equalsIgnoreCase(target))||(src.equals("es") && target.equals("es_ES")) ){
                            check = true;
                            break;
                        }
                    }
                    if(!check){
                        lang_list += "|"+target;
                    }
                }
                lang = lang_list.split("\\|");
            }
            for(int i = 0; i<lang.length; i++){
                if(lang[i].equals("es")){
                    lang[i] = "es_ES";
                }else if(lang[i].equals("en")){
                    lang[i] = "en_US";
                }
            }
        }
        appendLog("get list "+lang.length);
        return (new ArrayList<String>(Arrays.asList(lang)));
    }

    /**
     * Same format as the preferred list: "|"-joined, and an empty list is ignored.
     */
    public static void setLearnLanguageList(Context context, ArrayList<String> lang_list) {
        if (lang_list.size() == 0) return;
        String lang = lang_list.get(0);
        int counter = 1;
        for (int i = counter; i < lang_list.size(); i++) {
            lang += "|" + lang_list.get(i);
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("learn_lang_list", lang);
        editor.commit();
    }

    public static void addClickedScenario(Context context, String name) {

        // Counts up from the in-memory value, so getPreferences should have loaded "tap_count"
        // first, or counting restarts from 0.
        tap_count++;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("tap_count", tap_count);
        editor.commit();



    }

    public static void setMaxClickScenario(Context context, int max_clicks) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("max_scearnio", max_clicks);
        editor.commit();
        SharedClass.max_scenario_click = max_clicks;
    }

    public static void setLikeApp(Context context, int like_app) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("like_app", like_app);
        editor.commit();
        SharedClass.like_app = like_app;
    }

    public static void setFeedback(Context context, boolean feedback_send) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("feedback_send", feedback_send);
        editor.commit();
        SharedClass.feedback_send = feedback_send;
    }

    public static void setShowPhonetic(Context context, boolean show_phonetic) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("show_phonetic", show_phonetic);
        editor.commit();
        SharedClass.show_phonetic = show_phonetic;
    }

    public static void setAutoPlay(Context context, boolean auto_play) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("auto_play", auto_play);
        editor.commit();
        SharedClass.auto_play = auto_play;
    }

    public static void setParentControl(Context context, boolean parent_control) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("parent_control", parent_control);
        editor.commit();
        SharedClass.parent_control = parent_control;
    }

    public static void setRated(Context context, boolean rated) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("rated", rated);
        editor.commit();
        SharedClass.rated = rated;
    }

    /**
     * The index must be 0 to 4 to be valid for sound_speed_values.
     */
    public static void setSoundSpeedPreference(Context context, int sound_speed) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("speed", sound_speed);
        editor.commit();
        SharedClass.sound_speed_index = sound_speed;
        SharedClass.sound_speed = (float) SharedClass.sound_speed_values[sound_speed];
    }

    // 0 - large font, 1 - normal font
    public static int getFontSizePreference(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Refreshes the cached field from storage on every call.
        SharedClass.font_size_index = sharedPrefs.getInt("font_size", 1);
        return SharedClass.font_size_index;
    }

    public static void setFontSizePreference(Context context, int font_size) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("font_size", font_size);
        editor.commit();
        SharedClass.font_size_index = font_size;
    }

    /**
     * Turning hide_row on also forces auto_play on, and both are written in the same commit.
     */
    public static void setHideRowPreference(Context context, boolean hide_row) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("hide_row", hide_row);
        if(hide_row){
            if(!auto_play) {
                editor.putBoolean("auto_play", true);
                SharedClass.auto_play = true;
            }
        }
        editor.commit();
        SharedClass.hide_row = hide_row;
    }

    public static void setLongPressPreference(Context context, boolean long_press) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("long_press", long_press);
        editor.commit();
        SharedClass.long_press = long_press;
    }

    public static String voice_type = "m";

}
