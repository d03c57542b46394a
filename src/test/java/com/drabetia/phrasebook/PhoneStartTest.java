package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {
    @Before
    public void setUp() {
        Phone.reset();
    }

    @Test
    public void firstStartPicksALanguageThenShowsTheScenarioMenu() {
        Phrasebook launcher = Robolectric.buildActivity(Phrasebook.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LanguageSetting.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        LanguageSetting trampoline = Robolectric.buildActivity(LanguageSetting.class, next).setup().get();
        next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(Phrasebook.class.getName(), next.getComponent().getClassName());

        // no learn language yet: the home screen sends the user to pick one
        Phrasebook home = Robolectric.buildActivity(Phrasebook.class, next).setup().get();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(LanguageSetting.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        LanguageSetting picker = Robolectric.buildActivity(LanguageSetting.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View french = Phone.findText(picker.getWindow().getDecorView(), "French");
        assertNotNull(french);
        assertNull(Phone.findText(picker.getWindow().getDecorView(), "English (US)"));
        Phone.clickRow(french);
        assertEquals("fr", SharedClass.getLearnLanguageSetting(picker));
        next = shadowOf(picker).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("start", true));

        Phrasebook started = Phone.startHome(next);
        RecyclerView scenarios = started.findViewById(R.id.scenario_list);
        assertEquals(8, scenarios.getAdapter().getItemCount());
        assertNotNull(Phone.findText(started.getWindow().getDecorView(), "Greetings"));
        assertEquals(View.GONE, started.findViewById(R.id.splash).getVisibility());
    }

    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
