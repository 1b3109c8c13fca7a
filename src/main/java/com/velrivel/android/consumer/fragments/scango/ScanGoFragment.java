/*
 * Hosts the scan-and-go flow. It works out the store, an optional loyalty card and a checkout
 * config from its arguments and stored preferences, and obtains an open order. It then swaps
 * scanner, list, search and checkout screens into R.id.content from a bottom navigation bar.
 * Depending on the arguments, onCreateView uses a passed order, creates one with a given
 * fulfillment type, looks up the in-lane pickup fulfillment type first, or loads tags,
 * recommendation config and shopping lists before creating one; guests may first need a guest user
 * and session. Network calls share one subscription field and one progress hud. setOrder stores
 * the order in the field and in Preferences, and setupView does nothing until getOrder finds one.
 */
package com.velrivel.android.consumer.fragments.scango;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceTags;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.databinding.ActivityScangoBinding;
import com.velrivel.android.consumer.databinding.DialogMaterialBinding;
import com.velrivel.android.consumer.fragments.lists.ListDetailsFragment;
import com.velrivel.android.consumer.fragments.other.ScannerFragment;
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment;
import com.velrivel.android.consumer.fragments.store_card.StoreCardLookUpFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.CloudFirestoreManager;
import com.velrivel.android.consumer.utils.Listeners;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import rx.Subscription;

/**
 * Purpose - This class is a entry point for all the scan and go functionality.
 * This is displayed by Bottom Navigation View
 */
public class ScanGoFragment extends Fragment implements Listeners.OnFragmentInteractionListener {

    /**
     * The one progress hud of the screen; each step dismisses it through Theme.hudDismiss before
     * creating a new one, so only one spinner is shown at a time.
     */
    private KProgressHUD hud;
    /**
     * Holds the network call in flight; most request methods unsubscribe it before assigning a new
     * call, so a newer request cancels the callbacks of an older one.
     */
    private Subscription subscription;
    /**
     * Weak reference to the hosting activity, read again on every use; its get() can return null
     * once the activity is gone, which setOrder checks.
     */
    private WeakReference<Context> mContext;
    private View rootView;

    private Order order;
    private Me me;
    private ShoppingList shoppingList;
    /**
     * Filled by init or createShoppingListIfNeeded; its first item stands in for shoppingList
     * whenever that list is null or has no id.
     */
    private ShoppingLists shoppingLists = null;
    private Tags fulfillmentTypes;
    private ServiceProviderConfigurations spcStoreProductRecommendation;
    /**
     * Empty until set from the arguments or from the matching fulfillment tag; createOrder sends
     * it as fulfillment_type_id.
     */
    private String fulfillmentTypeId = "";

    /**
     * Chosen in onCreateView: the user store id first, then the guest-selected store id, then the
     * stored Me's selected store id, else null.
     */
    private String storeId;
    /**
     * Card number from the card_add argument, or empty; when non-empty, setOrder attaches it to
     * each order it stores.
     */
    private String loyaltyId;

    /**
     * Set by the fragment result listener and passed to ListDetailsFragment; the list tab and
     * changeFragment reset it to null after opening the list, so it is passed on once.
     */
    private String productId;
    /**
     * Checkout config parsed from the config argument, or null when that argument is absent; it is
     * passed on to child screens as a string.
     */
    private JsonObject config;
    /**
     * Static copy of the bottom bar so disableBottomNav can reach it without an instance; it
     * points to the bar of the latest onCreateView.
     */
    private static BottomNavigationView scanBottomNav;

    /**
     * Kept after updateFirestoreIfDocExists creates it, so that onDestroy can remove its listener.
     */
    private CloudFirestoreManager cloudFirestoreManager;
    private ActivityScangoBinding binding;

    public ScanGoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes results sent under "requestKey" by another fragment in the same parent manager;
        // the product id is kept until the next list screen is opened.
        getParentFragmentManager().setFragmentResultListener("requestKey", this, (requestKey, bundle) -> {
            String value = bundle.getString("productIdKey");
            productId = value;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            // A view kept from an earlier onCreateView may still be attached to its old parent, so
            // it is detached before a new binding is inflated.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            binding = ActivityScangoBinding.inflate(inflater, container, false);
            rootView = binding.getRoot();
        } catch (InflateException e) {
            e.printStackTrace();
        }

        Logger.i("ScanGoFragment.class");
        // The activity is read only here; later calls that need a context go through this
        // reference.
        mContext = new WeakReference<>(getActivity());

        me = Preferences.getUserMeSessions(mContext.get());

        // Takes the user store when one is saved, else the guest-selected store, else null; each
        // preference is read twice, once for the test and once for the value.
        Store selectedStore = Preferences.getUserStore(mContext.get()) != null ? Preferences.getUserStore(mContext.get()) : Preferences.getGuestSelectedStore(mContext.get()) != null ? Preferences.getGuestSelectedStore(mContext.get()) : null;
        storeId = selectedStore != null ? selectedStore.getId() : me != null ? me.getSelectedStoreId() : null;
        // When the card_add argument is missing, loyaltyId becomes an empty string, not null, so
        // the later isNullOrEmpty test skips addStoreCard.
        loyaltyId = getArguments() != null && getArguments().getString("card_add") != null ? getArguments().getString("card_add") : "";
        config = getCheckOutConfig();

        //For Zebra, remove the scan and exit items from the Bottom nav
        if (DataHelper.isEMDKAvailable()) {
            binding.scanBottomNav.getMenu().removeItem(R.id.scan);
            binding.scanBottomNav.getMenu().removeItem(R.id.exit);


        }

        // Tint the checked and enabled item with the primary color, all other items gray
        final int[] colors = new int[]{
                Theme.getPrimaryColor(),
                Theme.grayDarkerColor,
                Theme.grayDarkerColor,
                Theme.grayDarkerColor
        };

        // ColorStateList uses the first state set that matches, in array order. An enabled,
        // checked item gets the primary color; each other combination matches a later row and gets
        // the gray color at the same index.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, //enabled, checked
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, //enabled, unchecked
                new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, //disabled, unchecked
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked} //disabled, checked
        };

        scanBottomNav = rootView.findViewById(R.id.scan_bottom_nav);
        binding.scanBottomNav.setItemIconTintList(new ColorStateList(states, colors));
        binding.scanBottomNav.setItemTextColor(new ColorStateList(states, colors));

        // With a list argument there are three routes: a passed order is used as is, a passed
        // fulfillment type id creates an order (signed-in user) or first checks guest checkout
        // (guest), and otherwise non-EMDK devices look up the pickup fulfillment type. Without a
        // list, init loads everything first.
        if (getArguments() != null && getArguments().getParcelable("list") != null) {
            shoppingList = getArguments().getParcelable("list");

            if (getArguments().getParcelable("order") != null) {
                order = getArguments().getParcelable("order");
                if (order != null)
                    setOrder(order);
                // setupView runs even when the passed order is null; it then does nothing, because
                // getOrder finds no order.
                setupView();
            } else if (getArguments().getString("order.fulfillment_type_id") != null) {
                fulfillmentTypeId = getArguments().getString("order.fulfillment_type_id");

                if (!Preferences.getGuestLogin(mContext.get())) {
                    createOrder(fulfillmentTypeId);
                } else {
                    checkGuestCheckoutEnabled();
                }
            } else {
                if (!DataHelper.isEMDKAvailable()) {
                    fulfillmentTypeId();
                }

            }
        } else {
            init();
        }
        // Registered on every onCreateView, after the branches above have only started their
        // requests, so the back key is handled before any order exists.
        handleBackPressListener();
        return rootView;
    }

    /**
     * Consumes the back key while an order is open
     */
    private void handleBackPressListener() {
        // The view must be focusable in touch mode and hold focus, or key events never reach this
        // listener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key while getOrder finds an order; with no
                // order, false lets the activity handle back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && getOrder() != null) {
                    // handle back button
                    return true;
                }
                return false;
            }
        });
    }

    private void fulfillmentTypeId() {
        if (subscription != null) subscription.unsubscribe();
        Theme.hudDismiss(hud);

        // Not cancellable, so the user can't dismiss the spinner while the fulfillment types load.
        hud = KProgressHUD.create(mContext.get()).setLabel(getResources().getString(R.string.hud_load_fulfillment_types)).setCancellable(false).show();

        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", storeId);
        params.put("identifier", "self_in_lane_pickup");

        subscription = VelrivelService.service(VelrivelServiceStores.getTags(mContext.get(), storeId, "fulfillment_type", params), tags -> {
            Theme.hudDismiss(hud);

            // Each tag whose identifier is self_in_lane_pickup starts createOrder; with several
            // matches, each call cancels the order request started before it. With no match, the
            // hud is gone and no order is created.
            for (Tag tag : tags.getItems()) {
                if (tag.getIdentifier().equals("self_in_lane_pickup")) {
                    fulfillmentTypeId = tag.getId();
                    createOrder(fulfillmentTypeId);
                }
            }
        }, e -> {
            Theme.hudDismiss(hud);
            AlertDialogs.showToast(mContext.get(), e.getMessage());
        });
    }

    public static Fragment newInstance(ShoppingList shoppingList, Order order, String fulfillmentTypeId, String checkoutConfig, boolean goToList, String cardAdd, String cartImportData) {
        Bundle args = new Bundle();
        ScanGoFragment fragment = new ScanGoFragment();

        args.putParcelable("list", shoppingList);
        // Null or empty values are left out, so onCreateView's getString and getParcelable checks
        // see them as absent.
        if (order != null) args.putParcelable("order", order);
        if (!DataHelper.isNullOrEmpty(fulfillmentTypeId)) args.putString("order.fulfillment_type_id", fulfillmentTypeId);
        if (!DataHelper.isNullOrEmpty(checkoutConfig)) args.putString("config", checkoutConfig);
        if (!DataHelper.isNullOrEmpty(cardAdd)) args.putString("card_add", cardAdd);
        fragment.setArguments(args);
        // args is the Bundle already passed to setArguments, so these two entries still reach
        // getArguments().
        args.putBoolean("goToList", goToList);
        args.putString("scannedData", cartImportData);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs getOrder to return an order; otherwise only the hud is dismissed. Each list choice
     * below uses shoppingList when it has an id, else the first item of shoppingLists, so one of
     * the two must be available.
     */
    public void setupView() {
        Theme.hudDismiss(hud);

        if (getOrder() != null) {
            // A missing config or missing key counts as false.
            JsonElement showStoreCardOnScangoScreen = config != null && config.has("should_show_store_card_pop_up") ? config.get("should_show_store_card_pop_up") : null;
            boolean shouldShowStoreCardPopup = showStoreCardOnScangoScreen != null && showStoreCardOnScangoScreen.getAsBoolean();
            // The store card prompt appears for guests, or for a signed-in user whose Me has no
            // store card number; in both cases only on non-EMDK devices with the config flag set.
            if (Preferences.getGuestLogin(mContext.get()) && !DataHelper.isEMDKAvailable() && shouldShowStoreCardPopup)
                showStoreCardPopUp();
            else if (me != null && DataHelper.isNullOrEmpty(me.getStoreCardNumber()) && !DataHelper.isEMDKAvailable() && shouldShowStoreCardPopup)
                showStoreCardPopUp();

            // A closed order opens no screen here. An open order opens the list screen with the
            // scanned data on EMDK devices and the camera scanner elsewhere.
            if (!getOrder().isClosedScanGo()) {
                if (DataHelper.isEMDKAvailable()) {
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, ListDetailsFragment.newInstance(shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId()) ? shoppingList : shoppingLists.getItems().get(0), order, productId, getCheckOutConfigToString(config), this.getArguments().getString("scannedData", ""), false)).commit();
                } else {
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, ScannerFragment.newInstance(false, order, getCheckOutConfigToString(config), shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId()) ? shoppingList : shoppingLists.getItems().get(0))).commit();
                }
            }
            // When goToList is true, the list screen replaces the screen committed just above, and
            // the list tab is marked selected.
            if (getArguments() != null && getArguments().containsKey("goToList") && getArguments().getBoolean("goToList", false)) {
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, ListDetailsFragment.newInstance(shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId()) ? shoppingList : shoppingLists.getItems().get(0), order, productId, getCheckOutConfigToString(config), "", false)).commit();
                goToTabList();
            }

            binding.scanBottomNav.setOnItemSelectedListener((MenuItem menuItem) -> {
                int id = menuItem.getItemId();

                // The id selected before this tap; returning true below makes the tapped item the
                // new selection.
                int selectedItemId = binding.scanBottomNav.getSelectedItemId();

                // For bottom navigation bar, avoid re-selection of same tab
                if (selectedItemId == id) {

                    // Tapping the selected tab again only reacts for exit, so the exit prompt
                    // still appears on a second tap.
                    if (id == R.id.exit) {
                        Logger.i("exit()");
                        showExitConfirmationDialog();
                    }
                    return true;
                } else if (id == R.id.search) {
                    Logger.i("R.id.search");

                    requireActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, ProductShowcaseFragment.newInstance(shoppingLists, spcStoreProductRecommendation, fulfillmentTypes))
                            .commit();
                } else if (id == R.id.scan) {
                    // Scan, list and checkout open nothing for a closed order, but the tab is
                    // still marked selected because the listener returns true.
                    if (!getOrder().isClosedScanGo()) {
                        requireActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content, ScannerFragment.newInstance(false, order, getCheckOutConfigToString(config), shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId()) ? shoppingList : shoppingLists.getItems().get(0)))
                                .commit();
                    }
                } else if (id == R.id.list) {
                    if (!getOrder().isClosedScanGo()) {
                        requireActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content, ListDetailsFragment.newInstance(shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId()) ? shoppingList : shoppingLists.getItems().get(0), order, productId, getCheckOutConfigToString(config), "", false))
                                .commit();
                        productId = null;
                    }
                } else if (id == R.id.checkout) {
                    Logger.i("R.id.checkout");
                    if (!getOrder().isClosedScanGo()){
                        requireActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content, ScanGoCheckoutScreenFragment.newInstance(shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId()) ? shoppingList : shoppingLists.getItems().get(0), order, getCheckOutConfigToString(config), storeId, false))
                                .commit();
                    }
                } else if (id == R.id.exit) {
                    Logger.i("exit()");
                    showExitConfirmationDialog();
                }

                return true;
            });
        }
    }

    /**
     * The no button only closes the dialog; yes runs exit.
     */
    private void showExitConfirmationDialog() {
        new AlertDialog.Builder(mContext.get())
                .setTitle(R.string.dialog_scan_go_exit_confirmation)
                .setPositiveButton(getResources().getString(R.string.yes), (dialog, i) -> exit())
                .setNegativeButton(getResources().getString(R.string.no), (dialog, i) -> {
                })
                .create()
                .show();
    }

    /**
     * Runs only when the parsed config has firebase_enabled set to true and the device is not an
     * EMDK device. The config is read again from the arguments here, not taken from the config
     * field.
     */
    private void updateFirestoreIfDocExists(Object... data) {
        JsonObject config = getCheckOutConfig();
        JsonElement firebaseFlag = config.has("firebase_enabled") ? config.get("firebase_enabled") : null;
        if (firebaseFlag != null && firebaseFlag.getAsBoolean() && !DataHelper.isEMDKAvailable()) {
            // A new manager is created on every call; when it can't be created, the update is
            // skipped and the field holds null.
            cloudFirestoreManager = CloudFirestoreManager.newInstance(getActivity());
            if (cloudFirestoreManager == null) {
                Log.d("ScanGoFragment", "updateFirebaseTicketPaymentSourceAndStatus - Unable to create cloudFirestoreManager!!");
                return;
            }

            cloudFirestoreManager.updateDocIfExists(data);
        }
    }

    private String getCheckOutConfigToString(JsonObject config) {
        // Null in, null out; child screens get null when no config was passed.
        return config != null ? config.toString() : null;
    }

    private JsonObject getCheckOutConfig() {
        // A new Gson parse on each call; without the config argument the result is null.
        if (getArguments() != null && getArguments().containsKey("config"))
            return new Gson().fromJson(getArguments().getString("config"), JsonObject.class);

        return null;
    }

    /**
     * Clears the stored order under its raw key and through setEditOrder before finishing, so a
     * later screen does not find it. Guests also have their session deleted, which runs in the
     * background.
     */
    private void exit() {
        Preferences.deleteValue(mContext.get(), "velrivel.EDIT_ORDER");
        Preferences.setEditOrder(mContext.get(), null);
        if (Preferences.getGuestLogin(mContext.get()))
            destroyUser();

        requireActivity().finish();
    }

    /**
     * Cancels any call in flight, deletes the current session token, then requests a fresh session
     * without creating an order. Errors are ignored.
     */
    private void destroyUser() {
        if (subscription != null) subscription.unsubscribe();

        // The token is cleared only after the delete succeeds, and createSession(false) then
        // stores the token of the session it receives.
        subscription = VelrivelService.service(VelrivelServiceSessions.deleteSession(mContext.get(), Preferences.getToken(mContext.get())), session -> {
            Preferences.clearToken(mContext.get());
            createSession(false);
        }, e -> {
        });
    }

    private void init() {
        // The hud is built first but shown only while the activity is not finishing.
        hud = KProgressHUD.create(mContext.get()).setLabel(getResources().getString(R.string.lbl_loading));
        if (!requireActivity().isFinishing()) {
            hud.show();
        }

        if (subscription != null) subscription.unsubscribe();

        // A plain HashMap, unlike the Params maps used elsewhere, with the store and tag type as
        // the only entries.
        HashMap<String, String> params_fulfillment_type = new HashMap<>();
        params_fulfillment_type.put("store_id", storeId);
        params_fulfillment_type.put("type", "fulfillment_type");

        // Runs the tag, recommendation config and shopping list requests together; the callback
        // gets all three results at once, in request order as object1 to object3.
        subscription = NetworkRequest.asyncZipTaskForThree(VelrivelServiceTags.getTags(mContext.get(), params_fulfillment_type), VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(mContext.get(), "product_recommendation", null, storeId), VelrivelServiceLists.getShoppingLists(mContext.get(), storeId), response -> {
            fulfillmentTypes = (Tags) response.object1;
            spcStoreProductRecommendation = (ServiceProviderConfigurations) response.object2;
            shoppingLists = (ShoppingLists) response.object3;

            Theme.hudDismiss(hud);
            // When the store has at least one list, an order is created at once; otherwise a
            // default list is created first, and the order follows it.
            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                createOrder(fulfillmentTypeId);
            } else {
                createShoppingListIfNeeded();
            }
        }, e -> {
            Theme.hudDismiss(hud);
            // If any of the three requests fails, the error is shown and the screen closes once
            // it is dismissed.
            Dialog errorDialog = AlertDialogs.simpleErrorDialog(mContext.get(), e.getMessage());
            errorDialog.setOnDismissListener(d -> requireActivity().finish());
            errorDialog.show();
        });
    }


    /**
     * Show forward to store card lookup from popup
     */
    private void showStoreCardPopUp() {
        // A local binding for the dialog layout, not the screen binding of the same name.
        DialogMaterialBinding binding = DialogMaterialBinding.inflate(LayoutInflater.from(mContext.get()));
        binding.title.setText(getResources().getString(R.string.store_card));
        binding.message.setText(R.string.lbl_store_card_popup_dialog_msg);
        Dialog dialog = new Dialog(mContext.get());
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(binding.getRoot());
        dialog.setCanceledOnTouchOutside(true);
        binding.saveButton.setBackgroundColor(Theme.getPrimaryColor());
        dialog.show();

        // The save button closes this dialog and opens the store card lookup as a dialog fragment.
        binding.saveButton.setOnClickListener(v -> {
            dialog.dismiss();
            StoreCardLookUpFragment dialogFragment = StoreCardLookUpFragment.newInstance();
            dialogFragment.show(requireActivity().getSupportFragmentManager(), "dialog_fragment");
        });

        binding.dismiss.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Purpose - Selects the second item (the list tab) of the bottom navigation.
     */
    private void goToTabList() {
        // Index 1 is the second menu item by position; it is the list tab only while the menu
        // keeps that order.
        binding.scanBottomNav.getMenu().getItem(1).setChecked(true);
        binding.scanBottomNav.setSelectedItemId(binding.scanBottomNav.getMenu().getItem(1).getItemId());
    }

    private void createShoppingListIfNeeded() {
        if (subscription != null) subscription.unsubscribe();
        Theme.hudDismiss(hud);

        hud = KProgressHUD.create(mContext.get()).setLabel(getResources().getString(R.string.hud_creating_new_list));
        hud.show();

        // Reads only the user store, not the guest store or the storeId field; a guest without a
        // user store gets an empty id.
        String storeId = Preferences.getUserStore(mContext.get()) != null ? Preferences.getUserStore(mContext.get()).getId() : "";

        // Without a user store, no list is created and the spinner goes away.
        if (storeId == null || storeId.isEmpty()) {
            Theme.hudDismiss(hud);
            return;
        }

        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("name", "My Lists");
        params.put("store_id", storeId);

        // A separate variable holds the id used inside the callback.
        String finalStoreId = storeId;
        // Posts a list named My Lists, then reloads the store's lists so shoppingLists includes
        // the new one.
        subscription = VelrivelService.service(VelrivelServiceLists.postShoppingLists(mContext.get(), params), list -> {
            subscription = VelrivelService.service(VelrivelServiceLists.getShoppingLists(mContext.get(), finalStoreId), lists -> {
                Theme.hudDismiss(hud);
                // When Me is null, the lists are not kept and no order is created; only the hud
                // goes away.
                if (me != null) {
                    shoppingLists = lists;
                    // The new list becomes the last used and active list, and the updated Me is
                    // saved before the order is created.
                    me.setLastUsedShoppingListId(list.getId());
                    Preferences.setActiveListId(mContext.get(), list.getId());
                    Preferences.setUserMeSessions(mContext.get(), me);
                    createOrder(fulfillmentTypeId);
                }
            }, e -> {
                Theme.hudDismiss(hud);
                AlertDialogs.simpleErrorDialog(mContext.get(), !DataHelper.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getErrorMessage()).show();
            });
        }, e -> {
            Theme.hudDismiss(hud);
            AlertDialogs.simpleErrorDialog(mContext.get(), !DataHelper.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getErrorMessage()).show();
        });

    }

    private void createOrder(String fulfillmentTypeId) {
        // Returns early only when all three hold: no context, a shopping list is set, and the
        // fulfillment type id is empty.
        if (mContext.get() == null && shoppingList != null && DataHelper.isNullOrEmpty(fulfillmentTypeId))
            return;

        if (subscription != null) subscription.unsubscribe();
        Theme.hudDismiss(hud);
        hud = KProgressHUD.create(mContext.get()).setLabel(getResources().getString(R.string.hud_creating_order));
        hud.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("fulfillment_type_id", fulfillmentTypeId);
        params.put("store_id", storeId);
        // The list id is sent only when a shopping list was passed; the init and new-list paths
        // send no list id.
        if (shoppingList != null)
            params.put("shopping_list_id", shoppingList.getId());

        subscription = VelrivelService.service(VelrivelServiceOrders.postOrder(mContext.get(), params), order -> {
            Theme.hudDismiss(hud);

            // A null order is not stored, yet setupView still runs and then does nothing, as
            // getOrder finds none.
            if (order != null) {
                setOrder(order);
            }
            setupView();
        }, e -> {
            Theme.hudDismiss(hud);
            AlertDialogs.simpleErrorDialog(mContext.get(), !DataHelper.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getErrorMessage()).show();
        });
    }

    /**
     * Creates a guest user for the current store, then a session that goes on to create the order.
     */
    private void createUser() {
        if (subscription != null) subscription.unsubscribe();
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("selected_store_id", storeId);
        params.put("is_guest_user", String.valueOf(true));

        subscription = VelrivelService.service(VelrivelServiceUsers.createUser(mContext.get(), params), user -> {
            createSession(true);
        }, e -> {
            // The sign_out_required error code is handled like success and still creates the
            // session; any other error stops the chain and shows the message.
            if (e.getErrorCode() != null && e.getErrorCode().equals("sign_out_required")) {
                createSession(true);
            } else {
                Theme.hudDismiss(hud);
                AlertDialogs.simpleErrorDialog(mContext.get(), !DataHelper.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getErrorMessage()).show();
            }
        });
    }

    /**
     * Exchanges the stored token for the previous session and saves the new token and guest
     * session. Only a true flag goes on to createOrder; destroyUser passes false.
     */
    private void createSession(Boolean isCreateOrder) {
        subscription = VelrivelService.service(VelrivelServiceSessions.getPreviousSession(mContext.get(), Preferences.getToken(mContext.get())), session -> {
            Preferences.setToken(mContext.get(), session.getToken());
            Preferences.setGuestSession(mContext.get(), session);
            if (isCreateOrder) {
                createOrder(fulfillmentTypeId);
            }
        }, e -> {
            Theme.hudDismiss(hud);
            AlertDialogs.simpleErrorDialog(mContext.get(), !DataHelper.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getErrorMessage()).show();
        });
    }

    private void checkGuestCheckoutEnabled() {
        if (subscription != null) subscription.unsubscribe();
        Theme.hudDismiss(hud);

        hud = KProgressHUD.create(mContext.get())
                .setLabel(getResources().getString(R.string.lbl_loading))
                .setCancellable(false)
                .show();

        // Asks for the guest_user user_authentication_type configuration of this store and
        // fulfillment type; DataHelper.guestCheckoutEnabled decides from the response.
        subscription = VelrivelService.service(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(mContext.get(), "user_authentication_type", "guest_user", null, storeId, fulfillmentTypeId), spc -> {
            if (DataHelper.guestCheckoutEnabled(spc)) {
                // The hud stays up through createUser and createSession until createOrder replaces
                // it.
                createUser();
            } else {
                Theme.hudDismiss(hud);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                builder.setMessage(mContext.get().getResources().getString(R.string.msg_sign_in_to_continue))
                        .setCancelable(true)
                        .setPositiveButton("OK", (dialog, id) -> {
                            // OK opens the login screen without finishing this one; cancel
                            // finishes the activity.
                            startActivity(new Intent(mContext.get(), LoginActivity.class));
                        })
                        .setNegativeButton(mContext.get().getResources().getString(R.string.cancel), (dialog, id) -> {
                            requireActivity().finish();
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }, e -> {
            Theme.hudDismiss(hud);
            AlertDialogs.simpleErrorDialog(mContext.get(), !DataHelper.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getErrorMessage()).show();
        });
    }

    private void setOrder(Order order) {
        // With no context the order is dropped, so neither the field nor Preferences changes.
        if (mContext.get() == null) return;

        this.order = order;
        // Storing the order in Preferences lets getOrder find it; addStoreCard reads the order id
        // from there.
        Preferences.setEditOrder(mContext.get(), order);

        if (!DataHelper.isNullOrEmpty(loyaltyId)) {
            addStoreCard();
        }
    }

    /**
     * Sends the loyalty card to the stored order and keeps the updated order in Preferences and
     * the field. It cancels whatever call is still held in subscription.
     */
    private void addStoreCard() {
        if (subscription != null) subscription.unsubscribe();

        HashMap<String, String> params = new Params<>(mContext.get());
        // This uses the store selected for this screen.
        params.put("store_id", storeId);
        params.put("card_number", loyaltyId);

        // Preferences must already hold the order, as setOrder ensures just before calling this.
        String orderId = Preferences.getEditOrder(mContext.get()).getId();

        subscription = VelrivelService.service(VelrivelServiceOrders.updateOrder(mContext.get(), orderId, params), order -> {
            if (order != null) {
                Preferences.setEditOrder(mContext.get(), order);
                this.order = order;
            }
        }, e -> {
            AlertDialogs.simpleErrorDialog(mContext.get(), !DataHelper.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getErrorMessage()).show();
        });
    }

    private Order getOrder() {
        // The stored order takes precedence, so an order saved by setOrder or addStoreCard wins
        // over the field; the field is used only when Preferences has none.
        return Preferences.getEditOrder(mContext.get()) != null ? Preferences.getEditOrder(mContext.get()) : order;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding is dropped and the pending call cancelled, so no callback runs against this
        // screen after this point.
        binding = null;
        if (subscription != null) subscription.unsubscribe();
        // The stored order is cleared only if one is there; for guests its session is also
        // deleted, as in exit.
        if (Preferences.getEditOrder(mContext.get()) != null) {
            Preferences.deleteValue(mContext.get(), "velrivel.EDIT_ORDER");
            Preferences.setEditOrder(mContext.get(), null);
            if (Preferences.getGuestLogin(mContext.get())) destroyUser();
        }
        // Present only if updateFirestoreIfDocExists created a manager.
        if (cloudFirestoreManager != null)
            cloudFirestoreManager.removeFirestoreListener();
    }

    @Override
    public void changeFragment(int position) {
        // Only position 1 is handled; it opens the list screen with the pending product id and
        // then clears that id.
        if (position == 1) {
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, ListDetailsFragment.newInstance(shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId()) ? shoppingList : shoppingLists.getItems().get(0), order, productId, getCheckOutConfigToString(config), "", false)).commit();
            productId = null;
        }
    }

    /**
     * Disables every item except exit and makes group 0 uncheckable. It does nothing when no bar
     * has been created yet.
     */
    public static void disableBottomNav() {
        if (scanBottomNav != null) {
            for (int i = 0; i < scanBottomNav.getMenu().size(); i++) {
                int id = scanBottomNav.getMenu().getItem(i).getItemId();
                scanBottomNav.getMenu().setGroupCheckable(0, false, false);
                if (id != R.id.exit) {
                    scanBottomNav.getMenu().getItem(i).setEnabled(false);
                }
            }
        }
    }
}
