package com.ixderex.mp3.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 encoding and decoding utility.
 */
public class Base64 {

    /**
     * decode(char, int) indexes this array, so only index 0 exists.
     */
    private static String[] alphabets = {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    };

    /**
     * Encode.
     * 
     * @param text
     *            the text
     * @return the string
     */
    public static String encode(byte[] text) {
        return encode(text, 0, text.length, null).toString();
    }

    /**
     * Encode.
     * 
     * @param text
     *            the text
     * @param offset
     *            the offset
     * @param length
     *            the length
     * @param buffer
     *            the buffer
     * @return the string buffer
     */
    public static StringBuffer encode(byte[] text, int offset, int length, StringBuffer buffer) {
        char[] alphabet = alphabets[0].toCharArray();
        if (buffer == null) {
            // The capacity is 1.5 times the whole array, which covers the 4/3 growth: for example,
            // 10 bytes give 15 slots for 14 characters.
            buffer = new StringBuffer((text.length * 3) / 2);
        }
        int i;
        // len3 is the last index at which a full 3-byte group starts.
        int len3 = offset + length - 3;
        for (i = offset; i <= len3; i += 3) {
            int d = ((text[i] & 0xff) << 16) | ((text[i + 1] & 0xff) << 8) | (text[i + 2] & 0xff);
            buffer.append(alphabet[(d >> 18) & 0x3f]);
            buffer.append(alphabet[(d >> 12) & 0x3f]);
            buffer.append(alphabet[(d >> 6) & 0x3f]);
            buffer.append(alphabet[d & 0x3f]);
        }
        // Two leftover bytes give 3 characters and one gives 2. No '=' padding is added, so 4
        // bytes encode to 6 characters.
        if (i == offset + length - 2) {
            int d = ((text[i] & 0xff) << 16) | ((text[i + 1] & 0xff) << 8);
            buffer.append(alphabet[(d >> 18) & 0x3f]);
            buffer.append(alphabet[(d >> 12) & 0x3f]);
            buffer.append(alphabet[(d >> 6) & 0x3f]);
        } else if (i == offset + length - 1) {
            int d = ((text[i] & 0xff) << 16);
            buffer.append(alphabet[(d >> 18) & 0x3f]);
            buffer.append(alphabet[(d >> 12) & 0x3f]);
        }
        return buffer;
    }

    /**
     * Decode.
     * 
     * @param c
     *            the c
     * @param index
     *            the index
     * @return the int
     */
    public static int decode(char c, int index) {
        int base = 0;
        char[] alphabet = alphabets[index].toCharArray();
        // Padding decodes as 0, so a padded group still yields a value.
        if (c == '=') {
            return base;
        }
        for (base = 0; base < 64; base++) {
            if (alphabet[base] == c) {
                break;
            }
        }
        // A character outside the alphabet throws. decode(String) catches this and returns null.
        if (base == 64) {
            throw new RuntimeException("unexpected code: " + c);
        }
        return base;
    }

    /**
     * Decode a Base64 string
     * 
     * @param encoded
     *            the Base64 text
     * @return the decoded bytes, or null on failure
     */
    public static byte[] decode(String encoded) {
        // This is null for null input or any decoding failure. Partial output is discarded.
        byte[] result = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (encoded != null) {
            try {
                decode(encoded, buffer);
                result = buffer.toByteArray();
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Decode a Base64 string
     * 
     * @param encoded
     *            the Base64 text
     * @param buffer
     *            receives the decoded bytes
     */
    public static void decode(String encoded, ByteArrayOutputStream buffer) {
        int offset = 0;
        int end = encoded.length();
        // Padding the characters past space to a multiple of 4 lets unpadded text, like encode's
        // output, be decoded. end keeps the unpadded length, and the loop stops at the '=' that was
        // added.
        int remainder = 0;
        for (int i = 0; i < end; ++i) {
            if (encoded.charAt(i) > ' ') {
                remainder = (remainder + 1) % 4;
            }
        }
        int length = 0;
        if (remainder > 0) {
            length = 4 - remainder;
        }
        for (int i = 0; i < length; ++i) {
            encoded += '=';
        }
        while (true) {
            // Characters up to and including space are skipped only between 4-character groups.
            if ((offset < end) && (encoded.charAt(offset) <= ' ')) {
                ++offset;
                continue;
            }
            if (offset == end) {
                break;
            }
            int val = ((decode(encoded.charAt(offset), 0) << 18)
                    + (decode(encoded.charAt(offset + 1), 0) << 12)
                    + (decode(encoded.charAt(offset + 2), 0) << 6) + (decode(
                    encoded.charAt(offset + 3), 0)));
            buffer.write((val >> 16) & 0xff);
            // '=' in the third position means the group holds one byte, and in the fourth position
            // two bytes. For example, "QQ==" gives one byte.
            if (encoded.charAt(offset + 2) == '=') {
                break;
            }
            buffer.write((val >> 8) & 0xff);
            if (encoded.charAt(offset + 3) == '=') {
                break;
            }
            buffer.write(val & 0xff);
            offset += 4;
        }
    }

    /**
     * Checks whether the text has characters other than letters, digits and '-'
     * 
     * @param text
     *            the text
     * @return true, if successful
     */
    public static boolean needBase64(String text) {
        // This is true if any character is not an ASCII letter, a digit or '-'. Empty text gives
        // false.
        boolean result = false;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) != '-') {
                if ((text.charAt(i) > 'z') || (text.charAt(i) < 'a' & text.charAt(i) > 'Z')
                        || (text.charAt(i) < 'A' & text.charAt(i) > '9') || (text.charAt(i) < '0')) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
