package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.AppStart.settle;
import static com.velrivel.android.consumer.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start of the app and the sign-in screens, driven through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Splash to the sign-in choice, as the app goes by itself. */
    private AuthenticationScreenActivity launch() throws Exception {
        Activity screen = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        settle();
        return (AuthenticationScreenActivity) screen;
    }

    @Test
    public void launchLoadsTheStoreAndASessionAndOpensTheSignInChoice() throws Exception {
        AuthenticationScreenActivity screen = launch();
        assertEquals("Marino's Market", Preferences.getStoreConfiguration(context).siteTitle);
        assertFalse(Preferences.getToken(context).isEmpty());
        assertTrue(texts(screen).contains(context.getString(R.string.continue_as_guest)));
    }

    @Test
    public void aGuestShopsTheNearestStore() throws Exception {
        AuthenticationScreenActivity screen = launch();
        screen.findViewById(R.id.guest).performClick();
        Activity main = next(screen);
        settle();
        assertTrue(main instanceof MainActivity);
        assertTrue(Preferences.getGuestLogin(context));
        assertEquals("1", Preferences.getUserStore(context).getId());
        assertTrue(texts(main).contains("Marino's Market Harbor Street"));
    }
}
