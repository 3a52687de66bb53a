/*
 * Checked exception for an XML answer whose parsing failed.
 */
package com.ixderex.mp3.android.utils.xmlparser.exception;

public class XmlParserParseException extends Exception {
    public XmlParserParseException(String message) {
        super(message);
    }
}
