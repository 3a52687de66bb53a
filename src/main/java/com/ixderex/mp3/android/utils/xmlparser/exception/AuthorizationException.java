/*
 * Checked exception for a request refused for authorization, carrying a message.
 */
package com.ixderex.mp3.android.utils.xmlparser.exception;

public class AuthorizationException extends Exception {
    public AuthorizationException(String message) {
        super(message);
    }
}
