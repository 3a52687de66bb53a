/*
 * Stand-in for the OpenAPI server and the usage-log host, which can't be had here. Tests start it
 * in-process with start(clients); stubs/hosts points the hosts the code names at 127.0.0.1.
 * - HTTPS on 127.0.0.1:443 (key from the keystore named by -Dstubs.keystore):
 *   GET /oauth/2.0/token: client_credentials and refresh_token grants for the registered clients;
 *   POST /file/2.0/music/song/afp: fingerprint search over the songs given to addSong.
 * - HTTP on 127.0.0.1:80: records every request's path and query and answers 200, empty.
 */
package com.ixderex.mp3.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OpenApiStandIn {
    /** Search answers of this stand-in's own, beside 22000 (match) and 22900 (new parameters). */
    public static final int CODE_INVALID_TOKEN = 22401;
    public static final int CODE_NO_MATCH = 22404;

    /** The stand-in's PCM parameters, in the order and names of a 22900 answer. */
    public static final Map<String, String> PARAMS = new LinkedHashMap<String, String>();
    static {
        String[] pairs = { "version", "2", "mode", "1", "channel_num", "2", "bgn_time", "1.5", "end_time", "12.5",
                "bit_rate", "64000", "pcm_rate", "16000", "pcm_offset1", "64", "pcm_offset2", "2112",
                "md5_bgn_time", "100", "md5_end_time", "1900" };
        for (int i = 0; i < pairs.length; i += 2) {
            PARAMS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final Map<String, String> clients;
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, String[]> songs = new LinkedHashMap<String, String[]>();
    private final List<String> logRequests = Collections.synchronizedList(new ArrayList<String>());
    private int tokenRequests;
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpsServer https;
    private HttpServer http;

    private OpenApiStandIn(Map<String, String> clients) {
        this.clients = clients;
    }

    /** Starts both servers; clients maps each registered client id to its secret. */
    public static OpenApiStandIn start(Map<String, String> clients) throws Exception {
        OpenApiStandIn standIn = new OpenApiStandIn(clients);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        standIn.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        standIn.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        standIn.https.createContext("/oauth/2.0/token", standIn::token);
        standIn.https.createContext("/file/2.0/music/song/afp", standIn::search);
        standIn.https.setExecutor(standIn.executor);
        standIn.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        standIn.http.createContext("/", standIn::log);
        standIn.http.setExecutor(standIn.executor);
        standIn.https.start();
        standIn.http.start();
        return standIn;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds a reference song to the catalogue, fingerprinted under the stand-in's parameters. */
    public synchronized void addSong(File audio, String id, String title, String artist, String album)
            throws Exception {
        byte[] bytes = Files.readAllBytes(audio.toPath());
        int from = Math.min(bytes.length, Integer.parseInt(PARAMS.get("pcm_offset1")));
        int to = Math.min(bytes.length, Math.max(from, Integer.parseInt(PARAMS.get("pcm_offset2"))));
        byte[] sample = Arrays.copyOfRange(bytes, from, to);
        int half = sample.length / 2;
        String key = md5(Arrays.copyOf(sample, half)) + "/" + md5(Arrays.copyOfRange(sample, half, sample.length));
        songs.put(key, new String[] { id, title, artist, album });
    }

    /** The path and query of every request the log host got, in order. */
    public List<String> logRequests() {
        synchronized (logRequests) {
            return new ArrayList<String>(logRequests);
        }
    }

    public synchronized int tokenRequests() {
        return tokenRequests;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String md5(byte[] bytes) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String name, String description) {
        return "{\"error\":" + quote(name) + ",\"error_description\":" + quote(description) + "}";
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        tokenRequests++;
        Map<String, String> q = query(exchange);
        String clientId = q.get("client_id");
        String grant = String.valueOf(q.get("grant_type"));
        if (!grant.equals("client_credentials") && !grant.equals("refresh_token")) {
            answer(exchange, 400, error("unsupported_grant_type", "unsupported grant_type " + grant));
        } else if (clientId == null || !clients.containsKey(clientId) || !clients.get(clientId).equals(q.get("client_secret"))) {
            answer(exchange, 400, error("invalid_client", "unknown client id or wrong secret"));
        } else if (grant.equals("refresh_token") && !clientId.equals(refreshTokens.get(q.get("refresh_token")))) {
            answer(exchange, 400, error("invalid_grant", "unknown refresh token"));
        } else {
            if (grant.equals("refresh_token")) {
                refreshTokens.remove(q.get("refresh_token"));
                accessTokens.values().remove(q.get("refresh_token"));
            }
            String access = newToken();
            String refresh = newToken();
            refreshTokens.put(refresh, clientId);
            accessTokens.put(access, refresh);
            String scope = q.containsKey("scope") ? q.get("scope") : "basic";
            answer(exchange, 200, "{\"expires_in\":2592000,\"access_token\":" + quote(access)
                    + ",\"refresh_token\":" + quote(refresh) + ",\"session_key\":" + quote(newToken())
                    + ",\"session_secret\":" + quote(newToken()) + ",\"scope\":" + quote(scope) + "}");
        }
    }

    /** The bytes of the multipart part named "upload", or null. */
    private static byte[] upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"upload\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf(boundary, start);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        byte[] upload = upload(exchange);
        String[] song;
        synchronized (this) {
            if (!accessTokens.containsKey(q.get("access_token"))) {
                answer(exchange, 200, "{\"error_code\":" + CODE_INVALID_TOKEN + "}");
                return;
            }
            song = songs.get(q.get("frontmd5") + "/" + q.get("backmd5"));
        }
        if (upload == null || upload.length < 4) {
            answer(exchange, 400, "{\"error_code\":" + CODE_NO_MATCH + "}");
            return;
        }
        int version = ((upload[0] & 0xff) << 24) | ((upload[1] & 0xff) << 16) | ((upload[2] & 0xff) << 8) | (upload[3] & 0xff);
        if (version != Integer.parseInt(PARAMS.get("version"))) {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> e : PARAMS.entrySet()) {
                params.append(params.length() == 0 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            answer(exchange, 200, "{\"error_code\":22900,\"params\":{" + params + "}}");
        } else if (song == null) {
            answer(exchange, 200, "{\"error_code\":" + CODE_NO_MATCH + "}");
        } else {
            answer(exchange, 200, "{\"error_code\":22000,\"song\":{\"song_id\":" + quote(song[0]) + ",\"title\":"
                    + quote(song[1]) + ",\"artist\":" + quote(song[2]) + ",\"album\":" + quote(song[3]) + "}}");
        }
    }

    private void log(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        logRequests.add(exchange.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw));
        exchange.getRequestBody().readAllBytes();
        answer(exchange, 200, "");
    }
}
