/*
 * Stand-in for the app's own HTTP API server, which is not in the repo and cannot be had. A small server on
 * a loopback port chosen at start; its state lives in memory (Store), seeded from stubs/server/seed.json.
 * Each request must carry the sign header that SignInterceptor makes (the same digest as Encrypt); the
 * answer has HttpResult's shape {code, message, data}, code "1000" on success; the token header names the
 * user. StubServer.start() starts it once and sets the setting ApiClient takes its base URL from.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The setting ApiClient reads its base URL from. */
    public static final String URL_PROPERTY = "liudao.api.url";
    /** Optional path of another seed file. */
    public static final String SEED_PROPERTY = "liudao.server.seed";
    public static final String SEED_FILE = "stubs/server/seed.json";
    public static final String OK = "1000";
    /** Code of a failure with no meaning of its own in the app. */
    public static final String FAILED = "1001";

    /** One endpoint: returns the data of a successful answer, or throws Fail. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** A failed answer: its code and message go to the app, data is null unless given. */
    public static final class Fail extends RuntimeException {
        public final String code;
        public final JsonElement data;

        public Fail(String code, String message) {
            this(code, message, null);
        }

        /** A failed answer that carries data, e.g. the audit state of code 305. */
        public Fail(String code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }

        public Fail(String message) {
            this(FAILED, message);
        }
    }

    private static StubServer running;

    public final Store store;
    /** The IM messages the app recorded (im.user/saverecord), oldest first. */
    public final List<JsonObject> imRecords = new ArrayList<>();
    /** What the app put into the object store stand-in (see PublishEndpoints), by object key. */
    public final Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<>();
    public final String url;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private static final Gson GSON = new Gson();

    private StubServer(JsonObject seed) throws IOException {
        store = new Store(seed);
        StartEndpoints.register(this);
        LoginEndpoints.register(this);
        HomeEndpoints.register(this);
        MineEndpoints.register(this);
        SettingEndpoints.register(this);
        WalletEndpoints.register(this);
        ChatEndpoints.register(this);
        TeamEndpoints.register(this);
        MessageEndpoints.register(this);
        UserEndpoints.register(this);
        DynamicEndpoints.register(this);
        BreakEndpoints.register(this);
        AuthEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        WebEndpoints.register(http);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        url = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
        // The seed's album items link to files/: the app is given, and sends back (a team sign-up's photo), their URL here.
        for (JsonObject u : store.users) {
            if (!u.has("albums")) continue;
            for (JsonElement e : u.getAsJsonArray("albums")) {
                for (String k : new String[]{"source_url", "thumb"}) e.getAsJsonObject().addProperty(k, WebEndpoints.fileUrl(this, e.getAsJsonObject().get(k).getAsString()));
            }
        }
        PublishEndpoints.register(this, http);
    }

    /**
     * Starts the server once (seeded from SEED_FILE, or the file SEED_PROPERTY names), points the base-URL
     * setting at it and returns that URL. Later calls point the setting at the running server again.
     */
    public static synchronized String start() {
        if (running == null) {
            try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty(SEED_PROPERTY, SEED_FILE)), StandardCharsets.UTF_8)) {
                running = new StubServer(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty(URL_PROPERTY, running.url);
        return running.url;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
            System.clearProperty(URL_PROPERTY);
        }
    }

    /** The running server, started if need be. */
    public static synchronized StubServer get() {
        start();
        return running;
    }

    /** The last SMS code sent to the phone, as the phone would show it (for tests). */
    public static String smsCode(String mobile) {
        Store store = get().store;
        synchronized (store) {
            return store.smsCode(mobile);
        }
    }

    /** Marks an order paid: only a test's own call does this; the app's calls leave every order unpaid. */
    public static boolean markPaid(String orderNo) {
        Store store = get().store;
        synchronized (store) {
            return store.markPaid(orderNo);
        }
    }

    /**
     * The staff's decision on the invite application of the phone's user ("1" granted, "2" refused, "3" passed,
     * a code to buy): only a test's own call makes one.
     */
    public static void decideApplication(String mobile, String status) {
        StubServer s = get();
        synchronized (s.store) {
            LoginEndpoints.decide(s, s.store.userByMobile(mobile), status);
        }
    }

    /** Adds an endpoint under its path as the Retrofit interfaces name it, e.g. "app.config/getbaseconfig". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** A JSON object of names and values, in order; values go through Gson. */
    public static JsonObject json(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object v = namesAndValues[i + 1];
            o.add((String) namesAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(ex, 404, "{}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            boolean hasBody = !("GET".equals(method) || "HEAD".equals(method) || "DELETE".equals(method));
            JsonObject result;
            try {
                // SignInterceptor signs the body when there is one, else the (decoded) query.
                String expected = sign(hasBody ? body : ex.getRequestURI().getQuery(),
                        ex.getRequestHeaders().getFirst("randstr"), ex.getRequestHeaders().getFirst("timestamp"));
                if (expected == null || !expected.equals(ex.getRequestHeaders().getFirst("sign"))) {
                    throw new Fail("403", "签名错误");
                }
                Map<String, String> params = new LinkedHashMap<>();
                parse(ex.getRequestURI().getRawQuery(), params);
                if (hasBody) parse(body, params);
                Call call = new Call(this, params, ex.getRequestHeaders());
                Object data;
                synchronized (store) {
                    data = endpoint.handle(call);
                }
                result = json("code", OK, "message", "success", "data", data == null ? JsonNull.INSTANCE : data);
            } catch (Fail f) {
                result = json("code", f.code, "message", f.getMessage(), "data", f.data == null ? JsonNull.INSTANCE : f.data);
            }
            send(ex, 200, GSON.toJson(result));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form or query fields, decoded; a later field of the same name wins. */
    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /**
     * The sign SignInterceptor sends: the pairs of the signed text that split into exactly one key and one
     * value, with randstr and timestamp, sorted by key, joined as key=decoded value& ; lowercase hex SHA-256
     * of that. Null when the headers are missing or a value does not decode.
     */
    static String sign(String signed, String randstr, String timestamp) {
        if (randstr == null || timestamp == null) return null;
        TreeMap<String, String> pairs = new TreeMap<>();
        if (signed != null) {
            for (String pair : signed.split("&", -1)) {
                String[] kv = pair.split("=", -1);
                if (kv.length == 2) pairs.put(kv[0], kv[1]);
            }
        }
        pairs.put("randstr", randstr);
        pairs.put("timestamp", timestamp);
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : pairs.entrySet()) {
                sb.append(e.getKey()).append('=').append(decode(e.getValue())).append('&');
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
