package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static server.State.str;

/**
 * Browsing: search suggestions, sponsored products and banners, recently bought products, departments, the user's
 * buys and upsell products, and the product facets (include_*) and facet filters that GET products uses.
 */
final class CatalogApi {
    private final StubServer server;
    private final State state;

    CatalogApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("GET", "product_search_suggestions", this::suggestions);
        server.route("GET", "products/ads", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : state.data.getAsJsonObject("ads").getAsJsonArray("products")) {
                JsonObject p = state.products.get(id.getAsString());
                if (r.p("department_id") != null && !ProductApi.inDepartment(state, p, r.p("department_id"), true)) continue;
                if (r.p("q") != null && !(str(p, "name") + " " + str(p, "brand")).toLowerCase(Locale.US).contains(r.p("q").toLowerCase(Locale.US))) continue;
                JsonObject ad = state.productFor(p, userId(r)).deepCopy();
                ad.addProperty("is_sponsored", true);
                found.add(ad);
            }
            return StubServer.page(found, r, 1);
        });
        server.route("GET", "banners/ads", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : state.data.getAsJsonObject("ads").getAsJsonArray("banners"))
                if (r.p("placement") == null || r.p("placement").equals(str(e.getAsJsonObject(), "placement"))) found.add(e.getAsJsonObject());
            return StubServer.page(found, r, 10);
        });
        server.route("GET", "products/recent", r -> {
            List<JsonObject> found = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject o : state.pastOrders(server.owner(r)))
                for (JsonObject i : state.orderItemsOf(str(o, "id"))) {
                    if (!seen.add(str(i, "product_id"))) continue;
                    JsonObject entry = new JsonObject();
                    entry.addProperty("product_id", str(i, "product_id"));
                    entry.addProperty("last_ordered_at", str(o, "created_at"));
                    entry.add("product", state.productFor(state.products.get(str(i, "product_id")), userId(r)));
                    found.add(entry);
                }
            return StubServer.page(found, r, 20);
        });
        server.route("GET", "departments", r -> {
            String ids = r.p("id", r.p("department_id"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : state.departments.values()) {
                if (!state.inStore(d, r)) continue;
                if (ids != null && !Arrays.asList(ids.split(",")).contains(str(d, "id"))) continue;
                if (r.p("parent_id") != null && !r.p("parent_id").equals(str(d, "parent_id"))) continue;
                if (r.p("q") != null && !str(d, "name").toLowerCase(Locale.US).contains(r.p("q").toLowerCase(Locale.US))) continue;
                found.add(d);
            }
            return StubServer.page(found, r, -1);
        });
        server.route("GET", "user_products/buys", r -> {
            Map<String, JsonObject> bought = new LinkedHashMap<>();
            for (JsonObject o : state.pastOrders(server.owner(r)))
                for (JsonObject i : state.orderItemsOf(str(o, "id"))) {
                    JsonObject b = bought.computeIfAbsent(str(i, "product_id"), id -> {
                        JsonObject n = new JsonObject();
                        n.addProperty("product_id", id);
                        n.addProperty("times_bought", 0);
                        n.addProperty("last_ordered_at", str(o, "created_at"));
                        return n;
                    });
                    b.addProperty("times_bought", b.get("times_bought").getAsInt() + 1);
                }
            List<JsonObject> found = new ArrayList<>(bought.values());
            found.sort((a, b) -> b.get("times_bought").getAsInt() - a.get("times_bought").getAsInt());
            return StubServer.page(found, r, 100);
        });
        server.route("GET", "user_products/upsell", this::upsell);
    }

    private String userId(StubServer.Req r) {
        JsonObject user = server.user(r);
        return user == null ? null : str(user, "id");
    }

    /** Search terms that contain the query, the brands and departments of their products, or near words when none. */
    private JsonElement suggestions(StubServer.Req r) {
        String q = r.p("q", "").toLowerCase(Locale.US).trim();
        Set<String> names = new LinkedHashSet<>(), brands = new LinkedHashSet<>(), near = new LinkedHashSet<>();
        List<String> departments = new ArrayList<>();
        for (JsonObject p : state.products.values()) {
            String name = str(p, "name").toLowerCase(Locale.US);
            if (!state.inStore(p, r)) continue;
            if (!q.isEmpty() && (name.contains(q) || str(p, "brand").toLowerCase(Locale.US).contains(q))) {
                names.add(name);
                brands.add(str(p, "brand"));
                departments.add(p.getAsJsonArray("department_id").get(0).getAsString());
            }
            for (String word : name.split("[^a-z0-9%]+")) if (word.length() > 2 && distance(word, q) <= 2) near.add(word);
        }
        JsonObject out = new JsonObject();
        if (!names.isEmpty()) {
            out.add("q", strings(names, 8));
            out.add("variants", strings(brands, 5));
            out.add("departments", state.departmentCounts(departments, state.departments));
        } else if (!near.isEmpty()) out.add("did_you_mean", strings(near, 3));
        return out;
    }

    private static JsonArray strings(Set<String> values, int limit) {
        JsonArray out = new JsonArray();
        for (String v : values) if (out.size() < limit) out.add(v);
        return out;
    }

    /** Levenshtein distance. */
    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev; prev = cur; cur = t;
        }
        return prev[b.length()];
    }

    /** Popular products of the departments of the list's items that the list does not hold yet. */
    private JsonElement upsell(StubServer.Req r) {
        Set<String> inList = new LinkedHashSet<>(), roots = new LinkedHashSet<>();
        JsonObject list = r.p("for_shopping_list_id") == null ? null : state.lists.get(r.p("for_shopping_list_id"));
        if (list != null && server.owner(r).equals(str(list, "owner")))
            for (JsonObject i : state.items.values())
                if (str(list, "id").equals(str(i, "shopping_list_id"))) {
                    inList.add(str(i, "product_id"));
                    roots.add(str(state.ancestry(state.products.get(str(i, "product_id")).getAsJsonArray("department_id").get(0).getAsString()).get(0), "id"));
                }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : state.products.values()) {
            if (inList.contains(str(p, "id")) || !state.inStore(p, r)) continue;
            if (roots.isEmpty() || roots.contains(str(state.ancestry(p.getAsJsonArray("department_id").get(0).getAsString()).get(0), "id"))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("product_id", str(p, "id"));
                found.add(entry);
            }
        }
        return StubServer.page(found, r, 10);
    }

    /** Whether the product passes the facet filters of the request: <facet>_id, tag_id, on_sale, brand_id and the unit price range. */
    static boolean matches(State state, StubServer.Req r, JsonObject p) {
        JsonObject facets = state.data.getAsJsonObject("facets");
        for (String type : facets.keySet()) {
            String ids = r.p(type.substring(0, type.length() - 1) + "_id");
            if (ids == null) continue;
            boolean in = false;
            for (JsonElement e : facets.getAsJsonArray(type))
                in |= Arrays.asList(ids.split(",")).contains(str(e.getAsJsonObject(), "id"))
                        && e.getAsJsonObject().getAsJsonArray("product_ids").contains(p.get("id"));
            if (!in) return false;
        }
        if (r.p("tag_id") != null) {
            boolean in = false;
            for (String id : r.p("tag_id").split(",")) in |= p.has("tag_ids") && p.getAsJsonArray("tag_ids").contains(new JsonPrimitive(id));
            if (!in) return false;
        }
        if (r.flag("on_sale") && !p.has("sale_price")) return false;
        if (r.p("brand_id") != null && !Arrays.asList(r.p("brand_id").split(",")).contains(str(p, "brand"))) return false;
        double price = state.unitPrice.get(str(p, "id"));
        return price >= Double.parseDouble(r.p("unit_price_minimum", "0")) && price <= Double.parseDouble(r.p("unit_price_maximum", "1e9"));
    }

    /** Adds under each type named by a true include_<type> the facet values of the found products, with counts. */
    static void facets(State state, StubServer.Req r, List<JsonObject> found, JsonObject out) {
        for (String key : r.params.keySet()) {
            String type = key.substring(key.indexOf('_') + 1);
            if (!key.startsWith("include_") || !r.flag(key) || type.equals("departments") || type.equals("other_sizes")) continue;
            JsonArray values = new JsonArray();
            if (type.equals("ranges") && !found.isEmpty()) {
                JsonObject range = new JsonObject();
                range.addProperty("unit_price_minimum", found.stream().mapToDouble(p -> state.unitPrice.get(str(p, "id"))).min().getAsDouble());
                range.addProperty("unit_price_maximum", found.stream().mapToDouble(p -> state.unitPrice.get(str(p, "id"))).max().getAsDouble());
                values.add(range);
            } else if (type.equals("brands") || type.equals("sizes")) {
                Map<String, Integer> count = new LinkedHashMap<>();
                for (JsonObject p : found) count.merge(str(p, type.equals("brands") ? "brand" : "size"), 1, Integer::sum);
                count.forEach((name, n) -> values.add(value(name, name, n)));
            } else {
                List<JsonObject> entries = new ArrayList<>();
                if (type.equals("tags")) {
                    for (JsonObject t : state.objects("tags")) if ("product_tag".equals(str(t, "type"))) entries.add(t);
                } else if (state.data.getAsJsonObject("facets").has(type))
                    for (JsonElement e : state.data.getAsJsonObject("facets").getAsJsonArray(type)) entries.add(e.getAsJsonObject());
                for (JsonObject e : entries) {
                    int n = 0;
                    for (JsonObject p : found) if (e.getAsJsonArray("product_ids").contains(p.get("id"))) n++;
                    if (n > 0) values.add(value(str(e, "id"), str(e, "name"), n));
                }
            }
            out.add(type, values);
        }
    }

    private static JsonObject value(String id, String name, int count) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("name", name);
        v.addProperty("count", count);
        return v;
    }
}
