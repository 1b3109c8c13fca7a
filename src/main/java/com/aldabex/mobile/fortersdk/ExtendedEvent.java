/*
 * Event that also exposes a JSON object of extras.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONObject;

public interface ExtendedEvent extends Event {
  JSONObject getExtras();
}
