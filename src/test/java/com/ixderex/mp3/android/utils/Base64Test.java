/*
 * Checks the project's Base64 against fixed cases. Encoding leaves out '=' padding, while decoding
 * accepts both padded and unpadded text. A bad character or null decodes to null. needBase64 is
 * false only for text made of letters, digits and dashes.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64Test {
    @Test
    public void roundTripsUnpaddedText() {
        byte[] bytes = "any carnal pleas".getBytes(StandardCharsets.UTF_8);
        String encoded = Base64.encode(bytes);
        // 16 bytes make 5 full groups of three plus one byte, so the result is 20 + 2 = 22
        // characters with no padding.
        assertEquals("YW55IGNhcm5hbCBwbGVhcw", encoded);
        assertArrayEquals(bytes, Base64.decode(encoded));
        // The padded form decodes as well.
        assertArrayEquals("A".getBytes(StandardCharsets.UTF_8), Base64.decode("QQ=="));
    }

    @Test
    public void badCharacterGivesNull() {
        // The '*' is outside the alphabet, so the whole decode returns null.
        assertNull(Base64.decode("QQ*Q"));
        assertNull(Base64.decode(null));
    }

    @Test
    public void needBase64OnlyOutsideLettersDigitsAndDash() {
        assertFalse(Base64.needBase64("abc-XYZ-09"));
        assertTrue(Base64.needBase64("a b"));
        // A non-ASCII letter alone is enough to need Base64.
        assertTrue(Base64.needBase64("caf\u00e9"));
    }
}
