/*
 * Checked exception for answer text that couldn't be parsed into its object.
 */
package com.ixderex.mp3.android.utils.exception;

public class ParserException extends Exception {
    public ParserException(String message) {
        super(message);
    }
}
