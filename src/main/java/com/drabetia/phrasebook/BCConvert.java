/*
 * Two static string folds that the pronunciation check applies before comparing texts; each
 * returns a new string and leaves its input unchanged.
 */
package com.drabetia.phrasebook;

/**
 * Text folding for the watch's pronunciation check: full-width to half-width characters, and
 * punctuation removed, so that a phrase compares with what the recogniser heard.
 */
public class BCConvert {
    /** Full-width ASCII forms (U+FF01 to U+FF5E) and the ideographic space become half-width. */
    public static String qj2bj(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c == '\u3000')
                out.append(' ');
            else if (c >= '\uFF01' && c <= '\uFF5E')
                out.append((char) (c - 0xFEE0));
            else
                out.append(c);
        }
        return out.toString();
    }

    /**
     * Punctuation is dropped as a recogniser leaves it out, apostrophes kept, and the spaces it
     * leaves are folded: "Où est la gare ?" gives "Où est la gare", "La carte, s'il vous plaît"
     * gives "La carte s'il vous plaît".
     */
    public static String removePunctuation(String text) {
        // The character-class intersection removes every punctuation character except the straight
        // and curly apostrophes. Whitespace runs then collapse to one space and the ends are
        // trimmed.
        return text.replaceAll("[\\p{P}&&[^'\u2019]]", "").replaceAll("\\s+", " ").trim();
    }
}
