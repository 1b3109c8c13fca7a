package com.velrivel.android.consumer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import androidx.fragment.app.Fragment;

import com.velrivel.android.consumer.fragments.circular.CircularPdfFragment;
import com.velrivel.android.consumer.fragments.coupons.CouponsShowcaseFragment;
import com.velrivel.android.consumer.fragments.offers.InStoreOffersFragment;
import com.velrivel.android.consumer.fragments.other.SpotsDialogFragment;
import com.velrivel.android.consumer.fragments.products.HomeFragment;
import com.velrivel.android.consumer.fragments.other.MoreMenuItemsFragment;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.DeepLinkHandler;
import com.velrivel.android.consumer.helper.GeofenceHelperManager;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.services.ShoppingListsService;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The app's hub: the main tabs in R.id.main under a bottom navigation, titled with the user's store. It keeps the
 * store's shopping lists for the tabs.
 */
public class MainActivity extends BaseActivity implements SpotsDialogFragment.OnCompleteListener {
    /** Set once the existing-order dialog was shown, so it is not shown again in this run. */
    public static boolean existingOrderFoundDialogShown;

    private BottomNavigationView navigation;
    private ShoppingListsService shoppingListsService;
    private ShoppingLists shoppingLists;
    private Subscription subscriptionStore;
    private Subscription subscriptionSettings;
    private final CompositeSubscription subscriptionsStoreSettings = new CompositeSubscription();
    private Tag scanGoFulfillmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        shoppingListsService = new ShoppingListsService(this);
        navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> showTab(item.getItemId()));
        Store store = Preferences.getUserStore(this);
        if (store != null) updateCurrentStore(store);
        else loadStore();
        openDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Store store = Preferences.getUserStore(this);
        if (store != null) updateCurrentStore(store);
        openDeepLink(intent);
    }

    /**
     * A link opened in the app (velrivel://…): a Scan &amp; Go link (the store's QR code) opens Scan &amp; Go, a
     * department's link (…/d/{id}[?params]) opens that department's showcase.
     */
    private void openDeepLink(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) return;
        Intent open = null;
        if (DeepLinkHandler.uriIsScanGo(uri.toString())) {
            open = new Intent(this, ScanGoPrompt.class);
        } else if ("/d/".equals(DeepLinkHandler.returnType(uri))) {
            open = new Intent(this, FragmentHolderActivity.class);
            open.putExtra("velrivel.is.deeplink", true);
            open.putExtra("velrivel.department.id", DeepLinkHandler.getSelectedTypeId(uri, "d"));
            open.putExtra("velrivel.deeplink.params", DeepLinkHandler.deeplinkGetTypeParams(uri));
        }
        if (open != null) startActivity(open);
    }

    /** Without a saved store: the signed-in user's store, else the session's. */
    private void loadStore() {
        Me me = Preferences.getUserMeSessions(this);
        Session session = Preferences.getSession(this) != null ? Preferences.getSession(this) : Preferences.getGuestSession(this);
        String storeId = me != null && !DataHelper.isNullOrEmpty(me.getSelectedStoreId()) ? me.getSelectedStoreId()
                : session != null ? session.getStoreId() : null;
        if (DataHelper.isNullOrEmpty(storeId)) return;
        subscriptionStore = VelrivelService.service(VelrivelServiceStores.getStore(this, storeId), this::updateCurrentStore, this::handleAlertDialog);
    }

    /** The More tab: the app's menu items (the store's locations among them), with the user's store, lists and Scan &amp; Go fulfilment type. */
    private Fragment moreMenu() {
        MoreMenuItemsFragment more = new MoreMenuItemsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("moreMenuItems", new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.more_menu_items))));
        Store store = Preferences.getUserStore(this);
        if (store != null) args.putString("storeId", store.getId());
        args.putParcelable("fulfillmentType", scanGoFulfillmentType);
        args.putParcelable("fragment.shopping.lists", shoppingLists);
        more.setArguments(args);
        return more;
    }

    private boolean showTab(int id) {
        Fragment tab = id == R.id.navigation_home ? new HomeFragment()
                : id == R.id.navigation_more ? moreMenu()
                : id == R.id.navigation_in_store_offers ? InStoreOffersFragment.Companion.newInstance()
                : id == R.id.navigation_coupons ? CouponsShowcaseFragment.newInstance(false, false, false, shoppingLists, false)
                : id == R.id.navigation_circular ? CircularPdfFragment.newInstance(false, null, null) : null;
        if (tab == null) return false;
        getSupportFragmentManager().beginTransaction().replace(R.id.main, tab).commit();
        return true;
    }

    /** Makes the store the user's, shows it and loads its lists. */
    public void updateCurrentStore(Store store) {
        if (store == null) return;
        Preferences.setUserStore(this, store);
        // With the store chosen, the stores near the user are fenced (when location may be read).
        GeofenceHelperManager.shared.addGeofence(false);
        setTitle(store.getName());
        showTab(navigation.getSelectedItemId());
        updateShoppingLists(null, true);
        loadStoreSettings(store.getId());
    }

    /**
     * The store's rewards, store-card and reward-history settings, which checkout, my card and the rewards screens read,
     * its fraud-prevention setting, which configures the fraud-prevention SDK, and its Scan &amp; Go fulfilment type,
     * which the More tab's Scan &amp; Go looks for open orders of (a More tab opened before it came is shown again).
     */
    private void loadStoreSettings(String storeId) {
        if (subscriptionSettings != null) subscriptionSettings.unsubscribe();
        subscriptionsStoreSettings.clear();
        subscriptionsStoreSettings.add(VelrivelService.service(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "fraud_prevention", null, storeId),
                spc -> AldabexEventManager.shared.getFraudPrevention(this, spc), this::handleAlertDialog));
        HashMap<String, String> scanGo = new HashMap<>();
        scanGo.put("identifier", "self_in_lane_pickup");
        subscriptionsStoreSettings.add(VelrivelService.service(VelrivelServiceStores.getTags(this, storeId, "fulfillment_type", scanGo), tags -> {
            for (Tag tag : tags.getItems()) if ("self_in_lane_pickup".equals(tag.getIdentifier())) scanGoFulfillmentType = tag;
            if (navigation.getSelectedItemId() == R.id.navigation_more) showTab(R.id.navigation_more);
        }, this::handleAlertDialog));
        subscriptionSettings = NetworkRequest.asyncZipTaskForThree(
                VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "rewards", null, storeId),
                VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "store_card", null, storeId),
                VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "reward_history", null, storeId), response -> {
                    Preferences.setRewardsSpc(this, response.object1);
                    Preferences.setStoreCardSpc(this, response.object2);
                    Preferences.setRewardHistorySpc(this, response.object3);
                }, this::handleAlertDialog);
    }

    /** Keeps the given lists, or with reload fetches the store's lists and its active list again. */
    public void updateShoppingLists(ShoppingLists lists, boolean reload) {
        Store store = Preferences.getUserStore(this);
        if (!reload || store == null) {
            shoppingLists = lists;
            return;
        }
        shoppingListsService.getShoppingList(store.getId(), (all, active) -> {
            shoppingLists = all;
            if (active != null) {
                Preferences.setActiveListId(this, active.getId());
                Preferences.setLastUsedList(this, active);
            }
        });
    }

    /** A guest signs in: their guest choices are dropped and the sign-in screen opens. */
    public void signIn() {
        DataHelper.clearPreferencesForSignOut(this);
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        return true;
    }

    /** The cart opens the active list, as on the other screens; the coupons tab's menu opens the clipped coupons. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_clipped_coupon) {
            startActivity(new Intent(this, CouponsShowcaseActivity.class).putExtra("mySpecialOffers", true)
                    .putExtra("couponPointsTitle", getString(R.string.lbl_my_clipped_coupons)));
            return true;
        }
        if (item.getItemId() != R.id.action_cart) return super.onOptionsItemSelected(item);
        Intent intent = new Intent(this, ListDetailsActivity.class);
        ShoppingList list = DataHelper.getActiveShoppingList(this, shoppingLists);
        if (list != null) intent.putExtra("list", list);
        startActivity(intent);
        return true;
    }

    /** Products were put on the list from the circular's hotspot: the lists are fetched again. */
    @Override
    public void onComplete(Integer cartQuantity) {
        updateShoppingLists(null, true);
    }

    @Override
    protected void onDestroy() {
        shoppingListsService.cancel();
        if (subscriptionStore != null) subscriptionStore.unsubscribe();
        if (subscriptionSettings != null) subscriptionSettings.unsubscribe();
        subscriptionsStoreSettings.clear();
        super.onDestroy();
    }
}
