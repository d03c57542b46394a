/*
 * Robolectric tests of the phrase lists opened from a French-learning home screen: scenarios,
 * search, playing and recording a phrase, favourites and paid locks. Each test starts from
 * Phone.reset() and a loaded home screen, and openScenario() brings a scenario's phrases onto page
 * 0 as a LearnerFragment. Tests act through clicks, options items, context menus and touch events,
 * then check both the views and what SharedClass.helper stores. Two tests run with the large
 * qualifier, where scenarios and favourites open in a TabActivity of their own instead of on a
 * page.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhraseListTest {
    /**
     * Rebuilt in setUp for each test and replaced when a test needs a home screen that reads new
     * preferences.
     */
    private Phrasebook home;

    @Before
    public void setUp() {
        Phone.reset();
        home = Phone.home("fr");
    }

    private View screen() {
        return home.getWindow().getDecorView();
    }

    /**
     * Finds the scenario by its US English title in the first category, scrolls the menu so its
     * row is bound, clicks it and returns the phrase list now on page 0. A name not in that
     * category leaves the menu unscrolled, and findText then returns null.
     */
    private LearnerFragment openScenario(String name) {
        ScenarioBean[] beans = SharedClass.phrasebean.getCategoryBeanArray()[0].getScenarioBeanArray();
        for (int i = 0; i < beans.length; i++)
            if (beans[i].getTitle("en_US").equals(name))
                ((RecyclerView) home.findViewById(R.id.scenario_list)).scrollToPosition(i);
        Phone.idle();
        Phone.clickRow(Phone.findText(screen(), name));
        Phone.idle();
        return Phone.page(home, 0);
    }

    @Test
    public void theSearchMoreRowKeepsItsSizeWhenBoundAgain() {
        // The font size is written before a new home screen is built, because that screen reads it
        // on start.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("font_size", 3).commit();
        home = Phone.home("fr");
        // The suggestion button fills the list with suggestions that end in the "Search more
        // phrases" row.
        home.findViewById(R.id.suggestion).performClick();
        Phone.idle();
        TextView more = (TextView) Phone.findText(screen(), "Search more phrases");
        float size = more.getTextSize();
        View list = more;
        // Climbs from the row's text to the RecyclerView that holds it, to reach its adapter.
        while (!(list instanceof RecyclerView))
            list = (View) list.getParent();
        ((RecyclerView) list).getAdapter().notifyDataSetChanged();
        Phone.idle();
        // Compared within 0.01 px, since sizes are floats.
        assertEquals(size, ((TextView) Phone.findText(screen(), "Search more phrases")).getTextSize(), 0.01f);
    }

    @Test
    public void aScenarioOpensItsPhrasesAndBackReturnsToTheMenu() {
        LearnerFragment list = openScenario("Greetings");
        assertEquals("Greetings", ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(0).getText());
        Phone.clickRow(Phone.findText(list.getView(), "Hello"));
        assertNotNull(Phone.findText(list.getView(), "Bonjour"));
        // The opened term is the one just expanded; "Hello" has id 1.
        assertEquals("1", list.getOpenedTerm().getId());

        home.getOnBackPressedDispatcher().onBackPressed();
        Phone.idle();
        // Back closes the scenario and puts the scenario menu back on page 0.
        assertTrue(Phone.page(home, 0) instanceof MenuScenarioFragment);
        assertEquals("Phrases", ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(0).getText());
        // the menu page has its options menu again
        assertNotNull(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.setting_option));
    }

    @Test
    public void copyOffersThePhraseAndItsTranslation() {
        LearnerFragment list = openScenario("Greetings");
        Phone.clickRow(Phone.findText(list.getView(), "Hello"));
        // the overflow's "Copy" opens the context menu on its button
        View button = list.getOpenedTerm().getChildView().findViewById(R.id.btn_overflow);
        // The button gets a context menu only once registered, so registering comes before
        // opening.
        home.registerForContextMenu(button);
        home.openContextMenu(button);
        Phone.idle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two choices: item 0 the phrase as read, item 1 its French translation.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Hello", items.getAdapter().getItem(0).toString());
        assertEquals("Bonjour", items.getAdapter().getItem(1).toString());
    }

    @Test
    public void thePlayButtonPlaysThePhrase() throws Exception {
        // With auto play off, no player is made on opening, so the player found later comes from
        // the button.
        SharedClass.setAutoPlay(home, false);
        LearnerFragment list = openScenario("Greetings");
        Phone.clickRow(Phone.findText(list.getView(), "Thank you"));
        Term term = list.getOpenedTerm();
        assertNull(term.getMP(false));
        term.getChildView().findViewById(R.id.btn_sound).performClick();
        // Polls up to 300 times, each a 10 ms sleep and 10 ms of looper time, so about 3 s at
        // most, until a player exists and plays.
        for (int i = 0; i < 300 && (term.getMP(false) == null || !term.getMP(false).isPlaying()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // On failure the message shows the player and the state of its shadow.
        assertTrue("" + term.getMP(false) + " " + (term.getMP(false) == null ? "" : shadowOf(term.getMP(false)).getState()), term.getMP(false).isPlaying());
        // The phrase "Thank you" plays the sound file fr_2.
        assertEquals("fr_2", term.getSoundFile());
    }

    @Test
    public void theRecordButtonRecordsAndStops() {
        // With the permission granted beforehand, the first click records at once instead of
        // asking.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SharedClass.setAutoPlay(home, false);
        LearnerFragment list = openScenario("Greetings");
        Phone.clickRow(Phone.findText(list.getView(), "Hello"));
        View record = list.getOpenedTerm().getChildView().findViewById(R.id.btn_record);
        // The first click starts recording and creates the recorder; the second stops it and
        // clears the recorder.
        record.performClick();
        assertTrue(list.isRecording);
        assertNotNull(list.recorder);
        record.performClick();
        Phone.idle();
        assertFalse(list.isRecording);
        assertNull(list.recorder);
        // After stopping, the mark that a recording exists is shown on the phrase.
        assertEquals(View.VISIBLE, list.getOpenedTerm().getView().findViewById(R.id.record_exist).getVisibility());
    }

    @Test
    public void aFavouriteShowsOnTheFavouritesTab() {
        LearnerFragment list = openScenario("Dining");
        Phone.clickRow(Phone.findText(list.getView(), "Water, please"));
        // The favourite button stores the opened phrase, id 4 ("Water, please"), as a French
        // favourite.
        list.getOpenedTerm().getView().findViewById(R.id.btn_addfavourite).performClick();
        Phone.idle();
        assertTrue(SharedClass.helper.isFavourite("4", "fr"));

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        Phone.idle();
        View favourites = ((LearnerFragment) Phone.page(home, 1)).getView();
        assertNotNull(Phone.findText(favourites, "Water, please"));
        assertNotNull(Phone.findText(favourites, "Favourites (1)"));
    }

    @Test
    public void favouritesAreReorderedAndDeleted() {
        // Ids 1, 2 and 3 are "Hello", "Thank you" and "The menu, please", stored in this order.
        SharedClass.helper.addFav("1", "fr");
        SharedClass.helper.addFav("2", "fr");
        SharedClass.helper.addFav("3", "fr");
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        Phone.idle();
        LearnerFragment favourites = Phone.page(home, 1);

        // The edit option is selected in pairs: the first enters edit mode, the second leaves it
        // and saves the order.
        favourites.onOptionsItemSelected(new RoboMenuItem(R.id.edit_option));
        Phone.idle();
        // dragging "Hello" below "Thank you", as the touch helper reports it
        ((TermListAdapter) ((RecyclerView) favourites.getView().findViewById(R.id.list)).getAdapter()).onItemMove(1, 2);
        favourites.onOptionsItemSelected(new RoboMenuItem(R.id.edit_option));
        assertEquals("2|1|3", SharedClass.helper.getFavouriteList("fr"));

        favourites.onOptionsItemSelected(new RoboMenuItem(R.id.edit_option));
        Phone.idle();
        View row = Phone.findText(favourites.getView(), "The menu, please");
        // Climbs from the phrase's text to the row that holds its delete button.
        while (row.findViewById(R.id.del) == null)
            row = (View) row.getParent();
        row.findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("2|1", SharedClass.helper.getFavouriteList("fr"));

        // a row swiped to the side leaves the list and the favourites
        RecyclerView rows = favourites.getView().findViewById(R.id.list);
        // Adapter position 1 holds "Thank you" (id 2), so a swipe there leaves only "1".
        View swiped = rows.findViewHolderForAdapterPosition(1).itemView;
        // Touch points are in the list's own coordinates, at the vertical middle of the row.
        float y = swiped.getTop() + swiped.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down at x 10, then ten moves 20 ms apart, each a tenth of the list's width further
        // right, then up a full width away at 220 ms; a fast, wide drag the touch helper takes as
        // a swipe.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++)
            rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, 10 + i * rows.getWidth() / 10f, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 10 + rows.getWidth(), y, 0));
        Phone.idle();
        assertEquals("1", SharedClass.helper.getFavouriteList("fr"));
        // The header count falls to 1 along with the stored list.
        assertNotNull(Phone.findText(favourites.getView(), "Favourites (1)"));
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheFavouritesOpenInTheirOwnScreen() {
        SharedClass.helper.addFav("2", "fr");
        ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // On a large screen the favourites tab starts a TabActivity with favourite=true instead of
        // showing page 1.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("favourite", false));
        TabActivity favourites = Robolectric.buildActivity(TabActivity.class, started).setup().get();
        Phone.idle();
        LearnerFragment list = (LearnerFragment) favourites.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The list there comes from the layout, not from a fragment transaction.
        assertTrue(list.isInLayout());
        assertNotNull(Phone.findText(list.getView(), "Thank you"));
        assertNotNull(Phone.findText(list.getView(), "Favourites (1)"));
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenAScenarioOpensInItsOwnScreen() {
        Phone.clickRow(Phone.findText(screen(), "Greetings"));
        // The home screen stays on the scenario menu while the scenario opens in the started
        // TabActivity.
        assertTrue(Phone.page(home, 0) instanceof MenuScenarioFragment);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), started.getComponent().getClassName());
        TabActivity scenario = Robolectric.buildActivity(TabActivity.class, started).setup().get();
        Phone.idle();
        LearnerFragment list = (LearnerFragment) scenario.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertNotNull(Phone.findText(list.getView(), "Hello"));
    }

    @Test
    public void searchFindsAPhraseInEitherLanguage() {
        LearnerFragment list = openScenario("Greetings");
        // Search covers all scenarios, not only the opened one: "museum" finds a Sightseeing
        // phrase from Greetings.
        list.startSearch("museum");
        Phone.idle();
        assertNotNull(Phone.findText(list.getView(), "Where is the museum?"));
        // "Gare" matches the French text, showing search looks at the translation as well.
        list.startSearch("Gare");
        Phone.idle();
        assertNotNull(Phone.findText(list.getView(), "Where is the station?"));
        assertNull(Phone.findText(list.getView(), "Where is the museum?"));
        // French has no reading, so its language code is not searched
        list.startSearch("fr");
        Phone.idle();
        assertNull(Phone.findText(list.getView(), "Hello"));

        // a phrase found in a paid scenario stays locked, though the search began in a free one
        list.startSearch("museum");
        Phone.idle();
        Phone.clickRow(Phone.findText(list.getView(), "Where is the museum?"));
        assertEquals(InAppDialog2.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The locked phrase never expands, so its French text is not shown.
        assertNull(Phone.findText(list.getView(), "Où est le musée ?"));
    }

    @Test
    public void aPhraseOfAPaidScenarioOpensTheUnlockDialogWhenUnpaid() {
        // Precondition: after setUp the user is not pro, so paid scenarios are locked.
        assertFalse(SharedClass.pro);
        LearnerFragment list = openScenario("Sightseeing");
        Phone.clickRow(Phone.findText(list.getView(), "Where is the museum?"));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppDialog2.class.getName(), started.intent.getComponent().getClassName());
        // The unlock dialog is started with request code 400, which the result is later matched
        // against.
        assertEquals(400, started.requestCode);
        assertNull(Phone.findText(list.getView(), "Où est le musée ?"));
    }
}
