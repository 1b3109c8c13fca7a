package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Stand-in for the store's REST API on the JDK's HTTP server. Bases: /1/ (API and ASSET) and /2/ (API_2); the
 * version segment is not part of a route. Run alone with main (port from args, default 8089) or in-process with
 * start(port) and stop(). State is seeded from stubs/server/server/data.json, relative to the working directory.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler { JsonElement handle(Req req); }

    private record Route(String method, String[] parts, Handler handler) {}

    /** An API error answered as an HTTP error status with a JSON error body. */
    @SuppressWarnings("serial")
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
        JsonObject toBody() {
            JsonObject err = new JsonObject();
            err.addProperty("error", code);
            err.addProperty("error_code", code);
            err.addProperty("error_message", getMessage());
            err.addProperty("code", status);
            err.addProperty("message", getMessage());
            return err;
        }
    }

    /** A request: its verb, path segments after the version, and the query, form or JSON-body parameters. */
    static final class Req {
        final String method;
        final String[] path;
        final Map<String, String> params;
        Req(String method, String[] path, Map<String, String> params) { this.method = method; this.path = path; this.params = params; }
        /** A parameter, or null when absent or empty. */
        String p(String key) { String v = params.get(key); return v == null || v.isEmpty() ? null : v; }
        String p(String key, String fallback) { String v = p(key); return v == null ? fallback : v; }
        boolean flag(String key) { return "true".equalsIgnoreCase(p(key)) || "1".equals(p(key)); }
        String seg(int i) { return path[i]; }
    }

    final State state;
    private final Collector collector = new Collector();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private boolean verbose;

    private StubServer(int port) throws IOException {
        state = new State(State.DATA);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.createContext("/collector/", collector::exchange);
        new AccountApi(this);
        new ProductApi(this);
        ListApi lists = new ListApi(this);
        new ReorderApi(this, lists);
        new CatalogApi(this);
        new OrderApi(this);
        new PastOrderApi(this);
        new CheckoutApi(this);
        new PaymentApi(this);
        new RewardsApi(this);
        new CouponApi(this);
        new RecipeApi(this);
        new AuthFlowApi(this);
        new MoreApi(this);
    }

    /** Starts a server on the port (0 picks a free one), seeded afresh from the data file. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The events that the fraud-prevention collector has received. */
    public java.util.List<JsonObject> collectedEvents() { return collector.events; }

    public void stop() { http.stop(0); }

    /** The last code the stand-in "sent" (sign-up, password reset, phone) to an e-mail address or phone number. */
    public String sentCode(String to) { return AuthFlowApi.sentCode(state, to); }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.verbose = true;
        System.out.println("Stub server on http://127.0.0.1:" + server.port() + "/1/ and /2/");
    }

    /** Serves a path prefix with a handler of its own (raw answers, not JSON). */
    void context(String path, com.sun.net.httpserver.HttpHandler handler) { http.createContext(path, handler); }

    /** Adds a route; a "{}" segment of the pattern matches any one path segment. */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    static ApiError error(int status, String code, String message) { return new ApiError(status, code, message); }

    static ApiError notFound(String what) { return error(404, "not_found", what + " not found."); }

    /** The session that the request's token names, or null when it names none. */
    JsonObject session(Req req) {
        String token = req.p("token");
        return token == null ? null : state.sessions.get(token);
    }

    /** The request's session, refused as sign_out_required when the token names none. */
    JsonObject requireSession(Req req) {
        JsonObject session = session(req);
        if (session == null) throw error(401, "sign_out_required", "The session has expired. Please start again.");
        return session;
    }

    /** The signed-in user of the request's session, or null for a guest. */
    JsonObject user(Req req) {
        JsonObject session = session(req);
        return session == null ? null : state.find("users", State.str(session, "user_id"));
    }

    JsonObject requireUser(Req req) {
        requireSession(req);
        JsonObject user = user(req);
        if (user == null) throw error(401, "sign_in_required", "Please sign in.");
        return user;
    }

    /** A page of the list from skip, of limit entries (the default when absent, all when negative), with the total. */
    static JsonObject page(List<? extends JsonElement> all, Req r, int defaultLimit) {
        int limit = r == null ? defaultLimit : Integer.parseInt(r.p("limit", String.valueOf(defaultLimit)));
        int skip = r == null ? 0 : Integer.parseInt(r.p("skip", "0"));
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (int i = Math.max(skip, 0); i < all.size() && (limit < 0 || items.size() < limit); i++) items.add(all.get(i));
        JsonObject out = new JsonObject();
        out.add("items", items);
        out.addProperty("total", all.size());
        return out;
    }

    /** Who owns lists and orders: the signed-in user, or the session itself for a guest. */
    String owner(Req req) {
        JsonObject session = requireSession(req);
        return session.has("user_id") ? State.str(session, "user_id") : "guest:" + State.str(session, "token");
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        String method = ex.getRequestMethod();
        try {
            List<String> segs = new ArrayList<>(Arrays.asList(ex.getRequestURI().getRawPath().split("/")));
            segs.removeIf(String::isEmpty);
            if (!segs.isEmpty() && segs.get(0).matches("\\d+")) segs.remove(0);
            String[] path = segs.stream().map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            } else parseForm(text, params);
            Handler handler = find(method, path);
            if (handler == null) throw error(404, "not_found", "No route for " + method + " " + String.join("/", path) + ".");
            synchronized (state) { body = handler.handle(new Req(method, path, params)); }
        } catch (ApiError e) {
            status = e.status;
            body = e.toBody();
        } catch (RuntimeException e) {
            if (verbose) e.printStackTrace();
            status = 400;
            body = error(400, "invalid_input", String.valueOf(e.getMessage())).toBody();
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        byte[] out = GSON.toJson(body).replace("{base}", "http://" + (host != null ? host : "127.0.0.1:" + port()))
                .getBytes(StandardCharsets.UTF_8);
        if (verbose) System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** The route that matches the path with the fewest "{}" segments (products/recent before products/{}). */
    private Handler find(String method, String[] path) {
        Handler best = null;
        int fewest = Integer.MAX_VALUE;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != path.length) continue;
            int wild = 0;
            boolean match = true;
            for (int i = 0; i < path.length && match; i++) {
                match = r.parts[i].equals("{}") || r.parts[i].equals(path[i]);
                if (r.parts[i].equals("{}")) wild++;
            }
            if (match && wild < fewest) { best = r.handler; fewest = wild; }
        }
        return best;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
