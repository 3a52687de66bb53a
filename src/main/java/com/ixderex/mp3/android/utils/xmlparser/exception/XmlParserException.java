/*
 * Checked exception for an XML answer that could not be handled.
 */
package com.ixderex.mp3.android.utils.xmlparser.exception;

public class XmlParserException extends Exception {
    public XmlParserException(String message) {
        super(message);
    }
}
