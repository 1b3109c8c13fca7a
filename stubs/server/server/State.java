package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** In-memory state of the stand-in, seeded from data.json: catalogue data plus sessions, lists and list items. */
final class State {
    static final Path DATA = Path.of("stubs", "server", "server", "data.json");

    final JsonObject data;
    final JsonObject store;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, JsonObject> departments = new LinkedHashMap<>();
    final Map<String, Double> unitPrice = new HashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, JsonObject> lists = new LinkedHashMap<>();
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> orderItems = new LinkedHashMap<>();
    /** Per user, how many times each coupon was clipped (0 once unclipped). */
    final Map<String, Map<String, Integer>> clips = new HashMap<>();
    final Map<String, JsonObject> paymentMethods = new LinkedHashMap<>();
    /** Card tokens that the stand-in payment gateway issued, with the card they stand for. */
    final Map<String, JsonObject> cardTokens = new HashMap<>();
    static final ZoneId ZONE = ZoneId.of("America/Chicago");
    private int nextId = 9000;

    State(Path file) throws IOException {
        data = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        store = data.getAsJsonObject("store");
        JsonArray types = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("fulfillment_types"))
            for (JsonElement id : store.getAsJsonArray("fulfillment_type_ids"))
                if (id.equals(t.getAsJsonObject().get("id"))) types.add(t);
        store.add("fulfillment_types", types);
        for (JsonElement e : data.getAsJsonArray("departments")) {
            JsonObject d = e.getAsJsonObject();
            departments.put(str(d, "id"), d);
        }
        int seq = 0;
        for (JsonObject d : departments.values()) {
            JsonArray lineage = new JsonArray();
            StringBuilder path = new StringBuilder();
            for (JsonObject a : ancestry(str(d, "id"))) {
                lineage.add(str(a, "id"));
                path.append(path.length() == 0 ? "" : "/").append(str(a, "name"));
            }
            d.add("lineage", lineage);
            d.addProperty("path", path.toString());
            d.addProperty("sequence", ++seq);
        }
        int rank = 0;
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            String id = str(p, "id");
            double base = p.get("base_price").getAsDouble();
            JsonArray dept = new JsonArray();
            dept.add(p.remove("department"));
            p.add("department_id", dept);
            p.addProperty("price", money(base));
            JsonElement sale = p.remove("sale");
            if (sale != null) p.addProperty("sale_price", money(sale.getAsDouble()));
            unitPrice.put(id, sale != null ? sale.getAsDouble() : base);
            p.addProperty("popularity", ++rank);
            p.addProperty("status", "active");
            if (!p.has("store_id")) p.addProperty("store_id", str(store, "id"));
            p.addProperty("cover_image", "product-" + id);
            p.addProperty("quantity_step", 1);
            if (!p.has("quantity_minimum")) p.addProperty("quantity_minimum", 1); // null when the data says it has none
            p.addProperty("quantity_initial", 1);
            JsonArray substitutions = new JsonArray();
            for (JsonObject t : objects("substitution_types")) substitutions.add(str(t, "id"));
            p.add("substitution_type_ids", substitutions);
            products.put(id, p);
        }
        for (JsonObject t : objects("tags"))
            if (t.has("product_ids")) for (JsonElement id : t.getAsJsonArray("product_ids")) {
                JsonObject p = products.get(id.getAsString());
                if (!p.has("tag_ids")) p.add("tag_ids", new JsonArray());
                p.getAsJsonArray("tag_ids").add(str(t, "id"));
            }
    }

    /** The objects of a top-level array of the data file. */
    /** Whether the product or department belongs to the store that the request names (the main store when it names none). */
    boolean inStore(JsonObject o, StubServer.Req r) {
        String main = str(store, "id");
        return (str(o, "store_id") != null ? str(o, "store_id") : main).equals(r.p("store_id", main));
    }

    List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<>();
        if (data.has(key)) for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The departments of the given department ids, with counts that include their sub-departments. */
    JsonArray departmentCounts(Iterable<String> departmentIds, Map<String, JsonObject> source) {
        Map<String, Integer> count = new HashMap<>();
        for (String id : departmentIds) {
            for (JsonObject d = source.get(id); d != null; d = source.get(str(d, "parent_id"))) count.merge(str(d, "id"), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        for (JsonObject d : source.values()) {
            if (!count.containsKey(str(d, "id"))) continue;
            JsonObject copy = d.deepCopy();
            copy.addProperty("count", count.get(str(d, "id")));
            out.add(copy);
        }
        return out;
    }

    /** The clippable (not in-store, not points) coupon that covers the product, or null. */
    JsonObject couponFor(String productId) {
        for (JsonObject c : objects("coupons"))
            if (!c.has("in_store") && !c.has("points") && c.has("product_ids")
                    && c.getAsJsonArray("product_ids").contains(new com.google.gson.JsonPrimitive(productId))) return c;
        return null;
    }

    int clipped(String userId, String couponId) {
        return userId == null ? 0 : clips.getOrDefault(userId, Map.of()).getOrDefault(couponId, 0);
    }

    /** The product as the user sees it: with the coupon that covers it and whether the user clipped it. */
    JsonObject productFor(JsonObject p, String userId) {
        JsonObject c = couponFor(str(p, "id"));
        if (c == null) return p;
        JsonObject out = p.deepCopy(), offer = new JsonObject();
        offer.addProperty("reference_id", str(c, "reference_id"));
        offer.addProperty("name", str(c, "name") + " " + str(c, "description"));
        offer.addProperty("cover_image_url", "{base}/images/coupon-" + str(c, "id") + ".png");
        offer.addProperty("is_clipped", clipped(userId, str(c, "id")) > 0);
        out.add("clippable_offer", offer);
        return out;
    }

    List<JsonObject> orderItemsOf(String orderId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : orderItems.values()) if (orderId.equals(str(i, "order_id"))) out.add(i);
        return out;
    }

    /** The owner's orders past the cart stage (placed or later), newest first. */
    List<JsonObject> pastOrders(String owner) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values()) if (owner.equals(str(o, "owner")) && !"new".equals(str(o, "status"))) out.add(0, o);
        out.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
        return out;
    }

    static String now() { return iso(ZonedDateTime.now(ZONE)); }

    static String iso(ZonedDateTime t) { return t.withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME); }

    /** A money amount from "$12.34", "12.34" or "-$1.00"; 0 for none. */
    static double amount(String text) {
        if (text == null || text.isBlank()) return 0;
        return Double.parseDouble(text.replace("$", "").replace(",", "").trim());
    }

    static double cents(double v) { return Math.round(v * 100) / 100.0; }

    /** The department and its parents, root first. */
    List<JsonObject> ancestry(String departmentId) {
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject d = departments.get(departmentId); d != null; d = departments.get(str(d, "parent_id")))
            chain.add(0, d);
        return chain;
    }

    String newId() { return String.valueOf(++nextId); }

    String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    JsonObject find(String key, String id) {
        for (JsonElement e : data.getAsJsonArray(key))
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email == null ? "" : email.trim())) return e.getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String money(double v) { return String.format(Locale.US, "$%.2f", v); }
}
