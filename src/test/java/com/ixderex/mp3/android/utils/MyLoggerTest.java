/*
 * Checks that a named logger writes under one shared tag with its name prefixed, as "[Player:]
 * start", and that a static switch silences every logger.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyLoggerTest {
    @Test
    public void prefixesTheNameAndCanBeSilenced() {
        MyLogger logger = MyLogger.getLogger("Player");
        ShadowLog.clear();
        logger.d("start");
        MyLogger.enableLogger(false);
        try {
            logger.e("hidden");
        } finally {
            // The switch is static, so the finally block turns logging back on for later tests
            // even if the call throws.
            MyLogger.enableLogger(true);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[BaiduMp3-Android]");
        assertEquals(1, logs.size());
        assertEquals("[Player:] start", logs.get(0).msg);
    }
}
