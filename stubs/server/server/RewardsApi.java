package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.State.money;
import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/**
 * The user's store card (read, link, change, unlink, validate against the store-card configuration's length rule,
 * request a new one), reward points (earned by placed orders, spent on points coupons) with levels and history, and
 * referrals (the user's code, who used it, invitations by e-mail).
 */
final class RewardsApi {
    private final StubServer server;
    private final State state;

    RewardsApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("GET", "user_store_cards", r -> {
            JsonObject user = server.requireUser(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : state.objects("store_cards"))
                if (str(user, "id").equals(str(c, "user_id")) && (r.p("card_number") == null || r.p("card_number").equals(str(c, "card_number")))) found.add(card(c));
            return StubServer.page(found, r, -1);
        });
        server.route("POST", "user_store_cards/validate", r -> {
            validate(r.p("card_number"), null);
            JsonObject out = new JsonObject();
            out.addProperty("card_number", r.p("card_number"));
            out.addProperty("valid", true);
            return out;
        });
        server.route("POST", "user_store_cards/request", r -> {
            JsonObject user = server.requireUser(r);
            String number;
            do number = String.format("4100%09d", (long) (Math.random() * 1e9)); while (holder(number) != null);
            return link(user, mine(user), number, null);
        });
        server.route("POST", "user_store_cards", r -> {
            JsonObject user = server.requireUser(r);
            return link(user, mine(user), validate(r.p("card_number"), user), r.p("pin"));
        });
        server.route("PUT", "user_store_cards/{}", r -> {
            JsonObject user = server.requireUser(r), c = state.find("store_cards", r.seg(1));
            if (c == null || !str(user, "id").equals(str(c, "user_id"))) throw notFound("Store card " + r.seg(1));
            return link(user, c, validate(r.p("card_number"), user), r.p("pin"));
        });
        server.route("DELETE", "user_store_cards/{}", r -> {
            JsonObject user = server.requireUser(r), c = state.find("store_cards", r.seg(1));
            if (c == null || !str(user, "id").equals(str(c, "user_id"))) throw notFound("Store card " + r.seg(1));
            state.data.getAsJsonArray("store_cards").remove(c);
            user.remove("store_card_number");
            return card(c);
        });
        server.route("GET", "rewards", this::rewards);
        server.route("GET", "rewards_history", r -> {
            JsonObject user = server.requireUser(r);
            if (r.p("store_card_number") != null && !r.p("store_card_number").equals(str(user, "store_card_number")))
                throw notFound("Store card " + r.p("store_card_number"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : account(str(user, "id")).getAsJsonArray("history")) found.add(e.getAsJsonObject());
            found.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
            return StubServer.page(found, r, 24);
        });
        server.route("GET", "referral", r -> {
            JsonObject user = server.requireUser(r), out = new JsonObject();
            int referred = 0, used = 0;
            for (JsonObject u : state.objects("users")) if (u != user && str(user, "referral_code") != null && str(user, "referral_code").equals(str(u, "by_referral_code"))) referred++;
            for (JsonObject o : state.pastOrders(str(user, "id"))) if (o.has("by_referral_code")) used++;
            out.addProperty("can_i_be_referred", str(user, "by_referral_code") == null && state.pastOrders(str(user, "id")).isEmpty());
            out.addProperty("referral_count", String.valueOf(referred));
            out.addProperty("used_reward_count", String.valueOf(used));
            return out;
        });
        server.route("POST", "referral", r -> {
            JsonObject user = server.requireUser(r);
            if (str(user, "referral_code") == null)
                user.addProperty("referral_code", (str(user, "first_name").replaceAll("[^A-Za-z]", "") + str(user, "id")).toUpperCase(Locale.US));
            return AccountApi.me(state, user);
        });
        server.route("POST", "users/{}/referral_emails", r -> {
            JsonObject user = server.requireUser(r);
            if (!str(user, "id").equals(r.seg(1))) throw notFound("User " + r.seg(1));
            String to = r.p("to_email", "").trim();
            if (!to.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw error(400, "invalid_input", "Please enter a valid e-mail address.");
            if (!r.p("referral_code", "").equals(str(user, "referral_code"))) throw error(400, "invalid_referral_code", "That is not your referral code.");
            JsonObject out = new JsonObject();
            out.addProperty("referral_code", str(user, "referral_code"));
            out.addProperty("to_name", r.p("to_name", ""));
            out.addProperty("to_email", to);
            out.addProperty("sent_at", State.now());
            if (!user.has("referral_emails")) user.add("referral_emails", new JsonArray());
            user.getAsJsonArray("referral_emails").add(out);
            return out;
        });
    }

    /** The card number, checked against the store-card configuration's length rule and not held by another user. */
    private String validate(String number, JsonObject user) {
        JsonObject rule = null;
        for (JsonObject c : state.objects("service_provider_configurations"))
            if ("store_card".equals(str(c, "service_provider_type"))) rule = c.getAsJsonObject("config");
        String n = number == null ? "" : number.trim();
        JsonArray lengths = rule.getAsJsonObject("store_card").getAsJsonArray("card_number_length");
        if (!n.matches("\\d+") || !lengths.contains(new com.google.gson.JsonPrimitive(n.length())))
            throw error(400, "invalid_input", str(rule, "card_number_length_error"));
        JsonObject holder = holder(n);
        if (holder != null && user != null && !str(user, "id").equals(str(holder, "user_id")))
            throw error(400, "invalid_input", "That card is linked to another account.");
        return n;
    }

    private JsonObject holder(String number) {
        for (JsonObject c : state.objects("store_cards")) if (number.equals(str(c, "card_number"))) return c;
        return null;
    }

    private JsonObject mine(JsonObject user) {
        for (JsonObject c : state.objects("store_cards")) if (str(user, "id").equals(str(c, "user_id"))) return c;
        return null;
    }

    /** Links the number to the user: into the card given, or a new card; the user's points move with it. */
    private JsonObject link(JsonObject user, JsonObject c, String number, String pin) {
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", state.newId());
            c.addProperty("user_id", str(user, "id"));
            c.addProperty("name", "Rewards Card");
            state.data.getAsJsonArray("store_cards").add(c);
        }
        for (String key : new String[] {"card_number", "card_number_barcode", "card_number_qr_code"}) c.addProperty(key, number);
        if (pin != null) c.addProperty("pin", pin);
        user.addProperty("store_card_number", number);
        List<JsonObject> items = new ArrayList<>();
        items.add(card(c));
        return StubServer.page(items, null, -1);
    }

    private JsonObject card(JsonObject c) {
        JsonObject out = c.deepCopy(), balance = new JsonObject();
        out.remove("pin");
        balance.addProperty("name", "Points");
        balance.addProperty("balance", String.valueOf(account(str(c, "user_id")).get("user_points_balance").getAsInt()));
        JsonArray balances = new JsonArray();
        balances.add(balance);
        out.add("balance", balances);
        return out;
    }

    /** The user's rewards account, opened on first use. */
    private static JsonObject account(State state, String userId) {
        for (JsonObject a : state.objects("rewards")) if (userId.equals(str(a, "user_id"))) return a;
        JsonObject a = new JsonObject();
        a.addProperty("user_id", userId);
        a.addProperty("user_points_balance", 0);
        a.add("history", new JsonArray());
        state.data.getAsJsonArray("rewards").add(a);
        return a;
    }

    private JsonObject account(String userId) { return account(state, userId); }

    static int points(State state, String userId) { return account(state, userId).get("user_points_balance").getAsInt(); }

    /** Adds the points of a placed order's total to the user's balance and history. */
    static void earn(State state, String userId, JsonObject order, double total) {
        int points = (int) Math.floor(total * state.data.getAsJsonObject("checkout").get("points_per_dollar").getAsDouble());
        entry(state, userId, points, "order", money(total));
    }

    /** Spends points (refused when the balance is short). */
    static void spend(State state, String userId, int points, String what) {
        if (account(state, userId).get("user_points_balance").getAsInt() < points)
            throw error(400, "insufficient_points", "You need " + points + " points for " + what + ".");
        entry(state, userId, -points, "redemption", "$0.00");
    }

    private static void entry(State state, String userId, int points, String type, String orderTotal) {
        JsonObject a = account(state, userId), h = new JsonObject();
        a.addProperty("user_points_balance", a.get("user_points_balance").getAsInt() + points);
        h.addProperty("date", LocalDate.now(State.ZONE).toString());
        h.addProperty("type", type);
        h.addProperty("earned", String.valueOf(Math.max(points, 0)));
        h.addProperty("redeemed", String.valueOf(Math.max(-points, 0)));
        h.addProperty("order_total", orderTotal);
        h.addProperty("store", str(state.store, "name"));
        h.addProperty("location", str(state.store, "city"));
        h.addProperty("points", String.valueOf(points));
        h.addProperty("status", points >= 0 ? "pending" : "posted");
        h.addProperty("expiration_date", LocalDate.now(State.ZONE).plusYears(1).toString());
        a.getAsJsonArray("history").add(h);
    }

    /** The balance with the points earned by month, a fuel discount of $0.10 a gallon per 100 points, levels and types. */
    private JsonElement rewards(StubServer.Req r) {
        JsonObject user = server.requireUser(r), a = account(str(user, "id")), out = new JsonObject();
        int points = a.get("user_points_balance").getAsInt();
        Map<YearMonth, Integer> byMonth = new LinkedHashMap<>();
        for (JsonElement e : a.getAsJsonArray("history"))
            byMonth.merge(YearMonth.from(LocalDate.parse(str(e.getAsJsonObject(), "date"))), Integer.parseInt(str(e.getAsJsonObject(), "points")), Integer::sum);
        JsonArray months = new JsonArray();
        int running = points - byMonth.values().stream().mapToInt(Integer::intValue).sum();
        for (Map.Entry<YearMonth, Integer> m : byMonth.entrySet()) {
            JsonObject month = new JsonObject();
            running += m.getValue();
            month.addProperty("month_long", m.getKey().format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)));
            month.addProperty("month_expiry_date", m.getKey().plusMonths(12).atEndOfMonth().toString());
            month.addProperty("ending_balance", String.valueOf(running));
            months.add(month);
        }
        JsonObject balance = new JsonObject(), fuel = new JsonObject();
        balance.addProperty("name", "Points");
        balance.addProperty("balance", String.valueOf(points));
        balance.add("points_balance", months);
        String perGallon = String.format(Locale.US, "%.2f", Math.min(1.0, points / 100 * 0.10));
        fuel.addProperty("name", "Fuel discount per gallon");
        fuel.addProperty("balance", perGallon);
        fuel.addProperty("fuel_discount", "$" + perGallon);
        JsonArray balances = new JsonArray();
        balances.add(balance);
        balances.add(fuel);
        out.addProperty("user_points_balance", points);
        out.add("balances", balances);
        if (r.flag("include_levels")) {
            JsonArray levels = new JsonArray();
            for (JsonObject l : state.objects("reward_levels")) {
                JsonObject level = l.deepCopy();
                level.addProperty("is_reached", points >= l.get("points").getAsInt());
                if (points >= l.get("points").getAsInt()) out.addProperty("level", str(l, "name"));
                levels.add(level);
            }
            out.add("levels", levels);
        }
        if (r.flag("include_types")) {
            JsonArray types = new JsonArray();
            types.add("points");
            types.add("fuel");
            out.add("types", types);
        }
        List<JsonObject> recent = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("history")) recent.add(0, e.getAsJsonObject());
        out.add("rewards_history", StubServer.page(recent, null, 5));
        return out;
    }
}
