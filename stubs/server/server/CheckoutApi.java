package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.State.str;
import static server.StubServer.error;

/**
 * What checkout chooses from: free time slots per day for a fulfilment type (two orders a slot, from two hours
 * ahead), fulfilment, payment and product tags, bagging types, drop-off locations, delivery areas, regions,
 * countries and the user's addresses.
 */
final class CheckoutApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US),
            TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private final StubServer server;
    private final State state;

    CheckoutApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("GET", "store_slots", this::storeSlots);
        server.route("GET", "tags", this::tags);
        for (String key : new String[] {"bagging_types", "locations", "delivery_areas", "delivery_area_types", "countries"})
            server.route("GET", key, r -> {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject e : state.objects(key)) if (r.p("store_id") == null || !e.has("store_id") || r.p("store_id").equals(str(e, "store_id"))) found.add(e);
                return StubServer.page(found, r, -1);
            });
        server.route("GET", "countries/phone_codes", r -> StubServer.page(state.objects("countries"), r, -1));
        server.route("GET", "regions", r -> {
            JsonArray regions = new JsonArray();
            for (String region : str(state.data, "regions").split("\\|")) {
                JsonObject o = new JsonObject();
                o.addProperty("abbreviation", region.substring(0, 2));
                o.addProperty("name", region.substring(3));
                regions.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("regions", regions);
            return out;
        });
        server.route("GET", "user_addresses", r -> {
            JsonObject user = server.user(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : state.objects("user_addresses"))
                if (user != null && str(user, "id").equals(str(a, "user_id")) && (!r.flag("is_default_delivery") || a.get("is_default_delivery").getAsBoolean())) found.add(a);
            MoreApi.sort(found, r);
            return StubServer.page(found, r, -1);
        });
    }

    static boolean delivers(State state, String postalCode) {
        for (JsonObject a : state.objects("delivery_areas")) if (str(a, "postal_code").equals(postalCode.trim())) return true;
        return false;
    }

    private JsonElement storeSlots(StubServer.Req r) {
        if (r.p("fulfillment_type_id") == null) throw error(400, "invalid_input", "fulfillment_type_id is required.");
        String except = r.p("for_order_id");
        JsonObject list = r.p("for_shopping_list_id") == null ? null : state.lists.get(r.p("for_shopping_list_id"));
        for (JsonObject o : state.orders.values())
            if (list != null && str(list, "id").equals(str(o, "shopping_list_id")) && server.owner(r).equals(str(o, "owner"))) except = str(o, "id");
        LocalDate from = r.p("start_date") == null ? LocalDate.now(State.ZONE) : LocalDate.parse(r.p("start_date").substring(0, 10));
        LocalDate to = r.p("finish_date") == null ? from.plusDays(state.data.getAsJsonObject("checkout").get("slot_days").getAsInt() - 1)
                : LocalDate.parse(r.p("finish_date").substring(0, 10));
        List<JsonObject> found = new ArrayList<>();
        JsonArray reasons = new JsonArray();
        if ("2".equals(r.p("fulfillment_type_id")) && r.p("delivery_postal_code") != null && !delivers(state, r.p("delivery_postal_code")))
            reasons.add("We do not deliver to " + r.p("delivery_postal_code") + ".");
        else for (JsonObject s : slots(state, r.p("fulfillment_type_id"), from, to, except))
            if (!r.flag("is_available") || s.get("is_available").getAsBoolean()) found.add(s);
        if (found.isEmpty() && reasons.isEmpty()) reasons.add("There are no free time slots between " + from + " and " + to + ".");
        JsonObject out = StubServer.page(found, r, -1);
        if (!found.isEmpty()) return out;
        out.add("reasons", reasons);
        return out;
    }

    /** The slots of a fulfilment type on the days, with what orders other than the one excepted have left free. */
    static List<JsonObject> slots(State state, String fulfillmentTypeId, LocalDate from, LocalDate to, String except) {
        JsonObject rules = state.data.getAsJsonObject("checkout");
        List<JsonObject> out = new ArrayList<>();
        JsonArray t = rules.getAsJsonObject("slots").getAsJsonArray(fulfillmentTypeId);
        if (t == null) return out;
        ZonedDateTime earliest = ZonedDateTime.now(State.ZONE).plusHours(rules.get("slot_lead_hours").getAsInt());
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            for (int h = t.get(0).getAsInt(); h + t.get(2).getAsInt() <= t.get(1).getAsInt(); h += t.get(2).getAsInt()) {
                ZonedDateTime start = d.atTime(h, 0).atZone(State.ZONE), end = start.plusHours(t.get(2).getAsInt());
                if (start.isBefore(earliest)) continue;
                JsonObject s = new JsonObject();
                s.addProperty("store_slot_id", fulfillmentTypeId + "-" + h);
                s.addProperty("id", fulfillmentTypeId + "-" + h + "@" + d);
                int taken = 0;
                for (JsonObject o : state.orders.values())
                    if (str(s, "id").equals(str(o, "fulfillment_slot_id")) && !str(o, "id").equals(except)
                            && !"new".equals(str(o, "status")) && !"cancelled".equals(str(o, "status"))) taken++;
                s.addProperty("fulfillment_type_id", fulfillmentTypeId);
                s.addProperty("date", d.toString());
                s.addProperty("label", start.format(DAY));
                s.addProperty("time_label", start.format(TIME) + "-" + end.format(TIME));
                s.addProperty("slot_start", State.iso(start));
                s.addProperty("slot_end", State.iso(end));
                s.addProperty("available_count", Math.max(0, rules.get("slot_capacity").getAsInt() - taken));
                s.addProperty("is_available", taken < rules.get("slot_capacity").getAsInt());
                out.add(s);
            }
        return out;
    }

    /** The slot of an id ("<type>-<hour>@<date>"), or null when the store has no such slot (or it is past). */
    static JsonObject slot(State state, String id, String except) {
        if (!id.matches("\\d+-\\d+@\\d{4}-\\d\\d-\\d\\d")) return null;
        LocalDate day = LocalDate.parse(id.substring(id.indexOf('@') + 1));
        for (JsonObject s : slots(state, id.substring(0, id.indexOf('-')), day, day, except)) if (id.equals(str(s, "id"))) return s;
        return null;
    }

    /**
     * Tags of a type: fulfilment types are the data's fulfilment types; payment types are those that the order's
     * (or the asked) fulfilment type allows; identifier narrows them.
     */
    private JsonElement tags(StubServer.Req r) {
        String type = r.p("type"), ft = r.p("fulfillment_type_id");
        if (r.p("order_id") != null) ft = str(OrderApi.order(server, r, r.p("order_id")), "fulfillment_type_id");
        if (r.p("shopping_list_id") != null && !server.owner(r).equals(str(state.lists.get(r.p("shopping_list_id")), "owner")))
            throw StubServer.notFound("Shopping list " + r.p("shopping_list_id"));
        List<JsonObject> found = new ArrayList<>();
        if ("fulfillment_type".equals(type)) {
            for (JsonObject t : state.objects("fulfillment_types")) {
                JsonObject tag = t.deepCopy();
                tag.addProperty("type", type);
                found.add(tag);
            }
        } else for (JsonObject t : state.objects("tags")) if (type == null || type.equals(str(t, "type"))) found.add(t);
        String allowed = ft;
        found.removeIf(t -> r.p("identifier") != null && !r.p("identifier").equals(str(t, "identifier"))
                || allowed != null && t.has("fulfillment_type_ids") && !t.getAsJsonArray("fulfillment_type_ids").contains(new com.google.gson.JsonPrimitive(allowed)));
        return StubServer.page(found, r, -1);
    }
}
