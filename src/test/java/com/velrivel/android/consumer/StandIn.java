package com.velrivel.android.consumer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.AppStart.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import server.StubServer;

/** Starts the stand-in server once per test run, on the port that the app's settings name. */
public final class StandIn {
    private static StubServer server;
    /**
     * The class whose run the current server belongs to. A call from any other class restarts the
     * server from its data.
     */
    private static Class<?> testClass;

    /** The stand-in, started afresh from its data for each test class, so that no class sees another's changes. */
    public static synchronized StubServer server() throws IOException {
        // Nested classes count as their enclosing test class, so a helper class inside a test does
        // not trigger a restart.
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getNestHost();
        if (server != null && caller != testClass) {
            server.stop();
            server = null;
        }
        testClass = caller;
        if (server == null) {
            Properties settings = new Properties();
            // A relative path, so tests must run with the module directory as the working
            // directory.
            try (FileInputStream in = new FileInputStream("src/main/assets/marinosmarket.properties")) {
                settings.load(in);
            }
            // The URI must name its port explicitly; without one, getPort gives -1.
            int port = URI.create(settings.getProperty("api_environment")).getPort();
            // Another test run on this machine may hold the port: wait for it, five minutes at most.
            for (int i = 0; server == null; i++) {
                try {
                    // Only BindException is retried. Any other failure to start propagates at
                    // once.
                    server = StubServer.start(port);
                } catch (java.net.BindException busy) {
                    // Attempts 0 to 300 with a one-second pause between them; the 301st failed
                    // bind is rethrown.
                    if (i == 300) throw busy;
                    // An interrupt ends the wait as an IOException.
                    try { Thread.sleep(1000); } catch (InterruptedException e) { throw new IOException(e); }
                }
            }
        }
        return server;
    }

    /** Drops the stand-in, so that the next call of server() starts it afresh from its data. */
    public static synchronized void restart() {
        // Requires a running server. The next server() call starts a fresh one even for the same
        // class.
        server.stop();
        server = null;
    }

    /**
     * The first event that the stand-in's collector received of the type, at the endpoint and for the account where
     * they are given (null for any), or null; the fraud-prevention SDK sends its other events beside it.
     */
    public static synchronized JsonObject collected(String endpoint, String type, String account) {
        List<JsonObject> events = server.collectedEvents();
        // The stream runs under the list's own lock; code adding events must take the same lock,
        // or the list can change while it is read.
        synchronized (events) {
            // Every event needs a "type", and a "endpoint" as well when one is asked for. With an
            // account given, events without accountID are skipped.
            return events.stream().filter(e -> type.equals(e.get("type").getAsString())
                    && (endpoint == null || endpoint.equals(e.get("endpoint").getAsString()))
                    && (account == null || e.has("accountID") && account.equals(e.get("accountID").getAsString()))).findFirst().orElse(null);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads), for ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 checks 20 ms apart, about ten seconds. It returns quietly if time runs out,
        // so callers assert the condition themselves afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets requests answer and the screens lay out, 100 ms at a time, until the condition holds. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            // Each check also moves the looper clock on by 100 ms, up to 50 s over 500 checks, so
            // delayed posts and animations get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    public static boolean shows(Activity screen, String text) {
        return texts(screen).contains(text);
    }

    public static void assertShows(Activity screen, String text) {
        assertTrue(text + " not in " + texts(screen), shows(screen, text));
    }

    /** Clicks the view that shows the text (or is described by it) on the screen or its dialog, or the row around it. */
    public static void click(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, because it covers the screen.
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(screen.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(screen));
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton)) view = (View) view.getParent();
        // Climbs to the nearest ancestor with a click listener or a CompoundButton, so text inside
        // a row clicks the row.
        view.performClick();
    }

    public static View find(View view, String text) {
        // A hidden view and everything under it is skipped.
        if (!view.isShown()) return null;
        // The match is exact and by characters, so styled text matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) || view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The screen that the given one opened, once it shows the text. */
    public static Activity open(Activity from, String text) throws InterruptedException {
        Activity screen = next(from);
        settle(() -> shows(screen, text));
        assertShows(screen, text);
        return screen;
    }

    /** A request's values from key, value pairs. */
    public static HashMap<String, String> values(String... pairs) {
        HashMap<String, String> values = new HashMap<>();
        // Pairs must come in twos: with an odd count, the last key has no value and the loop
        // throws.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    /** The shopper signed in on the sign-in screen of a new session, as the splash screen leaves it; the screen that it opens. */
    public static Activity signInOnScreen() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setToken(context, VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken());
        Preferences.setStoreConfiguration(context, VelrivelServiceStores.getConfiguration(context, AppProperties.assetKey(context)).toBlocking().single());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText("shopper@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("Market2025!");
        login.findViewById(R.id.login).performClick();
        return next(login);
    }

    /** The shopper signed in at store 1 with the store's configuration, as the sign-in screen leaves them. */
    public static Context signIn() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setToken(context, VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken());
        Preferences.setStoreConfiguration(context, VelrivelServiceStores.getConfiguration(context, AppProperties.assetKey(context)).toBlocking().single());
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.apiLogin(context, values("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single());
        Preferences.setGuestLogin(context, false);
        // The store lookup returns a list; its first entry becomes the shopper's store.
        Preferences.setUserStore(context, VelrivelServiceStores.getStoreById(context, "1").toBlocking().single().getItems().get(0));
        return context;
    }
}
