/*
 * Base fragment that gives subclasses display measurements, size-class flags, analytics logging,
 * toolbar and title helpers, a connectivity check, a package check and edge-to-edge insets
 * handling. onCreate clears the flags. onActivityCreated then probes two layout resources to set
 * isLarge and isLarge2, records the display size and density, and logs a screen view whose name
 * depends on isLarge. Subclasses are expected to assign parent_view: the toolbar and title helpers
 * return early while it is null, and onDestroy releases it. Most helpers need an attached
 * activity, and the toolbar helpers need it to be an AppCompatActivity.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FragmentClass extends Fragment {
    protected View parent_view;
    /**
     * Marked volatile so a read from another thread sees the latest write. It is set in onPause
     * and cleared only in onCreate, so it stays true after a later onResume.
     */
    protected volatile boolean pause = false;
    protected boolean isLarge;
    protected boolean isLarge2;

    /**
     * Display size in pixels, captured in onActivityCreated; checkScreenWidth may replace the
     * width with a landscape value.
     */
    protected float screen_w, screen_h;
    protected float screenDensity;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public FragmentClass() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        isLarge = false;
        isLarge2 = false;
        pause=false;
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop(){
        super.onStop();
    }

    public void onPause() {
        super.onPause();
        pause = true;
    }

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        SharedClass.appendLog("Fragment onSaveInstanceState");
    }

    public void onDestroy(){
        // The root view is handed to the shared unbind helper before the reference is dropped,
        // since the helper needs the view to reach its drawables.
        SharedClass.unbindDrawables(this.parent_view);
        this.parent_view = null;
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    public void onStart(){
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Probes for a layout resource. If inflation succeeds, isLarge becomes true; if it
            // throws, the exception is swallowed and the flag keeps the false set in onCreate.
            View testView = getActivity().getLayoutInflater().inflate(R.layout.large, null);

            if (testView != null) {
                isLarge = true;
            }
        }catch(Exception ex) {}

        try {
            // Same probe for a second layout, setting isLarge2 independently, so both flags can
            // end up true.
            View testView = getActivity().getLayoutInflater().inflate(R.layout.large2, null);

            if (testView != null) {
                isLarge2 = true;
            }
        }catch(Exception ex) {}

        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's pixel size into screen_w and screen_h. The density factor
        // comes from resources, for example 3.0 on a 480 dpi display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_w = metrics.widthPixels*1.0f;
        screen_h = metrics.heightPixels*1.0f;

        screenDensity = getResources().getDisplayMetrics().density;

        // Runs last so the "_Tablet" suffix in the screen name reflects the isLarge probe above.
        sendScreenView();
    }

    /**
     * In landscape, replaces screen_w with three quarters of the display's longer side, never
     * below 320; otherwise screen_w is left as is. A 1920 by 1080 display gives 1440, while a 400
     * by 240 display gives 300, which is raised to 320. Returns without change when detached.
     */
    protected void checkScreenWidth() {
        if (getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float w = 1.0f*screen_w;
        if (SharedClass.isLandscape(getActivity())) {
            int width = (int)(0.75*Math.max(metrics.widthPixels, metrics.heightPixels));
            w = (width < 320) ? 320 : width;
        }
        screen_w = w;
    }

    protected void checkScreenWidth2() {
        if (getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float w = 1.0f*screen_w;
        screen_w = w;
    }

    protected void sendScreenView() {
        // Builds a default name of the form "ActivityName/FragmentName" from the two class names;
        // getActivity must be non-null here.
        sendScreenView(getActivity().getClass().getSimpleName() + "/" + this.getClass().getSimpleName());
    }

    protected void sendScreenView(String screen_name) {
        try {
            // Tablet layouts are reported separately by suffixing the name, so "A/B" becomes
            // "A/B_Tablet".
            if (isLarge) {
                screen_name += "_Tablet";
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screen_name);
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            // Logged as a view_item event with item category "screen"; any exception is swallowed
            // so analytics never interrupts the caller.
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            SharedClass.appendLog(screen_name + "sent tracker ");
        }catch(Exception ex) {}
    }

    /**
     * Sends a generic "event" with category, action and label parameters and ignores any
     * exception; the overload below adds a long "value".
     */
    protected void sendTrackerEvent(String category, String action, String label) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.logEvent("event", bundle);
            SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label);
        }catch(Exception ex) {
            // ignore
        }
    }

    protected void sendTrackerEvent(String category, String action, String label, long value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putLong("value", value);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.logEvent("event", bundle);
            SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label + "|" + value);
        }catch(Exception ex) {
            // ignore
        }
    }

    /**
     * Returns true as soon as any network reported by the connectivity service is connected, and
     * false when none is or the list is empty. Requires an attached activity.
     */
    protected boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo info : infos) {
            if (info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    protected void setActionBar() {
        // Does nothing until parent_view is set and contains a view with the toolbar id.
        if (getActivity() == null || this.parent_view == null || this.parent_view.findViewById(R.id.toolbar) == null) {
            return;
        }
        Toolbar toolbar = this.parent_view.findViewById(R.id.toolbar);

        setActionBar(toolbar);
    }

    /**
     * Installs the toolbar as the activity's support action bar, then re-applies the current title
     * so the activity and the toolbar agree. The activity must be an AppCompatActivity or the cast
     * throws.
     */
    protected void setActionBar(Toolbar toolbar) {
        if (getActivity() == null || this.parent_view == null) {
            return;
        }

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        setTitle();
    }

    protected ActionBar getActionBar() {
        if (getActivity() == null) {
            return null;
        }
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        return actionBar;
    }

    /**
     * Copies the action bar's existing title into the activity and the toolbar through
     * setTitle(String); does nothing when there is no action bar.
     */
    protected void setTitle() {
        if (getActivity() == null) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // get title
            String title = actionBar.getTitle().toString();
            setTitle(title);
        }

    }

    protected void setTitle(String title) {
        if (this.parent_view == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        getActivity().setTitle(title);
        // The toolbar is updated only if the fragment's own view contains one, while the activity
        // title is always set.
        if (this.parent_view.findViewById(R.id.toolbar) != null) {
            ((Toolbar)this.parent_view.findViewById(R.id.toolbar)).setTitle(title);
        }
    }

    protected void slideInTransition() {
        SharedClass.slideInTransition(getActivity());
    }

    protected void slideOutTransition() {
        SharedClass.slideOutTransition(getActivity());
    }

    /**
     * Reports whether a package is installed by asking the package manager for it, where a
     * NameNotFoundException means absent. Requires an attached activity.
     */
    protected boolean isExist(String packageId) {
        PackageManager mPackageManager = getActivity().getPackageManager();
        boolean installed = false;
        try{
            mPackageManager.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            installed = true;
        }catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    protected void applyEdgeToEdge(CoordinatorLayout rootLayout, View mainView) {
        // Acts only on API 35 and up; older versions are left untouched.
        if (Build.VERSION.SDK_INT >= 35) {
            // The root's plain color moves to mainView so the content keeps its look, or a
            // fallback color is used when the root background is not a single color. The root then
            // takes another color, which shows in its padded bar areas.
            if (rootLayout.getBackground() instanceof ColorDrawable) {
                mainView.setBackgroundColor(((ColorDrawable)rootLayout.getBackground()).getColor());
            }
            else {
                mainView.setBackgroundColor(getContext().getColor(R.color.background_color3));
            }
            rootLayout.setBackgroundColor(getContext().getColor(R.color.background_color4));

            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
                Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // pad the root layout by the system bar insets
                v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);

                // Returning CONSUMED stops the insets from reaching child views, so only the root
                // is padded.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }
}
