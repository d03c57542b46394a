package com.drabetia.phrasebook;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class SharedClass {

    /**
     * Must hold an Activity for the large-screen halving in showRewardAds to take effect.
     */
    public static Context mContext;

    public static String dictLink="";

    /**
     * Drives the ad chances below; zero or negative means no reward or native ad.
     */
    public static int tap_count=0;

    public static int reward_ad_limit=0;
    public static int native_ad_limit=100;

    public static String getDictionaryPackageLink(final String lang, final String lang2, final Context context){

        // A non-empty dictLink overrides every language rule below.
        if(dictLink!=null && dictLink.length()>0){
            return dictLink;
        }

        // The learning language is matched by prefix in this order. lang2 is consulted only for
        // en, de, fr and zh, and any unlisted language returns "".
        if(lang.startsWith("it")){
            return context.getString(R.string.ei_dict_link);
        }else if(lang.startsWith("ja")){
            return context.getString(R.string.ej_dict_link);
        }else if(lang.startsWith("ko")){
            return context.getString(R.string.ek_dict_link);
        }else if(lang.startsWith("es")){
            return context.getString(R.string.es_dict_link);
        }else if(lang.startsWith("en")) {
            if(lang2.startsWith("zh")){
                return context.getString(R.string.ec_dict_link);
            }else if(lang2.startsWith("de")){
                return context.getString(R.string.eg_dict_link);
            }else if(lang2.startsWith("fr")){
                return context.getString(R.string.ef_dict_link);
            }else if(lang2.startsWith("el")){
                return context.getString(R.string.ee_dict_link);
            }else if(lang2.startsWith("nl")){
                return context.getString(R.string.en_dict_link);
            }else if(lang2.startsWith("tr")){
                return context.getString(R.string.et_dict_link);
            }else if(lang2.startsWith("ru")){
                return context.getString(R.string.er_dict_link);
            }else if(lang2.startsWith("pt")){
                return context.getString(R.string.ep_dict_link);
            }else if(lang2.startsWith("ja")){
                return context.getString(R.string.ej_dict_link);
            }else if(lang2.startsWith("ko")){
                return context.getString(R.string.ek_dict_link);
            }else if(lang2.startsWith("es")){
                return context.getString(R.string.es_dict_link);
            }else if(lang2.startsWith("it")){
                return context.getString(R.string.ei_dict_link);
            }else if(lang2.startsWith("ar")) {
                return context.getString(R.string.ea_dict_link);
            }else{
                return context.getString(R.string.eng_dict_link);
            }
        }else if(lang.startsWith("de")){
            String dict_link = context.getString(R.string.eg_dict_link);

            if(lang2.startsWith("zh")){
                return context.getString(R.string.gc_dict_link);
            }else{
                return dict_link;
            }

        }else if(lang.startsWith("fr")){
            String dict_link = context.getString(R.string.ef_dict_link);

            if(lang2.startsWith("zh")){
                return context.getString(R.string.fc_dict_link);
            }else{
                return dict_link;
            }

        }else if(lang.startsWith("zh")){
            String dict_link = context.getString(R.string.ec_dict_link);

            if(lang2.startsWith("en")){
                return context.getString(R.string.ec_dict_link);
            }else if(lang2.startsWith("fr")){
                return context.getString(R.string.fc_dict_link);
            }else if(lang2.startsWith("de")){
                return context.getString(R.string.gc_dict_link);
            }else{
                return dict_link;
            }

        }else if(lang.startsWith("nl")){
            return context.getString(R.string.en_dict_link);
        }else if(lang.startsWith("ru")){
            return context.getString(R.string.er_dict_link);
        }else if(lang.startsWith("tr")){
            return context.getString(R.string.et_dict_link);
        }else if(lang.startsWith("pt")){
            return context.getString(R.string.ep_dict_link);
        }else if(lang.startsWith("el")){
            return context.getString(R.string.ee_dict_link);
        }else if(lang.startsWith("ar")){
            return context.getString(R.string.ea_dict_link);
        }else if(lang.startsWith("hi")){
            return context.getString(R.string.ehi_dict_link);
        }else if(lang.startsWith("id")){
            return context.getString(R.string.eid_dict_link);
        }else if(lang.startsWith("vi")){
            return context.getString(R.string.evi_dict_link);
        }else if(lang.startsWith("th")){
            return context.getString(R.string.eth_dict_link);
        }

        return "";
    }

    /**
     * Matching is exact, so "en-US" or "ja_JP" returns false.
     */
    public static boolean hasReading(final String lang){
        return lang.equals("en")||lang.equals("en_US")||lang.equals("en_GB")||lang.equals("en_UK")||
                lang.equals("zh-Hant")||lang.equals("zh_Hant")||lang.equals("zh-Hans")||
                lang.equals("zh_Hans")||lang.equals("ja")||lang.equals("ko")||
                lang.equals("ru")||lang.equals("el")||
                lang.equals("ar")  ||lang.equals("th")||lang.equals("hi") ;
    }

    /**
     * True only for the four Chinese script spellings.
     */
    public static boolean setTypeface(final String lang){
        return lang.equals("zh-Hant")||lang.equals("zh_Hant")||lang.equals("zh-Hans")||
                lang.equals("zh_Hans");
    }

    public static boolean showSearchAds(){

        Random r = new Random();
        double seed = r.nextDouble();
        appendLog("seed="+seed);

        // True about half the time.
        return seed >= 0.5;

    }

    public static boolean showRewardAds(){

        long k=0;

        // More taps raise the chance in steps of 10, up to 70 above twelve taps.
        if(tap_count<=0){
            k=0;
        }else if(tap_count<=2){
            k=10;
        }else if(tap_count<=4){
            k=20;
        }else if(tap_count<=6){
            k=30;
        }else if(tap_count<=8){
            k=40;
        }else if(tap_count<=10){
            k=50;
        }else if(tap_count<=12){
            k=60;
        }else{
            k=70;
        }

        try{
            if(mContext !=null) {
                // The cast throws when mContext is not an Activity; the exception is swallowed and
                // k stays unhalved. Otherwise, on a large screen, 30 becomes 15 (integer division,
                // so 10 becomes 5).
                if(isLargeScreen((Activity) mContext)) {
                    k = k / 2;
                }
            }
        }catch(Exception e){}

        // The cap applies after halving. With the default reward_ad_limit of 0, k is always 0 and
        // this method always returns false until the limit is raised.
        if(k>reward_ad_limit) k=reward_ad_limit;

        Random r = new Random();
        // nextInt(100) yields 0 to 99, so k is the chance in percent. For example, tap_count 5
        // gives k=30, which means about a 30% chance.
        final double index = r.nextInt(100);
        appendLog("seed="+index);

        return index<k;

    }

    public static boolean showNativeAds(){

        long k=0;

        // The native chance grows faster than the reward chance and reaches 100 above ten taps.
        if(tap_count<=0){
            k=0;
        }else if(tap_count<=2){
            k=10;
        }else if(tap_count<=4){
            k=20;
        }else if(tap_count<=6){
            k=40;
        }else if(tap_count<=8){
            k=60;
        }else if(tap_count<=10){
            k=80;
        }else{
            k=100;
        }

        // The default native_ad_limit of 100 never lowers k. Because index is at most 99, k=100
        // makes this method always return true.
        if(k>native_ad_limit) k=native_ad_limit;

        Random r = new Random();
        final double index = r.nextInt(100);
        appendLog("seed="+index);

        return index<k;
    }

    public static boolean showAds(){

        Random r = new Random();
        double seed = r.nextDouble();
        appendLog("seed="+seed);

        // True about 75% of the time.
        return seed >= 0.25;
    }

    /**
     * True only inside a fixed window, from midnight on the first day to 23:59:59 on the last, in
     * the device's local time zone.
     */
    public static boolean inPeriod(){

        Calendar now = Calendar.getInstance();

        Calendar d1 = Calendar.getInstance();
        d1.set(Calendar.DATE, 23);
        d1.set(Calendar.MONTH, Calendar.DECEMBER);
        d1.set(Calendar.YEAR, 2014);
        d1.set(Calendar.HOUR_OF_DAY, 0);
        d1.set(Calendar.MINUTE, 0);
        d1.set(Calendar.SECOND, 0);

        Calendar d2 = Calendar.getInstance();
        d2.set(Calendar.DATE, 29);
        d2.set(Calendar.MONTH, Calendar.DECEMBER);
        d2.set(Calendar.YEAR, 2014);
        d2.set(Calendar.HOUR_OF_DAY, 23);
        d2.set(Calendar.MINUTE, 59);
        d2.set(Calendar.SECOND, 59);

        if (now.getTimeInMillis() >= d1.getTimeInMillis() &&
                now.getTimeInMillis() <= d2.getTimeInMillis())
            return true;
        else
            return false;

    }

    /**
     * A missing active network counts as no connection.
     */
    public static boolean checkConnection(Context context){
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;

    }

    public static String getAdsId(final Context context){
        String learnLang = getLearnLanguageSetting(context);
        String prefLang = getPreferredLanguageSetting(context);

        // The two Chinese script variants are mapped before the cut at "_" so they stay distinct.
        // "zh-Hant" with a hyphen becomes plain "zh".
        if(learnLang.equals("zh_Hant")){
            learnLang = "zht";
        }else if(learnLang.equals("zh_Hans")){
            learnLang = "zhs";
        }
        if(learnLang.contains("_")){
            learnLang = learnLang.substring(0,learnLang.indexOf("_"));
        }else if(learnLang.contains("-")){
            learnLang = learnLang.substring(0,learnLang.indexOf("-"));
        }

        if(prefLang.equals("zh_Hant")){
            prefLang = "zht";
        }else if(prefLang.equals("zh_Hans")){
            prefLang = "zhs";
        }
        if(prefLang.contains("_")){
            prefLang = prefLang.substring(0,prefLang.indexOf("_"));
        }else if(prefLang.contains("-")){
            prefLang = prefLang.substring(0,prefLang.indexOf("-"));
        }


        // For example, learn "zh_Hant" with preferred "en_US" gives the prefix plus
        // "bvl_zht_en_phrase_android".
        return context.getString(R.string.ads_prefix) +"bvl_"+ learnLang +"_"+ prefLang +"_phrase_android";

    }

    public static boolean hasZipFile(final Context context, String lang){

        // Only the part before the first "_" or "-" is kept, so "en_US" and "en-GB" both become
        // "en".
        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        // The integer resource is looked up by name from the shortened code, for example
        // "ja_size_zipped". The file must match this byte count exactly.
        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped", "integer"));
        String fullPath = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try{

                fullPath = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";
                // This overwrites the line above. getExternalFilesDir returns
                // ".../Android/data/<package>/files", and stripping "/files" leaves the package
                // folder. If it returns null, the exception is caught and the internal path is
                // tried next.
                fullPath = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(fullPath);
                if (mfolder.exists()) {  //判斷資料夾是否存在
                    File f = new File(mfolder + File.separator + lang + "_pic.jpg");
                    if (f.isFile()) {
                        if(f.length()==lang_size){
                            return true;
                        }else{
                            // A file whose length differs from the expected zipped size is deleted
                            // here. Calling this check therefore removes partial downloads, which
                            // getZipFile does not do.
                            f.delete();
                        }
                    }
                }
            }catch(Exception e){

            }
        }

        fullPath = "/data/data/"+
                context.getPackageName()+"/";
        File mfolder = new File(fullPath);
        if (mfolder.exists()) {  //判斷資料夾是否存在
            File f = new File(mfolder + File.separator + lang + "_pic.jpg");
            if (f.isFile()) {
                if(f.length()==lang_size){
                    return true;
                }else{
                    f.delete();
                }
            }
        }

        return false;

    }

    /**
     * Returns the folder holding a complete zip file with a trailing separator, or "" if none
     * matches. Files that do not match are left in place.
     */
    public static String getZipFile(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped", "integer"));
        String fullPath = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try{

                fullPath = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";
                fullPath = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(fullPath);
                if (mfolder.exists()) {  //判斷資料夾是否存在
                    File f = new File(mfolder + File.separator + lang + "_pic.jpg");
                    if (f.isFile()) {
                        if(f.length()==lang_size){
                            return mfolder+ File.separator;
                        }
                    }
                }
            }catch(Exception e){

            }
        }

        fullPath = "/data/data/"+
                context.getPackageName()+"/";
        File mfolder = new File(fullPath);
        if (mfolder.exists()) {  //判斷資料夾是否存在
            File f = new File(mfolder + File.separator + lang + "_pic.jpg");
            if (f.isFile()) {
                if(f.length()==lang_size){
                    return mfolder+ File.separator;
                }
            }
        }

        return "";

    }

    /**
     * Returns a folder, created if needed, with room for both the zipped and unzipped data.
     * External storage is preferred.
     */
    public static String setZipPath(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        boolean hasSD=false;

        String path = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try{
                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                hasSD =true;
            }catch(Exception e){

            }

        }

        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped",
                "integer"));
        int lang_size2 = context.getResources().getInteger(getResource(context,lang+"_size",
                "integer"));

        double availableInternalSize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes()*1.0;
        double availableExtneralSize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context)*1.0;

        // The chosen storage needs 10% headroom over the zipped and unzipped sizes together. For
        // example, 40,000,000 plus 60,000,000 bytes requires more than 110,000,000 bytes free.
        if(hasSD&&availableExtneralSize>(lang_size+lang_size2)*1.1){

            try{

                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(path);
                if (!mfolder.exists()) {  //判斷資料夾是否存在
                    mfolder.mkdirs();
                }

                appendLog(path+ " sd");

                return path;

            }catch(Exception e){

            }

        }

        // Internal storage is tried only when external storage is unmounted, throws, or lacks
        // space. An empty string means neither location has room.
        if(availableInternalSize>(lang_size+lang_size2)*1.1){

            path = "/data/data/"+
                    context.getPackageName()+"/";

            File mfolder = new File(path);
            if (!mfolder.exists()) {  //判斷資料夾是否存在
                mfolder.mkdirs();
            }

            appendLog(path+ " root");

            return path;
        }

        return "";

    }

    public static String setZipPath2(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        boolean hasSD=false;

        String path = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try{
                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                hasSD =true;
            }catch(Exception e){

            }

        }

        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped",
                "integer"));
        context.getResources().getInteger(getResource(context,lang+"_size",
                "integer"));

        double availableInternalSize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes()*1.0;
        double availableExtneralSize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context)*1.0;

        // Unlike setZipPath, only the zipped size is checked, with the same 10% headroom.
        if(hasSD&&availableExtneralSize>(lang_size)*1.1){

            try{

                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(path);
                if (!mfolder.exists()) {  //判斷資料夾是否存在
                    mfolder.mkdirs();
                }

                return path;

            }catch(Exception e){

            }

        }

        if(availableInternalSize>(lang_size)*1.1){

            path = "/data/data/"+
                    context.getPackageName()+"/";

            File mfolder = new File(path);
            if (!mfolder.exists()) {  //判斷資料夾是否存在
                mfolder.mkdirs();
            }

            return path;
        }

        return "";

    }

    /**
     * Reports whether the sound files for a language are present, checking external storage before
     * internal.
     */
    public static boolean hasExtraSoundFile(final Context context, String lang) {

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        boolean b =false;

        int lang_size2 = context.getResources().getInteger(getResource(context,lang+"_size",
                "integer"));

        String extStore = Environment.getExternalStorageState();

        appendLog(extStore+" hasExtraSoundFile "+
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));

        long l=0;

        if (Environment.MEDIA_MOUNTED.equals(extStore)) {

            try{
                String path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/sound/"+lang+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/"+lang+"/";

                File mfolder = new File(path);
                if (mfolder.exists()) {  //判斷資料夾是否存在

                    File[] listFile = mfolder.listFiles();

                    for (File f : listFile){
                        if (f.isFile() && f.exists()) {
                            if(f.getName().endsWith(".mp3")){
                                l+=f.length();
                            }
                        }
                    }

                }
            }catch(Exception e){

            }

        }

        appendLog(l+" hasExtraSoundFile "+lang_size2);


        // On external storage, the summed length of all .mp3 files must equal the expected size
        // exactly.
        if(l==lang_size2){
            b=true;
        }

        if(!b){

            String path = "/data/data/"+
                    context.getPackageName()+"/sound/"+lang+"/";
            File mfolder = new File(path);
            if (mfolder.exists()) {  //判斷資料夾是否存在

                File[] listFile = mfolder.listFiles();

                for (File f : listFile){
                    // The internal folder counts as complete if it holds any single .mp3 file;
                    // sizes are not summed here.
                    if (f.isFile() && f.exists()) {
                        if(f.getName().endsWith(".mp3")){
                            b=true;
                        }
                    }
                }

            }

        }

        appendLog("0 hasExtraSoundFile "+lang_size2);

        // When the expected sound size is 0, the method reports true without checking any folder.
        if(0l!=lang_size2){
            return b;
        }else{
            return true;
        }

    }

    /**
     * Returns the first existing sound folder, external before internal, without creating it.
     */
    public static String getExtraSoundFilePath(final Context context, String lang) {

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        String extStore = Environment.getExternalStorageState();

        appendLog(extStore+" getExtraSoundFilePath "+
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (Environment.MEDIA_MOUNTED.equals(extStore)) {

            try{
                String path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/sound/"+lang+"/";
                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/"+lang+"/";

                File mfolder = new File(path);
                if (mfolder.exists()) {  //判斷資料夾是否存在
                    return path;
                }

            }catch(Exception e){

            }

        }

        String path = "/data/data/"+
                context.getPackageName()+"/sound/"+lang+"/";

        File mfolder = new File(path);
        if (mfolder.exists()) {  //判斷資料夾是否存在
            return path;
        }

        // If neither sound folder exists yet, the path comes from setSoundPath2, which creates the
        // folder.
        return setSoundPath2(context,lang);

    }

    /**
     * Returns a sound folder for the language, creating it on external storage when possible.
     */
    public static String setSoundPath2(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        String extStore = Environment.getExternalStorageState();

        appendLog(extStore+" setSoundPath "+
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (Environment.MEDIA_MOUNTED.equals(extStore)) {

            try{
                String path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/sound/"+lang+"/";
                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/"+lang+"/";

                File mfolder = new File(path);
                if (!mfolder.exists()) {  //判斷資料夾是否存在
                    mfolder.mkdirs();
                }

                return path;

            }catch(Exception e){

            }

        }

        String path = "/data/data/"+
                context.getPackageName()+"/sound/";

        File mfolder = new File(path);
        // Only the parent sound/ folder is created on this path, not the returned lang subfolder.
        if (!mfolder.exists()) {  //判斷資料夾是否存在
            mfolder.mkdirs();
        }

        return path+lang+"/";

    }

}
