package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.State.str;

/** GET products (ids, scan, text query, department, sort, paging, department facets) and GET products/{id}. */
final class ProductApi {
    private final StubServer server;
    private final State state;

    ProductApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("GET", "products", this::products);
        server.route("GET", "products/{}", r -> {
            JsonObject p = state.products.get(r.seg(1));
            if (p == null) throw StubServer.notFound("Product " + r.seg(1));
            return AccountApi.fields(state.productFor(p, userId(r)), r.p("fields"));
        });
    }

    private JsonElement products(StubServer.Req r) {
        List<String> ids = r.p("id") == null ? null : Arrays.asList(r.p("id").split(","));
        String[] words = r.p("q") == null ? new String[0] : r.p("q").toLowerCase(Locale.US).trim().split("\\s+");
        Map<String, Integer> score = new HashMap<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : state.products.values()) {
            String id = str(p, "id");
            if (!state.inStore(p, r)) continue;
            if (ids != null && !ids.contains(id)) continue;
            if (r.p("scan") != null && !r.p("scan").replaceFirst("^0+", "").equals(str(p, "upc").replaceFirst("^0+", ""))) continue;
            if (r.p("department_id") != null && !inDepartment(state, p, r.p("department_id"), r.flag("department_id_cascade"))) continue;
            if (!CatalogApi.matches(state, r, p)) continue;
            if (words.length > 0) {
                int s = relevance(p, words, r.p("q"));
                if (s == 0) continue;
                score.put(id, s);
            }
            found.add(p);
        }
        Comparator<JsonObject> order = null;
        for (String key : r.p("sort", "popularity").split(",")) {
            boolean desc = key.endsWith("!") || "desc".equalsIgnoreCase(r.p(key.replace("!", "") + "_sort"));
            String field = key.replace("!", "").trim();
            Comparator<JsonObject> c = field.equals("relevance")
                    ? Comparator.comparingInt((JsonObject p) -> -score.getOrDefault(str(p, "id"), 0))
                    : (a, b) -> compare(a, b, field);
            if (desc) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        found.sort(order);
        int limit = Integer.parseInt(r.p("limit", "20"));
        int skip = r.p("page") != null && limit > 0
                ? (Integer.parseInt(r.p("page")) - 1) * limit : Integer.parseInt(r.p("skip", r.p("offset", "0")));
        JsonArray items = new JsonArray();
        for (int i = Math.max(skip, 0); i < found.size() && (limit < 0 || items.size() < limit); i++)
            items.add(AccountApi.fields(state.productFor(found.get(i), userId(r)), r.p("fields")));
        JsonObject out = AccountApi.page(items);
        out.addProperty("total", found.size());
        if (r.flag("include_departments")) {
            List<String> departments = new ArrayList<>();
            for (JsonObject p : found) departments.add(p.getAsJsonArray("department_id").get(0).getAsString());
            out.add("departments", state.departmentCounts(departments, state.departments));
        }
        CatalogApi.facets(state, r, found, out);
        return out;
    }

    private String userId(StubServer.Req r) {
        JsonObject user = server.user(r);
        return user == null ? null : str(user, "id");
    }

    static boolean inDepartment(State state, JsonObject p, String departmentId, boolean cascade) {
        for (JsonElement d : p.getAsJsonArray("department_id")) {
            if (!cascade && d.getAsString().equals(departmentId)) return true;
            if (cascade) for (JsonObject a : state.ancestry(d.getAsString())) if (departmentId.equals(str(a, "id"))) return true;
        }
        return false;
    }

    /** How well the text query matches: the id or UPC outright, else every word in the name, brand or department. */
    private int relevance(JsonObject p, String[] words, String q) {
        if (q.trim().equals(str(p, "id")) || q.trim().equals(str(p, "upc"))) return 100;
        String name = str(p, "name").toLowerCase(Locale.US);
        StringBuilder text = new StringBuilder(name).append(' ').append(str(p, "brand").toLowerCase(Locale.US));
        for (JsonObject d : state.ancestry(p.getAsJsonArray("department_id").get(0).getAsString()))
            text.append(' ').append(str(d, "name").toLowerCase(Locale.US));
        int s = 0;
        for (String w : words) {
            if (!text.toString().contains(w)) return 0;
            s += name.contains(w) ? 2 : 1;
        }
        return s;
    }

    /** Compares a field as numbers where both values are numbers (price by the price paid), else as text. */
    private int compare(JsonObject a, JsonObject b, String field) {
        if (field.equals("price")) return Double.compare(state.unitPrice.get(str(a, "id")), state.unitPrice.get(str(b, "id")));
        String x = str(a, field), y = str(b, field);
        if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareToIgnoreCase(y);
        }
    }
}
