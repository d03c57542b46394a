package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Shared helpers for dialogs, sounds, feedback email, icon export, term checks,
// store routing and dictionary lookup.
public class SharedClass {
    public static boolean auto_play = true;

    public static Activity currentActivity;
    public static BillingController biller;
    public static String default_lang;
    public static String default_country;

    /**
     * Maps the learning language to a dictionary package string by prefix, so regional tags such
     * as "zh-TW" or "pt_BR" match their base language. Returns an empty string when no prefix
     * matches. Both strings must be non-null.
     */
    public static String getDictionaryPackage(String lang,String device_lang, Context context){
        String dict_pack = "";
        if (lang.startsWith("it")){
            dict_pack= context.getString(R.string.ei_dict);
        }
        else if (lang.startsWith("ja")){
            dict_pack= context.getString(R.string.ej_dict);
        }
        else if (lang.startsWith("ko")){
            dict_pack= context.getString(R.string.ek_dict);
        }
        else if (lang.startsWith("es")){
            dict_pack= context.getString(R.string.es_dict);
        }
        else if (lang.startsWith("en")){
            dict_pack = context.getString(R.string.eng_dict);
            // English learners get the dictionary for the device language when it is listed,
            // otherwise eng_dict stays in place.
            if (device_lang.startsWith("zh")) dict_pack = context.getString(R.string.ec_dict);
            else if (device_lang.startsWith("de")) dict_pack = context.getString(R.string.eg_dict);
            else if (device_lang.startsWith("fr")) dict_pack = context.getString(R.string.ef_dict);
            else if (device_lang.startsWith("el")) dict_pack = context.getString(R.string.ee_dict);
            else if (device_lang.startsWith("nl")) dict_pack = context.getString(R.string.en_dict);
            else if (device_lang.startsWith("tr")) dict_pack = context.getString(R.string.et_dict);
            else if (device_lang.startsWith("ru")) dict_pack = context.getString(R.string.er_dict);
            else if (device_lang.startsWith("pt")) dict_pack = context.getString(R.string.ep_dict);
            else if (device_lang.startsWith("ja")) dict_pack = context.getString(R.string.ej_dict);
            else if (device_lang.startsWith("ko")) dict_pack = context.getString(R.string.ek_dict);
            else if (device_lang.startsWith("es")) dict_pack = context.getString(R.string.es_dict);
            else if (device_lang.startsWith("it")) dict_pack = context.getString(R.string.ei_dict);
            else if (device_lang.startsWith("ar")) dict_pack = context.getString(R.string.ea_dict);
        }
        else if (lang.startsWith("de")){
            dict_pack = context.getString(R.string.eg_dict);
        }
        else if (lang.startsWith("fr")){
            dict_pack = context.getString(R.string.ef_dict);
        }
        else if (lang.startsWith("zh")){
            dict_pack = context.getString(R.string.ec_dict);
            if (device_lang.startsWith("en")) dict_pack = context.getString(R.string.ec_dict);
        }
        else if (lang.startsWith("nl")){
            dict_pack = context.getString(R.string.en_dict);
        }
        else if (lang.startsWith("ru")){
            dict_pack = context.getString(R.string.er_dict);
        }
        else if (lang.startsWith("tr")){
            dict_pack = context.getString(R.string.et_dict);
        }
        else if (lang.startsWith("pt")){
            dict_pack = context.getString(R.string.ep_dict);
        }
        else if (lang.startsWith("el")){
            dict_pack = context.getString(R.string.ee_dict);
        }

        else if (lang.startsWith("ar")){
            dict_pack = context.getString(R.string.ea_dict);
        }
        else if (lang.startsWith("hi")){
            dict_pack = context.getString(R.string.ehi_dict);
        }
        else if (lang.startsWith("id")){
            dict_pack = context.getString(R.string.eid_dict);
        }
        else if (lang.startsWith("vi")){
            dict_pack = context.getString(R.string.evi_dict);
        }
        else if (lang.startsWith("th")){
            dict_pack = context.getString(R.string.eth_dict);
        }

        return dict_pack;
    }

    /**
     * Starts the purchase screen with request code 400, so the caller's onActivityResult must
     * check 400. Price extras are added only when biller is set, so the receiving screen has to
     * cope when they are absent.
     */
    public static void openInAppDialog(final Activity activity, final Handler mHandler, final String scenario){
        if (activity == null) return;
        Intent intent = new Intent(activity,InAppDialog2.class);
        intent.putExtra("lang",SharedClass.getLearnLanguageSetting(activity));
        intent.putExtra("scenario",scenario);
        if (biller!=null) {
            intent.putExtra("price", biller.getPrice());
            intent.putExtra("price2", biller.getPrice2());
            intent.putExtra("price_num", biller.getPriceNum());
            intent.putExtra("price_num2", biller.getPriceNum2());
            intent.putExtra("currency",biller.getCurrecny());
        }
        activity.startActivityForResult(intent,400);
        SharedClass.slideInTransition(activity,true);
    }

    /**
     * A non-null activity gets the same screen as the three-argument form, without a scenario
     * extra, and returns right after.
     */
    public static void openInAppDialog(final Activity mActivity, final Handler mHandle){
        if (mActivity!=null){
            Intent intent = new Intent(mActivity,InAppDialog2.class);
            intent.putExtra("lang",SharedClass.getLearnLanguageSetting(mActivity));
            if (biller!=null) {
                intent.putExtra("price", biller.getPrice());
                intent.putExtra("price2", biller.getPrice2());
                intent.putExtra("price_num", biller.getPriceNum());
                intent.putExtra("price_num2", biller.getPriceNum2());
                intent.putExtra("currency",biller.getCurrecny());
            }
            mActivity.startActivityForResult(intent,400);
            SharedClass.slideInTransition(mActivity,true);
            return;
        }
        currentActivity = mActivity;
        final String lang = SharedClass.getLearnLanguageSetting(mActivity);
        try {
            Button button1;
            Button button2;
            Button button4;
            Button button3;
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float scale = mActivity.getResources().getDisplayMetrics().density;
            int padding = (int) (10.0f * scale);

            LayoutInflater factory = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogLayout = factory.inflate(R.layout.center_dialog, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            builder.setView(dialogLayout);
            builder.setTitle(R.string.pro_title);
            dialogLayout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.dialog_msg).setPadding(0, 0, 0, padding);
            final ViewGroup content_wrapper = (ViewGroup) dialogLayout.findViewById(R.id.wrapper_content);
            final AlertDialog dialog = builder.create();


            button1 = (Button) factory.inflate(R.layout.btn, null, false);
            button1.setText(R.string.check_price);
            if (biller != null) {
                // An empty price keeps the generic check_price label.
                if (!biller.getPrice().equals("")) {
                    button1.setText(mActivity.getString(R.string.upgrade_price).replace("%", biller.getPrice()));
                }
            }
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    purchase(lang);
                }
            });
            content_wrapper.addView(button1);

            button2 = (Button) factory.inflate(R.layout.btn, null, false);
            // Every "%" in the template becomes the "<lang>_name" string of the learning language.
            String button_price2 = mActivity.getResources().getString(R.string.check_price2).replaceAll("%",mActivity.getString(SharedClass.getResource(mActivity,SharedClass.getLearnLanguageSetting(mActivity).toLowerCase()+"_name","string")));
            button2.setText(button_price2);
            if (biller != null) {
                if (!biller.getPrice2().equals("")) {
                    // "1" in the template becomes the language name and "(2)" becomes the second
                    // price in brackets.
                    button2.setText(mActivity.getString(R.string.upgrade_price2).replace("1",mActivity.getString(SharedClass.getResource(mActivity,SharedClass.getLearnLanguageSetting(mActivity).toLowerCase()+"_name","string"))).replace("(2)","("+biller.getPrice2()+")"));
                }
            }
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    purchase2(lang);
                }
            });
            // Index 0 puts the view first. With button3 also inserted at 0, the final order is
            // button3, button2, button1, button4.
            content_wrapper.addView(button2, 0);
            button3 = (Button) factory.inflate(R.layout.btn, null, false);
            button3.setText(R.string.ads_unlock);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    showAds(mHandle);
                }
            });
            content_wrapper.addView(button3, 0);
            button4 = (Button) factory.inflate(R.layout.btn, null, false);
            button4.setText(R.string.cancel);
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            content_wrapper.addView(button4);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void purchase(String lang){
        if (biller!=null) biller.startPurchase();
    }

    public static void purchase2(String lang){
        if (biller!=null) biller.startPurchase2();
    }

    /**
     * currentActivity must be set before this call. If any network is connected, the handler gets
     * an empty Message. Otherwise the user sees a toast.
     */
    public static void showAds(final Handler mHandler) {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean connect = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected())
                connect = true;
        }
        if (connect) {
            if (mHandler != null) mHandler.sendMessage(new Message());
        }
        else {
            Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
    }

    public static int dialog_show_count = 2;
    /**
     * While dialog_show_count is positive, this calls updateDialogShowCount and returns false. The
     * handler is messaged, with obj set to Boolean true, only once the count is zero or below.
     * True is returned only when that message was sent.
     */
    public static boolean showAds2(final Handler mHandler, Context context) {
        boolean playAd = false;
        if (dialog_show_count>0){
            updateDialogShowCount(context);}
        else{
            if (mHandler != null) {
                Message ms = new Message();
                ms.obj = true;
                mHandler.sendMessage(ms);
                playAd = true;
            }
        }
        return playAd;
    }

    /**
     * Message.obj carries the scenario string. This lets the handler tell this case apart from the
     * null obj of showAds(Handler) and the Boolean obj of showAds2.
     */
    public static void showAds(final Handler mHandler,final String scenario) {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean connect = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected()) {
                connect = true;
                break;
            }
        }
        appendLog("openScenario " + scenario);
        if (connect) {
            if (mHandler != null) {
                Message m = new Message();
                m.obj = scenario;
                mHandler.sendMessage(m);
            }
        }
        else {
            Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Detaches drawable callbacks so drawables stop referring to the views, then empties each
     * ViewGroup.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() != null) {
                    imageView.getDrawable().setCallback(null);
                }
            }
            // AdapterView is skipped because its removeAllViews throws
            // UnsupportedOperationException. Children are unbound before removal, since
            // getChildCount is 0 afterwards.
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * The handler gets an empty Message when playback ends. It also gets one right away when
     * auto_play is off or the ringer is not in normal mode, so callers can chain on it either way.
     * If the player cannot be created or started, only a log entry is written and the handler gets
     * nothing.
     */
    public static void playSound(Context context, int mp3, Handler handle){
        if (!auto_play){if (handle != null) handle.sendMessage(new Message());}
        else {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int audioStatus = audioManager.getRingerMode();
            if (audioStatus == AudioManager.RINGER_MODE_SILENT) {
                if (handle != null) handle.sendMessage(new Message());
            }
            else if (audioStatus ==  AudioManager.RINGER_MODE_NORMAL) {
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            MediaPlayer promptPlayer = MediaPlayer.create(context, mp3);
                            promptPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (handle != null) handle.sendMessage(new Message());
                                    // Released after notifying, so each player is freed exactly
                                    // once.
                                    mp.release();
                                }
                            });
                            promptPlayer.start();
                        } catch (Exception e) {
                            SharedClass.appendLog(e);
                        }
                    }
                };
                new Thread(r).start();
            }
            else{
                if (handle != null) handle.sendMessage(new Message());
            }
        }
    }
    public static void playSound(Context context, int mp3){
        playSound(context,mp3,null);
    }

    /**
     * Copies the bundled logo.png into the app's external directory and returns a FileProvider
     * content Uri. Returns null when storage is not mounted or any step throws.
     */
    public static Uri getIconFile(Context context){
        Uri imageUri = null;
        AssetManager assetManager = context.getAssets();
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            try {
                String sdpath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName(); //파일 경로 추출
                // Strips "/files" from the external files dir. For example,
                // "/storage/emulated/0/Android/data/<pkg>/files" becomes
                // "/storage/emulated/0/Android/data/<pkg>".
                String filename = "" + context.getExternalFilesDir(null).getPath().replace("/files", "");
                String icon_path = filename +"/logo.png";
                File icon_file = new File(icon_path);
                appendLog("icon path "+filename);
                // a copy whose size differs from the bundled logo is replaced
                if (icon_file.exists()){
                    if (icon_file.length()!=20256) icon_file.delete();
                }
                if (!icon_file.exists()) {
                    icon_file.getParentFile().mkdir();
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open("logo.png");
                        out = new FileOutputStream(icon_file);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        // write the output file
                        out.flush();
                        out.close();
                        appendLog("icon created");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // The authority must equal the provider declared in the manifest, and the path
                // must fall under its configured roots. Otherwise getUriForFile throws and null is
                // returned.
                imageUri = FileProvider.getUriForFile(context, "androidx.multidex.fileProvider", icon_file);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return imageUri;
    }

    /**
     * True when "<trans_language>_<term>" is in the exception terms array or "<language>_<term>"
     * is in the exception sound array. Chinese variants are folded only for the sound key:
     * language "zh-TW" with term "hello" gives "zh_hello".
     */
    public static boolean isExceptional(Context context, String term,String language,String trans_language){
        if(language.startsWith("zh")) language = "zh";
        boolean isExcept = false;

        String[] cannot_learn_term = context.getResources().getStringArray(R.array.array_exception_terms);
        for (int i = 0; i < cannot_learn_term.length; i++) {
            if (cannot_learn_term[i].equals(trans_language+"_"+term)){
                isExcept = true;
                break;
            }
        }
        if (!isExcept) {
            cannot_learn_term = context.getResources().getStringArray(R.array.array_exception_sound);
            for (int i = 0; i < cannot_learn_term.length; i++) {
                if (cannot_learn_term[i].equals(language+"_"+term)){
                    isExcept = true;
                    break;
                }
            }
        }
        return isExcept;
    }

    /**
     * Exceptional when either title is blank after trimming.
     */
    public static boolean isExceptional(Context context, TermBean bean,String language,String trans_language){
        boolean isExcept = false;
        if (bean.getTitle(language).trim().length() > 0 && bean.getTitle(trans_language).trim().length() > 0){
            isExcept = false;
        }
        else {
            isExcept = true;
        }
        return isExcept;
    }

    /**
     * Exceptional when the term or its translation is blank after trimming.
     */
    public static boolean isExceptional(Context context, Term term){
        boolean isExcept = false;
        if (term.getTerm().trim().length() > 0 && term.getTranslate().trim().length() > 0){
            isExcept = false;
        }
        else {
            isExcept = true;
        }
        return isExcept;
    }

    /**
     * Null or empty input gives "". Only the first character is changed.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void sendFeedback(Context context) {
        // "$2" is replaced by the app name before "$1" is replaced by the feedback word.
        sendFeedback(context, context.getString(R.string.feedback_email).replace("$2",context.getString(R.string.app_name)).replace("$1",context.getString(R.string.feedback)));
    }

    public static void sendFeedback(Context context,String subject) {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Case-sensitive prefix check. Manufacturer "abc" with model "abc X1" gives "Abc X1",
            // while model "X1" gives "Abc X1" with the manufacturer prepended.
            if (model.startsWith(manufacturer)) {
                model = capitalize(model);
            } else {
                model = capitalize(manufacturer) + " " + model;
            }
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String messageBody = context.getString(R.string.debug_msg) + "\n";
            messageBody += "---------------------------------------------------";
            messageBody += "\nApp version: " + versionName;
            messageBody += "\nModel: " + model;
            messageBody += "\nOS version: " + Build.VERSION.RELEASE;
            messageBody += "\nUser language: " + getPreferredLanguageSetting(context);
            messageBody += "\nLearning language: " + getLearnLanguageSetting(context);
            messageBody += "\nDevice language: " + default_lang;
            messageBody += "\nISO Country Code: " + default_country;
            messageBody += "\n\n";
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            // feedback_email must be filled in before this call. It starts as an empty string.
            String[] to = {feedback_email};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
            // ACTION_SENDTO with a "mailto:" Uri limits the chooser to email apps. With none
            // installed, ActivityNotFoundException is caught and nothing is shown.
            context.startActivity(emailIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The buffer is sized to the resource length minus the 72-byte header. A resource shorter than
     * 72 bytes throws NegativeArraySizeException.
     */
    public static void testPlay(Context context, int p){
        byte[] output = new byte[(int) (context.getResources().openRawResourceFd(p).getLength()) - 72];
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(p);
            // skip the 72-byte header before the raw samples
            is.skip(72);
            int buffersize = AudioTrack.getMinBufferSize(AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM), 3, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM), 3, AudioFormat.ENCODING_PCM_16BIT, buffersize, AudioTrack.MODE_STREAM);
            // Plays at 90% of the native rate, for example 48000 Hz becomes 43200 Hz, so the sound
            // is slower and lower.
            track.setPlaybackRate((int) (AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM) * 0.9f));

            int read_count = 0;
            // total_count includes the header bytes, so the loop normally ends on the -1 from read
            // rather than on the count.
            int total_count = (int) context.getResources().openRawResourceFd(p).getLength();
            track.play();
            while (read_count < total_count) {
                // Reads at most 1024 bytes at a time into the start of the buffer, and only that
                // many bytes are written to the track.
                int sizeRead = is.read(output, 0, 1024);
                if (sizeRead == -1) {
                    break;
                } else {
                    read_count += sizeRead;
                    track.write(output, 0, sizeRead);
                }
            }

            is.close();
            track.stop();
            track.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String shareLink = "";
    public static String getShareLink(Context context){
        String mLink = context.getString(R.string.market_link2);
        // The package name is appended only when the template ends with "=", for example "...?id="
        // followed by the package.
        if (mLink.endsWith("=")) mLink += context.getPackageName();
        return mLink;
    }

    public static String getShareLink2 (Context context){
        return shareLink;
    }
    public static String feedback_email = "";
    public static String appLink = "";
    public static String getAppLink(Context context){
        String link = "";
        // A non-empty appLink overrides the market_link-based default.
        if (appLink.length()>0){
            link = appLink;
        }
        else {
            link = context.getString(R.string.market_link) + context.getPackageName();
        }
        return link;
    }
    /**
     * Falls back to the share link when starting the first intent throws, such as
     * ActivityNotFoundException when no app handles the market Uri. The result comes back under
     * request code 200.
     */
    public static void routeToAppStore(Activity activity){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(activity)));
            activity.startActivityForResult(intent,200);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(activity)));
            activity.startActivityForResult(intent,200);
        }
    }

    /**
     * Same routing as routeToAppStore, without waiting for a result.
     */
    public static void routeToAppStore2(Activity activity){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(activity)));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(activity)));
            activity.startActivity(intent);
        }
    }

    public static String dict_app = "";
    /**
     * The result depends only on dict_app: its value when non-empty, otherwise ec_dict.
     */
    public static String getOpenDictionaryPackage(String lang, String trans_lang, Context context){
        String dict_pack = "";
        if (dict_app!=null&&dict_app.length()>0) return dict_app;
        dict_pack = context.getString(R.string.ec_dict);
        return dict_pack;
    }
}
