package com.ixderex.mp3.android.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: download, music, images and lyrics side by side in one
 * app folder.
 */
public class EnvironmentUtilities {
    private static final String APP_FOLDER = "ting";

    private static String getAppPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_FOLDER;
    }

    public static String getTingDownloadPath() {
        return getAppPath() + File.separator + "download";
    }

    public static String getTingMusicPath() {
        return getAppPath() + File.separator + "music";
    }

    public static String getImageMusicPath() {
        return getAppPath() + File.separator + "images";
    }

    public static String getTingLyricPath() {
        return getAppPath() + File.separator + "lyric";
    }
}
