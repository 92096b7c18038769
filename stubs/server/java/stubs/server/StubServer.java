package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the app talks to (its own REST API, the curbside, payment, warranty,
 * tech-support and guest-token services), which can't be had here. It listens on this machine only
 * (127.0.0.1, a free port) and serves the endpoints the app calls from a small data set in
 * stubs/server/data, kept in memory: searches filter it, posted items are stored and come back in
 * later lists, cancelled ones are gone.
 */
public final class StubServer {

    /** One endpoint: answers with an object that is written as JSON, or a {@link Reply}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A parsed request: method, path, path parameters, query parameters and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        /** Every value of each query parameter, for the repeated ones (item_id=1&item_id=2). */
        public final Map<String, List<String>> queryAll = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        Request(String method, String path, String rawQuery, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                    queryAll.computeIfAbsent(decode(key), k -> new ArrayList<>()).add(decode(value));
                }
            }
        }

        public String param(String name) {
            String value = pathParams.get(name);
            return value != null ? value : query.get(name);
        }

        /** All values of a query parameter, empty when it is absent. */
        public List<String> params(String name) {
            return queryAll.getOrDefault(name, new ArrayList<>());
        }

        /** The Authorization header without its "Bearer " prefix, or null. */
        public String bearer() {
            String value = headers.get("authorization");
            if (value == null || value.isBlank()) return null;
            // Any Authorization value without the "Bearer " prefix is taken whole as the token,
            // and the token is never checked against anything here.
            return value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : value.trim();
        }

        public JsonElement json() {
            return body == null || body.isEmpty() ? null : JsonParser.parseString(body);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** An answer with its own status code and content type. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        /** Where a redirect (3xx) sends the caller. */
        public String location;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply status(int status, Object json) {
            return new Reply(status, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final HttpServer http;
    public final DataStore data;

    private StubServer(DataStore data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the stand-in with every endpoint of the app registered, on a free port. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /** Starts the stand-in on the given port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(DataStore.load(), port);
        Endpoints.registerAll(server);
        server.http.start();
        return server;
    }

    /** The base URL the app's settings point at, ending with a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Runs the stand-in until the process ends: java stubs.server.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    public void stop() {
        http.stop(0);
    }

    /** "METHOD /path?query" of every request served so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    /**
     * Registers an endpoint; {name} in the path template matches one path segment. A template
     * without a leading slash is matched after any base path.
     */
    public void on(String method, String template, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{([^}]+)}").matcher(template);
        StringBuilder regex = new StringBuilder(template.startsWith("/") ? "^" : "^.*?/");
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last))).append("/?$");
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        synchronized (this) {
            log.add(request.method + " " + exchange.getRequestURI());
        }
        Reply reply;
        try {
            reply = dispatch(request);
        } catch (Exception e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", String.valueOf(e.getMessage()));
            reply = Reply.status(500, error);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equalsIgnoreCase(request.method)) continue;
            for (int i = 0; i < route.names.size(); i++) {
                request.pathParams.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
            }
            Object result = route.handler.handle(request);
            if (result instanceof Reply) return (Reply) result;
            return Reply.status(200, result);
        }
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", "no such endpoint: " + request.method + " " + request.path);
        return Reply.status(pathKnown ? 405 : 404, error);
    }
}
