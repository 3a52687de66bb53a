/*
 * Builds, sends and configures HTTP requests on one Apache HttpClient, turning responses into
 * strings or exceptions. The GET and POST factories all set the User-Agent header, except the two
 * file-upload ones. They either URL-encode name/value pairs, dropping any with null values, or
 * build a query string. That string is signed with an MD5 over the sorted parameters plus the
 * session secret, or carries an access token for file uploads. doHttpPost sends through
 * executeHttpRequest, which clears expired connections, picks a proxy from the preferred APN when
 * Wi-Fi is off, and aborts the request on I/O failure. Static factories create clients with fixed
 * timeouts.
 */
package com.ixderex.mp3.android.utils.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;
import com.ixderex.mp3.android.utils.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserParseException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpApi implements HttpApi {

	private static MyLogger logger = MyLogger.getLogger("AbstractHttpApi");
	/**
	 * Shared by every request sent through this object; executeHttpRequest changes its parameters,
	 * so a proxy set there applies to all later requests on the same client.
	 */
	private final DefaultHttpClient httpClient;
	private final String userAgent;

	public AbstractHttpApi(DefaultHttpClient defaultHttpClient, String userAgent) {
		this.httpClient = defaultHttpClient;
		// A null user agent falls back to a fixed default string, so the header added by the
		// factories is never null.
		if (userAgent != null) {
			this.userAgent = userAgent;
		} else {
			this.userAgent = "com.baidu.android";
		}
	}

	@Override
	public String doHttpPost(Context context, String url, NameValuePair... params)
			throws AuthorizationException, XmlParserParseException, XmlParserException, IOException {
		HttpPost post = createHttpPost(url, params);
		HttpResponse response = executeHttpRequest(context, post);

		// A 200 body is returned as a string, with its charset taken by EntityUtils from the
		// entity. 401 becomes AuthorizationException, and 404 and every other code become
		// XmlParserException. The non-OK branches consume the entity first so the connection can
		// be released.
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			try {
				return EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				throw new XmlParserParseException(e.getMessage());
			}

		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new XmlParserException(response.getStatusLine().toString());

		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			throw new AuthorizationException(response.getStatusLine().toString());

		default:
			response.getEntity().consumeContent();
			throw new XmlParserException(response.getStatusLine().toString());
		}
	}

	public HttpResponse executeHttpRequest(Context c, HttpRequestBase httpRequest) throws IOException {
		try {
			// Clients built by createHttpParams turn stale checking off, so expired pooled
			// connections are dropped here before each request instead.
			httpClient.getConnectionManager().closeExpiredConnections();
			// add proxy by APN; one set for an earlier network is dropped first
			if (c != null) {
				// The proxy from an earlier call is removed first, so on Wi-Fi, or with an APN
				// lacking a proxy, the request goes direct. With a null context this step is
				// skipped and any earlier proxy stays in place.
				httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
				if (!wm.isWifiEnabled()) {
					try {
						final Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
						Cursor cr = c.getContentResolver().query(PREFERAPN_URI, null, null, null, null);
						if (cr != null) {
							if (cr.moveToNext()) {
								String proxyString = cr.getString(cr.getColumnIndex("proxy"));
								if (proxyString != null && proxyString.trim().length() > 0) {

									// The port is fixed at 80 here, whereas createHttpClientSimple
									// reads the APN's port column.
									HttpHost proxy = new HttpHost(proxyString, 80);
									LogUtil.d("AbstractHttpApi", "proxyString : " + proxyString);
									httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
								}
							}
							cr.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return httpClient.execute(httpRequest);
		} catch (IOException e) {
			// Aborting releases the connection so it is not handed back to the pool in an unknown
			// state; the original exception is then rethrown.
			httpRequest.abort();
			throw e;
		}
	}


	@Override
	public HttpGet createHttpGet(String url, NameValuePair... params) {
		HttpGet get;
		// Pairs with null values are dropped and the rest are UTF-8 encoded. For example, (a,"x
		// y") and (b,null) give "url?a=x+y". With no pairs, no "?" is added.
		if (params != null && params.length > 0) {
			String query = URLEncodedUtils.format(filterNonNullPairs(params), HTTP.UTF_8);
			System.out.println("query = " + query);
			get = new HttpGet(url + "?" + query);
		} else {
			get = new HttpGet(url);
		}
		get.addHeader("User-Agent", this.userAgent);
		return get;
	}

	public HttpGet createHttpGet(Context context, final String url, HashMap<String, String> params) {
		// The signed parameter string is appended to url with no separator, so url must already
		// end with "?" or "&".
		String urlReal = buildUrlWithSign(context, url, params);
		HttpGet get = new HttpGet(urlReal);
		get.addHeader("User-Agent", this.userAgent);
		return get;
	}

	/**
	 * Writes timestamp, format, session_key and finally sign into the caller's map, which it
	 * changes in place. The signature is computed after the first three are added and before sign
	 * itself, so it covers every other entry but not sign. A signing failure returns null.
	 */
	public static String buildUrlWithSign(Context context, final String url, HashMap<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// Local time to the second, in the default time zone.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		params.put("timestamp", timestamp);
		params.put("format", "json");
		params.put("session_key", OAuthHelper.getSessionKey(context));
		String secret = OAuthHelper.getSessionSecret(context);
		String sign = null;
		try {
			sign = getSignature(params, secret);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		params.put("sign", sign);
		return url + buildParamsString(params);
	}

	public static String buildParamsString(HashMap<String, String> params) {
		// Returns null for a null or empty map. The signing and access-token callers always add
		// entries first, so they never get null.
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (Entry<String, String> e : params.entrySet()) {
			try {
				String name = e.getKey();
				String value = e.getValue();
				if (value == null) {
					value = "";
				}
				// Only values are URL-encoded (UTF-8); names go in as they are, and null values
				// become empty. The order follows HashMap iteration, which is unspecified, while
				// the signature is built separately in sorted order.
				builder.append("&").append(name).append("=").append(URLEncoder.encode(value, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				builder.append("&").append(e.getKey()).append("=").append(e.getValue());
			}
		}
		// Drops the leading "&". For example, {a:"x y"} builds "&a=x+y" and returns "a=x+y".
		return builder.substring(1);
	}

	public static String getSignature(HashMap<String, String> params, String secret) throws IOException {
		// TreeMap orders keys by natural string order, and pairs are joined as key=value with no
		// separator, values unencoded. For example, {b:"2",a:"1"} with secret "s" gives "a=1b=2s".
		Set<Entry<String, String>> paramsSet = new TreeMap<String, String>(params).entrySet();//参数名排序
		StringBuilder builder = new StringBuilder();
		for (Entry<String, String> i : paramsSet) {//构建字符串
			builder.append(i.getKey()).append("=").append(i.getValue());
		}
		builder.append(secret);

		byte[] byteValues = null;
		try {
			// MD5 over the UTF-8 bytes. A missing algorithm is rethrown as IOException, which
			// buildUrlWithSign turns into a null URL.
			byteValues = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getLocalizedMessage());
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < byteValues.length; ++i) {
			// Masking with 0xFF stops negative bytes from sign-extending, and single digits are
			// zero-padded. For example, byte -1 becomes "ff" and 0x0A becomes "0a", so the result
			// is always 32 lowercase hex characters.
			String str = Integer.toHexString(byteValues[i] & 0xFF);
			if (str.length() == 1) {
				sb.append("0");
			}
			sb.append(str);
		}
		return sb.toString();
	}

	public HttpGet createHttpGet(String url, String encoding, NameValuePair... params) {
		HttpGet get;
		if (params != null && params.length > 0) {
			// Same as the UTF-8 variant, but the query is encoded with the caller's charset.
			String query = URLEncodedUtils.format(filterNonNullPairs(params), encoding);
			System.out.println("query = " + query);
			get = new HttpGet(url + "?" + query);
		} else {
			get = new HttpGet(url);
		}
		get.addHeader("User-Agent", this.userAgent);
		return get;
	}

	@Override
	public HttpPost createHttpPost(String url, NameValuePair... params) {
		HttpPost post = new HttpPost(url);
		post.addHeader("User-Agent", this.userAgent);
		try {
			// The surviving pairs become a UTF-8 form body. An unsupported encoding is rethrown as
			// IllegalArgumentException.
			HttpEntity entity = new UrlEncodedFormEntity(filterNonNullPairs(params), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
		return post;
	}

	public HttpPost createHttpPostMultiPart(Context context, final String strUrl, HashMap<String, String> params, String strFilePath) {
		// params must be non-null, because appendAccessToken writes access_token into it before
		// building the query string.
		String urlReal = appendAccessToken(context, strUrl, params);
		HttpPost post = new HttpPost(urlReal);
		MultipartEntity entity = new MultipartEntity();
		//把文件转换成流对象FileBody  
		File file = new File(strFilePath);
		// The file is sent as a part named "upload" with a fixed audio MIME type. Unlike the other
		// factories, no User-Agent header is added.
		FileBody bin = new FileBody(file, "audio/x-mpeg");
		entity.addPart("upload", bin);
		post.setEntity(entity);
		return post;
	}

	private static String appendAccessToken(Context context, final String strurl, HashMap<String, String> params) {
		params.put("access_token", OAuthHelper.getAccessToken(context));
		return strurl + buildParamsString(params);
	}
	
	
	public HttpPost createHttpPostFile(Context context, final String strUrl, HashMap<String, String> params, String strFilePath) {
		String urlReal = appendAccessToken(context, strUrl, params);
		HttpPost post = new HttpPost(urlReal);
		File file = new File(strFilePath);
		// Sends the whole file as the raw request body rather than as a multipart part.
		FileEntity entity = new FileEntity(file, "audio/x-mpeg");
		post.setEntity(entity);
		return post;
	}
	
	@Override
	public HttpURLConnection createHttpURLConnectionPost(URL url, String boundary) throws IOException {
		// Returns a configured but unconnected connection. The caller must write a body delimited
		// by the same boundary.
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		/* 允许Input、Output，不使用Cache */
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		/* 设置传送的method=POST */
		con.setConnectTimeout(60000);
		con.setRequestMethod("POST");
		/* setRequestProperty */
		con.setRequestProperty("User-Agent", this.userAgent);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		return con;
	}

	private static List<NameValuePair> filterNonNullPairs(NameValuePair... params) {
		List<NameValuePair> nonNullParams = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i++) {
			NameValuePair pair = params[i];
			// Keeps empty-string values; only null values are dropped.
			if (pair.getValue() != null) {
				nonNullParams.add(pair);
			}
		}
		return nonNullParams;
	}

	/**
	 * Create an HTTP client that uses a modified SSL verifier.
	 * 
	 * @return the HTTP client
	 */
	public static final DefaultHttpClient createHttpClient() {
		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();

		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslFactory, 443));

		// The factory from getSocketFactory can be a shared instance, so the instanceof check
		// keeps repeated calls from nesting MyVerifier wrappers.
		X509HostnameVerifier verifier = sslFactory.getHostnameVerifier();
		if (!(verifier instanceof MyVerifier)) {
			sslFactory.setHostnameVerifier(new MyVerifier(verifier));
		}
		HttpParams params = createHttpParams(60);
		// Redirects are not followed, so 3xx responses reach the caller; in doHttpPost they fall
		// to the default branch and throw XmlParserException.
		HttpClientParams.setRedirecting(params, false);

		// A thread-safe pooled manager lets this one client serve concurrent requests.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}

	public static final DefaultHttpClient createHttpClientSimple(Context c, int timeoutSecond) {
		HttpParams params = createHttpParams(timeoutSecond);
		// No custom scheme registry or verifier here. The proxy is chosen once, at creation, from
		// the APN host and port, and stays fixed for this client's lifetime.
		DefaultHttpClient d = new DefaultHttpClient(params);
		// add proxy by APN
		if (c != null) {
			WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			if (!wm.isWifiEnabled()) {
				try {
					final Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
					Cursor cr = c.getContentResolver().query(PREFERAPN_URI, null, null, null, null);
					if (cr != null) {
						if (cr.moveToNext()) {
							String proxyString = cr.getString(cr.getColumnIndex("proxy"));
							int proxyPort = 80;
							try {
								// A missing or non-numeric port column leaves the default of 80.
								proxyPort = Integer.parseInt(cr.getString(cr.getColumnIndex("port")));
							} catch (Exception e) {
							}
							Log.d("###", "proxy: " + proxyString + ", port: " + proxyPort);
							if (proxyString != null && proxyString.trim().length() > 0) {

								HttpHost proxy = new HttpHost(proxyString, proxyPort);
								d.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
							}
						}
						cr.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return d;
	}

	public static final DefaultHttpClient createHttpClientSimple(Context c) {
		return createHttpClientSimple(c, 60);
	}
	
	public static final DefaultHttpClient createHttpClientSimple2(Context c) {
		return createHttpClientSimple(c, 30);
	}

	private static final HttpParams createHttpParams(int timeoutSecond) {
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Seconds are converted to milliseconds for both the connect and read timeouts; for
		// example, 60 becomes 60000.
		HttpConnectionParams.setConnectionTimeout(params, timeoutSecond * 1000);
		HttpConnectionParams.setSoTimeout(params, timeoutSecond * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		return params;
	}

}
