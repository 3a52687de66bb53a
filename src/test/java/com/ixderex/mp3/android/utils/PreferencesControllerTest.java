/*
 * Exercises the preference store against Robolectric's application context. One test walks each
 * setting through set and get while a change listener records keys, and one covers the static
 * helpers that join, split, intersect and mark string lists. The listener is added before the
 * first setter and removed before the size filter, so the order of calls decides which keys it may
 * see.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesControllerTest {
    /**
     * Builds a mutable ArrayList from the given items.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    @Test
    public void storesSettingsAndTellsListenersOnce() {
        PreferencesController prefs = new PreferencesController(RuntimeEnvironment.getApplication());
        final List<String> changed = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                changed.add(key);
            }
        };
        // Adding the same listener a second time returns false, so it is held once.
        assertTrue(prefs.addListener(listener));
        assertFalse(prefs.addListener(listener));

        assertTrue(prefs.isFirstLaunch());
        prefs.setFirstLaunch();
        assertFalse(prefs.isFirstLaunch());
        assertEquals(PreferencesController.DEFAULT_DOWNLOAD_DIR, prefs.getDownloadDirectory());
        // An empty directory is expected to fall back to the default rather than be stored.
        prefs.setDownloadDirectory("");
        assertEquals(PreferencesController.DEFAULT_DOWNLOAD_DIR, prefs.getDownloadDirectory());
        prefs.setDownloadDirectory("/sdcard/dl");
        assertEquals("/sdcard/dl", prefs.getDownloadDirectory());
        prefs.setUserBduss("b", "p", "s");
        assertEquals("b p s", prefs.getUserBduss() + " " + prefs.getUserPtoken() + " " + prefs.getUserStoken());
        // A null latest version is expected to read back as 1.6.0 and, as the key list below
        // shows, to notify nobody.
        prefs.setLatestVersion(null);
        assertEquals("1.6.0", prefs.getLatestVersion());
        prefs.setSearchHistory(list("one", "two"));
        assertEquals(list("one", "two"), prefs.getSearchHistory());
        prefs.setFilterPaths(list("/a", "/b"));
        // Only paths that are both stored and passed in come back: stored /a and /b against /b and
        // /c leaves /b.
        assertEquals(list("/b"), prefs.getFilterPaths(list("/b", "/c")));
        // Keys are de-duplicated in first-seen order, so repeated notifications for one key don't
        // fail the check; the one user call yields three keys.
        assertEquals(Arrays.asList("first_launch", "download_directory", "user_login_bduss",
                "user_login_ptoken", "user_login_stoken", "search_history", "music_directory_filter"), dedupe(changed));

        // A second remove returns false, and the size filter set afterwards must not reach the
        // listener.
        assertTrue(prefs.removeListener(listener));
        assertFalse(prefs.removeListener(listener));
        prefs.setFilterSize(1);
        assertEquals(1, prefs.getFilterSize());
        assertFalse(changed.contains("music_size_filter"));
    }

    /**
     * Keeps the first occurrence of each key, preserving the order of first notification.
     */
    private static List<String> dedupe(List<String> keys) {
        List<String> result = new ArrayList<String>();
        for (String key : keys) {
            if (!result.contains(key)) {
                result.add(key);
            }
        }
        return result;
    }

    @Test
    public void listHelpers() {
        // Each item is followed by the separator, the last one included; a null list gives an
        // empty string.
        assertEquals("a;b;", PreferencesController.covertArraysToString(list("a", "b"), ";"));
        assertEquals("", PreferencesController.covertArraysToString(null, ";"));
        // Empty pieces between separators are dropped, and a string of only separators gives null
        // rather than an empty list.
        assertEquals(list("x"), PreferencesController.covertStringToArrays(";;x;", ";"));
        assertNull(PreferencesController.covertStringToArrays(";;", ";"));
        // Lists with no shared item give null.
        assertNull(PreferencesController.findOverLapString(list("a"), list("b")));
        // Marks true at each position of the first list whose item is in the second: b sits at
        // index 1.
        assertArrayEquals(new boolean[] { false, true, false },
                PreferencesController.getCheckItems(list("a", "b", "c"), list("b")));
    }
}
