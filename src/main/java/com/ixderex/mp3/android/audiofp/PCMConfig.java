package com.ixderex.mp3.android.audiofp;

/**
 * The parameters the native getAudioFP cuts a sample by. A search answer with code 22900 replaces
 * them.
 */
public class PCMConfig {
    public static int version = 1;
    public static int mode = 0;
    public static int channel_num = 1;
    public static double bgn_time = 0;
    public static double end_time = 10;
    public static long bit_rate = 128000;
    public static long pcm_rate = 8000;
    public static long pcm_offset1 = 0;
    public static long pcm_offset2 = 4096;
    public static long md5_bgn_time = 0;
    public static long md5_end_time = 2000;
}
