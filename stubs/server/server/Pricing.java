package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.State.cents;
import static server.State.money;
import static server.State.str;

/**
 * Totals of a list or an order from its lines: the item total, the discounts of the coupons that the user clipped and
 * of the order's promotion and referral codes, the delivery, shipping, tip and tax fees, and warnings for unmet
 * minimums. The store's rules are the data file's "checkout" entry.
 */
final class Pricing {
    private Pricing() {}

    /**
     * Prices lines ({product_id, quantity[, line_total]}) for a fulfilment type; order (or null) brings its
     * promotion_codes, by_referral_code, tax_exempt_id, gratuity and shipment rate.
     */
    static JsonObject price(State s, List<JsonObject> lines, String fulfillmentTypeId, String userId, JsonObject order) {
        JsonObject rules = s.data.getAsJsonObject("checkout");
        Map<String, Double> quantities = new HashMap<>();
        double items = 0, count = 0;
        for (JsonObject l : lines) {
            double q = l.get("quantity").getAsDouble();
            items += l.has("line_total") ? l.get("line_total").getAsDouble() : s.unitPrice.get(str(l, "product_id")) * q;
            quantities.merge(str(l, "product_id"), q, Double::sum);
            count += q;
        }
        items = cents(items);
        JsonObject out = new JsonObject();
        JsonArray fees = new JsonArray(), discounts = new JsonArray(), warnings = new JsonArray();
        double off = 0;
        for (JsonObject c : s.objects("coupons")) {
            if (c.has("in_store") || s.clipped(userId, str(c, "id")) <= 0) continue;
            double have = 0;
            for (JsonElement id : c.getAsJsonArray("product_ids")) have += quantities.getOrDefault(id.getAsString(), 0.0);
            if (have > 0 && have >= (c.has("quantity_minimum") ? c.get("quantity_minimum").getAsDouble() : 1))
                off += discount(discounts, str(c, "name") + " " + str(c, "description"), c.get("value").getAsDouble());
        }
        if (order != null) {
            for (JsonElement code : order.getAsJsonArray("promotion_codes")) {
                JsonObject promo = promotion(s, code.getAsString());
                double minimum = promo.get("minimum").getAsDouble();
                if (items >= minimum) off += discount(discounts, str(promo, "label"), promo.get("amount").getAsDouble());
                else warnings.add("Add " + money(minimum - items) + " more of items to use the code " + str(promo, "code") + ".");
            }
            if (str(order, "by_referral_code") != null) off += discount(discounts, "Referral credit", rules.get("referral_credit").getAsDouble());
        }
        off = Math.min(cents(off), items);
        double feeTotal = 0;
        if ("delivery".equals(str(s.find("fulfillment_types", fulfillmentTypeId), "identifier"))) {
            double minimum = rules.get("delivery_minimum").getAsDouble(), free = rules.get("free_delivery_minimum").getAsDouble();
            if (items < minimum) warnings.add("Delivery orders need at least " + money(minimum) + " of items.");
            if (items < free) {
                feeTotal += fee(fees, "delivery_fee", "Delivery fee", rules.get("delivery_fee").getAsDouble(), "fulfillment");
                JsonObject proximity = new JsonObject();
                proximity.addProperty("current_amount", items);
                proximity.addProperty("goal_amount", (int) free);
                proximity.addProperty("promo_proximity_message", "Add " + money(free - items) + " more for free delivery.");
                JsonArray proximities = new JsonArray();
                proximities.add(proximity);
                out.add("promotion_proximity", proximities);
            }
        }
        if (order != null && order.has("shipment_rate"))
            feeTotal += fee(fees, "shipping", "Shipping: " + str(order.getAsJsonObject("shipment_rate"), "service"),
                    order.getAsJsonObject("shipment_rate").get("rate").getAsDouble(), "shipping");
        // An order of a fulfilment type that takes tips carries its tip as a fee (none yet: $0.00), each tip option
        // with the amount its percent of the items comes to.
        JsonObject tips = null;
        for (JsonObject c : s.objects("service_provider_configurations"))
            if ("gratuity".equals(str(c, "service_provider")) && (str(c, "fulfillment_type_id") == null || str(c, "fulfillment_type_id").equals(fulfillmentTypeId)))
                tips = c.getAsJsonObject("config");
        if (order != null && (order.has("gratuity") || tips != null)) {
            int at = fees.size();
            feeTotal += fee(fees, tips != null ? str(tips, "identifier") : str(order, "gratuity_identifier"), tips != null ? str(tips, "label") : "Tip",
                    order.has("gratuity") ? order.get("gratuity").getAsDouble() : 0, "gratuity");
            if (tips != null) {
                JsonArray options = tips.getAsJsonArray("tip_options").deepCopy();
                for (JsonElement o : options) o.getAsJsonObject().addProperty("value", cents(items * o.getAsJsonObject().get("percent").getAsDouble() / 100));
                fees.get(at).getAsJsonObject().add("tip_options", options);
            }
        }
        boolean exempt = order != null && str(order, "tax_exempt_id") != null && !str(order, "tax_exempt_id").isEmpty();
        double tax = exempt ? 0 : cents((items - off) * rules.get("tax_rate").getAsDouble());
        feeTotal += fee(fees, "tax_estimate", "Estimated tax", tax, "tax_estimate");
        double total = cents(items - off + feeTotal);
        out.addProperty("item_total", money(items));
        out.addProperty("item_total_numeric", items);
        out.addProperty("estimated_tax", money(tax));
        out.addProperty("estimated_total", money(total));
        out.addProperty("total_numeric", total);
        out.addProperty("total_no_of_items", (int) Math.round(count));
        out.add("fees", fees);
        out.add("discounts", discounts);
        out.add("warnings", warnings);
        return out;
    }

    /** The promotion code's entry, matched without regard to case, or an error naming the code. */
    static JsonObject promotion(State s, String code) {
        for (JsonObject p : s.objects("promotion_codes")) if (str(p, "code").equalsIgnoreCase(code.trim())) return p;
        throw StubServer.error(400, "invalid_promotion_code", "The promotion code " + code + " is not valid.");
    }

    private static double discount(JsonArray into, String label, double amount) {
        JsonObject d = new JsonObject();
        d.addProperty("label", label);
        d.addProperty("discount", "-" + money(amount));
        into.add(d);
        return amount;
    }

    private static double fee(JsonArray into, String identifier, String label, double amount, String type) {
        JsonObject f = new JsonObject();
        f.addProperty("identifier", identifier);
        f.addProperty("label", label);
        f.addProperty("fee", money(amount));
        f.addProperty("type", type);
        into.add(f);
        return amount;
    }
}
