package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.State.money;
import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/**
 * An order's items (listed, merged with a list, added by scanning, changed and removed while the order can still
 * change), order statuses, substitution types, curbside check-in and the chats about the user's orders (read up to a message by PUT chats/{id}).
 */
final class PastOrderApi {
    private final StubServer server;
    private final State state;

    PastOrderApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("GET", "order_statuses", r -> reference("order_statuses", r.p("identifier"), r));
        server.route("GET", "substitution_types", r -> reference("substitution_types", r.p("identifier"), r));
        server.route("GET", "order_items", r -> {
            JsonObject o = OrderApi.sync(state, OrderApi.order(server, r, r.p("order_id")));
            List<JsonObject> found = new ArrayList<>();
            Set<String> products = new HashSet<>();
            for (JsonObject i : state.orderItemsOf(str(o, "id"))) {
                found.add(itemJson(i, o));
                products.add(str(i, "product_id"));
            }
            if (r.p("merge_shopping_list_id") != null) {
                JsonObject list = state.lists.get(r.p("merge_shopping_list_id"));
                if (list == null || !server.owner(r).equals(str(list, "owner"))) throw notFound("Shopping list " + r.p("merge_shopping_list_id"));
                for (JsonObject li : state.items.values())
                    if (str(list, "id").equals(str(li, "shopping_list_id")) && !products.contains(str(li, "product_id"))) {
                        JsonObject entry = itemJson(li, o);
                        entry.addProperty("is_shopping_list_item", true);
                        found.add(entry);
                    }
            }
            return StubServer.page(found, r, -1);
        });
        server.route("POST", "order_items", r -> {
            JsonObject o = editable(OrderApi.order(server, r, r.p("order_id")));
            if (state.products.get(r.p("product_id", "")) == null) throw error(400, "invalid_input", "Unknown product " + r.p("product_id") + ".");
            JsonObject from = new JsonObject();
            from.addProperty("product_id", r.p("product_id"));
            double quantity = Double.parseDouble(r.p("fulfilled_quantity", r.p("quantity", "1")));
            for (JsonObject i : state.orderItemsOf(str(o, "id")))
                if (r.p("product_id").equals(str(i, "product_id")) && !i.has("list_item_id") && !r.params.containsKey("fulfilled_item_total")) {
                    i.addProperty("quantity", i.get("quantity").getAsDouble() + quantity);
                    if (i.has("fulfilled_quantity")) i.addProperty("fulfilled_quantity", i.get("fulfilled_quantity").getAsDouble() + quantity);
                    return itemJson(i, o);
                }
            from.addProperty("quantity", quantity);
            if (r.p("fulfilled_quantity") != null) from.addProperty("fulfilled_quantity", quantity);
            if (r.p("fulfilled_item_total") != null) from.addProperty("fulfilled_item_total", State.amount(r.p("fulfilled_item_total")));
            return itemJson(OrderApi.addItem(state, o, from, null), o);
        });
        server.route("PUT", "order_items/{}", r -> {
            JsonObject i = item(r), o = editable(state.orders.get(str(i, "order_id")));
            if (r.p("substitution_type_id") != null && state.find("substitution_types", r.p("substitution_type_id")) == null)
                throw error(400, "invalid_input", "Unknown substitution type " + r.p("substitution_type_id") + ".");
            if (r.p("quantity") != null) i.addProperty("quantity", Double.parseDouble(r.p("quantity")));
            for (String key : new String[] {"substitution_type_id", "note"}) if (r.params.containsKey(key)) i.addProperty(key, r.params.get(key));
            JsonObject listItem = state.items.get(str(i, "list_item_id"));
            if (listItem != null) for (String key : new String[] {"quantity", "substitution_type_id", "note"}) if (i.has(key)) listItem.add(key, i.get(key));
            if (i.get("quantity").getAsDouble() <= 0) remove(i);
            return itemJson(i, o);
        });
        server.route("DELETE", "order_items/{}", r -> {
            JsonObject i = item(r), o = editable(state.orders.get(str(i, "order_id")));
            remove(i);
            return itemJson(i, o);
        });
        server.route("POST", "orders/{}/checkin", r -> checkin(r, false));
        server.route("PUT", "orders/{}/checkin", r -> checkin(r, true));
        server.route("GET", "chats", r -> {
            JsonObject user = server.requireUser(r);
            JsonArray messages = new JsonArray();
            for (JsonObject c : state.objects("chats")) {
                if (!str(user, "id").equals(str(c, "user_id"))) continue;
                JsonArray all = c.getAsJsonArray("messages");
                JsonObject last = all.get(all.size() - 1).getAsJsonObject(), detail = new JsonObject();
                int unread = 0;
                for (JsonElement m : all)
                    if ("store".equals(str(m.getAsJsonObject(), "from")) && Integer.parseInt(str(m.getAsJsonObject(), "id")) > Integer.parseInt(str(c, "read_id"))) unread++;
                detail.addProperty("chat_id", str(c, "chat_id"));
                detail.addProperty("last_id", str(last, "id"));
                detail.add("order_ids", c.get("order_ids"));
                detail.addProperty("subject", str(c, "subject"));
                detail.addProperty("last_updated_at", str(last, "created_at"));
                detail.addProperty("unread_messages_count", unread);
                messages.add(detail);
            }
            JsonObject out = new JsonObject();
            out.add("messages", messages);
            out.addProperty("total", messages.size());
            return out;
        });
        server.route("PUT", "chats/{}", r -> {
            JsonObject user = server.requireUser(r);
            for (JsonObject c : state.objects("chats"))
                if (r.seg(1).equals(str(c, "chat_id")) && str(user, "id").equals(str(c, "user_id"))) {
                    c.addProperty("read_id", r.p("last_id", str(c, "read_id")));
                    return new JsonObject();
                }
            throw notFound("Chat " + r.seg(1));
        });
    }

    private JsonObject reference(String key, String identifier, StubServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : state.objects(key)) if (identifier == null || identifier.equals(str(e, "identifier"))) found.add(e);
        return StubServer.page(found, r, -1);
    }

    private JsonObject item(StubServer.Req r) {
        JsonObject i = state.orderItems.get(r.seg(1));
        if (i == null) throw notFound("Order item " + r.seg(1));
        OrderApi.order(server, r, str(i, "order_id"));
        return i;
    }

    /** The order, while it can still change (open, or placed and not yet picked). */
    private static JsonObject editable(JsonObject o) {
        if (!"new".equals(str(o, "status")) && !"user_placed".equals(str(o, "status")))
            throw error(400, "order_not_editable", "Order " + str(o, "id") + " can no longer be changed.");
        return o;
    }

    private void remove(JsonObject i) {
        state.orderItems.remove(str(i, "id"));
        state.items.remove(str(i, "list_item_id"));
    }

    private JsonObject itemJson(JsonObject i, JsonObject o) {
        JsonObject out = i.deepCopy();
        JsonObject p = state.products.get(str(i, "product_id"));
        out.addProperty("order_id", str(o, "id"));
        out.add("product", state.productFor(p, str(o, "user_id")));
        out.addProperty("product_name", str(p, "name"));
        double total = i.has("fulfilled_item_total") ? i.get("fulfilled_item_total").getAsDouble()
                : state.unitPrice.get(str(p, "id")) * (i.has("fulfilled_quantity") ? i.get("fulfilled_quantity") : i.get("quantity")).getAsDouble();
        out.addProperty("item_total", money(total));
        return out;
    }

    /** Curbside check-in of a placed pick-up order: the fields that the check-in configuration names (a required one refused when empty). */
    private JsonElement checkin(StubServer.Req r, boolean update) {
        JsonObject o = OrderApi.order(server, r, r.seg(1));
        if (!"1".equals(str(o, "fulfillment_type_id")) || "new".equals(str(o, "status")) || "fulfilled".equals(str(o, "status")) || "cancelled".equals(str(o, "status")))
            throw error(400, "invalid_input", "Only a placed pick-up order can be checked in.");
        if (update != o.has("checkin"))
            throw update ? notFound("Check-in of order " + str(o, "id")) : error(400, "invalid_input", "Order " + str(o, "id") + " is already checked in.");
        JsonObject checkin = update ? o.getAsJsonObject("checkin") : new JsonObject();
        for (JsonObject c : state.objects("service_provider_configurations"))
            if ("order_checkin".equals(str(c, "service_provider_type")))
                for (JsonElement f : c.getAsJsonObject("config").getAsJsonArray("fields")) {
                    String key = str(f.getAsJsonObject(), "identifier");
                    if (r.p(key) == null && f.getAsJsonObject().has("required"))
                        throw error(400, "invalid_input", str(f.getAsJsonObject(), "placeholder") + " is required.");
                    if (r.p(key) != null) checkin.addProperty(key, r.p(key));
                }
        checkin.addProperty("order_id", str(o, "id"));
        checkin.addProperty(update ? "updated_at" : "checked_in_at", State.now());
        o.add("checkin", checkin);
        return checkin;
    }
}
