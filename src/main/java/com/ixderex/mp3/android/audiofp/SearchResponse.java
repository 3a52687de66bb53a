package com.ixderex.mp3.android.audiofp;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * function : response of a fingerprint search, either song details or new PCM parameters
 */

final class SearchResponse extends BaseObject {
    /**
     * AudioFP reads songDetails on code 22000 and params on 22900.
     */
    public SongDetails songDetails; 
    public AudioFPParams params;
}
