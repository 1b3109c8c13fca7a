package com.velrivel.android.consumer;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.helper.AcculynkManager;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    /**
     * Holds a weak context reference, so callbacks arriving after the activity is gone can detect
     * it and do nothing.
     */
    private final class CheckoutService {

        private WeakReference<Context> context;
        private Order order;

        /**
         * Watches an input view and validates its text after each edit. Only the phone field is
         * handled; other views are ignored.
         */
        private class GenericTextWatcher implements TextWatcher {

            private View view;

            private GenericTextWatcher(View view) {
                this.view = view;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (view.getId() == R.id.phone) {
                    isValidAddressPhone(text);
                }

            }
        }

        private void updateSlotSelectionViews(Tag paymentType) {
            if (context.get() == null) {
                return;
            }
            // Scan-and-go orders have no delivery or pickup slots, so the slot views are left
            // unchanged.
            if (checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
                return;
            }
            // This request only reports errors. When no slots come back, a server-supplied reason
            // is shown if there is one, otherwise the generic "no time slots" text.
            checkoutService.getStoreSlots(storeSlotsResponse -> {
                if (storeSlotsResponse == null || storeSlotsResponse.getItems() == null || storeSlotsResponse.getItems().size() == 0) {
                    String message = getResources().getString(R.string.lbl_no_time_slots);
                    if (storeSlotsResponse != null && storeSlotsResponse.getItems() != null) {
                        String tempMessage = DataHelper.getErrorReasonsMessages(storeSlotsResponse.getJson());
                        message = DataHelper.isNullOrEmpty(tempMessage) ? message : tempMessage;
                    }

                    AlertDialogs.simpleErrorDialog(context.get(), message).show();
                }
            });

            // Check with payment type: Enable slot selection if available or else disable it.
            String slotSelectionMode = getSlotSelectionMode(paymentType);
            // Both spellings of the do-not-allow mode are accepted and handled the same way.
            switch (slotSelectionMode) {
                case "optional": {

                    selectSlotLayout.setVisibility(View.GONE);
                    l_slots.setVisibility(View.VISIBLE);
                    break;
                }

                case "do_not_allow":
                case "donot_allow": {

                    selectSlotLayout.setVisibility(View.GONE);
                    l_slots.setVisibility(View.GONE);
                }
                // The break sits outside the case block but still ends the do-not-allow cases
                // before the default.
                break;

                default: {

                    // Drop-ship payments and digital orders hide every slot view whatever the
                    // mode. Otherwise a slot preselected from the showcase or list screen is
                    // applied, and if there is none the user picks one.
                    if (paymentType.getIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier)) || order.isDigitalFulfillmentType()) {
                        selectSlotLayout.setVisibility(View.GONE);
                        l_slots.setVisibility(View.GONE);
                    } else if (isProductShowcaseFragment.equals("ProductShowcaseFragment")) {
                        slot = slotCheckoutBanner;
                        setSlotsSelectionFromCheckoutBanner(slot);
                    } else if (isListDetailsActivity.equals("ListDetailsActivity")) {
                        slot = slotSavePayment;
                        setSlotsSelectionFromSavePayment(slot);
                    } else {
                        slots.setVisibility(View.GONE);
                        selectSlotLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The options are rebuilt on every call, so switching payment type never leaves stale
            // radio buttons.
            radio_slot_selection.removeAllViews();
            if (DataHelper.slotSelectionAvailable(paymentType)) {
                ArrayList<JsonObject> slotOptionsJsonObj = DataHelper.jsonArrayToArrayListAndSort(paymentType.getConfig().get("slot_selection").getAsJsonObject().get("options").getAsJsonArray());

                for (int i = 0; i < slotOptionsJsonObj.size(); i++) {
                    JsonObject slotSelectionOption = slotOptionsJsonObj.get(i);
                    if (slotSelectionOption != null) {
                        RadioButton rdbFullfillmentType = new RadioButton(context.get());
                        rdbFullfillmentType.setText(slotSelectionOption.has("title") && slotSelectionOption.get("title") != null ? slotSelectionOption.get("title").getAsString() : "");
                        // Each button carries its full option JSON, so the chosen option's config
                        // can be read back from the checked view.
                        rdbFullfillmentType.setTag(R.id.tag_fulfillment_type_config, slotSelectionOption);

                        radio_slot_selection.addView(rdbFullfillmentType);
                    }
                }

                // The first option, in the order after sorting, is selected by default. The group
                // is made visible only if at least one option was added.
                if (radio_slot_selection.getChildCount() > 0) {
                    ((RadioButton) radio_slot_selection.getChildAt(0)).setChecked(true);
                    radio_slot_selection.setVisibility(View.VISIBLE);
                }
            }
        }

        private void balanceCheck(HashMap<String, String> params) {
            hud.setLabel("Checking Balance");
            hud.show();
            String paymentType = "";
            if (selectedPaymentType != null && !DataHelper.isNullOrEmpty(selectedPaymentType.getIdentifier())) {
                if (acculynkManager != null && (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_snap_identifier)) || selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_cash_identifier)))) {
                    paymentType = acculynkManager.getType();
                } else if (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.vantiv_acculynk_snap)) || selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.vantiv_acculynk_cash))) {
                    paymentType = selectedPaymentType.getIdentifier();
                }
            }

            // Only Acculynk and Vantiv EBT types support a balance check. For any other type this
            // returns while the HUD shown above is still visible.
            if (DataHelper.isNullOrEmpty(paymentType)) {
                return;
            }

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderCheckoutBalanceCheck(context.get(), order.getId(), paymentType, params), ebtBalance -> {
                Theme.hudDismiss(hud);

                // The identifier is checked again on response because Acculynk and Vantiv keep the
                // balance in different places. Acculynk stores it in the manager, and Vantiv
                // stores it in ebtBalance for the later checkout call.
                if (acculynkManager != null && (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_snap_identifier)) || selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_cash_identifier)))) {
                    acculynkManager.setBalance(ebtBalance);
                    l_acculynk.setVisibility(View.GONE);
                }

                if (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.vantiv_acculynk_snap)) || selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.vantiv_acculynk_cash))) {
                    CheckoutActivity.this.ebtBalance = ebtBalance;
                }
                l_card.setVisibility(View.GONE);
                l_payment_method.setVisibility(View.GONE);
                l_amount.setVisibility(View.VISIBLE);

                if (ebtBalance.has("remaining_balance")) {
                    // The field value is passed in as a string. It is turned into a capped number
                    // for the input and the "/ max" label, and it also goes into the balance
                    // message exactly as received.
                    String remaining_balance = ebtBalance.get("remaining_balance").getAsString();
                    Double maxAmount = getMaxCapturableAmount(remaining_balance);
                    String acculynk_max = DataHelper.doubleToCurrency(context.get(), DataHelper.getCurrencyCode(currency), maxAmount);

                    CheckoutActivity.this.remaining_balance.setVisibility(View.VISIBLE);
                    amount_remaining_balance.setText(String.format(" / %s", acculynk_max));

                    Double remaining_balance_overage = DataHelper.currencyToDouble(DataHelper.getCurrencyCode(currency), remaining_balance);
                    // A zero balance disables both the amount field and the apply button, so no
                    // payment can be applied to this card. A nonzero balance pre-fills the field
                    // with the capped maximum and enables both.
                    if (remaining_balance_overage == 0) {
                        amount.setText("");
                        amount.setEnabled(false);
                        btn_apply_payment.setEnabled(false);
                        remaining_balance_txt.setText(String.format("Your card balance is %s.", remaining_balance));
                    } else {
                        amount.setText(DataHelper.doubleToCurrency(maxAmount));
                        amount.setEnabled(true);
                        btn_apply_payment.setEnabled(true);
                        remaining_balance_txt.setText(String.format("Your card balance is %s of which you can apply a maximum payment of %s to your order.", remaining_balance, acculynk_max));
                    }
                } else {
                    AlertDialogs.simpleErrorDialog(context.get(), "Invalid balance response").show();
                }
            }, error -> {
                Theme.hudDismiss(hud);
                // Same captcha retry as checkout. On success the whole balance check runs again,
                // including its HUD label and show.
                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            balanceCheck(params);
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);
                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);
                } else {
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                }
            });
        }

        private void orderCheckoutType(HashMap<String, String> params) {
            // Aldabex device data is attached only when the Aldabex identifier is set.
            if (identifierAldabex != null) {
                if (identifierAldabex.equals("aldabex")) {
                    params.put("aldabex_mobile_uid", aldabexMobileUID);
                }
            }

            String _paymentType = "";
            if (selectedPaymentType != null && !DataHelper.isNullOrEmpty(selectedPaymentType.getIdentifier())) {
                if (acculynkManager != null && (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_snap_identifier)) || selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_cash_identifier)))) {
                    _paymentType = acculynkManager.getType();
                } else {
                    if (ebtBalance != null && (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.vantiv_acculynk_snap)) || selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.vantiv_acculynk_cash)))) {
                        String paymentType = selectedPaymentType.getIdentifier();
                        if (ebtBalance.has("trans_id")) {
                            _paymentType = ebtBalance.get("trans_id").getAsString();
                        }
                        // For the Vantiv EBT types, the transaction id from the earlier balance
                        // check goes into the request parameters. The endpoint payment type stays
                        // the identifier itself. If the balance response had no "trans_id", the
                        // empty string is sent.
                        params.put("trans_id", _paymentType);
                        // _paymentType is briefly reused to hold the transaction id, then reset to
                        // the identifier here. Without this reset, the checkout call would be
                        // addressed to the transaction id.
                        _paymentType = paymentType;

                    } else {
                        if (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.commerce_hub_identifier))) {
                            _paymentType = selectedPaymentType.getIdentifier();
                        }
                    }
                }
            }

            // No supported payment type was resolved, so nothing is submitted. Pending card
            // details are cleared so they do not carry over to a later attempt.
            if (DataHelper.isNullOrEmpty(_paymentType)) {
                cardInfo.clear();
                return;
            }

            String paymentType = _paymentType;
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderCheckout(context.get(), order.getId(), paymentType, params), orderResponse -> {
                Theme.hudDismiss(hud);
                if (orderResponse == null) {
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                    return;
                }

                if (acculynkManager != null && (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_snap_identifier)) || selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.acculynk_cash_identifier)))) {
                    acculynkManager.setState(orderResponse);
                    String acculynk_url = acculynkManager.buildPinUrl();
                    Intent intent = new Intent(context.get(), WebViewActivity.class);
                    intent.putExtra("webviewurl", acculynk_url);
                    intent.putExtra("webviewreturnurl", "velrivel://acculynk");
                    intent.putExtra("webviewacculynkintent", "checkout");
                    startActivityForResult(intent, 6);
                } else {
                    if (orderResponse.has("order")) {
                        Order order = new Gson().fromJson(orderResponse.getAsJsonObject("order"), Order.class);
                        order.setJson(orderResponse.getAsJsonObject().getAsJsonObject("order"));
                        setOrder(order);
                    }

                    if (cardInfo != null) {
                        cardInfo.clear();
                    }

                    // This reads this.order, which setOrder may have just replaced from the
                    // response. A positive amount due means another payment step is needed. A
                    // null, zero or negative amount goes straight to placing the order.
                    Double amount_due = this.order.getAmountDueNumeric();
                    if (amount_due != null && amount_due > 0) {
                        refreshPayment(null);
                    } else {
                        placeOrder();
                    }
                }

            }, error -> {
                Theme.hudDismiss(hud);

                // A "captcha_required" error runs the captcha and then retries the same call with
                // the same params. A captcha failure replaces the error message before it is
                // shown.
                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            orderCheckoutType(params);
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);
                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);
                } else {
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                }
            });
        }
    }

    private interface AcculynkCardLengthLimitListener {
        void onComplete();
    }

    private interface CancelPaymentListener {
        void onPaymentCancelled();
    }

    @BindView(R.id.amount)
    EditText amount;

    @BindView(R.id.amount_remaining_balance)
    TextView amount_remaining_balance;

    @BindView(R.id.btn_apply_payment)
    Button btn_apply_payment;

    @BindView(R.id.l_acculynk)
    LinearLayout l_acculynk;

    @BindView(R.id.l_amount)
    LinearLayout l_amount;

    @BindView(R.id.l_card)
    LinearLayout l_card;

    @BindView(R.id.l_payment_method)
    LinearLayout l_payment_method;

    @BindView(R.id.l_slots)
    LinearLayout l_slots;

    @BindView(R.id.phone)
    EditText phone;

    @BindView(R.id.remaining_balance)
    MaterialCardView remaining_balance;

    @BindView(R.id.remaining_balance_txt)
    MaterialTextView remaining_balance_txt;

    @BindView(R.id.radio_slot_selection)
    RadioGroup radio_slot_selection;

    @BindView(R.id.selectSlotLayout)
    LinearLayout selectSlotLayout;

    @BindView(R.id.slots)
    AppCompatTextView slots;


    private ServiceProviderConfigurations currency;
    private AcculynkManager acculynkManager;
    private JsonObject ebtBalance;
    private CheckoutService checkoutService;
    private Intent intent;
    private Tag selectedPaymentType;
    private String storeId;
    private Subscription subscriptionCall;
    private String identifierAldabex = "";
    private String aldabexMobileUID = "";

    private VantivCardInfo cardInfo = new VantivCardInfo();
    private String isProductShowcaseFragment = "";
    private String isListDetailsActivity = "";
    private StoreSlot slot;
    private StoreSlot slotSavePayment, slotCheckoutBanner;

}
