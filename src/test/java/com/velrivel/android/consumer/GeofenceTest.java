/*
 * Checks the store geofences without Play services. A Robolectric shadow of LocationServices hands
 * out dynamic proxies for the two location clients: they report `here` as the last location and
 * record every GeofencingRequest in `added`. instrumentedPackages lets the shadow apply to the
 * Play services location classes. fenceCrossed builds an enter or exit event by hand and delivers
 * it to the receiver that the helper's PendingIntent names, which checks the at-store flag and the
 * home screen's Scan & Go prompt.
 */
package com.velrivel.android.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.GeofenceHelperManager;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Store geofences. Google Play services' location API answers "not available" without Play services on the device,
 * so its two clients are shadowed here: the device is at a given place, and the fences added are recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofenceTest.ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class GeofenceTest {
    /**
     * Static because the shadow's static methods have no test instance to reach; setUp clears it
     * so each test sees only its own requests.
     */
    static final List<GeofencingRequest> added = new ArrayList<>();
    /**
     * Set in setUp to 39.80, -89.65, near the fence that fenceCrossed builds.
     */
    static Location here;

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) { return client(GeofencingClient.class); }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) { return client(FusedLocationProviderClient.class); }
    }

    private static <T> T client(Class<T> type) {
        // One handler serves both client types; only the methods the app is expected to call are
        // answered.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // Tasks.forResult gives an already completed task, so listeners get the location
                // at once.
                case "getLastLocation": return Tasks.forResult(here);
                case "addGeofences": added.add((GeofencingRequest) args[0]); return Tasks.forResult(null);
                case "removeGeofences": return Tasks.forResult(null);
                // hashCode and equals are answered by identity, so the proxy still works when it
                // is stored in collections or compared.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                // Any other call fails with the method's name, which shows the app used the client
                // in a way this test does not model.
                default: throw new UnsupportedOperationException(method.getName());
            }
        }));
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
        added.clear();
        here = new Location("fused");
        here.setLatitude(39.80);
        here.setLongitude(-89.65);
        // A session token is stored, then the login's user session, so the app starts as this
        // signed-in shopper.
        Preferences.setToken(app, VelrivelServiceSessions.apiCreateSession(app).toBlocking().single().getToken());
        Preferences.setUserMeSessions(app, VelrivelServiceUsers.apiLogin(app, Map.of("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single());
    }

    @Test
    public void choosingAStoreFencesTheStoresNearTheUser() throws Exception {
        // Both location permissions are granted; the next test leaves them out and expects no
        // fence.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Preferences.setUserStore(app, VelrivelServiceStores.getStore(app, "1").toBlocking().single());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Fences are added after the screen's own asynchronous work, so the test waits until a
        // request is recorded.
        StandIn.await(() -> !added.isEmpty());
        List<Geofence> fences = added.get(0).getGeofences();
        assertEquals(1, fences.size());
        // The fence's request id is the store's id, "1".
        assertEquals("1", fences.get(0).getRequestId());
        assertEquals(GeofencingRequest.INITIAL_TRIGGER_ENTER, added.get(0).getInitialTrigger());
    }

    @Test
    public void withoutLocationPermissionNoFenceIsAdded() throws Exception {
        Preferences.setUserStore(app, VelrivelServiceStores.getStore(app, "1").toBlocking().single());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing would signal the absence of a fence, so the test runs the looper for a fixed
        // time and then checks.
        AppStart.settle();
        assertTrue(added.isEmpty());
    }

    @Test
    public void enteringAStoresFenceMarksTheUserAtTheStoreAndLeavingClearsIt() throws Exception {
        fenceCrossed(Geofence.GEOFENCE_TRANSITION_ENTER);
        assertTrue(Preferences.getGeoFence(app));
        fenceCrossed(Geofence.GEOFENCE_TRANSITION_EXIT);
        assertFalse(Preferences.getGeoFence(app));
    }

    /** In the store (its fence entered), the home screen shows the Scan & Go prompt, which opens Scan & Go. */
    @Test
    public void inTheStoreTheHomeScreenPromptsScanAndGo() throws Exception {
        // The fence is entered before the store is set and the screen is built, so the home screen
        // starts with the at-store flag set.
        fenceCrossed(Geofence.GEOFENCE_TRANSITION_ENTER);
        Preferences.setUserStore(app, VelrivelServiceStores.getStore(app, "1").toBlocking().single());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        StandIn.click(main, app.getString(R.string.msg_scan_go_prompt));
        // The prompt starts ScanGoPrompt; getNextStartedActivity reads the Intent without running
        // that screen.
        assertEquals(ScanGoPrompt.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Play services' event of the store's fence, handed to the receiver that the fences' PendingIntent names. */
    private void fenceCrossed(int transition) throws Exception {
        // The store's fence, as the helper builds it (id "1", a point near `here`, radius 500), is
        // written to a Parcel whose marshalled bytes go into the event's fence list.
        Parcel fence = Parcel.obtain();
        ((Parcelable) GeofenceHelperManager.shared.getGeofence("1", "39.799", "-89.644", 500)).writeToParcel(fence, 0);
        // The transition, fence list and triggering location are carried under Play services'
        // geofencing extra keys.
        Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(List.of(fence.marshall())))
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
        // Play services would fill the fences' PendingIntent with the event and send it to the receiver it names.
        Intent target = shadowOf(GeofenceHelperManager.shared.getPendingIntent()).getSavedIntent();
        // getReceiverInfo throws if the named receiver is not declared in the manifest, so the
        // test also checks that it is registered.
        app.getPackageManager().getReceiverInfo(target.getComponent(), 0);
        // The receiver is built by reflection with its no-argument constructor and called
        // directly, with the target Intent plus the event's extras.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(target.getComponent().getClassName()).getConstructor().newInstance();
        receiver.onReceive(app, new Intent(target).putExtras(event));
    }
}
