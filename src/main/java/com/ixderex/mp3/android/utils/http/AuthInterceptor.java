/*
 * Makes Basic authentication preemptive. Before each request, if the target auth state has no
 * scheme yet, it looks up credentials for the target host and port. When some are found, it
 * installs a BasicScheme holding them, so credentials can be sent without first waiting for a 401
 * challenge.
 */
package com.ixderex.mp3.android.utils.http;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class AuthInterceptor implements HttpRequestInterceptor {

	private HttpApiWithBasicAuth authApi;

	AuthInterceptor(HttpApiWithBasicAuth authApi) {
		this.authApi = authApi;
	}

	/**
	 * Expects the client to have put the auth state, credentials provider and target host into the
	 * context; if any is missing, the dereferences below throw NullPointerException.
	 */
	public final void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
		AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
		HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

		// If no auth scheme has been initialized yet
		if (authState.getAuthScheme() == null) {
			// The scope is keyed by host name and port, so credentials registered for another port
			// of the same host do not match.
			AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
			// Obtain credentials matching the target host
			Credentials creds = credsProvider.getCredentials(authScope);
			// If found, generate BasicScheme preemptively
			if (creds != null) {
				authState.setAuthScheme(new BasicScheme());
				authState.setCredentials(creds);
			}
		}
	}
}
