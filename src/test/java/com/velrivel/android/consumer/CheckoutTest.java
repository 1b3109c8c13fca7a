/*
 * Drives the checkout screens under Robolectric. Each test builds an activity from the same intent
 * the app uses, clicks through it, waits with settle() or StandIn.await(), and checks results by
 * reading orders and lists back with blocking service calls. Results from the address book,
 * rewards and up-sell screens are passed back by hand with receiveResult, because Robolectric does
 * not return them itself. setUp gives every test a signed-in context and a fresh active list
 * holding product 1002. The helpers checkout(), chooseFirstTime(), order() and started() repeat
 * the steps most tests share.
 */
package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.settle;
import static com.velrivel.android.consumer.AppStart.texts;
import static com.velrivel.android.consumer.StandIn.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServicePayments;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.fragments.checkout.SlotSelectorDialogFragment;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.model.paymenttypes.PaymentType;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.utils.Preferences;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** Checkout screens, started the way the app starts them, against the stand-in server as the signed-in shopper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CheckoutTest {
    private Context context;
    private ShoppingList list;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = StandIn.signIn();
        // The list is created in store 1, and its id is saved as the active list so that checkout
        // and the scanner work on it.
        list = VelrivelServiceLists.postShoppingLists(context, values("name", "Weekly", "store_id", "1")).toBlocking().single();
        VelrivelServiceLists.postShoppingListItem(context, values("product_id", "1002", "quantity", "2", "shopping_list_id", list.getId(), "store_id", "1")).toBlocking().single();
        Preferences.setActiveListId(context, list.getId());
    }

    /** Pick-up with pay in person: type, a time from the slot selector, contact (an empty e-mail refused), place, confirmation. */
    @Test
    public void pickUpPaidInPersonIsPlacedAndConfirmed() throws Exception {
        CheckoutActivity screen = checkout(0);
        String time = chooseFirstTime(screen);
        // Only the label's first word is compared; for a label "9:00 - 10:00" the check looks for
        // "9:00". A label without a space would make substring throw.
        assertTrue(((TextView) screen.findViewById(R.id.slots)).getText().toString().contains(time.substring(0, time.indexOf(' '))));
        ((RadioGroup) screen.findViewById(R.id.radio_payment_types)).getChildAt(0).performClick();
        settle();
        assertTrue(texts(screen).contains("Pay when you pick up"));

        // The first screen checkout started is the up-sell, so it is consumed before the order is
        // placed.
        assertEquals(UserProductsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        EditText email = screen.findViewById(R.id.email);
        email.setText("");
        StandIn.click(screen, "Place order");
        settle();
        // With an empty e-mail no screen is started, which shows the order was not placed.
        assertNull(shadowOf(screen).getNextStartedActivity());
        email.setText("shopper@example.com");
        StandIn.click(screen, "Place order");
        settle();
        Intent confirmation = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        Order placed = confirmation.getParcelableExtra("order");
        // The status is read back from the service, not from the intent, so it reflects what was
        // stored.
        assertEquals("user_placed", VelrivelServiceOrders.getOrderById(context, placed.getId()).toBlocking().single().getStatus());
    }

    @Test
    public void provisionalHoldInfoShowsTheMessage() {
        // This test uses only intent extras, with no list or order behind it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationInfoActivity.class)
                .putExtra("type", "provisional_hold").putExtra("message", "A hold of $55.00 is placed on your card.");
        OrderConfirmationInfoActivity activity = Robolectric.buildActivity(OrderConfirmationInfoActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.ph_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("A hold of $55.00 is placed on your card.", text.getText().toString());
        assertEquals("Provisional hold", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** Delivery: an address chosen from the address book, a time and a tip; the order the stand-in holds carries address and tip. */
    @Test
    public void deliveryToAnAddressFromTheBookWithATip() throws Exception {
        // The extra units raise the item total before delivery is chosen.
        VelrivelServiceLists.postShoppingListItem(context, values("product_id", "1002", "quantity", "8", "shopping_list_id", list.getId(), "store_id", "1")).toBlocking().single();
        CheckoutActivity screen = checkout(1);
        screen.findViewById(R.id.find_address_book).performClick();
        // started() skips any earlier screens, such as the up-sell, until the address book intent
        // appears.
        Intent opened = started(screen, AddressActivity.class);
        AddressActivity book = Robolectric.buildActivity(AddressActivity.class, opened).setup().get();
        StandIn.await(() -> texts(book).contains("900 Lake Drive"));
        RecyclerView rows = book.findViewById(R.id.address_grid);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.address_1)).getText().toString().equals("900 Lake Drive")) rows.getChildAt(i).performClick();
        shadowOf(screen).receiveResult(opened, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        settle();
        chooseFirstTime(screen);
        android.view.ViewGroup tips = screen.findViewById(R.id.l_gratuity).findViewWithTag("driver_tip");
        // The tip buttons are found by view id inside the group tagged driver_tip; id 3 is one of
        // those choices.
        tips.findViewById(3).performClick();
        settle();
        Order held = VelrivelServiceOrders.getOrderById(context, order(screen).getId()).toBlocking().single();
        assertEquals("900 Lake Drive 62704", held.getDelivery_address_1() + " " + held.getDelivery_postal_code());
        String tip = null;
        // The last fee of type gratuity wins if there are several; with none, tip stays null and
        // the assertion fails.
        for (com.velrivel.android.consumer.model.orders.Fee fee : held.getFees()) if ("gratuity".equals(fee.getType())) tip = fee.getFee();
        assertEquals("$7.98", tip);
    }

    /** A promotion code: an unknown one shows the server's refusal; a known one takes its amount off the total. */
    @Test
    public void promotionCodeUnknownIsRefusedKnownLowersTheTotal() throws Exception {
        // The extra units bring the total to a size the promotion code applies to.
        VelrivelServiceLists.postShoppingListItem(context, values("product_id", "1002", "quantity", "13", "shopping_list_id", list.getId(), "store_id", "1")).toBlocking().single();
        CheckoutActivity screen = checkout(0);
        chooseFirstTime(screen);
        TextView total = screen.findViewById(R.id.estimated_total);
        String before = total.getText().toString();
        EditText code = screen.findViewById(R.id.promo_code);
        code.setText("NOPE");
        screen.findViewById(R.id.submit).performClick();
        settle();
        assertTrue(texts(screen).contains("The promotion code NOPE is not valid."));
        ShadowDialog.getLatestDialog().dismiss();
        // A refused code must leave the estimated total as it was before the request.
        assertEquals(before, total.getText().toString());
        code.setText("save5");
        screen.findViewById(R.id.submit).performClick();
        settle();
        assertTrue(texts(screen).contains("$5.00 off orders of $50.00 or more"));
        // The code is accepted in lower case, and the total shown afterwards reflects its
        // discount.
        assertEquals("$58.28", total.getText().toString());
    }

    /** A card tokenised at the stand-in gateway that the card payment type names, the order reviewed, then placed from the review. */
    @Test
    public void cardFromTheGatewayIsReviewedThenPlaced() throws Exception {
        CheckoutActivity checkout = checkout(0);
        chooseFirstTime(checkout);
        Order order = VelrivelServiceOrders.getOrderById(context, order(checkout).getId()).toBlocking().single();
        // The gateway URL is read from the config of the store's payment-type tag whose identifier
        // is payeezy.
        Tag card = VelrivelServiceStores.getTags(context, "1", "payment_type", values("identifier", "payeezy")).toBlocking().single().getItems().get(0);
        String answer = VelrivelServicePayments.getPayeezyToken(context, values("callback", "Payeezy.callback", "credit_card.card_number", "4111111111111111",
                "credit_card.exp_date", "12" + (java.time.Year.now().getValue() % 100 + 2), "credit_card.cardholder_name", "Alex Moreno"),
                card.getJson().getAsJsonObject("config").get("url").getAsString()).toBlocking().single().string();
        // The gateway answers with a callback wrapper, so the JSON between the first "(" and the
        // last ")" is parsed, and results.token is passed on as a JSON string.
        String token = JsonParser.parseString(answer.substring(answer.indexOf('(') + 1, answer.lastIndexOf(')'))).getAsJsonObject()
                .getAsJsonObject("results").getAsJsonObject("token").toString();
        PaymentOrder paymentOrder = new PaymentOrder();
        paymentOrder.setOrder(order);
        ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class, new Intent(context, ReviewOrderActivity.class)
                .putExtra("payment_order", paymentOrder).putExtra("list", list).putExtra("payment_token", token)
                .putExtra("payment_type", new Gson().fromJson(card.getJson(), PaymentType.class))).setup().get();
        settle();
        // The review must show the payment type name, the chosen slot and the order's estimated
        // total.
        assertTrue(texts(review).containsAll(java.util.List.of("Credit or debit card", order.getOrderSlot().getLabel(), order.getEstimatedTotal())));
        review.findViewById(R.id.place).performClick();
        settle();
        Intent confirmation = started(review, OrderConfirmationActivity.class);
        Order placed = VelrivelServiceOrders.getOrderById(context, ((Order) confirmation.getParcelableExtra("order")).getId()).toBlocking().single();
        assertEquals("user_placed", placed.getStatus());
    }

    /** A card on the checkout screen: the gateway's refusal of a wrong number is shown and nothing is paid; a good card pays and places the order. */
    @Test
    public void cardOnTheCheckoutScreenRefusedByTheGatewayThenPaid() throws Exception {
        CheckoutActivity screen = checkout(0);
        chooseFirstTime(screen);
        RadioGroup types = screen.findViewById(R.id.radio_payment_types);
        for (int i = 0; i < types.getChildCount(); i++)
            if ("Credit or debit card".equals(((TextView) types.getChildAt(i)).getText().toString())) types.getChildAt(i).performClick();
        settle();
        EditText number = screen.findViewById(R.id.card_number);
        // The number is entered with spaces, as a shopper would type it.
        number.setText("4111 1111 1111 1112");
        ((TextView) screen.findViewById(R.id.month)).setText("12");
        ((TextView) screen.findViewById(R.id.year)).setText(String.valueOf(java.time.Year.now().getValue() + 2));
        ((EditText) screen.findViewById(R.id.cvv)).setText("123");
        ((EditText) screen.findViewById(R.id.card_holder_name)).setText("Alex Moreno");
        StandIn.click(screen, "Place order");
        settle();
        assertTrue(texts(screen).contains("The card number is not valid."));
        ShadowDialog.getLatestDialog().dismiss();
        // After the refusal the amount due is still owed, which shows that nothing was charged.
        assertEquals("$8.48", VelrivelServiceOrders.getOrderById(context, order(screen).getId()).toBlocking().single().getAmountDue());
        number.setText("4111 1111 1111 1111");
        StandIn.click(screen, "Place order");
        settle();
        Order placed = started(screen, OrderConfirmationActivity.class).getParcelableExtra("order");
        assertEquals("user_placed", VelrivelServiceOrders.getOrderById(context, placed.getId()).toBlocking().single().getStatus());
    }

    /** A turn of the screen while the slot picker is open closes the picker, which has lost its slots; the checkout stays. */
    @Test
    public void aTurnWhileTheSlotPickerIsOpenClosesIt() throws Exception {
        ActivityController<CheckoutActivity> controller = Robolectric.buildActivity(CheckoutActivity.class, new Intent(context, CheckoutActivity.class).putExtra("list", list)).setup();
        settle();
        ((RadioGroup) controller.get().findViewById(R.id.radio_fulfillment_types)).getChildAt(0).performClick();
        settle();
        controller.get().findViewById(R.id.slot_container).performClick();
        settle();
        // recreate() destroys and rebuilds the activity, as a screen rotation does.
        controller.recreate();
        settle();
        // After recreation the slot picker must be gone while the checkout form is still shown.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SlotSelectorDialogFragment"));
        assertTrue(controller.get().findViewById(R.id.slot_container).isShown());
    }

    /** The checkout of the list, with its fulfilment type chosen (0 pick-up, 1 delivery). */
    private CheckoutActivity checkout(int type) throws InterruptedException {
        CheckoutActivity screen = Robolectric.buildActivity(CheckoutActivity.class, new Intent(context, CheckoutActivity.class).putExtra("list", list)).setup().get();
        settle();
        ((RadioGroup) screen.findViewById(R.id.radio_fulfillment_types)).getChildAt(type).performClick();
        settle();
        return screen;
    }

    /** Opens the slot selector and saves its first time, whose label it gives back. */
    private static String chooseFirstTime(CheckoutActivity screen) throws InterruptedException {
        screen.findViewById(R.id.slot_container).performClick();
        settle();
        Dialog slots = ((SlotSelectorDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SlotSelectorDialogFragment")).getDialog();
        RecyclerView times = slots.findViewById(R.id.times_recycler);
        // Without a layout pass the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition would return null.
        times.measure(0, 0);
        times.layout(0, 0, 1000, 2000);
        String time = ((TextView) times.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label)).getText().toString();
        times.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The time counts only once the dialog's save button is pressed; the row click alone just
        // selects it.
        slots.findViewById(R.id.save_btn).performClick();
        settle();
        return time;
    }

    /** The order that the checkout is working on. */
    private static Order order(CheckoutActivity screen) throws ReflectiveOperationException {
        // Reads the private checkoutService field and calls its getOrder by reflection, so
        // renaming either one breaks these tests.
        java.lang.reflect.Field field = CheckoutActivity.class.getDeclaredField("checkoutService");
        field.setAccessible(true);
        Object service = field.get(screen);
        java.lang.reflect.Method get = service.getClass().getDeclaredMethod("getOrder");
        get.setAccessible(true);
        return (Order) get.invoke(service);
    }

    /** The next screen of the class that the checkout started (the up-sell may come first). */
    private static Intent started(android.app.Activity screen, Class<?> type) {
        // Every started intent of another class is drained and lost, so a later
        // getNextStartedActivity no longer sees it.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Rewards: the section shows once a slot is chosen; a reward picked on the redemption screen is listed as redeemed and goes back with the next visit. */
    @Test
    public void aRewardChosenOnTheRedemptionScreenIsShownAsRedeemed() throws Exception {
        // Store 1's reward redemption configuration is saved first, so checkout shows the rewards
        // section.
        Preferences.setRewardsSpc(context, com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
                .getServiceProviderConfigurations(context, "rewards", "rewards_redemption", "1").toBlocking().single());
        CheckoutActivity screen = checkout(0);
        shadowOf(screen).getNextStartedActivity(); // the up-sell
        chooseFirstTime(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.l_reward_redemption).getVisibility());
        screen.findViewById(R.id.card_rewards).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        RewardRedemptionTabActivity redemption = Robolectric.buildActivity(RewardRedemptionTabActivity.class, open).setup().get();
        android.view.ViewGroup rows = redemption.findViewById(R.id.reward_rows);
        // The redemption screen lists two rewards, and clicking one removes its row, leaving one.
        assertEquals(2, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("Free Gala Apples"));
        rows.getChildAt(0).performClick();
        settle();
        assertEquals(1, rows.getChildCount());
        redemption.findViewById(R.id.reward_done).performClick();
        // The redemption result is passed back by hand, as with the other screens.
        shadowOf(screen).receiveResult(open, shadowOf(redemption).getResultCode(), shadowOf(redemption).getResultIntent());
        settle();
        RecyclerView redeemed = screen.findViewById(R.id.rewards_recycler_view);
        redeemed.measure(0, 0);
        redeemed.layout(0, 0, 1000, 1000);
        // Exactly the redeemed reward appears in checkout's redeemed list.
        assertEquals(1, redeemed.getAdapter().getItemCount());
        assertEquals("Free Gala Apples", ((TextView) redeemed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        screen.findViewById(R.id.card_rewards).performClick();
        settle(); // butterknife takes clicks again only once its re-enabling post has run
        // Opening the redemption screen again sends the redeemed rewards along in reward_items.
        assertEquals("Free Gala Apples", ((com.velrivel.android.consumer.model.rewards.RewardItem)
                shadowOf(screen).getNextStartedActivity().getParcelableArrayListExtra("reward_items").get(0)).getName());
    }

    /** Up-sell: checkout opens it for the list; a product added there goes into the list, and back at checkout the total counts it. */
    @Test
    public void aProductAddedOnTheUpSellIsCountedBackAtCheckout() throws Exception {
        // signed in again, so that the session names the new list as the last used one
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.apiLogin(context, values("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single());
        CheckoutActivity screen = Robolectric.buildActivity(CheckoutActivity.class, new Intent(context, CheckoutActivity.class).putExtra("list", list)).setup().get();
        settle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Checkout opens the up-sell for this list, naming it by id.
        assertEquals(list.getId(), open.getStringExtra("list.shopping_list_id"));
        UserProductsActivity upsell = Robolectric.buildActivity(UserProductsActivity.class, open).setup().get();
        RecyclerView products = upsell.findViewById(R.id.products_grid);
        StandIn.await(() -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0);
        products.measure(0, 0);
        products.layout(0, 0, 1000, 2000);
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick();
        // The wait ends once the list holds two items: product 1002 and the product added on the
        // up-sell.
        StandIn.await(() -> VelrivelServiceLists.getShoppingListItems(context, "1", list.getId()).toBlocking().single().getItems().size() == 2);
        String before = ((TextView) screen.findViewById(R.id.item_total)).getText().toString();
        upsell.findViewById(R.id.user_products_done).performClick();
        assertTrue(upsell.isFinishing());
        // Done finishes the up-sell, and its result is then passed back to checkout by hand.
        shadowOf(screen).receiveResult(open, shadowOf(upsell).getResultCode(), shadowOf(upsell).getResultIntent());
        settle();
        String total = VelrivelServiceLists.getShoppingList(context, "1", list.getId()).toBlocking().single().getItems().get(0).getItemTotal();
        assertEquals(total, ((TextView) screen.findViewById(R.id.item_total)).getText().toString());
        // The item total shown must match the list's total as stored and differ from the total
        // before the up-sell.
        assertTrue(!total.equals(before));
        assertTrue(((RadioGroup) screen.findViewById(R.id.radio_fulfillment_types)).getCheckedRadioButtonId() != View.NO_ID);
        // shown once: the next checkout goes straight to its form
        CheckoutActivity again = Robolectric.buildActivity(CheckoutActivity.class, new Intent(context, CheckoutActivity.class).putExtra("list", list)).setup().get();
        settle();
        // The second checkout starts no screen, because the up-sell is not opened again.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(((RadioGroup) again.findViewById(R.id.radio_fulfillment_types)).getCheckedRadioButtonId() != View.NO_ID);
    }
}
