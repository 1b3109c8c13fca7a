package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/** The More tab: the address book (add, change), digital receipts, favourites and stored-value card balances. */
final class MoreApi {
    private static final String[] ADDRESS = {"address1", "address2", "city", "state", "postal_code", "country_code", "phone"};
    private final StubServer server;
    private final State state;

    MoreApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("POST", "user_addresses", r -> {
            JsonObject user = server.requireUser(r), a = new JsonObject();
            a.addProperty("id", state.newId());
            a.addProperty("user_id", str(user, "id"));
            a.addProperty("is_primary", false);
            a.addProperty("is_default_delivery", false);
            a.addProperty("created_at", State.now());
            state.data.getAsJsonArray("user_addresses").add(a);
            return save(a, r, user);
        });
        server.route("PUT", "user_addresses/{}", r -> {
            JsonObject user = server.requireUser(r), a = state.find("user_addresses", r.seg(1));
            if (a == null || !str(user, "id").equals(str(a, "user_id"))) throw notFound("Address " + r.seg(1));
            return save(a, r, user);
        });
        server.route("GET", "digital_receipts", r -> {
            String user = str(server.requireUser(r), "id");
            List<JsonObject> receipts = new ArrayList<>();
            for (JsonObject o : state.pastOrders(user)) if ("fulfilled".equals(str(o, "status"))) receipts.add(receipt(o));
            return StubServer.page(receipts, r, -1);
        });
        server.route("GET", "favorites", r -> {
            String user = str(server.requireUser(r), "id");
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject f : state.objects("favorites"))
                if (user.equals(str(f, "user_id")))
                    for (JsonElement id : f.getAsJsonArray("product_ids")) {
                        JsonObject p = state.products.get(id.getAsString());
                        if (p != null && (r.p("store_id") == null || r.p("store_id").equals(str(p, "store_id")))) products.add(state.productFor(p, user));
                    }
            return StubServer.page(products, r, -1);
        });
        server.route("POST", "balance_checks/{}", r -> {
            String number = r.p("card_number", "").replace(" ", "");
            if (number.isEmpty()) throw error(400, "invalid_input", "Please enter the card number.");
            for (JsonObject c : state.objects("stored_value_cards"))
                if (str(c, "type").equals(r.seg(1)) && str(c, "card_number").equals(number)) {
                    JsonObject out = new JsonObject();
                    out.addProperty("remaining_balance", String.format(Locale.US, "%.2f", c.get("balance").getAsDouble()));
                    out.addProperty("card_type", str(c, "type"));
                    return out;
                }
            throw error(400, "card_not_found", "No card with that number was found.");
        });
    }

    /** Applies the request's address fields (street, city and ZIP code are required); a primary address is the only one. */
    private JsonObject save(JsonObject a, StubServer.Req r, JsonObject user) {
        for (String key : ADDRESS) if (r.params.containsKey(key)) a.addProperty(key, r.params.get(key).trim());
        for (String key : new String[] {"address1", "city", "postal_code"})
            if (str(a, key) == null || str(a, key).isEmpty()) throw error(400, "invalid_input", "Please enter the " + key.replace('_', ' ').replace("address1", "street address") + ".");
        for (String flag : new String[] {"is_primary", "is_default_delivery"}) {
            if (r.p(flag) == null) continue;
            boolean on = r.flag(flag);
            if (on) for (JsonObject other : state.objects("user_addresses"))
                if (str(user, "id").equals(str(other, "user_id"))) other.addProperty(flag, false);
            a.addProperty(flag, on);
        }
        a.addProperty("updated_at", State.now());
        return a;
    }

    /** A fulfilled order as its store receipt. */
    private JsonObject receipt(JsonObject o) {
        int items = 0;
        for (JsonObject i : state.orderItemsOf(str(o, "id"))) items += (int) Math.ceil(i.get("quantity").getAsDouble());
        JsonObject out = new JsonObject(), address = new JsonObject();
        out.addProperty("tlog_id", str(o, "id"));
        out.addProperty("transaction_number", str(o, "id"));
        out.addProperty("transaction_type", "sale");
        out.addProperty("transaction_date_time_end", str(o, "closed_at") != null ? str(o, "closed_at") : str(o, "created_at"));
        out.addProperty("business_date", String.valueOf(str(o, "created_at")).substring(0, 10));
        out.addProperty("store_number", str(state.store, "id"));
        out.addProperty("store_name", str(state.store, "name"));
        out.addProperty("training_mode", false);
        out.addProperty("total_items", items);
        for (String key : new String[] {"address1", "city", "state", "postal_code"}) address.addProperty(key, str(state.store, key));
        out.add("store_address", address);
        return out;
    }

    /**
     * Sorts by the request's "sort" keys in turn ("is_primary,updated_at!"): a key ending in "!", or with
     * "<key>_sort=desc", sorts descending; true flags come before false ones.
     */
    static void sort(List<JsonObject> found, StubServer.Req r) {
        if (r.p("sort") == null) return;
        Comparator<JsonObject> by = null;
        for (String part : r.p("sort").split(",")) {
            String key = part.trim().replace("!", "");
            Comparator<JsonObject> one = Comparator.comparing(a -> {
                JsonElement v = a.get(key);
                return v == null || v.isJsonNull() ? "" : v.getAsJsonPrimitive().isBoolean() ? (v.getAsBoolean() ? "0" : "1") : v.getAsString();
            });
            if (part.trim().endsWith("!") || "desc".equalsIgnoreCase(r.p(key + "_sort"))) one = one.reversed();
            by = by == null ? one : by.thenComparing(one);
        }
        found.sort(by);
    }
}
