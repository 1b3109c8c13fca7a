package com.aldabex.mobile.fortersdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listening TCP ports, read from the /proc/net tables named under "files" in the lps config
 * (tcp and tcp6 by default). Unreadable tables are skipped.
 */
public final class LpsProvider {

    private LpsProvider() {
    }

    /**
     * A port is added once per listening row, so a port open in both tcp and tcp6 is listed twice.
     * Order follows the files, then their rows.
     */
    public static JSONArray getLpsData(Context context, JSONObject lpsConf) {
        JSONArray files = lpsConf.optJSONArray("files");
        if (files == null) {
            files = new JSONArray().put("/proc/net/tcp").put("/proc/net/tcp6");
        }
        JSONArray ports = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            // Any failure ends only this file, including a row that will not parse. Ports already
            // found stay in the result.
            try (BufferedReader reader = new BufferedReader(new FileReader(files.optString(i)))) {
                // Skips the column header row. An empty file returns null here, and the loop below
                // never runs.
                reader.readLine(); // header
                String line;
                while ((line = reader.readLine()) != null) {
                    // "sl local_address rem_address st ...": state 0A is LISTEN, the port is hex
                    String[] cols = line.trim().split("\\s+");
                    if (cols.length > 3 && "0A".equals(cols[3])) {
                        // local_address is HEX_IP:HEX_PORT. For example "0100007F:1F90" gives
                        // 0x1F90 = 8080.
                        ports.put(Integer.parseInt(cols[1].substring(cols[1].indexOf(':') + 1), 16));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return ports;
    }
}
