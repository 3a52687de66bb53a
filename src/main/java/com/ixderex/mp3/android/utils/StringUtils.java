/*
 * Checks text for null or empty, and URL-encodes text as UTF-8 form data.
 */
package com.ixderex.mp3.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String urlEncode(String text) {
        try {
            // Form encoding turns a space into "+", not "%20".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
