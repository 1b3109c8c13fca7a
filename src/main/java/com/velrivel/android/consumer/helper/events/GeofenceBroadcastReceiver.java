package com.velrivel.android.consumer.helper.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.velrivel.android.consumer.utils.Preferences;

/**
 * Receives the store geofences' transitions (GeofenceHelperManager's PendingIntent): entering a store's fence marks
 * the user as at a store, as scanning the store's QR code does, and leaving it clears the mark.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // fromIntent gives null for an intent without geofencing data, and an event with an error
        // has no transition to read.
        if (event == null || event.hasError()) {
            Log.d("Geofence", "No geofence event" + (event == null ? "" : ": " + event.getErrorCode()));
            return;
        }
        // Dwell transitions leave the stored flag as it is.
        int transition = event.getGeofenceTransition();
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // There is one flag for all stores. Leaving any fence clears it, even while inside
            // another.
            Preferences.setGeoFence(context, true);
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            Preferences.setGeoFence(context, false);
        }
    }
}
