package com.drabetia.phrasebook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Test helpers: the app's statics reset, the home screen run until it has loaded, views by text. */
class Phone {
    static void reset() {
        SharedClass.phrasebean = null;
        SharedClass.suggestionList = null;
        SharedClass.helper = null;
        SharedClass.pending = false;
        SharedClass.biller = null;
        SharedClass.pro = true;
    }

    /** Starts Phrasebook with the intent and runs it until its data is loaded and the splash is gone. */
    static Phrasebook startHome(Intent intent) {
        Phrasebook home = Robolectric.buildActivity(Phrasebook.class, intent).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            View splash = home.findViewById(R.id.splash);
            if (splash != null && splash.getVisibility() == View.GONE && !SharedClass.pending)
                break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static View findText(View view, String text) {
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
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
