package com.ixderex.mp3.android.utils.xmlparser.type;

/**
 * Base of a parsed API answer: it carries the answer's error code.
 */
public class BaseObject {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
