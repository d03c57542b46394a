package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "watch")
public class WatchTest {
    @Before
    public void setUp() {
        Phone.reset();
        // the watch's screens draw at once (only the phone's splash holds its first frames)
        ShadowChoreographer.setPaused(false);
        // the phone's user learns French and reads English
        SharedClass.setLearnLanguage(RuntimeEnvironment.getApplication(), "fr");
        SharedClass.setPreferredLanguage(RuntimeEnvironment.getApplication(), "en_US");
    }

    /** Runs the main thread and the message threads until the text shows, for up to 10 s. */
    static View waitFor(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Phone.idle();
            View view = Phone.findText(activity.getWindow().getDecorView(), text);
            if (view != null)
                return view;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void initFillsTheScenarioListFromThePhonesAnswer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(waitFor(main, "Greetings"));
        assertNotNull(Phone.findText(main.getWindow().getDecorView(), "Favourites"));
        assertEquals("fr", SharedClass.learn_lang);
        assertEquals("en", SharedClass.prefer_lang);
    }
}
