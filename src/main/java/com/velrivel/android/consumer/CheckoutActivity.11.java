package com.velrivel.android.consumer;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServicePayments;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.CybersourceManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.model.clover.CloverParams;
import com.velrivel.android.consumer.model.commercehub.CommerceHubParams;
import com.velrivel.android.consumer.model.cybersource.CybersourceBillTo;
import com.velrivel.android.consumer.model.cybersource.CybersourceClientReferenceInformation;
import com.velrivel.android.consumer.model.cybersource.CybersourceOrderInformation;
import com.velrivel.android.consumer.model.cybersource.CybersourceOrderInformationAmountDetails;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInformation;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInformationCard;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentsParams;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.payeezy.PayeezyParams;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    @BindView(R.id.billing_address_1)
    EditText billing_address_1;
    @BindView(R.id.billing_address_2)
    EditText billing_address_2;
    @BindView(R.id.billing_city)
    EditText billing_city;
    private String billing_country_code;
    @BindView(R.id.billing_state)
    EditText billing_state;
    @BindView(R.id.card_holder_name)
    EditText cardHolderName;
    @BindView(R.id.card_number)
    EditText cardNumber;
    @BindView(R.id.cvv)
    EditText cvv;
    private Me me;
    @BindView(R.id.month)
    TextView month;
    @BindView(R.id.promo_code)
    EditText promoCode;
    @BindView(R.id.referral_code)
    EditText referralCode;
    @BindView(R.id.switch_save_payment)
    Switch savePayment;
    private Tag selectedPaymentType;
    private Store store;
    /**
     * Holds only the latest network call. Each tokenize or save step replaces the previous
     * subscription.
     */
    private Subscription subscriptionCall;
    @BindView(R.id.year)
    TextView year;
    @BindView(R.id.zipcode)
    EditText zipcode;
    /**
     * Filled with AVS input views. Each is expected to carry a JsonObject under tag_avs_field,
     * which cybersourceFields reads.
     */
    private ArrayList<TextView> avsFields = new ArrayList<>();

    private final class CheckoutService {

        private WeakReference<Context> context;
        private Order order;

        private void applyCodes(final CodeUpdatedListener codeListener) {
            // The context is held weakly. Once it has been collected, no codes are applied and the
            // listener is never called.
            if (context.get() == null) return;

            // Observable.just(null) is a placeholder, so the zip below always gets two sources. A
            // code left blank then counts as already done instead of stopping the zip.
            Observable promoCodeObservable = Observable.just(null);
            if (!DataHelper.isNullOrEmpty(promoCode.getText().toString())) {
                promoCodeObservable = VelrivelServiceUsers.addPromoCode(context.get(), promoCode.getText().toString());
            }

            Observable referralCodeObservable = Observable.just(null);
            if (!DataHelper.isNullOrEmpty(referralCode.getText().toString())) {
                HashMap<String, String> referralParams = new Params<>(context.get());
                referralParams.put("by_referral_code", referralCode.getText().toString());
                referralCodeObservable = VelrivelServiceOrders.updateOrder(context.get(), order.getId(), referralParams);
            }

            hud.setLabel(getResources().getString(R.string.hud_applying_codes));
            hud.show();

            // The listener runs only after both the promo and referral calls finish. Either
            // failure dismisses the hud and shows one error, and the listener is not called.
            NetworkRequest.asyncZipTaskForTwo(promoCodeObservable, referralCodeObservable, o -> {
                Theme.hudDismiss(hud);
                if (codeListener != null) {
                    codeListener.onCodeUpdated();
                }
            }, throwable -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
            });
        }

        private HashMap<String, Object> payeezyParams(Tag selectedPaymentType) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("auth", "false");
            params.put("callback", "Payeezy.callback");
            params.put("type", "FDToken");
            params.put("credit_card.cardholder_name", cardHolderName.getText().toString());
            params.put("credit_card.card_number", DataHelper.removeSpaces(cardNumber.getText().toString()));
            // The expiry is the month text followed by the last two characters of the year, for
            // example month "07" and year "2027" give "0727".
            params.put("credit_card.exp_date", month.getText().toString() + DataHelper.getLastTwoChars(year.getText().toString()));
            params.put("credit_card.cvv", cvv.getText().toString());
            // The card type is derived from the number with spaces removed, the same form sent as
            // card_number.
            params.put("credit_card.type", DataHelper.getCCType(DataHelper.removeSpaces(cardNumber.getText().toString())));

            JsonObject paymentType = selectedPaymentType.getJson();
            // Without a config entry, the map is returned with only the card fields and no key or
            // token entries.
            if (paymentType != null && paymentType.has("config")) {
                JsonObject configObject = paymentType.getAsJsonObject("config");
                params.put("apikey", configObject.get("api_key").getAsString());
                params.put("js_security_key", configObject.get("js_security_key").getAsString());
                params.put("ta_token", configObject.get("ta_token").getAsString());
            }
            return params;
        }

        /**
         * The listener receives publicKey, not a value from the response. The response body is not
         * read.
         */
        private void payeezyTokenize(final PaymentSetupListener paymentSetupListener, final String base64String, final String publicKey) {
            String bearerToken = String.format("Bearer %s", publicKey);

            PayeezyParams params = new PayeezyParams(base64String);
            hud.setLabel("Tokenizing");
            hud.show();
            subscriptionCall = VelrivelService.serviceOutsidePayeezy(VelrivelServicePayments.getPayeezyv2Token(context.get(), "https://prod.api.firstdata.com/", params, bearerToken), responseBody -> {
                Theme.hudDismiss(hud);
                paymentSetupListener.onPaymentSetup(publicKey);
            }, errorResponse -> {
                Theme.hudDismiss(hud);
                String errorMessage = "Failed tokenizing";
                if (errorResponse != null && !DataHelper.isNullOrEmpty(errorResponse.getError())) {
                    errorMessage = errorResponse.getError();
                }

                AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
            });
        }

        /**
         * Builds a manual RSA card payload from the encrypted block, block field list and key id.
         * It then tokenizes at once with the activity's selectedPaymentType.
         */
        private void commerceHubEncryptedParams(String block, String blockFields, String keyId) {
            CommerceHubParams commerceHubParams = new CommerceHubParams();
            CommerceHubParams.Card card = new CommerceHubParams.Card();
            card.setSecurityCodeIndicator(CommerceHubParams.Card.SecurityCodeIndicator.PROVIDED);

            CommerceHubParams.EncryptionData encryptionData = new CommerceHubParams.EncryptionData();
            encryptionData.setEncryptionType(CommerceHubParams.EncryptionData.EncryptionType.RSA);
            encryptionData.setEncryptionTarget(CommerceHubParams.EncryptionData.EncryptionTarget.MANUAL);
            encryptionData.setEncryptionBlock(block);
            encryptionData.setEncryptionBlockFields(blockFields);
            encryptionData.setKeyId(keyId);

            CommerceHubParams.Source source = new CommerceHubParams.Source();
            source.setSourceType(CommerceHubParams.Source.SourceType.PaymentCard);
            source.setEncryptionData(encryptionData);
            source.setCardData(card);
            commerceHubParams.setSource(source);

            CommerceHubParams.MerchantDetails merchantDetails = new CommerceHubParams.MerchantDetails();

            // Merchant and terminal ids are set only when present in config. Otherwise
            // MerchantDetails is sent with them unset.
            if (selectedPaymentType != null && selectedPaymentType.getConfig() != null) {
                if (selectedPaymentType.getConfig().has("merchant_id")) {
                    merchantDetails.setMerchantId(selectedPaymentType.getConfig().get("merchant_id").getAsString());
                }
                if (selectedPaymentType.getConfig().has("terminal_id")) {
                    merchantDetails.setTerminalId(selectedPaymentType.getConfig().get("terminal_id").getAsString());
                }
            }

            commerceHubParams.setMerchantDetails(merchantDetails);

            // Call the API
            commerceHubTokenize(selectedPaymentType, commerceHubParams);
        }

        private void commerceHubTokenize(Tag selectedPaymentType, CommerceHubParams params) {
            hud.setLabel("Tokenizing");
            hud.show();

            String apiKey = "";
            String orgId = "";
            String requestUrl = "";

            // Without a config object, apiKey, orgId and requestUrl stay empty strings and the
            // request is still sent.
            JsonObject paymentType = selectedPaymentType.getJson();
            if (paymentType != null && paymentType.has("config")) {
                JsonObject configObject = paymentType.getAsJsonObject("config");
                apiKey = configObject.get("api_key").getAsString();
                orgId = configObject.get("api_secret").getAsString();
                requestUrl = String.format("%s/payments-vas/", configObject.get("url").getAsString());
            }

            // The timestamp and client request id feed both the HMAC and the request headers. They
            // must be the same values in both places, so each is computed once here.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String clientRequestId = DataHelper.generateGuid();
            // The signature covers the Gson JSON of params. If params change after this line, the
            // signed body and the sent body would differ.
            String signature = DataHelper.generateHMAC(apiKey, orgId, new Gson().toJson(params), timeStamp, clientRequestId);

            // On success, an empty or unparsable body shows the generic setup error and checkout
            // is not reached.
            subscriptionCall = VelrivelService.serviceOutsidePayeezy(VelrivelServicePayments.getCommerceHubToken(context.get(), requestUrl, clientRequestId, apiKey, timeStamp, signature, params), responseBody -> {
                Theme.hudDismiss(hud);
                try {
                    String bodyString = responseBody.string();
                    if (DataHelper.isNullOrEmpty(bodyString)) {
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                        return;
                    }

                    JSONObject bodyJson = new JSONObject(bodyString);
                    orderCheckoutParams(bodyJson);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                }
            }, errorResponse -> {
                Theme.hudDismiss(hud);
                String errorMessage = "Failed tokenizing";
                if (errorResponse != null && !DataHelper.isNullOrEmpty(errorResponse.getMessage())) {
                    errorMessage = errorResponse.getMessage();
                }

                AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
            });
        }

        private void orderCheckoutParams(JSONObject bodyJson) throws JSONException {
            // Each lookup walks the nested response and gives null when any level is missing, so a
            // partial gateway reply yields null params instead of throwing. optString returns an
            // empty string, not null, when only the last key is missing.
            String trace_id = Optional.ofNullable(bodyJson)
                    .map(o -> o.optJSONObject("gatewayResponse"))
                    .map(o -> o.optJSONObject("transactionProcessingDetails"))
                    .map(o -> o.optString("apiTraceId"))
                    .orElse(null);

            String exp_month = Optional.ofNullable(bodyJson)
                    .map(o -> o.optJSONObject("source"))
                    .map(o -> o.optJSONObject("card"))
                    .map(o -> o.optString("expirationMonth"))
                    .orElse(null);

            String exp_year = Optional.ofNullable(bodyJson)
                    .map(o -> o.optJSONObject("source"))
                    .map(o -> o.optJSONObject("card"))
                    .map(o -> o.optString("expirationYear"))
                    .orElse(null);

            // Only the first entry of paymentTokens is used. The filter stops optJSONObject(0)
            // from running on an empty array, so card_token stays null in that case.
            String card_token = Optional.ofNullable(bodyJson)
                    .map(o -> o.optJSONArray("paymentTokens"))
                    .filter(array -> array.length() > 0)
                    .map(o -> o.optJSONObject(0))
                    .map(o -> o.optString("tokenData", null))
                    .orElse(null);

            HashMap<String, String> params = new Params<>(context.get());
            params.put("_method", "POST");
            params.put("store_id", order.getStoreId());
            params.put("card_token", card_token);
            params.put("trace_id", trace_id);
            params.put("exp_month", exp_month);
            params.put("exp_year", exp_year);

            // Saving the payment method is attempted only when the switch is both shown and
            // checked. A checked but hidden switch goes straight to checkout.
            if (savePayment.getVisibility() == View.VISIBLE && savePayment.isChecked()) {
                savePaymentApiCall(params);
            } else {
                orderCheckoutType(params);
            }
        }

        private void savePaymentApiCall(final HashMap<String, String> params) {
            hud.setLabel(getResources().getString(R.string.lbl_loading));
            hud.show();

            // Checkout continues only after the payment method is saved, and it reuses the same
            // params map, so the save request and the checkout request carry identical card
            // fields.
            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postPaymentMethodsId(context.get(),  me.getId(), selectedPaymentType.getIdentifier(), params), paymentMethod -> {
                Theme.hudDismiss(hud);
                orderCheckoutType(params);
            }, errorResponse -> {
                Theme.hudDismiss(hud);
                // A captcha_required error starts the captcha flow instead of showing the error.
                // On success the activity finishes rather than retrying the save.
                if (!DataHelper.isNullOrEmpty(errorResponse.getErrorCode()) && errorResponse.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            CheckoutActivity.this.finish();
                        }

                        @Override
                        public void onFail(String message) {
                            errorResponse.setErrorMessage(message);
                           handleAlertDialog(AlertDialogs.throwableToResponseError(errorResponse), BaseActivity.ErrorDisplayType.DIALOG);
                        }
                    },  store != null ? store.getId() : "");
                } else {
                    handleAlertDialog(errorResponse);
                }
            });
        }

        /**
         * The token is the "id" field of the reply. The listener may be null, and then a
         * successful token is dropped silently.
         */
        private void cloverTokenize(final PaymentSetupListener paymentSetupListener, final JsonObject config, final String apiKey) {
            CloverParams params = new CloverParams(config);
            hud.setLabel("Tokenizing");
            hud.show();
            subscriptionCall = VelrivelService.serviceOutsidePayeezy(VelrivelServicePayments.getCloverToken(context.get(), "https://token-sandbox.dev.clover.com/", params, apiKey), responseBody -> {
                Theme.hudDismiss(hud);
                try {
                    String bodyString = responseBody.string();
                    if (DataHelper.isNullOrEmpty(bodyString)) {
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                        return;
                    }

                    JSONObject bodyJson = new JSONObject(bodyString);
                    if (bodyJson.has("id")) {
                        if (paymentSetupListener != null) {
                            paymentSetupListener.onPaymentSetup(bodyJson.getString("id"));
                        }
                    } else {
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                }
            }, errorResponse -> {
                Theme.hudDismiss(hud);
                String errorMessage = "Failed tokenizing";
                if (errorResponse != null && !DataHelper.isNullOrEmpty(errorResponse.getError())) {
                    errorMessage = errorResponse.getError();
                }

                AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
            });
        }

        /**
         * Collects the billing fields by the names used in the Cybersource bill-to object. Each
         * AVS view tagged with a payment_provider_identifier adds its text under that identifier,
         * and can overwrite a fixed key of the same name.
         */
        private HashMap<String, String> cybersourceFields() {

            HashMap<String, String> extraFields = new HashMap<>();

            String cardNumber = DataHelper.removeSpaces(CheckoutActivity.this.cardNumber.getText().toString());
            extraFields.put("number", cardNumber);
            extraFields.put("firstName", "NOREAL");
            extraFields.put("lastName", "NAME");
            extraFields.put("address1", billing_address_1.getText().toString());
            extraFields.put("address2", billing_address_2.getText().toString());
            extraFields.put("locality", billing_city.getText().toString());
            extraFields.put("administrativeArea", billing_state.getText().toString());
            extraFields.put("postalCode", zipcode.getText().toString());
            // billing_country_code must be set before this runs. It is lowercased for the request.
            extraFields.put("country", billing_country_code.toLowerCase());
            // With no user loaded, the email is sent as an empty string.
            extraFields.put("email", me != null ? me.getEmail() : "");

            String cardType = DataHelper.getCCType(cardNumber);
            // The type is added only when a card type can be derived from the number.
            if (!DataHelper.isNullOrEmpty(cardType)) {
                extraFields.put("type", cardType.toLowerCase());
            }

            if (avsFields != null) {
                for (int i = 0; i < avsFields.size(); i++) {
                    TextView textView = avsFields.get(i);
                    JsonObject json = (JsonObject) textView.getTag(R.id.tag_avs_field);
                    if (json != null && json.has("payment_provider_identifier")) {
                        extraFields.put(json.get("payment_provider_identifier").getAsString(), textView.getText().toString());
                    }
                }
            }

            return extraFields;
        }

        private void cybersourcePayments(CybersourceManager cybersourceManager, PaymentSetupListener paymentSetupListener) {
            HashMap<String, String> extraFields = cybersourceFields();

            CybersourceClientReferenceInformation clientReferenceInformation = new CybersourceClientReferenceInformation(order.getId());
            // The card number is taken from extraFields, so it is the spaces-removed form, not the
            // raw field text.
            CybersourcePaymentInformationCard paymentInformationCard = new CybersourcePaymentInformationCard(extraFields.get("number"),  month.getText().toString(), year.getText().toString(),  cvv.getText().toString());
            CybersourcePaymentInformation paymentInformation = new CybersourcePaymentInformation(paymentInformationCard);
            // The authorization is for an amount of 0.00 USD, so it checks the card without
            // charging an amount.
            CybersourceOrderInformationAmountDetails cybersourceOrderInformationAmountDetails = new CybersourceOrderInformationAmountDetails("0.00", "USD");
            CybersourceBillTo cybersourceBillTo = new CybersourceBillTo(
                    extraFields.get("firstName"),
                    extraFields.get("lastName"),
                    extraFields.get("address1"),
                    extraFields.get("address2"),
                    extraFields.get("locality"),
                    extraFields.get("administrativeArea"),
                    extraFields.get("postalCode"),
                    extraFields.get("country"),
                    extraFields.get("email")
            );
            CybersourceOrderInformation orderInformation = new CybersourceOrderInformation(cybersourceOrderInformationAmountDetails, cybersourceBillTo);
            CybersourcePaymentsParams params = new CybersourcePaymentsParams(clientReferenceInformation, paymentInformation, orderInformation);

            // The same JSON string is hashed into the headers and must match the body sent. The
            // date, digest and signature headers are passed separately to the request.
            String postData = new Gson().toJson(params);
            String resource = "/pts/v2/payments";
            HashMap<String, String> headers = cybersourceManager.headers(postData, resource);

            hud.setLabel("Authorizing");
            hud.show();

            subscriptionCall = VelrivelService.service(VelrivelServicePayments.getCybersourcePayments(context.get(), cybersourceManager, String.format("https://%s/", cybersourceManager.getHost()), headers.get("date"), headers.get("digest"), headers.get("signature"), params), responseBody -> {
                        Theme.hudDismiss(hud);
                        try {
                            // A reply with errorInformation stops the flow with its message. If
                            // the body cannot be parsed, the flow still moves on to the payment
                            // instruments step.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONObject errorInformation = jsonObject.optJSONObject("errorInformation");
                            if (errorInformation != null) {
                                String errorMessage = errorInformation.optString("message");
                                AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
                                return;
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }

                        cybersourcePaymentInstruments(cybersourceManager, paymentSetupListener);
                    },
                    responseBody -> {
                        Theme.hudDismiss(hud);
                        // A null error body dismisses the hud and shows nothing.
                        if (responseBody == null) return;
                        String errorMessage = cybersourceManager.parseError(responseBody, resource);
                        AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
                    });
        }
    }

    /**
     * Receives the card token or key that checkout goes on with once setup succeeds.
     */
    private interface PaymentSetupListener {
        void onPaymentSetup(String cardToken);
    }

    private interface CodeUpdatedListener {
        void onCodeUpdated();
    }
}
