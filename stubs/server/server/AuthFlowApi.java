package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static server.State.str;
import static server.StubServer.error;
import static server.StubServer.notFound;

/**
 * Sign-up confirmed by an e-mailed code, password reset by an e-mailed code, phone verification by a texted code,
 * changes to the user, fulfilment types, tags, and the create-account incentives of the store's site. A code that is
 * "sent" is kept in the state (data "sent_codes", by e-mail address or phone number); StubServer.sentCode reads it.
 */
final class AuthFlowApi {
    private static final String[] EDITABLE = {"first_name", "last_name", "email", "password", "phone", "selected_store_id",
            "preferred_fulfillment_type_id", "store_card_number"};
    private final StubServer server;
    private final State state;
    private final Random random = new Random();

    AuthFlowApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        server.route("POST", "users", this::signUp);
        server.route("POST", "users/verify_email", r -> {
            String email = key(r.p("email"));
            JsonObject user = object("pending_users").getAsJsonObject(email);
            if (user == null) throw notFound("A sign-up for " + r.p("email"));
            checkCode(email, r.p("code"));
            object("pending_users").remove(email);
            user.addProperty("email_verified", true);
            state.data.getAsJsonArray("users").add(user);
            return done();
        });
        server.route("POST", "password_reset_requests", r -> {
            JsonObject user = state.userByEmail(r.p("email"));
            if (user == null) throw notFound("An account for " + r.p("email"));
            send(str(user, "email"));
            return done();
        });
        server.route("POST", "password_resets", this::resetPassword);
        server.route("POST", "users/phone_verify", r -> {
            user(r);
            if (r.p("phone") == null) throw error(400, "invalid_input", "Please enter a phone number.");
            send(r.p("phone"));
            return done();
        });
        server.route("POST", "users/phone_confirm", r -> {
            JsonObject user = user(r);
            checkCode(key(r.p("phone")), r.p("code"));
            user.addProperty("phone", r.p("phone"));
            user.addProperty("phone_verified", true);
            return done();
        });
        server.route("PUT", "me", r -> {
            JsonObject user = user(r);
            for (String key : EDITABLE) if (r.p(key) != null) user.addProperty(key, r.p(key));
            return me(user);
        });
        server.route("GET", "fulfillment_types", r -> AccountApi.page(storeTypes(r)));
        server.route("GET", "wp-json/velrivel/v1/create_account_incentives", r -> {
            JsonObject out = new JsonObject();
            out.add("items", state.data.getAsJsonArray("create_account_incentives"));
            return out;
        });
    }

    /** The last code sent to the address or number, or null. */
    static String sentCode(State state, String to) {
        synchronized (state) {
            JsonObject codes = state.data.getAsJsonObject("sent_codes");
            return codes == null ? null : str(codes, key(to));
        }
    }

    /** A new account waits, with its e-mailed code, until the code is confirmed; a guest (checkout) account does not. */
    private JsonElement signUp(StubServer.Req r) {
        String email = r.p("email");
        if (email == null || !email.contains("@")) throw error(400, "invalid_input", "Please enter a valid e-mail address.");
        if (state.userByEmail(email) != null || object("pending_users").has(key(email)))
            throw error(409, "email_taken", "An account already uses " + email + ".");
        boolean guest = r.flag("is_guest_user");
        if (!guest && r.p("password") == null) throw error(400, "invalid_input", "Please choose a password.");
        JsonObject user = new JsonObject();
        user.addProperty("id", state.newId());
        for (String key : EDITABLE) if (r.p(key) != null) user.addProperty(key, r.p(key));
        if (!user.has("selected_store_id")) user.addProperty("selected_store_id", str(state.store, "id"));
        user.addProperty("is_guest_user", guest);
        if (guest) {
            state.data.getAsJsonArray("users").add(user);
        } else {
            object("pending_users").add(key(email), user);
            send(email);
        }
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    /** Sets the new password when the code is the one sent, and signs the request's session in as the user. */
    private JsonElement resetPassword(StubServer.Req r) {
        String email = r.p("email");
        if (email == null)
            for (Map.Entry<String, JsonElement> e : object("sent_codes").entrySet())
                if (e.getValue().getAsString().equals(r.p("code"))) email = e.getKey();
        JsonObject user = state.userByEmail(email);
        if (user == null) throw error(400, "invalid_input", "The reset code is not valid.");
        checkCode(key(email), r.p("code"));
        if (r.p("password") == null) throw error(400, "invalid_input", "Please choose a new password.");
        user.addProperty("password", r.p("password"));
        JsonObject session = server.session(r);
        if (session != null) {
            session.addProperty("user_id", str(user, "id"));
            session.addProperty("store_id", str(user, "selected_store_id"));
        }
        return done();
    }

    private JsonArray storeTypes(StubServer.Req r) {
        if (r.p("store_id") != null && !r.p("store_id").equals(str(state.store, "id"))) throw notFound("Store " + r.p("store_id"));
        return state.store.getAsJsonArray("fulfillment_types");
    }

    private JsonObject user(StubServer.Req r) {
        JsonObject user = state.find("users", str(server.requireSession(r), "user_id"));
        if (user == null) throw error(401, "sign_in_required", "Please sign in.");
        return user;
    }

    private JsonObject me(JsonObject user) {
        return AccountApi.me(state, user);
    }

    private void send(String to) {
        object("sent_codes").addProperty(key(to), String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
    }

    /** Refuses a code other than the last one sent to the address, which is used up once it matches. */
    private void checkCode(String to, String code) {
        if (code == null || !code.equals(str(object("sent_codes"), to))) throw error(400, "invalid_input", "The code is not valid.");
        object("sent_codes").remove(to);
    }

    private JsonObject object(String name) {
        if (!state.data.has(name)) state.data.add(name, new JsonObject());
        return state.data.getAsJsonObject(name);
    }

    private static String key(String address) {
        return address == null ? "" : address.trim().toLowerCase(Locale.US);
    }

    private static JsonObject done() {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return out;
    }
}
