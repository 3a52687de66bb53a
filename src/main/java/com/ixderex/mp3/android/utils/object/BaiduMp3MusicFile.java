package com.ixderex.mp3.android.utils.object;

/**
 * An entry of the now-playing list.
 */
public class BaiduMp3MusicFile {
    public long mIdInMusicInfo;
}
