package com.ixderex.mp3.android.audiofp;

/**
 * The digests of a fingerprint sample's first and second half, as hex MD5 text. Made and filled
 * by the native getAudioFP.
 */
public class AudioFPMD5 {
    public String beginmd5;
    public String endmd5;

    public AudioFPMD5() {
    }
}
