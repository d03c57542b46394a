/*
 * Exercises SharedClass's static helpers with a plain Robolectric activity as the Context. It
 * covers emptying a fragment back stack, storing the learned and native languages and reading them
 * back as locale codes, and loading the shipped data into scenario beans, terms and the suggestion
 * list.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedClassTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loaded data lives in static fields that outlive a test, so they are cleared here.
        // Because helper is cleared too, the data test must create a DataHelper before
        // dataInitialization.
        SharedClass.phrasebean = null;
        SharedClass.suggestionList = null;
        SharedClass.helper = null;
    }

    @Test
    public void clearingTheBackStackPopsEveryEntry() {
        // A FragmentActivity is built because the plain activity has no support FragmentManager.
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        for (int i = 0; i < 4; i++) {
            fm.beginTransaction().add(new Fragment(), "page" + i).addToBackStack(null).commit();
            // Each add runs at once, so four separate entries sit on the stack before
            // clearBackStack must pop them all.
            fm.executePendingTransactions();
        }
        SharedClass.clearBackStack(fm);
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void storedLanguagesComeBackMapped() {
        // nothing stored: the native language follows the device locale
        assertEquals("en_US", SharedClass.getPreferredLanguageSetting(activity));
        assertEquals("", SharedClass.getLearnLanguageSetting(activity));

        SharedClass.setLearnLanguage(activity, "en");
        SharedClass.setPreferredLanguage(activity, "es");
        // Short codes read back mapped: "en" as "en_US" and "es" as "es_ES", while "zh_Hant" stays
        // as given.
        assertEquals("en_US", SharedClass.getLearnLanguageSetting(activity));
        assertEquals("es_ES", SharedClass.getPreferredLanguageSetting(activity));

        SharedClass.setLearnLanguage(activity, "zh_Hant");
        assertEquals("zh_Hant", SharedClass.getLearnLanguageSetting(activity));
    }

    @Test
    public void shippedDataLoadsIntoScenariosAndTerms() {
        SharedClass.setLearnLanguage(activity, "fr");
        SharedClass.setPreferredLanguage(activity, "en_US");
        SharedClass.helper = new DataHelper(activity);
        SharedClass.dataInitialization(activity);

        String[] files = activity.getResources().getStringArray(R.array.array_scenarios_filename);
        ScenarioBean[] scenarios = SharedClass.phrasebean.getCategoryBeanArray()[0].getScenarioBeanArray();
        // The first category holds one scenario per shipped file name, and none may be null.
        assertEquals(files.length, scenarios.length);
        for (ScenarioBean scenario : scenarios)
            assertNotNull(scenario);
        assertEquals("Greetings", scenarios[0].getTitle("en_US"));
        assertEquals("Salutations", scenarios[0].getTitle("fr"));
        assertEquals("Saludos", scenarios[0].getTitle("es_LA"));

        // Term "1" with French learned and US English read, index 0: the term comes back in the
        // read language and the translation in the learned one. The call also fills
        // suggestionList.
        Term term = SharedClass.retrivalTerm("1", "fr", "en_US", 0, activity);
        assertEquals("Hello", term.getTerm());
        assertEquals("Bonjour", term.getTranslate());
        assertEquals("sc1", term.getScenario());
        assertFalse(SharedClass.suggestionList.isEmpty());

        // the first seven of the purchase order are free, the rest wait for a purchase
        assertEquals("unlock", scenarios[0].getType());
        assertTrue(scenarios[0].getUnlock("fr"));
        assertEquals("upgrade", scenarios[files.length - 1].getType());
        assertFalse(scenarios[files.length - 1].getUnlock("fr"));
        assertFalse(SharedClass.pro);
    }
}
