/*
 * Drives past orders, one order's screen, its check-in form, its chat badge, edits to its items,
 * and reorders through real activities under Robolectric. Each outcome is checked both on screen
 * and by asking the order, chat and list services directly. setUp starts StandIn's server and
 * takes the context from StandIn.signIn, so every test runs signed in. Order 1202 is the placed
 * pick-up order, used for check-in and item edits. Order 1201 is the fulfilled one, used for
 * reorders. Service reads made through small helpers serve as the ground truth after each screen
 * action.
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
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.api.services.VelrivelServiceChats;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

/** Past orders, an order's screen, its check-in and its chat, driven through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private Context context;

    @Before
    public void signIn() throws Exception {
        StandIn.server();
        context = StandIn.signIn();
    }

    /** The order's screen, started as the past orders list starts it. */
    private OrderActivity order(String id) {
        // The order is fetched first and passed whole as the order extra, with from_order_review
        // set to true.
        Order order = VelrivelServiceOrders.getOrderById(context, id).toBlocking().single();
        return Robolectric.buildActivity(OrderActivity.class, new Intent(context, OrderActivity.class).putExtra("order", order).putExtra("from_order_review", true)).setup().get();
    }

    @Test
    public void myPastOrdersListNewestFirstAndOneOpens() throws Exception {
        PastOrdersActivity screen = Robolectric.buildActivity(PastOrdersActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.orders_grid);
        // Two rows are expected, 1202 first and then 1201, so child 1 is the fulfilled order that
        // opens below.
        StandIn.await(() -> list.getChildCount() == 2);
        assertTrue(texts(screen).containsAll(java.util.List.of("#1202", "Placed", "#1201", "Fulfilled")));
        list.getChildAt(1).performClick();
        Activity order = next(screen);
        settle();
        assertTrue(order instanceof OrderActivity);
        assertTrue(texts(order).containsAll(java.util.List.of("Order #1201", "Fulfilled", "Marino's Market Harbor Street", "Pick Up")));
        // A fulfilled order's screen must not offer check-in.
        assertFalse(texts(order).contains(context.getString(R.string.lbl_check_in)));
    }

    @Test
    public void aPickUpOrderChecksInOnlyWithItsRequiredField() throws Exception {
        OrderActivity order = order("1202");
        // The check-in button only becomes shown once the order screen has loaded, so it is
        // clicked after that.
        StandIn.await(() -> order.findViewById(R.id.btn_check_in).isShown());
        order.findViewById(R.id.btn_check_in).performClick();
        Activity checkIn = next(order);
        settle();
        // btn_im_here opens OrderCheckInActivity. Its R.id.main must hold exactly two fields, each
        // tagged with its identifier.
        checkIn.findViewById(R.id.btn_im_here).performClick();
        OrderCheckInActivity form = (OrderCheckInActivity) next(checkIn);
        ViewGroup fields = form.findViewById(R.id.main);
        assertEquals(2, fields.getChildCount());
        // With only the vehicle filled in, submitting must keep the form open and show the
        // parking-spot message.
        field(form, "vehicle_description").setText("Blue hatchback");
        form.findViewById(R.id.submit).performClick();
        settle();
        assertFalse(form.isFinishing());
        assertTrue(texts(form).contains("Parking spot number is required."));

        field(form, "parking_spot").setText("7");
        form.findViewById(R.id.submit).performClick();
        // Once the spot is filled in, the form finishes with RESULT_OK.
        StandIn.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result is handed to checkIn by hand through receiveResult, matched to the
        // intent checkIn started the form with.
        shadowOf(checkIn).receiveResult(shadowOf(checkIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
        // (?s) lets .* span line breaks, and only whitespace may stand between the spot and the
        // vehicle description.
        assertTrue(texts(checkIn).toString(), texts(checkIn).toString().matches("(?s).*7\\s+Blue hatchback.*"));
        checkIn.findViewById(R.id.btn_done).performClick();
        assertTrue(checkIn.isFinishing());
        Order checkedIn = VelrivelServiceOrders.getOrderById(context, "1202").toBlocking().single();
        // The server's copy of order 1202 must now hold the spot under checkin.parking_spot in its
        // raw JSON.
        assertEquals("7", checkedIn.getJson().getAsJsonObject("checkin").get("parking_spot").getAsString());
    }

    private static EditText field(Activity form, String identifier) {
        // Each field is a TextInputLayout tagged with its identifier. A missing tag gives null
        // from findViewWithTag and then a NullPointerException on getEditText.
        return ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.main).findViewWithTag(identifier)).getEditText();
    }

    @Test
    public void openingAnOrdersChatClearsTheUnreadBadge() throws Exception {
        ActivityController<PastOrdersActivity> controller = Robolectric.buildActivity(PastOrdersActivity.class).setup();
        PastOrdersActivity screen = controller.get();
        // The menu item is looked up once, and the same MenuItem is read in both phases below.
        MenuItem chat = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.chat_notify);
        settle();
        // Advancing the main looper by 30 seconds runs work posted with delays up to then. Only
        // after that is the chat item expected to turn visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandIn.await(chat::isVisible);
        // One unread chat shows as the title "Chats (1)".
        assertEquals("Chats (1)", chat.getTitle().toString());

        shadowOf(screen).clickMenuItem(R.id.chat_notify);
        Activity messages = next(screen);
        assertTrue(messages instanceof ChatMessagesActivity);
        // The unread count is checked on the server: opening the messages must bring the first
        // chat's count to 0.
        StandIn.await(() -> VelrivelServiceChats.getChatDetailsByToken(context).toBlocking().single().getMessages().get(0).getUnread_messages_count() == 0);

        // Pausing and resuming the list screen, then advancing the clock again, must hide the chat
        // item now that nothing is unread.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandIn.await(() -> !chat.isVisible());
        assertFalse(chat.isVisible());
    }

    private java.util.List<OrderItem> lines(String order) {
        return VelrivelServiceOrders.getOrderItems(context, order).toBlocking().single().getItems();
    }

    private static OrderItem line(java.util.List<OrderItem> lines, String id) {
        // Returns null when no line has the id, and callers then fail on getQuantity or
        // getSubstitutionTypeId.
        return lines.stream().filter(l -> l.getId().equals(id)).findFirst().orElse(null);
    }

    /** A view of the open popup (the quantity picker's tooltip). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T popup(int id) {
        // Popups live in their own windows, so every root view known to WindowManagerGlobal is
        // searched, and the first match is returned.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null) return (T) found;
        }
        // The method throws here instead of returning null, so a missing popup fails at this
        // point.
        throw new AssertionError("no popup shows view " + id);
    }

    @Test
    public void aPlacedOrdersItemChangesQuantityAndSubstitutionIsRemovedAndAProductIsAdded() throws Exception {
        OrderActivity order = order("1202");
        order.findViewById(R.id.btn_view_items).performClick();
        OrderItemsActivity items = (OrderItemsActivity) next(order);
        RecyclerView rows = items.findViewById(R.id.order_items);
        // count is the server's line count before any edit. Every later size check is relative to
        // it.
        int count = lines("1202").size();
        StandIn.await(() -> rows.getChildCount() == count);
        // The first line's id is kept, so later checks find that line by id instead of by
        // position.
        String first = lines("1202").get(0).getId();

        rows.getChildAt(0).findViewById(R.id.quantity).performClick();
        NumberPicker picker = popup(R.id.numberPicker);
        // setValueInternal is private in NumberPicker. Calling it by reflection with notify set to
        // true sets the value to 3 and fires the change listener, as scrolling would.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(picker, 3, true);
        // The picker's click confirms the choice. getQuantity is then compared with a delta of 0,
        // so it must be exactly 3.
        picker.performClick();
        StandIn.await(() -> line(lines("1202"), first).getQuantity() == 3);
        assertEquals(3, line(lines("1202"), first).getQuantity(), 0);

        rows.getChildAt(0).findViewById(R.id.substitution).performClick();
        settle();
        // The substitution control opens a fragment whose R.id.items lists the choices. Picking
        // "Best match" must be stored as substitution type "2".
        ViewGroup choices = items.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.items);
        for (int i = 0; i < choices.getChildCount(); i++)
            if (((TextView) choices.getChildAt(i)).getText().toString().equals("Best match")) choices.getChildAt(i).performClick();
        StandIn.await(() -> "2".equals(line(lines("1202"), first).getSubstitutionTypeId()));
        assertEquals("2", line(lines("1202"), first).getSubstitutionTypeId());

        // Scrolling to the end gives the last two rows view holders.
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view.
        rows.scrollToPosition(count - 1);
        settle();
        // Two rows deleted one after the other, before the first answers, both go.
        rows.findViewHolderForAdapterPosition(count - 2).itemView.findViewById(R.id.delete).performClick();
        // Each delete asks for confirmation in a dialog, and save_button in the latest dialog
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_button).performClick();
        // Position count - 1 still names the last row here, because the first removal hasn't
        // reached the adapter yet.
        rows.findViewHolderForAdapterPosition(count - 1).itemView.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_button).performClick();
        // The adapter and the server must both end up with two lines fewer. For example, 5 lines
        // become 3.
        StandIn.await(() -> rows.getAdapter().getItemCount() == count - 2);
        assertEquals(count - 2, rows.getAdapter().getItemCount());
        assertEquals(count - 2, lines("1202").size());

        items.findViewById(R.id.btn_add_to_order).performClick();
        Activity add = next(items);
        RecyclerView products = add.findViewById(R.id.products);
        StandIn.await(() -> products.getChildCount() > 0);
        for (int i = 0; i < products.getChildCount(); i++)
            if (products.getChildAt(i).findViewById(R.id.l_add).isShown()) { products.getChildAt(i).findViewById(R.id.l_add).performClick(); break; }
        // One line is added back after the two deletes, so with 5 to start there are 4.
        StandIn.await(() -> lines("1202").size() == count - 1);
        assertEquals(count - 1, lines("1202").size());
    }

    /** The products of a list, sorted. */
    private java.util.List<String> products(String list) {
        // The list is read in store "1". Sorting the product ids lets the comparison ignore the
        // order of items.
        return VelrivelServiceLists.getShoppingListItems(context, "1", list).toBlocking().single().getItems().stream()
                .map(i -> i.getProductId()).sorted().collect(java.util.stream.Collectors.toList());
    }

    /** Reorders the fulfilled order 1201 from the reorder screen's past-orders tab with the dialog's button; the list checkout opens with. */
    private ShoppingList reorder(int button) throws Exception {
        ReorderActivity screen = Robolectric.buildActivity(ReorderActivity.class).setup().get();
        ((androidx.viewpager2.widget.ViewPager2) screen.findViewById(R.id.view_pager2)).setCurrentItem(1, false);
        // orders_grid exists only once that tab's page is built, so it is null-checked before its
        // two rows are counted.
        StandIn.await(() -> screen.findViewById(R.id.orders_grid) != null && ((RecyclerView) screen.findViewById(R.id.orders_grid)).getChildCount() == 2);
        RecyclerView orders = screen.findViewById(R.id.orders_grid);
        // Row 1 is order 1201, as the order_id check below confirms.
        orders.getChildAt(1).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // peek leaves the started intent queued, and getNextStartedActivity then takes it.
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("1201", checkout.getStringExtra("order_id"));
        return checkout.getParcelableExtra("list", ShoppingList.class);
    }

    @Test
    public void aPastOrderIsReorderedIntoTheCurrentListAndIntoANewList() throws Exception {
        // A new empty list named Current becomes the last used list, so the current-list button
        // targets it.
        ShoppingList current = VelrivelServiceLists.postShoppingLists(context, Map.of("name", "Current", "store_id", "1")).toBlocking().single();
        Preferences.setLastUsedList(context, current);
        // Order lines give their product through getProduct().getId(), while list items use
        // getProductId(). Both are sorted so the two lists compare equal.
        java.util.List<String> ordered = lines("1201").stream().map(l -> l.getProduct().getId()).sorted().collect(java.util.stream.Collectors.toList());

        // Reordering into the current list must keep its id and leave exactly the order's products
        // in it, duplicates and counts included.
        ShoppingList into = reorder(R.id.btn_current_list_checkout);
        assertEquals(current.getId(), into.getId());
        assertEquals(ordered, products(current.getId()));

        // The new-list button must create a different list with the same products and make it the
        // last used list.
        ShoppingList created = reorder(R.id.btn_new_list_checkout);
        assertFalse(current.getId().equals(created.getId()));
        assertEquals(ordered, products(created.getId()));
        assertEquals(created.getId(), Preferences.getLastUsedList(context).getId());
    }
}
