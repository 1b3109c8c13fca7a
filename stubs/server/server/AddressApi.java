package server;

import com.google.gson.JsonObject;

import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/** Adding and changing the addresses of the user's address book (the list itself is CheckoutApi's GET user_addresses). */
final class AddressApi {
    private static final String[] FIELDS = {"address1", "address2", "city", "state", "postal_code", "phone"};
    private final State state;

    AddressApi(StubServer server) {
        this.state = server.state;
        server.route("POST", "user_addresses", r -> {
            JsonObject user = server.requireUser(r), a = new JsonObject();
            a.addProperty("id", state.newId());
            a.addProperty("user_id", str(user, "id"));
            a.addProperty("country_code", "US");
            a.addProperty("is_default_delivery", false);
            a.addProperty("created_at", State.now());
            save(r, user, a);
            state.data.getAsJsonArray("user_addresses").add(a);
            return a;
        });
        server.route("PUT", "user_addresses/{}", r -> {
            JsonObject user = server.requireUser(r), a = state.find("user_addresses", r.seg(1));
            if (a == null || !str(user, "id").equals(str(a, "user_id"))) throw notFound("Address " + r.seg(1));
            return save(r, user, a);
        });
    }

    /** Street, city, state and a five-digit ZIP code are required; a primary address makes the others not primary. */
    private JsonObject save(StubServer.Req r, JsonObject user, JsonObject a) {
        if (r.p("address1") == null || r.p("city") == null || r.p("state") == null)
            throw error(422, "invalid_input", "Street address, city and state are required.");
        if (r.p("postal_code") == null || !r.p("postal_code").matches("\\d{5}"))
            throw error(422, "invalid_input", "ZIP code must have 5 digits.");
        for (String f : FIELDS) a.addProperty(f, r.p(f, ""));
        boolean primary = r.flag("is_primary");
        if (primary)
            for (JsonObject o : state.objects("user_addresses")) if (str(user, "id").equals(str(o, "user_id"))) o.addProperty("is_primary", false);
        a.addProperty("is_primary", primary);
        a.addProperty("updated_at", State.now());
        return a;
    }
}
