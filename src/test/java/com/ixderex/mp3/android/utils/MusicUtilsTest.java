package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeStringsShortLongAndRadio() {
        assertEquals("1:05", MusicUtils.makeTimeString(context, 65));
        assertEquals("1:02:05", MusicUtils.makeTimeString(context, 3725));
        assertEquals("0:00", MusicUtils.makeTimeString(context, 0));
        assertEquals("01:05", MusicUtils.makeTimeRadioString(context, 65));
        assertEquals("1:02:05", MusicUtils.makeTimeRadioString(context, 3725));
        assertEquals("00:00", MusicUtils.makeTimeRadioString(context, 0));
    }
}
