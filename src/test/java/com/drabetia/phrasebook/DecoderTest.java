/*
 * Writes a phrase data file in memory and checks that Decoder reads it: a category count, then
 * shifted and length-prefixed words, one title per language slot, then the scenario count. It
 * compares the decoded titles by language code and the scenario array length with the filename
 * resource.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Writes only the low byte of each value.
     */
    private void bytes(int... values) {
        for (int v : values)
            out.write(v);
    }

    /** A word shifted by key: key, size (bytes plus the dropped pad), then the shifted bytes. */
    private void word(int[] key, String text, int shift) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        bytes(key);
        // The size counts the trailing pad byte. "Trävel" is 7 UTF-8 bytes (ä takes two), so its
        // size is 8 and it is written as 8, 0, 0, 0.
        int size = utf8.length + 1;
        bytes(size % 256, size / 256, 0, 0);
        for (byte b : utf8)
            out.write(b + shift);
        out.write(0x7F);
    }

    @Test
    public void integersAndWordsFollowTheFileRules() throws Exception {
        bytes(1, 0, 0, 0);                                   // one category
        word(new int[]{3, 0, 0, 0}, "Trävel", 3);           // key 3 shifts every byte back by 3
        word(new int[]{0, 0, 0, 0}, "Reise", 0);            // 0,0,0,0 reads as 256: no shift
        String longTitle = new String(new char[299]).replace('\0', 'x');
        word(new int[]{0, 0xFF, 0, 0}, longTitle, 0);       // key 0; size 300 is 44 + 256 * 1
        // Brings the titles to 34 in all. The asserts show fr reading the seventh and bn the last.
        for (int i = 4; i <= 34; i++)
            word(new int[]{0, 0xFF, 0, 0}, "t" + i, 0);
        // Although the file lists no scenarios, the test expects as many scenario beans as the
        // filename resource array has entries.
        bytes(0, 0xFF, 0, 0);                                // zero scenarios

        Decoder decoder = new Decoder(new ByteArrayInputStream(out.toByteArray()), RuntimeEnvironment.getApplication());
        CategoryBean category = decoder.getPhraseBean().getCategoryBeanArray()[0];
        assertEquals("Trävel", category.getTitle("en_US"));
        assertEquals("Reise", category.getTitle("en_GB"));
        assertEquals(longTitle, category.getTitle("es_ES"));
        assertEquals("t7", category.getTitle("fr"));
        assertEquals("t34", category.getTitle("bn"));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.array_scenarios_filename).length,
                category.getScenarioBeanArray().length);
    }
}
