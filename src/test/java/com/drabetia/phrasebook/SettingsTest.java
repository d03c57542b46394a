/*
 * Drives the phone program's screens under Robolectric and checks what each hands on. The Setting
 * screen's toggles land in SharedClass's static flags, and the phrase list then reads those flags.
 * Info loads a page into its WebView and offers Back in the overflow menu. InAppDialog2 returns
 * the tapped offer as a result code and extras, and a purchase that cannot complete leaves the app
 * unpaid. Every click is followed by Phone.idle, so posted work and fragment changes have run
 * before anything is read.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Before
    public void setUp() {
        Phone.reset();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition gives null for a row that is not laid
     * out, and idles so that layout happens. After the click and a second idle, it returns what
     * Phone.page gives for index 0.
     */
    private LearnerFragment openScenario(Phrasebook home, int position) {
        ((RecyclerView) home.findViewById(R.id.scenario_list)).scrollToPosition(position);
        Phone.idle();
        RecyclerView.ViewHolder holder = ((RecyclerView) home.findViewById(R.id.scenario_list)).findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        Phone.idle();
        return Phone.page(home, 0);
    }

    @Test
    public void aSettingChangedThereIsWhatThePhraseListReads() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        Phone.idle();
        // The asserts read SharedClass right after the clicks, with no idle between, so each
        // toggle writes its static field at once.
        setting.findViewById(R.id.show_phonetic).performClick();
        setting.findViewById(R.id.parent_control).performClick();
        assertFalse(SharedClass.show_phonetic);
        assertTrue(SharedClass.parent_control);

        Phrasebook home = Phone.home("ja");
        LearnerFragment greetings = openScenario(home, 0);
        // Opening the row shows the Japanese text, and with show_phonetic off the romanised
        // spelling must not appear.
        Phone.clickRow(Phone.findText(greetings.getView(), "Hello"));
        assertNotNull(Phone.findText(greetings.getView(), "こんにちは"));
        assertNull(Phone.findText(greetings.getView(), "konnichiwa"));
        // The search still finds Hello by the hidden romanisation, so the setting changes what is
        // drawn, not what is searched.
        greetings.startSearch("konnichiwa");
        Phone.idle();
        assertNotNull(Phone.findText(greetings.getView(), "Hello"));
        // Back leaves the Greetings page for the scenario list before the next scenario is opened.
        home.getOnBackPressedDispatcher().onBackPressed();
        Phone.idle();
        // parental control leaves out the phrases that are not marked family-safe
        LearnerFragment emergency = openScenario(home, 6);
        assertNull(Phone.findText(emergency.getView(), "Help!"));
    }

    @Test
    public void infoShowsTheTwitterPageAndItsMenuGoesBack() {
        SharedClass.loadConfig(Robolectric.buildActivity(Activity.class).setup().get());
        Info info = Robolectric.buildActivity(Info.class,
                new Intent(RuntimeEnvironment.getApplication(), Info.class).putExtra("target", "twitter")).setup().get();
        Phone.idle();
        WebView web = info.findViewById(R.id.web_content);
        // The "target" extra "twitter" chooses both the URL, R.string.twit_link, and the window
        // title.
        assertEquals(info.getString(R.string.twit_link), shadowOf(web).getLastLoadedUrl());
        assertEquals("Twitter", info.getTitle());
        // a link followed on the page, as the web view's history records it
        shadowOf(web).pushEntryToHistory(info.getString(R.string.twit_link));
        shadowOf(web).pushEntryToHistory("https://twitter.com/phrasebook_example/status/1");
        // Back is in the overflow, whose opening works out whether it can be used
        ActionMenuView bar = findBar(info.getWindow().getDecorView());
        assertNull(Phone.findText(bar, "Back"));
        bar.showOverflowMenu();
        Phone.idle();
        // With two history entries the web view can go back, so opening the overflow enables the
        // item.
        assertTrue(bar.getMenu().findItem(R.id.goback).isEnabled());
        InfoFragment page = (InfoFragment) info.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The selection is handed straight to InfoFragment. True means it handled the item, and
        // the single goBack on the WebView is the effect.
        assertTrue(page.onOptionsItemSelected(bar.getMenu().findItem(R.id.goback)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /**
     * Depth-first search for the first ActionMenuView in child order, or null. The loop's
     * instanceof test ends the loop at once for a view that is not a ViewGroup, so leaves need no
     * separate case.
     */
    private static ActionMenuView findBar(View view) {
        if (view instanceof ActionMenuView)
            return (ActionMenuView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView bar = findBar(((ViewGroup) view).getChildAt(i));
            if (bar != null)
                return bar;
        }
        return null;
    }

    @Test
    public void theUnlockDialogReturnsTheOfferTappedAndShowsTheOffersThatApply() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppDialog2.class)
                .putExtra("lang", "zh_Hans").putExtra("scenario", "sc8");
        InAppDialog2 dialog = Robolectric.buildActivity(InAppDialog2.class, intent).setup().get();
        View single = dialog.findViewById(R.id.btn_upgrade_single);
        assertEquals("CHINESE", ((TextView) single.findViewById(R.id.details)).getText().toString());
        assertEquals("Upgrade", ((TextView) single.findViewById(R.id.desc)).getText().toString().trim());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_watch_ad).getVisibility());
        single.performClick();
        // A tap on the single-language offer finishes with RESULT_OK, action 3 and the scenario,
        // while the all-languages offer below gives action 2.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(3, shadowOf(dialog).getResultIntent().getIntExtra("action", -1));
        assertEquals("sc8", shadowOf(dialog).getResultIntent().getStringExtra("scenario"));

        // without ads no ad offer, without a language no single-language offer
        intent = new Intent(RuntimeEnvironment.getApplication(), InAppDialog2.class).putExtra("has_ads", false);
        dialog = Robolectric.buildActivity(InAppDialog2.class, intent).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_watch_ad).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_upgrade_single).getVisibility());
        dialog.findViewById(R.id.btn_upgrade_all).performClick();
        assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("action", -1));
    }

    @Test
    public void aPurchaseWithoutAStoreLeavesTheAppUnpaid() {
        Phrasebook home = Phone.home("fr");
        assertFalse(SharedClass.pro);
        assertNotNull(SharedClass.biller);
        // SharedClass.biller exists, yet the purchase fails. The latest dialog shows
        // R.string.purchase_error_support, and neither pro nor helper's paid flag for "fr" gets
        // set.
        SharedClass.purchase("fr");
        Phone.idle();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(Phone.findText(message.getWindow().getDecorView(), home.getString(R.string.purchase_error_support)));
        assertFalse(SharedClass.pro);
        assertFalse(SharedClass.helper.isPaid("fr"));
    }
}
