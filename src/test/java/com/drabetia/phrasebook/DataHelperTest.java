/*
 * Robolectric tests of DataHelper on the test application, with a new helper for each test. They
 * cover favourites, kept per language as a "|"-joined id list in insertion order, and paid
 * products per language.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private DataHelper helper;

    @Before
    public void setUp() {
        helper = new DataHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesKeepTheirOrderPerLanguage() {
        assertEquals("", helper.getFavouriteList("fr"));
        helper.addFav("7", "fr");
        helper.addFav("3", "fr");
        // Adding "7" again neither duplicates nor moves it, so the list stays "7|3".
        helper.addFav("7", "fr");
        helper.addFav("5", "de");
        assertEquals("7|3", helper.getFavouriteList("fr"));
        assertTrue(helper.isFavourite("7", "fr"));
        assertFalse(helper.isFavourite("7", "de"));

        helper.deleteFav("7", "fr");
        assertEquals("3", helper.getFavouriteList("fr"));
        assertFalse(helper.isFavourite("7", "fr"));

        // With "3" a favourite only in fr, isGlobalFavourite with 2 is false; it turns true after
        // "3" is added for de as well.
        assertFalse(helper.isGlobalFavourite("3", 2));
        helper.addFav("3", "de");
        assertTrue(helper.isGlobalFavourite("3", 2));
    }

    @Test
    public void aLanguageIsPaidOnlyWhenAllItsProductsAre() {
        // A new helper reports created as true until upateStatus clears it.
        assertTrue(helper.getCreated());
        helper.upateStatus();
        assertFalse(helper.getCreated());

        assertFalse(helper.isPaid("en_US"));
        // Stored with 1, sc1 reads as paid; sc2, stored with 0, does not.
        helper.insertPaidProduct("sc1", 1, "en");
        helper.insertPaidProduct("sc2", 0, "en");
        assertTrue(helper.isExistProduct("sc1"));
        // A product stored under "en" is found for "en_GB" but not for "fr".
        assertTrue(helper.isExistProduct("sc1", "en_GB"));
        assertFalse(helper.isExistProduct("sc1", "fr"));
        assertTrue(helper.isPaid("sc1", "en"));
        assertFalse(helper.isPaid("sc2", "en"));
        // The language is not yet paid because sc2 is still unpaid.
        assertFalse(helper.isPaid("en_US"));

        // With sc2 now paid, every "en" product is paid and "en_US" counts as paid.
        helper.updatePaidProduct("sc2", "en");
        assertTrue(helper.isPaid("en_US"));
        // Refunding one product makes the language unpaid again.
        helper.refundPaidProduct("sc1", "en");
        assertFalse(helper.isPaid("en"));
    }
}
