package com.velrivel.android.consumer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import server.StubServer;

/** Starts the stand-in server once per test run, on the port that the app's settings name. */
public final class StandIn {
    private static StubServer server;
    private static Class<?> testClass;

    /** The stand-in, started afresh from its data for each test class, so that no class sees another's changes. */
    public static synchronized StubServer server() throws IOException {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getNestHost();
        if (server != null && caller != testClass) {
            server.stop();
            server = null;
        }
        testClass = caller;
        if (server == null) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/marinosmarket.properties")) {
                settings.load(in);
            }
            int port = URI.create(settings.getProperty("api_environment")).getPort();
            // Another test run on this machine may hold the port: wait for it, five minutes at most.
            for (int i = 0; server == null; i++) {
                try {
                    server = StubServer.start(port);
                } catch (java.net.BindException busy) {
                    if (i == 300) throw busy;
                    try { Thread.sleep(1000); } catch (InterruptedException e) { throw new IOException(e); }
                }
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads), for ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
