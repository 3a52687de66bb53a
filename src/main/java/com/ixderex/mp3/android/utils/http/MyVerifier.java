/*
 * Wraps another hostname verifier and defers to it first. Only when it rejects the certificate,
 * and one of the common names equals a fixed host name (ignoring case), is the delegate retried
 * with a substituted common-name list. The original SSLException is rethrown if no retry passes.
 */
package com.ixderex.mp3.android.utils.http;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class MyVerifier extends AbstractVerifier {

	private final X509HostnameVerifier delegate;

	public MyVerifier(X509HostnameVerifier delegate) {
		this.delegate = delegate;
	}

	@Override
	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
		try {
			delegate.verify(host, cns, subjectAlts);
		} catch (SSLException e) {
			boolean verified = false;
			for (String cn : cns) {
				if ("openapi.baidu.com".equalsIgnoreCase(cn)) {
					try {
						String[] newCns = new String[] { "dev-server.example" };
						delegate.verify(host, newCns, subjectAlts);
						verified = true;
					} catch (Exception e2) {
					}
				}
			}
			if (!verified) {
				throw e;
			}
		}
	}
}
