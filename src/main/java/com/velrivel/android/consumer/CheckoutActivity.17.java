package com.velrivel.android.consumer;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.helper.AcculynkManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.FISHelper;
import com.velrivel.android.consumer.helper.GooglePayUtil;
import com.velrivel.android.consumer.helper.fragments.PaymentTypeOptionsBottomFragment;
import com.velrivel.android.consumer.model.paymentmethods.BillingAddress;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.FisSdk;
import com.alronex.fis.sdk.util.FisListener;

import java.io.IOException;
import java.io.InputStream;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    @BindView(R.id.btn_view_balance)
    Button btn_view_balance;
    @BindView(R.id.acculynk_card_number)
    EditText acculynk_card_number;
    @BindView(R.id.l_acculynk)
    LinearLayout l_acculynk;
    @BindView(R.id.gift_card_card_holder_name)
    EditText gift_card_card_holder_name;
    @BindView(R.id.amount)
    EditText amount;
    @BindView(R.id.l_amount)
    LinearLayout l_amount;
    @BindView(R.id.address1)
    EditText address1;
    @BindView(R.id.billing_address_1_label)
    TextView billing_address_1_label;
    @BindView(R.id.billing_address_1_required)
    TextView billing_address_1_required;
    @BindView(R.id.billing_address_1)
    EditText billing_address_1;
    @BindView(R.id.l_billing_address_1)
    LinearLayout l_billing_address_1;
    @BindView(R.id.billing_address_2_label)
    TextView billing_address_2_label;
    @BindView(R.id.billing_address_2_required)
    TextView billing_address_2_required;
    @BindView(R.id.billing_address_2)
    EditText billing_address_2;
    @BindView(R.id.billing_first_name)
    EditText billing_first_name;
    @BindView(R.id.billing_last_name)
    EditText billing_last_name;
    @BindView(R.id.billing_city)
    EditText billing_city;
    @BindView(R.id.billing_city_label)
    TextView billing_city_label;
    @BindView(R.id.billing_city_required)
    TextView billing_city_required;
    @BindView(R.id.billing_country_label)
    TextView billing_country_label;
    @BindView(R.id.billing_country_required)
    TextView billing_country_required;
    @BindView(R.id.billing_cardholder_first_name)
    EditText billing_cardholder_first_name;
    @BindView(R.id.billing_cardholder_first_name_label)
    TextView billing_cardholder_first_name_label;
    @BindView(R.id.billing_cardholder_first_name_required)
    TextView billing_cardholder_first_name_required;
    @BindView(R.id.billing_cardholder_last_name)
    EditText billing_cardholder_last_name;
    @BindView(R.id.billing_cardholder_last_name_label)
    TextView billing_cardholder_last_name_label;
    @BindView(R.id.billing_cardholder_last_name_required)
    TextView billing_cardholder_last_name_required;
    @BindView(R.id.billing_cardholder_name)
    EditText billing_cardholder_name;
    @BindView(R.id.billing_cardholder_name_label)
    TextView billing_cardholder_name_label;
    @BindView(R.id.billing_cardholder_name_required)
    TextView billing_cardholder_name_required;
    @BindView(R.id.billing_postal_code)
    EditText billing_postal_code;
    @BindView(R.id.billing_postal_code_label)
    TextView billing_postal_code_label;
    @BindView(R.id.billing_postal_code_required)
    TextView billing_postal_code_required;
    @BindView(R.id.billing_state)
    EditText billing_state;
    @BindView(R.id.billing_state_label)
    TextView billing_state_label;
    @BindView(R.id.billing_state_required)
    TextView billing_state_required;
    @BindView(R.id.card_holder_name)
    EditText cardHolderName;
    @BindView(R.id.cc_zipcode)
    EditText cc_zipcode;
    @BindView(R.id.billing_phone)
    EditText billing_phone;
    @BindView(R.id.billing_phone_label)
    TextView billing_phone_label;
    @BindView(R.id.billing_phone_required)
    TextView billing_phone_required;

    @BindView(R.id.l_billing_address)
    LinearLayout l_billing_address;
    private Store store;
    private FisSdk fisSdk;
    private Me me;
    @BindView(R.id.btn_place_order)
    Button btn_place_order;

    private AcculynkManager acculynkManager;

    /**
     * Builds the payment section of the checkout screen from the selected payment type. It works
     * on the activity's views and lists directly, so it has to run on the main thread.
     */
    private final class CheckoutService {

        /**
         * Refreshes the payment form for the selected payment type: payment fields,
         * billing / AVS fields and the payment flow to use.
         */
        public void updatePaymentTypeViews() {
            // Every call starts by hiding the optional sections and emptying the field lists, so
            // switching payment types never leaves views or validation entries from the previous
            // type behind. The sections are shown again further down, depending on the identifier
            // and the config flags.
            updateAuthorizedPaymentViews();
            payment_message.setVisibility(View.GONE);
            l_amount.setVisibility(View.GONE);
            l_acculynk.setVisibility(View.GONE);
            l_gift_card_scv.setVisibility(View.GONE);
            l_gift_card_ean.setVisibility(View.GONE);

            l_save_payment_method.setVisibility(View.GONE);
            saveAsMyAddress.setVisibility(View.GONE);

            // paymentFields and requiredPaymentFields are filled again by the "fields" loop
            // further down. Clearing them here, together with removeAllViews, keeps the inflated
            // rows and the list entries matched one to one.
            paymentFields.clear();
            requiredPaymentFields.clear();

            layoutPaymentFields.removeAllViews();
            layoutPaymentFields.setVisibility(View.GONE);

            // With no payment type selected, the payment area stays hidden. The method returns
            // before the place-order button is re-enabled, so the button keeps whatever state it
            // had.
            if (selectedPaymentType == null) {
                l_payment_type_fields.setVisibility(View.GONE);

                return;
            }
            l_payment_type_fields.setVisibility(View.VISIBLE);
            // The button is enabled by default here. The splittable, Vantiv Acculynk and Acculynk
            // branches below disable it again, so these two lines must stay ahead of them.
            btn_place_order.setBackgroundColor(Theme.primaryColor);
            btn_place_order.setEnabled(true);

            String identifier = selectedPaymentType.getIdentifier();
            JsonObject json = selectedPaymentType.getJson();

            String firstName = "", lastName = "";
            if (me != null && !DataHelper.isNullOrEmpty(me.getFirstName())) {
                firstName = me.getFirstName();
            }

            if (me != null && !DataHelper.isNullOrEmpty(me.getLastName())) {
                lastName = me.getLastName();
            }

            // The full name falls back to the display name only when both the first and last names
            // are empty. If just one is present, the result keeps a leading or trailing space, for
            // example "Ann " when the last name is empty.
            String fullName = firstName + " " + lastName;
            if (me != null && firstName.equals("") && lastName.equals("")) {
                fullName = me.getDisplayName();
            }


            // Redirect-style processors only show an explanatory message here. It is built from
            // the current button label and the store name, so the button text must already be set
            // when this runs.
            switch (identifier) {
                case "ipay88":
                case "sbm":
                case "paypal":
                case "hosted_payeezy":
                case "vantiv":
                    String messageFormat = getResources().getString(R.string.txt_hosted_payment_message);
                    String message = String.format(messageFormat,
                            btn_place_order.getText().toString(),
                            store.getName());
                    payment_message.setText(message);
                    payment_message.setVisibility(View.VISIBLE);
                    break;
                case "in_person":
                case "pay_later":

                    // The in-person and pay-later text is not a localised resource, and it relies
                    // on order being non-null.
                    message = String.format("Payment must be made at the time of %s", order.getFulfillmentTypeName());
                    payment_message.setText(message);
                    payment_message.setVisibility(View.VISIBLE);
                    break;
            }

            // Profile names are copied only into billing fields that are currently visible.
            // Visibility at this point still comes from the previous call, because the AVS loop
            // that decides it runs later. Saved billing data a few lines down can overwrite these
            // values.
            if (me != null && billing_first_name != null && billing_first_name.getVisibility() == View.VISIBLE) {
                billing_first_name.setText(me.getFirstName());
            }

            if (me != null && billing_last_name != null && billing_last_name.getVisibility() == View.VISIBLE) {
                billing_last_name.setText(me.getLastName());
            }

            if (me != null && billing_cardholder_name != null && billing_cardholder_name.getVisibility() == View.VISIBLE) {
                billing_cardholder_name.setText(me.getDisplayName());
            }

            // Only the first saved payment method is consulted for a stored billing address.
            BillingAddress billingAddress = null;
            if (!paymentMethods.getItems().isEmpty())
                billingAddress = paymentMethods.getItems().get(0).getConfig().getBillingAddress();

            // The stored billing name is split on single spaces. The first token becomes the first
            // name and only the second token becomes the last name. For "Mary Ann Lee", the fields
            // become "Mary" and "Ann", while the full-name field gets the whole string.
            String[] mytoken = null;
            if (checksIfBillingAddressIsAvailableInPaymentMethods(paymentMethods) && billingAddress != null) {

                if (billingAddress.getBillingName() != null) {
                    mytoken = billingAddress.getBillingName().split(" ");
                }

                billing_cardholder_name.setText(billingAddress.getBillingName());
                if (mytoken != null && mytoken.length > 0) {
                    billing_cardholder_first_name.setText(mytoken[0]);
                }
                if (mytoken != null && mytoken.length > 1) {
                    billing_cardholder_last_name.setText(mytoken[1]);
                }
                billing_address_1.setText(billingAddress.getBillingAddress1());
                billing_city.setText(billingAddress.getBillingCity());
                billing_state.setText(billingAddress.getBillingState());
                billing_postal_code.setText(billingAddress.getBillingZipcode());
                billing_phone.setText(billingAddress.getBillingPhone());

            } else if (userAddresses != null && userAddresses.getItems() != null && userAddresses.getItems().size() > 0) {
                UserAddress userAddress = userAddresses.getItems().get(0);
                billing_address_1.setText(userAddress.getAddress1());
                billing_city.setText(userAddress.getCity());
                billing_state.setText(userAddress.getState());
                billing_postal_code.setText(userAddress.getPostalCode());
            }

            // The Vantiv and CX Pay types always show the billing block and the card ZIP field,
            // and hide the separate cardholder-name row. The AVS loop below can change these views
            // again.
            if (identifier.equals("vantiv") || identifier.equals("cx_pay")) {
                l_billing_address.setVisibility(View.VISIBLE);
                l_cardholder_name.setVisibility(View.GONE);
                l_cc_zipcode.setVisibility(View.VISIBLE);
            } else {
                l_billing_address.setVisibility(View.GONE);
            }
            // avsFields is rebuilt only when the config contains an AVS definition, or when the
            // bundled Cybersource one is loaded. Otherwise it stays empty for this payment type.
            avsFields.clear();

            JsonArray payment_type_fields = null;
            if (json != null && json.has("config")) {
                JsonObject config = json.getAsJsonObject("config");
                if (config != null) {
                    if (config.has("fields")) {
                        payment_type_fields = config.getAsJsonArray("fields");
                    }
                    // A splittable type shows the amount entry and disables place-order. Something
                    // outside this method has to re-enable the button once an amount is valid.
                    if (config.has("is_splittable") && config.get("is_splittable").getAsBoolean()) {
                        l_amount.setVisibility(View.VISIBLE);
                        btn_place_order.setBackgroundColor(Theme.getGrayDarkerColor());
                        btn_place_order.setEnabled(false);
                    }

                    if (config.has("has_scv_cards") && config.get("has_scv_cards").getAsBoolean()) {
                        l_gift_card_scv.setVisibility(View.VISIBLE);
                    }

                    if (config.has("has_ean_cards") && config.get("has_ean_cards").getAsBoolean()) {
                        l_gift_card_ean.setVisibility(View.VISIBLE);
                    }

                    if (config.has("allow_saved_payment") && config.get("allow_saved_payment").getAsBoolean()) {
                        l_save_payment_method.setVisibility(View.VISIBLE);
                        // save_payment_hide only hides the checkbox. The surrounding section stays
                        // visible.
                        if (config.has("save_payment_hide") && config.get("save_payment_hide").getAsBoolean()) {
                            savePayment.setVisibility(View.GONE);
                        }
                    }

                    JsonArray avsArray = null;
                    if (config.has("avs_fields")) {
                        avsArray = config.getAsJsonArray("avs_fields");
                    }

                    // The "use my address" toggle fills the AVS fields from the first saved user
                    // address when it is checked, and clears them when it is unchecked. Unchecking
                    // wipes anything the user typed, not only the auto-filled values.
                    if (enableAutoPopulate && avsArray != null && avsArray.size() > 0) {

                        saveAsMyAddress.setVisibility(View.VISIBLE);
                        saveAsMyAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    //populate fields
                                    if (userAddresses != null && userAddresses.getItems() != null && userAddresses.getItems().size() > 0) {
                                        UserAddress userAddress = userAddresses.getItems().get(0);

                                        billing_address_1.setText(userAddress.getAddress1());
                                        billing_state.setText(userAddress.getState());
                                        billing_city.setText(userAddress.getCity());
                                        billing_postal_code.setText(userAddress.getPostalCode());
                                        billing_state.setText(userAddress.getState());
                                        billing_phone.setText(userAddress.getPhone());

                                    }
                                } else {
                                    billing_address_1.setText("");
                                    billing_city.setText("");
                                    billing_state.setText("");
                                    billing_postal_code.setText("");
                                    billing_state.setText("");
                                    billing_phone.setText("");
                                }
                            }
                        });

                    } else {
                        saveAsMyAddress.setVisibility(View.GONE);
                    }

                    // Cybersource falls back to a bundled JSON AVS definition when the server
                    // config does not provide one. If reading the file fails, avsArray stays null
                    // and the default billing layout is kept.
                    if (avsArray == null && identifier.equals("cybersource")) {
                        try {
                            InputStream in_s = getResources().openRawResource(R.raw.avs_cybersource);

                            byte[] b = new byte[in_s.available()];
                            in_s.read(b);
                            String avsfields = new String(b);
                            avsArray = new Gson().fromJson(avsfields, JsonArray.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }

                    // When an AVS definition exists, every billing row is hidden first. Each row
                    // is then re-shown only if a matching identifier appears in the array, so the
                    // array alone decides which rows are visible and in what required state.
                    if (avsArray != null) {
                        l_billing_first_name.setVisibility(View.GONE);
                        l_billing_last_name.setVisibility(View.GONE);
                        l_billing_cardholder_name.setVisibility(View.GONE);
                        l_billing_cardholder_first_name.setVisibility(View.GONE);
                        l_billing_cardholder_last_name.setVisibility(View.GONE);
                        l_billing_address_1.setVisibility(View.GONE);
                        l_billing_address_2.setVisibility(View.GONE);
                        l_billing_city.setVisibility(View.GONE);
                        l_billing_state.setVisibility(View.GONE);
                        l_billing_postal_code.setVisibility(View.GONE);
                        l_billing_country.setVisibility(View.GONE);
                        l_billing_phone.setVisibility(View.GONE);

                        // Each AVS entry may omit any key. A missing identifier falls through to
                        // the default case and is only logged. A missing label keeps the layout's
                        // own label text, and a missing is_required means the field is optional.
                        for (int i = 0; i < avsArray.size(); i++) {
                            JsonObject field = avsArray.get(i).getAsJsonObject();
                            String field_identifier = "";
                            String field_label = "";
                            boolean isRequired = false;

                            if (field.has("identifier")) {
                                field_identifier = field.get("identifier").getAsString();
                            }

                            if (field.has("label")) {
                                field_label = field.get("label").getAsString();
                            }

                            if (field.has("is_required")) {
                                isRequired = field.get("is_required").getAsBoolean();
                            }

                            switch (field_identifier) {
                                case "cardholder_name":
                                case "name":
                                    l_billing_cardholder_name.setVisibility(View.VISIBLE);
                                    // The field JSON is stored in a view tag so that later
                                    // validation can read this entry's settings from the EditText
                                    // itself.
                                    billing_cardholder_name.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_cardholder_name_label.setText(field_label);
                                    }
                                    billing_cardholder_name_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_cardholder_name);
                                    // Any name-type AVS field replaces the separate
                                    // cardholder-name row, so a name is not asked for twice.
                                    l_cardholder_name.setVisibility(View.GONE);
                                    break;
                                case "address_1":
                                    l_billing_address_1.setVisibility(View.VISIBLE);
                                    billing_address_1.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_address_1_label.setText(field_label);
                                    }
                                    billing_address_1_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_address_1);
                                    break;
                                case "address_2":
                                    l_billing_address_2.setVisibility(View.VISIBLE);
                                    billing_address_2.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_address_2_label.setText(field_label);
                                    }
                                    billing_address_2_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_address_2);
                                    break;
                                case "postal_code":
                                    l_billing_postal_code.setVisibility(View.VISIBLE);
                                    billing_postal_code.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_postal_code_label.setText(field_label);
                                    }
                                    billing_postal_code_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_postal_code);
                                    // An AVS postal code replaces the card ZIP field that the
                                    // Vantiv and CX Pay branch showed above.
                                    l_cc_zipcode.setVisibility(View.GONE);
                                    break;
                                case "city":
                                    l_billing_city.setVisibility(View.VISIBLE);
                                    billing_city.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_city_label.setText(field_label);
                                    }
                                    billing_city_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_city);
                                    break;
                                case "state":
                                    l_billing_state.setVisibility(View.VISIBLE);
                                    billing_state.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_state_label.setText(field_label);
                                    }
                                    billing_state_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_state);
                                    break;
                                // Country only shows the row and fills countrynameslist from
                                // countrymap. No EditText is tagged or added to avsFields for it,
                                // so it does not count toward the avsFields size check below.
                                case "country":
                                    l_billing_country.setVisibility(View.VISIBLE);
                                    String countryName;
                                    for (Object o : countrymap.keySet()) {
                                        countryName = (String) o;
                                        countrynameslist.add(countryName);
                                    }
                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_country_label.setText(field_label);
                                    }
                                    billing_country_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);
                                    break;
                                case "phone":
                                    l_billing_phone.setVisibility(View.VISIBLE);
                                    billing_phone.setTag(R.id.tag_avs_field, field);
                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_phone_label.setText(field_label);
                                    }
                                    billing_phone_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_phone);
                                    break;
                                case "first_name":
                                case "cardholder_first_name":
                                    l_billing_cardholder_first_name.setVisibility(View.VISIBLE);
                                    billing_cardholder_first_name.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_cardholder_first_name_label.setText(field_label);
                                    }
                                    billing_cardholder_first_name_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_cardholder_first_name);
                                    l_cardholder_name.setVisibility(View.GONE);
                                    break;
                                case "last_name":
                                case "cardholder_last_name":
                                    l_billing_cardholder_last_name.setVisibility(View.VISIBLE);
                                    billing_cardholder_last_name.setTag(R.id.tag_avs_field, field);

                                    if (!DataHelper.isNullOrEmpty(field_label)) {
                                        billing_cardholder_last_name_label.setText(field_label);
                                    }
                                    billing_cardholder_last_name_required.setVisibility(isRequired ? View.VISIBLE : View.GONE);

                                    avsFields.add(billing_cardholder_last_name);
                                    l_cardholder_name.setVisibility(View.GONE);
                                    break;

                                default:
                                    Log.d("CheckoutActivity", "Invalid AVS identifier");
                                    break;
                            }
                        }

                        // The billing block becomes visible whenever an AVS definition exists,
                        // even one with no recognised entries. The address toggle is offered only
                        // if at least one editable field was added.
                        l_billing_address.setVisibility(View.VISIBLE);
                        if (avsFields.size() > 0) {
                            saveAsMyAddress.setVisibility(View.VISIBLE);
                        } else {
                            saveAsMyAddress.setVisibility(View.GONE);
                        }
                    }


                    if (config.has("saved_payment_service_config")) {
                        JsonObject saved_payment_service_config = config.getAsJsonObject("saved_payment_service_config");
                        if (saved_payment_service_config != null) {
                            // force_saved_payment checks the save box and hides the whole save
                            // section, so the user cannot opt out.
                            if (saved_payment_service_config.has("force_saved_payment") && saved_payment_service_config.get("force_saved_payment").getAsBoolean()) {
                                savePayment.setChecked(true);
                                l_save_payment_method.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            // Each server-defined field is inflated as its own row. Only the types "text" and
            // "option" (matched case-insensitively) get an input and an entry in paymentFields.
            // Any other type adds a row with just the label.
            if (payment_type_fields != null && payment_type_fields.size() > 0) {
                for (int i = 0; i < payment_type_fields.size(); i++) {
                    JsonObject field = payment_type_fields.get(i).getAsJsonObject();
                    LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.payment_type_field, null);

                    TextView label = (TextView) view.findViewById(R.id.label);
                    TextView required = (TextView) view.findViewById(R.id.required);
                    EditText text = (EditText) view.findViewById(R.id.text);
                    TextView option = (TextView) view.findViewById(R.id.option);

                    // The label, type and identifier keys are read without a has() check. A field
                    // missing any of them throws while the form is being built.
                    label.setText(field.get("label").getAsString());

                    if (field.has("is_required") && field.get("is_required").getAsBoolean()) {
                        required.setVisibility(View.VISIBLE);
                    } else {
                        required.setVisibility(View.VISIBLE);
                    }

                    String field_type = field.get("type").getAsString().toLowerCase();

                    switch (field_type) {
                        case "text":
                            text.setVisibility(View.VISIBLE);
                            text.setHint(field.get("label").getAsString());

                            if (field.has("is_required") && field.get("is_required").getAsBoolean()) {
                                requiredPaymentFields.add(text);
                            }

                            //tag it up
                            text.setTag(R.id.tag_payment_field_identifier, field.get("identifier").getAsString());

                            paymentFields.add(text);
                            break;
                        case "option":
                            option.setVisibility(View.VISIBLE);
                            option.setHint(field.get("label").getAsString());

                            if (field.has("is_required") && field.get("is_required").getAsBoolean()) {
                                requiredPaymentFields.add(option);
                            }
                            // Option fields open a bottom sheet with the field JSON and the target
                            // TextView. The chosen value is expected to be written back into that
                            // TextView.
                            option.setOnClickListener(click -> {

                                PaymentTypeOptionsBottomFragment fragment = new PaymentTypeOptionsBottomFragment(context.get(), field, option);
                                fragment.show(getSupportFragmentManager(), fragment.getTag());
                            });

                            //tag it up
                            option.setTag(R.id.tag_payment_field_identifier, field.get("identifier").getAsString());
                            paymentFields.add(option);
                            break;
                    }

                    layoutPaymentFields.addView(view);
                }
                layoutPaymentFields.setVisibility(View.VISIBLE);
            }

            // These processors take card details in the app, so the card entry is shown and the
            // saved-method picker is hidden. The comparison ignores case.
            if (identifier.equalsIgnoreCase(getResources().getString(R.string.stripe_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.payeezy_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.payeezy_v2_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.clover_integrated_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.commerce_hub_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.cybersource_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.securenet_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.zift_identifier)) ||
                    identifier.equalsIgnoreCase(getResources().getString(R.string.cx_pay_identifier))) {
                l_card.setVisibility(View.VISIBLE);
                l_payment_method.setVisibility(View.GONE);
            } else if (!identifier.equals(getResources().getString(R.string.acculynk_snap_identifier)) && !identifier.equals(getResources().getString(R.string.acculynk_cash_identifier))
                    && !identifier.equals(getResources().getString(R.string.vantiv_acculynk_cash)) && !identifier.equals(getResources().getString(R.string.vantiv_acculynk_snap))) {
                if (identifier.equalsIgnoreCase(getResources().getString(R.string.saved_payment_identifier))) {
                    l_card.setVisibility(View.GONE);
                    l_payment_method.setVisibility(View.VISIBLE);
                } else if (identifier.equalsIgnoreCase("google_pay")) {
                    l_amount.setVisibility(View.GONE);

                    // The Google Pay config must contain both allowed_auth_methods and
                    // allowed_card_networks arrays. If either one is missing, the get call returns
                    // null and this line throws.
                    JsonArray authMethods = selectedPaymentType.getConfig().get("allowed_auth_methods").getAsJsonArray();
                    GooglePayUtil.INSTANCE.allowedAuthMethods(authMethods);

                    JsonArray cardNetworks = selectedPaymentType.getConfig().get("allowed_card_networks").getAsJsonArray();
                    GooglePayUtil.INSTANCE.allowedCards(cardNetworks);

                    possiblyShowGooglePayButton();


                } else {
                    l_card.setVisibility(View.GONE);
                    l_payment_method.setVisibility(View.GONE);
                }
            } else if (identifier.equals(getResources().getString(R.string.vantiv_acculynk_cash)) || identifier.equals(getResources().getString(R.string.vantiv_acculynk_snap))) {
                // The Vantiv Acculynk types keep place-order disabled and open the FIS payment
                // popover with the balance configuration. When FIS is not configured yet, the
                // credentials are fetched first and the popover opens in the callback. If fisSdk
                // is null, nothing opens.
                btn_place_order.setBackgroundColor(Theme.getGrayDarkerColor());
                btn_place_order.setEnabled(false);
                if (fisSdk != null) {
                    // The card amount is reset before every popover, so a value from an earlier
                    // attempt is not reused.
                    cardInfo.amount = "";
                    if (!FISHelper.INSTANCE.configurationCheck()) {
                        //not set up yet
                        vantivSetupCredentials(identifier, () -> fisSdk.addPaymentPopover(FISHelper.INSTANCE.getConfiguration(FISHelper.VantivAcculynk.BALANCE)));

                    } else {
                        fisSdk.addPaymentPopover(FISHelper.INSTANCE.getConfiguration(FISHelper.VantivAcculynk.BALANCE));
                    }
                }

            } else {
                // The remaining identifiers are the two plain Acculynk types. A new manager is
                // created each time, and the layout is applied only after the card length limit
                // has been fetched.
                acculynkManager = new AcculynkManager(context.get());

                getAcculynkCardLengthLimit(() -> {
                    l_card.setVisibility(View.GONE);
                    l_payment_method.setVisibility(View.GONE);

                    l_amount.setVisibility(View.GONE);
                    btn_place_order.setBackgroundColor(Theme.getGrayDarkerColor());
                    btn_place_order.setEnabled(false);
                    l_acculynk.setVisibility(View.VISIBLE);

                    // enable_balance_check set to false changes the balance button into an
                    // add-card button. If the key is absent, the button keeps its balance label.
                    if (json != null && json.has("config")
                            && json.get("config").getAsJsonObject() != null
                            && json.get("config").getAsJsonObject().has("enable_balance_check")
                            && !json.get("config").getAsJsonObject().get("enable_balance_check").getAsBoolean()) {
                        btn_view_balance.setText(getString(R.string.lbl_add_card));
                    }

                    InputFilter[] acculynkFilterArray = new InputFilter[1];
                    // The card number field is capped at the maximum length reported by the
                    // manager. That is why this setup waits for the length fetch.
                    acculynkFilterArray[0] = new InputFilter.LengthFilter(acculynkManager.getAcculynkCardNumberLengthMax());
                    acculynk_card_number.setFilters(acculynkFilterArray);
                });

            }

            // The cardholder name and card ZIP are pre-filled from the profile and the first saved
            // address. The cursor is moved to the end of each value.
            if (userAddresses != null && userAddresses.getItems() != null && userAddresses.getItems().size() > 0) {
                cardHolderName.setText(fullName);
                cardHolderName.setSelection(cardHolderName.getText().length());
                cc_zipcode.setText(userAddresses.getItems().get(0).getPostalCode());
                cc_zipcode.setSelection(cc_zipcode.getText().length());
            }

            // A Payeezy gift card shows the gift card and balance sections without the holder
            // name. It also hides the amount entry, even when the type is splittable, but it
            // leaves place-order disabled.
            if (identifier.equalsIgnoreCase("payeezy_gift_card")) {
                l_gift_card.setVisibility(View.VISIBLE);
                l_gift_card_card_holder_name.setVisibility(View.GONE);
                gift_card_card_holder_name.setVisibility(View.GONE);
                l_amount.setVisibility(View.GONE);
                l_gift_card_balance.setVisibility(View.VISIBLE);

            } else {
                l_gift_card.setVisibility(View.GONE);
                l_gift_card_balance.setVisibility(View.GONE);
            }
        }
    }
}
