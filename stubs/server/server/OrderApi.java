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
 * Orders made from a shopping list: created with the fulfilment fields, their items kept in step with the list while
 * the order is open, priced by Pricing, paid by payments, placed by status_id (which empties the list, redeems the
 * coupons used and earns reward points) and listed with paging and sort.
 */
final class OrderApi {
    /** Order fields that POST and PUT copy from the request as they are. */
    private static final String[] FIELDS = {"store_id", "fulfillment_name", "fulfillment_email", "fulfillment_phone", "fulfillment_phone_country",
            "fulfillment_note", "note", "delivery_address_1", "delivery_address_2", "delivery_city", "delivery_state", "delivery_country",
            "delivery_when_not_present", "one_click_checkout", "card_number", "tax_exempt_id", "gratuity_identifier"};
    private final StubServer server;
    private final State state;

    OrderApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        for (JsonObject seed : state.objects("orders")) {
            JsonObject o = seed.deepCopy();
            JsonArray items = (JsonArray) o.remove("items");
            o.addProperty("owner", str(o, "user_id"));
            o.add("promotion_codes", new JsonArray());
            o.add("payments", new JsonArray());
            state.orders.put(str(o, "id"), o);
            for (JsonElement e : items) addItem(state, o, e.getAsJsonObject(), null);
            pay(state, o, str(o, "payment_type"), Pricing.price(state, lines(state, o), str(o, "fulfillment_type_id"), null, o).get("total_numeric").getAsDouble());
        }
        server.route("POST", "orders", this::create);
        server.route("GET", "orders/{}", r -> json(state, sync(state, order(server, r, r.seg(1))), r.p("for_fulfillment_type_id")));
        server.route("PUT", "orders/{}", r -> json(state, update(order(server, r, r.seg(1)), r), null));
        server.route("GET", "orders", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : state.orders.values()) {
                if (!server.owner(r).equals(str(o, "owner")) || "past_orders".equals(r.p("intent")) && "new".equals(str(o, "status"))) continue;
                if (r.p("store_id") != null && !r.p("store_id").equals(str(o, "store_id"))) continue;
                if (r.p("fulfillment_type_id") != null && !r.p("fulfillment_type_id").equals(str(o, "fulfillment_type_id"))) continue;
                found.add(json(state, sync(state, o), null));
            }
            String field = r.p("sort", "created_at!").replace("!", "");
            boolean asc = !r.p("sort", "created_at!").endsWith("!") && !"desc".equalsIgnoreCase(r.p(field + "_sort"));
            found.sort((a, b) -> (asc ? 1 : -1) * String.valueOf(str(a, field)).compareTo(String.valueOf(str(b, field))));
            return StubServer.page(found, r, 20);
        });
    }

    /** The owner's order, or not found. */
    static JsonObject order(StubServer server, StubServer.Req r, String id) {
        JsonObject o = server.state.orders.get(id);
        if (o == null || !server.owner(r).equals(str(o, "owner"))) throw notFound("Order " + id);
        return o;
    }

    private JsonElement create(StubServer.Req r) {
        JsonObject user = server.user(r), list = null;
        if (r.p("shopping_list_id") != null) {
            list = state.lists.get(r.p("shopping_list_id"));
            if (list == null || !server.owner(r).equals(str(list, "owner"))) throw notFound("Shopping list " + r.p("shopping_list_id"));
        }
        if (r.p("fulfillment_type_id") == null) throw error(400, "invalid_input", "Please choose how to get your order.");
        JsonObject o = null;
        for (JsonObject open : state.orders.values())
            if (list != null && str(list, "id").equals(str(open, "shopping_list_id")) && "new".equals(str(open, "status"))) o = open;
        if (o == null) {
            o = new JsonObject();
            o.addProperty("id", state.newId());
            o.addProperty("owner", server.owner(r));
            if (user != null) o.addProperty("user_id", str(user, "id"));
            o.addProperty("store_id", str(state.store, "id"));
            o.addProperty("status", "new");
            o.addProperty("created_at", State.now());
            if (list != null) o.addProperty("shopping_list_id", str(list, "id"));
            o.add("promotion_codes", new JsonArray());
            o.add("payments", new JsonArray());
            if (user != null && user.has("pending_promotion_code")) o.getAsJsonArray("promotion_codes").add(user.remove("pending_promotion_code"));
            state.orders.put(str(o, "id"), o);
        }
        return json(state, update(o, r), null);
    }

    /** Applies the request's fields to the order, then its status_id. */
    private JsonObject update(JsonObject o, StubServer.Req r) {
        if (r.p("fulfillment_type_id") != null) {
            if (state.find("fulfillment_types", r.p("fulfillment_type_id")) == null)
                throw error(400, "invalid_input", "Unknown fulfillment type " + r.p("fulfillment_type_id") + ".");
            o.addProperty("fulfillment_type_id", r.p("fulfillment_type_id"));
        }
        for (String key : FIELDS) if (r.params.containsKey(key)) o.addProperty(key, r.params.get(key));
        if (r.p("delivery_postal_code") != null) {
            if ("2".equals(str(o, "fulfillment_type_id")) && !CheckoutApi.delivers(state, r.p("delivery_postal_code")))
                throw error(400, "invalid_input", "We do not deliver to " + r.p("delivery_postal_code") + ".");
            o.addProperty("delivery_postal_code", r.p("delivery_postal_code"));
        }
        if (r.p("fulfillment_slot_id") != null) {
            JsonObject slot = CheckoutApi.slot(state, r.p("fulfillment_slot_id"), str(o, "id"));
            if (slot == null || !str(o, "fulfillment_type_id").equals(str(slot, "fulfillment_type_id")) || !slot.get("is_available").getAsBoolean())
                throw error(400, "slot_unavailable", "That time slot is no longer available. Please choose another.");
            o.addProperty("fulfillment_slot_id", str(slot, "id"));
            o.add("order_slot", slot);
        }
        for (String key : new String[] {"bagging_type_id:bagging_types", "location_id:locations"}) {
            String[] k = key.split(":");
            if (r.p(k[0]) == null) continue;
            if (state.find(k[1], r.p(k[0])) == null) throw error(400, "invalid_input", "Unknown " + k[0].replace("_id", "").replace('_', ' ') + " " + r.p(k[0]) + ".");
            o.addProperty(k[0], r.p(k[0]));
        }
        if (r.params.containsKey("gratuity")) {
            if (r.p("gratuity") == null) o.remove("gratuity");
            else o.addProperty("gratuity", State.amount(r.p("gratuity")));
        }
        if (r.p("by_referral_code") != null) referral(o, r.p("by_referral_code"));
        if ("new".equals(str(o, "status")) && r.p("shopping_list_id") != null) o.addProperty("shopping_list_id", r.p("shopping_list_id"));
        sync(state, o);
        if (r.p("status_id") != null) status(state, o, r.p("status_id"));
        o.addProperty("last_updated_at", State.now());
        return o;
    }

    /** A referral code of another user gives this order the referral credit; the user's own code is refused. */
    private void referral(JsonObject o, String code) {
        JsonObject referrer = null, user = state.find("users", str(o, "user_id"));
        for (JsonObject u : state.objects("users")) if (code.trim().equalsIgnoreCase(str(u, "referral_code"))) referrer = u;
        if (referrer == null) throw error(400, "invalid_referral_code", "The referral code " + code + " is not valid.");
        if (referrer == user) throw error(400, "invalid_referral_code", "You cannot use your own referral code.");
        if (user != null && !state.pastOrders(str(user, "id")).isEmpty())
            throw error(400, "invalid_referral_code", "Referral codes are for a first order only.");
        o.addProperty("by_referral_code", str(referrer, "referral_code"));
        if (user != null) user.addProperty("by_referral_code", str(referrer, "referral_code"));
    }

    /** Moves the order to the status of the id: placing checks items, slot, delivery and payment first. */
    static void status(State state, JsonObject o, String statusId) {
        JsonObject target = state.find("order_statuses", statusId);
        if (target == null) throw error(400, "invalid_input", "Unknown order status " + statusId + ".");
        List<String> order = new ArrayList<>();
        for (JsonObject s : state.objects("order_statuses")) order.add(str(s, "identifier"));
        String from = str(o, "status"), to = str(target, "identifier");
        if (from.equals(to)) return;
        boolean forward = order.indexOf(to) > order.indexOf(from) && !from.equals("fulfilled") && !from.equals("cancelled");
        if (!forward || to.equals("cancelled") && order.indexOf(from) > order.indexOf("placed") || !from.equals("new") && to.equals("placed"))
            throw error(400, "invalid_status", "An order that is " + str(state.find("order_statuses", id(state, from)), "name").toLowerCase() + " cannot become " + str(target, "name").toLowerCase() + ".");
        if (from.equals("new") && !to.equals("cancelled")) place(state, o);
        o.addProperty("status", to);
        if (to.equals("fulfilled")) o.addProperty("closed_at", State.now());
    }

    private static String id(State state, String identifier) {
        for (JsonObject s : state.objects("order_statuses")) if (identifier.equals(str(s, "identifier"))) return str(s, "id");
        return null;
    }

    private static void place(State state, JsonObject o) {
        sync(state, o);
        List<JsonObject> items = state.orderItemsOf(str(o, "id"));
        if (items.isEmpty()) throw error(400, "invalid_input", "The order has no items.");
        String type = str(state.find("fulfillment_types", str(o, "fulfillment_type_id")), "identifier");
        if (!"self_in_lane_pickup".equals(type)) {
            if (str(o, "fulfillment_slot_id") == null) throw error(400, "slot_required", "Please choose a time slot.");
            JsonObject slot = CheckoutApi.slot(state, str(o, "fulfillment_slot_id"), str(o, "id"));
            if (slot == null || !slot.get("is_available").getAsBoolean())
                throw error(400, "slot_unavailable", "That time slot is no longer available. Please choose another.");
        }
        JsonObject out = json(state, o, null);
        for (JsonElement w : out.getAsJsonArray("warnings"))
            if (w.getAsString().startsWith("Delivery")) throw error(400, "invalid_input", w.getAsString());
        if (out.get("amount_due_numeric").getAsDouble() > 0)
            throw error(400, "payment_required", "Please add a payment for the amount due of " + str(out, "amount_due") + ".");
        o.addProperty("placed_at", State.now());
        for (JsonObject i : items) {
            state.items.remove(str(i, "list_item_id"));
            i.remove("list_item_id");
        }
        String userId = str(o, "user_id");
        if (userId == null) return;
        for (JsonElement d : out.getAsJsonArray("discounts"))
            for (JsonObject c : state.objects("coupons"))
                if (str(d.getAsJsonObject(), "label").equals(str(c, "name") + " " + str(c, "description")))
                    state.clips.get(userId).compute(str(c, "id"), (k, n) -> c.has("points") ? n - 1 : -1);
        RewardsApi.earn(state, userId, o, State.amount(str(out, "estimated_total")));
    }

    /** Brings an open order's items in step with its list; items added to the order itself stay. */
    static JsonObject sync(State state, JsonObject o) {
        JsonObject list = state.lists.get(str(o, "shopping_list_id"));
        if (!"new".equals(str(o, "status")) || list == null) return o;
        List<String> listItems = new ArrayList<>();
        for (JsonObject li : state.items.values()) {
            if (!str(list, "id").equals(str(li, "shopping_list_id"))) continue;
            listItems.add(str(li, "id"));
            JsonObject item = null;
            for (JsonObject i : state.orderItemsOf(str(o, "id"))) if (str(li, "id").equals(str(i, "list_item_id"))) item = i;
            if (item == null) addItem(state, o, li, str(li, "id"));
            else for (String key : new String[] {"quantity", "note", "substitution_type_id"}) if (li.has(key)) item.add(key, li.get(key));
        }
        state.orderItems.values().removeIf(i -> str(o, "id").equals(str(i, "order_id")) && i.has("list_item_id") && !listItems.contains(str(i, "list_item_id")));
        return o;
    }

    static JsonObject addItem(State state, JsonObject o, JsonObject from, String listItemId) {
        JsonObject i = new JsonObject();
        i.addProperty("id", state.newId());
        i.addProperty("order_id", str(o, "id"));
        i.addProperty("product_id", str(from, "product_id"));
        i.add("quantity", from.get("quantity"));
        for (String key : new String[] {"note", "substitution_type_id", "fulfilled_quantity", "fulfilled_item_total"}) if (from.has(key)) i.add(key, from.get(key));
        if (listItemId != null) i.addProperty("list_item_id", listItemId);
        state.orderItems.put(str(i, "id"), i);
        return i;
    }

    /** The order's lines for Pricing: a weighed item by its fulfilled total, others by fulfilled or ordered quantity. */
    static List<JsonObject> lines(State state, JsonObject o) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject i : state.orderItemsOf(str(o, "id"))) {
            JsonObject l = new JsonObject();
            l.addProperty("product_id", str(i, "product_id"));
            l.add("quantity", i.has("fulfilled_quantity") ? i.get("fulfilled_quantity") : i.get("quantity"));
            if (i.has("fulfilled_item_total")) l.add("line_total", i.get("fulfilled_item_total"));
            lines.add(l);
        }
        return lines;
    }

    /** Records an authorized payment of the type for the amount; a paid Scan & Go order is placed and closed at once. */
    static JsonObject pay(State state, JsonObject o, String type, double amount) {
        JsonObject p = new JsonObject();
        p.addProperty("id", state.newId());
        p.addProperty("order_id", str(o, "id"));
        p.addProperty("method", type);
        p.addProperty("status", "Authorized");
        p.addProperty("status_identifier", "authorized");
        p.addProperty("amount", State.cents(amount));
        p.addProperty("created_at", State.now());
        o.getAsJsonArray("payments").add(p);
        // Paid in person, a Scan & Go order stays open until the register closes it.
        if ("new".equals(str(o, "status")) && "3".equals(str(o, "fulfillment_type_id")) && !"in_person".equals(type)
                && json(state, o, null).get("amount_due_numeric").getAsDouble() <= 0) status(state, o, id(state, "fulfilled"));
        return p;
    }

    /** The order as the app reads it, priced for its fulfilment type (or the one given). */
    static JsonObject json(State state, JsonObject o, String fulfillmentTypeId) {
        JsonObject out = o.deepCopy();
        out.remove("owner");
        String ft = fulfillmentTypeId != null ? fulfillmentTypeId : str(o, "fulfillment_type_id");
        JsonObject price = Pricing.price(state, lines(state, o), ft, str(o, "user_id"), o);
        for (String key : new String[] {"item_total", "estimated_tax", "estimated_total", "total_no_of_items", "fees", "discounts", "warnings"})
            out.add(key, price.get(key));
        double paid = 0;
        String paymentStatus = null;
        JsonArray authorized = new JsonArray();
        for (JsonElement p : o.getAsJsonArray("payments")) {
            paymentStatus = str(p.getAsJsonObject(), "status_identifier");
            if (!"authorized".equals(paymentStatus)) continue;
            paid += p.getAsJsonObject().get("amount").getAsDouble();
            authorized.add(p);
        }
        out.add("authorized_payments", authorized);
        double due = Math.max(0, State.cents(price.get("total_numeric").getAsDouble() - paid));
        out.addProperty("amount_due", money(due));
        out.addProperty("amount_due_numeric", due);
        out.addProperty("authorized_amount", money(paid));
        out.addProperty("payment_status", paymentStatus);
        out.addProperty("store_name", str(state.store, "name"));
        out.addProperty("status_name", str(state.find("order_statuses", id(state, str(o, "status"))), "name"));
        JsonObject type = state.find("fulfillment_types", ft);
        if (type != null) {
            out.addProperty("fulfillment_type_id", ft);
            out.addProperty("fulfillment", str(type, "name"));
            out.addProperty("fulfillment_type_identifier", str(type, "identifier"));
            out.addProperty("fulfillment_type_name", str(type, "name"));
            out.add("fulfillment_type", type);
        }
        JsonObject pickUp = new JsonObject();
        pickUp.addProperty("name", str(state.store, "name"));
        if ("1".equals(ft)) out.add("pick_up_location", pickUp);
        if (o.has("location_id")) out.add("drop_off_location", state.find("locations", str(o, "location_id")));
        JsonArray taxes = new JsonArray();
        if ("fulfilled".equals(str(o, "status"))) {
            JsonObject tax = new JsonObject();
            tax.addProperty("tax_title", "Sales tax");
            tax.addProperty("item_total", str(price, "item_total"));
            tax.addProperty("estimated_tax", str(price, "estimated_tax"));
            taxes.add(tax);
        }
        out.add("tax_itemization", taxes);
        return out;
    }
}
