package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Coupons, the weekly circular and the in-store offers, driven through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
        Preferences.setToken(context, VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken());
        Preferences.setStoreConfiguration(context, VelrivelServiceStores.getConfiguration(context, "marinos-market").toBlocking().single());
        Preferences.setUserStore(context, VelrivelServiceStores.getStore(context, "1").toBlocking().single());
    }

    /** Signs the shopper in and keeps what the sign-in screen keeps. */
    private void signIn() {
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.apiLogin(context,
                Map.of("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single());
        Preferences.setSession(context, VelrivelServiceSessions.getPreviousSession(context, Preferences.getToken(context)).toBlocking().single());
        Preferences.setGuestLogin(context, false);
    }

    private static boolean shows(Activity screen, String text) {
        return texts(screen).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void theInStoreOffersTabListsTheOffersWithTheirCodes() throws Exception {
        signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_in_store_offers).performClick();
        StandIn.await(() -> shows(main, "OFR-406"));
        assertTrue(shows(main, "any deli sandwich"));
    }
}
