/*
 * Runs the watch program under the watch qualifier, with the languages set as the phone's user
 * would have them. MainActivity lists scenarios and starts ContentActivity for a tap, a voice
 * search or the favourites. MessageRunnable threads and WearListenerService carry requests and
 * answers between watch and phone. Robolectric only records started activities, so each test picks
 * up the intent with waitForStart and builds the next screen itself. Because answers arrive on
 * other threads, every check polls: Phone.idle, then a short real sleep, until a fixed count runs
 * out.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.wearable.view.GridViewPager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        // The stored "en_US" is read back on the watch as prefer_lang "en", as
        // initFillsTheScenarioListFromThePhonesAnswer checks.
        SharedClass.setPreferredLanguage(RuntimeEnvironment.getApplication(), "en_US");
    }

    /** Runs the main thread and the message threads until the text shows, for up to 10 s. */
    static View waitFor(Activity activity, String text) throws InterruptedException {
        // Each of 200 rounds idles and then sleeps 20 ms. After that null is returned, so the
        // caller's assertNotNull fails instead of the test hanging.
        for (int i = 0; i < 200; i++) {
            Phone.idle();
            View view = Phone.findText(activity.getWindow().getDecorView(), text);
            if (view != null)
                return view;
            Thread.sleep(20);
        }
        return null;
    }

    private MainActivity startWatch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(waitFor(main, "Greetings"));
        return main;
    }

    /** The next screen the watch starts for the content, passing the confirmations by. */
    private Intent waitForStart(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes each intent it returns, so started screens that are not
        // ContentActivity, such as a confirmation, are dropped while waiting.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ContentActivity.class.getName()))
                return next;
            Phone.idle();
            Thread.sleep(20);
        }
        return null;
    }

    private ContentActivity openScenario(MainActivity main, String name) throws Exception {
        Phone.clickRow(Phone.findText(main.getWindow().getDecorView(), name));
        Intent next = waitForStart(main);
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        // ContentActivity is built from the recorded intent, since Robolectric does not start it.
        return Robolectric.buildActivity(ContentActivity.class, next).setup().get();
    }

    @Test
    public void aScenarioOpensAsCardsAndATapPlaysThePhraseOnThePhone() throws Exception {
        List<ShadowMediaPlayer> played = new ArrayList<>();
        // Each MediaPlayer created is recorded, so the list's size counts the phrases played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        ContentActivity cards = openScenario(startWatch(), "Dining");
        assertNotNull(waitFor(cards, "The menu, please"));
        assertNotNull(Phone.findText(cards.getWindow().getDecorView(), "La carte, s'il vous plaît"));
        Phone.clickRow(Phone.findText(cards.getWindow().getDecorView(), "The menu, please"));
        for (int i = 0; i < 200 && played.isEmpty(); i++) {
            Phone.idle();
            Thread.sleep(20);
        }
        // Exactly one player, with a data source set, for the tapped card.
        assertEquals(1, played.size());
        assertNotNull(played.get(0).getDataSource());
    }

    @Test
    public void theCardsComeBackWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = startWatch();
        Phone.clickRow(Phone.findText(main.getWindow().getDecorView(), "Dining"));
        ActivityController<ContentActivity> cards = Robolectric.buildActivity(ContentActivity.class, waitForStart(main)).setup();
        assertNotNull(waitFor(cards.get(), "The menu, please"));
        // Moves the pager to column 2 of row 0 first, so the screen is recreated away from its
        // first card and must still rebuild the cards.
        cards.get().<GridViewPager>findViewById(R.id.pager).setCurrentItem(0, 2);
        cards.recreate();
        assertNotNull(waitFor(cards.get(), "The menu, please"));
    }

    @Test
    public void thePhonePlaysASoundAgainAfterAShortRequest() throws Exception {
        List<ShadowMediaPlayer> played = new ArrayList<>();
        // a player used in a state it may not be in throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            played.add(shadow);
        });
        MainActivity main = startWatch();
        // Each request waits up to 50 rounds for a new player. "fr" makes none and times out, and
        // the second "fr_1" must make a fresh player, giving two in all.
        for (String request : new String[] {"fr_1", "fr", "fr_1"}) {
            int before = played.size();
            new Thread(new MessageRunnable(main, "play", request, false, null)).start();
            for (int i = 0; i < 50 && played.size() == before; i++) {
                Phone.idle();
                Thread.sleep(20);
            }
        }
        assertEquals(2, played.size());
        assertTrue(played.get(1).getDataSource() != null);
    }

    @Test
    public void aClosedWatchScreenNoLongerTakesThePhonesAnswers() throws Exception {
        ActivityController<MainActivity> watch = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = watch.get();
        assertNotNull(waitFor(main, "Greetings"));
        // The screen is destroyed and init cleared before an init broadcast is sent. init staying
        // false shows the receiver went away with the screen.
        watch.pause().stop().destroy();
        main.init = false;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Intent.ACTION_SEND).putExtra("type", "init").putExtra("message", ""));
        Phone.idle();
        assertFalse(main.init);
    }

    @Test
    public void aPhraseAddedToTheFavouritesComesBackAsCards() throws Exception {
        MainActivity main = startWatch();
        ContentActivity cards = openScenario(main, "Greetings");
        assertNotNull(waitFor(cards, "Hello"));
        GridViewPager pager = cards.findViewById(R.id.pager);
        pager.setCurrentItem(0, 2);
        Phone.clickRow(waitFor(cards, "Add to favourites"));
        // helper is checked for null first, as it may not be set yet. The loop waits until phrase
        // "1" is a French favourite.
        for (int i = 0; i < 200 && (SharedClass.helper == null || !SharedClass.helper.isFavourite("1", "fr")); i++) {
            Phone.idle();
            Thread.sleep(20);
        }
        assertTrue(SharedClass.helper.isFavourite("1", "fr"));

        Phone.clickRow(Phone.findText(main.getWindow().getDecorView(), "Favourites"));
        Intent favourites = waitForStart(main);
        assertTrue(favourites.getBooleanExtra("fav", false));
        // The favourites screen is started with fav true and list "1", the id just added.
        assertEquals("1", favourites.getStringExtra("list"));
        ContentActivity favouriteCards = Robolectric.buildActivity(ContentActivity.class, favourites).setup().get();
        assertNotNull(waitFor(favouriteCards, "Hello"));
    }

    @Test
    public void voiceSearchFindsAPhraseOrSaysNoResults() throws Exception {
        MainActivity main = startWatch();
        // Request code 100 with the recogniser result "merci" starts ContentActivity on the match,
        // Thank you.
        main.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("merci"))));
        ContentActivity found = Robolectric.buildActivity(ContentActivity.class, waitForStart(main)).setup().get();
        assertNotNull(waitFor(found, "Thank you"));

        main.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("zzz"))));
        ContentActivity none = Robolectric.buildActivity(ContentActivity.class, waitForStart(main)).setup().get();
        Phone.idle();
        // With "zzz" the started screen finds nothing, toasts R.string.no_results and finishes.
        assertEquals(none.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /**
     * Feeds heard to the cards screen as a recogniser result under request code 100, and returns
     * the toast it shows.
     */
    private static String score(ContentActivity cards, String heard) {
        cards.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList(heard))));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void thePronunciationIsScored() throws Exception {
        // "La carte, s'il vous plaît": the phrase's own words, as a recogniser returns them
        ContentActivity cards = openScenario(startWatch(), "Dining");
        assertNotNull(waitFor(cards, "The menu, please"));
        // Case and the comma don't count, since "la carte s'il vous plaît" scores perfect. One
        // letter short scores close, and another phrase scores try again.
        assertEquals("Score: perfect", score(cards, "la carte s'il vous plaît"));
        assertEquals("Score: close", score(cards, "la carte s'il vous plai"));
        assertEquals("Score: try again", score(cards, "merci"));
    }

    @Test
    public void thePhonesAnswersAreStoredOnTheWatch() throws Exception {
        WearListenerService phone = Robolectric.buildService(WearListenerService.class).create().get();
        SharedClass.setShowPhonetic(phone, true);
        // an answer for another node does not reach the watch
        Thread other = new Thread(new MessageRunnable(phone, "phonetic", "false", null, "tablet"));
        other.start();
        other.join();
        Thread.sleep(200);
        Phone.idle();
        // The join, the 200 ms sleep and an idle give the ignored answer time to land before
        // show_phonetic is checked.
        assertEquals(true, SharedClass.show_phonetic);
        Thread answer = new Thread(new MessageRunnable(phone, "phonetic", "false", null, "watch"));
        answer.start();
        for (int i = 0; i < 200 && SharedClass.show_phonetic; i++) {
            Phone.idle();
            Thread.sleep(20);
        }
        assertEquals(false, SharedClass.show_phonetic);
        // The answer is stored in the default shared preferences as well as the static field. The
        // default true passed to getBoolean would show if it were missing.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(phone).getBoolean("show_phonetic", true));
    }

    @Test
    public void openOnPhoneStartsThePhoneProgram() throws Exception {
        MainActivity main = startWatch();
        new Thread(new MessageRunnable(main, "open", "", true, null)).start();
        Intent started = null;
        // Polls the application's started activities, dropping each that is not Phrasebook, until
        // the phone program appears or 200 rounds pass.
        for (int i = 0; i < 200 && (started == null || !started.getComponent().getClassName().equals(Phrasebook.class.getName())); i++) {
            Phone.idle();
            Thread.sleep(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Phrasebook.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void initFillsTheScenarioListFromThePhonesAnswer() throws Exception {
        // Only create runs here, so the check below shows the phrases are loaded in onCreate.
        ActivityController<MainActivity> watch = Robolectric.buildActivity(MainActivity.class).create();
        // the watch loads its own phrases, before the phone has answered
        assertNotNull(SharedClass.phrasebean);
        MainActivity main = watch.start().postCreate(null).resume().visible().get();
        assertNotNull(waitFor(main, "Greetings"));
        assertNotNull(Phone.findText(main.getWindow().getDecorView(), "Favourites"));
        assertEquals("fr", SharedClass.learn_lang);
        assertEquals("en", SharedClass.prefer_lang);

        // the phone's user picks another language to learn
        WearListenerService phone = Robolectric.buildService(WearListenerService.class).create().get();
        // A learn_lang answer of "ja" addressed to the watch node changes SharedClass.learn_lang.
        new Thread(new MessageRunnable(phone, "learn_lang", "ja", null, "watch")).start();
        for (int i = 0; i < 200 && !SharedClass.learn_lang.equals("ja"); i++) {
            Phone.idle();
            Thread.sleep(20);
        }
        assertEquals("ja", SharedClass.learn_lang);
    }
}
