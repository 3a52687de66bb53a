/*
 * Checked exception for a failed HTTP exchange, carrying only a message.
 */
package com.ixderex.mp3.android.utils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
