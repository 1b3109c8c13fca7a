/*
 * Contract for a queued event: JSON payload, type name, timestamp and parameters.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONObject;

public interface Event {
  JSONObject getPayload();

  String getType();

  long getTimestamp();

  JSONObject getParams();
}
