/*
 * Plain mutable holder for one token response plus the client credentials used to obtain it.
 * parseToken fills the response fields, and OAuthHelper adds clientId and clientSecret before
 * saving.
 */
package com.ixderex.mp3.android.utils.oauth;

public class OAuthToken {
	/**
	 * Not part of the server reply; set by OAuthHelper after parsing.
	 */
	private String clientId;
	private String clientSecret;
	/**
	 * The raw expires_in number from the response as parsed, not an absolute time; it is 0 until
	 * set.
	 */
	private long expiresTime;
	private String refreshToken;
	private String accessToken;
	private String scope;
	private String sessionSecret;
	private String sessionKey;
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getClientSecret() {
		return clientSecret;
	}
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	public long getExpiresTime() {
		return expiresTime;
	}
	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getSessionSecret() {
		return sessionSecret;
	}
	public void setSessionSecret(String sessionSecret) {
		this.sessionSecret = sessionSecret;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	
	@Override
	public String toString() {
		// Lists only the response fields, leaving out clientId and clientSecret; the expiry
		// appears under the label expired_in.
		return "expired_in: " + expiresTime 
				+ "\naccess_token: " + accessToken 
				+ "\nrefresh_token: " + refreshToken 
				+ "\nsession_secret: " + sessionSecret 
				+ "\nsession_key: " + sessionKey 
				+ "\nscope: " + scope;
	}
}
