/*
 * Drives the scanning screens under Robolectric, every test at a height of 1000dp, with real
 * barcode images. decoded prints a code with ZXing's writer and reads it back with its reader.
 * scan uses reflection to hand that result to the private callback field of the screen's
 * BarcodeView, where a camera decode would land. Tests then check the screen, Preferences, and the
 * orders or lists read back from the server. activeList prepares a list with one product, stored
 * as both the active and the last used list, for the list scanner and one-click checkout tests.
 */
package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.settle;
import static com.velrivel.android.consumer.StandIn.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment;
import com.velrivel.android.consumer.fragments.scango.ScanGoCheckoutScreenFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.StoreUpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Scanning and Scan &amp; Go through the real screens against the stand-in. The camera is a device: a code reaches the
 * screen's own barcode callback (the one its scanner view holds) as ZXing's decode of a printed code's image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ScanTest {
    /**
     * A 12-digit code that the tests encode as CODE_128.
     */
    private static final String GALA_APPLES_UPC = "041230001002";
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = StandIn.signIn();
    }

    /** Prints the code as an image and decodes that image with ZXing, as the scanner view's decoder does. */
    static BarcodeResult decoded(String text, BarcodeFormat format) throws Exception {
        // QR codes get a square 300x300 area and linear codes a wide 300x120 one; the writer
        // decides the final matrix size.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        // Row-major pixels: for w = 300, module (x = 5, y = 2) goes to index 2*300+5 = 605. Set
        // modules are black, the rest white.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        // If ZXing cannot read the image back, decode throws and the test fails. The result
        // carries no camera source data, which is null.
        return new BarcodeResult(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))), null);
    }

    /** Hands the decoded code to the callback that the screen gave its scanner view. */
    static void scan(View root, int scannerId, String text, BarcodeFormat format) throws Exception {
        // Searches from the given root, so the caller chooses the window or a fragment's content
        // view.
        BarcodeView view = ((DecoratedBarcodeView) root.findViewById(scannerId)).getBarcodeView();
        // Reads the private field. If the screen has set no callback, the field is null and the
        // call fails.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(decoded(text, format));
        // Settles so the screen has handled the code before the caller's next check.
        settle();
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // Only fragments added directly to the activity's manager are searched, not nested ones;
        // returns the first match or null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void scanAndGoStartsFromTheStoreQrCodeScansIntoTheOrderShowsTheTotalAndChecksOut() throws Exception {
        ScanGoPrompt screen = Robolectric.buildActivity(ScanGoPrompt.class).setup().get();
        settle();
        screen.findViewById(R.id.btn_scan_go_start).performClick();
        settle();
        // The store QR code is delivered through the whole window, where the prompt's scanner
        // sits.
        scan(screen.getWindow().getDecorView(), R.id.zxing_barcode_scanner, "https://marinosmarket.example/scanandgo?store_id=1", BarcodeFormat.QR_CODE);
        // Both the order in Preferences and the Scan & Go bottom bar must exist before the checks
        // go on.
        StandIn.await(() -> Preferences.getEditOrder(context) != null && screen.findViewById(R.id.scan_bottom_nav) != null);
        settle();
        assertTrue(Preferences.getGeoFence(context));
        Order order = Preferences.getEditOrder(context);
        // The order created by the scan has fulfillment type "3".
        assertEquals("3", order.getFulfillmentTypeId());

        // Once Scan & Go has started, the scanner is found inside the content view.
        scan(screen.findViewById(R.id.content), R.id.zxing_barcode_scanner, GALA_APPLES_UPC, BarcodeFormat.CODE_128);
        TextView total = screen.findViewById(R.id.content).findViewById(R.id.total);
        StandIn.await(() -> total.getVisibility() == View.VISIBLE);
        Order placed = VelrivelServiceOrders.getOrderById(context, order.getId()).toBlocking().single();
        // The total shown must be the server's estimated total string, not one computed on the
        // device.
        assertEquals(placed.getEstimatedTotal(), total.getText().toString());

        // Checkout in the bottom bar shows the checkout fragment, which must repeat the same total
        // and list the scanned product.
        screen.findViewById(R.id.scan_bottom_nav).findViewById(R.id.checkout).performClick();
        settle();
        ScanGoCheckoutScreenFragment checkout = fragment(screen, ScanGoCheckoutScreenFragment.class);
        assertNotNull(checkout);
        assertEquals(placed.getEstimatedTotal(), ((TextView) checkout.requireView().findViewById(R.id.total)).getText().toString());
        assertTrue(AppStart.texts(screen).contains("Gala Apples"));
        checkout.requireView().findViewById(R.id.checkout).performClick();
        Intent next = shadowOf((Activity) screen).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), next.getComponent().getClassName());
        // The CheckoutActivity intent carries the edit type "MOBILE_SCAN_N_GO" and the same order.
        assertEquals("MOBILE_SCAN_N_GO", next.getStringExtra("editordertype"));
        assertEquals(order.getId(), ((Order) next.getParcelableExtra("order")).getId());
    }

    @Test
    public void anotherStoresQrCodeOffersToChangeTheStoreAndAnyOtherCodeIsRefused() throws Exception {
        ScanGoPrompt screen = Robolectric.buildActivity(ScanGoPrompt.class).setup().get();
        settle();
        screen.findViewById(R.id.btn_scan_go_start).performClick();
        settle();
        View root = screen.getWindow().getDecorView();
        scan(root, R.id.zxing_barcode_scanner, "https://marinosmarket.example/scanandgo?store_id=2", BarcodeFormat.QR_CODE);
        Intent other = shadowOf((Activity) screen).getNextStartedActivity();
        // A QR code for another store starts StoreUpdateDialog with that store's id and the update
        // flag set.
        assertEquals(StoreUpdateDialog.class.getName(), other.getComponent().getClassName());
        assertEquals("2", other.getStringExtra("store.id"));
        assertTrue(other.getBooleanExtra("SHOW_UPDATE_STORE_DIALOG", false));
        // An added query parameter must not change the store id read from the link.
        scan(root, R.id.zxing_barcode_scanner, "https://marinosmarket.example/scanandgo?store_id=2&source=door", BarcodeFormat.QR_CODE);
        assertEquals("2", shadowOf((Activity) screen).getNextStartedActivity().getStringExtra("store.id"));
        scan(root, R.id.zxing_barcode_scanner, GALA_APPLES_UPC, BarcodeFormat.CODE_128);
        Intent refused = shadowOf((Activity) screen).getNextStartedActivity();
        assertEquals("Invalid barcode", refused.getStringExtra("TITLE"));
        // The default here is true, so this passes only if the refusal sets the flag to false
        // explicitly.
        assertTrue(!refused.getBooleanExtra("SHOW_UPDATE_STORE_DIALOG", true));
        // No store code was accepted, so the geofence flag stays unset.
        assertTrue(!Preferences.getGeoFence(context));
    }

    @Test
    public void theScannerHolderAddsAScannedProductAndHandsBackTheLists() throws Exception {
        // Camera permission is granted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerHolder holder = Robolectric.buildActivity(ScannerHolder.class).setup().get();
        settle();
        scan(holder.getWindow().getDecorView(), R.id.divided_barcode_scanner, "000000004011", BarcodeFormat.CODE_128);
        TextView last = holder.findViewById(R.id.divided_last_item);
        // The product name arrives after a server lookup, so the last-item text is waited on.
        StandIn.await(() -> last.getText().toString().startsWith("Organic Bananas"));
        String listId = Preferences.getActiveListId(context);
        // finish() is called directly; the result intent must then hand back the lists, with the
        // active list first, and RESULT_OK.
        holder.finish();
        ShoppingLists lists = shadowOf((Activity) holder).getResultIntent().getParcelableExtra("lists");
        assertEquals(listId, lists.getItems().get(0).getId());
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) holder).getResultCode());
    }

    @Test
    public void aDepartmentLinkOpensItsShowcaseAndAScanAndGoLinkOpensScanAndGo() throws Exception {
        // A department link on MainActivity starts FragmentHolderActivity; the intent is replayed
        // to build it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("velrivel://shop/d/11?sort=name"))).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), next.getComponent().getClassName());
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, next).setup().get();
        StandIn.await(() -> fragment(holder, ProductShowcaseFragment.class) != null);
        // The showcase fragment's "department" argument must carry the id from the link path,
        // "11".
        Department department = fragment(holder, ProductShowcaseFragment.class).requireArguments().getParcelable("department");
        assertEquals("11", department.getId());
        StandIn.settle(() -> StandIn.shows(holder, "Organic Bananas"));
        StandIn.assertShows(holder, "Organic Bananas");

        // A scanandgo link on MainActivity opens the Scan & Go prompt instead.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("velrivel://scanandgo?store_id=1"))).setup().get();
        assertEquals(ScanGoPrompt.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A list with Gala Apples, made the active and last used list. */
    private ShoppingList activeList() {
        ShoppingList list = VelrivelServiceLists.postShoppingLists(context, values("name", "Scanned", "store_id", "1")).toBlocking().single();
        // Adds product "1002", the Gala Apples item, with quantity 1 to the new list on the
        // server.
        VelrivelServiceLists.postShoppingListItem(context, values("product_id", "1002", "quantity", "1", "shopping_list_id", list.getId(), "store_id", "1")).toBlocking().single();
        Preferences.setActiveListId(context, list.getId());
        // The stored user is updated so its last used list matches the active list id.
        Me me = Preferences.getUserMeSessions(context);
        me.setLastUsedShoppingListId(list.getId());
        Preferences.setUserMeSessions(context, me);
        // Camera permission is granted here, before any scanner screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return list;
    }

    private List<ShoppingListItem> items(ShoppingList list) {
        // The items of the list for store "1", read from the server.
        return VelrivelServiceLists.getShoppingListItems(context, "1", list.getId()).toBlocking().single().getItems();
    }

    @Test
    public void aScannedProductJoinsTheListAndItsQuantityChangesAndItIsRemovedInTheCart() throws Exception {
        ShoppingList list = activeList();
        ScannerActivity screen = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        settle();
        View root = screen.getWindow().getDecorView();
        scan(root, R.id.barcode_scanner, "999999999999", BarcodeFormat.CODE_128);
        // An unknown code shows the alert and adds nothing.
        assertEquals("Product not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        scan(root, R.id.barcode_scanner, "000000004011", BarcodeFormat.CODE_128);
        // After the bananas scan the list has 2 items, and the quantity label starts with "2": one
        // apple plus one banana.
        StandIn.await(() -> items(list).size() == 2 && ((TextView) screen.findViewById(R.id.quantity)).getText().toString().startsWith("2"));
        settle();
        RecyclerView rows = screen.findViewById(R.id.list_items);
        // Bananas are expected at adapter position 0, ahead of the apples already on the list.
        View bananas = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Organic Bananas", ((TextView) bananas.findViewById(R.id.name)).getText().toString());
        bananas.findViewById(R.id.l_quantity).performClick();
        bananas.findViewById(R.id.qty_add).performClick();
        StandIn.await(() -> ((TextView) screen.findViewById(R.id.quantity)).getText().toString().startsWith("3"));
        // Picks the item with product id "1001" whatever order the server returns the two items
        // in.
        assertEquals(2.0, items(list).get(0).getProduct().getId().equals("1001") ? items(list).get(0).getQuantity() : items(list).get(1).getQuantity(), 0);

        // One click on qty_remove is expected to drop the bananas line entirely, leaving only
        // product "1002" on the server and one row in the adapter.
        bananas.findViewById(R.id.qty_remove).performClick();
        StandIn.await(() -> items(list).size() == 1);
        settle();
        assertEquals("1002", items(list).get(0).getProduct().getId());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void oneClickCheckoutPlacesTheScannedListWithTheSavedCardAndTheFirstFreeSlot() throws Exception {
        ShoppingList list = activeList();
        // Saves a card for the user with the "payeezy" provider before the screen opens, so
        // one-click checkout has a card to use.
        VelrivelServiceUsers.postPaymentMethodsId(context, Preferences.getUserMeSessions(context).getId(), "payeezy",
                values("card_number", "4111111111111111", "exp_month", "12", "exp_year", "2031", "billing_name", "Alex Shopper")).toBlocking().single();
        ScannerActivity screen = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The one-click panel shows only after the screen has loaded, so the slot is read after it
        // is visible.
        StandIn.await(() -> screen.findViewById(R.id.l_one_click_checkout).getVisibility() == View.VISIBLE);
        String slot = ((TextView) screen.findViewById(R.id.one_click_slot)).getText().toString();
        // The slot text must read as a pick-up time followed by " using " and the card; the
        // message prints the text.
        assertTrue(slot, slot.startsWith("Pick Up ") && slot.contains(" using "));

        screen.findViewById(R.id.btn_one_click_checkout).performClick();
        StandIn.await(() -> shadowOf((Activity) screen).peekNextStartedActivity() != null);
        Intent next = shadowOf((Activity) screen).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), next.getComponent().getClassName());
        // The order from the confirmation intent is read back from the server, which must show it
        // as user_placed and tied to the scanned list.
        Order placed = VelrivelServiceOrders.getOrderById(context, ((Order) next.getParcelableExtra("order")).getId()).toBlocking().single();
        assertEquals("user_placed", placed.getStatus());
        assertEquals(list.getId(), ((ShoppingList) next.getParcelableExtra("list")).getId());
    }
}
