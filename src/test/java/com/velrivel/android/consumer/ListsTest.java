/*
 * Runs the shopping list and cart screens against the server that StandIn.server() starts, signed
 * in as the shopper. setUp creates the list "Weekly" with two products at store 1 and makes it the
 * active list. Each test opens ListDetailsActivity through cart, acts on its rows, and waits with
 * StandIn.await until the screen or the server's copy of the list (serverItems) changes. The
 * h1000dp qualifier makes the screen tall, so the rows are laid out and row can fetch them by
 * position.
 */
package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.settle;
import static com.velrivel.android.consumer.AppStart.texts;
import static com.velrivel.android.consumer.StandIn.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The shopping lists and the cart, through the real screens against the stand-in server, as the signed-in shopper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ListsTest {
    private Context context;
    /**
     * A new list made in each setUp, so tests do not see each other's changes.
     */
    private ShoppingList list;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = StandIn.signIn();
        list = VelrivelServiceLists.postShoppingLists(context, values("name", "Weekly", "store_id", "1")).toBlocking().single();
        VelrivelServiceLists.postShoppingListItem(context, values("product_id", "1002", "quantity", "1", "shopping_list_id", list.getId(), "store_id", "1")).toBlocking().single();
        VelrivelServiceLists.postShoppingListItem(context, values("product_id", "1001", "quantity", "1", "shopping_list_id", list.getId(), "store_id", "1")).toBlocking().single();
        // Making it the active list is what the first test expects to still hold after the list is
        // opened.
        Preferences.setActiveListId(context, list.getId());
    }

    private List<ShoppingListItem> serverItems() {
        // Fetched again on each call, so awaits that poll it see the server's current state.
        return VelrivelServiceLists.getShoppingListItems(context, "1", list.getId()).toBlocking().single().getItems();
    }

    private ListDetailsActivity cart(Intent intent) throws InterruptedException {
        // setClass points any Intent, empty or taken from another screen, at ListDetailsActivity;
        // settle then lets its requests answer.
        ListDetailsActivity screen = Robolectric.buildActivity(ListDetailsActivity.class, intent.setClass(context, ListDetailsActivity.class)).setup().get();
        settle();
        return screen;
    }

    private static View row(Activity screen, int position) {
        RecyclerView items = screen.findViewById(R.id.list_items);
        // findViewHolderForAdapterPosition finds only rows that are laid out, which is what the
        // tall screen qualifier is for.
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void myListsShowAndOneOpensAsTheActiveList() throws Exception {
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();
        settle();
        assertTrue(texts(lists).contains("Weekly"));
        ((LinearLayout) lists.findViewById(R.id.lists)).getChildAt(0).performClick();
        // The first row of the lists layout is "Weekly"; the Intent it starts is taken and used to
        // build the list screen.
        Intent opened = shadowOf(lists).getNextStartedActivity();
        ListDetailsActivity screen = cart(opened);
        assertEquals("Weekly", screen.getTitle().toString());
        assertTrue(texts(screen).contains("Gala Apples"));
        assertEquals(list.getId(), Preferences.getActiveListId(context));
    }

    @Test
    public void anItemsQuantityAndCrossingChangeTheTotalsAndAnItemIsRemoved() throws Exception {
        ListDetailsActivity screen = cart(new Intent().putExtra("list_id", list.getId()));
        String total = text(screen, R.id.list_total);
        // Tapping the quantity area brings up the row's plus and minus controls before qty_add is
        // pressed.
        row(screen, 0).findViewById(R.id.l_quantity).performClick();
        row(screen, 0).findViewById(R.id.qty_add).performClick();
        // A change in the total marks the server's answer as arrived.
        StandIn.await(() -> !text(screen, R.id.list_total).equals(total));
        assertEquals(2.0, serverItems().get(0).getQuantity(), 0);
        // Item counts: 2 of the first item plus 1 of the second gives "3 items".
        assertEquals("3 items", text(screen, R.id.list_quantity));
        row(screen, 0).findViewById(R.id.l_check).performClick();
        // Crossing off the first row, quantity 2, drops the count to "1 items": crossed items are
        // left out.
        StandIn.await(() -> text(screen, R.id.list_quantity).equals("1 items"));
        assertTrue(serverItems().get(0).getIsCrossed());
        String crossed = text(screen, R.id.list_total);
        row(screen, 1).findViewById(R.id.l_quantity).performClick();
        // Removing the second row, at quantity 1, deletes it from the server and from the adapter,
        // leaving one item.
        row(screen, 1).findViewById(R.id.qty_remove).performClick();
        StandIn.await(() -> !text(screen, R.id.list_total).equals(crossed));
        assertEquals(1, serverItems().size());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.list_items)).getAdapter().getItemCount());
    }

    @Test
    public void anItemTakesANoteAndASubstitutionPreference() throws Exception {
        // The whole ShoppingList is passed here, while the other tests pass only "list_id"; the
        // screen is expected to open from either.
        ListDetailsActivity screen = cart(new Intent().putExtra("list", list));
        row(screen, 0).findViewById(R.id.l_quantity).performClick();
        row(screen, 0).findViewById(R.id.qty_label).performClick();
        // Tapping the quantity label opened an AlertDialog, whose note field takes the text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.item_note)).setText("Ripe ones");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "Ripe ones".equals(serverItems().get(0).getNote()));
        row(screen, 0).findViewById(R.id.substitution).performClick();
        settle();
        // The substitution sheet is expected as the manager's second fragment.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(1);
        LinearLayout choices = sheet.getDialog().findViewById(R.id.items);
        assertEquals("Best match", ((TextView) choices.getChildAt(1)).getText().toString());
        choices.getChildAt(1).performClick();
        // Choosing "Best match" is expected to store substitution type id "2" on the server.
        StandIn.await(() -> "2".equals(serverItems().get(0).getSubstitutionTypeId()));
        // settle lets the row bind again before its texts are checked.
        settle();
        assertEquals("Best match", ((TextView) row(screen, 0).findViewById(R.id.substitution)).getText().toString());
        assertEquals("Ripe ones", ((TextView) row(screen, 0).findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void fromTheOrderReviewTheButtonGoesBackToCheckoutWithTheList() throws Exception {
        // With "from_order_review" the checkout button finishes the screen with RESULT_OK and the
        // list; without it, the next test expects CheckoutActivity to start.
        ListDetailsActivity screen = cart(new Intent().putExtra("from_order_review", true).putExtra("list_id", list.getId()));
        screen.findViewById(R.id.btn_checkout).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(list.getId(), ((ShoppingList) shadowOf(screen).getResultIntent().getParcelableExtra("list")).getId());
    }

    @Test
    public void theListGoesOnToCheckoutWithTheList() throws Exception {
        ListDetailsActivity screen = cart(new Intent().putExtra("list_id", list.getId()));
        screen.findViewById(R.id.btn_checkout).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(list.getId(), ((ShoppingList) started.getParcelableExtra("list")).getId());
    }
}
