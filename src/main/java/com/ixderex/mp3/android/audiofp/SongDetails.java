package com.ixderex.mp3.android.audiofp;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * The song a fingerprint search matched.
 */
public class SongDetails extends BaseObject {
    public String songId;
    public String title;
    public String artist;
    public String album;
}
