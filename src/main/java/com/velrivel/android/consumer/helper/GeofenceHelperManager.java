/*
 * Keeps one shared instance that registers circular geofences around nearby stores, all tied to a
 * single broadcast PendingIntent. init must run first, because every other path uses the
 * application reference and the geofencing and fused location clients it creates. addGeofence
 * reads the last known location, asks the store service for stores near it, and passes them to
 * addGeofenceBuilder. That call removes the geofences registered with the shared PendingIntent
 * and, only after removal succeeds, adds one fence per store. getLocation only records the last
 * location into latLng.
 */
package com.velrivel.android.consumer.helper;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.events.GeofenceBroadcastReceiver;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.utils.Params;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;

public class GeofenceHelperManager {

    /**
     * Radius in metres, as the geofencing API takes it, used for every store's circle.
     */
    private static final float RADIUS = 500;
    public static GeofenceHelperManager shared = new GeofenceHelperManager();
    private GeofencingClient geofencingClient;
    private WeakReference<Application> application;
    /**
     * The pending store lookup; addGeofence unsubscribes it before starting another, so at most
     * one lookup from this manager delivers results.
     */
    private Subscription subscriptionCall;
    private Stores stores;
    private LatLng latLng;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Created lazily by getPendingIntent and then reused, so removal and registration target the
     * same intent.
     */
    PendingIntent pendingIntent;

    public void init(Application application) {
        this.application = new WeakReference<>(application);
        this.geofencingClient = LocationServices.getGeofencingClient(application);
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(application);
    }

    /**
     * INITIAL_TRIGGER_ENTER makes the API report an enter transition at once for fences the device
     * is already inside.
     */
    public GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geoFences) {
        return new GeofencingRequest.Builder()
                .addGeofences(geoFences)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();
    }

    /**
     * Coordinates come as strings; a non-numeric value makes Double.parseDouble throw, which stops
     * createNewGeoFences' loop. The store id becomes the request id that identifies the fence, and
     * fences fire on both enter and exit and never expire.
     */
    public Geofence getGeofence(String id, String latitude, String longitude, float radius) {
        return new Geofence.Builder()
                .setCircularRegion(Double.parseDouble(latitude), Double.parseDouble(longitude), radius)
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }


    public PendingIntent getPendingIntent() {
        if (this.pendingIntent != null) {
            return this.pendingIntent;
        }
        Intent intent = new Intent(application.get(), GeofenceBroadcastReceiver.class);

        // FLAG_MUTABLE lets Play services attach the geofence event to the intent when it fires.
        this.pendingIntent = PendingIntent.getBroadcast(application.get(), 2607, intent, PendingIntent.FLAG_MUTABLE);
        return this.pendingIntent;
    }

    public String getErrorString(Exception e) {
        if (e instanceof ApiException) {
            switch (((ApiException) e).getStatusCode()) {
                case GeofenceStatusCodes
                        .GEOFENCE_NOT_AVAILABLE:
                    return "GEOFENCE_NOT_AVAILABLE";
                case GeofenceStatusCodes
                        .GEOFENCE_TOO_MANY_GEOFENCES:
                    return "GEOFENCE_TOO_MANY_GEOFENCES";
                case GeofenceStatusCodes
                        .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            }
        }

        // Status codes other than the three above fall back to the exception's localized message,
        // which can be null.
        return e.getLocalizedMessage();

    }


    public void removeGeofence(Stores stores) {
        PendingIntent pendingIntent = getPendingIntent();
        // Clears every fence tied to the shared intent, then adds the new set only from the
        // success callback. If removal fails, nothing is added.
        geofencingClient.removeGeofences(pendingIntent)
                .addOnSuccessListener(aVoid -> {
                    Log.d("Main", "onSuccess: Geofence Removed...");
                    createNewGeoFences(stores);

                })
                .addOnFailureListener(e -> {
                    Log.d("Main", "onFailure: " + getErrorString(e));

                });
    }

    public void addGeofenceBuilder(Stores stores) {
        // Routing through removeGeofence makes each call replace the whole previous set rather
        // than add to it.
        removeGeofence(stores);
    }

    private void createNewGeoFences(Stores stores) {
        if (stores != null) {
            ArrayList<Geofence> list = new ArrayList<>();
            for (Store store : stores.getItems()) {
                Geofence geofence = getGeofence(store.getId(), store.getLatitude(), store.getLongitude(), RADIUS);
                list.add(geofence);
            }
            GeofencingRequest geofencingRequest = getGeofencingRequest(list);
            PendingIntent geoPendingIntent = getPendingIntent();
            // If this check fails, the old fences have already been removed and none are added.
            if (VelrivelService.checkPermission(this.application.get())) {
                geofencingClient.addGeofences(geofencingRequest, geoPendingIntent)
                        .addOnSuccessListener(aVoid -> {
                            Log.d("Main", "onSuccess: Geofence Added...");
                        })
                        .addOnFailureListener(e -> {
                            Log.d("Main", "onFailure: " + getErrorString(e));
                        });
            }
        }
    }

    public void getLocation() {
        // Returns only when both fine and background location are denied; either one granted is
        // enough to continue.
        if (ActivityCompat.checkSelfPermission(application.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(application.get(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    } else {
                        Log.d("Location_Tag", "location null");
                    }
                }).addOnFailureListener(e -> {
                    Log.d("Location_Tag", e.getLocalizedMessage());
                });
    }

    public void addGeofence(boolean testingValue) {
        // When testingValue is true the permission check is skipped
        if (ActivityCompat.checkSelfPermission(application.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(application.get(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && !testingValue) {
            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        HashMap<String, String> params = new Params<>(application.get());
                        // The request sets limit 20 and asks only for name, id, latitude and
                        // longitude; createNewGeoFences uses the last three.
                        params.put("limit", "20");
                        params.put("fields", "name,id,latitude,longitude");

                        if (latLng != null) {
                            if (subscriptionCall != null) {
                                subscriptionCall.unsubscribe();
                            }
                            params.put("latitude", String.valueOf(latLng.latitude));
                            params.put("longitude", String.valueOf(latLng.longitude));

                            // A null store list leaves the current fences untouched; otherwise the
                            // list is saved and replaces them.
                            subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoresListByLoc(application.get(), params), stores -> {
                                this.stores = stores;
                                if (stores != null) {
                                    addGeofenceBuilder(stores);
                                }
                            }, throwable -> {
                                Log.d("ERROR", throwable.getLocalizedMessage());
                            });
                        }

                    }
                }).addOnFailureListener(e -> {
                    Log.d("Location_Tag", e.getLocalizedMessage());
                });


    }


}
