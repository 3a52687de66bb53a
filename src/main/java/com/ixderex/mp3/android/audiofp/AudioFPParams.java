package com.ixderex.mp3.android.audiofp;

/**
 * The PCM parameters a search answer (code 22900) asks for, as text.
 */
public class AudioFPParams {
    public String version;
    public String mode;
    public String channelNum;
    public String bgnTime;
    public String endTime;
    public String bitRate;
    public String pcmRate;
    public String pcmOffset1;
    public String pcmOffset2;
    public String md5BgnTime;
    public String md5EndTime;
}
