/*
 * Robolectric tests of how the app starts: which screen a user with no, invalid or valid languages
 * lands on, and what the home screen shows after loading. Each test starts from Phone.reset(), so
 * no phrasebook or language state carries over. Activities are built by hand from the intent the
 * last one started, which checks each hand-off: launcher, LanguageSetting, home screen, language
 * picker, home again. Other tests cover locked paid scenarios for a German speaker learning US
 * English, the WheelDialog choice of native language, and the two-press back exit.
 */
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
import android.widget.ListView;
import android.widget.TextView;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStartTest {
    @Before
    public void setUp() {
        Phone.reset();
    }

    @Test
    public void firstStartPicksALanguageThenShowsTheScenarioMenu() {
        // Built with no intent, as from the launcher; with no languages stored it must send the
        // user on and finish.
        Phrasebook launcher = Robolectric.buildActivity(Phrasebook.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LanguageSetting.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // The first LanguageSetting passes straight on to Phrasebook without showing a choice.
        LanguageSetting trampoline = Robolectric.buildActivity(LanguageSetting.class, next).setup().get();
        next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(Phrasebook.class.getName(), next.getComponent().getClassName());

        // no learn language yet: the home screen sends the user to pick one
        Phrasebook home = Robolectric.buildActivity(Phrasebook.class, next).setup().get();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(LanguageSetting.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        LanguageSetting picker = Robolectric.buildActivity(LanguageSetting.class, next).setup().get();
        // The picker's list fills after start, so the looper runs before its rows are searched.
        Phone.idle();
        View french = Phone.findText(picker.getWindow().getDecorView(), "French");
        assertNotNull(french);
        // English (US) is not among the rows the picker shows here.
        assertNull(Phone.findText(picker.getWindow().getDecorView(), "English (US)"));
        Phone.clickRow(french);
        // Clicking the row stores its code, "fr" for French, as the learn language at once.
        assertEquals("fr", SharedClass.getLearnLanguageSetting(picker));
        next = shadowOf(picker).getNextStartedActivity();
        // The picker's intent carries start=false; the default true makes the assertion fail if
        // the extra is missing.
        assertFalse(next.getBooleanExtra("start", true));

        Phrasebook started = Phone.startHome(next);
        RecyclerView scenarios = started.findViewById(R.id.scenario_list);
        // All 8 scenarios of the menu are in the list adapter, not only the rows on screen.
        assertEquals(8, scenarios.getAdapter().getItemCount());
        assertNotNull(Phone.findText(started.getWindow().getDecorView(), "Greetings"));
        assertEquals(View.GONE, started.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void aGermanLearningEnglishUsHasTheFreeScenariosOpenAndTheRestLocked() {
        SharedClass.setLearnLanguage(RuntimeEnvironment.getApplication(), "en_US");
        SharedClass.setPreferredLanguage(RuntimeEnvironment.getApplication(), "de");
        // German as the read language makes scenario and phrase titles German, so rows are found
        // by their German text.
        Phrasebook home = Phone.startHome(new Intent(RuntimeEnvironment.getApplication(), Phrasebook.class).putExtra("start", false));
        View dining = Phone.findText(home.getWindow().getDecorView(), "Essen");
        // The lock icon sits beside the title in the same parent; GONE means the Dining scenario
        // is free.
        assertEquals(View.GONE, ((View) dining.getParent()).findViewById(R.id.scenario_lock).getVisibility());
        Phone.clickRow(dining);
        Phone.idle();
        LearnerFragment list = Phone.page(home, 0);
        // Expanding a phrase shows its translation in the learn language, US English here.
        Phone.clickRow(Phone.findText(list.getView(), "Die Speisekarte, bitte"));
        assertNotNull(Phone.findText(list.getView(), "The menu, please"));

        home.getOnBackPressedDispatcher().onBackPressed();
        ((RecyclerView) home.findViewById(R.id.scenario_list)).scrollToPosition(7);
        Phone.idle();
        Phone.clickRow(Phone.findText(home.getWindow().getDecorView(), "Sehenswürdigkeiten"));
        Phone.idle();
        list = Phone.page(home, 0);
        Phone.clickRow(Phone.findText(list.getView(), "Wo ist das Museum?"));
        // The Sightseeing phrase is locked, so the click starts InAppDialog2 for a result instead
        // of expanding.
        assertEquals(InAppDialog2.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void wheelDialogDoneStoresTheNativeLanguage() {
        WheelDialog wheel = Robolectric.buildActivity(WheelDialog.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.choice_container);
        // The item position is the index of "de" in the preferred list, and the same number is
        // given as the item id.
        int german = SharedClass.getPreferredLanguageList(wheel).indexOf("de");
        choices.performItemClick(choices, german, german);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("de", SharedClass.getPreferredLanguageSetting(wheel));
        // The chosen language is moved to the front of the preferred list.
        assertEquals("de", SharedClass.getPreferredLanguageList(wheel).get(0));
        assertTrue(wheel.isFinishing());
    }

    @Test
    public void anInvalidLanguagePairGoesBackToTheLanguageChoice() {
        // Three pairs are rejected (empty learn language, the same language twice, and two Chinese
        // scripts), and only fr with en_US passes.
        String[][] pairs = {{"", "en_US"}, {"fr", "fr"}, {"zh_Hans", "zh_Hant"}, {"fr", "en_US"}};
        for (String[] pair : pairs) {
            Phone.reset();
            SharedClass.setLearnLanguage(RuntimeEnvironment.getApplication(), pair[0]);
            SharedClass.setPreferredLanguage(RuntimeEnvironment.getApplication(), pair[1]);
            Phrasebook home = Robolectric.buildActivity(Phrasebook.class,
                    new Intent(RuntimeEnvironment.getApplication(), Phrasebook.class).putExtra("start", false)).setup().get();
            Intent next = shadowOf(home).getNextStartedActivity();
            boolean valid = pair[0].equals("fr") && pair[1].equals("en_US");
            // The pair is the failure message; a pair counts as sent back when LanguageSetting was
            // started and the screen finishes.
            assertEquals(pair[0] + "/" + pair[1], !valid, next != null && next.getComponent().getClassName().equals(LanguageSetting.class.getName()));
            assertEquals(!valid, home.isFinishing());
            // Runs posted work of this screen before the next reset clears the statics.
            Phone.idle();
        }
    }

    @Test
    public void backTwiceLeavesTheHomeScreen() {
        Phrasebook home = Phone.home("fr");
        // has_close_action is a static that reset() does not clear, so it is set back to false at
        // the end.
        SharedClass.has_close_action = true;
        home.getOnBackPressedDispatcher().onBackPressed();
        // The first back press shows the exit toast and leaves the screen open.
        assertEquals(home.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
        SharedClass.has_close_action = false;
    }

    /**
     * Delegates to JUnit, since assertNull has no static import in this file.
     */
    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
