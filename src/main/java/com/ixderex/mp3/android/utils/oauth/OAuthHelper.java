/*
 * Gets and stores Baidu OAuth 2.0 tokens over HTTPS GET requests. getClientCredentialsToken and
 * refreshToken each build a token URL and fetch its body through executeRequest. They turn the
 * JSON into an OAuthToken with parseToken and, on success, hand it to saveToken. saveToken updates
 * the static cached fields and writes the token and client settings to Configuration. The getters
 * lazily load from Configuration while their cache is still null, and this cache is plain static
 * state with no synchronization.
 */
package com.ixderex.mp3.android.utils.oauth;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.Configuration;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.exception.OAuthException;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthHelper {
	private static MyLogger logger = MyLogger.getLogger("OAuthHelper");
	private static final String OAUTH_URL = "https://openapi.baidu.com/oauth/2.0/token?";

    /**
     * Keys written by saveToken, paired by position with its value array; reordering one without
     * the other stores values under the wrong keys.
     */
    private static final String[] configKeys = new String[]{
        "client_id",
        "client_secret",
        "scope",
        "access_token",
        "refresh_token",
        "session_secret",
        "session_key"
    };
	/**
	 * Process-wide caches where null means not yet loaded: the getters read Configuration once and
	 * saveToken overwrites them, and a null read result is retried on the next call.
	 */
	private static String accessToken;
	private static String sessionKey;
	private static String sessionSecret;
    /**
     * Filled by getAppKey from client_id or by getClientCredentialsToken; saveToken does not touch
     * it.
     */
    private static String appKey;

	public static String getAccessToken(Context context) {
		if(accessToken == null) {
            accessToken = Configuration.getInstance(context).readConfig("access_token");
        }
		return accessToken;
	}
	
	public static String getSessionSecret(Context context) {
		if (sessionSecret == null) {
            sessionSecret = Configuration.getInstance(context).readConfig("session_secret");
        }
		return sessionSecret;
	}
	
	public static String getSessionKey(Context context) {
	    if (sessionKey == null) {
            sessionKey = Configuration.getInstance(context).readConfig("session_key");
        }
	    return sessionKey;
	}

    public static String getAppKey(Context context) {
        if (appKey == null) {
            appKey = Configuration.getInstance(context).readConfig("client_id");
        }
        return appKey;
    }

	private static void saveToken(Context context, OAuthToken token){
	    // The in-memory values are replaced before the write, so they take effect even if writing
	    // to Configuration fails.
	    accessToken = token.getAccessToken();
	    sessionKey = token.getSessionKey();
	    sessionSecret = token.getSessionSecret();
		LogUtil.d("OAuthHelper", "saveToken");
        Configuration configuration = Configuration.getInstance(context);
        try {
            configuration.writeBatchConfig(configKeys,
            new String[] { token.getClientId(), token.getClientSecret(),
                    token.getScope(), token.getAccessToken(), token.getRefreshToken(),
                    token.getSessionSecret(), token.getSessionKey()});
        } catch (IOException e) {
            // A failed write is only printed; the caller still gets the token and is not told that
            // the settings were not persisted.
            e.printStackTrace();
        }
	}
	/**<br>
	 * 
	 * <br>功能简述:根据clientId、clientSecret、scope拿到一组accessToken和sessionKey等<br>
     * <br>功能详细描述:将上述参数放入到url中，然后访问网络,parseToken(json)将拿到的串解析成对象
	 * @param appKey 应用的key
	 * @param clientSecret 应用的secret
	 * @param scope 应用的权限
	 * @return 解析得到的OAuthToken，失败时为null
	 * @throws OAuthException
	 */
	public static OAuthToken getClientCredentialsToken(Context context, String appKey, String clientSecret, String scope) throws OAuthException {
	    // Cached before the inputs are checked, so getAppKey returns this value even when it is
	    // empty or the request fails.
	    OAuthHelper.appKey = appKey;
	    LogUtil.d("OAuthHelper", "getClientCredentialsToken appkey : " + appKey);
		OAuthToken token = null;
		String json = null;
		StringBuilder sb = new StringBuilder();
		// With an empty key or secret no request is made, json stays null and the method returns
		// null.
		if(!StringUtils.isEmpty(appKey)&&!StringUtils.isEmpty(clientSecret)) {
            
		sb.append(OAUTH_URL).append("grant_type=client_credentials")
			.append("&client_id=")
			.append(appKey)
			.append("&client_secret=")
			.append(clientSecret);
		if(!StringUtils.isEmpty(scope)) {
			// Only scope is URL-encoded; the key and secret are appended as given.
			sb.append("&scope=")
				.append(URLEncoder.encode(scope));
		}
		json = executeRequest(sb.toString());
		}
		if (StringUtils.isEmpty(json)) {
		    LogUtil.d("OAuthHelper", "getClientCredentialsToken json is empty.");
        } else {
		// Throws OAuthException when the server answered with an error; a null result here means
		// the JSON could not be read.
		token = parseToken(json);
		if (token != null) {
			// The response carries no client credentials, so they are copied in before saving.
			token.setClientId(appKey);
			token.setClientSecret(clientSecret);
			saveToken(context, token);
		}
        }
		return token;
	}
	/**<br>
	 * 
	 * <br>功能简述:解析accesstoken、sessionKey等
	 * @param json json格式的串
	 * @return accesstoken、sessionKey等
	 * @throws OAuthException
	 */
    private static OAuthToken parseToken(String json) throws OAuthException {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        OAuthToken token = new OAuthToken();
        try {
            JSONObject jsonOBJ = new JSONObject(json);
            // An error object wins over token fields; for example, a 400 body with error
            // invalid_client becomes an OAuthException with code 2.
            if (jsonOBJ.has("error")) {
                String errorName = jsonOBJ.getString("error");
                // getString throws JSONException when error_description is absent, so such a
                // response yields null instead of an exception.
                String errorDescription = jsonOBJ.getString("error_description");
                throw new OAuthException(errorName, errorDescription);
            } else {
                // expires_in is read as text and parsed to long; a non-numeric value ends in the
                // NumberFormatException branch and returns null.
                token.setExpiresTime(Long.parseLong(jsonOBJ.getString("expires_in")));
                token.setAccessToken(jsonOBJ.getString("access_token"));
                token.setRefreshToken(jsonOBJ.getString("refresh_token"));
                token.setSessionSecret(jsonOBJ.getString("session_secret"));
                token.setSessionKey(jsonOBJ.getString("session_key"));
                token.setScope(jsonOBJ.getString("scope"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch(NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return token;
    }
    
	/**<br>
	 * 
	 * @param context 上下文
	 * @param refreshToken
	 * @param clientId
	 * @param clientSecret
	 * @param scope 用来刷新的scope
	 * @return OAuthToken对象
	 * @throws OAuthException
	 */
	public static OAuthToken refreshToken(Context context, String refreshToken, String clientId, String clientSecret, String scope) throws OAuthException {
		String json = null;
		OAuthToken token = null;
		StringBuilder sb = new StringBuilder();
		// The refresh token, client id and secret must all be non-empty; otherwise no request is
		// sent and null is returned.
		if(!StringUtils.isEmpty(refreshToken)&&!StringUtils.isEmpty(clientId)&&!StringUtils.isEmpty(clientSecret)) {
			sb.append(OAUTH_URL)
				.append("grant_type=refresh_token")
				.append("&refresh_token=")
				.append(refreshToken)
				.append("&client_id=")
				.append(clientId)
				.append("&client_secret=")
				.append(clientSecret);
			if(!StringUtils.isEmpty(scope)) {
				sb.append("&scope=")
					.append(URLEncoder.encode(scope));
			}
			
			json = executeRequest(sb.toString());
		}
		if(!StringUtils.isEmpty(json)) {
			token = parseToken(json);
			if (token != null) {
				token.setClientId(clientId);
				token.setClientSecret(clientSecret);
	    		// The refreshed token replaces the cached and stored values, just like a new
	    		// client-credentials token.
	    		saveToken(context, token);
			}
		}
		return token;
	}

	/**<br>
	 * 
	 * <br>功能简述:具体的访问网络
	 * @param url 访问的路径，接口路径也包含在其中
	 * @return 服务器返回的json串
	 */
	private static String executeRequest(String url) {
		// log the url without its query, which carries the client secret and tokens
		int queryStart = url.indexOf('?');
		// For requests built from OAUTH_URL this keeps only the endpoint before the question mark;
		// a URL with no question mark is logged whole.
		String safeUrl = queryStart < 0 ? url : url.substring(0, queryStart);
		logger.d(safeUrl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response;
		String postReturnString = null;
		try {
            LogUtil.d("ExecuteOAuthRequest", "ExecuteOAuthRequest url : " + safeUrl);
			response = httpClient.execute(httpGet);
			// Any status other than 200 or 400 leaves the body unread, and the method returns
			// null.
			int statuscode = response.getStatusLine().getStatusCode();
			LogUtil.d("ExecuteOAuthRequest", "response.getStatusLine().getStatusCode() : " + statuscode);
            // a 400 response still carries the error json
            if(statuscode == HttpStatus.SC_OK || statuscode == HttpStatus.SC_BAD_REQUEST) {
				postReturnString = EntityUtils.toString(response.getEntity());
            }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Network and protocol failures are swallowed and reported as a null result, which
			// callers treat like an empty response.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
		    LogUtil.d("OAuthHelper", "NumberFormatException : " + e.getMessage());
            return null;
        }
		if(postReturnString != null) {
			// Only the length is logged, not the body, which holds tokens on success.
			logger.d("response length : " + postReturnString.length());
		}
		return postReturnString;
	}
}
