package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/** Sessions, login and the user, the store configuration, service provider configurations and stores. */
final class AccountApi {
    private final StubServer server;
    private final State state;

    AccountApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("POST", "sessions", r -> {
            JsonObject s = new JsonObject();
            s.addProperty("token", state.newToken());
            s.addProperty("store_id", str(state.store, "id"));
            state.sessions.put(str(s, "token"), s);
            return sessionJson(s);
        });
        server.route("GET", "sessions/{}", r -> sessionJson(sessionByPath(r)));
        server.route("DELETE", "sessions/{}", r -> {
            // Signing out: the session goes on as a guest's.
            JsonObject s = sessionByPath(r);
            s.remove("user_id");
            return sessionJson(s);
        });
        server.route("POST", "sessions/{}/login", this::login);
        server.route("GET", "me", r -> {
            JsonObject user = state.find("users", str(server.requireSession(r), "user_id"));
            if (user == null) throw error(401, "sign_in_required", "Please sign in.");
            return me(user);
        });
        server.route("GET", "{}/configuration", r -> {
            if (!r.seg(0).equals(str(state.data, "asset_key"))) throw notFound("Configuration for " + r.seg(0));
            return state.data.get("configuration");
        });
        server.route("GET", "service_provider_configurations", this::providerConfigurations);
        server.route("GET", "stores", this::stores);
        server.route("GET", "stores/{}", r -> {
            for (JsonObject s : stores()) if (r.seg(1).equals(str(s, "id"))) return s;
            throw notFound("Store " + r.seg(1));
        });
    }

    private JsonObject sessionByPath(StubServer.Req r) {
        JsonObject s = state.sessions.get(r.seg(1));
        if (s == null) throw error(401, "sign_out_required", "The session has expired. Please start again.");
        return s;
    }

    private static JsonObject sessionJson(JsonObject s) {
        JsonObject out = s.deepCopy();
        out.addProperty("id", str(s, "token"));
        out.addProperty("is_user_logged_in", s.has("user_id"));
        return out;
    }

    /** Checks the e-mail and password and binds the user to the session named in the path. */
    private JsonElement login(StubServer.Req r) {
        JsonObject session = sessionByPath(r);
        JsonObject user = state.userByEmail(r.p("username", r.p("email")));
        if (user == null || !str(user, "password").equals(r.p("password")))
            throw error(401, "invalid_credentials", "The e-mail address or password is incorrect.");
        session.addProperty("user_id", str(user, "id"));
        session.addProperty("store_id", str(user, "selected_store_id"));
        return me(user);
    }

    private JsonObject me(JsonObject user) { return me(state, user); }

    /** The user as GET me answers it. */
    static JsonObject me(State state, JsonObject user) {
        JsonObject me = user.deepCopy();
        me.remove("password");
        me.addProperty("display_name", str(user, "first_name") + " " + str(user, "last_name"));
        me.addProperty("store_id", str(user, "selected_store_id"));
        me.addProperty("is_guest_user", false);
        for (JsonObject list : state.lists.values())
            if (str(user, "id").equals(str(list, "owner"))) me.addProperty("last_used_shopping_list_id", str(list, "id"));
        // Every shopper has a cart: the user's default list is made on first sign-in, as the lists endpoint makes it.
        if (!me.has("last_used_shopping_list_id"))
            me.addProperty("last_used_shopping_list_id", str(ListApi.defaultList(state, str(user, "id"), str(user, "selected_store_id")), "id"));
        return me;
    }

    private JsonElement providerConfigurations(StubServer.Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : state.data.getAsJsonArray("service_provider_configurations")) {
            JsonObject c = e.getAsJsonObject();
            if (matches(r, c, "service_provider_type") && matches(r, c, "service_provider")
                    && matches(r, c, "store_id") && matches(r, c, "fulfillment_type_id") && matches(r, c, "id")) {
                // The provider goes out as an object with its identifier, as the More tab reads it.
                JsonObject out = c.deepCopy(), provider = new JsonObject();
                provider.addProperty("identifier", str(c, "service_provider"));
                out.add("service_provider", provider);
                items.add(out);
            }
        }
        return page(items);
    }

    /** A filter that the request leaves out, or that the item does not restrict, lets the item through. */
    private static boolean matches(StubServer.Req r, JsonObject item, String key) {
        return r.p(key) == null || str(item, key) == null || r.p(key).equals(str(item, key));
    }

    /** Stores filtered by id and is_selectable; nearest first, of those with a place, when latitude and longitude are given. */
    private JsonElement stores(StubServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : stores()) {
            if (r.p("id") != null && !Arrays.asList(r.p("id").split(",")).contains(str(s, "id"))) continue;
            if (r.p("is_selectable") != null && r.flag("is_selectable") != s.get("is_selectable").getAsBoolean()) continue;
            if (r.p("latitude") != null && !s.has("latitude")) continue; // a store without a place (gift cards) is near nothing
            found.add(s.deepCopy());
        }
        if (r.p("latitude") != null && r.p("longitude") != null) {
            double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
            for (JsonObject s : found) s.addProperty("distance", miles(lat, lng, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble()));
            found.sort(Comparator.comparingDouble(s -> s.get("distance").getAsDouble()));
        }
        int limit = Integer.parseInt(r.p("limit", "-1"));
        JsonArray items = new JsonArray();
        for (JsonObject s : found) if (limit < 0 || items.size() < limit) items.add(fields(s, r.p("fields")));
        JsonObject out = page(items);
        out.addProperty("total", found.size());
        return out;
    }

    /** The shopping store and the other stores (such as the gift-card store, which is not selectable). */
    private List<JsonObject> stores() {
        List<JsonObject> all = new ArrayList<>(List.of(state.store));
        all.addAll(state.objects("other_stores"));
        return all;
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }

    /** Keeps only the record's id and the comma-separated fields, when a fields parameter names some. */
    static JsonObject fields(JsonObject o, String fields) {
        if (fields == null) return o;
        JsonObject out = new JsonObject();
        if (o.has("id")) out.add("id", o.get("id"));
        for (String f : fields.split(",")) if (o.has(f.trim())) out.add(f.trim(), o.get(f.trim()));
        return out;
    }

    static JsonObject page(JsonArray items) {
        JsonObject out = new JsonObject();
        out.add("items", items);
        out.add("total", new JsonPrimitive(items.size()));
        return out;
    }
}
