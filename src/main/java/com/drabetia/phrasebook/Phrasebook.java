/*
 * Runs the two-tab home screen and, when the learned language needs one, fetches and unpacks its
 * sound archive. onCreate either hands off to LanguageSetting and finishes, or builds the splash,
 * tabs and pager, then starts a configuration thread and a CreateTask. CreateTask waits for the
 * pager and for onResume, then sets up billing and may start the archive path: installRunnable,
 * then downloadHandler, then CheckSoundSizeTask, which polls its download and unzip threads for
 * progress. Launch messages go to launchHandler, which reveals the UI and replays saved state
 * through pageHandler; reload_data, splash, the dialogs and SharedClass statics such as pending
 * and biller are shared throughout.
 */
package com.drabetia.phrasebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * isLarge, isLarge2, screen_w, pause, fab, sendTrackerEvent, setActionBar, applyEdgeToEdge,
 * checkGDPR, showFAB and hideFAB are used here without being declared, so they are inherited
 * through ActivityClass.
 */
public class Phrasebook extends ActivityClass {
    /**
     * Supplies the two page views. CreateTask reads its page counter, and onDestroy sets it to
     * null, so the page handlers check it for null before touching it.
     */
    HomePageViewPagerAdapter adapter;
    CustomViewPager viewPager;
    TabLayout slidingTabLayout;
    /**
     * Created by downloadHandler and reused for both phases of CheckSoundSizeTask: first with a
     * maximum in KB while downloading, then with the archive's entry count while extracting.
     */
    ProgressDialog download_dialog;
    /**
     * Indeterminate dialog made once by startDownload. It is closed when the download dialog is
     * shown, when the install fails, or in onDestroy.
     */
    ProgressDialog loading_dialog;
    private Animation animate_show, animate_hide;
    /**
     * Both tasks are kept so onDestroy can cancel them; the polling and waiting loops inside them
     * check isCancelled to stop early.
     */
    CheckSoundSizeTask task;
    CreateTask createTask;
    /**
     * Tab the pager last moved to. On large screens tab 1 opens another activity instead, and
     * result 600 or SUGGESTION reselects this index.
     */
    int last_tab_index=0;
    /**
     * reload is true after a restore; create is true from onCreate until the first onResume.
     * clear_biller set to true makes onDestroy leave SharedClass.biller alone, and back_press
     * marks that the exit toast was already shown.
     */
    boolean reload=false, create=false, checkUpdate = false,clear_biller = false,back_press;
    /**
     * Saved state from onCreate's bundle. pageHandler reads it once and sets it to null; until
     * then onSaveInstanceState writes it back whole, so a second recreation keeps the same state.
     */
    Bundle reload_data;
    /**
     * Overlay shown at launch. While it is not GONE, tab and page listeners do nothing and back
     * presses are consumed; on API 31 and up the pre-draw listener holds the first frame until it
     * is GONE.
     */
    View splash;

    /**
     * Receives the result of SharedClass.getConfiguration from the thread started in onCreate.
     * checkGDPR runs for every message that arrives before the activity is finishing, even one
     * with a negative what.
     */
    Handler configHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()||isDestroyed()){
                return;
            }

            checkGDPR();
            if (msg.what >= 0 && msg.obj != null) {
                // The sender must put a HashMap<String,String> in obj; any other type throws
                // ClassCastException here on the main thread.
                HashMap<String, String> config = (HashMap<String, String>) msg.obj;
                SharedClass.checkUpdateInformation(Phrasebook.this, config, false);
                // The map is emptied after use, so any other holder of the same map sees it empty
                // afterwards.
                config.clear();
            }
        }
    };
    Intent menu_intent;
    /**
     * Posted by CreateTask.onPostExecute and by CheckSoundSizeTask.onPostExecute. msg.what is
     * never read, so a message sent with what -1 while an archive is still needed reveals the UI
     * as well.
     */
    Handler launchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()||isDestroyed()){
                return;
            }
            try {
                // Below API 31 the splash slides out and the app bar slides in, 500 ms each. From
                // API 31 everything is shown at once, and the pre-draw listener added in onCreate
                // then lets the first frame draw.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                    Animation anim = AnimationUtils.loadAnimation(Phrasebook.this,
                            R.anim.anim_tran_out);
                    // fillAfter false returns the view to its layout state when the animation
                    // ends; the listener's setVisibility(GONE) is what actually removes the
                    // splash.
                    anim.setFillAfter(false);
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (splash != null)
                                splash.setVisibility(View.GONE);
                        }

                    });
                    // On a restore onCreate leaves the splash INVISIBLE, so this branch sets it
                    // GONE directly with no animation.
                    if (splash.getVisibility() == View.VISIBLE) {
                        splash.startAnimation(anim);
                    } else {
                        splash.setVisibility(View.GONE);
                    }
                    Animation anim_in = AnimationUtils.loadAnimation(Phrasebook.this,
                            R.anim.anim_tran_in);
                    anim_in.setFillAfter(false);
                    anim_in.setDuration(500);
                    anim_in.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The app bar starts INVISIBLE from onCreate; making it visible at the
                            // start lets the slide-in be seen.
                            findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // onDestroy sets viewPager to null, and the animation can end after
                            // that, hence the check.
                            if (viewPager != null) {
                                viewPager.setVisibility(View.VISIBLE);
                            }

                        }

                    });
                    if (splash.getVisibility() == View.VISIBLE) {
                        findViewById(R.id.appbar).startAnimation(anim_in);
                    } else {
                        findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                    }
                } else {
                    splash.setVisibility(View.GONE);
                    findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                SharedClass.appendLog(e);
                splash.setVisibility(View.GONE);
                findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);}


                // These steps sit after the try/catch and run whether or not the animation setup
                // failed.
                SharedClass.appendLog("has reload_data " + reload);

                // Saved state is replayed only after a restore, once the UI is about to be
                // visible.
                if (reload && reload_data != null) {
                    SharedClass.appendLog("has reload_data pageHandler");
                    pageHandler.sendMessage(new Message());
                }
                // Only large screens get SCREEN_ORIENTATION_USER here, which lets the user rotate;
                // other screens keep whatever orientation was requested before.
                if(SharedClass.isLargeScreen(Phrasebook.this)){
                    Phrasebook.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    SharedClass.appendLog("can rotate");
                }

                // Ends the loading that CreateTask marked by setting pending, which onCreate and
                // onKeyDown test.
                SharedClass.pending=false;
                super.handleMessage(msg);
            }
    };

    /**
     * Receives installRunnable's Bundle on the main thread. With start true it resets the progress
     * dialog and runs CheckSoundSizeTask; with start false it shows the message, opens
     * LanguageSetting for request 900 and finishes.
     */
    public Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            if (b.getBoolean("start")) {

                // The dialog is built once and only configured here; downloadProgressHandler shows
                // it when a phase begins.
                if (Phrasebook.this.download_dialog == null) {

                    Phrasebook.this.download_dialog = new ProgressDialog(Phrasebook.this);
                    Phrasebook.this.download_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    Phrasebook.this.download_dialog.setCancelable(false);
                }
                Phrasebook.this.download_dialog.setProgress(0);

                // sound_path can be empty here when only the second zip location was found;
                // CheckSoundSizeTask then computes it after the download.
                task = new CheckSoundSizeTask(b.getString("lang"), b.getString("zip_path"), b.getString("sound_path"), b.getString("download_link"));
                task.execute((Void[]) null);
            } else {
                if (Phrasebook.this.loading_dialog != null && Phrasebook.this.loading_dialog.isShowing()) {
                    Phrasebook.this.loading_dialog.cancel();
                }
                Toast.makeText(Phrasebook.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                startActivityForResult(menu_intent, 900);
                try {
                    Phrasebook.this.overridePendingTransition(R.anim.anim_tran_in,
                            R.anim.anim_tran_out);
                } catch (Exception e) {
                }
                // Leaves the biller to the next activity instead of clearing it in onDestroy.
                clear_biller = true;
                Phrasebook.this.finish();
            }
            super.handleMessage(msg);

        }

    };
    /**
     * Receives phase messages from CheckSoundSizeTask. It swaps the loading dialog for the
     * download dialog with the new text; because the handler is built on the main thread,
     * runOnUiThread runs the block at once.
     */
    public Handler downloadProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final String msg_str = msg.getData().getString("msg");
            Phrasebook.this.runOnUiThread(new Runnable() {

                public void run() {
                    if (Phrasebook.this.loading_dialog != null && Phrasebook.this.loading_dialog.isShowing()) {
                        Phrasebook.this.loading_dialog.cancel();
                    }
                    if (Phrasebook.this.download_dialog != null) {

                        Phrasebook.this.download_dialog.setMessage(msg_str);
                        Phrasebook.this.download_dialog.show();
                    }
                }

            });
            super.handleMessage(msg);

        }

    };
    /**
     * Copies the whole response body of an already opened connection to path, 20460 bytes per
     * read. The file's growing length is the progress signal, because CheckSoundSizeTask polls it
     * until the thread ends. Failures are only printed.
     */
    private class downloadRunnable implements Runnable {
        String path;
        URLConnection entity;

        public downloadRunnable(URLConnection entity,String path) {
           this.entity=entity;
           this.path=path;
        }

        @Override
        public void run() {

            try {

                if (entity != null) {
                    // Only the stream is used; the loop below reads until end of stream, whatever
                    // length the server announced.
                    entity.getContentLength();
                    InputStream instream = entity.getInputStream();
                    // FileOutputStream truncates an existing file, so a leftover archive from an
                    // earlier attempt is overwritten, not appended to.
                    OutputStream output = new FileOutputStream(path);

                    int length;
                    byte[] buffer = new byte[20460];
                    while ((length = instream.read(buffer)) != -1) {

                        output.write(buffer, 0, length);
                    }
                    output.flush();
                    output.close();


                    instream.close();

                }

            } catch (Exception e) {
                e.printStackTrace();

            }


        }

    }
    /**
     * Extracts every entry of the archive at path into output_path on its own thread.
     * CheckSoundSizeTask counts the files in the target folder until the thread ends.
     */
    private class unzipRunnable implements Runnable {
        String path, output_path;

        public unzipRunnable(String path, String output_path) {
            this.path = path;
            this.output_path = output_path;
        }

        @Override
        public void run() {

            try {

                FileInputStream fileInputStream = new FileInputStream(path);
                ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
                ZipEntry zEntry = null;
                byte[] buffer = new byte[1024];
                int count;
                // Entries come in stream order. Those that resolve outside output_path are skipped
                // after closeEntry, so nothing is written for them.
                while ((zEntry = zipInputStream.getNextEntry()) != null) {
                    String filename = zEntry.getName();
                    File target = resolveEntry(output_path, filename);
                    if (target == null) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    if (zEntry.isDirectory()) {
                        File f = target;
                        // mkdirs creates the whole folder chain for a directory entry. A file
                        // entry whose folder was not created beforehand fails to open; the inner
                        // catch prints it and getNextEntry moves on to the next entry.
                        f.mkdirs();
                    } else {

                        try {

                            FileOutputStream output = new FileOutputStream(target);
                            while ((count = zipInputStream.read(buffer)) != -1) {
                                output.write(buffer, 0, count);
                            }
                            output.close();

                            zipInputStream.closeEntry();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                zipInputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Joins base and name by plain string concatenation, so base must end with a separator,
         * then keeps the file only if its canonical path is base or lies inside it. Example with
         * base "/s/": "a/b.mp3" gives "/s/a/b.mp3" and is kept; "../x" resolves to "/x", which
         * lacks the "/s/" prefix, so null is returned.
         */
        private File resolveEntry(String base, String name) throws IOException {
            String dir = new File(base).getCanonicalPath();
            File target = new File(base + name);
            String targetPath = target.getCanonicalPath();
            // getCanonicalPath drops a trailing separator, so dir is "/s" for base "/s/", and the
            // prefix test uses "/s/"; this keeps a sibling such as "/s2/f" from matching.
            if (!targetPath.equals(dir) && !targetPath.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator)) {
                return null;
            }
            return target;
        }
    }
    /**
     * Called from installRunnable on its own thread, since these network calls would fail on the
     * main thread. It returns the first candidate URL that answers 200 OK, or an empty string,
     * which installRunnable treats as a failed download.
     */
    private String getDownloadLink(String lang) {

        // The prefix is the text before the first "_", or else before the first "-". Example:
        // "zh_Hans" gives "zh", "pt-BR" gives "pt", and "fr" stays "fr".
        String lang_prefix=lang;
        if(lang.contains("_")) {
            int end_pos = lang.indexOf("_");
            lang_prefix=lang.substring(0, end_pos);
        }
        else if(lang.contains("-")) {
            int end_pos = lang.indexOf("-");
            lang_prefix=lang.substring(0, end_pos);

        }
        String data = "";
        String[] cloud_arr = getResources().getStringArray(R.array.array_cloud);
        // Candidates are tried in array order; an exception on one entry is printed and the next
        // entry is tried.
        for (int idx = 0; idx < cloud_arr.length; idx++){
            try {

                String cloud_path=cloud_arr[idx] + lang_prefix + "_pic.jpg";
                // An entry containing this marker does not use the base-plus-prefix form; the URL
                // comes from a per-language string resource, with spaces encoded as %20.
                if(cloud_arr[idx].contains("softlayer")){
                    cloud_path=getResources().getString(SharedClass.getResource(this,"softlayer_"+lang_prefix,"string")).replace(" ","%20");
                }
                URL url = new URL(cloud_path);
                HttpURLConnection conn;


                // Both branches send the same request, a plain GET with Connection: close, and
                // read only the status code.
                if(cloud_path.startsWith("https")){
                 HttpsURLConnection conns = (HttpsURLConnection) url.openConnection();
                    conns.setRequestProperty("Connection", "close");
                    conns.connect();
                    SharedClass.appendLog(cloud_path+" "+conns.getResponseCode());
                    if(conns.getResponseCode()==HttpURLConnection.HTTP_OK){

                       data = cloud_path;
                        return data;
                    }
                }else {
                     conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Connection", "close");
                    conn.connect();
                    SharedClass.appendLog(cloud_path+" "+conn.getResponseCode());
                    if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){

                        data = cloud_path;
                        return data;
                    }
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }
    /**
     * Runs on the main thread, from CreateTask.onPostExecute or its confirm button; the decision
     * about the archive is made on the new thread so that disk and network checks stay off the
     * main thread.
     */
    private void startDownload(String lang) {


        if (loading_dialog == null) {
            loading_dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
        }
       loading_dialog.show();
        Thread dataInstall = new Thread(
                new installRunnable(Phrasebook.this, lang));
        dataInstall.start();
    }
    /**
     * Decides where the archive comes from and passes the outcome to downloadHandler in a Bundle
     * with start, msg, lang, zip_path, sound_path and download_link.
     */
    private class installRunnable implements Runnable {
        Context context;
        String lang, lang_prefix;

        /**
         * The same prefix rule as getDownloadLink: the text before the first "_", or else before
         * the first "-".
         */
        public installRunnable(Context context, String lang) {
            this.context = context;
            this.lang = lang;
            lang_prefix=lang;
            if(lang.contains("_")) {
                int end_pos = lang_prefix.indexOf("_");
                lang_prefix=lang_prefix.substring(0, end_pos);
            }
            else if(lang_prefix.contains("-")) {
                int end_pos = lang_prefix.indexOf("-");
                lang_prefix=lang_prefix.substring(0, end_pos);

            }
        }

        @Override
        public void run() {
            String zip_path = "", sound_path = "", download_link = "", msg = "";
            boolean start = false;


            // Three cases: an archive already on the device, a download when online, or an error
            // message when offline.
            if (SharedClass.hasZipFile(context, lang)) {
                zip_path = SharedClass.getZipFile(context, lang);
                sound_path = SharedClass.setSoundPath(context, lang);
                start = true;
                // An empty sound path from setSoundPath ends the install with the no-space
                // message.
                if (sound_path.length() == 0) {
                    msg = context.getString(R.string.msg_no_space);
                    start = false;
                }
            } else if (SharedClass.checkConnection(context)) {
                download_link = getDownloadLink(lang);

                SharedClass.appendLog(download_link);
                // With no reachable candidate, the error message is set and a statistics request
                // with domain=FAIL is sent before returning start false.
                if (download_link.length() == 0) {
                    msg = getString(R.string.msg_download_error);
                    String device = "";
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    if (model.startsWith(manufacturer)) {
                        device = SharedClass.capitalize(model);
                    } else {
                        device = SharedClass.capitalize(manufacturer) + " " + model;
                    }
                    // The zipped size of the language, from the "<prefix>_size_zipped" integer
                    // resource, is reported in the size field.
                    int audio_file_size_z = getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix + "_size_zipped", "integer"));


                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                        // Build.SERIAL is used unless it is the Build.UNKNOWN constant; otherwise
                        // ANDROID_ID identifies the device.
                        String serialNumber = Build.SERIAL != Build.UNKNOWN ? Build.SERIAL : Settings.Secure.getString(Phrasebook.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                        String country = SharedClass.default_country;
                        String simCountry = "";
                        String networkCountry = "";
                        try {
                            final TelephonyManager tm = (TelephonyManager) Phrasebook.this.getSystemService(Context.TELEPHONY_SERVICE);

                            // Country comes from the SIM when it gives two letters, else from the
                            // network on phones that are not CDMA, else stays
                            // SharedClass.default_country.
                            simCountry = tm.getSimCountryIso();
                            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                                country = simCountry.toUpperCase(Locale.US);

                            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

                                networkCountry = tm.getNetworkCountryIso();

                                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                                    country = networkCountry.toUpperCase(Locale.US);

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The request is sent only when getResponseCode runs below; the
                            // response body is never read. time is GMT in yyyy/MM/dd HH:mm:ss and
                            // is URL-encoded, as is id.
                            URL url2 = new URL(getString(R.string.cloud_stat) + "package=" + Phrasebook.this.getPackageName() + "&time=" + URLEncoder.encode(formatter.format(new Date()), "UTF-8") + "&lang=" + lang + "&domain=FAIL&size=" + audio_file_size_z + "&os=android&country=" + country + "&id=" + URLEncoder.encode(serialNumber + " " + device, "UTF-8"));

                            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                            conn.setReadTimeout(SharedClass.session_timeout);
                            conn.setConnectTimeout(SharedClass.socket_timeout);
                            conn.setRequestMethod("GET");
                            // The agent is "Mozilla/5.0 " plus the http.agent property from its
                            // first "(" on. Example: "Dalvik/2.1.0 (Linux; U; Android 12)" becomes
                            // "Mozilla/5.0 (Linux; U; Android 12)". With no "(", substring(-1)
                            // throws and the catch prints it.
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));

                            SharedClass.appendLog("Log response " + conn.getResponseCode());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                } else {
                    // The first zip location also fixes the sound path now; if only the second
                    // works, sound_path stays empty for CheckSoundSizeTask to fill in, and both
                    // empty means no space.
                    zip_path = SharedClass.setZipPath(context, lang);
                    if (zip_path.length() == 0) {
                        zip_path = SharedClass.setZipPath2(context, lang);
                        if (zip_path.length() == 0) {
                            msg = context.getString(R.string.msg_no_space);

                        } else {
                            start = true;
                        }
                    } else {
                        sound_path = SharedClass.setSoundPath(context, lang, zip_path);

                        start = true;
                    }
                }
            } else {
                msg = getString(R.string.error_internet);
            }
            Bundle b = new Bundle();
            b.putBoolean("start", start);
            b.putString("msg", msg);
            b.putString("lang", lang);
            b.putString("zip_path", zip_path);
            b.putString("sound_path", sound_path);
            b.putString("download_link", download_link);
            Message m = new Message();
            m.setData(b);
            // downloadHandler was created on the main thread, so its handling runs there and not
            // on this worker thread.
            downloadHandler.sendMessage(m);
        }


    }

    /**
     * Sent by pageHandler. what 0 refreshes both pages' menus and the FAB; a positive what moves
     * the pager to that page.
     */
    Handler pageHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()||isDestroyed()){
                return;
            }
            if (viewPager != null && adapter != null && msg.what >= 0) {
                if(msg.what==0){
                    updatePage1();
                    updatePage2();
                }else {
                        viewPager.setCurrentItem(msg.what);
                }
            }

        }
    };

    /**
     * Replays the saved page, favourites term and opened scenario once, then sets reload_data to
     * null so later saves record the live state.
     */
    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()||isDestroyed()||viewPager == null || adapter == null || reload_data == null){
                return;
            }
            int page_index = reload_data.getInt("current_page", -1);
            // With two pages getCount() - 1 is 1, so only page 0 passes; a saved favourites page
            // skips the scenario rebuild and goes straight to setCurrentItem.
            if (page_index > -1 && page_index < adapter.getCount() - 1) {

                if (SharedClass.phrasebean != null) {
                    Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        try {
                            ((LearnerFragment) fm).setOpenedTerm(reload_data.getString("opened2", ""));
                        } catch (Exception e) {

                        }
                    }
                }

                // Rebuilds the scenario screen the user had open on page 0 as a LearnerFragment
                // stacked over the menu, with the arguments it had when the state was saved.
                if (SharedClass.phrasebean != null && reload_data.getInt("category1", -1) > -1) {
                    String learn_lang = SharedClass.getLearnLanguageSetting(Phrasebook.this);
                    String native_lang = SharedClass.getPreferredLanguageSetting(Phrasebook.this);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment newFragment = new LearnerFragment();
                    Bundle args = new Bundle();
                    args.putInt("id", reload_data.getInt("scenario_id1", -1));
                    args.putInt("category", reload_data.getInt("category1", -1));
                    args.putString("filename", reload_data.getString("scenario1", ""));
                    // category1 and scenario_id1 index into phrasebean's arrays, so they must
                    // match the data loaded by CreateTask.
                    ScenarioBean textBean = SharedClass.phrasebean.getCategoryBeanArray()[reload_data.getInt("category1", -1)].getScenarioBeanArray()[reload_data.getInt("scenario_id1", -1)];
                    args.putString("name", textBean.getTitle(native_lang));
                    args.putBoolean("search", false);
                    args.putBoolean("favourite", false);
                    args.putBoolean("unlock", textBean.getUnlock(learn_lang));
                    args.putBoolean("first", false);
                    args.putBoolean("card", SharedClass.getShowCard(Phrasebook.this));
                    args.putBoolean("open", reload_data.getBoolean("open1", false));
                    args.putInt("scroll", reload_data.getInt("scroll1", -1));
                    args.putString("opened", reload_data.getString("opened1", ""));
                    if (page_index == 0) {
                        if(fm.findFragmentById(R.id.page1_fragment)!=null) {
                            Fragment fragment = fm.findFragmentById(R.id.page1_fragment);
                            if (fragment != null && fragment instanceof MenuScenarioFragment) {
                                ((MenuScenarioFragment) fragment).setShowMenu(false);
                            }
                        }
                    }
                    SharedClass.appendLog("reload " + page_index + " " + textBean.getTitle(native_lang));
                    newFragment.setArguments(args);

                    // Added to the back stack, so the back callback's pop from the first entry,
                    // inclusive, removes it and shows the menu again.
                    ft.addToBackStack("learn");
                    ft.add(R.id.page1_fragment, newFragment, "learn");

                    try {
                        // commit throws IllegalStateException once the state has been saved; the
                        // exception is logged and the fragment is not shown.
                        ft.commit();
                    } catch (Exception e) {
                        SharedClass.appendLog(e);
                    }
                    updateTabTitle(textBean.getTitle(native_lang));


                }
            }
            // Page 0 only needs its menus refreshed. Any other value, including -1 when no page
            // was saved, goes to setCurrentItem, which clamps values below 0 to page 0.
            if (page_index == 0) {
                Message m = new Message();
                m.what = page_index;
                pageHandler2.sendMessage(m);
            } else {
                viewPager.setCurrentItem(page_index);
            }

            reload_data = null;
        }
    };
    /**
     * Installs the sound archive in the background. With a link it downloads the file on one
     * thread while polling its length, then extracts it on another while polling the folder; true
     * is returned only when the extraction loop exits, and onPostExecute either launches or
     * returns to LanguageSetting.
     */
    class CheckSoundSizeTask extends AsyncTask<Void, Integer, Boolean> {

        String zip_path, sound_path, link, lang,lang_prefix;


        public CheckSoundSizeTask(String lang, String zip_path, String sound_path, String link) {

            this.lang = lang;
            this.sound_path = sound_path;
            this.link = link;
            this.lang_prefix= lang;
            if(lang.contains("_")) {
                int end_pos = lang_prefix.indexOf("_");
                this.lang_prefix=lang_prefix.substring(0, end_pos);
            }
            else if(lang_prefix.contains("-")) {
                int end_pos = lang_prefix.indexOf("-");
                this.lang_prefix=lang_prefix.substring(0, end_pos);

            }
            // The archive is named by the language prefix, as hasZipFile and getZipFile look it
            // up. Example: zip_path "/x/" with lang "zh_Hans" gives "/x/zh_pic.jpg".
            this.zip_path = zip_path + lang_prefix + "_pic.jpg";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... output) {
            URL url = null;
            long total = 0;
            File zip_photo = null;

            try {
                zip_photo = new File(zip_path);
                // The expected archive length in bytes. It ends the download poll and, divided by
                // 1024, is the dialog maximum; for example 5242880 gives a maximum of 5120 KB.
                int audio_file_size_z = getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix + "_size_zipped", "integer"));
                // An empty link means the archive is already on the device, so the download phase
                // is skipped.
                if (link.length() > 0) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                        String serialNumber = Build.SERIAL != Build.UNKNOWN ? Build.SERIAL : Settings.Secure.getString(Phrasebook.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                        String country = SharedClass.default_country;
                        String simCountry = "";
                        String networkCountry = "";
                        try {
                            final TelephonyManager tm = (TelephonyManager) Phrasebook.this.getSystemService(Context.TELEPHONY_SERVICE);

                            simCountry = tm.getSimCountryIso();
                            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                                country = simCountry.toUpperCase(Locale.US);
                            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

                                networkCountry = tm.getNetworkCountryIso();

                                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                                    country = networkCountry.toUpperCase(Locale.US);

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String device = "";
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        if (model.startsWith(manufacturer)) {
                            device = SharedClass.capitalize(model);
                        } else {
                            device = SharedClass.capitalize(manufacturer) + " " + model;
                        }

                        try {
                            URL url2 = new URL(getString(R.string.cloud_stat) + "package=" + Phrasebook.this.getPackageName() + "&time=" + URLEncoder.encode(formatter.format(new Date()), "UTF-8") + "&lang=" + lang + "&domain=" + URLEncoder.encode(link.substring(0, link.indexOf(lang_prefix + "_pic.jpg")), "UTF-8") + "&size=" + audio_file_size_z + "&os=android&country=" + country + "&id=" + URLEncoder.encode(serialNumber + " " + device, "UTF-8"));
                            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                            conn.setReadTimeout(SharedClass.session_timeout);
                            conn.setConnectTimeout(SharedClass.socket_timeout);
                            conn.setRequestMethod("GET");
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));

                            SharedClass.appendLog("Log response " + conn.getResponseCode());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                    url = new URL(link);
                    Thread downloadThread;
                    if (link.startsWith("https")) {
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        conn.setReadTimeout(SharedClass.session_timeout);
                        conn.setConnectTimeout(SharedClass.socket_timeout);
                        conn.setRequestMethod("GET");
                        conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        // A status other than 200 ends the task with false, so onPostExecute shows
                        // the download error.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                            return false;
                        }
                        // The open connection is handed to downloadRunnable, which reads its body
                        // while this thread only watches the file grow.
                        downloadRunnable downloadZip = new downloadRunnable(conn, zip_path);
                        downloadThread = new Thread(downloadZip);
                        downloadThread.start();

                    } else {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(SharedClass.session_timeout);
                        conn.setConnectTimeout(SharedClass.socket_timeout);
                        conn.setRequestMethod("GET");
                        conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                            return false;
                        }
                        downloadRunnable downloadZip = new downloadRunnable(conn, zip_path);
                        downloadThread = new Thread(downloadZip);
                        downloadThread.start();

                    }
                    // The dialog is created by downloadHandler before the task starts, but
                    // onDestroy can set it to null.
                    if (Phrasebook.this.download_dialog != null) {
                        publishProgress(0);

                        Bundle b = new Bundle();
                        b.putString("msg", getString(R.string.downloading));
                        Message m = new Message();
                        m.setData(b);
                        download_dialog.setProgressNumberFormat("%1d KB / %2d KB");
                        // The maximum and the progress values of this phase are both in KB,
                        // matching the "%1d KB / %2d KB" format.
                        download_dialog.setMax((int) (audio_file_size_z * 1.0 / 1024));
                        downloadProgressHandler.sendMessage(m);
                    }

                    // poll the file size while the download thread writes the archive
                    do {
                        // The loop ends when the file reaches the size from the "_size_zipped"
                        // resource, when the download thread ends (a short or failed download
                        // leaves an archive that will not open), or when the task is cancelled,
                        // which onDestroy does.
                        publishProgress((int) (zip_photo.length() * 1.0 / 1024));
                        if (isCancelled()) return false;

                    } while ((total = zip_photo.length()) < audio_file_size_z && downloadThread.isAlive());


                }

                File sound_f;
                total = 0;

                // Empty only when installRunnable used the second zip location; with no path here
                // the task fails with false.
                if (sound_path.length() == 0) {
                    sound_path = SharedClass.setSoundPath(Phrasebook.this, lang);
                }
                if (sound_path.length() == 0) {
                    return false;
                }
                // The download dialog is closed between the phases; downloadProgressHandler shows
                // it again with the copying text.
                if (Phrasebook.this.download_dialog.isShowing()) {
                    Phrasebook.this.download_dialog.cancel();
                }
                sound_f = new File(sound_path);
                if (!sound_f.exists()) {

                    sound_f.mkdirs();

                }
                int filenum = 0;

                // The entry count comes from the archive's central directory, which ZipFile reads
                // from the end of the file.
                try {
                    ZipFile jf = new ZipFile(zip_path);
                    // size() counts folder entries as well as files, which matters for the
                    // file-count poll below.
                    filenum = jf.size();
                    jf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;

                }

                unzipRunnable unzip = new unzipRunnable(zip_path, sound_path);
                Thread unzipThread = new Thread(unzip);
                unzipThread.start();
                if (Phrasebook.this.download_dialog != null) {

                    publishProgress(0);

                    Bundle b = new Bundle();
                    b.putString("msg", getString(R.string.copying));
                    Message m = new Message();
                    m.setData(b);
                    downloadProgressHandler.sendMessage(m);
                    // The maximum is now an entry count, and a null format hides the KB numbers.
                    Phrasebook.this.download_dialog.setMax(filenum);
                    Phrasebook.this.download_dialog.setProgressNumberFormat(null);

                }

                // poll the extracted file count while the entries are written
                do {
                    // Only the direct children of sound_path are counted. The loop ends when that
                    // count reaches the archive's entry count, when the extraction ends, or on
                    // cancel.
                    String[] files = sound_f.list();

                    // list() returns null when sound_path is not a directory; the exception then
                    // reaches the outer catch and the task returns false. Only top-level names are
                    // counted, so with 300 flat files the loop ends at 300, while an archive with
                    // folders ends when the thread ends.
                    total = files.length;

                    publishProgress((int) (total * 1.0 * 1.0));
                    if (isCancelled()) return false;
                } while (total < filenum && unzipThread.isAlive());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread; values are KB in the first phase and files in the second.
            if (Phrasebook.this.download_dialog != null) {
                Phrasebook.this.download_dialog.setProgress(progress[0]);
            }
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (Phrasebook.this.download_dialog.isShowing()) {
                Phrasebook.this.download_dialog.cancel();
            }
            if (b) {

                // The extra folder for the learn language and its record_folder child are created
                // with mkdir, which needs the parent folder to exist already.
                SharedClass.extra_path = SharedClass.getExtraSoundFilePath(Phrasebook.this, SharedClass.getLearnLanguageSetting(Phrasebook.this));
                File data_f = new File(SharedClass.extra_path);
                if (!data_f.exists()) {
                    data_f.mkdir();
                }
                String path = SharedClass.extra_path + SharedClass.record_folder;
                data_f = new File(path);
                if (!data_f.exists()) {
                    data_f.mkdir();
                }
                // what 0 goes to launchHandler, which reveals the UI.
                if (Phrasebook.this.launchHandler != null) {
                    Message msgObj = new Message();
                    msgObj.what = 0;
                    Phrasebook.this.launchHandler.sendMessage(msgObj);
                }

            } else {
                // Every failure takes this route: toast, LanguageSetting for request 900, then
                // finish.
                Toast.makeText(Phrasebook.this, getString(R.string.msg_download_error), Toast.LENGTH_SHORT).show();
                menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                startActivityForResult(menu_intent, 900);
                try {
                    overridePendingTransition(R.anim.anim_tran_in,
                            R.anim.anim_tran_out);
                } catch (Exception e) {
                }
                clear_biller = true;
                finish();
            }
            super.onPostExecute(b);
        }

    }

    /**
     * Pages are plain views, not fragments. Each inflated page holds a container into which a
     * fragment is added through the activity's FragmentManager.
     */
    class HomePageViewPagerAdapter extends PagerAdapter {
        /**
         * Two pages, the phrases menu and favourites. pageHandler and CreateTask both use
         * getCount() - 1, which is therefore 1.
         */
        final int PAGE_COUNT = 2;
        // Tab Titles
        private String tabTitles[] = new String[]{getString(R.string.phrases), getString(R.string.fav)};
        private Context context;
        // volatile: CreateTask waits for it on its own thread
        private volatile int count_page = 0;

        public HomePageViewPagerAdapter(Context context) {

            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * ViewPager calls this for each page on notifyDataSetChanged; it is used to refresh the
         * fragment inside that page. It returns PagerAdapter's default, POSITION_UNCHANGED, so the
         * pages are never rebuilt.
         */
        @Override
        public int getItemPosition ( final Object object ){
            SharedClass.appendLog("getItemPosition ");
            if(object instanceof View){
                final View fragmentToUpdate = (View) object;
                if (fragmentToUpdate.findViewById(R.id.page1_fragment) != null) {

                    SharedClass.appendLog(" page1_fragment" + "getItemPosition V " + viewPager.indexOfChild(fragmentToUpdate) + " " + viewPager.getCurrentItem());

                    updatePage1();
                } else if (fragmentToUpdate.findViewById(R.id.page2_fragment) != null) {
                    SharedClass.appendLog(" page2_fragment" + "getItemPosition V " + viewPager.indexOfChild(fragmentToUpdate) + " " + viewPager.getCurrentItem());

                    updatePage2();

                }

            }

            return super.getItemPosition(object);
        }
        @Override
        public  Object instantiateItem ( ViewGroup   container, int    position) {
            View view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (position == 0) // scenario menu page
            {
                view = inflater.inflate(R.layout.page1, null);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment newFragment = new MenuScenarioFragment();
                // The "menu" tag is how CreateTask.onPostExecute finds this fragment to give it a
                // suggested term.
                ft.add(R.id.page1_fragment, newFragment, "menu");
                try {
                    ft.commit();
                } catch (Exception e) {
                }
            }else if (position == 1) // favourites page
            {

                // On large screens page 1 is an empty FrameLayout; favourites open TabActivity
                // from the tab listener instead.
                if(isLarge){
                    view = new FrameLayout(Phrasebook.this);
                }else{
                    view = inflater.inflate(R.layout.page2, null);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment newFragment = new LearnerFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("favourite",true);
                    // After a restore the favourites fragment reopens the scenario, scroll and
                    // opened term that were saved.
                    if(reload_data!=null){
                        args.putInt("id", reload_data.getInt("scenario_id2", -1));
                        args.putInt("category",reload_data.getInt("category2",-1));
                        args.putString("filename",reload_data.getString("scenario2", ""));
                        args.putInt("scroll", reload_data.getInt("scroll2", -1));
                        args.putString("opened", reload_data.getString("opened2", ""));

                    }
                    newFragment.setArguments(args);

                    ft.add(R.id.page2_fragment, newFragment, "fav");

                    try {
                        ft.commit();
                    } catch (Exception e) {
                    }

                }

            } else {view = new FrameLayout(Phrasebook.this);}
            // Counts every instantiation, including empty frames. CreateTask waits until it
            // reaches getCount() - 1.
            count_page++;

            container.addView(view);
            return (view);
        }

        @Override
        public  void destroyItem ( ViewGroup   container, int   position, Object    object) {
            container.removeView((View) object);

        }

        @Override
        public   int getCount () {
            return PAGE_COUNT;
        }

        @Override
        public     boolean isViewFromObject ( View view, Object    object) {
            // The object handed to ViewPager is the page View itself, so identity is the test.
            return object == view;
        }

        /**
         * Read by CreateTask from its worker thread.
         */
        public int getCountPage() {
            return count_page;

        }

    }
    /**
     * Loads the phrase data off the main thread, waits until the pager has built a page and the
     * activity is resumed, then on the main thread finishes startup: suggestion, billing, pager
     * refresh, optional archive install and the launch message.
     */
    class CreateTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Boolean doInBackground(Void... output) {
            Boolean b = false;
            try {


                // pending guards against a second load; launchHandler sets it back to false once
                // the UI is shown.
                if (!SharedClass.pending) {
                    SharedClass.pending = true;
                    SharedClass.appendLog("Thread");
                    SharedClass.appendLog("Thread dataInitialization");

                    SharedClass.dataInitialization(Phrasebook.this);
                    SharedClass.appendLog("Thread generateSuggestTermList");
                    SharedClass.generateSuggestTermList(SharedClass.getLearnLanguageSetting(Phrasebook.this),SharedClass.getPreferredLanguageSetting(Phrasebook.this),Phrasebook.this);

                }
                if (adapter != null) {
                    // wait until the adapter has instantiated its pages
                    while (adapter.getCountPage() < (adapter.getCount() - 1)) {
                    }
                    SharedClass.appendLog("CreateTask 1 " + pause);
                    // pause is cleared in onResume, so this releases once the activity is in the
                    // foreground; a cancel from onDestroy also ends it.
                    while (pause) {
                        if (isCancelled()) return false;
                    }
                    SharedClass.appendLog("CreateTask 2 " + pause);

                }

                SharedClass.appendLog("Thread End " + pause);
                b = true;
                // AsyncTask calls onCancelled instead of onPostExecute once the task is cancelled,
                // so this return value is never delivered.
                if (isCancelled()) return false;
            } catch (Exception e) {
                // After an exception b stays false, and onPostExecute then only logs it: no launch
                // message is sent.
                SharedClass.appendLog(e);
            }
            return b;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            final String learn_lang = SharedClass.getLearnLanguageSetting(Phrasebook.this);
            SharedClass.appendLog("onPostExecute " + b);

            final Message msgObj=new Message();
            if (b) {
                Fragment fm = getSupportFragmentManager().findFragmentByTag("menu");
                if (fm != null && fm instanceof MenuScenarioFragment) {
                    if(((MenuScenarioFragment)fm).getSuggestTerm()==null) {
                        Random r = new Random();
                        // nextInt needs a positive bound, so suggestionList must not be empty when
                        // the menu has no suggestion.
                        int result = r.nextInt(SharedClass.suggestionList.size());
                        ((MenuScenarioFragment) fm).setSuggestTerm(SharedClass.retrivalTerm(SharedClass.suggestionList.get(result),SharedClass.getLearnLanguageSetting(Phrasebook.this), SharedClass.getPreferredLanguageSetting(Phrasebook.this), 0, Phrasebook.this));
                    }
                }

                // An existing billing controller is cleared before a new one is made, unless the
                // user is pro.
                if (SharedClass.biller != null) {
                    if (SharedClass.biller.getBiller() != null) {
                        SharedClass.biller.clear();
                    }
                }

                if (!SharedClass.pro) {
                    SharedClass.biller = new BillingController(Phrasebook.this);

                    SharedClass.biller.init(false);
                }

                // Makes ViewPager call getItemPosition on each page, which refreshes both
                // fragments.
                adapter.notifyDataSetChanged();
                last_tab_index=0;
                msgObj.what = 0;
                if (SharedClass.isExtraLang(Phrasebook.this, learn_lang)) {
                    SharedClass.appendLog("onPostExecute "+SharedClass.hasExtraSoundFile(Phrasebook.this, learn_lang));
                    if (!SharedClass.hasExtraSoundFile(Phrasebook.this, learn_lang)) {
                        // -1 marks that the sound archive is still missing; launchHandler does not
                        // read what and runs either way.
                        msgObj.what=-1;
                        String lang_prefix=learn_lang;
                        if(learn_lang.contains("_")) {
                            int end_pos = learn_lang.indexOf("_");
                            lang_prefix=learn_lang.substring(0, end_pos);
                        }
                        else if(learn_lang.contains("-")) {
                            int end_pos = learn_lang.indexOf("-");
                            lang_prefix=learn_lang.substring(0, end_pos);

                        }
                        // The prompt shows the sum of the zipped and unzipped sizes in place of
                        // "$". Example: 30 MB zipped plus 60 MB unpacked shows the formatted size
                        // of 90 MB.
                        int zip_size =getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix+"_size_zipped", "integer"));

                        final int audio_file_size = getResources().getInteger(SharedClass.getResource(Phrasebook.this, lang_prefix+"_size", "integer"));
                        // An archive already on the device is installed without asking.
                        if (SharedClass.hasZipFile(Phrasebook.this, learn_lang)) {
                            startDownload(learn_lang);

                        } else {
                            if (SharedClass.checkConnection(Phrasebook.this)) {

                                try {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Phrasebook.this);
                                    alertDialog.setMessage(getString(R.string.msg_download).replace("$", AvailableSpaceHandler.getFileString(zip_size+audio_file_size)));
                                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startDownload(learn_lang);

                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                                            startActivityForResult(menu_intent, 900);
                                            try {
                                                overridePendingTransition(R.anim.anim_tran_in,
                                                        R.anim.anim_tran_out);
                                            } catch (Exception e) {
                                            }
                                            clear_biller = true;
                                            finish();
                                        }
                                    });

                                    AlertDialog dialog = alertDialog.create();
                                    // Not cancelable, so only the two buttons close it and the
                                    // user must choose to download or to leave.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(Phrasebook.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                                menu_intent = new Intent(Phrasebook.this, LanguageSetting.class);
                                startActivityForResult(menu_intent, 900);
                                try {
                                    overridePendingTransition(R.anim.anim_tran_in,
                                            R.anim.anim_tran_out);
                                } catch (Exception e) {
                                }
                                clear_biller = true;
                                finish();
                            }
                        }

                    }
                }

                launchHandler.sendMessage(msgObj);
            }
            super.onPostExecute(b);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checks in order: tab 1 returns to tab 0; a visible splash swallows the press; on the
        // menu a first press may show the exit toast; a learner fragment may close itself or the
        // back stack is emptied; otherwise the activity exits.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if(viewPager!=null&&viewPager.getCurrentItem()>=1){
                    viewPager.setCurrentItem(0,true);
                    return;
                }
                if (splash != null && splash.getVisibility() == View.VISIBLE) {
                    return;
                }
                SharedClass.appendLog("PH onBackPressed()");

                if (viewPager != null) {
                    if (viewPager.getCurrentItem() == 0) {
                        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);


                        // A null fragment also takes the else branch, so the press is consumed and
                        // never exits.
                        if ((fm instanceof MenuScenarioFragment)) {
                            SharedClass.appendLog("fragment instanceof MenuScenarioFragment ");
                            // The toast is shown once; a second back press with back_press still
                            // true falls through to exit. Any touch or other key clears
                            // back_press.
                            if (SharedClass.has_close_action&&!back_press) {
                                back_press = true;
                                Toast.makeText(Phrasebook.this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }else{
                            if ((fm instanceof LearnerFragment) && ((LearnerFragment) fm).handleClose()) {
                                return;
                            }
                            FragmentManager fm1 = getSupportFragmentManager();
                            SharedClass.appendLog("fragment instanceof " + fm1.getBackStackEntryCount());
                            try {

                                if (fm1.getBackStackEntryCount() > 0) {
                                    // Popping from the first entry, inclusive, empties the whole
                                    // back stack and returns to the menu; an exception because the
                                    // state was already saved is ignored.
                                    fm1.popBackStackImmediate(fm1.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            } catch (Exception e) {
                            }
                            return;
                        }
                    }
                }
                clear_biller = true;
                // let the default back handling run with this callback disabled
                try {
                    // The callback disables itself so the dispatcher's default action, finishing
                    // the activity, runs; finally re-enables it for any later press.
                    this.setEnabled(false);

                    getOnBackPressedDispatcher().onBackPressed();
                } finally {
                    this.setEnabled(true);
                }


            }
        });


        try {

            // Reports where a deep link came from. A web referrer reports its host; an app
            // referrer reports the deep link's host, or the package name when no host is present;
            // one listed package reports its deep link host and another reports nothing. A null
            // scheme throws and is only logged.
            Uri uri = getReferrer();
            if (uri != null) {
                SharedClass.appendLog("URI " + uri);
                SharedClass.appendLog("URI Scheme " + uri.getScheme());
                if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                    String referrer = uri.getHost();
                    SharedClass.appendLog("refer " + referrer);
                    sendTrackerEvent("App Indexing", "Deep Link Referer", referrer);

                } else if (uri.getScheme().equals("android-app")) {

                    AndroidAppUri androidAppUri = AndroidAppUri.newAndroidAppUri( uri );

                    // Get the package name.
                    final String referrerPackage = androidAppUri.getPackageName();
                    SharedClass.appendLog("referrerPackage " + referrerPackage);
                    if ( "com.google.android.googlequicksearchbox".equals(referrerPackage)) {

                        Uri webUri = androidAppUri.getDeepLinkUri();
                        String referrer = webUri.getHost();
                        SharedClass.appendLog("refer " + referrer);
                        sendTrackerEvent("App Indexing", "Deep Link Referer", referrer);
                    } else if (!"com.google.appcrawler".equals(referrerPackage)) {
                        if ( androidAppUri.getDeepLinkUri() != null ) {
                            String referrer = androidAppUri.getDeepLinkUri().getHost();
                            if(referrer!=null) {
                                SharedClass.appendLog("refer " + referrer);
                                sendTrackerEvent("App Indexing", "Deep Link Referer", referrer);
                            }else{
                                sendTrackerEvent("App Indexing", "Deep Link Referer", referrerPackage);
                            }
                        } else {
                            sendTrackerEvent("App Indexing", "Deep Link Referer", referrerPackage);
                        }
                    }
                }

            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
        }
        // A missing "start" extra counts as true, so a plain launch hands off to LanguageSetting
        // with start=true and finishes; the home screen is only built when the intent carries
        // start=false or a load is already pending.
        if (!SharedClass.pending&&getIntent().getBooleanExtra("start", true)) {

            menu_intent = new Intent(this, LanguageSetting.class);
            menu_intent.putExtra("start", true);
            menu_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(menu_intent);
            try {
                overridePendingTransition(0, 0);
            } catch (Exception ignored) {
            }
            clear_biller = true;
            finish();
            return;
        }
        setContentView(R.layout.homepage);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            final View content = findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Keep the system splash until the own splash view is gone.
                            if (splash.getVisibility() == View.GONE) {
                                content.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
        }
        setActionBar();
        // Hidden until launchHandler reveals it.
        findViewById(R.id.appbar).setVisibility(View.INVISIBLE);
        View coordinatorLayout = (View) findViewById(R.id.content_area).getParent();
        applyEdgeToEdge((CoordinatorLayout) coordinatorLayout,findViewById(R.id.content_area));
        // Static state in SharedClass survives the previous instance, so every flag is reset here
        // before it is used.
        try {
            reload = false;
            create = true;
            clear_biller = false;
            back_press = false;
            SharedClass.first_load = false;
            SharedClass.support_billing = false;
            SharedClass.pending = false;

            SharedClass.currentActivity = this;
            SharedClass.package_name = this.getPackageName();

            SharedClass.search_scenario = "";
            reload_data = null;
            SharedClass.getPreferences(this);
            // A fresh start drops any stored "rewarded" flag. After a restore the flag can only
            // turn a saved open1 of false into true. Example: open1 false and rewarded true give
            // open1 true, and the flag is removed.
            if (savedInstanceState == null) {
                SharedClass.first_load = false;
                SharedClass.support_billing = false;
                SharedPreferences pre_widget = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = pre_widget.edit();
                editor.remove("rewarded");
                editor.commit();

            } else {
                reload = true;
                reload_data = savedInstanceState;
                SharedPreferences pre_widget = PreferenceManager.getDefaultSharedPreferences(this);
                if (pre_widget.contains("rewarded") && reload_data.containsKey("open1") && !reload_data.getBoolean("open1", false)) {

                    reload_data.putBoolean("open1", pre_widget.getBoolean("rewarded", false));
                    SharedPreferences.Editor editor = pre_widget.edit();
                    editor.remove("rewarded");
                    editor.commit();

                }
                if (reload_data != null) {
                    SharedClass.appendLog("has reload_data");
                } else {
                    SharedClass.appendLog("NO reload_data");
                }

                SharedClass.support_billing = savedInstanceState.getBoolean("support_billing", false);
            }
            if (getIntent() != null) {
                if (getIntent().getAction() != null) {
                    SharedClass.appendLog("intent action " + getIntent().getAction());
                }

                SharedClass.appendLog("intent " + getIntent().getStringExtra("learn_lang"));
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {

                    SharedClass.appendLog("intent " + bundle.getString("learn_lang"));
                }
            }
            if (SharedClass.helper == null) {
                SharedClass.helper = new DataHelper(getApplication().getApplicationContext());
            } else {
                SharedClass.helper.upateStatus();
            }

            splash = findViewById(R.id.splash);
            // Consumes every touch so nothing under the splash reacts while it is up.
            splash.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Logo width is 65% of the screen, 50% on large screens, and 40% (isLarge2) or 30%
            // (isLarge) in landscape; isLarge2 is checked first. Example: screen_w 1080 on a phone
            // gives 702, and a 400x200 logo then scales by 1.755 to a height of 351.
            if (savedInstanceState == null) {
                int max_w = (int) (screen_w * 0.65f);


                if (isLarge2) {
                    max_w = (int) (screen_w * 0.5f);
                    if (SharedClass.isLandscape(this)) {
                        max_w = (int) (screen_w * 0.4f);
                    }
                } else if (isLarge) {
                    max_w = (int) (screen_w * 0.5f);
                    if (SharedClass.isLandscape(this)) {
                        max_w = (int) (screen_w * 0.3f);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(max_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                splash.findViewById(R.id.splash_img).setLayoutParams(params);
                Drawable d = ContextCompat.getDrawable(this, R.drawable.brand).getConstantState().newDrawable().mutate();
                // The cast requires the brand drawable to be a bitmap; any other drawable type
                // throws, and the outer catch logs it.
                Bitmap bi = ((BitmapDrawable) d).getBitmap();

                SharedClass.appendLog(max_w + " w " + d.getIntrinsicWidth());
                float ratio = max_w * 1.0f / d.getIntrinsicWidth();
                int max_h = Math.round(d.getIntrinsicHeight() * ratio);
                SharedClass.appendLog(max_w + " " + max_h);

                Bitmap mbi = Bitmap.createScaledBitmap(bi, max_w, max_h, false);
                Drawable mDrawable = new BitmapDrawable(getResources(), mbi);
                // SRC_ATOP paints brand_color over the opaque pixels and keeps the logo's
                // transparency.
                mDrawable.setColorFilter(getResources().getColor(R.color.brand_color), PorterDuff.Mode.SRC_ATOP);
                ((ImageView) splash.findViewById(R.id.splash_img)).setImageDrawable(mDrawable);
                splash.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, so launchHandler hides it without animating, and the
                // listeners still wait for launch.
                splash.setVisibility(View.INVISIBLE);
            }

            viewPager = findViewById(R.id.viewpager);
            slidingTabLayout = findViewById(R.id.sliding_tabs);
            slidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
            slidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            adapter = new HomePageViewPagerAdapter(this);
            viewPager.setAdapter(adapter);

            slidingTabLayout.setupWithViewPager(viewPager);
            // Tab choices are ignored until the splash is GONE.
            slidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (splash != null) {
                        SharedClass.appendLog("splash.getVisibility() " + splash.getVisibility());
                        if (splash.getVisibility() != View.GONE) {
                            return;
                        }
                    }

                    SharedClass.appendLog("last " + last_tab_index + " " + tab.getPosition());

                    // On large screens the favourites tab opens TabActivity as its own activity.
                    // Result 600 then reselects last_tab_index.
                    if(isLarge&&tab.getPosition()==1){
                        Intent nextIntent=new Intent(Phrasebook.this,TabActivity.class);
                        nextIntent.putExtra("favourite", true);
                        startActivityForResult(nextIntent, 600);
                        SharedClass.slideInTransition(Phrasebook.this);
                    }else {
                        if(viewPager!=null)
                        viewPager.setCurrentItem(tab.getPosition());
                        last_tab_index = tab.getPosition();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (splash != null) {

                        if (splash.getVisibility() != View.GONE) {
                            return;
                        }
                    }
                    updatePage1();
                    updatePage2();

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            String learn_lang = SharedClass.getLearnLanguageSetting(this);
            String native_lang = SharedClass.getPreferredLanguageSetting(this);
            // pending was reset above, so this block runs unless an earlier step threw.
            if(!SharedClass.pending) {

                // Bad language pairs go back to LanguageSetting: no learn language, the same
                // language twice, or two languages that both start with "zh". Example: native
                // "zh_Hant" with learn "zh_Hans" is redirected.
                if (learn_lang.equals("")||(native_lang.startsWith("zh")&&learn_lang.startsWith("zh"))||native_lang.equals(learn_lang)) {
                    menu_intent = new Intent(this, LanguageSetting.class);
                    startActivityForResult(menu_intent, 900);
                    try {
                        overridePendingTransition(R.anim.anim_tran_in,
                                R.anim.anim_tran_out);
                    } catch (Exception e) {
                    }
                    clear_biller = true;
                    finish();
                    return;

                }
                // The configuration check runs on its own thread and reports through
                // configHandler.
                Thread configchecking = new Thread() {
                    public void run() {
                        super.run();
                        SharedClass.getConfiguration(configHandler, Phrasebook.this);
                    }
                };
                configchecking.start();
                try {
                    sendTrackerEvent("Language Preference", "User Language", native_lang);
                    sendTrackerEvent("Language Preference", "Learn Language", learn_lang);
                    sendTrackerEvent("Language Pattern", native_lang, learn_lang);
                }catch (Exception e){

                }
                 // Created after the adapter exists, so CreateTask can wait on its page counter.
                 createTask = new CreateTask();
                createTask.execute((Void[]) null);
            }

            fab = findViewById(R.id.fab);
            fab.hide();

            // Title comes from the "<learn_lang lowercased>_name" string, for example "ja_name";
            // every "zh" variant shares zh_name.
            String title = getString(SharedClass.getResource(Phrasebook.this, learn_lang.toLowerCase() + "_name", "string"));
            if(learn_lang.startsWith("zh"))
                title = getString(R.string.zh_name);

            if(!SharedClass.isExtraLargeScreen(Phrasebook.this)) {
                setTitle(title);
            }else{
                // Extra-large screens put the name in place of "%" in learn_title.
                setTitle(getString(R.string.learn_title).replace("%", title));
            }



            animate_show = AnimationUtils.loadAnimation(this, R.anim.parrot_show);
            animate_hide = AnimationUtils.loadAnimation(this, R.anim.parrot_hide);
            // When the show animation ends, a Timer posts to animateHandler after 1000 ms, which
            // starts the hide animation on the main thread.
            animate_show.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // onDestroy sets animateHandler to null, so a timer firing later does
                            // nothing.
                            if (animateHandler != null)
                                animateHandler.sendMessage(new Message());

                        }
                    };
                    timer.schedule(timerTask, 1000);

                }
            });

        } catch (Exception e) {
            SharedClass.appendLog(e);
        }

    }

    public Handler animateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (findViewById(R.id.parrot) != null) {

                findViewById(R.id.parrot).startAnimation(animate_hide);

            }

            super.handleMessage(msg);
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // pause still holds the state from before this resume, so the biller is rebuilt only when
        // returning from a pause with none present and the user not pro.
        if (SharedClass.biller == null&&!SharedClass.pro&&pause) {

            SharedClass.biller = new BillingController(Phrasebook.this);

            SharedClass.biller.init( false,Phrasebook.this);
            SharedClass.appendLog("recreate biller");
        }

        // Only the first resume after a restore jumps to page 0; pageHandler then sets the saved
        // page.
        if (reload && create) {
            viewPager.setCurrentItem(0);
        }

        // Clearing pause releases CreateTask's wait loop.
        pause = false;
        create = false;

        SharedClass.appendLog("Phrasebook Resume");


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // State not yet replayed by pageHandler is written back unchanged.
        if (reload_data != null) {
            outState.putAll(reload_data);
            SharedClass.appendLog("onSaveInstanceState reload_data");
        } else {
            outState.putBoolean("first_load", SharedClass.first_load);

            outState.putBoolean("support_billing", SharedClass.support_billing);
            // Page state is saved only on screens that are not large, where both pages exist in
            // the pager.
            if (viewPager != null&&!isLarge) {
                outState.putInt("current_page", viewPager.getCurrentItem());

                if (viewPager.findViewById(R.id.page1_fragment) != null) {

                    Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                    if (fm != null && !(fm instanceof MenuScenarioFragment) && fm instanceof LearnerFragment) {

                        // A suggestion view is not saved, so a restore returns to the menu
                        // instead.
                        if (!((LearnerFragment) fm).isSuggest()) {
                            outState.putInt("scenario_id1", ((LearnerFragment) fm).getScenarioId());
                            outState.putString("scenario1", ((LearnerFragment) fm).getScenario());
                            outState.putInt("category1", ((LearnerFragment) fm).getCategory());
                            outState.putInt("scroll1", ((LearnerFragment) fm).getOpenedTermPosition());
                            outState.putBoolean("open1", ((LearnerFragment) fm).isOpen());
                            if (((LearnerFragment) fm).getOpenedTerm() != null)
                                outState.putString("opened1", ((LearnerFragment) fm).getOpenedTerm().getLocalId());
                        }

                    }
                }
                if (viewPager.findViewById(R.id.page2_fragment) != null) {

                    Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        outState.putInt("current_page2", viewPager.getCurrentItem());
                        outState.putInt("scenario_id2", ((LearnerFragment) fm).getScenarioId());
                        outState.putInt("category2", ((LearnerFragment) fm).getCategory());
                        outState.putInt("scroll2", ((LearnerFragment) fm).getOpenedTermPosition());
                        outState.putBoolean("open2", ((LearnerFragment) fm).isOpen());
                        if (((LearnerFragment) fm).getOpenedTerm() != null) {
                            try {
                                outState.putString("opened2", ((LearnerFragment) fm).getOpenedTerm().getLocalId());
                            } catch (Exception e) {

                            }
                        }
                    }
                }

            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is finishing and the user is not pro: the biller is cleared, set
        // to null, and clear_biller stops onDestroy from clearing it again.
        if (SharedClass.biller != null&&isFinishing()) {
            if(!SharedClass.pro) {
                if (SharedClass.biller.getBiller() != null) {
                    SharedClass.biller.clear();
                }
                SharedClass.biller = null;

            clear_biller=true;
        }
        }
        SharedClass.appendLog("Learner Pause ");
    }

    /* Any touch resets the pending exit confirmation */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        back_press = false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            // The back key while no load is pending keeps back_press, so the exit toast holds for
            // the next back press; every other key, and back while pending, clears it.
            if (keyCode == KeyEvent.KEYCODE_BACK && !SharedClass.pending) {

                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception ignored) {
        }
        back_press = false;
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // Fields are set to null so handlers and task callbacks that arrive after destruction find
        // nothing to touch.
        splash = null;

        if (viewPager != null) viewPager.removeAllViews();
        viewPager = null;
        adapter = null;
        slidingTabLayout = null;
        // cancel(true) also interrupts the worker thread; the loops in both tasks return false
        // once isCancelled is true.
        if (createTask != null) {
            if (!createTask.isCancelled())
                createTask.cancel(true);
        }
        createTask = null;
        animate_show = null;
        animate_hide = null;


        animateHandler = null;
        if (task != null) {
            if (!task.isCancelled())
                task.cancel(true);
        }
        task = null;
        // Paths that hand off to another activity set clear_biller, so the biller is kept for it;
        // otherwise it is cleared unless the user is pro.
        if (SharedClass.biller != null&&!clear_biller) {
            if(!SharedClass.pro) {
                if (SharedClass.biller.getBiller() != null) {
                    SharedClass.biller.clear();
                }
                SharedClass.biller = null;
             }
        }

        // Showing dialogs are cancelled so their windows are not left attached to a destroyed
        // activity.
        try {
            if (loading_dialog != null && loading_dialog.isShowing()) {
                loading_dialog.cancel();
            }
            loading_dialog = null;
            if (download_dialog != null && download_dialog.isShowing()) {
                download_dialog.cancel();
            }

            download_dialog = null;
        } catch (Exception e) {
        }

        reload_data = null;
        try {

            super.onDestroy();
        } catch (Exception e) {

        }
    }


    @Override
    public Uri getReferrer() {
        return super.getReferrer();
    }

    /**
     * Reads the referrer from the intent extras.
     *
     * @return The Uri of the App that launched your app through a deep link.
     */
    private Uri getReferrerCompatible() {
        // Looks for the EXTRA_REFERRER Uri first, then parses EXTRA_REFERRER_NAME; null when
        // neither is present.
        Intent intent = getIntent();
        // Return the Uri in Extras for internal apps
        Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrer != null) {
            return referrer;
        }
        // Return the String in Extras for external apps
        String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The page 1 container holds the menu or a stacked LearnerFragment. On page 0 it shows its
     * menu, and the FAB appears only for an open, non-suggestion scenario; off page 0 its menu is
     * hidden.
     */
    private void updatePage1() {
        if (viewPager != null && viewPager.findViewById(R.id.page1_fragment) != null) {
            SharedClass.appendLog("updatePage1() " + viewPager.getCurrentItem());
            Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);

            if (fm instanceof MenuScenarioFragment) {
                if (viewPager.getCurrentItem() == 0) {
                    ((MenuScenarioFragment) fm).setShowMenu(true);
                    ((MenuScenarioFragment) fm).generateAds();
                    hideFAB();
                } else {
                    ((MenuScenarioFragment) fm).setShowMenu(false);
                }
                ((MenuScenarioFragment) fm).updateMenu();
                invalidateOptionsMenu();
            }else if ((fm instanceof LearnerFragment)) {
                if (viewPager.getCurrentItem() == 0) {
                    ((LearnerFragment) fm).updateList();
                    ((LearnerFragment) fm).setShowMenu(true);
                    if(!((LearnerFragment) fm).isSuggest()) {
                        if( ((LearnerFragment) fm).isOpen()) {
                            showFAB();
                        }else {
                            hideFAB();
                        }

                    }else{
                        hideFAB();
                    }
                } else {
                    ((LearnerFragment) fm).setShowMenu(false);
                }
                invalidateOptionsMenu();

            }
        }

    }

    /**
     * The favourites fragment shows its menu and reloads its list only while page 1 is current.
     */
    private void updatePage2() {
        if (viewPager != null && viewPager.findViewById(R.id.page2_fragment) != null) {

            SharedClass.appendLog("updatePage2() " + viewPager.getCurrentItem());
            Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
            if (fm instanceof LearnerFragment) {
                if (viewPager.getCurrentItem() == 1) {
                    ((LearnerFragment) fm).updateList();
                    ((LearnerFragment) fm).setShowMenu(true);
                } else {
                    ((LearnerFragment) fm).setShowMenu(false);
                }
                invalidateOptionsMenu();


            }
        }
    }

    /**
     * A non-empty title replaces the first tab's label; an empty one restores the adapter's
     * phrases title.
     */
    public void updateTabTitle(String title) {

        if (slidingTabLayout != null && adapter != null) {
            if (title.length() > 0) {

                slidingTabLayout.getTabAt(0).setText(title);
            } else {
                slidingTabLayout.getTabAt(0).setText(adapter.getPageTitle(0));
            }
        }
    }

    /**
     * The hide animation follows one second after this one ends, through the show animation's
     * listener.
     */
    public void showParrotAnimation() {
        if (findViewById(R.id.parrot) != null) {

            findViewById(R.id.parrot).startAnimation(animate_show);

        }
        findViewById(R.id.parrot).setVisibility(View.VISIBLE);
    }

    public View getTopView() {
        return findViewById(R.id.top_wrapper);
    }

    /**
     * Request codes: PURCHASE_DIALOG is an unlock choice (action 1 ads, 2 all languages, 3 this
     * language), 600 and SUGGESTION reselect the last tab, SETTINGS refreshes ads on the menu, and
     * PURCHASE_DIALOG2 is an unlock or an ad before continuing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        Fragment fm= null;
        LearnerFragment fragment = null;
        SharedClass.appendLog("code "+requestCode);
        // The fragment of the selected tab is looked up only on screens that are not large; on
        // large screens fragment stays null and the result is ignored.
        if (requestCode == SharedClass.PURCHASE_DIALOG&&intent!=null) {
            if (slidingTabLayout != null&&!isLarge) {

                if (slidingTabLayout.getSelectedTabPosition() == 0) {
                    fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        fragment = ((LearnerFragment) fm);
                    }
                } else  {
                    fm = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        fragment = ((LearnerFragment) fm);
                    }
                }
            }
            if(fragment!=null) {
                if (intent.getIntExtra("action", -1) == 1) {

                    sendTrackerEvent("Unlock scenario", "See ads", fragment.scenario);
                    SharedClass.showAds(fragment.adsHandler);
                    return;
                } else if (intent.getIntExtra("action", -1) == 2) {
                    sendTrackerEvent("Unlock scenario", "Go upgrade for all languages", fragment.scenario);
                    SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
                    return;
                } else if (intent.getIntExtra("action", -1) == 3) {
                    sendTrackerEvent("Unlock scenario", "Go upgrade for " + SharedClass.getLearnLanguageSetting(this), fragment.scenario);
                    SharedClass.purchase2(SharedClass.getLearnLanguageSetting(this));
                    return;
                }
            }
        }
        // 600 is handled only on large screens; elsewhere the code falls through to the checks
        // below, and none of them match it.
        if(requestCode == 600&&isLarge){
            slidingTabLayout.getTabAt(last_tab_index).select();
            slidingTabLayout.setScrollPosition(last_tab_index,0,false);
            return;
        }
        if (requestCode == SharedClass.SUGGESTION) {
            slidingTabLayout.getTabAt(last_tab_index).select();
            slidingTabLayout.setScrollPosition(last_tab_index,0,false);
            if(intent!=null) {
                // The returned suggestion is applied only on large screens with the menu on the
                // first tab.
                if(slidingTabLayout!=null&&isLarge&&slidingTabLayout.getSelectedTabPosition()==0){
                    fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                    if (fm != null && fm instanceof MenuScenarioFragment && intent.getStringExtra("suggestion") != null) {
                        ((MenuScenarioFragment) fm).setSuggestTerm(SharedClass.retrivalTerm(intent.getStringExtra("suggestion"), SharedClass.getLearnLanguageSetting(this), SharedClass.getPreferredLanguageSetting(this), 0, this));
                        ((MenuScenarioFragment) fm).showSuggestion(true);
                    }
                }

            }
        }else if(requestCode == SharedClass.SETTINGS){
            if(slidingTabLayout!=null&&!isLarge&&slidingTabLayout.getSelectedTabPosition()==0){
                fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                if (fm != null && fm instanceof MenuScenarioFragment) {
                    ((MenuScenarioFragment) fm).generateAds();
                }
            }

        }else if(requestCode == SharedClass.PURCHASE_DIALOG2&&intent!=null){
            if (slidingTabLayout != null&&!isLarge) {

                if (slidingTabLayout.getSelectedTabPosition() == 0) {
                    fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        fragment = ((LearnerFragment) fm);
                    }
                } else  {
                    fm = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        fragment = ((LearnerFragment) fm);
                    }
                }
            }
            if(fragment!=null) {
                if (intent.getIntExtra("action", -1) == 2) {
                    sendTrackerEvent("Unlock scenario", "Go upgrade for all languages", fragment.scenario);
                    SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
                } else if (intent.getIntExtra("action", -1) == 3) {
                    sendTrackerEvent("Unlock scenario", "Go upgrade for " + SharedClass.getLearnLanguageSetting(this), fragment.scenario);
                    SharedClass.purchase2(SharedClass.getLearnLanguageSetting(this));
                }else if (!SharedClass.showAds2(fragment.adsHandler,this)) {
                    fragment.setClickTerm(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }

        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // PERMISSION_RECORDER is the recording permission. When granted, recording starts in the
        // learner fragment of the selected tab.
        if (requestCode == SharedClass.PERMISSION_RECORDER) {
            // Empty results mean the request was interrupted, which counts as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(getTopView(), getString(R.string.record_deny), Snackbar.LENGTH_SHORT).show();
                return;
            }
            // Recording starts only on screens that are not large, in whichever tab's learner
            // fragment is selected.
            if (slidingTabLayout != null&&!isLarge) {

                if (slidingTabLayout.getSelectedTabPosition() == 0) {
                    Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page1_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        ((LearnerFragment) fm).startRecorder();

                    }
                } else {
                    Fragment fm = getSupportFragmentManager().findFragmentById(R.id.page2_fragment);
                    if (fm != null && fm instanceof LearnerFragment) {
                        ((LearnerFragment) fm).startRecorder();
                    }
                }
            }
        }
    }

}
