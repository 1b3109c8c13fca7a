package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.State.money;
import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/**
 * Shopping lists and their items, owned by the session's user (or by the guest session), with totals computed from
 * the products' prices (the sale price where there is one) and the quantities.
 */
final class ListApi {
    private final StubServer server;
    private final State state;

    ListApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("GET", "shopping_lists", r -> {
            String owner = owner(r);
            if (r.p("id") == null) defaultList(owner, r.p("store_id"));
            JsonArray items = new JsonArray();
            for (JsonObject l : state.lists.values())
                if (owner.equals(str(l, "owner")) && (r.p("id") == null || r.p("id").equals(str(l, "id")))
                        && (r.p("store_id") == null || r.p("store_id").equals(str(l, "store_id")))) items.add(listJson(l));
            return AccountApi.page(items);
        });
        server.route("GET", "shopping_lists/{}", r -> listJson(list(r, r.seg(1))));
        server.route("POST", "shopping_lists", r -> {
            JsonObject l = newList(owner(r), r.p("store_id"), r.p("name", "My List"));
            if (r.p("note") != null) l.addProperty("note", r.p("note"));
            return listJson(l);
        });
        server.route("PUT", "shopping_lists/{}", r -> {
            JsonObject l = list(r, r.seg(1));
            for (String key : new String[] {"name", "note", "store_id"}) if (r.params.containsKey(key)) l.addProperty(key, r.params.get(key));
            if (r.p("recipe_id") != null) {
                JsonObject recipe = state.find("recipes", r.p("recipe_id"));
                if (recipe == null) throw notFound("Recipe " + r.p("recipe_id"));
                for (JsonElement e : recipe.getAsJsonArray("items"))
                    addItem(l, str(e.getAsJsonObject(), "product_id"), e.getAsJsonObject().get("quantity").getAsDouble(), null);
            }
            return listJson(l);
        });
        server.route("DELETE", "shopping_lists/{}", r -> {
            JsonObject l = list(r, r.seg(1));
            state.items.values().removeIf(i -> str(l, "id").equals(str(i, "shopping_list_id")));
            state.lists.remove(str(l, "id"));
            return listJson(l);
        });
        server.route("GET", "shopping_list_items", r -> {
            String listId = r.p("shopping_list_id");
            JsonObject l = listId != null ? list(r, listId) : defaultList(owner(r), r.p("store_id"));
            JsonArray items = new JsonArray();
            double quantity = 0;
            for (JsonObject i : itemsOf(l)) {
                items.add(itemJson(i));
                quantity += i.get("quantity").getAsDouble();
            }
            JsonObject out = AccountApi.page(items);
            out.addProperty("total_quantity", (int) Math.round(quantity));
            return out;
        });
        server.route("GET", "shopping_list_items/{}", r -> itemJson(item(r)));
        server.route("POST", "shopping_list_items", r -> {
            String listId = r.p("shopping_list_id");
            JsonObject l = listId != null ? list(r, listId) : defaultList(owner(r), r.p("store_id"));
            JsonObject i = addItem(l, r.p("product_id"), Double.parseDouble(r.p("quantity", "1")), r.p("note"));
            if (r.p("is_crossed") != null) i.addProperty("is_crossed", r.flag("is_crossed"));
            return itemJson(i);
        });
        server.route("PUT", "shopping_list_items/{}", r -> {
            JsonObject i = item(r);
            if (r.p("quantity") != null) i.addProperty("quantity", Double.parseDouble(r.p("quantity")));
            if (r.p("is_crossed") != null) i.addProperty("is_crossed", r.flag("is_crossed"));
            for (String key : new String[] {"note", "substitution_type_id"}) if (r.params.containsKey(key)) i.addProperty(key, r.params.get(key));
            // A quantity of zero or less takes the item off the list.
            if (i.get("quantity").getAsDouble() <= 0) state.items.remove(str(i, "id"));
            return itemJson(i);
        });
        server.route("DELETE", "shopping_list_items/{}", r -> {
            JsonObject i = item(r);
            state.items.remove(str(i, "id"));
            return itemJson(i);
        });
    }

    /** Lists belong to the signed-in user, or to the session itself for a guest. */
    private String owner(StubServer.Req r) {
        JsonObject session = server.requireSession(r);
        return session.has("user_id") ? str(session, "user_id") : "guest:" + str(session, "token");
    }

    private JsonObject list(StubServer.Req r, String id) {
        JsonObject l = state.lists.get(id);
        if (l == null || !owner(r).equals(str(l, "owner"))) throw notFound("Shopping list " + id);
        return l;
    }

    private JsonObject item(StubServer.Req r) {
        JsonObject i = state.items.get(r.seg(1));
        if (i == null) throw notFound("Shopping list item " + r.seg(1));
        list(r, str(i, "shopping_list_id"));
        return i;
    }

    /** The owner's first list for the store, made on first use: every shopper has a cart. */
    private JsonObject defaultList(String owner, String storeId) {
        String store = storeId != null ? storeId : str(state.store, "id");
        for (JsonObject l : state.lists.values())
            if (owner.equals(str(l, "owner")) && store.equals(str(l, "store_id"))) return l;
        return newList(owner, store, "My List");
    }

    private JsonObject newList(String owner, String storeId, String name) {
        JsonObject l = new JsonObject();
        l.addProperty("id", state.newId());
        l.addProperty("owner", owner);
        l.addProperty("name", name);
        l.addProperty("store_id", storeId != null ? storeId : str(state.store, "id"));
        l.addProperty("note", "");
        state.lists.put(str(l, "id"), l);
        return l;
    }

    /** Adds the product to the list, or adds the quantity to the item that already holds it. */
    private JsonObject addItem(JsonObject list, String productId, double quantity, String note) {
        if (productId == null || !state.products.containsKey(productId)) throw error(400, "invalid_input", "Unknown product " + productId + ".");
        for (JsonObject i : itemsOf(list)) {
            if (productId.equals(str(i, "product_id"))) {
                i.addProperty("quantity", i.get("quantity").getAsDouble() + quantity);
                return i;
            }
        }
        JsonObject i = new JsonObject();
        i.addProperty("id", state.newId());
        i.addProperty("shopping_list_id", str(list, "id"));
        i.addProperty("product_id", productId);
        i.addProperty("quantity", quantity);
        i.addProperty("note", note != null ? note : "");
        i.addProperty("is_crossed", false);
        state.items.put(str(i, "id"), i);
        return i;
    }

    private List<JsonObject> itemsOf(JsonObject list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : state.items.values()) if (str(list, "id").equals(str(i, "shopping_list_id"))) out.add(i);
        return out;
    }

    private double lineTotal(JsonObject i) {
        return state.unitPrice.get(str(i, "product_id")) * i.get("quantity").getAsDouble();
    }

    private JsonObject itemJson(JsonObject i) {
        JsonObject out = i.deepCopy();
        out.add("product", state.products.get(str(i, "product_id")));
        out.addProperty("item_total", Math.round(lineTotal(i) * 100) / 100.0);
        out.addProperty("item_total_display", money(lineTotal(i)));
        out.addProperty("not_available", false);
        return out;
    }

    private JsonObject listJson(JsonObject l) {
        JsonObject out = l.deepCopy();
        out.remove("owner");
        double total = 0, quantity = 0, crossed = 0;
        for (JsonObject i : itemsOf(l)) {
            total += lineTotal(i);
            quantity += i.get("quantity").getAsDouble();
            if (i.get("is_crossed").getAsBoolean()) crossed += i.get("quantity").getAsDouble();
        }
        out.addProperty("item_total", money(total));
        out.addProperty("order_total", money(total));
        out.addProperty("amount_due", money(total));
        out.addProperty("item_quantity_total", (int) Math.round(quantity));
        out.addProperty("total_item_quantity", (int) Math.round(quantity));
        out.addProperty("total_crossed_item_quantity", (int) Math.round(crossed));
        out.addProperty("total_checkout_item_quantity", (int) Math.round(quantity - crossed));
        out.add("fees", new JsonArray());
        out.add("discounts", new JsonArray());
        out.add("warnings", new JsonArray());
        return out;
    }
}
