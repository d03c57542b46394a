package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static helpers shared across screens: ad configuration fetch, analytics events, transitions,
 * icon tinting, sound file cleanup and preference flags. All fields are static, so every caller in
 * the process shares them.
 */
public class SharedClass {
    public static String ads_config_link = "";

    /**
     * Read timeout in milliseconds for every connection opened here. Note the crossing:
     * session_timeout feeds setReadTimeout and socket_timeout feeds setConnectTimeout.
     */
    public static int session_timeout = 4000;
    public static int socket_timeout = 1000;

    public static Context mContext;
    public static int dialog_show_count = 2;

    /**
     * Fetches the ad configuration and stores it in default SharedPreferences. Returns 0 only when
     * the response is HTTP 200 and contains the line "VERIFY=<package name>". Any other status, a
     * missing verify line or any exception gives -1, and the exception is swallowed.
     */
    public static int getAdsConfiguration(Activity context){
        String str = "";


        try {


            // Example:
            // "...?device_type=android&app_bundle=<pkg>&size=3&country_code=<loc>&tablet=false".
            str = ads_config_link + "?device_type=android&app_bundle=" + context.getPackageName() + "&size=3&country_code=" + getLocation(context);

            if(isLargeScreen(context)){
                str += "&tablet=true";
            }else{
                str += "&tablet=false";
            }

            // Probe request. Any status other than 200, including -1 from a failed probe, goes to
            // the host swap below.
            int code = testSoundLink(str);

            // If the link contains neither host, str keeps the full query URL built above.
            if(code != 200){
                // try switching to the alternate host
                if(ads_config_link.contains("phrasebook-co.example/")){
                    str = ads_config_link.replace("phrasebook-co.example/", "phrasebook-com.example/");
                }else if(ads_config_link.contains("phrasebook-com.example/")){
                    str = ads_config_link.replace("phrasebook-com.example/", "phrasebook-co.example/");
                }
            }
            URL url = new URL(str);
            HttpURLConnection conn;
            // The cast to HttpsURLConnection is done only for https URLs. An http connection cast
            // this way would throw ClassCastException.
            if(str.startsWith("https://")){
                conn = (HttpsURLConnection)url.openConnection();
            }else{
                conn = (HttpURLConnection)url.openConnection();
            }


            conn.setReadTimeout(session_timeout);
            conn.setConnectTimeout(socket_timeout);
            conn.setRequestMethod("GET");
            // The agent is "Mozilla/5.0 " plus the system http.agent from its first "(". If that
            // property is null or has no "(", this throws and the outer catch returns -1.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            int responseCode = conn.getResponseCode();
            appendLog(str + " " + responseCode);


            if (responseCode == HttpsURLConnection.HTTP_OK) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor ed = prefs.edit();
                // The stored ad keys are removed on any 200 response, before the body is checked.
                // A response that then fails verification leaves them removed, not restored.
                ed.remove("NATIVE_AD_RANGE");
                ed.remove("NEXT_AD_PROVIDER");
                ed.remove("NATIVE_AD_RANGE_S5");
                ed.remove("NEXT_AD_PROVIDER_S5");
                ed.remove("NATIVE_AD_RANGE_S4");
                ed.remove("NEXT_AD_PROVIDER_S4");
                ed.remove("NATIVE_AD_RANGE_S3");
                ed.remove("NEXT_AD_PROVIDER_S3");
                ed.commit();


                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;


                boolean verify_passed = false;
                ArrayList<String> infos = new ArrayList<>();
                while ((inputLine = in.readLine()) != null){
                    if(inputLine.startsWith("#")){continue;};
                    if(inputLine.trim().length()==0){continue;};
                    appendLog(inputLine);
                    // Only an exact "VERIFY=<package name>" line sets the flag. A different VERIFY
                    // line is dropped and does not clear a flag set by an earlier line.
                    if(inputLine.startsWith("VERIFY=")){
                        if(inputLine.equals("VERIFY=" + context.getPackageName())){
                            verify_passed = true;
                        }
                    }else{
                        // Other lines are buffered, so nothing is written unless the body as a
                        // whole verifies.
                        infos.add(inputLine);
                    }
                }

                if(verify_passed){
                    for (String info : infos) {
                        // Every buffered line needs an "=". Without one, indexOf returns -1,
                        // substring throws, and the method returns -1, while keys already written
                        // stay written. The value is everything after the first "=", so "A=b=c"
                        // gives key "A" and value "b=c".
                        String info_key = info.substring(0, info.indexOf("="));
                        String info_value = info.substring(info.indexOf("=") + 1);
                        appendLog(info_key + " " + info_value);
                        // Only the S5, S4 and S3 range and provider keys are stored; other keys
                        // are logged and ignored. When a key repeats, the last line wins.
                        if(info.startsWith("NATIVE_AD_RANGE_S5=")){
                            String old_range = prefs.getString("NATIVE_AD_RANGE_S5", "");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NATIVE_AD_RANGE_S5", info_value);
                            editor.commit();
                        }else if(info.startsWith("NEXT_AD_PROVIDER_S5=")){
                            String old_provider = prefs.getString("NEXT_AD_PROVIDER_S5", "");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NEXT_AD_PROVIDER_S5", info_value);
                            editor.commit();
                        }
                        if(info.startsWith("NATIVE_AD_RANGE_S4=")){
                            String old_range = prefs.getString("NATIVE_AD_RANGE_S4", "");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NATIVE_AD_RANGE_S4", info_value);
                            editor.commit();
                        }else if(info.startsWith("NEXT_AD_PROVIDER_S4=")){
                            String old_provider = prefs.getString("NEXT_AD_PROVIDER_S4", "");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NEXT_AD_PROVIDER_S4", info_value);
                            editor.commit();
                        }
                        if(info.startsWith("NATIVE_AD_RANGE_S3=")){
                            String old_range = prefs.getString("NATIVE_AD_RANGE_S3", "");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NATIVE_AD_RANGE_S3", info_value);
                            editor.commit();
                        }else if(info.startsWith("NEXT_AD_PROVIDER_S3=")){
                            String old_provider = prefs.getString("NEXT_AD_PROVIDER_S3", "");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NEXT_AD_PROVIDER_S3", info_value);
                            editor.commit();
                        }
                    }
                    in.close();
                    conn.getInputStream().close();
                    conn.disconnect();
                    return 0;
                }else{
                    in.close();
                    conn.getInputStream().close();
                    conn.disconnect();
                    return -1;
                }



            }
        } catch (Exception e) {
        }

        return -1;
    }


    /**
     * Logs a Firebase "event" with category, action and label; any exception is swallowed.
     */
    public static void sendTrackerEvent(Activity context, String category, String action, String label){
        try {

                // send event to firebase
                Bundle bundle = new Bundle();
                bundle.putString("category", category);
                bundle.putString("action", action);
                bundle.putString("label", label);
                FirebaseAnalytics.getInstance(context).logEvent("event", bundle);
                appendLog("sent tracker " + category + "|" + action + "|" + label);

        } catch (Exception e) {
        }
    }
    public static void sendTrackerEvent(Activity context, String category, String action, String label, long value){
        try {

            // getApplicationContext() returns a Context, so this resolves to the Context overload
            // and does not recurse.
            sendTrackerEvent(context.getApplicationContext(), category, action, label, value);
            appendLog(context.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label + "|" + value);
        } catch (Exception e) {
        }
    }
    public static void sendTrackerEvent(Context context, String category, String action, String label, long value) {
        try {

            // send event to firebase
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putLong("value", value);
            FirebaseAnalytics.getInstance(context).logEvent("event", bundle);
            appendLog("sent tracker " + category + "|" + action + "|" + label+ "|" + value);
        } catch (Exception e) {
        }
    }

    public static void slideInTransition(Context c){
        slideInTransition(c, false);
    }
    public static void slideOutTransition(Context c){
        slideOutTransition(c, false);
    }
    /**
     * c must be an Activity; otherwise the cast throws ClassCastException.
     */
    public static void slideInTransition(Context c, boolean vertical){
        if(vertical){
            ((Activity) c).overridePendingTransition(R.anim.page_slide_in_top, R.anim.page_fade_back);
        }else{
            ((Activity) c).overridePendingTransition(R.anim.page_slide_in_left, R.anim.page_fade_back);
        }
    }
    public static void slideOutTransition(Context c, boolean vertical){
        if(vertical){
            ((Activity) c).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_bottom);
        }else{
            ((Activity) c).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_right);
        }

    }

    public static void setTint(final Context c, final ImageView iv, int resourceID, int target_color, final int normal_color, final int click_color, final boolean entertain_touch){

        try {
            Drawable drawable = ContextCompat.getDrawable(c, resourceID);
            // The icon gets a mutated copy, so the color filter does not reach other users of the
            // same drawable resource.
            iv.setImageDrawable(drawable.getConstantState().newDrawable().mutate());
            if(entertain_touch){
                iv.setColorFilter(((Context) c).getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
                iv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            iv.clearColorFilter();
                            iv.setColorFilter(((Context) c).getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
                        }else{
                            iv.clearColorFilter();
                            iv.setColorFilter(((Context) c).getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
                        }
                        // Returning false leaves the event unconsumed, so the view's own click
                        // handling still runs.
                        return false;
                    }
                });
                // forward touches on the parent to the icon
                ((View) iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }else{
                iv.clearColorFilter();
                // With no mode given, the filter uses SRC_ATOP rather than SRC_IN.
                iv.setColorFilter(((Context) c).getResources().getColor(normal_color));

            }

        } catch (Exception e) {
            // Fallback when the drawable cannot be copied or colored: the plain resource,
            // untinted.
            iv.setImageResource(resourceID);
        }
    }
    /**
     * Unlike the resource overload, the drawable is used as given, not copied, so filtering
     * affects this instance.
     */
    public static void setTint(final Context c, final ImageView iv, Drawable drawable, int target_color, final int normal_color, final int click_color, final boolean entertain_touch){

        iv.setImageDrawable(drawable);
        if(entertain_touch){
            iv.setColorFilter(((Context) c).getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        iv.clearColorFilter();
                        iv.setColorFilter(((Context) c).getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    }else{
                        iv.clearColorFilter();
                        iv.setColorFilter(((Context) c).getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                    return false;
                }
            });
            // forward touches on the parent to the icon
            ((View) iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    iv.dispatchTouchEvent(event);
                    return false;
                }
            });
        }else{
            iv.clearColorFilter();
            iv.setColorFilter(((Context) c).getResources().getColor(normal_color));

        }

    }

    public static void shareItem(Activity context, String share_title, String share_body){

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_TEXT, share_body + "\n" +getShareLink2(context));
        email.putExtra(Intent.EXTRA_SUBJECT, share_title);
        // setFlags replaces all flags. The read grant lets the receiving app open the attached
        // stream.
        email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.putExtra(Intent.EXTRA_STREAM, SharedClass.getIconFile(context));

        context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.share)));
    }

    public static boolean getShowCard(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean result = prefs.getBoolean("show_card", false);

        return result;
    }
    public static void setShowCard(Context c, boolean use_usd){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_card", use_usd);
        editor.commit();
    }

    public static String extra_path;
    public static void clearAllProcessedSoundFiles(){
        // extra_path must be set first. A null path makes new File throw outside the try.
        File dir = new File(extra_path);
        try {

            if (dir.exists()) {
                if (dir.isDirectory()) {
                    // listFiles returns null when the directory cannot be read. The resulting
                    // exception is caught and logged.
                    for(File file : dir.listFiles()){
                        if(file.isFile() && file.exists()){

                            // Only "_2.wav" and "_3.wav" files are deleted; other files stay.
                            if(file.getName().endsWith("_2.wav")){
                                file.delete();
                            }
                            if(file.getName().endsWith("_3.wav")){
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            appendLog(e);
        }
    }
    public static void clearAllSoundFiles(String path){
        try {
            File dir = new File(path);
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    for(File file : dir.listFiles()){
                        if(file.isFile() && file.exists()){
                            // The suffix match is case-sensitive, so ".WAV" files remain.
                            if(file.getName().endsWith(".wav")){
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            appendLog(e);
        }
    }
    public static void clearAllSoundFiles2(String path){
        File dir = new File(path);
        try {
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    for(File file : dir.listFiles()){
                        if(file.isFile() && file.exists()){
                            // Deletes every plain file regardless of extension. Subdirectories are
                            // neither entered nor removed.
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            appendLog(e);
        }
    }

    /**
     * Exact, case-sensitive match, so "en_GB" returns false. A null locale throws
     * NullPointerException.
     */
    public static boolean hasGenderVoice(String locale){
        if(locale.equals("en_US") == true){
            return true;
        }else if(locale.equals("en") == true){
            return true;
        }else if(locale.equals("de") == true){
            return true;
        }else if(locale.equals("fr") == true){
            return true;
        }else if(locale.equals("it") == true){
            return true;
        }else if(locale.equals("ja") == true){
            return true;
        }else if(locale.equals("zh_Hans") == true){
            return true;
        }else if(locale.equals("zh_Hant") == true){
            return true;
        }
        return false;
    }
    public static boolean hasGender(String locale){
        if(locale.equals("de") == true){
            return true;
        }else if(locale.equals("ja") == true){
            return true;
        }
        return false;
    }
    public static void setVoiceType(Context context, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("voice_type", value);
        editor.commit();

        // Keeps the static copy in step with the stored value, so readers of voice_type see the
        // change at once.
        voice_type = value;
    }





    public static void setContext(Context c){


        mContext = c;
    }




    /**
     * Stays "m" until setVoiceType runs; it is not loaded from preferences here.
     */
    public static String voice_type = "m";




    /**
     * Returns the HTTP status of a GET, or -1 for an empty string or any failure. URLs not
     * starting with "https" take the HttpURLConnection path.
     */
    public static int testSoundLink(String url_string){
        if(url_string.length() == 0){return -1;}
        if(url_string.startsWith("https")){
            try {
                URL url = new URL(url_string);
                HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.setReadTimeout(session_timeout);
                urlConnection.setConnectTimeout(socket_timeout);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                urlConnection.disconnect();
                return responseCode;
            } catch (Exception e) {
                appendLog(e);
                return -1;
            }
        }else{
            try {
                URL url = new URL(url_string);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setReadTimeout(session_timeout);
                urlConnection.setConnectTimeout(socket_timeout);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                urlConnection.disconnect();
                return responseCode;
            } catch (Exception e) {
                appendLog(e);
                return -1;
            }
        }
    }



    /**
     * While positive, the static counter and the stored "dialog_show_count" both decrement. At 0
     * only the static value becomes -1 and the stored value stays 0. Example: 2 → 1 → 0 → -1, with
     * 1 and then 0 stored.
     */
    public static void updateDialogShowCount(Context context){
        if(dialog_show_count > 0){
            dialog_show_count-=1;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("dialog_show_count", dialog_show_count);
            edit.commit();
        }else{
            dialog_show_count=-1;

        }
    }

    /**
     * True when the installed versionCode is at least new_version. False when the package is not
     * installed or on any error.
     */
    public static boolean isUpdate(String packagename, int new_version, Context c){
        PackageManager manager = c.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    packagename, PackageManager.GET_ACTIVITIES);
            String version = info.versionName;
            int current_version = info.versionCode;
            appendLog("isUpdate " + current_version + " " + new_version);
            return current_version >= new_version;
        } catch (PackageManager.NameNotFoundException e) {
            appendLog(e);
            return false;
        }catch (Exception e2){
            appendLog(e2);
            return false;
        }

    }
    /**
     * color_id goes straight to setTint as a color value and is not resolved as a resource. A
     * mutated copy is tinted, so the shared icon stays unchanged.
     */
    public static void setItemIconColor(Context c, int color_id, MenuItem item){

        Drawable drawable = item.getIcon();
        if (null == drawable) {
            appendLog("null item img");
            return;
        }
        drawable = DrawableCompat.wrap(drawable.getConstantState().newDrawable().mutate());
        DrawableCompat.setTint(drawable, color_id);
        item.setIcon(drawable);
    }

    public static void appendLog(String text) {
    }

    /**
     * Draws a bitmap clipped to a rounded rect, inset by a margin, with a darkening vignette
     * toward the edges.
     */
    static class StreamDrawable extends Drawable {

        private static final boolean USE_VIGNETTE = true;

        private final RectF mRect = new RectF();

        private final BitmapShader mBitmapShader;
        private final Paint mPaint;

        private final float mCornerRadius;
        private final int mMargin;

        StreamDrawable(Bitmap bitmap, float cornerRadius, int margin) {
            mCornerRadius = cornerRadius;

            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mBitmapShader);

            mMargin = margin;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // The rect is inset by the margin on all sides. Example: 100x60 bounds with margin 4
            // give (4, 4, 96, 56).
            mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);

            if (USE_VIGNETTE) {
                // The center y is divided by 0.7 and the local matrix then scales y by 0.7. This
                // returns the center to the rect's center and flattens the circle into an ellipse.
                // Example: centerY 30 becomes 42.86, and 42.86 × 0.7 = 30. The gradient is clear
                // out to 70% of a radius of 1.3 × centerX, then darkens to half-opaque black at
                // the edge.
                RadialGradient vignette = new RadialGradient(
                        mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX() * 1.3f,
                        new int[] {
                                0, 0, 0x7f000000
                        }, new float[] { 0.0f, 0.7f, 1.0f },
                        Shader.TileMode.CLAMP);

                Matrix oval = new Matrix();
                oval.setScale(1.0f, 0.7f);
                vignette.setLocalMatrix(oval);

                // The shader is rebuilt on every bounds change. SRC_OVER draws the vignette on top
                // of the bitmap.
                mPaint.setShader(
                        new ComposeShader(mBitmapShader, vignette, PorterDuff.Mode.SRC_OVER));
            }
        }


        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        /**
         * Rounded corners and the vignette leave partly transparent pixels.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }
}
