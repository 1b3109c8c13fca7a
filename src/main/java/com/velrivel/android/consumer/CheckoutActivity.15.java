package com.velrivel.android.consumer;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.utils.AppConstants;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    /**
     * Receives validation output: null or an empty string means valid, otherwise newline-separated
     * messages.
     */
    private interface ValidateListener {
        void onValidated(String error);
    }

    private final class CheckoutService {
        private Order order;
        private WeakReference<Context> context;

        private class GenericTextWatcher implements TextWatcher {

            private View view;

            private GenericTextWatcher(View view) {
                this.view = view;
            }

            /**
             * Only the phone field is validated; watchers attached to any other view id do
             * nothing.
             */
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                switch (view.getId()) {
                    case R.id.phone:
                        isValidAddressPhone(text);
                        break;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        }

        /**
         * Builds one message per visible, blank address field and passes them joined by newlines;
         * an empty string means every visible field is filled. Hidden sections are never required.
         */
        private void validateAddress(ValidateListener listener) {
            // Stops without calling the listener once the context is gone, so callers must not
            // count on a reply.
            if (context.get() == null) return;

            order.getFulfillmentTypeIdentifier();

            List<String> arrayList = new ArrayList<>();
            String requiredText = getResources().getString(R.string.is_required);

            // trim() already gives length 0 for an empty string, so the isEmpty() check adds
            // nothing beyond it.
            if (l_address1.getVisibility() == View.VISIBLE && (address1.getText().toString().isEmpty() || address1.getText().toString().trim().length() == 0)) {
                arrayList.add(address1_label.getText().toString() + " " + requiredText);
            }

            if (l_state.getVisibility() == View.VISIBLE && (state.getText().toString().isEmpty() || state.getText().toString().trim().length() == 0)) {
                arrayList.add(state_label.getText().toString() + " " + requiredText);
            }

            if (l_city.getVisibility() == View.VISIBLE && (city.getText().toString().isEmpty() || city.getText().toString().trim().length() == 0)) {
                arrayList.add(city_label.getText().toString() + " " + requiredText);
            }

            if (l_zipcode.getVisibility() == View.VISIBLE && (zipcode.getText().toString().isEmpty() || zipcode.getText().toString().trim().length() == 0)) {
                arrayList.add(zipcode_label.getText().toString() + " " + requiredText);
            }

            if (listener != null)
                listener.onValidated(TextUtils.join("\n", arrayList));
        }

        private void phoneField(final JsonObject phoneField) {
            // Bounds stay null when the config omits them, and a null bound switches that check
            // off in isValidAddressPhone. Values from an earlier call are kept if a later config
            // omits the key.
            if (phoneField.has("max_length"))
                phoneNumberMaxLength = phoneField.get("max_length").getAsInt();
            if (phoneField.has("min_length"))
                phoneNumberMinLength = phoneField.get("min_length").getAsInt();
            // Each call adds another watcher to the same field, so calling this more than once
            // runs the check once per watcher on every edit.
            phone.addTextChangedListener(new GenericTextWatcher(phone));
        }

        private void isValidAddressPhone(String phoneNumber) {
            // Strips the characters matched by AppConstants.regexSpecialChar before the length
            // checks, so the min and max rules count only the remaining characters. Example: if
            // that pattern removes spaces, dashes and parentheses, "(555) 123-4567" is measured as
            // "5551234567", length 10.
            if (!phoneNumber.equals("")) phoneNumber = phoneNumber.replaceAll(AppConstants.regexSpecialChar.pattern(), "");
            else phoneNumber = "";
            // An empty number is never flagged here, so a blank phone passes this check; the min
            // check runs first, so a number can get only one of the two errors at a time.
            if (
                    phoneNumberMinLength != null &&
                            !phoneNumber.equals("") &&
                            phoneNumber.length() < phoneNumberMinLength
                    ) {
                phone.setError(String
                        .format(Locale.getDefault(), getResources().getString(R.string.lbl_minimum_characters_warning), getResources().getString(R.string.hint_phone), phoneNumberMinLength));
                phone.requestFocus();
            } else if (
                    phoneNumberMaxLength != null &&
                            !phoneNumber.equals("") &&
                            phoneNumber.length() > phoneNumberMaxLength
                    ) {
                phone.setError(String
                        .format(Locale.getDefault(), getResources().getString(R.string.lbl_maximum_characters_warning), getResources().getString(R.string.hint_phone), phoneNumberMaxLength));
                phone.requestFocus();
            } else phone.setError(null);
        }

        private boolean hasAmountDue() {
            // A missing or empty amount due counts as something being owed, so payment is still
            // validated rather than skipped.
            if (DataHelper.isNullOrEmpty(order.getAmountDue())) return true;

            // Only a strictly positive amount requires payment; zero or a negative balance lets
            // validatePayment pass with no checks.
            return (order.getAmountDueNumeric().doubleValue() > 0);
        }

        private String getAmountDue() {
            // The current shopping list's amount wins over the order's; an empty string comes back
            // when neither has one.
            if (currentList != null && !DataHelper.isNullOrEmpty(currentList.getAmountDue())) {
                return currentList.getAmountDue();
            }
            if (order != null && !DataHelper.isNullOrEmpty(order.getAmountDue())) {
                return order.getAmountDue();
            }
            return "";
        }

        /**
         * Collects every missing payment field so the user sees all the errors at once.
         */
        private void validatePayment(final ValidateListener listener) {
            List<String> arrayList = new ArrayList<>();

            // With nothing owed, the listener gets null rather than an empty string, so listeners
            // must treat both as "no errors".
            if (!hasAmountDue()) {
                if (listener != null) listener.onValidated(null);
                return;
            }

            // -1 is the RadioGroup value for "nothing checked".
            if (radio_payment_types.getCheckedRadioButtonId() == -1)
                arrayList.add(getResources().getString(R.string.lbl_please_select_payment));

            if (l_card.getVisibility() == View.VISIBLE) {
                if (cardNumber.getText().toString().trim().length() == 0)
                    arrayList.add(getResources().getString(R.string.lbl_card_number) + " " + getResources().getString(R.string.is_required));
                if (cvv.getText().toString().trim().length() == 0)
                    arrayList.add(getResources().getString(R.string.cvv) + " " + getResources().getString(R.string.is_required));

                if (month.getText().toString().trim().length() == 0)
                    arrayList.add(getResources().getString(R.string.card_month) + " " + getResources().getString(R.string.is_required));
                if (year.getText().toString().trim().length() == 0)
                    arrayList.add(getResources().getString(R.string.card_year) + " " + getResources().getString(R.string.is_required));
                if (l_cardholder_name.getVisibility() == View.VISIBLE &&
                        cardHolderName.getText().toString().trim().length() == 0) {
                    arrayList.add(getResources().getString(R.string.lbl_card_holder_name) + " " + getResources().getString(R.string.is_required));
                }
                if (l_cc_zipcode.getVisibility() == View.VISIBLE &&
                        cc_zipcode.getText().toString().trim().length() == 0) {
                    arrayList.add(getResources().getString(R.string.lbl_zip_code) + " " + getResources().getString(R.string.is_required));
                }
            }
            // The payment method view shows its own label text until a method is picked, so
            // matching that label means none was chosen.
            if (l_payment_method.getVisibility() == View.VISIBLE &&
                    paymentMethod.getText().toString().equalsIgnoreCase(getResources().getString(R.string.lbl_payment_method)))
                arrayList.add(getResources().getString(R.string.lbl_payment_method) + " " + getResources().getString(R.string.is_required));
            if (requiredPaymentFields.size() > 0) {
                for (View editText : requiredPaymentFields) {
                    // EditText extends TextView, so the first branch already covers it; the second
                    // catches the other TextViews, such as pickers that show text.
                    if (editText instanceof EditText && DataHelper.isNullOrEmpty(((EditText) editText).getText().toString().trim())) {
                        arrayList.add(getResources().getString(R.string.additional_field) + " " + getResources().getString(R.string.is_required));
                    } else if (editText instanceof TextView && DataHelper.isNullOrEmpty(((TextView) editText).getText().toString().trim())) {
                        arrayList.add(getResources().getString(R.string.additional_field) + " " + getResources().getString(R.string.is_required));
                    }
                }
            }
            // When AVS fields are configured they replace the fixed billing address checks; the
            // two sets are never validated together.
            if (avsFields.size() > 0) {
                for (TextView textView : avsFields) {
                    // Every AVS view must carry its config under tag_avs_field, otherwise avs is
                    // null here. A field is required only when "is_required" is present and true;
                    // a missing "label" gives a message that starts with a space.
                    JsonObject avs = (JsonObject) textView.getTag(R.id.tag_avs_field);
                    if (avs.has("is_required")) {
                        if (avs.get("is_required").getAsBoolean() && textView.getText().toString().trim().length() == 0) {
                            arrayList.add(String.format("%s %s", avs.has("label") ? avs.get("label").getAsString() : "", getResources().getString(R.string.is_required)));
                        }
                    }
                }
            } else if (l_billing_address.getVisibility() == View.VISIBLE) {
                if (DataHelper.isNullOrEmpty(billing_first_name.getText().toString().trim())) {
                    arrayList.add("Billing First Name is required");
                }
                if (DataHelper.isNullOrEmpty(billing_last_name.getText().toString().trim())) {
                    arrayList.add("Billing Last Name is required");
                }
                if (l_billing_address_1.getVisibility() == View.VISIBLE && DataHelper.isNullOrEmpty(billing_address_1.getText().toString().trim())) {
                    arrayList.add("Billing Address is required");
                }
                if (l_billing_city.getVisibility() == View.VISIBLE && DataHelper.isNullOrEmpty(billing_city.getText().toString().trim())) {
                    arrayList.add("Billing City is required");
                }
                if (l_billing_state.getVisibility() == View.VISIBLE && DataHelper.isNullOrEmpty(billing_state.getText().toString().trim())) {
                    arrayList.add("Billing State is required");
                }
                if (l_billing_postal_code.getVisibility() == View.VISIBLE && DataHelper.isNullOrEmpty(billing_postal_code.getText().toString().trim())) {
                    arrayList.add("Billing Postal Code is required");
                }
                // The country is checked through the stored code, not a text field, so this only
                // passes once a country has been picked and billing_country_code set.
                if (l_billing_country.getVisibility() == View.VISIBLE && DataHelper.isNullOrEmpty(billing_country_code)) {
                    arrayList.add("Billing Country is required");
                }
            }
            if (l_amount.getVisibility() == View.VISIBLE && DataHelper.isNullOrEmpty(amount.getText().toString().trim())) {
                arrayList.add("Amount is required");
            }
            if (l_gift_card.getVisibility() == View.VISIBLE) {
                // Each gift card field is required only while both the section and that field are
                // visible.
                if (DataHelper.isNullOrEmpty(gift_card_card_number.getText().toString().trim()) && gift_card_card_number.getVisibility() == View.VISIBLE) {
                    arrayList.add("Gift Card Card Number is required");
                }
                if (DataHelper.isNullOrEmpty(gift_card_card_holder_name.getText().toString().trim()) && gift_card_card_holder_name.getVisibility() == View.VISIBLE) {
                    arrayList.add("Gift Card Card Holder Name is required");
                }
            }
            if (l_acculynk.getVisibility() == View.VISIBLE && DataHelper.isNullOrEmpty(acculynk_card_number.getText().toString().trim())) {
                arrayList.add("Card Number is required");
            }
            // Results are joined with "\n"; an empty string means the payment form is valid.
            if (listener != null) listener.onValidated(TextUtils.join("\n", arrayList));
        }

        public void updatePaymentTypes(final PaymentTypesUpdatedListener paymentTypesListener) {
            // Returns without calling the listener when the context is gone or the order has no
            // id, so no request is sent and the HUD is never shown.
            if (context.get() == null) return;

            Order order = checkoutService.getOrder();

            if (DataHelper.isNullOrEmpty(order.getId())) {
                return;
            }

            Map<String, String> paymentTypesQueryMap = new HashMap<>();
            paymentTypesQueryMap.put("order_id", order.getId());

            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("service_provider_type", "order_other_attribute");
            queryMap.put("service_provider", "gratuity");
            if (!DataHelper.isNullOrEmpty(order.getStoreId())) {
                queryMap.put("store_id", order.getStoreId());
            }
            RadioButton radioFulfillmentType = null;
            // Takes the checked button's position among the group's children; -1 means nothing is
            // checked and no fulfillment_type_id is sent.
            int selectedFulfillmentTypeId = radio_fulfillment_types.getCheckedRadioButtonId();
            View fulfillmentTypeView = radio_fulfillment_types.findViewById(selectedFulfillmentTypeId);
            int fulfillmentTypeIndex = radio_fulfillment_types.indexOfChild(fulfillmentTypeView);
            if (fulfillmentTypeIndex >= 0) {
                radioFulfillmentType = (RadioButton) radio_fulfillment_types.getChildAt(fulfillmentTypeIndex);
            }

            if (radioFulfillmentType != null) {
                // Each fulfillment type button must carry its Tag under tag_fulfillment_type,
                // otherwise getId() is called on null.
                queryMap.put("fulfillment_type_id", ((Tag) radioFulfillmentType.getTag(R.id.tag_fulfillment_type)).getId());
            }

            hud.setLabel(getResources().getString(R.string.hud_getting_payment_types));
            hud.show();
            // All five requests are zipped, so the callback runs only after every one succeeds;
            // the objectN fields follow the order of the arguments. Any failure goes to the error
            // handler and none of the results are kept.
            subscriptionCall = NetworkRequest.asyncZipTaskForFive(
                    VelrivelServiceStores.getTags(context.get(), storeId, "payment_type", paymentTypesQueryMap),
                    VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context.get(), queryMap),
                    VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context.get(), "tax", "tax_exempt_setting", null, order.getStoreId()),
                    VelrivelServiceUsers.getReferral(context.get()),
                    VelrivelServiceUsers.getPaymentMethods(context.get(), order.getStoreId()),
                    response -> {
                        Theme.hudDismiss(hud);
                        allowedPaymentTypes = (Tags) response.object1;
                        // Pay in person is removed before the empty check, so Scan and Go can end
                        // the activity even when it was the only type the server returned.
                        removePayInPersonPaymentTypeIfScanNGoMode();
                        if (getEditOrderType().equals("MOBILE_SCAN_N_GO")
                                && (allowedPaymentTypes == null || allowedPaymentTypes.getItems() == null || allowedPaymentTypes.getItems().size() <= 0)) {
                            finishActivityWithMessage("Unable to proceed with Payments", "Payment methods are not available!!");
                            return;
                        }
                        spcOrderOtherAttributes = (ServiceProviderConfigurations) response.object2;
                        spcTaxExemptSettings = (ServiceProviderConfigurations) response.object3;
                        referral = (Referral) response.object4;
                        paymentMethods = (PaymentMethods) response.object5;
                        // The saved payment is added only after paymentMethods is set, and the
                        // listener runs last so it sees every updated field.
                        addSavedPaymentIfNeeded();
                        if (paymentTypesListener != null) paymentTypesListener.onPaymenTypesUpdated();
                    },
                    e -> {
                        // The HUD is dismissed on both paths so a failed request does not leave
                        // the progress overlay on screen.
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(e));
                    });
        }
    }

    @BindView(R.id.city_label)
    TextView city_label;
    @BindView(R.id.state_label)
    TextView state_label;
    @BindView(R.id.zipcode_label)
    TextView zipcode_label;
    @BindView(R.id.address1_label)
    TextView address1_label;
    @BindView(R.id.address1)
    EditText address1;
    @BindView(R.id.l_address1)
    LinearLayout l_address1;
    @BindView(R.id.state)
    EditText state;
    @BindView(R.id.l_state)
    LinearLayout l_state;
    @BindView(R.id.city)
    EditText city;
    @BindView(R.id.l_city)
    LinearLayout l_city;
    @BindView(R.id.zipcode)
    EditText zipcode;
    @BindView(R.id.l_zipcode)
    LinearLayout l_zipcode;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.l_amount)
    LinearLayout l_amount;
    @BindView(R.id.l_gift_card)
    LinearLayout l_gift_card;
    @BindView(R.id.l_card)
    LinearLayout l_card;
    @BindView(R.id.card_number)
    EditText cardNumber;
    @BindView(R.id.cvv)
    EditText cvv;
    @BindView(R.id.card_holder_name)
    EditText cardHolderName;

    @BindView(R.id.l_cardholder_name)
    LinearLayout l_cardholder_name;
    @BindView(R.id.l_cc_zipcode)
    LinearLayout l_cc_zipcode;
    @BindView(R.id.cc_zipcode)
    EditText cc_zipcode;
    @BindView(R.id.l_billing_address)
    LinearLayout l_billing_address;
    @BindView(R.id.l_billing_address_1)
    LinearLayout l_billing_address_1;
    @BindView(R.id.l_billing_country)
    LinearLayout l_billing_country;
    @BindView(R.id.l_billing_city)
    LinearLayout l_billing_city;
    @BindView(R.id.l_billing_state)
    LinearLayout l_billing_state;
    @BindView(R.id.l_billing_postal_code)
    LinearLayout l_billing_postal_code;
    @BindView(R.id.billing_first_name)
    EditText billing_first_name;
    @BindView(R.id.billing_last_name)
    EditText billing_last_name;
    @BindView(R.id.billing_address_1)
    EditText billing_address_1;
    @BindView(R.id.billing_city)
    EditText billing_city;
    @BindView(R.id.billing_state)
    EditText billing_state;
    @BindView(R.id.billing_postal_code)
    EditText billing_postal_code;
    @BindView(R.id.amount)
    EditText amount;
    @BindView(R.id.gift_card_card_number)
    EditText gift_card_card_number;
    @BindView(R.id.gift_card_card_holder_name)
    EditText gift_card_card_holder_name;
    @BindView(R.id.l_acculynk)
    LinearLayout l_acculynk;
    @BindView(R.id.acculynk_card_number)
    EditText acculynk_card_number;

    @BindView(R.id.month)
    TextView month;

    private ShoppingList currentList;

    private String billing_country_code;

    private Integer phoneNumberMaxLength;
    private Integer phoneNumberMinLength;

}
