package server;

import com.aldabex.mobile.fortersdk.CompressionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the fraud-prevention collector: takes the SDK's CONNECT and DATA requests under /collector/ and keeps
 * each event it received, decompressed where the SDK compressed it.
 */
final class Collector {
    /** The events received, each with the endpoint it came to under "endpoint". */
    final List<JsonObject> events = new ArrayList<>();

    void exchange(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        int status = 200;
        try {
            JsonObject event = JsonParser.parseString(text).getAsJsonObject();
            if (event.has("type") && "enc".equals(event.get("type").getAsString()))
                event = JsonParser.parseString(CompressionUtils.decompress(event.get("data").getAsString())).getAsJsonObject();
            String[] path = ex.getRequestURI().getPath().split("/");
            event.addProperty("endpoint", path[path.length - 1]);
            synchronized (events) { events.add(event); }
        } catch (RuntimeException e) {
            status = 400;
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }
}
