/*
 * Stand-in for the vendor's log helper, which can't be had: it passes each message on to
 * android.util.Log.
 */
package com.baidu.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
