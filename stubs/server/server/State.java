package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
            p.addProperty("store_id", str(store, "id"));
            p.addProperty("cover_image", "product-" + id);
            p.addProperty("quantity_step", 1);
            p.addProperty("quantity_minimum", 1);
            p.addProperty("quantity_initial", 1);
            products.put(id, p);
        }
    }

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
