/*
 * Test helpers that put the app into a known state and drive Phrasebook screens from a test.
 * reset() clears the statics in SharedClass and sets device-like media, storage and frame timing;
 * each test calls it before any screen starts, since statics outlive one activity. home() and
 * startHome() build the home screen and keep running the main looper until its loading ends.
 * findText() and clickRow() then find a shown view by its exact text and click the row that holds
 * it. page() returns the fragment currently shown on a home screen page.
 */
package com.drabetia.phrasebook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the app's statics reset, the home screen run until it has loaded, views by text. */
class Phone {
    /**
     * Sets every SharedClass static a test can leave behind back to a fixed start, so no loaded
     * phrasebook, helper or billing object is carried from one test to the next.
     */
    static void reset() {
        SharedClass.phrasebean = null;
        SharedClass.suggestionList = null;
        SharedClass.helper = null;
        SharedClass.pending = false;
        SharedClass.biller = null;
        SharedClass.pro = true;
        SharedClass.auto_play = true;
        // a sound of the app holds two seconds of audio, as its file would on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Gives the http.agent system property a fixed device-style value for code that reads it.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // mounted storage with room to spare, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are total, free and available blocks: 1 << 20 = 1048576 blocks in all with 1
        // << 19 = 524288 free, so half the volume is always reported free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19);
        // frames come at the display's pace, as on a device (Phrasebook holds its first frames)
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, each frame comes only as looper time passes, 16 ms of it
        // per frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The home screen of a user who learns learn_lang and reads English. */
    static Phrasebook home(String learn_lang) {
        // Both languages are stored before the activity is built, because the home screen reads
        // them while it starts.
        SharedClass.setLearnLanguage(RuntimeEnvironment.getApplication(), learn_lang);
        SharedClass.setPreferredLanguage(RuntimeEnvironment.getApplication(), "en_US");
        return startHome(new Intent(RuntimeEnvironment.getApplication(), Phrasebook.class).putExtra("start", false));
    }

    /** The fragment on top of a home screen page. */
    static <T> T page(Phrasebook home, int page) {
        // Page 0 maps to page1_fragment and any other number to page2_fragment; the cast to T is
        // unchecked, so a wrong type fails at the caller.
        return (T) home.getSupportFragmentManager().findFragmentById(page == 0 ? R.id.page1_fragment : R.id.page2_fragment);
    }

    /**
     * Twenty rounds of 20 ms looper time plus a 10 ms real sleep: 400 ms of main-thread time and
     * about 200 ms of wall time, so work on other threads can post its results back and have them
     * run.
     */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Starts Phrasebook with the intent and runs it until its data is loaded and the splash is gone. */
    static Phrasebook startHome(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // loading is awaited.
        Phrasebook home = Robolectric.buildActivity(Phrasebook.class, intent).setup().get();
        // The wait is capped at 20 seconds of wall time; if loading never ends the screen is
        // returned as it is, and the test's own asserts then fail.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View splash = home.findViewById(R.id.splash);
            // Loading counts as done only when the splash view exists, is GONE, and
            // SharedClass.pending is false; a splash missing from the layout keeps the loop
            // waiting to the deadline.
            if (splash != null && splash.getVisibility() == View.GONE && !SharedClass.pending)
                break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        // One more idle runs whatever the last state change posted before the screen is handed
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return home;
    }

    /**
     * Searches depth first, parent before children, and returns the first match or null; text must
     * match exactly, case included.
     */
    static View findText(View view, String text) {
        // isShown() also needs every ancestor visible, so a TextView inside a hidden or collapsed
        // container is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the nearest clickable view that holds this one. */
    static void clickRow(View view) {
        // Climbs from the view to the first ancestor with a click listener; the view or one of its
        // parents must have one.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        // The click's posted work runs here, so callers see its effect right away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
