/*
 * Decodes Base64 text with the platform decoder's default flags. The unchecked
 * IllegalArgumentException it throws for bad input becomes the checked Base64DecoderException,
 * with the same message.
 */
package com.drabetia.phrasebook.util;

/**
 * Base64 decoding with a checked exception, handed on to the platform's decoder.
 */
public class Base64 {
    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
