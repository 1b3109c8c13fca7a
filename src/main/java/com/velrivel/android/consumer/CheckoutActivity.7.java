package com.velrivel.android.consumer;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.fragments.ads.BannerAdsFragment;
import com.velrivel.android.consumer.fragments.orders.OtherAttributesFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    @BindView(R.id.full_name)  EditText full_name;
    @BindView(R.id.phone) EditText phone;
    @BindView(R.id.email) EditText email;
    @BindView(R.id.safe_place) Switch safe_place;
    @BindView(R.id.bagging_type) TextView baggingTypesSelect;
    @BindView(R.id.slots) AppCompatTextView slots;
    @BindView(R.id.instructions)  TextView instructions;
    @BindView(R.id.address1) EditText address1;
    @BindView(R.id.address2) EditText address2;
    @BindView(R.id.city) EditText city;
    @BindView(R.id.state) EditText state;
    @BindView(R.id.zipcode) EditText zipcode;
    @BindView(R.id.country) EditText country;
    @BindView(R.id.l_address1) LinearLayout l_address1;
    @BindView(R.id.l_address2) LinearLayout l_address2;
    @BindView(R.id.l_city) LinearLayout l_city;
    @BindView(R.id.l_state) LinearLayout l_state;
    @BindView(R.id.l_zipcode) LinearLayout l_zipcode;
    @BindView(R.id.l_country) LinearLayout l_country;
    @BindView(R.id.l_slots) LinearLayout l_slots;
    @BindView(R.id.banner) LinearLayout l_banner;

    private Configuration storeConfiguration;
    private CheckoutService checkoutService;
    private String storeId;
    private ShoppingList currentList;
    private boolean isSelectableAddress = false;
    private UserAddress userAddress;
    private Subscription subscriptionCall;
    private Intent intent;

    private StoreSlot slot;
    private BaggingType baggingType;
    private String strCountryCode = "";
    private boolean guestCheckoutEnabled = false;
    private OtherAttributesFragment otherAttributesFragment;
    private Tag selectedPaymentType;

    // Loads upsells, creates guest users and sessions, and creates and refreshes orders.
    private final class CheckoutService {

        private ShoppingLists shoppingLists;
        private Tags fulfillmentTypes;
        private Order order;
        private WeakReference<Context> context;
        private UserProducts userProductsUpsell;

        private void displayBannerAds () {
            final BannerAdsFragment fragment =
                    BannerAdsFragment.newInstance(shoppingLists, storeId, "checkout_takeover", context);

            fragment.initServiceRequests(context, new BannerAdsFragment.ServiceListener() {
                @Override
                public void onFinished(boolean takesOver) {
                    if (takesOver) {
                        fragment.initUi();
                        fragment.show(getSupportFragmentManager(), "BannerAdsFragment");
                    } else {
                        if (l_banner != null) {
                            final BannerAdsFragment fragment =
                                    BannerAdsFragment.newInstance(shoppingLists, storeId, "checkout_product_upsell_banner_top", context);
                            fragment.initServiceRequests(context, new BannerAdsFragment.ServiceListener() {
                                @Override
                                public void onFinished(boolean bannerIsPresent) {
                                    if (bannerIsPresent) {
                                        fragment.initUi();
                                        getSupportFragmentManager().beginTransaction().replace(R.id.banner, fragment).commit();
                                        l_banner.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            });

        }

        public void getUpsell(final UpsellListener listener) {

            if (context.get() == null) {
                return;
            }

            // Upsell is only checked while an edit order is stored; with none, or when the store
            // configuration sets disableOrderUpsell to true, the listener gets false and no
            // request is sent.
            if (Preferences.getEditOrder(context.get()) == null || (storeConfiguration.json.has("disableOrderUpsell") && storeConfiguration.json.get("disableOrderUpsell") != null && storeConfiguration.json.get("disableOrderUpsell").getAsBoolean()))  {
                if (listener != null) {
                    listener.onFinished(false);
                }
                return;
            }

            // Only the first fulfillment type is used for the upsell request; an empty item list
            // throws here rather than reaching the null check below.
            final Tag firstFulfillmentType = fulfillmentTypes.getItems().get(0);

            if (firstFulfillmentType == null || currentList == null) {
                if (listener != null) {
                    listener.onFinished(false);
                }
                return;
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("for_fulfillment_type_id", firstFulfillmentType.getId());

            // Always true here, since a null currentList has already returned above.
            if (currentList != null) {
                params.put("for_shopping_list_id", currentList.getId());
            }

            final Observable request = VelrivelServiceUsers.getUserProductUpsell(context.get(), storeId, params);
            hud.setLabel(getResources().getString(R.string.hud_loading_checkout));
            hud.show();

            subscriptionCall = VelrivelService.service(request,
                new Action1<UserProducts>() {
                    @Override
                    public void call(UserProducts result) {
                        Theme.hudDismiss(hud);
                        userProductsUpsell = result;
                        // A non-empty FP_PREF_UPSELL_LIST preference suppresses the prompt even
                        // when the upsell has items, so the dialog shows only while that value is
                        // still empty.
                        final String complete = Preferences.getValue(context.get(), "velrivel.FP_PREF_UPSELL_LIST");
                        // For example, three upsell items and an empty preference give true; zero
                        // items or any stored preference value give false.
                        final boolean needsPrompt = userProductsUpsell != null &&
                                userProductsUpsell.getItems() != null &&
                                userProductsUpsell.getItems().size() > 0 &&
                                DataHelper.isNullOrEmpty(complete);

                        if (listener != null) {
                            listener.onFinished(needsPrompt);
                        }
                    }
                },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                        if (listener != null) {
                            listener.onFinished(false);
                        }
                    }
                }
            );

        }

        public Tags getFulfillmentTypes() {
            return this.fulfillmentTypes;
        }

        public UserProducts getUserProductsUpsell() {
            return this.userProductsUpsell;
        }

        public void createGuestCheckoutUser(final boolean isGuest, final OnGuestCheckoutUserCreatedListener listener) {
            // Signed-in users skip user creation; a null result tells the caller to go straight to
            // order creation.
            if (!isGuest) {
                if (listener != null) {
                    listener.onGuestCheckoutUserCreated(null);
                }
                return;
            }

            final String editOrderType = getEditOrderType();
            // Mobile shopper and scan-and-go edit orders never create a guest user, even when
            // guest checkout is enabled.
            final boolean isUnauthedMobileShopper =
                    editOrderType.equals("mobile_shopper") ||
                            editOrderType.equals("MOBILE_SCAN_N_GO");

            if (isUnauthedMobileShopper) {
                if (listener != null) {
                    listener.onGuestCheckoutUserCreated(null);
                }
                return;
            }

            // Create a new user for the guest checkout flow.
            final HashMap<String, String> userParams = new HashMap<>();
            userParams.put("email", email.getText().toString());
            userParams.put("phone", phone.getText().toString());
            userParams.put("selected_store_id", storeId);
            userParams.put("is_guest_user", String.valueOf(true));

            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.createUser(context.get(), userParams),
                new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject data) {
                        if (listener != null) {
                            listener.onGuestCheckoutUserCreated(data);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onGuestCheckoutUserCreated(null);
                        }
                    }
                }
            );
        }

        public void signOutCreatedGuestUser(final OnGuestUserSignOutListener listener) {
            subscriptionCall = VelrivelService.service(VelrivelServiceSessions.deleteSession(context.get(), Preferences.getToken(context.get())),
                    session -> {
                        // The stored token is cleared only after the server deletes the session.
                        Preferences.clearToken(context.get());
                        Theme.hudDismiss(hud);

                        if (listener != null) {
                            listener.onGuestUserSignOut(true);
                        }
                    },
                    e -> {
                        Theme.hudDismiss(hud);

                        if (listener != null) {
                            listener.onGuestUserSignOut(true);
                        }

                        handleAlertDialog(e);
                    }
            );
        }

        public void recreateToken(final OnTokenCreatedListener listener) {
            subscriptionCall = VelrivelService.service(
                VelrivelServiceSessions.getPreviousSession(context.get(), Preferences.getToken(context.get())),
                session -> {
                    Theme.hudDismiss(hud);
                    // The new session token and guest session are stored before the listener runs,
                    // so any request the listener makes uses them.
                    Preferences.setToken(context.get(), session.getToken());
                    Preferences.setGuestSession(context.get(), session);
                    if (listener != null) {
                        listener.onTokenCreated(true);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Theme.hudDismiss(hud);
                        if (listener != null) {
                            // On failure the listener gets false, but createOrderIfNeeded goes on
                            // to create the order either way.
                            listener.onTokenCreated(false);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    }
                }
            );
        }

        // Creates the order first when it has no id yet, then hands it to the listener.
        public void createOrderIfNeeded(final OnCreateOrderIfNeededListener listener) {
            // An order with an id already exists on the server, so it is handed back without
            // creating another.
            if (!DataHelper.isNullOrEmpty(order.getId())) {
                if (listener != null) {
                    listener.onCreated(order);
                }
                return;
            }

            validateFulfillment(new ValidateListener() {
                @Override
                public void onValidate(String status) {
                    // A non-empty status from validation stands for a failed check; the listener
                    // gets null and nothing is created.
                    if (!DataHelper.isNullOrEmpty(status)) {
                        if (listener != null) {
                            listener.onCreated(null);
                        }
                        return;
                    }

                    checkoutService.createGuestCheckoutUser(guestCheckoutEnabled, new OnGuestCheckoutUserCreatedListener() {
                        @Override
                        public void onGuestCheckoutUserCreated(JsonObject jsonObject) {
                            // A guest user was created, so its session token must replace the
                            // current one before the order is posted under it.
                            if (jsonObject != null) {
                                checkoutService.recreateToken(new OnTokenCreatedListener() {
                                    @Override
                                    public void onTokenCreated(boolean success) {
                                        createInitialOrder(new OnInitialOrderCreationListener() {
                                            @Override
                                            public void onInitialOrderCreationFinish(Order order) {
                                                if (listener != null) {
                                                    listener.onCreated(order);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                createInitialOrder(new OnInitialOrderCreationListener() {
                                    @Override
                                    public void onInitialOrderCreationFinish(Order order) {
                                        if (listener != null) {
                                            listener.onCreated(order);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * Order is create, then list refresh, then payment types, then views; drop-ship orders
         * also wait for shipment rates before the listener is told.
         */
        private void createInitialOrder(final OnInitialOrderCreationListener listener) {
            createOrder(new OrderCreatedListener() {
                @Override
                public void onOrderCreated(final Order order) {
                    updateList(new ListUpdatedListener() {
                        @Override
                        public void onListUpdated(ShoppingLists shoppingLists) {
                            // The drop-ship identifier is compared with the order's fulfillment
                            // type identifier; a null identifier would throw here.
                            if (order != null && order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                                checkoutService.updatePaymentTypes(new PaymentTypesUpdatedListener() {
                                    @Override
                                    public void onTypesUpdated() {
                                        checkoutService.updatePaymentTypesViews();
                                        checkoutService.updateSummaryViews();

                                        checkoutService.getOrderShipmentsRates(new ShipmentsRatesUpdatedListener() {
                                            @Override
                                            public void onRatesUpdated() {
                                                if (listener != null) {
                                                    listener.onInitialOrderCreationFinish(order);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                checkoutService.updatePaymentTypes(new PaymentTypesUpdatedListener() {
                                    @Override
                                    public void onTypesUpdated() {
                                        checkoutService.updatePaymentTypesViews();
                                        checkoutService.updateSummaryViews();

                                        if (listener != null) {
                                            listener.onInitialOrderCreationFinish(order);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * Builds the POST body from the current form state; keys are left out where the form has
         * nothing to send.
         */
        private HashMap<String, Object> getOrderParams() {
            final HashMap<String, Object> params = new HashMap<>();

            if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                params.put("fulfillment_type_id", order.getFulfillmentTypeId());
            }

            params.put("store_id", storeId);

            if (currentList != null) {
                params.put("shopping_list_id", currentList.getId());
            }

            params.put("fulfillment_name", full_name.getText().toString());
            params.put("fulfillment_phone_country", strCountryCode);
            params.put("fulfillment_phone", phone.getText().toString());
            params.put("fulfillment_email", email.getText().toString());

            // A bagging type is sent only while the label no longer reads the placeholder "select"
            // text, compared without case.
            if (baggingType != null &&
                    !baggingTypesSelect.getText().toString().equalsIgnoreCase(getResources().getString(R.string.lbl_select))) {
                params.put("bagging_type_id", baggingType.getId());
            }

            // Add fulfillment slot ID.
            if (slot != null && slots.getVisibility() == View.VISIBLE && l_slots.getVisibility() == View.VISIBLE) {
                params.put("fulfillment_slot_id", slot.getId());
            }

            params.put("fulfillment_note", instructions.getText().toString());

            // Delivery and drop-ship are the only types that carry a safe-place flag and an
            // address.
            if (order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_delivery_identifier)) || order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                params.put("delivery_when_not_present", safe_place.isChecked());

                // A chosen saved address is sent whole; country is not among its fields here.
                if (isSelectableAddress) {
                    params.put("delivery_address_1", userAddress.getAddress1());
                    params.put("delivery_address_2", userAddress.getAddress2());
                    params.put("delivery_state", userAddress.getState());
                    params.put("delivery_city", userAddress.getCity());
                    params.put("delivery_postal_code", userAddress.getPostalCode());
                } else {
                    // Typed address fields are sent only when their row is visible and the text is
                    // non-empty, so hidden or blank fields never overwrite the server value.
                    if (l_address1.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address1.getText().toString())) {
                        params.put("delivery_address_1", address1.getText().toString());
                    }

                    if (l_address2.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address2.getText().toString())) {
                        params.put("delivery_address_2", address2.getText().toString());
                    }

                    if (l_state.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(state.getText().toString())) {
                        params.put("delivery_state", state.getText().toString());
                    }

                    if (l_city.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(city.getText().toString())) {
                        params.put("delivery_city", city.getText().toString());
                    }

                    if (l_zipcode.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(zipcode.getText().toString())) {
                        params.put("delivery_postal_code", zipcode.getText().toString());
                    }

                    if (l_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(country.getText().toString())) {
                        params.put("delivery_country", country.getText().toString());
                    }
                }
            }

            // The attributes fragment adds its own keys last, so it can overwrite any key set
            // above.
            if (otherAttributesFragment != null) {
                otherAttributesFragment.addParams(params);
            }

            return params;
        }

        private void refreshOrder(final OrderUpdatedListener listener) {
            final HashMap<String, String> params = new HashMap<>();

            // The for_* parameters are added only while editing an order, scoping the refresh to
            // the chosen payment type, fulfillment type and slot.
            if (intent != null && intent.hasExtra("editordertype")) {
                if (selectedPaymentType != null) {
                    final String value = selectedPaymentType.getIdentifier();

                    if (!DataHelper.isNullOrEmpty(value)) {
                        params.put("for_checkout", value);
                    }
                }

                if (order != null) {
                    if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                        params.put("for_fulfillment_type_id", order.getFulfillmentTypeId());
                    }

                    if (!DataHelper.isNullOrEmpty(order.getFulfillmentSlotId())) {
                        params.put("for_fulfillment_slot_id", order.getFulfillmentSlotId());
                    }
                }
            }

            final String orderId;

            // An order_id extra wins over the held order's id; with neither, an empty id is
            // requested.
            if (intent != null && intent.hasExtra("order_id")) {
                orderId = intent.getStringExtra("order_id");
            } else {
                if (order != null) {
                    orderId = order.getId();
                } else {
                    orderId = "";
                }
            }

            hud.setLabel(getResources().getString(R.string.hud_updating_order));
            hud.show();
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderById(context.get(), orderId, params),
                    new Action1<Order>() {
                        @Override
                        public void call(Order newOrder) {
                            Theme.hudDismiss(hud);
                            setOrder(newOrder);
                            if (listener != null) {
                                // The listener gets the field set by setOrder, not the raw
                                // response object.
                                listener.onOrderUpdated(order);
                            }
                        }
                    },

                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the listener is never called, so a waiting chain stops
                            // here after the alert.
                            Theme.hudDismiss(hud);
                            handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                        }
                    }
            );

        }

        private void createOrder(final OrderCreatedListener listener) {
            // With the context gone nothing is sent and the listener is never called.
            if (context.get() == null) {
                return;
            }

            hud.setLabel(getResources().getString(R.string.hud_creating_order));
            hud.show();

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrder(context.get(), getOrderParams()),
                    new Action1<Order>() {
                        @Override
                        public void call(Order result) {
                            Theme.hudDismiss(hud);
                            setOrder(result);
                            updateSummaryViews();
                            if (listener != null) {
                                listener.onOrderCreated(result);
                            }
                        }
                    },
                    e -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(e);
                        // On failure the listener is never called; the error alert and order error
                        // handling end the chain.
                        handleOrderError(e);
                    }
            );
        }

        public void updateOrderIfNeeded(final Tag fulfillmentType, final OrderUpdatedListener listener) {
            if (context.get() == null) {
                return;
            }

            // An order with no id has not been posted yet, so there is nothing on the server to
            // update and it is returned as is.
            if (DataHelper.isNullOrEmpty(order.getId())) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }

            final Order editOrder = Preferences.getEditOrder(context.get());

            // When the edit order already has this fulfillment type, no update is sent.
            if (editOrder != null && fulfillmentType.getId().equals(editOrder.getFulfillmentTypeId())) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }

            final HashMap<String, Object> updatedFields = new HashMap<>();
            updatedFields.put("fulfillment_type_id", fulfillmentType.getId());

            if (currentList != null) {
                updatedFields.put("shopping_list_id", currentList.getId());
            }

            updateOrder(updatedFields, listener);
        }
    }

    private interface OnCreateOrderIfNeededListener {
        void onCreated(Order order);
    }

    private interface OnGuestCheckoutUserCreatedListener {
        void onGuestCheckoutUserCreated(JsonObject jsonObject);
    }

    private interface OnGuestUserSignOutListener {
        void onGuestUserSignOut(boolean status);
    }

    private interface OnInitialOrderCreationListener {
        void onInitialOrderCreationFinish(Order order);
    }

    private interface OnTokenCreatedListener {
        void onTokenCreated(boolean status);
    }

    private interface OrderCreatedListener {
        void onOrderCreated(Order order);
    }

    private interface OrderUpdatedListener {
        void onOrderUpdated(Order order);
    }

    private interface UpsellListener {
        void onFinished(boolean shouldDisplayDialog);
    }
}
