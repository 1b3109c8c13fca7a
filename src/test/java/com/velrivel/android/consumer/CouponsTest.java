package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.AppStart.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** Coupons, the weekly circular and the in-store offers, driven through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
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

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static boolean shows(Activity screen, String text) {
        return texts(screen).stream().anyMatch(t -> t.contains(text));
    }

    private static void assertShows(Activity screen, String text) {
        assertTrue(text + " not in " + texts(screen), shows(screen, text));
    }

    /** Clicks the view that shows the text (or is described by it) on the screen or its dialog, or the row around it. */
    private static void click(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(screen.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(screen));
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton)) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) || view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The screen that the given one opened, once it shows the text. */
    private static Activity open(Activity from, String text) throws InterruptedException {
        Activity screen = next(from);
        await(() -> shows(screen, text));
        assertShows(screen, text);
        return screen;
    }

    private static void search(Activity screen, String text) {
        TextView field = screen.findViewById(R.id.searchField);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Activity coupons() throws InterruptedException {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_coupons).performClick();
        await(() -> shows(main, "on Gala Apples"));
        return main;
    }

    @Test
    public void searchTheCouponsClipOneAndFindItAmongTheClipped() throws Exception {
        signIn();
        Activity main = coupons();
        search(main, "mozzarella");
        await(() -> !shows(main, "on Gala Apples"));
        assertShows(main, "on Fresh Mozzarella");
        click(main, context.getString(R.string.lbl_clip));
        Activity detail = open(main, "Bella Latte");
        assertTrue(detail instanceof CouponDetailActivity);
        assertShows(detail, context.getString(R.string.lbl_clipped));
        shadowOf(main).clickMenuItem(R.id.action_my_clipped_coupon);
        Activity clipped = open(main, "on Fresh Mozzarella");
        assertTrue(clipped instanceof CouponsShowcaseActivity);
        assertTrue(!shows(clipped, "on Gala Apples"));
    }

    @Test
    public void aGuestWhoClipsIsSentToSignIn() throws Exception {
        Preferences.setGuestLogin(context, true);
        Activity main = coupons();
        click(main, context.getString(R.string.lbl_clip));
        click(main, context.getString(R.string.btn_txt_sign_in));
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void aDepartmentsCouponOpensItsDetailAndItsProductsGoOnTheList() throws Exception {
        signIn();
        Activity main = coupons();
        click(main, "Pasta & Rice");
        Activity department = open(main, "on any Casa Nonna pasta");
        assertTrue(department instanceof CouponsActivity);
        click(department, "on any Casa Nonna pasta");
        Activity detail = open(department, "Casa Nonna");
        click(detail, context.getString(R.string.lbl_add_coupon_to_card));
        Activity products = open(detail, "Spaghetti");
        products.findViewById(R.id.l_qty).performClick();
        await(() -> shows(products, "1"));
        products.finish();
        assertTrue(shadowOf(products).getResultIntent().getBooleanExtra("store.list.update", false));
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
