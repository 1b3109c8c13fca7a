/*
 * Tests the SDK against a collector it starts itself, a com.sun HttpServer on loopback.
 * startCollector points the SDK's ErrorReporter configuration at that server, and the server's
 * handler records each request's path and body in `received`. The handler runs on the server's
 * threads, so the tests wait on blocking queues with a timeout rather than reading results
 * straight after the call. stopCollector frees the port after each test.
 */
package com.aldabex.mobile.fortersdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;
import com.aldabex.mobile.fortersdk.models.NavigationType;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application: the SDK needs none of the app's.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FraudSdkTest {

    /**
     * The collector's handler thread adds to this queue and the test thread polls it, so a
     * thread-safe blocking queue is used.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Stays null in a test that never calls startCollector, which is why stopCollector checks it.
     */
    private HttpServer server;

    /** A collector on a free local port that answers every request with the given status. */
    private String startCollector(int status) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry is "path body", for example "/DATA {...}"; getPath leaves out any query
            // string, so "/DATA?x=1" is recorded as "/DATA".
            received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = (status == 200 ? "ok" : "refused").getBytes(UTF_8);
            // The length given here must equal the bytes written next: 2 for "ok", 7 for
            // "refused".
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        AldabexSDKConfiguration configuration = new AldabexSDKConfiguration();
        configuration.setConfigurationValue(ConfigKey.SITE_ID, "site1");
        configuration.setConfigurationValue(ConfigKey.BASE_API_URL, baseUrl);
        configuration.setConfigurationValue(ConfigKey.CURRENT_ACCOUNT_ID, "user-7");
        // Zero retries keeps the request count in the failure test small and fixed.
        configuration.setConfigurationValue(ConfigKey.NETWORK_MAX_RETRIES, "0");
        ErrorReporter.getInstance().init(RuntimeEnvironment.getApplication(), configuration);
        return baseUrl;
    }

    @After
    public void stopCollector() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void compressThenDecompressGivesBackTheInput() {
        // Repeated runs give the compressor something to shrink, and the euro signs check that
        // multi-byte UTF-8 characters survive the round trip.
        String text = "banana bandana banana bandana \u20ac\u20ac abcabcabcabc";
        assertEquals(text, CompressionUtils.decompress(CompressionUtils.compress(text)));
    }

    @Test
    public void navigationEventReachesCollector() throws Exception {
        startCollector(200);
        Logger2.getInstance().queueEvent(
                EventGenerator.createNavigationEvent(NavigationType.CART, "Cart", "42", "grocery", null));

        // The poll returns null after 10 seconds, and the assertion then fails with its message
        // instead of hanging.
        String request = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("collector got nothing", request);
        // A limit of 2 splits only at the first space, so spaces inside the JSON body stay in
        // parts[1].
        String[] parts = request.split(" ", 2);
        assertEquals("/DATA", parts[0]);
        JSONObject event = new JSONObject(parts[1]);
        assertEquals("nav/cart", event.getString("type"));
        assertEquals("Cart", event.getJSONObject("data").getString("pageTitle"));
        assertEquals("user-7", event.getString("accountID"));
    }

    @Test
    public void refusedRequestIsRetriedThenReportedAsFailure() throws Exception {
        String baseUrl = startCollector(500);
        BlockingQueue<Response2> results = new LinkedBlockingQueue<>();
        // Skips Logger2 and puts a GetRequest straight on an EventSender's queue; the callback
        // hands the Response2 back to the test thread.
        new EventSender().requestQueue.enqueue(new GetRequest(baseUrl + "/DATA?x=1", (request, response) -> results.add(response)));

        Response2 response = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no failure callback", response);
        assertEquals(500, response.statusCode);
        assertEquals("refused", response.body);
        // The failure callback is expected only after two requests reached the collector with
        // NETWORK_MAX_RETRIES set to "0".
        assertEquals("one retry with max retries 0", 2, received.size());
    }
}
