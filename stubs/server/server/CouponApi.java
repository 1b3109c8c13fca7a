package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/**
 * GET offers answers three ways: coupons (is_clippable sent) filtered, sorted and paged with their departments and
 * the user's points balance; one coupon (only id sent); else the weekly circular's offers. Coupons are clipped per
 * user (POST offers/{id}/clip with store_id) and unclipped (without it); a points coupon costs its points each time.
 * Also the in-store offers and the circular's pages with their hotspots.
 */
final class CouponApi {
    private final StubServer server;
    private final State state;

    CouponApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("GET", "offers", r -> r.params.containsKey("is_clippable") ? coupons(r)
                : r.p("id") != null ? couponJson(coupon(r.p("id")), userId(r)) : offers(r));
        server.route("POST", "offers/{}/clip", r -> {
            String user = str(server.requireUser(r), "id");
            JsonObject c = coupon(r.seg(1));
            int count = state.clipped(user, str(c, "id"));
            if (c.has("in_store")) throw error(400, "invalid_input", "This offer is redeemed in the store.");
            if (count < 0) throw error(400, "coupon_redeemed", "You have already used this coupon.");
            if (r.params.containsKey("store_id")) {
                if (c.has("points")) RewardsApi.spend(state, user, c.get("points").getAsInt(), str(c, "name") + " " + str(c, "description"));
                else if (count > 0) return couponJson(c, user);
                state.clips.computeIfAbsent(user, k -> new java.util.HashMap<>()).put(str(c, "id"), count + 1);
            } else {
                if (c.has("points")) throw error(400, "invalid_input", "A coupon bought with points cannot be unclipped.");
                if (count > 0) state.clips.get(user).put(str(c, "id"), 0);
            }
            return couponJson(c, user);
        });
        server.route("GET", "offers/in_store", r -> {
            server.requireUser(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : state.objects("coupons"))
                if (c.has("in_store") && current(c)) {
                    JsonObject o = couponJson(c, null);
                    o.addProperty("image_url", str(o, "cover_image_url"));
                    o.addProperty("barcode", str(c, "reference_id"));
                    found.add(o);
                }
            return StubServer.page(found, r, -1);
        });
        server.route("GET", "circulars/{}", r -> {
            JsonObject circular = circular(r.seg(1)), out = circular.deepCopy();
            out.remove("offers");
            for (JsonElement page : out.getAsJsonArray("pages"))
                for (JsonElement h : page.getAsJsonObject().getAsJsonArray("hotspots"))
                    for (JsonElement o : circular.getAsJsonArray("offers"))
                        if (str(h.getAsJsonObject(), "offer_id").equals(str(o.getAsJsonObject(), "id")))
                            h.getAsJsonObject().add("offer", offerJson(o.getAsJsonObject(), str(page.getAsJsonObject(), "id"), userId(r)));
            return out;
        });
    }

    private String userId(StubServer.Req r) {
        JsonObject user = server.user(r);
        return user == null ? null : str(user, "id");
    }

    /** The coupon of an id or reference id. */
    private JsonObject coupon(String id) {
        for (JsonObject c : state.objects("coupons")) if (id.equals(str(c, "id")) || id.equals(str(c, "reference_id"))) return c;
        throw notFound("Coupon " + id);
    }

    private static boolean current(JsonObject c) {
        return !LocalDate.parse(str(c, "finish_date")).isBefore(LocalDate.now(State.ZONE));
    }

    private JsonObject couponJson(JsonObject c, String userId) {
        JsonObject out = c.deepCopy();
        int count = state.clipped(userId, str(c, "id"));
        out.addProperty("is_clipped", String.valueOf(count > 0));
        out.addProperty("clipped_count", Math.max(count, 0));
        out.addProperty("is_redeemed", count < 0);
        out.addProperty("cover_image_url", "{base}/images/coupon-" + str(c, "id") + ".png");
        return out;
    }

    private boolean inDepartment(String departmentId, String wanted) {
        for (JsonObject d : state.ancestry(departmentId)) if (wanted.equals(str(d, "id"))) return true;
        return false;
    }

    private boolean matchesText(JsonObject o, String q) {
        if (q == null) return true;
        StringBuilder text = new StringBuilder(str(o, "name") + " " + str(o, "description") + " " + str(o, "brand"));
        for (JsonElement id : o.getAsJsonArray("product_ids")) text.append(' ').append(str(state.products.get(id.getAsString()), "name"));
        return text.toString().toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US).trim());
    }

    private JsonElement coupons(StubServer.Req r) {
        String user = userId(r);
        List<JsonObject> found = new ArrayList<>();
        List<String> departments = new ArrayList<>();
        for (JsonObject c : state.objects("coupons")) {
            int count = state.clipped(user, str(c, "id"));
            if (c.has("in_store") || !current(c) || r.flag("show_reward_coupons") != c.has("points")) continue;
            if (r.p("is_clipped") != null && r.flag("is_clipped") != count > 0) continue;
            if (r.p("department_id") != null && !inDepartment(str(c, "department_id"), r.p("department_id"))) continue;
            if (!matchesText(c, r.p("q"))) continue;
            found.add(couponJson(c, user));
            departments.add(str(c, "department_id"));
        }
        String sort = r.p("sort", "default");
        if (!sort.equals("default") && !r.params.containsKey("personalized_sort")) {
            Comparator<JsonObject> by = Comparator.comparing(c -> String.valueOf(str(c, sort)));
            found.sort("desc".equalsIgnoreCase(r.p(sort + "_sort")) ? by.reversed() : by);
        }
        JsonObject out = StubServer.page(found, r, 20);
        if (r.flag("include_departments")) out.add("departments", state.departmentCounts(departments, state.departments));
        if (user != null) out.addProperty("user_points_balance", RewardsApi.points(state, user));
        return out;
    }

    private JsonObject circular(String id) {
        JsonObject circular = state.data.getAsJsonObject("circular");
        if (id != null && !id.equals(str(circular, "id"))) throw notFound("Circular " + id);
        return circular;
    }

    /** The circular's offers by text and department, each with its page, hotspot and the coupon on its products. */
    private JsonElement offers(StubServer.Req r) {
        JsonObject circular = circular(r.p("circular_id"));
        List<JsonObject> found = new ArrayList<>();
        List<String> departments = new ArrayList<>();
        for (JsonElement e : circular.getAsJsonArray("offers")) {
            JsonObject o = e.getAsJsonObject();
            if (r.p("department_id") != null && !inDepartment(str(o, "department_id"), r.p("department_id")) || !matchesText(o, r.p("q"))) continue;
            String page = null;
            for (JsonElement p : circular.getAsJsonArray("pages"))
                for (JsonElement h : p.getAsJsonObject().getAsJsonArray("hotspots"))
                    if (str(o, "id").equals(str(h.getAsJsonObject(), "offer_id"))) page = str(p.getAsJsonObject(), "id");
            found.add(offerJson(o, page, userId(r)));
            departments.add(str(o, "department_id"));
        }
        JsonObject out = StubServer.page(found, r, 60);
        out.add("departments", state.departmentCounts(departments, state.departments));
        return out;
    }

    private JsonObject offerJson(JsonObject o, String pageId, String userId) {
        JsonObject out = o.deepCopy();
        out.addProperty("circular_id", str(state.data.getAsJsonObject("circular"), "id"));
        out.addProperty("circular_page_id", pageId);
        out.addProperty("cover_image_url", "{base}/images/offer-" + str(o, "id") + ".png");
        for (JsonElement id : o.getAsJsonArray("product_ids")) {
            JsonObject p = state.productFor(state.products.get(id.getAsString()), userId);
            if (p.has("clippable_offer")) out.add("clippable_offer", p.get("clippable_offer"));
        }
        return out;
    }
}
