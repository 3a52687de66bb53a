package com.ixderex.mp3.android.utils.jsonparser;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * Turns an API answer's text into its object.
 */
public interface Parser<T extends BaseObject> {
    T parse(String content) throws ParserException;
}
