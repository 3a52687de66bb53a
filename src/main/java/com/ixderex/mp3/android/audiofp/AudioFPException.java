/*
 * Checked exception that carries an integer error code alongside its message.
 */
package com.ixderex.mp3.android.audiofp;

public class AudioFPException extends Exception {
    private final int errorCode;

    public AudioFPException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
