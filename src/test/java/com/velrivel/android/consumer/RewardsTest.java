/*
 * Runs the card, rewards, rewards history, fuel rewards, rewards products and referral screens
 * under Robolectric. setUp signs in through the service layer and writes each result to
 * Preferences: token, session, user, store, store configuration and three service-provider
 * configurations. The start helper does not settle, so tests call StandIn.await with a visible
 * condition before asserting. Expected values such as points, history sizes and cards are read
 * back through the same services, so the screen is compared with what the server returns.
 */
package com.velrivel.android.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCard;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My card, rewards, rewards history, fuel rewards and referrals, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * The 13-digit card that the edit field is prefilled with at the start; the wrong-length
     * message refers to the same 13 digits.
     */
    private static final String CARD = "4100123456789";
    /**
     * The plain application context; sign-in happens in setUp rather than through StandIn.signIn.
     */
    private Context context;

    /** Signs in and stores what the start flow stores: token, session, user, store, configurations. */
    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
        // A new session is created first to get the token that every later call uses.
        String token = VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken();
        // The token goes to Preferences before apiLogin, which takes no token argument.
        Preferences.setToken(context, token);
        HashMap<String, String> login = new HashMap<>();
        login.put("username", "shopper@example.com");
        login.put("password", "Market2025!");
        VelrivelServiceUsers.apiLogin(context, login).toBlocking().single();
        // Reads the session again after the login and stores it.
        Preferences.setSession(context, VelrivelServiceSessions.getPreviousSession(context, token).toBlocking().single());
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.userMe(context, token).toBlocking().single());
        // Stores the first store returned for id "1", the same id that fromMenu and the
        // configuration calls use.
        Preferences.setUserStore(context, VelrivelServiceStores.getStoreById(context, "1").toBlocking().single().getItems().get(0));
        Preferences.setStoreConfiguration(context, VelrivelServiceStores.getConfiguration(context, AppProperties.assetKey(context)).toBlocking().single());
        // Three configurations are stored, keyed "store_card", "reward_history" and "rewards", all
        // for store "1".
        Preferences.setStoreCardSpc(context, VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context, "store_card", null, "1").toBlocking().single());
        Preferences.setRewardHistorySpc(context, VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context, "reward_history", null, "1").toBlocking().single());
        Preferences.setRewardsSpc(context, VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context, "rewards", null, "1").toBlocking().single());
    }

    /**
     * Unlike MoreTest's open there is no settle, so callers wait for what they check.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * An intent for the screen with store id "1" under "selectedstoreid", the store stored in
     * setUp.
     */
    private Intent fromMenu(Class<?> screen) {
        return new Intent(context, screen).putExtra("selectedstoreid", "1");
    }

    /**
     * Collects the text of shown TextViews depth-first in child order, so the list follows layout
     * order and hidden views are left out. Buttons and EditTexts count, since they extend
     * TextView.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /**
     * Uses the adapter's item count, not the laid-out children. It gives 0 while no adapter is
     * set, so a "> 0" wait can poll before the screen has built its list.
     */
    private static int rows(Activity screen, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * The server's balance passed through String.valueOf; the screen must format the balance the
     * same way for the equality checks to hold.
     */
    private String points() {
        return String.valueOf(VelrivelServiceUsers.getRewards(context, new HashMap<String, String>()).toBlocking().single().getUserPointsBalance());
    }

    /** My card's edit screen, as the card screen's edit (or, with no card, add) button opens it. */
    private static MyCardEditActivity editFrom(Intent myCard, int button) throws Exception {
        // Both buttons are found after the wait, because edit is shown when a card exists and
        // add_new_card when none does.
        BarcodeActivity card = start(BarcodeActivity.class, myCard);
        StandIn.await(() -> card.findViewById(button) != null && card.findViewById(button).isShown());
        card.findViewById(button).performClick();
        return (MyCardEditActivity) AppStart.next(card);
    }

    /**
     * Types and saves without waiting, so it also serves refusals where the screen must stay open.
     */
    private void type(MyCardEditActivity edit, String number) {
        ((EditText) edit.findViewById(R.id.store_card)).setText(number);
        edit.findViewById(R.id.save).performClick();
    }

    private void save(MyCardEditActivity edit, String number) throws Exception {
        type(edit, number);
        // Waits until the edit screen is finishing, which is when the result code is set.
        StandIn.await(edit::isFinishing);
    }

    private List<UserStoreCard> cards() {
        // The card list read from the server.
        return VelrivelServiceUsers.getUserStoreCards(context, null).toBlocking().single().getItems();
    }

    @Test
    public void myCardNumberIsChangedDeletedAndAddedAndAWrongLengthIsRefused() throws Exception {
        Intent myCard = fromMenu(BarcodeActivity.class);
        MyCardEditActivity edit = editFrom(myCard, R.id.edit);
        assertEquals(CARD, ((EditText) edit.findViewById(R.id.store_card)).getText().toString());
        // Five digits is the wrong length. The error is set on the TextInputLayout and the screen
        // does not finish.
        type(edit, "12345");
        assertEquals("The card number has 13 digits.", String.valueOf(((TextInputLayout) edit.findViewById(R.id.input_layout_store_card)).getError()));
        assertFalse(edit.isFinishing());
        save(edit, "4100555566667");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The server's first card must now be the new number.
        assertEquals("4100555566667", cards().get(0).getCardNumber());

        // Reopening from the same intent must show the saved number, not CARD.
        MyCardEditActivity delete = editFrom(myCard, R.id.edit);
        assertEquals("4100555566667", ((EditText) delete.findViewById(R.id.store_card)).getText().toString());
        delete.findViewById(R.id.delete).performClick();
        StandIn.await(delete::isFinishing);
        assertTrue(cards().isEmpty());
        // Deleting also clears the card number in the user stored in Preferences, not only on the
        // server.
        assertNull(Preferences.getUserMeSessions(context).getStoreCardNumber());

        // With no card, the card screen offers add_new_card, and the edit screen opens without a
        // delete button.
        MyCardEditActivity add = editFrom(myCard, R.id.add_new_card);
        assertFalse(add.findViewById(R.id.delete).isShown());
        save(add, CARD);
        assertEquals(CARD, cards().get(0).getCardNumber());
    }

    @Test
    public void rewardsShowThePointsAndTheirHistory() throws Exception {
        RewardsTabActivity tab = start(RewardsTabActivity.class, new Intent(context, RewardsTabActivity.class));
        // The rewards grid fills after loading; the balance is checked once it has rows.
        StandIn.await(() -> rows(tab, R.id.rewards_grid) > 0);
        assertTrue(texts(tab.findViewById(R.id.l_balance)).containsAll(List.of("Points", points())));
        // The tab shows exactly five rewards.
        assertEquals(5, rows(tab, R.id.rewards_grid));

        RewardsHistoryActivity history = start(RewardsHistoryActivity.class, fromMenu(RewardsHistoryActivity.class));
        StandIn.await(() -> rows(history, R.id.rewards_grid) > 0);
        // The history screen must list every entry the server returns for CARD.
        int all = VelrivelServiceUsers.getRewardsHistory(context, CARD).toBlocking().single().getItems().size();
        assertEquals(all, rows(history, R.id.rewards_grid));
        // An exact, ordered list: a label, the card number, the points label and the balance.
        assertEquals(List.of("My Rewards Card", CARD, "Points", points()), texts(history.findViewById(R.id.l_balance)));
    }

    @Test
    public void fuelRewardsHistoryLoadsAPageAtATime() throws Exception {
        FuelRewardsHistory fuel = start(FuelRewardsHistory.class, fromMenu(FuelRewardsHistory.class));
        StandIn.await(() -> rows(fuel, R.id.rewards_grid) > 0);
        // The first page shows ten rows.
        assertEquals(10, rows(fuel, R.id.rewards_grid));
        assertEquals(points(), ((TextView) fuel.findViewById(R.id.PointsBalance)).getText().toString());
        NestedScrollView scroll = fuel.findViewById(R.id.id_nested_scroll_view);
        // Scrolls to the largest offset, the content height minus the view height, which must make
        // the screen load the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        StandIn.await(() -> rows(fuel, R.id.rewards_grid) > 10);
        // A request with limit 20 covers two pages of ten, so its size is the row count expected
        // after one further load.
        HashMap<String, String> twoPages = new HashMap<>();
        twoPages.put("limit", "20");
        int expected = VelrivelServiceUsers.getRewardsHistory(context, CARD, twoPages).toBlocking().single().getItems().size();
        assertEquals(expected, rows(fuel, R.id.rewards_grid));
    }

    @Test
    public void myCardShowsAsABarcodeWithItsBalances() throws Exception {
        BarcodeActivity screen = start(BarcodeActivity.class, fromMenu(BarcodeActivity.class));
        StandIn.await(() -> screen.findViewById(R.id.barcode_number) != null && screen.findViewById(R.id.barcode_number).isShown());
        assertEquals(CARD, ((TextView) screen.findViewById(R.id.barcode_number)).getText().toString());
        assertEquals(List.of("Points", points()), texts(screen.findViewById(R.id.l_balance)));
        // The barcode image is drawn after the number is shown, so it is waited on separately.
        StandIn.await(() -> ((ImageView) screen.findViewById(R.id.barcode)).getDrawable() != null);
        assertNotNull(((ImageView) screen.findViewById(R.id.barcode)).getDrawable());
    }

    @Test
    public void aRewardsProductsAreShownAndOneIsAddedToMyList() throws Exception {
        ShoppingList list = VelrivelServiceLists.postShoppingLists(context, Map.of("name", "Rewards", "store_id", "1")).toBlocking().single();
        // Reloads the user into Preferences after the list exists, so the screens read a user
        // record fetched after it.
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.userMe(context, Preferences.getToken(context)).toBlocking().single());
        RewardsTabActivity tab = start(RewardsTabActivity.class, new Intent(context, RewardsTabActivity.class));
        ViewGroup rewards = tab.findViewById(R.id.l_reward_items);
        // Two children in l_reward_items; the second one is the "Fruit and cheese" reward that
        // gets clicked.
        StandIn.await(() -> rewards.getChildCount() == 2);
        assertTrue(texts(rewards.getChildAt(1)).contains("Fruit and cheese"));
        rewards.getChildAt(1).performClick();
        RewardDetailsActivity details = (RewardDetailsActivity) AppStart.next(tab);
        StandIn.await(() -> rows(details, R.id.recycler_view) == 2);
        assertEquals(2, rows(details, R.id.recycler_view));
        RecyclerView products = details.findViewById(R.id.recycler_view);
        // Adds the first product of the reward; success is judged by the server's item count on
        // that list.
        products.getChildAt(0).findViewById(R.id.add).performClick();
        StandIn.await(() -> VelrivelServiceLists.getShoppingListItems(context, "1", list.getId()).toBlocking().single().getItems().size() == 1);
        assertEquals(1, VelrivelServiceLists.getShoppingListItems(context, "1", list.getId()).toBlocking().single().getItems().size());
    }

    @Test
    public void myReferralCodeIsShownFromMyAccountAndEmailedToAFriendButNotToAnInvalidAddress() throws Exception {
        AccountActivity account = start(AccountActivity.class, new Intent(context, AccountActivity.class));
        account.findViewById(R.id.refer_a_friend).performClick();
        // The referral code is filled in after the click, so the test waits for non-empty text
        // before reading code and count.
        StandIn.await(() -> account.findViewById(R.id.referral_code) != null && ((TextView) account.findViewById(R.id.referral_code)).length() > 0);
        assertEquals("ALEX5", ((TextView) account.findViewById(R.id.referral_code)).getText().toString());
        assertEquals("0", ((TextView) account.findViewById(R.id.referral_count)).getText().toString());

        emailTo(account, "sam@example");
        // The first refusal is checked right after emailTo's settle, with no further wait.
        assertTrue(AppStart.texts(account).contains("E-mail (required) is not valid."));
        emailTo(account, "sam@example.c");
        StandIn.await(() -> AppStart.texts(account).contains("Please enter a valid e-mail address."));
        assertTrue(AppStart.texts(account).contains("Please enter a valid e-mail address."));
        emailTo(account, "sam@example.com");
        StandIn.await(() -> AppStart.texts(account).contains("E-mail sent."));
        assertTrue(AppStart.texts(account).contains("E-mail sent."));
    }

    /**
     * Opens a new email dialog with each call; getLatestDialog picks the newest one, then the name
     * is always "Sam" and only the address varies.
     */
    private static void emailTo(Activity screen, String address) throws InterruptedException {
        screen.findViewById(R.id.btn_email_code).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.recipient_name)).setText("Sam");
        ((EditText) dialog.findViewById(R.id.recipient_email_address)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }
}
