/*
 * Stand-in for every server the program names (sign-in, billing, data and log hosts): one
 * in-process HTTP server (com.sun.net.httpserver) on 127.0.0.1. Redirect sends each http/https
 * URL here, path and query kept, the original host as the first path segment. Routes answer from
 * state that the route classes keep; every request is recorded for the tests to read.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One request as the server saw it: original scheme, host, path, and query and form fields merged. */
    public static final class Request {
        public final String scheme;
        public final String host;
        public final String path;
        public final String method;
        public final String body;
        public final Map<String, String> params;

        Request(String scheme, String host, String path, String method, String body, Map<String, String> params) {
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.method = method;
            this.body = body;
            this.params = params;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    /** Answers one request with the text of the reply body (JSON for the SDKs' calls). */
    public interface Route {
        String handle(Request request) throws Exception;
    }

    private static final class Entry {
        final String hostPath;
        final Map<String, String> match;
        final Route route;

        Entry(String hostPath, Map<String, String> match, Route route) {
            this.hostPath = hostPath;
            this.match = match;
            this.route = route;
        }
    }

    private static StubServer instance;

    private final HttpServer server;
    private final List<Entry> routes = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();

    /**
     * Starts the server once and installs the redirect; later calls return the same server. Each
     * call reads the servers' policy from the system properties (see AntiAddiction).
     */
    public static synchronized StubServer start() {
        AntiAddiction.readPolicy();
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Routes.installAll(instance);
            Redirect.install(instance.port());
        }
        return instance;
    }

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Adds a route for "host/path" (e.g. "login-api.example/index.php"); query is "" or fields
     * that must match, e.g. "c=sdk-login&a=act_login". The route with the most matching fields
     * wins.
     */
    public synchronized void route(String hostPath, String query, Route route) {
        routes.add(new Entry(hostPath, parse(query), route));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The recorded requests to a "host/path", oldest first. */
    public synchronized List<Request> requests(String hostPath) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if ((r.host + r.path).equals(hostPath)) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        int slash = raw.indexOf('/', 1);
        String host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
        String path = slash < 0 ? "/" : raw.substring(slash);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            params.putAll(parse(body));
        }
        Request request = new Request(ex.getRequestHeaders().getFirst(Redirect.SCHEME), host, path, ex.getRequestMethod(), body, params);
        Route route;
        synchronized (this) {
            requests.add(request);
            route = find(host + path, params);
        }
        int status = 200;
        String reply;
        if (route == null) {
            status = 404;
            reply = "{\"code\":404,\"msg\":\"no route\"}";
        } else {
            try {
                reply = route.handle(request);
            } catch (Exception e) {
                status = 500;
                reply = "{\"code\":500,\"msg\":\"" + e + "\"}";
            }
        }
        System.out.println("[server] " + request + " -> " + status + " " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Route find(String hostPath, Map<String, String> params) {
        Entry best = null;
        for (Entry e : routes) {
            if (!e.hostPath.equals(hostPath) || !params.entrySet().containsAll(e.match.entrySet())) {
                continue;
            }
            if (best == null || e.match.size() > best.match.size()) {
                best = e;
            }
        }
        return best == null ? null : best.route;
    }

    /**
     * The reply envelope the SDKs read: {"code":..,"msg":..,"data":..}; data is a JSON object's
     * text or a string, left out when null.
     */
    public static String reply(int code, String msg, Object data) {
        return "{\"code\":" + code + ",\"msg\":" + JSON.toJSONString(msg) + (data == null ? ""
                : ",\"data\":" + (data instanceof String ? JSON.toJSONString(data) : data)) + "}";
    }

    static Map<String, String> parse(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
