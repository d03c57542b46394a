/*
 * Launches one activity as a launcher would and drives it from system properties, with no
 * assertions. start hands the chosen launcher intent to use, which calls run to build each
 * activity and follow those that finish while starting another. It then taps texts and follows
 * whatever screen each tap starts. Between steps, settle advances the main looper and real time
 * together so background threads can finish.
 */
package com.drabetia.phrasebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ContentServer;

/**
 * Starts a program of this project on Robolectric, the way Android would: a launcher activity of
 * the manifest (-Dactivity=Phrasebook for the phone program, -Dactivity=MainActivity for the
 * watch, with -Dqualifiers=watch and the phone set up first by -Dphone="text,text"), following
 * each screen it hands over to. -Dclick="text,text"
 * taps the views showing those texts, one by one, as a user would. -Dcontent=stubs/content
 * starts the stand-in of the app's servers (stubs/standin) on that folder and points the app at it. Then it prints the texts of the
 * screen it reached and writes its picture to -Dpng (target/screen.png). Not a test: README says
 * how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.reset();
        // -Dcontent=folder: the stand-in of the app's servers answers from that folder
        if (System.getProperty("content") != null)
            new ContentServer(new File(System.getProperty("content")), 0).useAsProxy();
        // -Dphone=texts: the phone program is set up first, tapping those texts (for the watch)
        if (System.getProperty("phone") != null)
            use(launcher("Phrasebook"), System.getProperty("phone"));
        // -Dqualifiers: the device, such as "watch" for the watch program's screens
        if (System.getProperty("qualifiers") != null)
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        // Qualifiers are set only after the phone setup, so the phone program runs on the default
        // device. An unset -Dactivity gives "", which launcher reads as its first launcher
        // activity.
        Activity activity = use(launcher(System.getProperty("activity", "")), System.getProperty("click", ""));
        settle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid out
        // still gets a 1 by 1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A launcher activity the manifest declares: the first, or the one named. */
    private static Intent launcher(String name) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // A name matches as a class-name suffix after a dot: "Phrasebook" matches
        // com.drabetia.phrasebook.Phrasebook but not MyPhrasebook. With no match the method gives
        // null.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
            if (name.isEmpty() || info.activityInfo.name.endsWith("." + name))
                return new Intent(launcher).setClassName(pkg, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return null;
    }

    /** Starts the screen and taps the comma-separated texts on the screens it reaches. */
    private Activity use(Intent intent, String texts) throws Exception {
        // split gives [""] for an empty property and empty items for ",,". Those are dropped and
        // each remaining text is trimmed, so "Hello, Dining" taps Hello and then Dining.
        List<String> clicks = new ArrayList<>(Arrays.asList(texts.split(",")));
        clicks.removeIf(String::isEmpty);
        Activity activity = run(intent);
        while (!clicks.isEmpty()) {
            String text = clicks.remove(0).trim();
            // A showing dialog covers the screen, so its texts are searched before the activity's.
            // A text found in neither place is skipped, and the next one is tried.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? Phone.findText(dialog.getWindow().getDecorView(), text) : null;
            if (view == null)
                view = Phone.findText(activity.getWindow().getDecorView(), text);
            if (view == null)
                continue;
            Phone.clickRow(view);
            // the app may work in the background (a download, a message) before it hands over
            Intent next = null;
            // Up to four settles, each about 3 s of real sleep, wait for the tap to start another
            // activity. If none starts, later texts are searched on the same screen.
            for (int i = 0; i < 4 && next == null; i++) {
                settle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null)
                activity = run(next);
        }
        return activity;
    }

    /** Starts the activity and follows the screens it hands over to while it finishes. */
    private Activity run(Intent intent) throws Exception {
        Activity activity = null;
        // Follows at most 10 hand-overs, and goes on only while the current activity finishes and
        // has started another. One that finishes without starting anything is still returned.
        for (int hop = 0; hop < 10 && intent != null; hop++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            intent = shadowOf(activity).getNextStartedActivity();
            if (!activity.isFinishing())
                break;
        }
        return activity;
    }

    /** Lets the main thread and the app's background work run for a while. */
    private static void settle() throws InterruptedException {
        // Each of 100 rounds moves the looper's clock 30 ms and sleeps 30 ms, so posted work up to
        // 3 s ahead runs and other threads get about 3 s too.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view or one under a hidden parent, so whole hidden
        // branches are left out, and empty texts print nothing.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
