/*
 * Drives the coupons tab, the weekly circular (in grid, PDF and tab form) and the in-store offers
 * tab through real activities under Robolectric, then checks what each screen shows or hands back.
 * setUp starts StandIn's server and stores a session token, a store configuration and store "1" in
 * Preferences. Tests that need a signed-in shopper call signIn after that. The small helpers read
 * a screen's text through AppStart.texts, and open pairs next with a settle wait to pick up the
 * activity that a tap started. The h1600dp qualifier gives every test a screen 1600dp tall.
 */
package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.AppStart.texts;
import static com.velrivel.android.consumer.StandIn.click;
import static com.velrivel.android.consumer.StandIn.find;
import static com.velrivel.android.consumer.StandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

import java.util.Map;

/** Coupons, the weekly circular and the in-store offers, driven through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CouponsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server is started before the three service calls below. Each call blocks with
        // toBlocking().single() until one value arrives, and fails the setup if none or more than
        // one does.
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
        Preferences.setToken(context, VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken());
        Preferences.setStoreConfiguration(context, VelrivelServiceStores.getConfiguration(context, "marinos-market").toBlocking().single());
        Preferences.setUserStore(context, VelrivelServiceStores.getStore(context, "1").toBlocking().single());
    }

    /** Signs the shopper in and keeps what the sign-in screen keeps. */
    private void signIn() {
        // Logs in with fixed credentials. It then stores, in this order, the returned user record,
        // the previous session looked up by the stored token, and a cleared guest flag.
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.apiLogin(context,
                Map.of("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single());
        // Preferences.getToken reads back the token that setUp stored, so signIn only works after
        // setUp has run.
        Preferences.setSession(context, VelrivelServiceSessions.getPreviousSession(context, Preferences.getToken(context)).toBlocking().single());
        // aGuestWhoClipsIsSentToSignIn sets this flag to true instead, and expects clipping to ask
        // the user to sign in.
        Preferences.setGuestLogin(context, false);
    }

    private static boolean shows(Activity screen, String text) {
        // This is a substring match over every text on the screen, not an exact match.
        return texts(screen).stream().anyMatch(t -> t.contains(text));
    }

    private static void assertShows(Activity screen, String text) {
        // The failure message lists every text that was found, so a failure shows what the screen
        // held instead.
        assertTrue(text + " not in " + texts(screen), shows(screen, text));
    }

    /** The screen that the given one opened, once it shows the text. */
    private static Activity open(Activity from, String text) throws InterruptedException {
        // next gives the activity that from started. The wait then lets the text appear there, and
        // the assert fails the test if it still isn't shown afterwards.
        Activity screen = next(from);
        settle(() -> shows(screen, text));
        assertShows(screen, text);
        return screen;
    }

    private static void search(Activity screen, String text) {
        // Only screens whose layout has R.id.searchField can use this. The recipes screen uses
        // another id and repeats these steps inline.
        TextView field = screen.findViewById(R.id.searchField);
        field.setText(text);
        // IME_ACTION_SEARCH starts the search the same way the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Activity coupons() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_coupons).performClick();
        // The Gala Apples coupon is the sign that the unfiltered coupon list has loaded. The
        // search test later relies on it disappearing.
        settle(() -> shows(main, "on Gala Apples"));
        return main;
    }

    @Test
    public void searchTheCouponsClipOneAndFindItAmongTheClipped() throws Exception {
        signIn();
        Activity main = coupons();
        search(main, "mozzarella");
        // The Gala Apples coupon leaving the screen shows that the filtered results have replaced
        // the full list.
        settle(() -> !shows(main, "on Gala Apples"));
        assertShows(main, "on Fresh Mozzarella");
        // For a signed-in shopper, clip opens the coupon's detail, and that detail must already
        // read as clipped.
        click(main, context.getString(R.string.lbl_clip));
        Activity detail = open(main, "Bella Latte");
        assertTrue(detail instanceof CouponDetailActivity);
        assertShows(detail, context.getString(R.string.lbl_clipped));
        // The clipped-coupons menu item opens a CouponsShowcaseActivity. It must show the cheese
        // group and no beverages, because only the mozzarella coupon was clipped.
        shadowOf(main).clickMenuItem(R.id.action_my_clipped_coupon);
        Activity clipped = open(main, "Cheese");
        assertTrue(clipped instanceof CouponsShowcaseActivity);
        assertTrue(!shows(clipped, "Beverages"));
        // Searching inside the clipped list must find the coupon clipped above and still mark it
        // clipped.
        search(clipped, "mozzarella");
        settle(() -> shows(clipped, "on Fresh Mozzarella"));
        assertShows(clipped, context.getString(R.string.lbl_clipped));
    }

    @Test
    public void aGuestWhoClipsIsSentToSignIn() throws Exception {
        // The user is marked as a guest instead of calling signIn, so clip must not clip.
        Preferences.setGuestLogin(context, true);
        Activity main = coupons();
        // For a guest, clip brings up a sign-in prompt, and its sign-in button must start
        // LoginActivity.
        click(main, context.getString(R.string.lbl_clip));
        click(main, context.getString(R.string.btn_txt_sign_in));
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void aDepartmentsCouponOpensItsDetailAndItsProductsGoOnTheList() throws Exception {
        signIn();
        Activity main = coupons();
        // A department opens a CouponsActivity that shows that department's coupons. The pasta
        // coupon's text marks that screen as loaded.
        click(main, "Pasta & Rice");
        Activity department = open(main, "on any Casa Nonna pasta");
        assertTrue(department instanceof CouponsActivity);
        click(department, "on any Casa Nonna pasta");
        Activity detail = open(department, "Casa Nonna");
        // Adding the coupon to the card leads on to the coupon's products, and Spaghetti is among
        // them.
        click(detail, context.getString(R.string.lbl_add_coupon_to_card));
        Activity products = open(detail, "Spaghetti");
        // Tapping l_qty puts the product on the list. The finished screen must report that change.
        products.findViewById(R.id.l_qty).performClick();
        settle(() -> shows(products, "1"));
        products.finish();
        // The result intent must carry store.list.update as true. The false here is only the
        // default used when the extra is missing.
        assertTrue(shadowOf(products).getResultIntent().getBooleanExtra("store.list.update", false));
    }

    @Test
    public void theCircularsGridSearchesFiltersAndPutsAnOffersProductsOnTheList() throws Exception {
        signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_circular).performClick();
        // The circular tab fills R.id.pages. The grid item is clicked only once at least one page
        // is there.
        settle(() -> ((ViewGroup) main.findViewById(R.id.pages)).getChildCount() > 0);
        shadowOf(main).clickMenuItem(R.id.action_grid);
        // The grid opens CircularActivity with every offer, and the salmon offer is among them.
        Activity circular = open(main, "Salmon $8.99/lb");
        assertTrue(circular instanceof CircularActivity);
        // The Dairy & Eggs filter hides the salmon offer and keeps the milk offer.
        click(circular, "Dairy & Eggs");
        settle(() -> !shows(circular, "Salmon $8.99/lb"));
        assertShows(circular, "2% Milk $3.29");
        // With the dairy filter on, a salmon search finds nothing and shows the no-offers label,
        // while a milk search brings the milk offer back.
        search(circular, "salmon");
        settle(() -> shows(circular, context.getString(R.string.lbl_no_offers_found)));
        search(circular, "milk");
        settle(() -> shows(circular, "2% Milk $3.29"));
        click(circular, "2% Milk $3.29");
        Activity offer = open(circular, "2% Reduced Fat Milk");
        assertTrue(offer instanceof OffersActivity);
        offer.findViewById(R.id.add).performClick();
        // The message is trimmed before matching, so whitespace at either end of the resource
        // string can't stop the substring match.
        settle(() -> shows(offer, context.getString(R.string.msg_added_to_list).trim()));
        // A product with no minimum quantity goes up a step and down again.
        TextView quantity = offer.findViewById(R.id.qty);
        offer.findViewById(R.id.qty_add).performClick();
        // The qty field goes from 1 to 2 with qty_add and back to 1 with qty_subtract. The final
        // assert reads it once more after the last wait.
        settle(() -> "2".contentEquals(quantity.getText()));
        offer.findViewById(R.id.qty_subtract).performClick();
        settle(() -> "1".contentEquals(quantity.getText()));
        assertEquals("1", quantity.getText().toString());
    }

    @Test
    public void aHotspotOnTheCircularsPageGivesItsProductForTheListAndItsCouponToClip() throws Exception {
        signIn();
        // The circular is opened directly with circularId 501, not through the main screen.
        Intent intent = new Intent(context, CircularActivity.class).putExtra("circularId", "501");
        Activity circular = Robolectric.buildActivity(CircularActivity.class, intent).setup().get();
        // The PDF menu item starts CircularPdfHolder. Its pages carry hotspot views labelled with
        // their offer text.
        shadowOf(circular).clickMenuItem(R.id.action_pdf);
        Activity pages = next(circular);
        assertTrue(pages instanceof CircularPdfHolder);
        // find returns null until a view with this text exists, so the wait ends once the page's
        // hotspots are laid out.
        settle(() -> find(pages.getWindow().getDecorView(), "Gala Apples $3.99") != null);
        click(pages, "Gala Apples $3.99");
        // The hotspot opens SpotProductsActivity, which shows its coupon's text.
        Activity spot = open(pages, "Save $1.00 on Gala Apples, 3 lb bag");
        assertTrue(spot instanceof SpotProductsActivity);
        settle(() -> shows(spot, "Gala Apples"));
        // The signed-in shopper can clip here, so the label must turn to clipped.
        click(spot, context.getString(R.string.lbl_clip));
        settle(() -> shows(spot, context.getString(R.string.lbl_clipped)));
        spot.findViewById(R.id.l_qty).performClick();
        assertShows(spot, "1");
        // Leaving hands back the list's quantity once the server has the product.
        settle(() -> {
            // finish is called again on every poll, so each read sees whatever result the screen
            // has set by then. cart.quantity reads as 0 while it is absent.
            spot.finish();
            return shadowOf(spot).getResultIntent().getIntExtra("cart.quantity", 0) > 0;
        });
        assertTrue(shadowOf(spot).getResultIntent().getIntExtra("cart.quantity", 0) > 0);
    }

    @Test
    public void onTheWeeklyAdTabAHotspotShowsItsProductsInADialog() throws Exception {
        signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_circular).performClick();
        // On this tab the hotspot sits on the weekly ad page inside MainActivity itself, not in a
        // separate activity.
        settle(() -> find(main.getWindow().getDecorView(), "Croissants $4.99") != null);
        click(main, "Croissants $4.99");
        // The dialog is a child fragment tagged spots, so every top-level fragment's child manager
        // is searched for it.
        settle(() -> ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getChildFragmentManager().findFragmentByTag("spots") != null));
        // After the wait, the dialog is reached through the fragment in R.id.main. A null from
        // findFragmentById here would throw.
        androidx.fragment.app.DialogFragment spots = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) main)
                .getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().findFragmentByTag("spots");
        // The dialog's views live in their own window, so they are searched from that window's
        // decor view rather than the activity's.
        View dialog = spots.getDialog().getWindow().getDecorView();
        settle(() -> find(dialog, "Butter Croissants") != null);
        dialog.findViewById(R.id.l_qty).performClick();
        // Tapping l_qty in the dialog must set the dialog's own qty field to 1.
        settle(() -> "1".contentEquals(((TextView) dialog.findViewById(R.id.qty)).getText()));
    }

    @Test
    public void theInStoreOffersTabListsTheOffersWithTheirCodes() throws Exception {
        signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_in_store_offers).performClick();
        // The offer code OFR-406 marks the list as loaded, and a second offer's text is checked
        // after that.
        StandIn.await(() -> shows(main, "OFR-406"));
        assertTrue(shows(main, "any deli sandwich"));
    }
}
