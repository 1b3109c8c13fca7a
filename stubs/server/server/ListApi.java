package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
            if (r.p("id") == null) defaultList(state, owner, r.p("store_id"));
            JsonArray items = new JsonArray();
            for (JsonObject l : state.lists.values())
                if (owner.equals(str(l, "owner")) && (r.p("id") == null || r.p("id").equals(str(l, "id")))
                        && (r.p("store_id") == null || r.p("store_id").equals(str(l, "store_id")))) items.add(listJson(l, r));
            return AccountApi.page(items);
        });
        server.route("GET", "shopping_lists/{}", r -> listJson(list(r, r.seg(1)), r));
        server.route("POST", "shopping_lists", r -> {
            JsonObject l = newList(state, owner(r), r.p("store_id"), r.p("name", "My List"));
            if (r.p("note") != null) l.addProperty("note", r.p("note"));
            return listJson(l, r);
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
            return listJson(l, r);
        });
        server.route("DELETE", "shopping_lists/{}", r -> {
            JsonObject l = list(r, r.seg(1));
            state.items.values().removeIf(i -> str(l, "id").equals(str(i, "shopping_list_id")));
            state.lists.remove(str(l, "id"));
            return listJson(l, r);
        });
        server.route("GET", "shopping_list_items", r -> {
            String listId = r.p("shopping_list_id");
            JsonObject l = listId != null ? list(r, listId) : defaultList(state, owner(r), r.p("store_id"));
            JsonArray items = new JsonArray();
            double quantity = 0;
            for (JsonObject i : itemsOf(l)) {
                items.add(itemJson(i, r));
                quantity += i.get("quantity").getAsDouble();
            }
            JsonObject out = AccountApi.page(items);
            out.addProperty("total_quantity", (int) Math.round(quantity));
            return out;
        });
        server.route("GET", "shopping_list_items/{}", r -> itemJson(item(r), r));
        server.route("POST", "shopping_list_items", r -> {
            String listId = r.p("shopping_list_id");
            JsonObject l = listId != null ? list(r, listId) : defaultList(state, owner(r), r.p("store_id"));
            JsonObject i = addItem(l, r.p("product_id"), Double.parseDouble(r.p("quantity", "1")), r.p("note"),
                    r.p("varieties") == null ? null : JsonParser.parseString(r.p("varieties")).getAsJsonObject());
            if (r.p("is_crossed") != null) i.addProperty("is_crossed", r.flag("is_crossed"));
            return itemJson(i, r);
        });
        server.route("PUT", "shopping_list_items/{}", r -> {
            JsonObject i = item(r);
            if (r.p("quantity") != null) i.addProperty("quantity", Double.parseDouble(r.p("quantity")));
            if (r.p("is_crossed") != null) i.addProperty("is_crossed", r.flag("is_crossed"));
            if (r.p("substitution_type_id") != null && state.find("substitution_types", r.p("substitution_type_id")) == null)
                throw error(400, "invalid_input", "Unknown substitution type " + r.p("substitution_type_id") + ".");
            for (String key : new String[] {"note", "substitution_type_id"}) if (r.params.containsKey(key)) i.addProperty(key, r.params.get(key));
            // A quantity of zero or less takes the item off the list.
            if (i.get("quantity").getAsDouble() <= 0) state.items.remove(str(i, "id"));
            return itemJson(i, r);
        });
        server.route("DELETE", "shopping_list_items/{}", r -> {
            JsonObject i = item(r);
            state.items.remove(str(i, "id"));
            return itemJson(i, r);
        });
    }

    private String owner(StubServer.Req r) { return server.owner(r); }

    JsonObject list(StubServer.Req r, String id) {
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
    static JsonObject defaultList(State state, String owner, String storeId) {
        String store = storeId != null ? storeId : str(state.store, "id");
        for (JsonObject l : state.lists.values())
            if (owner.equals(str(l, "owner")) && store.equals(str(l, "store_id"))) return l;
        return newList(state, owner, store, "My List");
    }

    static JsonObject newList(State state, String owner, String storeId, String name) {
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
    JsonObject addItem(JsonObject list, String productId, double quantity, String note) {
        return addItem(list, productId, quantity, note, null);
    }

    /** Adds to the product's line with the same chosen varieties, or makes a new line. */
    JsonObject addItem(JsonObject list, String productId, double quantity, String note, JsonObject varieties) {
        if (productId == null || !state.products.containsKey(productId)) throw error(400, "invalid_input", "Unknown product " + productId + ".");
        for (JsonObject i : itemsOf(list)) {
            if (productId.equals(str(i, "product_id")) && java.util.Objects.equals(varieties, i.get("varieties"))) {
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
        if (varieties != null) i.add("varieties", varieties);
        state.items.put(str(i, "id"), i);
        return i;
    }

    List<JsonObject> itemsOf(JsonObject list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : state.items.values()) if (str(list, "id").equals(str(i, "shopping_list_id"))) out.add(i);
        return out;
    }

    private double lineTotal(JsonObject i) {
        return state.unitPrice.get(str(i, "product_id")) * i.get("quantity").getAsDouble();
    }

    /** The item with its product, its total and how far it is from the offer of the coupon that covers it. */
    JsonObject itemJson(JsonObject i, StubServer.Req r) {
        JsonObject out = i.deepCopy();
        JsonObject user = server.user(r);
        String userId = user == null ? null : str(user, "id");
        out.add("product", state.productFor(state.products.get(str(i, "product_id")), userId));
        out.addProperty("item_total", Math.round(lineTotal(i) * 100) / 100.0);
        out.addProperty("item_total_display", money(lineTotal(i)));
        out.addProperty("not_available", false);
        JsonObject c = state.couponFor(str(i, "product_id"));
        if (c != null) {
            double minimum = c.has("quantity_minimum") ? c.get("quantity_minimum").getAsDouble() : 1;
            int more = (int) Math.max(0, Math.ceil(minimum - i.get("quantity").getAsDouble()));
            boolean clipped = state.clipped(userId, str(c, "id")) > 0;
            JsonObject proximity = new JsonObject();
            proximity.addProperty("offer_proximity_message", !clipped ? "Clip the coupon to " + str(c, "name").toLowerCase()
                    : more > 0 ? "Add " + more + " more to " + str(c, "name").toLowerCase() : str(c, "name") + " applied");
            proximity.addProperty("quantity_minimum", minimum);
            proximity.addProperty("required_quantity_to_avail_offer", more);
            out.add(clipped ? "offer_proximity" : "clippable_offer_proximity", proximity);
        }
        return out;
    }

    /** The list's open (not yet placed) order, or null. */
    JsonObject openOrder(JsonObject list) {
        for (JsonObject o : state.orders.values())
            if (str(list, "id").equals(str(o, "shopping_list_id")) && "new".equals(str(o, "status"))) return o;
        return null;
    }

    /** The list with its totals for the fulfilment type asked for (else that of its open order). */
    JsonObject listJson(JsonObject l, StubServer.Req r) {
        JsonObject out = l.deepCopy();
        out.remove("owner");
        double quantity = 0, crossed = 0;
        for (JsonObject i : itemsOf(l)) {
            quantity += i.get("quantity").getAsDouble();
            if (i.get("is_crossed").getAsBoolean()) crossed += i.get("quantity").getAsDouble();
        }
        JsonObject order = openOrder(l), user = server.user(r);
        JsonObject price = Pricing.price(state, itemsOf(l), r.p("fulfillment_type_id", str(order, "fulfillment_type_id")),
                user == null ? null : str(user, "id"), order);
        out.addProperty("item_total", str(price, "item_total"));
        out.addProperty("order_total", str(price, "estimated_total"));
        out.addProperty("amount_due", str(price, "estimated_total"));
        out.addProperty("item_quantity_total", (int) Math.round(quantity));
        out.addProperty("total_item_quantity", (int) Math.round(quantity));
        out.addProperty("total_crossed_item_quantity", (int) Math.round(crossed));
        out.addProperty("total_checkout_item_quantity", (int) Math.round(quantity - crossed));
        for (String key : new String[] {"fees", "discounts", "warnings", "promotion_proximity"}) if (price.has(key)) out.add(key, price.get(key));
        if (order != null) out.addProperty("last_fulfillment_note", str(order, "fulfillment_note"));
        if (order != null) {
            JsonArray applied = new JsonArray();
            for (JsonElement code : order.getAsJsonArray("promotion_codes")) {
                JsonObject promo = new JsonObject();
                promo.addProperty("code", code.getAsString());
                promo.addProperty("label", str(Pricing.promotion(state, code.getAsString()), "label"));
                applied.add(promo);
            }
            out.add("applied_promotions", applied);
        }
        return out;
    }
}
