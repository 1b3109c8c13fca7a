/*
 * Drives the More tab's screens under Robolectric against the server set up by StandIn.server(),
 * after a sign-in before every test. Each test builds an activity, fills fields with type, clicks
 * buttons, and checks the text on screen through AppStart.texts. Where a change must reach the
 * backend, it also reads the result back through the service classes. Screens that start a child
 * for a result are driven by hand: next fetches the child, the child is saved until it finishes,
 * and its result goes back to the parent with receiveResult.
 */
package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.AppStart.settle;
import static com.velrivel.android.consumer.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The More tab's screens: account, address book, payment methods, receipts, balances, favourites, web links. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Signed-in context from StandIn.signIn; every Preferences read and service call in the tests
     * goes through it.
     */
    private Context context;

    /**
     * Runs before each test: the server first, then the sign-in whose context the tests use.
     */
    @Before
    public void signIn() throws Exception {
        StandIn.server();
        context = StandIn.signIn();
    }

    /**
     * Sets the text directly, so no key events or input method run. The id must name a TextView or
     * a subclass such as EditText; any other view fails the cast.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * setup() takes the activity through create, start and resume. AppStart.settle then runs
     * before the screen is returned, so callers start their assertions after it.
     */
    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    @Test
    public void myAccountRefusesAnInvalidEmailAndSavesMyDetails() throws Exception {
        // The account screen must open already showing the signed-in user's name and email.
        AccountActivity account = open(AccountActivity.class);
        assertTrue(texts(account).containsAll(List.of("My Account", "Alex", "shopper@example.com")));
        // "shopper@example" has no dot after the @, so the save below must be refused with the
        // email message.
        type(account, R.id.email, "shopper@example");
        type(account, R.id.phone_number, "2175550142");
        account.findViewById(R.id.save).performClick();
        settle();
        assertTrue(texts(account).contains("Email is not valid."));
        // The server, not only the screen, must still hold the old phone, which proves the refused
        // save sent nothing.
        assertFalse("2175550142".equals(VelrivelServiceUsers.userMe(context, Preferences.getToken(context)).toBlocking().single().getPhone()));

        // Closes the refusal dialog before the corrected retry.
        ShadowDialog.getLatestDialog().dismiss();
        type(account, R.id.email, "shopper@example.com");
        account.findViewById(R.id.save).performClick();
        // Waits on the phone in the locally stored user first; the next line then confirms that
        // the server has it too.
        StandIn.await(() -> "2175550142".equals(Preferences.getUserMeSessions(context).getPhone()));
        assertEquals("2175550142", VelrivelServiceUsers.userMe(context, Preferences.getToken(context)).toBlocking().single().getPhone());
    }

    @Test
    public void myPaymentMethodsAddOneAndDeleteIt() throws Exception {
        PaymentMethodsActivity methods = open(PaymentMethodsActivity.class);
        assertTrue(texts(methods).contains("My Payment Methods"));
        // Uses the toolbar's add action; next returns the activity that this click started.
        shadowOf(methods).clickMenuItem(R.id.action_add);
        Activity add = next(methods);
        assertTrue(add instanceof PaymentMethodActivity);
        // The add form must open with the user's name and billing address already filled.
        assertTrue(texts(add).containsAll(List.of("Credit or debit card", "Alex Moreno", "45 Elm Street, Apt 2, Springfield, IL, 62702")));
        type(add, R.id.card_number, "4111 1111 1111 1111");
        type(add, R.id.exp_month, "12");
        type(add, R.id.exp_year, "2033");
        add.findViewById(R.id.save).performClick();
        // The form is only checked once it is finishing, when its result code has been set.
        StandIn.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivers the form's result to the list screen with the intent the screen used to start
        // it; the list is then expected to show the new card.
        shadowOf(methods).receiveResult(shadowOf(methods).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        RecyclerView list = methods.findViewById(R.id.payment_methods_list);
        // "visa ending in 1111" comes from the last four digits of 4111 1111 1111 1111, and "12 /
        // 2033" from the month and year typed above.
        StandIn.await(() -> texts(methods).contains("visa ending in 1111"));
        assertTrue(texts(methods).contains("12 / 2033"));
        int before = list.getAdapter().getItemCount();
        // Searches only the rows laid out as children, not every adapter item, and clicks delete
        // on each row whose expiry is "12 / 2033".
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.expiry_date)).getText().toString().equals("12 / 2033"))
                list.getChildAt(i).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete only happens after the confirm dialog's positive button, so the row has to
        // disappear only after that click.
        StandIn.await(() -> !texts(methods).contains("12 / 2033"));
        assertFalse(texts(methods).contains("12 / 2033"));
        // Exactly one method must be gone on the server: with 3 before, the server must return 2.
        assertEquals(before - 1, VelrivelServiceUsers.getPaymentMethods(context, "1").toBlocking().single().getItems().size());
    }

    /**
     * Returns the first laid-out row whose address_1 equals the text. A row scrolled out of view
     * is not a child, so it is reported as not listed with an AssertionError naming the address.
     */
    private static android.view.View row(Activity book, String address1) {
        RecyclerView rows = book.findViewById(R.id.address_grid);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.address_1)).getText().toString().equals(address1)) return rows.getChildAt(i);
        throw new AssertionError(address1 + " is not listed");
    }

    @Test
    public void myAddressBookListsAddsEditsAndChoosesAnAddress() throws Exception {
        // The existing address must be listed before the add action is used.
        AddressActivity book = open(AddressActivity.class);
        StandIn.await(() -> texts(book).contains("45 Elm Street"));
        shadowOf(book).clickMenuItem(R.id.action_add);
        Activity add = next(book);
        // Only street, city, state and zip are filled; address2 stays empty until the edit step.
        type(add, R.id.address1, "12 Pine Road");
        type(add, R.id.city, "Springfield");
        type(add, R.id.state, "IL");
        type(add, R.id.zip, "62703");
        add.findViewById(R.id.save).performClick();
        StandIn.await(add::isFinishing);
        // Hands the add form's result back so the book shows the new entry.
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        StandIn.await(() -> texts(book).contains("12 Pine Road"));
        List<String> shown = texts(book);
        // Checks order as well as presence. indexOf gives -1 for a missing entry, so a missing 900
        // Lake Drive also fails the second comparison; the message prints the whole list.
        assertTrue(shown.toString(), shown.indexOf("45 Elm Street") < shown.indexOf("12 Pine Road") && shown.indexOf("12 Pine Road") < shown.indexOf("900 Lake Drive"));

        // In normal mode a row click opens the editor, prefilled with that address.
        row(book, "12 Pine Road").performClick();
        Activity edit = next(book);
        assertEquals("12 Pine Road", ((TextView) edit.findViewById(R.id.address1)).getText().toString());
        type(edit, R.id.address2, "Unit 5");
        edit.findViewById(R.id.save).performClick();
        StandIn.await(edit::isFinishing);
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        StandIn.await(() -> texts(book).contains("Unit 5"));

        // The boolean extra turns the book into a chooser: a row click finishes the screen with
        // RESULT_OK and puts the address in "settings_address" instead of opening the editor.
        AddressActivity choose = Robolectric.buildActivity(AddressActivity.class,
                new Intent(context, AddressActivity.class).putExtra("velrivel.com.user.addresses", true)).setup().get();
        StandIn.await(() -> texts(choose).contains("Unit 5"));
        row(choose, "12 Pine Road").performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        UserAddress chosen = shadowOf(choose).getResultIntent().getParcelableExtra("settings_address");
        // Joins three fields into one string, so a single comparison covers the street, the edited
        // unit and the unchanged zip.
        assertEquals("12 Pine Road Unit 5 62703", chosen.getAddress1() + " " + chosen.getAddress2() + " " + chosen.getPostalCode());
    }

    @Test
    public void refusals_guestsSignInFirst_anAddressNeedsItsStreet_newPasswordsMustMatch() throws Exception {
        // The form gets a city but no street, so the save must be refused and the form must stay
        // open.
        AddressActivity book = open(AddressActivity.class);
        shadowOf(book).clickMenuItem(R.id.action_add);
        Activity add = next(book);
        type(add, R.id.city, "Springfield");
        add.findViewById(R.id.save).performClick();
        // Lower-casing matches the street message whatever its capitalisation.
        StandIn.await(() -> texts(add).toString().toLowerCase().contains("street address"));
        assertFalse(add.isFinishing());

        AccountActivity account = open(AccountActivity.class);
        // The two passwords differ only in the last digit; the mismatch message is checked right
        // after the click, with no wait.
        type(account, R.id.new_password, "Secret-2026");
        type(account, R.id.re_enter_password, "Secret-2027");
        account.findViewById(R.id.save).performClick();
        assertTrue(texts(account).contains("The new passwords do not match."));

        // Guest mode is switched on after the signed-in checks, so only the screens opened after
        // this line see it.
        Preferences.setGuestLogin(context, true);
        AddressActivity guestBook = open(AddressActivity.class);
        shadowOf(guestBook).clickMenuItem(R.id.action_add);
        assertTrue(texts(guestBook).contains("Please sign in to add an address."));
        PaymentMethodsActivity guestMethods = open(PaymentMethodsActivity.class);
        shadowOf(guestMethods).clickMenuItem(R.id.action_add);
        assertTrue(texts(guestMethods).contains("Please sign in to add a payment method."));
        // A guest's add on the payment list must start no activity at all, not just show the
        // message.
        assertEquals(null, shadowOf(guestMethods).peekNextStartedActivity());
    }

    @Test
    public void myDigitalReceiptsShowMyStorePurchases() throws Exception {
        Activity receipts = open(DigitalReceiptsActivity.class);
        // Receipt rows read as item count and receipt number, for example 7 items on receipt
        // #1201.
        StandIn.await(() -> texts(receipts).contains("7 items · Receipt #1201"));
        assertTrue(texts(receipts).toString(), texts(receipts).contains("7 items · Receipt #1201"));
        assertTrue(texts(receipts).toString().contains("Marino's Market Harbor Street · Mar 2, 2025"));
        // Matches against the whole joined text, so #1202 must appear in no view on the screen.
        assertFalse(texts(receipts).toString().contains("#1202"));
    }

    @Test
    public void snapEbtAndGiftCardBalancesOfTheirOwnCardsOnly() throws Exception {
        Activity ebt = open(EBTBalanceCheckActivity.class);
        assertTrue(texts(ebt).contains("SNAP EBT Balance Check"));
        // The EBT number is typed with spaces and must still give a balance.
        type(ebt, R.id.card_number, "5077 1900 0000 0001");
        ebt.findViewById(R.id.check_balance).performClick();
        StandIn.await(() -> texts(ebt).contains("Balance: $85.50"));
        assertTrue(texts(ebt).contains("Balance: $85.50"));

        Activity gift = open(GiftCardCheckActivity.class);
        assertTrue(texts(gift).contains("Gift Card Check"));
        // The same digits without spaces are refused by the gift card check, so each check accepts
        // only its own cards.
        type(gift, R.id.card_number, "5077190000000001");
        gift.findViewById(R.id.check_balance).performClick();
        StandIn.await(() -> texts(gift).contains("No card with that number was found."));
        assertTrue(texts(gift).contains("No card with that number was found."));
        // Closes the not-found dialog before the second attempt.
        ShadowDialog.getLatestDialog().dismiss();
        type(gift, R.id.card_number, "6011990000000002");
        gift.findViewById(R.id.check_balance).performClick();
        StandIn.await(() -> texts(gift).contains("Balance: $25.00"));
        assertTrue(texts(gift).contains("Balance: $25.00"));
    }

    @Test
    public void myFavoritesListTheProductsIMarked() throws Exception {
        Activity favorites = open(FavoritesActivity.class);
        StandIn.await(() -> texts(favorites).contains("Whole Milk"));
        // The message prints everything shown if any favourite is missing.
        assertTrue(texts(favorites).toString(), texts(favorites).containsAll(List.of("My Favorites", "Whole Milk", "Sourdough Bread", "Crushed Tomatoes")));
    }

    @Test
    public void aMenuLinkOpensInTheInAppWebPage() throws Exception {
        // With the "webviewformdata" extra, the screen renders that HTML through
        // loadDataWithBaseURL and loads no URL. The title falls back to "Web View".
        Activity form = Robolectric.buildActivity(WebActivity.class, new Intent(context, WebActivity.class)
                .putExtra("webviewformdata", "<form action='pay'></form>")).setup().get();
        assertTrue(texts(form).contains("Web View"));
        assertEquals(null, shadowOf((WebView) form.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("<form action='pay'></form>", shadowOf((WebView) form.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);

        // With "webviewurl", the title comes from "appbartitle" and the URL is loaded with an
        // in-app marker.
        Intent link = new Intent(context, WebActivity.class).putExtra("appbartitle", "About us").putExtra("webviewurl", "http://127.0.0.1:8089/about?lang=en");
        Activity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        assertTrue(texts(web).contains("About us"));
        // The marker is joined with & because the URL already has a query: "about?lang=en" becomes
        // "about?lang=en&intent=in_app".
        assertEquals("http://127.0.0.1:8089/about?lang=en&intent=in_app", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void eachItemOfTheMoreTabOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches MainActivity to the More tab; settle lets the menu be built before its items
        // are read.
        main.findViewById(R.id.navigation_more).performClick();
        settle();
        Map<String, Class<?>> screens = new java.util.LinkedHashMap<>();
        screens.put("My Account", AccountActivity.class);
        screens.put("My Address Book", AddressActivity.class);
        screens.put("My Payment Methods", PaymentMethodsActivity.class);
        screens.put("My Orders", PastOrdersActivity.class);
        screens.put("My Lists", ListsActivity.class);
        screens.put("My Favorites", FavoritesActivity.class);
        screens.put("Digital Receipts", DigitalReceiptsActivity.class);
        screens.put("Coupons", CouponsShowcaseActivity.class);
        screens.put("My Coupons", CouponsShowcaseActivity.class);
        screens.put("My Special Offers", CouponsActivity.class);
        screens.put("Recipes", RecipesActivity.class);
        screens.put("Browse", ProductsShowcaseActivity.class);
        screens.put("Reorder", ReorderActivity.class);
        screens.put("Card Code", BarcodeActivity.class);
        screens.put("Rewards", RewardsTabActivity.class);
        screens.put("Rewards History", FuelRewardsHistory.class);
        screens.put("Scan & Go", ScanGoPrompt.class);
        screens.put("Scan a Product", ScannerHolder.class);
        screens.put("SNAP EBT Balance Check", EBTBalanceCheckActivity.class);
        screens.put("Gift Cards", ProductsShowcaseActivity.class);
        screens.put("Gift Card Balance", GiftCardCheckActivity.class);
        screens.put("Locations", LocationsActivity.class);
        screens.put("About Marino's", WebActivity.class);
        // Every child of l_menu_items is cast to TextView, so any other kind of child makes the
        // test fail.
        android.widget.LinearLayout items = main.findViewById(R.id.l_menu_items);
        List<String> opened = new java.util.ArrayList<>();
        Intent link = null, giftCards = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            item.performClick();
            // Waits until the click has started something; getNextStartedActivity then consumes
            // it, so the next item's wait cannot see this one.
            StandIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent started = shadowOf(main).getNextStartedActivity();
            // A label missing from the map makes get return null and the test fail; the label is
            // the assertion message.
            assertEquals(item.getText().toString(), screens.get(item.getText().toString()).getName(), started.getComponent().getClassName());
            opened.add(item.getText().toString());
            // Keeps the WebActivity intent; only "About Marino's" maps there, so this is its link.
            if (started.getComponent().getClassName().equals(WebActivity.class.getName())) link = started;
            if (item.getText().toString().equals("Gift Cards")) giftCards = started;
        }
        assertEquals(new java.util.ArrayList<>(screens.keySet()), opened);
        assertTrue(texts(main).contains("Sign Out"));

        // Replays the menu's About intent. That URL has no query, so the marker is added with ?.
        Activity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        assertTrue(texts(web).contains("About Marino's"));
        assertEquals("http://127.0.0.1:8089/about?intent=in_app", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        Activity gifts = Robolectric.buildActivity(ProductsShowcaseActivity.class, giftCards).setup().get();
        // Replays the Gift Cards intent into the showcase and settles until the gift card product
        // is shown.
        StandIn.settle(() -> texts(gifts).contains("Marino's Gift Card $25"));
        assertTrue(texts(gifts).contains("Marino's Gift Card $25"));
        // The store is read after the gift card showcase has loaded, so this checks the store the
        // app holds once that screen has run.
        assertEquals("2775", Preferences.getUserStore(context).getId());
    }
}
