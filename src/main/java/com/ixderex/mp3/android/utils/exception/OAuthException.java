/*
 * Turns an OAuth 2.0 error response into a checked exception. The constructor keeps the server's
 * error name and passes the description on as the exception message. It also maps the name to one
 * of the int constants below, so callers can branch on getErrorCode() instead of comparing
 * strings.
 */
package com.ixderex.mp3.android.utils.exception;

/**
 * OAuth2.0对应的错误定义
 */
public class OAuthException extends Exception {
	/**
	 * 请求不合法（invalid_request）
	 */
	public static final int ERROR_INVALID_RESQ = 1;
	/**
	 * 不合法的API Key/Secret Key（invalid_client）
	 */
	public static final int ERROR_INVALID_CLIENT = 2;
	/**
	 * Code for the invalid_grant error name.
	 */
	public static final int ERROR_INVALID_GRANT = 3;
	/**
	 * 应用没被授权（unauthorized_client）
	 */
	public static final int ERROR_UNAUTH_CLIENT = 4;
	/**
	 * 不支持的grant_type（unsupported_grant_type）
	 */
	public static final int ERROR_UNSUPPORTED_GRANT = 5;
	/**
	 * 请求的Scope无效（invalid_scope）
	 */
	public static final int ERROR_INVALID_SCOPE = 6;
	/**
	 * 此Access Token/Session Key已经过期（expired_token）
	 */
	public static final int ERROR_EXPIRED_TOKEN = 7;
	/**
	 * 重定向URI不匹配（redirect_uri_mismatch）
	 */
	public static final int ERROR_REDIRECT_URI_MISMATCH = 8;
	/**
	 * 不支持的response_type（unsupported_response_type）
	 */
	public static final int ERROR_UNSUPPORTED_RESPONSE = 9;
	/**
	 * 用户拒绝授予权限（access_denied）
	 */
	public static final int ERROR_ACCESS_DENIED = 16;
	/**
	 * 其他未知错误
	 */
	public static final int ERROR_UNKNOWN = 255;

	/**
	 * The error name exactly as received, such as invalid_scope.
	 */
	private String errorName;
	/**
	 * Set once in the constructor from errorName and never changed afterwards.
	 */
	private int errorCode;
	
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorName() {
		return errorName;
	}

	/**
	 * @param errorName 错误名称
	 * @param errorDescription 错误描述
	 */
	public OAuthException(String errorName, String errorDescription) {
		// The description becomes getMessage(), so callers read it there rather than from a field.
		super(errorDescription);
		this.errorName = errorName;
		// Matching is exact and case-sensitive. errorName must be non-null, or equals throws a
		// NullPointerException.
		if (this.errorName.equals("invalid_request")) {
			errorCode = ERROR_INVALID_RESQ;
		} else if (this.errorName.equals("invalid_client")) {
			errorCode = ERROR_INVALID_CLIENT;
		} else if (this.errorName.equals("invalid_grant")) {
			errorCode = ERROR_INVALID_GRANT;
		} else if (this.errorName.equals("unauthorized_client")) {
			errorCode = ERROR_UNAUTH_CLIENT;
		} else if (this.errorName.equals("unsupported_grant_type")) {
			errorCode = ERROR_UNSUPPORTED_GRANT;
		} else if (this.errorName.equals("invalid_scope")) {
			errorCode = ERROR_INVALID_SCOPE;
		} else if (this.errorName.equals("expired_token")) {
			errorCode = ERROR_EXPIRED_TOKEN;
		} else if (this.errorName.equals("redirect_uri_mismatch")) {
			errorCode = ERROR_REDIRECT_URI_MISMATCH;
		} else if (this.errorName.equals("unsupported_response_type")) {
			errorCode = ERROR_UNSUPPORTED_RESPONSE;
		} else if (this.errorName.equals("access_denied")) {
			errorCode = ERROR_ACCESS_DENIED;
		} else {
			// Any name not listed above, such as INVALID_REQUEST, falls back to 255.
			errorCode = ERROR_UNKNOWN;
		}
	}
}
