package com.velrivel.android.consumer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.fragments.scango.ScanGoCheckOutFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.Payments;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    private ArrayList<View> paymentFields = new ArrayList<>();
    private Tag selectedPaymentType;
    private PaymentMethod selectedPaymentMethod;
    private PaymentMethod savePaymentMethod;
    private String storeId;
    private Intent intent;
    private ShoppingList currentList;
    private Tags allowedPaymentTypes;
    private ArrayList<TextView> avsFields = new ArrayList<>();
    private String billing_country_code;
    private ServiceProviderConfigurations currency;
    private CheckoutService checkoutService;
    private Subscription subscriptionCall;
    private boolean guestCheckoutEnabled = false;
    private String identifierAldabex = "";
    private String aldabexMobileUID="";

    @BindView(R.id.amount)
    EditText amount;
    @BindView(R.id.billing_cardholder_name)
    EditText billing_cardholder_name;
    @BindView(R.id.cvv)
    EditText cvv;
    @BindView(R.id.gift_card_card_number)
    EditText gift_card_card_number;
    @BindView(R.id.gift_card_ean)
    EditText gift_card_ean;
    @BindView(R.id.gift_card_scv)
    EditText gift_card_scv;
    @BindView(R.id.l_amount)
    LinearLayout l_amount;
    @BindView(R.id.l_billing_country)
    LinearLayout l_billing_country;
    @BindView(R.id.l_gift_card)
    LinearLayout l_gift_card;
    @BindView(R.id.l_gift_card_ean)
    LinearLayout l_gift_card_ean;
    @BindView(R.id.l_gift_card_scv)
    LinearLayout l_gift_card_scv;
    @BindView(R.id.month)
    TextView month;
    @BindView(R.id.switch_save_payment)
    Switch savePayment;
    @BindView(R.id.year)
    TextView year;

    /**
     * Runs the order payment network steps for this activity. Each call stores its subscription in
     * subscriptionCall and drives the shared HUD.
     */
    private final class CheckoutService {
        private WeakReference<Context> context;
        private Order order;

        private void makePayment(String token) {
            // The context is weakly held, so every entry point stops quietly once the activity is
            // gone.
            if (context.get() == null) return;

            if (isHosted()) {
                placeOrder();
            } else {
                String identifier = selectedPaymentType.getIdentifier();
                Params<String, String> params = new Params<>(context.get());

                // An empty store_id is sent when no user store is stored.
                params.put("store_id", Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "");
                params.put("shopping_list_id", order != null ? order.getShoppingListId() : "");
                if(savePayment.isChecked()){
                    params.put("save_payment", "true");
                }

                if (!DataHelper.isNullOrEmpty(token)) params.put("card_token", token);

                if(l_amount.getVisibility() == View.VISIBLE) params.put("amount", amount.getText().toString());

                // Saved payment methods go to a separate endpoint and return here. None of the
                // gift card, dynamic field, AVS, country or card parameters below are added for
                // them.
                if(identifier.equals("saved_payment") && selectedPaymentMethod != null){
                    params.put("payment_method_id", selectedPaymentMethod.getId());
                    params.put("save_payment", "true");
                    String returnUrl = "";
                    if(selectedPaymentMethod.getProviderIdentifier().equals(getResources().getString(R.string.ipay88_identifier))){
                        // For iPay88 the return URL is the API base URI with "hosted.html"
                        // appended. A non-empty returnUrl later tells savedPayment to run the
                        // hosted web flow.
                        returnUrl = String.format("%s%s", AppProperties.apiUri(context.get(), AppProperties.VelrivelURIType.API), "hosted.html");
                        params.put("return_url", returnUrl);
                    }
                    savedPayment(params, returnUrl);
                    return;
                }
                else{
                    if(l_gift_card.getVisibility() == View.VISIBLE){
                        params.put("cardholder_name", "");
                        // The gift card number is sent as card_token and replaces any token put in
                        // earlier.
                        params.put("card_token", gift_card_card_number.getText().toString());
                        if(l_gift_card_scv.getVisibility() == View.VISIBLE){
                            params.put("scv", gift_card_scv.getText().toString());
                        }
                        if(l_gift_card_ean.getVisibility() == View.VISIBLE){
                            params.put("ean", gift_card_ean.getText().toString());
                        }
                    }

                }
                if(identifierAldabex.equals("aldabex")){
                    params.put("aldabex_mobile_uid",aldabexMobileUID);
                }

                // These dynamic fields are written after the fixed keys above, so a field tagged
                // with the same key replaces the earlier value.
                for (View v : paymentFields) {
                    String key = (String) v.getTag(R.id.tag_payment_field_identifier);

                    if (!DataHelper.isNullOrEmpty(key)) {
                        // EditText is a subclass of TextView, so it must be tested first.
                        // Otherwise edit fields would take the tag-value path instead of their
                        // typed text.
                        if (v instanceof EditText) {
                            params.put(key, ((EditText) v).getText().toString());
                        } else if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            // Selector-style TextViews with no value tag are skipped, so no empty
                            // entry is sent for an unchosen option.
                            if(tv.getTag(R.id.tag_payment_field_value) == null) continue;
                            params.put(key, tv.getTag(R.id.tag_payment_field_value).toString());
                        }
                    }
                }

                if (avsFields.size() > 0) {
                    for (TextView tv : avsFields) {
                        JsonObject avsField = (JsonObject) tv.getTag(R.id.tag_avs_field);

                        // Each AVS value is keyed by the provider identifier from the field's JSON
                        // tag. A field without one is sent under an empty key.
                        params.put(avsField.has("payment_provider_identifier") ? avsField.get("payment_provider_identifier").getAsString() : "", tv.getText().toString());
                    }
                }

                if(l_billing_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(billing_country_code)){
                    params.put("country", billing_country_code);
                }
                if(identifier.equals(getResources().getString(R.string.zift_identifier))){

                    params.put("csc", cvv.getText().toString());
                    // The expiry is the month text followed by the last two digits of the year
                    // text, for example month "07" and year "2027" give "0727". This assumes the
                    // year field holds at least four characters.
                    params.put("exp_mmyy", String.format("%s%s", month.getText().toString(), year.getText().toString().substring(2, 4)));
                    params.put("card_holder", billing_cardholder_name.getText().toString());
                }
                if(identifier.equals("google_pay")){
                    // Google Pay always sends the amount, even when the amount row is hidden.
                    params.put("amount", amount.getText().toString());
                }

                hud.setLabel(getResources().getString(R.string.hud_setting_up_payment));
                hud.show();

                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderPayment(context.get(), order.getId(), identifier, params), res -> {
                    Theme.hudDismiss(hud);

                    if (res != null && res.getOrder() != null) {
                        setOrder(res.getOrder());

                        Double amountDue = order.getAmountDueNumeric();

                        // A positive balance means the payment covered only part of the order, so
                        // the payment step is refreshed. A null or zero amount due goes on to
                        // place the order.
                        if (amountDue != null && amountDue > 0) refreshPayment(null);
                        else placeOrder();
                    } else {
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                    }
                }, error -> {
                    Theme.hudDismiss(hud);

                    // On a captcha challenge, the whole payment is rebuilt and resent with the
                    // same token once the captcha succeeds. Any other error goes straight to the
                    // dialog.
                    if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                        GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                            @Override
                            public void onSuccess() {
                                makePayment(token);
                            }

                            @Override
                            public void onFail(String message) {
                                error.setErrorMessage(message);
                                handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                            }
                        }, storeId);
                    } else {
                        handleAlertDialog(error);
                    }
                });
            }
        }

        /**
         * Opens the hosted payment page in a WebView, posting the saved-checkout response fields
         * as form data. Only iPay88 with a config does anything; any other provider returns
         * without a visible result.
         */
        private void hostedRedirect(String redirectUrl, HashMap<String, String> saveMap) {
            String identifier = "",postUrl = null;
            JsonObject config = null;

            Tag selectedPaymentMethod = null;

            // The saved method's provider is matched against the allowed types, excluding the
            // saved_payment type itself. If several match, the last one wins.
            for (int i = 0; i < allowedPaymentTypes.getItems().size(); i++) {
                Tag allowedPaymentType = allowedPaymentTypes.getItems().get(i);

                if (allowedPaymentType.getIdentifier().equals(CheckoutActivity.this.selectedPaymentMethod.getProviderIdentifier()) && !allowedPaymentType.getIdentifier().equals("saved_payment")) {
                    selectedPaymentMethod = allowedPaymentType;
                }
            }


            if (selectedPaymentMethod != null) identifier = selectedPaymentMethod.getIdentifier();

            if (selectedPaymentMethod != null && selectedPaymentMethod.getConfig() != null)
                config = selectedPaymentMethod.getConfig();


            if (identifier.equals(CheckoutActivity.this.getResources().getString(R.string.ipay88_identifier)) && config != null) {
                String proxyUrl = null;

                if (config.has("proxy_url")) proxyUrl = config.get("proxy_url").getAsString();

                if (config.has("url")) postUrl = config.get("url").getAsString();

                // The proxy, when configured, receives the form and forwards it to the real post URL
                String url = !DataHelper.isNullOrEmpty(proxyUrl) ? proxyUrl : postUrl;
                saveMap.put("return_url", redirectUrl);
                // PostURL is sent only when the form goes through the proxy, so the proxy knows
                // where to forward it.
                if (!DataHelper.isNullOrEmpty(proxyUrl)) {
                    saveMap.put("PostURL", postUrl);
                }
                Intent i = new Intent(context.get(), WebViewActivity.class);

                i.putExtra("webviewurl", url);
                if (!saveMap.isEmpty())
                    i.putExtra("webviewformdata", saveMap);

                // Request code 3 identifies this WebView result when it returns to the activity.
                startActivityForResult(i, 3);
            }
        }

        private void savedPayment(HashMap<String, String> params, String redirectUrl) {
            if (context.get() == null) return;

            hud.setLabel(getResources().getString(R.string.hud_setting_up_payment));
            hud.show();

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderSavedCheckout(context.get(), order.getId(), params), response -> {
                Theme.hudDismiss(hud);
                // An empty redirectUrl means no hosted step is needed and the order can be
                // finalised at once. Otherwise every non-empty response field becomes form data.
                if (!redirectUrl.isEmpty()) {
                    HashMap<String, String> saveMap = new HashMap<>();
                    for (String key : response.keySet()) {
                        if (response.get(key) != null && !DataHelper.isNullOrEmpty(response.get(key).toString())) {
                            saveMap.put(key,response.get(key).getAsString());
                        }
                    }
                    hostedRedirect(redirectUrl,saveMap);
                    return;

                }
                else {
                    setOrder(order);
                    redirect();
                }
            }, error -> {
                Theme.hudDismiss(hud);

                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            savedPayment(params, redirectUrl);
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);

                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);
                } else {
                    handleAlertDialog(error);
                }
            });
        }

        /**
         * Cancels one payment on the current order, refreshes the stored order and then notifies
         * the listener. The listener is called only on success.
         */
        private void cancelPayment(String paymentId, CancelPaymentListener listener) {
            if (context.get() == null) return;

            hud.setLabel("Cancelling Payment");
            hud.show();

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.cancelOrderPayment(context.get(), order.getId(), paymentId), order -> {
                Theme.hudDismiss(hud);

                setOrder(order.getOrder());

                if(listener != null){
                    listener.onPaymentCancelled();
                }


            }, error -> {
                Theme.hudDismiss(hud);

                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            cancelPayment(paymentId, listener);
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);

                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);

                } else {
                    handleAlertDialog(error);
                }
            });
        }

        /**
         * Loads the order items for purchase analytics. The navigation below runs in the
         * completion callback, so it happens only after the items stream completes, not on error.
         */
        private void redirect() {
            if (context.get() != null) {
                hud.setLabel(getResources().getString(R.string.hud_loading_order_items));
                hud.show();

                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderItems(context.get(), order.getId()), orderItems -> {
                    Theme.hudDismiss(hud);

                    if (orderItems != null && orderItems.getItems() != null && orderItems.getItems().size() > 0) {
                        for (OrderItem orderItem : orderItems.getItems()) {
                            if (orderItem != null)
                                AnalyticsManager.shared.trackItemPurchase(context.get(), orderItem, currency);
                        }
                    }
                }, error -> {
                    Theme.hudDismiss(hud);

                    handleAlertDialog(error);
                }, () -> {
                    // The upsell list and edit-order flags are cleared so the next checkout starts
                    // fresh.
                    Preferences.deleteValue(context.get(), "velrivel.FP_PREF_UPSELL_LIST");
                    Preferences.deleteValue(context.get(), "velrivel.EDIT_ORDER");


                    AnalyticsManager.shared.trackFinishCheckout(context.get(), order, currentList, currency);
					// Edit-order flows other than Scan & Go close this screen. Only the
					// mobile_shopper type goes on to the confirmation screen.
					if(intent != null && intent.hasExtra("editordertype") && !getEditOrderType().equals("MOBILE_SCAN_N_GO")){
                        finish();
                        if(!getEditOrderType().equals("mobile_shopper")) return;
                    }
                    updateFireStoreValues("Status", ScanGoCheckOutFragment.FirebaseOrderStatus.Closed.name(),"PaymentSource", ScanGoCheckOutFragment.PAYMENT_SOURCE.Mobile);
                    ShoppingList list_id=((ShoppingList) intent.getParcelableExtra("list"));
                    Intent i = new Intent(context.get(), OrderConfirmationActivity.class);

                    i.putExtra("velrivel.guest.checkout.enabled",guestCheckoutEnabled);
                    i.putExtra("order", order);
                    i.putExtra("list", currentList);
                    i.putExtra("list_id",list_id);
                    i.putExtra("editordertype", getEditOrderType().equals("MOBILE_SCAN_N_GO") ? "MOBILE_SCAN_N_GO" : "");

                    startActivity(i);
                    finishActivityWithResultCode(RESULT_OK);
                });
            }
        }

        /**
         * Checks the order's state after a payment authorization returns. Any call still running
         * is cancelled first, so a late response cannot overwrite the order.
         */
        public void confirmPayment() {
            if (context.get() == null) return;

            if (subscriptionCall != null) subscriptionCall.unsubscribe();

            hud.setLabel(getResources().getString(R.string.hud_confirming_payment_authorization));
            hud.show();

            // For NCR Connected with save checked, the method is saved through savePaymentMethod
            // instead. The HUD stays shown and is dismissed in that call's callbacks.
            if (selectedPaymentType != null && !DataHelper.isNullOrEmpty(selectedPaymentType.getIdentifier()) && selectedPaymentType.getIdentifier().equals(getString(R.string.ncr_connected_identifier))) {
                if (savePayment != null && savePayment.isChecked()) {
                    savePaymentMethod();

                    return;
                }
            }
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderById(context.get(), checkoutService.order.getId()), order -> {
                Theme.hudDismiss(hud);

                if (order == null) {
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                    return;
                }
                setOrder(order);

                if (!order.isPaymentNeeded()) {
                    placeOrder();
                }
                else{
                    // The invalid-status dialog is only informational. The payment step is
                    // refreshed either way.
                    if(!checkIfLastPaymentIsValid(order)){
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_invalid_payment_status)).show();
                    }
                    refreshPayment(null);

                }
            }, error -> {
                Theme.hudDismiss(hud);

                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });

        }

        /**
         * Only the most recent payment is checked, and it counts as valid only when its status is
         * "authorized". Null or empty payments give false.
         */
        private boolean checkIfLastPaymentIsValid(Order order) {
            boolean status = false;
            if(order != null && order.getPayments() != null && !(order.getPayments().length == 0)){
                Payments[] payments = order.getPayments();
                Payments payment = payments[payments.length - 1];
                if(payment != null && payment.getStatus_identifier() != null && payment.getStatus_identifier().equals("authorized")){
                    return true;
                }
            }
            return status;
        }

        /**
         * Posts the selected payment type with save_payment set. If payment is still needed
         * afterwards, the status is treated as invalid and the order is not placed.
         */
        private void savePaymentMethod() {
            Params<String, String> params = new Params<>(context.get());

            params.put("store_id", Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "");
            params.put("save_payment", "true");
            if (l_amount.getVisibility() == View.VISIBLE) params.put("amount", amount.getText().toString());

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderPayment(context.get(), order.getId(), selectedPaymentType.getIdentifier(), params), response -> {
                Theme.hudDismiss(hud);

                if (response != null && response.getOrder() != null) {
                    setOrder(response.getOrder());

                    if (!order.isPaymentNeeded()) {
                        placeOrder();
                    }
                    else {
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_invalid_payment_status)).show();

                    }
                } else {
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                }
            }, error -> {
                Theme.hudDismiss(hud);

                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            // After a captcha, confirmPayment runs again rather than this method.
                            // It unsubscribes the old call and routes back here while the NCR and
                            // save conditions still hold.
                            confirmPayment();
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);
                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);
                } else {
                    handleAlertDialog(error);
                }
            });
        }
    }

    private interface CancelPaymentListener {
        void onPaymentCancelled();
    }
}
