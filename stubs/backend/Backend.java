// Stand-in for the app's HTTPS backends (api.*.example, cdn.*.example, graph.facebook.com, the
// status page): a small HTTP server on this machine that holds its own state (Store) and computes
// each answer from the request and that state. The app reaches it through the coins.backend
// system property (ApiClient.backendUrl sends https://<host>/<path> to <backend>/<host>/<path>).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** One request: host and path as the app addressed them, query, headers, parsed body, user. */
    public static class Req {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, Object> body = new LinkedHashMap<>();
        public byte[] raw = new byte[0];
        public Map<String, String> headers = new LinkedHashMap<>();
        public String token;
        public Store.User user;

        /** A value from the path, the body or the query, in that order; null when absent. */
        public String str(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            Object v = body.get(name);
            if (v != null) {
                return v instanceof Double && ((Double) v) == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
            }
            return query.get(name);
        }

        public String str(String name, String def) {
            String v = str(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public Store.User me() {
            if (user == null) {
                throw new ApiError(401, "unauthorized", "Authentication credentials were not provided or are invalid.");
            }
            return user;
        }
    }

    /** A refusal: HTTP status plus an error body the app's ApiErrorResponse.parse reads. */
    public static class ApiError extends RuntimeException {
        public final int status;
        public final String code;
        public final String field;
        /** More values for the error entry beside code and message (a two-step challenge's contract_id and tfa_type). */
        public final Map<String, Object> extras = new LinkedHashMap<>();

        public ApiError(int status, String code, String message) {
            this(status, code, message, null);
        }

        public ApiError(int status, String code, String message, String field) {
            super(message);
            this.status = status;
            this.code = code;
            this.field = field;
        }
    }

    /** Raw answer (images, empty bodies) instead of JSON. */
    public static class Raw {
        public final int status;
        public final String type;
        public final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.open = open;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Store store;
    final List<Route> routes = new ArrayList<>();
    HttpServer server;

    public Backend() {
        this(new Store());
    }

    public Backend(Store store) {
        this.store = store;
        Routes.register(this);
        HelpDesk.register(this);
    }

    /** Starts a backend on 127.0.0.1:port (0 picks a free port) with fresh seeded state. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.listen(port);
        return backend;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the coins.backend system property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Backend backend = start(port);
        System.out.println("backend listening on " + backend.url() + " (set -Dcoins.backend=" + backend.url() + ")");
        for (Store.User u : backend.store.users.values()) {
            System.out.println("  seeded user " + u.email + " / " + u.phone + " password " + u.password);
        }
    }

    /**
     * Registers a route. Patterns are paths without host and slashes at the ends; "{name}" takes
     * one segment, "|" separates alternatives. Open routes need no token.
     */
    public void on(String method, String patterns, boolean open, Handler handler) {
        for (String p : patterns.split("\\|")) {
            List<String> names = new ArrayList<>();
            StringBuilder re = new StringBuilder("^");
            for (String seg : p.split("/")) {
                if (re.length() > 1) {
                    re.append('/');
                }
                if (seg.startsWith("{") && seg.endsWith("}")) {
                    names.add(seg.substring(1, seg.length() - 1));
                    re.append("([^/]+)");
                } else {
                    re.append(Pattern.quote(seg));
                }
            }
            routes.add(new Route(method, Pattern.compile(re.append('$').toString()), names, open, handler));
        }
    }

    public void on(String method, String patterns, Handler handler) {
        on(method, patterns, false, handler);
    }

    void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        Req r = new Req();
        try {
            r = parse(ex);
            out = dispatch(r);
        } catch (ApiError e) {
            status = e.status;
            out = error(e);
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            out = error(new ApiError(400, "bad_request", String.valueOf(e.getMessage())));
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            status = ((Raw) out).status;
            type = ((Raw) out).type;
            bytes = ((Raw) out).bytes;
        } else {
            bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        if (System.getProperty("backend.log") != null) {
            System.out.println("backend " + r.method + " " + r.host + "/" + r.path + " -> " + status);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (status == 204 || bytes.length == 0) {
            ex.sendResponseHeaders(status == 200 ? 204 : status, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
        ex.close();
    }

    Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                r.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            if (!route.open) {
                r.me();
            }
            return route.handler.handle(r);
        }
        if ("GET".equals(r.method) && r.path.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
            return new Raw(200, "image/png", ServiceRoutes.png(r.path));
        }
        if (pathKnown) {
            throw new ApiError(405, "method_not_allowed", "Method " + r.method + " not allowed.");
        }
        throw new ApiError(404, "not_found", "Not found: " + r.host + "/" + r.path);
    }

    static Map<String, Object> error(ApiError e) {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("code", e.code);
        err.put("message", e.getMessage());
        err.putAll(e.extras);
        Map<String, Object> body = new LinkedHashMap<>();
        if (e.field != null) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put(e.field, List.of(err));
            body.put("errors", fields);
        } else {
            body.put("errors", List.of(err));
        }
        return body;
    }

    Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        String[] parts = path.replaceAll("^/|/$", "").split("/", 2);
        if (parts[0].contains(".")) {
            r.host = parts[0].toLowerCase(Locale.ROOT);
            r.path = parts.length > 1 ? parts[1] : "";
        } else {
            r.host = "";
            r.path = path.replaceAll("^/|/$", "");
        }
        r.query = form(ex.getRequestURI().getRawQuery());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            // Only the first value of a header that a request repeats is kept, though HTTP lets a
            // header appear more than once.
            r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        r.raw = readAll(ex.getRequestBody());
        String type = r.headers.getOrDefault("content-type", "");
        String text = new String(r.raw, StandardCharsets.UTF_8);
        if (type.contains("json") || (text.startsWith("{") && !type.contains("multipart"))) {
            if (!text.trim().isEmpty()) {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        r.body.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString()
                                : e.getValue().isJsonNull() ? null : GSON.fromJson(e.getValue(), Object.class));
                    }
                }
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            r.body.putAll(form(text));
        } else if (type.contains("multipart")) {
            r.body.putAll(multipart(text, type));
        }
        String auth = r.headers.get("authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            r.token = auth.substring(7).trim();
        } else if (auth != null && auth.regionMatches(true, 0, "Token ", 0, 6)) {
            r.token = auth.substring(6).trim();
        }
        r.user = store.userForToken(r.token);
        return r;
    }

    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            // A key that repeats in the query or form body keeps only its last value, so a request
            // that sends several values under one name reaches the handlers with one.
            map.put(k, v);
        }
        return map;
    }

    /** Text parts of a multipart body by name; a file part is kept as its size in bytes. */
    static Map<String, String> multipart(String text, String type) {
        Map<String, String> map = new LinkedHashMap<>();
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return map;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            String value = part.substring(headEnd + 4).replaceAll("\r\n$", "");
            if (head.contains("filename=")) {
                map.put(name.group(1), "file:" + value.length());
            } else {
                map.put(name.group(1), value);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
