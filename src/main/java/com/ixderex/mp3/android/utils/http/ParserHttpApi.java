/*
 * Sends requests through the inherited executeHttpRequest and turns the responses into parsed
 * objects or exceptions. The three-argument executeHttpRequest asks for gzip, reads a 200 body as
 * UTF-8 text (inflating it when Content-Encoding mentions gzip), and passes it to the caller's
 * Parser. Other statuses become HttpException once the body has been consumed. doHttpPost repeats
 * the base class's form-POST status mapping with extra logging, and doHttpRequest forwards to the
 * parsing path.
 */
package com.ixderex.mp3.android.utils.http;

import android.content.Context;

import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.exception.HttpException;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Executes requests against REST API servers returning JSON strings and
 * parses the responses for the callers of that API.
 */
public class ParserHttpApi extends HttpApiWithBasicAuth {
	
	private static MyLogger logger = MyLogger.getLogger("ParserHttpApi");

	public ParserHttpApi(DefaultHttpClient httpClient, String userAgent) {
		super(httpClient, userAgent);
	}
	
	public BaseObject executeHttpRequest(Context c, HttpRequestBase httpRequest, Parser<? extends BaseObject> responseParser)
			throws ParserException, IOException, HttpException {
		logger.d("+++doHttpRequest: " + httpRequest.getURI());
		// The header is added to the caller's request object, so sending the same request object
		// again adds a second Accept-Encoding header.
		httpRequest.addHeader("Accept-Encoding", "gzip");
		HttpResponse response = executeHttpRequest(c, httpRequest);
		logger.d("+++executed HttpRequest for: " + httpRequest.getURI().toString());
		// 500 gives a fixed message, 401, 404 and 400 give the status line, and any other code
		// gives a message with the numeric code; every non-OK branch consumes the entity first.
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			String content = getUngzippedContentString(response.getEntity());
			logger.d("content: " + content);
			// The parser receives null when the entity has no content stream.
			return responseParser.parse(content);
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			response.getEntity().consumeContent();
			throw new HttpException("Internal Server Error");
		case HttpStatus.SC_UNAUTHORIZED:
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_BAD_REQUEST:
			response.getEntity().consumeContent();
			throw new HttpException(response.getStatusLine().toString());
		default:
			logger.d("+++Default case for status code reached: " + response.getStatusLine().toString());
			response.getEntity().consumeContent();
			throw new HttpException("+++Error connecting : " + response.getStatusLine().getStatusCode()
					+ ". Try again later.");
		}
	}

	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream responseStream = entity.getContent();
		if (responseStream == null) {
			return responseStream;
		}
		Header header = entity.getContentEncoding();
		if (header == null) {
			return responseStream;
		}
		String contentEncoding = header.getValue();
		if (contentEncoding == null) {
			return responseStream;
		}
		// A substring check, so values such as "x-gzip" also trigger inflation; any other encoding
		// is returned undecoded.
		if (contentEncoding.contains("gzip")) {
			responseStream = new GZIPInputStream(responseStream);
		}
		return responseStream;
	}

	public static String getUngzippedContentString(HttpEntity entity) throws IOException {
		InputStream responseStream = getUngzippedContent(entity);
		
		if (responseStream == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			// Always decodes as UTF-8, whatever charset Content-Type names. Reads in 1024-char
			// chunks, and the finally block closes the stream even when a read fails.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, HTTP.UTF_8));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			responseStream.close();
		}
		return writer.toString();
	}
	
	@Override
	public String doHttpPost(Context context, String url, NameValuePair... params)
			throws AuthorizationException, XmlParserParseException, XmlParserException, IOException {
        logger.d("doHttpPost: " + url);
		// Unlike the three-argument executeHttpRequest, this path sets no Accept-Encoding header
		// and does not inflate gzip bodies.
		HttpPost post = createHttpPost(url, params);
        // Execute the HTTP request
        HttpResponse response = executeHttpRequest(context, post);
		logger.d("executed HttpRequest for: " + post.getURI().toString());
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

	public BaseObject doHttpRequest(Context context, HttpRequestBase httpRequest, Parser<? extends BaseObject> responseParser, String postDataType)
			throws ParserException, HttpException, IOException {
		// Delegates to the three-argument executeHttpRequest, so the same gzip handling, status
		// mapping and parsing apply.
		return executeHttpRequest(context, httpRequest, responseParser);
	}

}
