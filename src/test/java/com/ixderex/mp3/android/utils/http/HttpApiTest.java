/*
 * Tests the HTTP helpers against a local JDK HttpServer that records each request and answers by
 * path. The handler fills the shared requests list, which every test reads by index, so assertions
 * depend on the exact order and count of calls. Covered are GET URL building with gzipped JSON
 * parsing, error statuses turned into exceptions, form, file and multipart POSTs, and the proxy
 * taken from the preferred APN when Wi-Fi is off. Preemptive Basic auth and the asynchronous image
 * loader with its cache are checked as well.
 */
package com.ixderex.mp3.android.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ixderex.mp3.android.audiofp.AudioFPResponseParser;
import com.ixderex.mp3.android.stubs.TelephonyStandIn;
import com.ixderex.mp3.android.utils.AsyncImageLoader;
import com.ixderex.mp3.android.utils.Configuration;
import com.ixderex.mp3.android.utils.exception.HttpException;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;
import com.ixderex.mp3.android.utils.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /** Each request the local server got: "METHOD uri", then its Authorization header and its body. */
    private final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into base; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single root context sends every path to handle.
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        // Besides method with URI, Authorization and body, index 3 holds Content-Type. The body is
        // read as ISO-8859-1 so each byte maps to one char and binary parts stay comparable. The
        // entry is added before any response is sent, so a test reading requests right after a
        // call returns sees it.
        requests.add(new String[] { exchange.getRequestMethod() + " " + exchange.getRequestURI(),
                exchange.getRequestHeaders().getFirst("Authorization"), new String(body, StandardCharsets.ISO_8859_1),
                exchange.getRequestHeaders().getFirst("Content-Type") });
        // Paths of the form /status/<n> answer with status n, e.g. /status/404 parses "404" from
        // index 8 on; every other path gets 200.
        int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
        byte[] answer = ("answer " + status).getBytes(StandardCharsets.UTF_8);
        // /song.json answers gzipped JSON with a Content-Encoding header, so the client has to
        // unzip before parsing; .png paths answer a 4x3 image; the rest answer the text "answer
        // <status>".
        if (path.equals("/song.json")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("{\"error_code\":22000,\"song\":{\"song_id\":\"7\",\"title\":\"T\",\"artist\":\"A\",\"album\":\"B\"}}"
                        .getBytes(StandardCharsets.UTF_8));
            }
            answer = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        } else if (path.endsWith(".png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
            answer = png.toByteArray();
        }
        // Passing the exact byte count makes the server send a Content-Length instead of a chunked
        // body.
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Each call builds a fresh client from createHttpClient with a fixed user agent.
     */
    private ParserHttpApi api() {
        return new ParserHttpApi(AbstractHttpApi.createHttpClient(), "test-agent");
    }

    @Test
    public void parsesGzippedJsonAndTurnsErrorStatusesIntoHttpException() throws Exception {
        ParserHttpApi api = api();
        // The pair with a null value is expected to be left out and the space in q encoded as +,
        // giving ?q=a+b.
        HttpGet get = api.createHttpGet(base + "/song.json", new BasicNameValuePair("q", "a b"), new BasicNameValuePair("n", null));
        assertEquals(base + "/song.json?q=a+b", get.getURI().toString());
        // 22000 comes from inside the gzipped body, so getting it shows the response was unzipped
        // and parsed.
        assertEquals(22000, api.executeHttpRequest(context, get, new AudioFPResponseParser()).getErrorCode());
        for (int status : new int[] { 400, 401, 404, 500, 503 }) {
            try {
                api.executeHttpRequest(context, api.createHttpGet(base + "/status/" + status), new AudioFPResponseParser());
                fail("status " + status);
            } catch (HttpException e) {
                // 500 is expected to be reported by its reason phrase, the other statuses by their
                // number.
                assertTrue(e.getMessage(), e.getMessage().contains(status == 500 ? "Internal Server Error" : "" + status));
            }
        }
    }

    @Test
    public void postsFormsFilesAndMultipartBodies() throws Exception {
        ParserHttpApi api = api();
        // The null-valued pair is expected to be dropped from the form body, leaving only
        // name=x+y.
        assertEquals("answer 200", api.doHttpPost(context, base + "/form",
                new BasicNameValuePair("name", "x y"), new BasicNameValuePair("empty", null)));
        assertEquals("name=x+y", requests.get(0)[2]);
        // On a POST, a 404 is expected to surface as XmlParserException and a 401 as
        // AuthorizationException.
        try {
            api.doHttpPost(context, base + "/status/404");
            fail();
        } catch (XmlParserException expected) {
        }
        try {
            api.doHttpPost(context, base + "/status/401");
            fail();
        } catch (AuthorizationException expected) {
        }

        // Storing an access token first lets both POST builders append access_token to the query,
        // which the loop checks.
        Configuration.getInstance(context).writeBatchConfig(new String[] { "access_token" }, new String[] { "tok" });
        String token = OAuthHelper.getAccessToken(context);
        File file = new File(context.getCacheDir(), "upload.bin");
        Files.write(file.toPath(), "file-bytes".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("k", "v");
        // The multipart body is expected to name its file part upload with the file's name, while
        // the plain file POST sends the raw bytes as the whole body.
        HttpPost multipart = api.createHttpPostMultiPart(context, base + "/multi?", params, file.getPath());
        HttpPost plain = api.createHttpPostFile(context, base + "/file?", new HashMap<String, String>(params), file.getPath());
        // The built requests run on a separate plain client; consumeContent releases the
        // connection before the next execute.
        DefaultHttpClient client = new DefaultHttpClient();
        for (HttpPost post : new HttpPost[] { multipart, plain }) {
            assertTrue(post.getURI().getQuery().contains("access_token=" + token));
            client.execute(post).getEntity().consumeContent();
        }
        // The two posts are the last two recorded requests, multipart first.
        int last = requests.size() - 1;
        assertTrue(requests.get(last - 1)[2].contains("name=\"upload\"; filename=\"upload.bin\""));
        assertTrue(requests.get(last - 1)[2].contains("file-bytes"));
        assertEquals("file-bytes", requests.get(last)[2]);

        // The caller writes the multipart body itself; the connection is expected to use POST and
        // a Content-Type naming the given boundary.
        HttpURLConnection connection = api.createHttpURLConnectionPost(new URL(base + "/conn"), "BOUND");
        connection.getOutputStream().write("--BOUND\r\n\r\nx\r\n--BOUND--\r\n".getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request, so the server records it only here, right after the
        // two posts at last + 1.
        assertEquals(200, connection.getResponseCode());
        assertEquals("POST /conn", requests.get(last + 1)[0]);
        assertEquals("multipart/form-data;boundary=BOUND", requests.get(last + 1)[3]);
    }

    @Test
    public void simpleClientTakesItsProxyFromThePreferredApnWhenWifiIsOff() throws Exception {
        // Registers a content provider under authority telephony whose preferred APN points its
        // proxy at the local server.
        TelephonyStandIn telephony = Robolectric.setupContentProvider(TelephonyStandIn.class, "telephony");
        telephony.setPreferredApnProxy("127.0.0.1", "" + server.getAddress().getPort());
        // With Wi-Fi on, the simple client is expected to set no proxy even though the APN has
        // one.
        assertNull(AbstractHttpApi.createHttpClientSimple(context).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
        ((WifiManager) context.getSystemService(WifiManager.class)).setWifiEnabled(false);
        DefaultHttpClient client = AbstractHttpApi.createHttpClientSimple(context);
        assertEquals(new HttpHost("127.0.0.1", server.getAddress().getPort()),
                client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
        // The host proxied.example never resolves, so the request can only reach the local server
        // through the proxy, which receives the absolute URI in its request line.
        client.execute(new HttpGet("http://proxied.example/page")).getEntity().consumeContent();
        assertEquals("GET http://proxied.example/page", requests.get(0)[0]);

        // While Wi-Fi is off an IOException from this request is swallowed; only the request made
        // after Wi-Fi is back on is asserted.
        ParserHttpApi api = api();
        try {
            api.executeHttpRequest(context, api.createHttpGet(base + "/mobile"));
        } catch (java.io.IOException proxyOnPort80) {
        }
        ((WifiManager) context.getSystemService(WifiManager.class)).setWifiEnabled(true);
        // With Wi-Fi on again the request reaches the server directly and must be the last one
        // recorded.
        assertEquals(200, api.executeHttpRequest(context, api.createHttpGet(base + "/wifi")).getStatusLine().getStatusCode());
        assertEquals("GET /wifi", requests.get(requests.size() - 1)[0]);
    }

    @Test
    public void sendsBasicAuthWithTheFirstRequest() throws Exception {
        // Credentials are scoped to the server's host and port.
        DefaultHttpClient client = AbstractHttpApi.createHttpClient();
        client.getCredentialsProvider().setCredentials(new AuthScope("127.0.0.1", server.getAddress().getPort()),
                new UsernamePasswordCredentials("user", "pass"));
        // The server never sends a 401 challenge, so a single recorded request carrying the header
        // shows the credentials go out with the first request.
        new ParserHttpApi(client, null).doHttpPost(context, base + "/secure", new BasicNameValuePair("a", "1"));
        assertEquals(1, requests.size());
        assertEquals("Basic dXNlcjpwYXNz", requests.get(0)[1]);
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, running queued main-looper tasks each
     * time so callbacks posted from the worker thread get delivered. It returns quietly on
     * timeout, leaving the next assertion to fail.
     */
    private static void waitFor(AtomicReference<?> done) throws InterruptedException {
        for (int i = 0; i < 200 && done.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsImagesAsynchronouslyAndCachesThem() throws Exception {
        AsyncImageLoader loader = new AsyncImageLoader(context);
        final AtomicReference<Object> loaded = new AtomicReference<Object>();
        AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable image, String url) {
                loaded.set(image == null ? "none" : image);
            }
        };
        String url = base + "/cover.png";
        // A miss returns null at once and loads in the background; the callback gets the drawable,
        // or null, which it records as none.
        assertNull(loader.loadDrawable(url, callback));
        waitFor(loaded);
        assertTrue(loaded.get() instanceof Drawable);
        // The second call for the same URL returns the cached drawable synchronously, and the
        // server has still seen one request.
        assertSame(loaded.get(), loader.loadDrawable(url, callback));
        assertEquals(1, requests.size());
        // Resetting to null makes waitFor wait for the next callback instead of returning at once.
        loaded.set(null);
        // loadDrawableNoCache goes to the server again, so a second request is recorded.
        loader.loadDrawableNoCache(url, callback);
        waitFor(loaded);
        assertEquals(2, requests.size());
        loaded.set(null);
        // Nothing listens on port 1, so the load fails and the callback is expected to receive
        // null.
        loader.loadDrawable("http://127.0.0.1:1/none.png", callback);
        waitFor(loaded);
        assertEquals("none", loaded.get());

        loader.loadBitmap(url);
        // loadBitmap takes no callback, so the loop polls the picture field instead, with the same
        // five-second limit.
        for (int i = 0; i < 200 && loader.picture == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, loader.picture.getWidth());
        // A ready bitmap is expected to be announced by a bitmap_ready broadcast, the first
        // broadcast this test sees.
        assertEquals("bitmap_ready", shadowOf(context).getBroadcastIntents().get(0).getAction());
        loader.recyleBitmap();
        assertNull(loader.picture);

        // The static loaders fetch synchronously; the image served is 4 wide and 3 high.
        assertEquals(3, AsyncImageLoader.loadImagFromUrl(context, url).getHeight());
        assertNotNull(AsyncImageLoader.loadImageFromUrl(context, url));
    }
}
