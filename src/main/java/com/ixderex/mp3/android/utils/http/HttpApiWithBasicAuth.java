package com.ixderex.mp3.android.utils.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An API whose client sends Basic auth preemptively: credentials set on the client's
 * CredentialsProvider go out with the first request.
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {
    public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String userAgent) {
        super(httpClient, userAgent);
        httpClient.addRequestInterceptor(new AuthInterceptor(this), 0);
    }
}
