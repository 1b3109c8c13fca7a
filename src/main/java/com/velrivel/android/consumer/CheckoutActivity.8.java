package com.velrivel.android.consumer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import rx.Subscription;

/**
 * Checkout screen that keeps the shopping list, order, selected payment and slot state used by its
 * inner CheckoutService. Network calls store their handle in subscriptionCall, so only the most
 * recent call is held there.
 */
public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    @BindView(R.id.l_gift_card)
    LinearLayout l_gift_card;
    @BindView(R.id.gift_card_card_number)
    EditText gift_card_card_number;
    @BindView(R.id.l_gift_card_ean)
    LinearLayout l_gift_card_ean;
    @BindView(R.id.gift_card_ean)
    EditText gift_card_ean;
    @BindView(R.id.l_gift_card_scv)
    LinearLayout l_gift_card_scv;
    @BindView(R.id.gift_card_scv)
    EditText gift_card_scv;
    @BindView(R.id.btn_view_balance)
    Button btn_view_balance;
    @BindView(R.id.l_amount)
    LinearLayout l_amount;
    @BindView(R.id.txt_remaining_balance)
    TextView txt_remaining_balance;
    @BindView(R.id.address1)
    EditText address1;
    @BindView(R.id.address2)
    EditText address2;
    @BindView(R.id.city)
    EditText city;
    @BindView(R.id.country)
    EditText country;
    @BindView(R.id.state)
    EditText state;
    @BindView(R.id.zipcode)
    EditText zipcode;
    @BindView(R.id.l_address1)
    LinearLayout l_address1;
    @BindView(R.id.l_address2)
    LinearLayout l_address2;
    @BindView(R.id.l_city)
    LinearLayout l_city;
    @BindView(R.id.l_country)
    LinearLayout l_country;
    @BindView(R.id.l_state)
    LinearLayout l_state;
    @BindView(R.id.l_zipcode)
    LinearLayout l_zipcode;
    @BindView(R.id.promotion)
    LinearLayout promotion;
    @BindView(R.id.selectSlotLayout)
    LinearLayout selectSlotLayout;
    @BindView(R.id.shipping_rates_error)
    TextView shipping_rates_error;
    @BindView(R.id.slots)
    AppCompatTextView slots;
    private ShoppingList currentList;
    private Intent intent;
    private String lastFulfillmentNote;
    private PaymentMethod selectedPaymentMethod;
    private Tag selectedPaymentType;
    private StoreSlot slot;
    private StoreSlot slotCheckoutBanner;
    private StoreSlot slotSavePayment;
    private String storeId;
    private Subscription subscriptionCall;
    private UserAddress userAddress;
    private boolean isSelectableAddress = false;
    private String isProductShowcaseFragment = "";
    private String isListDetailsActivity = "";

    /**
     * Wraps the order, list and promo network calls for this screen. Every public call returns
     * early when the context reference has been cleared, so no listener runs at all in that case.
     */
    private final class CheckoutService {

        private ShoppingLists shoppingLists;
        private WeakReference<Context> context;

        private Order order;

        public void updatePostOrder(final HashMap<String, Object> params, final OrderUpdatedListener listener) {
            if (context.get() == null) return;
            // When editing only the payment, the order is not sent to the server. The listener
            // gets the current order right away, and the progress indicator is never shown.
            if (getEditOrderType().equals("payment")) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }
            hud.setLabel(getResources().getString(R.string.hud_updating_order));
            hud.show();
            // A null params map is replaced with a fresh Params built from the context, so the
            // update still carries whatever Params adds by default.
            HashMap<String,Object> post_params = (params == null) ? new Params<>(context.get()) : params;
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrder(context.get(), order.getId(), post_params), order -> {
                Theme.hudDismiss(hud);
                // setOrder runs before the listener, so the listener reads this.order, the stored
                // result, not the lambda argument that shadows it.
                setOrder(order);
                if (listener != null) {
                    listener.onOrderUpdated(this.order);
                }
            }, error -> {
                Theme.hudDismiss(hud);
                // On failure three handlers run in order: the alert, then handleOrderError, then
                // handleUpdateOrderError. For a slot-required error, the slot handling therefore
                // runs twice, once in each handler.
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                handleOrderError(error);
                handleUpdateOrderError(error, listener);
            });
        }
        /**
         * Same flow as updatePostOrder: the payment-edit shortcut, the default params and the
         * error handling are identical.
         */
        public void updateOrder(final HashMap<String, Object> params, final OrderUpdatedListener listener) {
            if (context.get() == null) return;
            if (getEditOrderType().equals("payment")) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }
            hud.setLabel(getResources().getString(R.string.hud_updating_order));
            hud.show();
            HashMap<String,Object> post_params = (params == null) ? new Params<>(context.get()) : params;
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrder(context.get(), order.getId(), post_params), order -> {
                Theme.hudDismiss(hud);
                setOrder(order);
                if (listener != null) {
                    listener.onOrderUpdated(this.order);
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                handleOrderError(error);
                handleUpdateOrderError(error, listener);
            });
        }

        /**
         * Handles errors after an order update. Only a missing-slot error reaches the listener,
         * with null, so callers must treat a null order as "slot needed". Other codes go to
         * handleOrderError, and the listener is never called for them.
         */
        private void handleUpdateOrderError(ResponseError error, OrderUpdatedListener listener) {
            if (error == null) return;
            if (DataHelper.isNullOrEmpty(error.getErrorCode())) {
                return;
            }
            switch (error.getErrorCode()) {
                case "fulfillment_slot_required":
                    // The literal origin markers choose which stored slot to reuse. Without either
                    // marker, the slot picker is shown instead.
                    if(isProductShowcaseFragment.equals("ProductShowcaseFragment")){
                        slot = slotCheckoutBanner;
                        setSlotsSelectionFromCheckoutBanner(slot);
                    }else if(isListDetailsActivity.equals("ListDetailsActivity")){
                        slot = slotSavePayment;
                        setSlotsSelectionFromSavePayment(slot);
                    }
                    else {
                        slots.setVisibility(View.GONE);
                        selectSlotLayout.setVisibility(View.VISIBLE);
                    }
                    // Payment steps are disabled until a slot is chosen.
                    togglePaymentSteps(false);
                    if (listener != null) {
                        listener.onOrderUpdated(null);
                    }
                    break;
                default:
                    handleOrderError(error);
            }
        }

        private void handleOrderError(ResponseError error) {
            if (error == null) return;
            if (DataHelper.isNullOrEmpty(error.getErrorCode())) {
                return;
            }
            switch (error.getErrorCode()) {
                case "invalid_input":
                    // The shipping-rate error is shown only for this exact server message text.
                    // Any change in wording on the server side silently hides the error.
                    if (!DataHelper.isNullOrEmpty(error.getErrorMessage()) && error.getErrorMessage().equals("address: Please make sure the address is valid or start a chat with Customer Care to help resolve.")){
                        shipping_rates_error.setVisibility(View.VISIBLE);
                    }
                    break;
                case "fulfillment_slot_required":
                    if(isProductShowcaseFragment.equals("ProductShowcaseFragment")){
                        slot = slotCheckoutBanner;
                        setSlotsSelectionFromCheckoutBanner(slot);
                    }else if(isListDetailsActivity.equals("ListDetailsActivity")){
                        slot = slotSavePayment;
                        setSlotsSelectionFromSavePayment(slot);
                    }
                    else {
                        slots.setVisibility(View.GONE);
                        selectSlotLayout.setVisibility(View.VISIBLE);
                    }
                    // Unlike handleUpdateOrderError, this path does not notify any listener.
                    togglePaymentSteps(false);
                    break;
            }
        }

        /**
         * Loads one list by id and makes it the active list. A null list skips the request and
         * returns the current currentList unchanged.
         */
        public void getShoppingListWithId(ShoppingList shoppingList, HashMap<String, String> params, GetListWithIdListener listener) {
            if (shoppingList == null) {
                Theme.hudDismiss(hud);
                if (listener != null) {
                    listener.onGetListWithId(currentList);
                }
                return;
            }
            if (params != null) {
                // params is checked for null here, but it is dereferenced unconditionally just
                // below when the order has a fulfillment type, so callers must pass a non-null
                // map.
                params.put("id", shoppingList.getId());
            }
            if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                params.put("fulfillment_type_id", order.getFulfillmentTypeId());
            }
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListWithId(context.get(), params), lists -> {
                Theme.hudDismiss(hud);
                this.shoppingLists = lists;
                // The first returned item becomes currentList. An empty or missing result sets it
                // to null, and the listener then receives null.
                currentList = (lists != null && lists.getItems() != null && lists.getItems().size() > 0) ? lists.getItems().get(0) : null;
                if (currentList != null) {
                    // The list id is saved both on the stored session user, if one exists, and as
                    // the active list id.
                    Me userMeSessions = Preferences.getUserMeSessions(context.get());
                    if(userMeSessions!=null){
                        userMeSessions.setLastUsedShoppingListId(currentList.getId());
                        Preferences.setUserMeSessions(context.get(),userMeSessions);
                    }
                    Preferences.setActiveListId(context.get(), currentList.getId());
                }
                if (listener != null) {
                    listener.onGetListWithId(currentList);
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });
        }

        public void updateList(ListUpdatedListener listener) {
            if (context.get() == null) return;
            // In order-edit mode the list is not reloaded, and the listener receives null.
            if (intent != null && intent.hasExtra("editordertype")) {
                if (listener != null) {
                    listener.onListUpdated(null);
                }
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("store_id", storeId);
            if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                params.put("fulfillment_type_id", order.getFulfillmentTypeId());
            }
            // Asks the server to check the order minimum with these list totals.
            params.put("check_order_minimum", "true");
            if(!DataHelper.isNullOrEmpty(order.getId())){
                params.put("order_id",order.getId());
            }
            if(!DataHelper.isNullOrEmpty(order.getFulfillmentSlotId())){
                params.put("fulfillment_slot_id", order.getFulfillmentSlotId());
            }
            if (selectedPaymentType != null) {
                String selectedPaymentTypeIdentifier = selectedPaymentType.getIdentifier();
                if (selectedPaymentMethod != null) {
                    // A saved payment method's provider identifier overrides the payment type's
                    // identifier.
                    selectedPaymentTypeIdentifier = selectedPaymentMethod.getProviderIdentifier();
                }
                params.put("checkout", selectedPaymentTypeIdentifier);
            }
            // Throws if the order has no fulfillment type identifier.
            if (order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_delivery_identifier))) {
                //delivery
                if (isSelectableAddress) {
                    params.put("delivery_address_1", userAddress.getAddress1());
                    params.put("delivery_address_2", userAddress.getAddress2());
                    params.put("delivery_state", userAddress.getState());
                    params.put("delivery_city", userAddress.getCity());
                    params.put("delivery_postal_code", userAddress.getPostalCode());
                }
                else {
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
            hud.setLabel(getResources().getString(R.string.hud_loading_list));
            hud.show();
            // Requires intent to be non-null here, unlike the check above. The list passed in the
            // intent is used only when a current list already exists, and it then replaces
            // currentList before loading.
            if (intent.hasExtra("list") && currentList != null) {
                currentList = intent.getParcelableExtra("list");
                if (currentList != null) {
                    lastFulfillmentNote = currentList.getLastFulfillmentNote();
                }
                getShoppingListWithId(currentList, params, list -> {
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onListUpdated(currentList);
                    }
                });
            }
            else {
                subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(context.get(), storeId), lists -> {
                    Theme.hudDismiss(hud);
                    if (lists != null && lists.getItems() != null && lists.getItems().size() > 0) {
                        // When the store has lists, the active one is resolved and loaded.
                        // Otherwise the listener gets the existing currentList without a request.
                        getShoppingListWithId(DataHelper.getActiveShoppingList(context.get(), lists), params, list -> {
                            if (listener != null) {
                                listener.onListUpdated(currentList);
                            }
                        });
                    }
                    else {
                        if (listener != null) {
                            listener.onListUpdated(currentList);
                        }
                    }
                }, error -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });
            }
        }

        public void applyPromotion(String code, CodeUpdatedListener listener) {
            if (context.get() == null) return;
            hud.setLabel(getResources().getString(R.string.hud_applying_codes));
            hud.show();
            // The response body is ignored; only success triggers the listener. On failure the
            // listener is not called.
            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.addPromoCode(context.get(), code, order.getId()), supportedCards -> {
                Theme.hudDismiss(hud);
                if (listener != null) {
                    listener.onCodeUpdated();
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });
        }

        public void deletePromotion(String code, CodeUpdatedListener listener) {
            if (context.get() == null) return;
            hud.setLabel(getResources().getString(R.string.hud_applying_codes));
            hud.show();
            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.deletePromoCode(context.get(),code,order.getId() ), supportedCards -> {
                Theme.hudDismiss(hud);
                if (listener != null) {
                    listener.onCodeUpdated();
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });
        }

        /**
         * Requests a gift card balance. The card number row must be visible and filled in. Any
         * other visible field that is empty stops the call with an error dialog, before the
         * progress indicator is shown.
         */
        public void viewPayeezyGiftCardBalance() {
            if (context.get() == null) return;
            HashMap<String,String> params = new Params<>(context.get());
            if (l_gift_card.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(gift_card_card_number.getText().toString())) {
                // Cardholder name is always sent as an empty string.
                params.put("cardholder_name","");
                params.put("card_token",gift_card_card_number.getText().toString());
                if(l_gift_card_scv.getVisibility()==View.VISIBLE){
                    if (DataHelper.isNullOrEmpty(gift_card_scv.getText().toString())){
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.msg_field_empty)).show();
                        return;
                    }
                    params.put("scv", gift_card_scv.getText().toString());
                }
                if(l_gift_card_ean.getVisibility()==View.VISIBLE){
                    if (DataHelper.isNullOrEmpty(gift_card_ean.getText().toString())){
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.msg_field_empty)).show();
                        return;
                    }
                    params.put("ean", gift_card_ean.getText().toString());
                }
                hud.setLabel(getResources().getString(R.string.btn_view_balance));
                hud.show();
                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postViewPayeezyBalance(context.get(), order.getId(), params), paymentMethod -> {
                    Theme.hudDismiss(hud);
                    // The balance is shown only when remaining_balance is present and non-empty.
                    // The amount row is made visible only when there is no error_message, but the
                    // text is set either way.
                    if(paymentMethod.has("remaining_balance")&&!DataHelper.isNullOrEmpty(paymentMethod.get("remaining_balance").getAsString())) {
                        if(!paymentMethod.has("error_message") && l_amount!=null){
                            l_amount.setVisibility(View.VISIBLE);
                        }
                        // The label contains the placeholder "|remaining_balance|". For example, a
                        // response value of 25.00 replaces it with "25.00".
                        txt_remaining_balance.setText(getResources().getString(R.string.lbl_gift_card_balance).replace("|remaining_balance|",paymentMethod.get("remaining_balance").getAsString()));
                    }
                }, error -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });
            }
            else {
                AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.msg_field_empty)).show();
            }
        }
    }

    /**
     * Receives null when a missing slot blocked the update.
     */
    private interface OrderUpdatedListener {
        void onOrderUpdated(Order order);
    }

    private interface ListUpdatedListener {
        void onListUpdated(ShoppingList shoppingList);
    }

    private interface GetListWithIdListener {
        void onGetListWithId(ShoppingList shoppingList);
    }

    private interface CodeUpdatedListener {
        void onCodeUpdated();
    }
    
}
