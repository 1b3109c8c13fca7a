package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.State.money;
import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/**
 * Paying an order: promotion codes, saved payment methods, payments of a payment type, hosted and saved checkout,
 * stored-value balances, shipment rates, and the stand-in card gateway (GET /gateway/payeezy, the URL that the
 * payeezy payment type's config names) that turns a valid card into a token answered as JSONP.
 */
final class PaymentApi {
    private final StubServer server;
    private final State state;

    PaymentApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.context("/gateway/", this::gateway);
        server.route("POST", "promotion_codes", r -> {
            JsonObject user = server.requireUser(r), promo = Pricing.promotion(state, r.p("code", ""));
            user.addProperty("pending_promotion_code", str(promo, "code"));
            return promo;
        });
        server.route("POST", "orders/{}/promotion_codes", r -> {
            JsonObject o = open(r), promo = Pricing.promotion(state, r.p("code", ""));
            JsonArray codes = o.getAsJsonArray("promotion_codes");
            if (!codes.contains(promo.get("code"))) codes.add(str(promo, "code"));
            return OrderApi.json(state, o, null);
        });
        server.route("DELETE", "orders/{}/promotion_codes", r -> {
            JsonObject o = open(r);
            JsonArray codes = o.getAsJsonArray("promotion_codes");
            JsonElement applied = null;
            for (JsonElement c : codes) if (c.getAsString().equalsIgnoreCase(r.p("code", "").trim())) applied = c;
            if (applied == null) throw notFound("Promotion code " + r.p("code"));
            codes.remove(applied);
            return OrderApi.json(state, o, null);
        });
        server.route("GET", "payment_methods", r -> {
            JsonObject user = server.user(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : state.paymentMethods.values())
                if (user != null && str(user, "id").equals(str(m, "user_id")) && allowed(str(m, "provider_identifier"), r.p("fulfillment_type_id"))) found.add(0, m);
            return StubServer.page(found, r, -1);
        });
        server.route("POST", "users/{}/payment_methods", r -> {
            JsonObject user = server.requireUser(r);
            if (!str(user, "id").equals(r.seg(1))) throw notFound("User " + r.seg(1));
            JsonObject type = paymentType(r.p("payment_type"), null);
            if (type.getAsJsonObject("config") == null || !type.getAsJsonObject("config").has("allow_saved_payment"))
                throw error(400, "invalid_payment_type", str(type, "name") + " cannot be saved.");
            return save(user, type, card(r));
        });
        server.route("DELETE", "payment_methods/{}", r -> {
            JsonObject user = server.requireUser(r), m = state.paymentMethods.get(r.seg(1));
            if (m == null || !str(user, "id").equals(str(m, "user_id"))) throw notFound("Payment method " + r.seg(1));
            return state.paymentMethods.remove(r.seg(1));
        });
        server.route("POST", "orders/{}/payments/{}", r -> {
            JsonObject o = open(r), type = paymentType(r.seg(3), str(o, "fulfillment_type_id"));
            JsonObject method = r.p("payment_method_id") == null ? null : method(r, r.p("payment_method_id"));
            JsonObject card = method == null && "payeezy".equals(str(type, "identifier")) ? card(r) : null;
            JsonObject p = OrderApi.pay(state, o, str(type, "identifier"), amount(r, o));
            if (method != null) p.addProperty("payment_method_id", str(method, "id"));
            if (card != null) p.addProperty("last_four", str(card, "last_four"));
            JsonObject user = server.user(r);
            if (card != null && r.flag("save_payment") && user != null) save(user, type, card);
            JsonObject out = new JsonObject();
            out.add("order", OrderApi.json(state, o, null));
            return out;
        });
        server.route("DELETE", "orders/{}/payments/{}", r -> {
            JsonObject o = OrderApi.order(server, r, r.seg(1)), out = new JsonObject();
            JsonObject p = null;
            for (JsonElement e : o.getAsJsonArray("payments")) if (r.seg(3).equals(str(e.getAsJsonObject(), "id"))) p = e.getAsJsonObject();
            if (p == null) throw notFound("Payment " + r.seg(3));
            void_(o, p);
            out.add("order", OrderApi.json(state, o, null));
            return out;
        });
        server.route("DELETE", "orders/{}/payments", r -> {
            JsonObject o = OrderApi.order(server, r, r.seg(1)), out = new JsonObject();
            for (JsonElement e : o.getAsJsonArray("payments")) void_(o, e.getAsJsonObject());
            out.add("order", OrderApi.json(state, o, null));
            return out;
        });
        server.route("POST", "orders/{}/saved_checkout", r -> {
            JsonObject o = open(r), method = method(r, r.p("payment_method_id"));
            JsonObject p = OrderApi.pay(state, o, str(method, "provider_identifier"), amount(r, o));
            p.addProperty("payment_method_id", str(method, "id"));
            return receipt(o, p);
        });
        server.route("POST", "orders/{}/checkout/{}", this::hosted);
        server.route("POST", "orders/{}/checkout/{}/initiate", this::hosted);
        server.route("POST", "orders/{}/checkout/{}/session", r -> {
            JsonObject o = open(r), out = new JsonObject();
            paymentType(r.seg(3), str(o, "fulfillment_type_id"));
            out.addProperty("session_id", state.newToken());
            out.addProperty("order_id", str(o, "id"));
            return out;
        });
        server.route("POST", "orders/{}/checkout/{}/balance", r -> {
            OrderApi.order(server, r, r.seg(1));
            String number = r.p("card_number", r.p("card_token", ""));
            if (state.cardTokens.containsKey(number)) number = str(state.cardTokens.get(number), "card_number");
            for (JsonObject c : state.objects("stored_value_cards"))
                if (str(c, "card_number").equals(number.replace(" ", ""))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("remaining_balance", String.format(java.util.Locale.US, "%.2f", c.get("balance").getAsDouble()));
                    out.addProperty("card_type", str(c, "type"));
                    out.addProperty("trans_id", state.newId());
                    return out;
                }
            throw error(400, "card_not_found", "No card with that number was found.");
        });
        server.route("GET", "orders/{}/shipments/rates", r -> rates(OrderApi.order(server, r, r.seg(1))));
        server.route("PUT", "shipments/rates", r -> {
            JsonObject o = OrderApi.order(server, r, r.p("order_id"));
            for (JsonElement e : rates(o).getAsJsonArray("items"))
                if (str(e.getAsJsonObject(), "shipment_rate_id").equals(r.p("shipment_rate_id"))) {
                    o.add("shipment_rate", e);
                    return OrderApi.json(state, o, null);
                }
            throw error(400, "invalid_input", "Unknown shipment rate " + r.p("shipment_rate_id") + ".");
        });
    }

    /** Shipment rates of the order: a base rate plus a rate per item for each service. */
    private JsonObject rates(JsonObject o) {
        double quantity = 0;
        for (JsonObject l : OrderApi.lines(state, o)) quantity += l.get("quantity").getAsDouble();
        JsonArray items = new JsonArray();
        for (Object[] rate : new Object[][] {{"ground", "Ground", "3-5 business days", 5.99, 0.5}, {"express", "Express", "2 business days", 12.99, 1.0}}) {
            JsonObject j = new JsonObject();
            j.addProperty("service_provider_identifier", "stand_in_shipping");
            j.addProperty("shipment_order_id", "SO-" + str(o, "id"));
            j.addProperty("shipment_rate_id", (String) rate[0]);
            j.addProperty("carrier", "Harbor Freight Co.");
            j.addProperty("service", (String) rate[1]);
            j.addProperty("delivery_days_label", (String) rate[2]);
            j.addProperty("rate", State.cents((double) rate[3] + (double) rate[4] * quantity));
            j.addProperty("currency", "USD");
            j.addProperty("is_selected", o.has("shipment_rate") && rate[0].equals(str(o.getAsJsonObject("shipment_rate"), "shipment_rate_id")));
            items.add(j);
        }
        return AccountApi.page(items);
    }

    /** The owner's order while it is still open for payment. */
    private JsonObject open(StubServer.Req r) {
        JsonObject o = OrderApi.sync(state, OrderApi.order(server, r, r.seg(1)));
        if (!"new".equals(str(o, "status"))) throw error(400, "order_not_editable", "Order " + str(o, "id") + " is already " + str(o, "status") + ".");
        return o;
    }

    /** The amount asked for (at most what is due), else what is due. */
    private double amount(StubServer.Req r, JsonObject o) {
        double due = OrderApi.json(state, o, null).get("amount_due_numeric").getAsDouble();
        if (due <= 0) throw error(400, "invalid_input", "Nothing is due on order " + str(o, "id") + ".");
        return r.p("amount") == null ? due : Math.min(due, State.amount(r.p("amount")));
    }

    private boolean allowed(String identifier, String fulfillmentTypeId) {
        for (JsonObject t : state.objects("tags"))
            if ("payment_type".equals(str(t, "type")) && str(t, "identifier").equals(identifier))
                return fulfillmentTypeId == null || !t.has("fulfillment_type_ids") || t.getAsJsonArray("fulfillment_type_ids").contains(new com.google.gson.JsonPrimitive(fulfillmentTypeId));
        return false;
    }

    /** The payment type tag of the identifier, refused when the fulfilment type does not allow it. */
    private JsonObject paymentType(String identifier, String fulfillmentTypeId) {
        for (JsonObject t : state.objects("tags"))
            if ("payment_type".equals(str(t, "type")) && str(t, "identifier").equals(identifier) && allowed(identifier, fulfillmentTypeId)) return t;
        throw error(400, "invalid_payment_type", "The payment type " + identifier + " cannot be used for this order.");
    }

    private JsonObject method(StubServer.Req r, String id) {
        JsonObject user = server.requireUser(r), m = id == null ? null : state.paymentMethods.get(id);
        if (m == null || !str(user, "id").equals(str(m, "user_id"))) throw notFound("Payment method " + id);
        return m;
    }

    /** The card of a gateway token (card_token), or of card fields checked by the Luhn rule and expiry. */
    private JsonObject card(StubServer.Req r) {
        if (r.p("card_token") != null) {
            // The app sends the gateway's whole token object ({"token_type": …, "value": …}) or its value.
            String token = r.p("card_token").trim();
            JsonObject card = state.cardTokens.get(token.startsWith("{") ? str(com.google.gson.JsonParser.parseString(token).getAsJsonObject(), "value") : token);
            if (card == null) throw error(400, "invalid_card", "The card could not be verified. Please enter it again.");
            return card;
        }
        String problem = check(r.p("card_number", ""), r.p("exp_month", "") + r.p("exp_year", ""));
        if (problem != null) throw error(400, "invalid_card", problem);
        return cardOf(r.p("card_number"), r.p("exp_month"), r.p("exp_year"), r.p("billing_name", ""));
    }

    private JsonObject save(JsonObject user, JsonObject type, JsonObject card) {
        JsonObject m = new JsonObject(), config = card.deepCopy();
        config.remove("card_number");
        m.addProperty("id", state.newId());
        m.addProperty("user_id", str(user, "id"));
        m.addProperty("provider_identifier", str(type, "identifier"));
        m.addProperty("disclaimer", str(card, "type") + " ending in " + str(card, "last_four"));
        m.add("config", config);
        m.addProperty("updated_at", State.now());
        state.paymentMethods.put(str(m, "id"), m);
        return m;
    }

    private void void_(JsonObject o, JsonObject p) {
        if (!"new".equals(str(o, "status"))) throw error(400, "order_not_editable", "Order " + str(o, "id") + " is already " + str(o, "status") + ".");
        p.addProperty("status", "Voided");
        p.addProperty("status_identifier", "voided");
    }

    private JsonObject receipt(JsonObject o, JsonObject p) {
        JsonObject out = new JsonObject();
        out.addProperty("order_id", str(o, "id"));
        out.addProperty("payment_id", str(p, "id"));
        out.addProperty("status", str(p, "status_identifier"));
        out.addProperty("amount", money(p.get("amount").getAsDouble()));
        return out;
    }

    /**
     * Hosted checkout: the stand-in's hosted page takes the payment at once, so the amount is authorized now and the
     * page to open (next_url, request_url) is the return URL that tells the app the payment is done.
     */
    private JsonObject hosted(StubServer.Req r) {
        JsonObject o = open(r);
        JsonObject out = receipt(o, OrderApi.pay(state, o, str(paymentType(r.seg(3), str(o, "fulfillment_type_id")), "identifier"), amount(r, o)));
        if (r.p("return_url") != null) {
            String url = r.p("return_url") + (r.p("return_url").contains("?") ? "&" : "?") + "order_id=" + str(o, "id") + "&payment_id=" + str(out, "payment_id");
            out.addProperty("next_url", url);
            out.addProperty("request_url", url);
        }
        return out;
    }

    /** Why the card number and MMYY expiry are refused, or null: the Luhn rule, 13 to 19 digits, not expired. */
    static String check(String number, String expiry) {
        String digits = number.replace(" ", "");
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = Character.isDigit(digits.charAt(digits.length() - 1 - i)) ? digits.charAt(digits.length() - 1 - i) - '0' : 99;
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        if (digits.length() < 13 || digits.length() > 19 || sum % 10 != 0) return "The card number is not valid.";
        if (!expiry.matches("\\d{4}|\\d\\d\\d{4}")) return "The expiry date is not valid.";
        int month = Integer.parseInt(expiry.substring(0, 2)), year = Integer.parseInt(expiry.substring(expiry.length() - 2)) + 2000;
        java.time.YearMonth now = java.time.YearMonth.now(State.ZONE);
        if (month < 1 || month > 12 || java.time.YearMonth.of(year, month).isBefore(now)) return "The card has expired.";
        return null;
    }

    private static JsonObject cardOf(String number, String month, String year, String name) {
        String digits = number.replace(" ", "");
        JsonObject card = new JsonObject(), billing = new JsonObject();
        card.addProperty("card_number", digits);
        card.addProperty("type", digits.startsWith("4") ? "visa" : digits.startsWith("5") ? "mastercard" : digits.startsWith("3") ? "amex" : "discover");
        card.addProperty("last_four", digits.substring(digits.length() - 4));
        card.addProperty("expiry_month", Integer.parseInt(month));
        card.addProperty("expiry_year", Integer.parseInt(year.length() == 2 ? "20" + year : year));
        billing.addProperty("billing_name", name);
        card.add("billing_address", billing);
        return card;
    }

    /** GET /gateway/payeezy?credit_card.card_number=…&credit_card.exp_date=MMYY&callback=…: a token, or the refusal, as JSONP. */
    private void gateway(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject results = new JsonObject();
        String number = q.getOrDefault("credit_card.card_number", ""), expiry = q.getOrDefault("credit_card.exp_date", "");
        String problem = check(number, expiry);
        synchronized (state) {
            if (problem == null && expiry.length() == 4) {
                JsonObject card = cardOf(number, expiry.substring(0, 2), expiry.substring(2), q.getOrDefault("credit_card.cardholder_name", "")), token = new JsonObject();
                String value = state.newToken();
                state.cardTokens.put(value, card);
                token.addProperty("token_type", "FDToken");
                token.addProperty("value", value);
                token.addProperty("type", str(card, "type"));
                token.addProperty("last_four", str(card, "last_four"));
                results.addProperty("status", "success");
                results.add("token", token);
            } else {
                JsonObject message = new JsonObject(), err = new JsonObject();
                message.addProperty("code", "invalid_card");
                message.addProperty("description", problem != null ? problem : "The expiry date is not valid.");
                JsonArray messages = new JsonArray();
                messages.add(message);
                err.add("messages", messages);
                results.addProperty("status", "failed");
                results.add("Error", err);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.add("results", results);
        byte[] out = (q.getOrDefault("callback", "callback") + "(" + StubServer.GSON.toJson(body) + ")").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/javascript; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
