/*
 * Tests the OAuth helper against a local open API server that knows one client, app-key with
 * secret app-secret. One test walks a token through the client-credentials grant, storage in
 * Configuration, refresh and the refusals. One checks that error names map to codes, and one
 * checks request signing. The server counts token requests, which shows that some inputs are
 * refused before any network call.
 */
package com.ixderex.mp3.android.utils.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.ixderex.mp3.android.stubs.OpenApiStandIn;
import com.ixderex.mp3.android.utils.Configuration;
import com.ixderex.mp3.android.utils.exception.OAuthException;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OAuthHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private OpenApiStandIn server;

    @Before
    public void startServer() throws Exception {
        // A new server is started before and stopped after each test, so each test begins with
        // only the one client registered.
        server = OpenApiStandIn.start(Collections.singletonMap("app-key", "app-secret"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void getsSavesRefreshesAndRefusesTokens() throws Exception {
        // A successful grant is expected to store the access token, session key and secret, app
        // key, refresh token and client secret in Configuration, all read back below.
        OAuthToken token = OAuthHelper.getClientCredentialsToken(context, "app-key", "app-secret", "basic music");
        assertNotNull(token.getAccessToken());
        assertEquals("basic music", token.getScope());
        assertEquals(token.getAccessToken(), OAuthHelper.getAccessToken(context));
        assertEquals(token.getSessionKey(), OAuthHelper.getSessionKey(context));
        assertEquals(token.getSessionSecret(), OAuthHelper.getSessionSecret(context));
        assertEquals("app-key", OAuthHelper.getAppKey(context));
        Configuration configuration = Configuration.getInstance(context);
        assertEquals(token.getRefreshToken(), configuration.readConfig("refresh_token"));
        assertEquals("app-secret", configuration.readConfig("client_secret"));

        // Refreshing yields a new access token that replaces the stored one; reusing the spent
        // refresh token is then refused with the invalid-grant code.
        OAuthToken fresh = OAuthHelper.refreshToken(context, token.getRefreshToken(), "app-key", "app-secret", null);
        assertNotEquals(token.getAccessToken(), fresh.getAccessToken());
        assertEquals(fresh.getAccessToken(), OAuthHelper.getAccessToken(context));
        assertEquals(fresh.getSessionKey(), configuration.readConfig("session_key"));
        try {
            OAuthHelper.refreshToken(context, token.getRefreshToken(), "app-key", "app-secret", null);
            fail("an old refresh token must be refused");
        } catch (OAuthException e) {
            assertEquals(OAuthException.ERROR_INVALID_GRANT, e.getErrorCode());
        }

        // A wrong secret fails with invalid_client, while the token and secret stored by the last
        // success stay as they were.
        try {
            OAuthHelper.getClientCredentialsToken(context, "app-key", "wrong", null);
            fail("a wrong secret must be refused");
        } catch (OAuthException e) {
            assertEquals(OAuthException.ERROR_INVALID_CLIENT, e.getErrorCode());
            assertEquals("invalid_client", e.getErrorName());
        }
        assertEquals(fresh.getAccessToken(), configuration.readConfig("access_token"));
        assertEquals("app-secret", configuration.readConfig("client_secret"));

        // An empty secret on the grant and a null secret on the refresh both give null, and the
        // unchanged counter shows no token request was sent.
        int requests = server.tokenRequests();
        assertNull(OAuthHelper.getClientCredentialsToken(context, "app-key", "", null));
        assertNull(OAuthHelper.refreshToken(context, fresh.getRefreshToken(), "app-key", null, null));
        assertEquals(requests, server.tokenRequests());
    }

    @Test
    public void errorNamesMapToCodes() {
        // Names map case-sensitively: Invalid_Client falls through to the unknown code.
        assertEquals(OAuthException.ERROR_ACCESS_DENIED, new OAuthException("access_denied", "d").getErrorCode());
        assertEquals(OAuthException.ERROR_EXPIRED_TOKEN, new OAuthException("expired_token", "d").getErrorCode());
        assertEquals(OAuthException.ERROR_UNKNOWN, new OAuthException("Invalid_Client", "d").getErrorCode());
    }

    @Test
    public void signsRequestUrlsWithTheSessionSecret() throws Exception {
        HashMap<String, String> known = new HashMap<String, String>();
        known.put("z", "3");
        known.put("a", "1");
        known.put("b", "x y");
        // The expected value is fixed, so any change to how parameters are ordered, encoded or
        // hashed with the secret makes this fail.
        assertEquals("f9b470d4b70cec82c0c4b5bc36175b98", AbstractHttpApi.getSignature(known, "secret"));

        // Fetching a token first stores the session key and secret that the signing below uses.
        OAuthHelper.getClientCredentialsToken(context, "app-key", "app-secret", null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("song_id", "42");
        params.put("title", "a b&c");
        // The base URL ends in ?, and the built URL is expected to keep it as its prefix.
        String url = AbstractHttpApi.buildUrlWithSign(context, "https://openapi.baidu.com/rest/2.0/music/song/info?", params);
        assertTrue(url, url.startsWith("https://openapi.baidu.com/rest/2.0/music/song/info?"));
        // Uri decodes query values, so "a b&c" must have been encoded to come back as one value.
        Uri uri = Uri.parse(url);
        HashMap<String, String> sent = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            sent.put(name, uri.getQueryParameter(name));
        }
        assertEquals("a b&c", sent.get("title"));
        assertEquals("json", sent.get("format"));
        assertEquals(OAuthHelper.getSessionKey(context), sent.get("session_key"));
        // The timestamp is expected in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(sent.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The signature is recomputed over every other parameter, format, session_key and
        // timestamp included, using the stored session secret.
        String sign = sent.remove("sign");
        assertEquals(AbstractHttpApi.getSignature(sent, OAuthHelper.getSessionSecret(context)), sign);
    }
}
