package server;

import com.google.gson.JsonObject;

import static server.State.str;

/** An order's products added to a list (POST shopping_lists/{id}/order_items) or made into a new list (POST orders/{id}/reorder). */
final class ReorderApi {
    ReorderApi(StubServer server, ListApi lists) {
        State state = server.state;
        server.route("POST", "shopping_lists/{}/order_items", r -> {
            JsonObject list = lists.list(r, r.seg(1));
            copy(state, lists, OrderApi.order(server, r, r.p("order_id")), list);
            return lists.listJson(list, r);
        });
        server.route("POST", "orders/{}/reorder", r -> {
            JsonObject o = OrderApi.order(server, r, r.seg(1));
            JsonObject list = ListApi.newList(state, server.owner(r), r.p("store_id", str(o, "store_id")), "Reorder of order " + str(o, "id"));
            copy(state, lists, o, list);
            return lists.listJson(list, r);
        });
    }

    private static void copy(State state, ListApi lists, JsonObject order, JsonObject list) {
        for (JsonObject i : state.orderItemsOf(str(order, "id")))
            lists.addItem(list, str(i, "product_id"), i.get("quantity").getAsDouble(), str(i, "note"));
    }
}
