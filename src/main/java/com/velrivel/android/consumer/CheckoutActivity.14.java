package com.velrivel.android.consumer;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.fragments.orders.OtherAttributesFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.FISHelper;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.locations.Location;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Cipher;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    private String storeId;
    private Location location;
    private ShoppingList currentList;
    private boolean isSelectableAddress = false;

    private UserAddress userAddress;

    private Subscription subscriptionCall;
    private ServiceProviderConfigurations spcOrderOtherAttributes;
    private OtherAttributesFragment otherAttributesFragment;

    @BindView(R.id.slots)
    AppCompatTextView slots;
    @BindView(R.id.full_name)
    EditText full_name;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.address1)
    EditText address1;
    @BindView(R.id.address1_label)
    TextView address1_label;
    @BindView(R.id.state)
    EditText state;
    @BindView(R.id.state_label)
    TextView state_label;
    @BindView(R.id.city)
    EditText city;
    @BindView(R.id.city_label)
    TextView city_label;
    @BindView(R.id.zipcode)
    EditText zipcode;
    @BindView(R.id.zipcode_label)
    TextView zipcode_label;
    @BindView(R.id.country)
    EditText country;

    @BindView(R.id.radio_slot_selection)
    RadioGroup radio_slot_selection;
    @BindView(R.id.drop_off_location)
    TextView drop_off_location;
    @BindView(R.id.l_slots)
    LinearLayout l_slots;
    @BindView(R.id.l_phone)
    LinearLayout l_phone;
    @BindView(R.id.l_email)
    LinearLayout l_email;
    @BindView(R.id.l_address1)
    LinearLayout l_address1;
    @BindView(R.id.l_address2)
    LinearLayout l_address2;
    @BindView(R.id.address2)
    EditText address2;
    @BindView(R.id.l_state)
    LinearLayout l_state;
    @BindView(R.id.l_city)
    LinearLayout l_city;
    @BindView(R.id.l_zipcode)
    LinearLayout l_zipcode;
    @BindView(R.id.l_country)
    LinearLayout l_country;

    private CheckoutService checkoutService;

    /**
     * Holds the order being checked out and runs the payment and fulfillment steps for it; the
     * context is held weakly, so callers must handle context.get() returning null.
     */
    private final class CheckoutService {

        private WeakReference<Context> context;
        private Order order;

        /**
         * Loads the provider configuration for the given payment type and store, passes the values
         * under config.sdk_config to FISHelper, and calls the listener only when that succeeds;
         * every failure path shows a dialog and leaves the listener uncalled.
         */
        private void vantivSetupCredentials(String paymentType, VantivSetupListener listener) {
            // The call is kept in subscriptionCall so it can be unsubscribed later; a newer call
            // started here replaces the reference to the earlier one.
            subscriptionCall = VelrivelService.service(
                    VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context.get(),
                            "payment_type",
                            paymentType, "", order.getStoreId()), serviceProviderConfigurations -> {
                        // The progress hud is dismissed first on both the success and the error
                        // path, before any dialog appears.
                        Theme.hudDismiss(hud);

                        if (serviceProviderConfigurations != null && serviceProviderConfigurations.getItems() != null && serviceProviderConfigurations.getItems().size() != 0) {
                            // Only the first configuration item is used; any further items are
                            // ignored.
                            JsonObject serviceProviderConfigurationsJson = ((ServiceProviderConfiguration) serviceProviderConfigurations.getItems().get(0)).getJson();
                            if (serviceProviderConfigurationsJson != null && serviceProviderConfigurationsJson.has("config")) {
                                JsonObject config = serviceProviderConfigurationsJson.getAsJsonObject("config");
                                if (config != null && config.has("sdk_config")) {
                                    JsonObject sdk_config = config.getAsJsonObject("sdk_config");
                                    // Each of these four keys must exist in sdk_config, because
                                    // get() returns null for a missing key and getAsString() then
                                    // throws.
                                    final String merchantIdentifier = sdk_config.get("merchantIdentifier").getAsString();
                                    final String sharedKey = sdk_config.get("sharedKey").getAsString();
                                    final String outputTokenProviderProfileId = sdk_config.get("outputTokenProviderProfileId").getAsString();
                                    final String tmsBaseUrl = sdk_config.get("tmsBaseUrl").getAsString();
                                    FISHelper.INSTANCE.ClientConfig(merchantIdentifier, sharedKey, outputTokenProviderProfileId, tmsBaseUrl);
                                    listener.onVantivSetup();
                                } else {
                                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_service_provider_configuration)).show();
                                }
                            } else {
                                AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_service_provider_configuration)).show();
                            }
                        } else {
                            AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.service_provider_not_found)).show();
                        }
                    }, throwable -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    });
        }

        private PublicKey getPublicKey(String base64PublicKey) throws Exception {
            final byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            final byte[] zeroByte = {0};
            // The decoded key is read as two fixed 256-byte blocks: bytes 0-255 are the modulus
            // and bytes 256-511 the public exponent, so the input must decode to at least 512
            // bytes; a shorter array is zero-padded by copyOfRange up to 256 and throws once the
            // start index passes its length.
            final byte[] modulusBytes = Arrays.copyOfRange(decodedKey, 0, 256);
            // Prefix a zero byte so the modulus is read as a positive number
            final byte[] remainingBytes = Arrays.copyOf(zeroByte, (modulusBytes.length + 1));
            System.arraycopy(modulusBytes, 0, remainingBytes, 1, modulusBytes.length);

            final BigInteger modulus = new BigInteger(remainingBytes);
            // The exponent block gets no leading zero byte, so BigInteger reads it as two's
            // complement; if its first byte has the high bit set the exponent comes out negative.
            final BigInteger public_exponent_value = new BigInteger(Arrays.copyOfRange(decodedKey, 256, 512));

            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, public_exponent_value);
            final PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            return publicKey;
        }

        private String encryptPAN(String pan, PublicKey publicKey) throws Exception {
            // Eight literal zeros go in front of the PAN, so a 16-digit PAN becomes 24 characters;
            // the length is not checked, and an empty PAN still encrypts as "00000000".
            final String sixteenDigitPlainText = String.format("%s%s", "00000000", pan);
            // getBytes() uses the platform default charset; for an all-digit string this is one
            // byte per digit.
            final byte[] encripted_PAN = sixteenDigitPlainText.getBytes();
            // OAEP with SHA-1 adds random padding, so encrypting the same PAN twice gives
            // different ciphertext; with a 2048-bit modulus the plaintext may be at most 214
            // bytes.
            final Cipher cipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, new SecureRandom());
            final byte[] data = cipher.doFinal(encripted_PAN);
            // Base64.DEFAULT inserts line breaks every 76 characters, and they are stripped here
            // so the result is one unbroken string.
            return Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        }

        /**
         * Runs the captcha before payment setup; setupPayment runs only on success, and on failure
         * the message is shown only when a non-null error object was passed in.
         */
        private void captchaSetUpPayment(PaymentSetupListener paymentSetupListener, ResponseError error) {
            GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                @Override
                public void onSuccess() {
                    setupPayment(paymentSetupListener);
                }

                @Override
                public void onFail(String param) {
                    if (error != null) {
                        error.setErrorMessage(param);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                    }
                }

            }, storeId);
        }

        /**
         * Reports through the listener: an empty string means the order may proceed, otherwise the
         * message lists every missing field, one per line. Nothing is reported if the context is
         * gone or the email fails validation, since Validation handles the email message itself.
         */
        private void validateFulfillment(ValidateListener listener) {
            if (context.get() == null)
                return;

            String editOrderType = getEditOrderType();

            // Mobile shopper and scan-and-go orders skip all field checks and pass at once.
            if (editOrderType.equals("mobile_shopper") || editOrderType.equals("MOBILE_SCAN_N_GO")) {
                if (listener != null)
                    listener.onValidated("");
                return;
            }

            String orderType = order.getFulfillmentTypeIdentifier();

            List<String> fieldRequired = new ArrayList();

            // A slot label still showing the "select a time" prompt means no time slot was chosen.
            if (slots != null && l_slots != null && slots.getVisibility() == View.VISIBLE && l_slots.getVisibility() == View.VISIBLE && slots.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_a_time))) {
                fieldRequired.add(getResources().getString(R.string.time) + " " + getResources().getString(R.string.is_required));
            }

            // Whitespace-only text counts as empty for every required field.
            if (full_name != null && (full_name.getText().toString().isEmpty() || (full_name.getText().toString().trim().length() == 0))) {
                fieldRequired.add(getResources().getString(R.string.lbl_name) + " " + getResources().getString(R.string.is_required));
            }

            if (l_phone != null && phone != null && l_phone.getVisibility() == View.VISIBLE && (phone.getText().toString().isEmpty() || (phone.getText().toString().trim().length() == 0))) {
                fieldRequired.add(getResources().getString(R.string.lbl_phone) + " " + getResources().getString(R.string.is_required));
            }

            if (l_email != null && email != null && l_email.getVisibility() == View.VISIBLE) {
                if (email.getText().toString().isEmpty() || (email.getText().toString().trim().length() == 0)) {
                    fieldRequired.add(getResources().getString(R.string.lbl_email) + " " + getResources().getString(R.string.is_required));
                } else {
                    if (Validation.isNotValidEmail(CheckoutActivity.this, email.getText().toString(), getString(R.string.validation_new_email_address)))
                        return;
                }
            }

            // Street, state and city are required for both delivery and drop-ship orders, but the
            // postal code below is required only for drop-ship.
            if (orderType.equals(getResources().getString(R.string.actual_delivery_identifier)) || orderType.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                if (l_address1 != null && address1 != null && address1_label != null && l_address1.getVisibility() == View.VISIBLE && (address1.getText().toString().isEmpty() || (address1.getText().toString().trim().length() == 0))) {
                    fieldRequired.add(address1_label.getText().toString() + " " + getResources().getString(R.string.is_required));
                }

                if (l_state != null && state != null && state_label != null && l_state.getVisibility() == View.VISIBLE && (state.getText().toString().isEmpty() || (state.getText().toString().trim().length() == 0))) {
                    fieldRequired.add(state_label.getText().toString() + " " + getResources().getString(R.string.is_required));
                }

                if (l_city != null && city != null && city_label != null && l_city.getVisibility() == View.VISIBLE && (city.getText().toString().isEmpty() || (city.getText().toString().trim().length() == 0))) {
                    fieldRequired.add(city_label.getText().toString() + " " + getResources().getString(R.string.is_required));
                }
            }

            if (orderType.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                if (l_zipcode != null && zipcode != null && l_zipcode.getVisibility() == View.VISIBLE && (zipcode.getText().toString().isEmpty() || (zipcode.getText().toString().trim().length() == 0))) {
                    fieldRequired.add(zipcode_label.getText().toString() + " " + getResources().getString(R.string.is_required));
                }
            }

            if (orderType.equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                if (drop_off_location != null && drop_off_location.getText().toString().equalsIgnoreCase(getResources().getString(R.string.lbl_drop_off_location)))
                    fieldRequired.add(getResources().getString(R.string.lbl_locations_txt) + " " + getResources().getString(R.string.is_required));
            }

            // Custom order attributes are checked only when the store defines some and their
            // fragment exists; its messages are added to the same list.
            if (spcOrderOtherAttributes != null && spcOrderOtherAttributes.getItems() != null && spcOrderOtherAttributes.getItems().size() > 0 && otherAttributesFragment != null){
                fieldRequired.addAll(otherAttributesFragment.validateInputs());
            }

            // Any missing field ends validation here, so the slot availability request below never
            // runs for an incomplete form.
            if (listener != null && fieldRequired.size() > 0) {
                listener.onValidated(TextUtils.join("\n", fieldRequired));
                return;
            }

            // Delivery orders also ask the server whether the chosen slot is still open for this
            // address before passing validation.
            if (orderType.equals(getResources().getString(R.string.actual_delivery_identifier))) {
                hud.setLabel(getResources().getString(R.string.hud_getting_av_time));
                hud.show();

                Params<String, String> storeSlotsParams = new Params<>(context.get());
                storeSlotsParams.put("store_id", storeId);

                if (!DataHelper.isNullOrEmpty(checkoutService.getOrder().getFulfillmentTypeId()))
                    storeSlotsParams.put("fulfillment_type_id", checkoutService.getOrder().getFulfillmentTypeId());

                RadioButton radioButton = null;
                if (radio_slot_selection != null && radio_slot_selection.getVisibility() == View.VISIBLE && radio_slot_selection.getChildCount() > 0) {
                    int radioButtonID = radio_slot_selection.getCheckedRadioButtonId();
                    View checkedView = radio_slot_selection.findViewById(radioButtonID);
                    // A negative index means no button is checked, or the checked id is not a
                    // direct child, so no slot is taken.
                    int idx = radio_slot_selection.indexOfChild(checkedView);
                    if (idx >= 0)
                        radioButton = (RadioButton) radio_slot_selection.getChildAt(idx);
                }

                // The slot data is kept in the radio button's tag and must be a JsonObject, or
                // this cast throws.
                JsonObject timeSlot = radioButton != null ? (JsonObject) radioButton.getTag() : null;

                if (DataHelper.timeSlotIsAvailable(timeSlot)) {
                    storeSlotsParams.put("is_available", "true");
                }

                // Inside the delivery branch the order type can never be drop-off, so location_id
                // is never added here.
                if (orderType.equals(getResources().getString(R.string.actual_drop_off_identifier)))
                    storeSlotsParams.put("location_id", location != null ? location.getId() : "");

                if (!DataHelper.isNullOrEmpty(order.getId()))
                    storeSlotsParams.put("for_order_id", order.getId());

                if (currentList != null) {
                    storeSlotsParams.put("for_shopping_list_id", currentList.getId());
                }

                // A saved address replaces the form fields; userAddress must be non-null whenever
                // isSelectableAddress is true.
                if (isSelectableAddress) {
                    storeSlotsParams.put("delivery_address_1", userAddress.getAddress1());
                    storeSlotsParams.put("delivery_address_2", userAddress.getAddress2());
                    storeSlotsParams.put("delivery_state", userAddress.getState());
                    storeSlotsParams.put("delivery_city", userAddress.getCity());
                    storeSlotsParams.put("delivery_postal_code", userAddress.getPostalCode());
                } else {
                    // Only visible, non-empty form fields are sent, so hidden fields never
                    // override the server's defaults.
                    if (l_address1 != null && address1 != null && l_address1.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address1.getText().toString()))
                        storeSlotsParams.put("delivery_address_1", address1.getText().toString());

                    if (l_address2 != null && address2 != null && l_address2.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address2.getText().toString()))
                        storeSlotsParams.put("delivery_address_2", address2.getText().toString());

                    if (l_state != null && state != null && l_state.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(state.getText().toString()))
                        storeSlotsParams.put("delivery_state", state.getText().toString());

                    if (l_city != null && city != null && l_city.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(city.getText().toString()))
                        storeSlotsParams.put("delivery_city", city.getText().toString());

                    if (l_zipcode != null && zipcode != null && l_zipcode.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(zipcode.getText().toString()))
                        storeSlotsParams.put("delivery_postal_code", zipcode.getText().toString());

                    if (l_country != null && country != null && l_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(country.getText().toString()))
                        storeSlotsParams.put("delivery_country", country.getText().toString());
                }

                // The server is asked only when the chosen slot is marked available; otherwise the
                // empty field list is joined, and the listener receives an empty string that
                // counts as passing.
                if (DataHelper.timeSlotIsAvailable(timeSlot)) {
                    subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoreSlots(context.get(), storeSlotsParams), storeSlot -> {
                        Theme.hudDismiss(hud);
                        String errorMessage = "";
                        if (storeSlot != null) {
                            // An empty slot list counts as failure: the server's own reasons are
                            // used when present, otherwise a generic no-slots message.
                            if (storeSlot.getItems() == null || storeSlot.getItems().isEmpty()) {
                                errorMessage = DataHelper.getErrorReasonsMessages(storeSlot.getJson());

                                if (DataHelper.isNullOrEmpty(errorMessage))
                                    errorMessage = getResources().getString(R.string.lbl_no_time_slots);
                            }
                        }

                        // A null response gives an empty message, which counts as passing.
                        if (listener != null) {
                            listener.onValidated(errorMessage);
                        }
                    }, throwable -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(throwable);
                    });
                } else {
                    if (listener != null) {
                        listener.onValidated(TextUtils.join("\n", fieldRequired));
                    }
                }
            } else {
                if (listener != null) {
                    listener.onValidated(TextUtils.join("\n", fieldRequired));
                }
            }
        }
    }

    private interface VantivSetupListener {
        void onVantivSetup();
    }

    private interface ValidateListener {
        void onValidated(String message);
    }

    private interface PaymentSetupListener {
        void onPaymentSetup(String paymentToken);
    }

}
