/*
 * Contract for the app's HTTP helpers. It offers a POST that returns the answer as text and may
 * fail with authorization, XML parsing or I/O errors. It also builds HttpClient GET and POST
 * requests from name/value pairs, and opens an HttpURLConnection POST for a given boundary string.
 */
package com.ixderex.mp3.android.utils.http;

import android.content.Context;

import com.ixderex.mp3.android.utils.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserParseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public interface HttpApi {
    String doHttpPost(Context context, String url, NameValuePair... params)
            throws AuthorizationException, XmlParserParseException, XmlParserException, IOException;

    HttpGet createHttpGet(String url, NameValuePair... params);

    HttpPost createHttpPost(String url, NameValuePair... params);

    HttpURLConnection createHttpURLConnectionPost(URL url, String boundary) throws IOException;
}
