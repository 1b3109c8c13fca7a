package com.velrivel.android.consumer;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServicePayments;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AcculynkManager;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.CybersourceManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.FISHelper;
import com.velrivel.android.consumer.helper.GooglePayUtil;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.securenet.Address;
import com.velrivel.android.consumer.model.securenet.Card;
import com.velrivel.android.consumer.model.securenet.DeveloperApplication;
import com.velrivel.android.consumer.model.securenet.SecurenetParams;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.FisSdk;
import com.alronex.fis.sdk.util.FisListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    private ArrayList<View> paymentFields = new ArrayList<View>();
    @BindView(R.id.switch_save_payment)
    Switch savePayment;
    private ArrayList<TextView> avsFields = new ArrayList<TextView>();
    private String identifierAldabex = "";
    private String aldabexMobileUID = "";
    private Subscription subscriptionCall;
    private Intent intent;
    private VantivCardInfo cardInfo = new VantivCardInfo();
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
    @BindView(R.id.billing_phone)
    EditText billing_phone;
    private Tag selectedPaymentType;
    private Tags allowedPaymentTypes;
    private CheckoutService checkoutService;
    private JSONObject googleToken;
    private FisSdk fisSdk;
    @BindView(R.id.l_billing_address)
    LinearLayout l_billing_address;
    @BindView(R.id.l_billing_cardholder_first_name)
    LinearLayout l_billing_cardholder_first_name;
    @BindView(R.id.billing_cardholder_first_name)
    EditText billing_cardholder_first_name;
    @BindView(R.id.billing_cardholder_last_name)
    EditText billing_cardholder_last_name;
    @BindView(R.id.l_payment_method)
    LinearLayout l_payment_method;
    @BindView(R.id.l_amount)
    LinearLayout l_amount;
    @BindView(R.id.amount)
    EditText amount;
    @BindView(R.id.cc_zipcode)
    EditText cc_zipcode;
    @BindView(R.id.l_card)
    LinearLayout l_card;

    @BindView(R.id.card_number)
    EditText cardNumber;
    @BindView(R.id.card_holder_name)
    EditText cardHolderName;
    @BindView(R.id.month)
    TextView month;
    @BindView(R.id.year)
    TextView year;
    @BindView(R.id.cvv)
    EditText cvv;

    private AcculynkManager acculynkManager;

    private interface PaymentSetupListener {
        void onPaymentSetup(String token);
    }

    /**
     * Sets up the payment for the selected payment type.
     */
    private final class CheckoutService {

        private Tags fulfillmentTypes;
        private WeakReference<Context> context;
        private Order order;

        /**
         * Dispatches on the selected payment type's identifier and whichever input section is
         * visible. It returns silently when the context is gone or no type is selected. The
         * listener gets a provider token, or null when no token is needed. On most failures a
         * dialog is shown and the listener is not called.
         */
        private void setupPayment(final PaymentSetupListener listener) {
            if (context.get() == null) {
                return;
            }
            if (selectedPaymentType == null) {
                return;
            }
            String identifier = selectedPaymentType.getIdentifier();
            final JsonObject config;
            if (selectedPaymentType.getJson() != null && selectedPaymentType.getJson().has("config")) {
                config = selectedPaymentType.getJson().getAsJsonObject("config");
            } else {
                config = null;
            }
            if (!isFinishing()) {
                hud.setLabel(getResources().getString(R.string.hud_setting_up_payment)).show();
            }
            // With the saved-method list visible no new token is needed, so null is reported
            // straight away. The card form branch below runs only when the list is hidden.
            if (l_payment_method.getVisibility() == View.VISIBLE) {
                if (!isFinishing()) {
                    Theme.hudDismiss(hud);
                }
                if (listener != null) {
                    listener.onPaymentSetup(null);
                }
            } else if (l_card.getVisibility() == View.VISIBLE) {

                if (identifier.equals(getResources().getString(R.string.payeezy_identifier))) {
                    HashMap<String, Object> token = payeezyParams(selectedPaymentType);
                    subscriptionCall = VelrivelService.serviceOutsidePayeezy(VelrivelServicePayments.getPayeezyToken(context.get(), token, config.get("url").getAsString()), body -> {
                        if (!isFinishing()) {
                            Theme.hudDismiss(hud);
                        }
                        try {
                            String response = body.string();
                            if (DataHelper.isNullOrEmpty(response))
                                return;
                            // The body is wrapped in a callback call, as in "name({...})". Only
                            // the text between the first "(" and the last ")" is kept, so that
                            // JSONObject gets bare JSON.
                            response = response.substring(response.indexOf("(") + 1, response.lastIndexOf(")"));
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("results")) {
                                //if the status is failed
                                if (jsonResponse.getJSONObject("results").has("status") && jsonResponse.getJSONObject("results").getString("status").equalsIgnoreCase("failed")) {
                                    JSONArray messages = jsonResponse.getJSONObject("results").getJSONObject("Error").getJSONArray("messages");
                                    if (messages.length() > 0 && messages.getJSONObject(0).has("description")) {
                                        AlertDialogs.simpleErrorDialog(context.get(), messages.getJSONObject(0).getString("description")).show();
                                    }
                                } else if (jsonResponse.getJSONObject("results").has("status") && jsonResponse.getJSONObject("results").getString("status").equalsIgnoreCase("success")) {
                                    if (jsonResponse.getJSONObject("results").has("token")) {
                                        String myToken = jsonResponse.getJSONObject("results").getJSONObject("token").toString();
                                        if (listener != null)
                                            listener.onPaymentSetup(myToken);
                                    } else {
                                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                                    }
                                }
                            }
                        } catch (IOException | JSONException ex) {
                            ex.printStackTrace();
                        }
                    }, throwable -> {
                        if (!isFinishing()) {
                            Theme.hudDismiss(hud);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    });
                } else if (identifier.equals(getResources().getString(R.string.payeezy_v2_identifier))) {
                    HashMap<String, String> params = new HashMap<>();
                    // aldabex_mobile_uid is sent only when the fraud identifier is exactly
                    // "aldabex".
                    if (identifierAldabex.equals("aldabex")) {
                        params.put("aldabex_mobile_uid", aldabexMobileUID);
                    }
                    subscriptionCall = VelrivelService.serviceOutsidePayeezy(VelrivelServiceOrders.postPayeezyInitiate(context.get(), order.getId(), params), response -> {
                        Theme.hudDismiss(hud);

                        if (response != null && response.has("publicKeyBase64") && response.has("client_token")) {
                            String base64PublicKey = response.get("publicKeyBase64").getAsString();
                            String clientToken = response.get("client_token").getAsString();

                            try {
                                byte[] decodedString = Base64.decode(base64PublicKey.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                // The Base64 field holds a PEM text. Dropping the BEGIN/END lines
                                // and newlines leaves only the inner Base64 body, which is decoded
                                // again below into DER bytes.
                                String decodedPublicKey = new String(decodedString).replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replace("\n", "");

                                for (Provider p : Security.getProviders()) {
                                    System.out.println(p.getName());
                                    for (String key : p.stringPropertyNames())
                                        System.out.println("\t" + key + "\t" + p.getProperty(key));
                                }

                                // Second decode: these bytes are the X.509 SubjectPublicKeyInfo
                                // structure that X509EncodedKeySpec expects.
                                byte[] publicBytes = Base64.decode(decodedPublicKey.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
                                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                                RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
                                // The card fields are packed into one small JSON string and
                                // encrypted as a single block. The expiry is month followed by the
                                // last two year digits, e.g. "07" + "2027" gives "0727".
                                String preEncryptedString = String.format("{\"card\": \"%s\", \"cvv\": \"%s\", \"exp\": \"%s\", \"name\": \"%s\"}",
                                        DataHelper.removeSpaces(cardNumber.getText().toString()),
                                        cvv.getText().toString(),
                                        month.getText().toString() + DataHelper.getLastTwoChars(year.getText().toString()),
                                        cardHolderName.getText().toString());

                                // RSA with PKCS#1 v1.5 padding can encrypt at most the key size in
                                // bytes minus 11. A 2048-bit key therefore takes up to 245 bytes
                                // of this JSON, or doFinal throws IllegalBlockSizeException.
                                Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                                byte[] cipherText = cipher.doFinal(preEncryptedString.getBytes());

                                // Base64.DEFAULT inserts line breaks, so they are removed to keep
                                // the ciphertext a single-line value.
                                String encryptedString = Base64.encodeToString(cipherText, Base64.DEFAULT).replace("\n", "");

                                // Tokenizing is a second step that needs both the encrypted card
                                // block and the client_token from the initiate response. The
                                // listener is called from there, not here.
                                payeezyTokenize(listener, encryptedString, clientToken);
                            } catch (InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Theme.hudDismiss(hud);
                            AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_response_when_initiating_payment)).show();
                        }
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        // A captcha_required error re-runs setup through the captcha flow with the
                        // same listener. Any other error, including a missing code, is shown as a
                        // dialog.
                        if (DataHelper.isNullOrEmpty(responseError.getErrorCode()) || !responseError.getErrorCode().equals("captcha_required")) {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(responseError));
                        } else {
                            captchaSetUpPayment(listener, responseError);
                        }
                    });

                } else if (identifier.equals(getResources().getString(R.string.cybersource_identifier))) {
                    CybersourceManager cybersourceManager = new CybersourceManager(config);
                    cybersourcePayments(cybersourceManager, listener);
                } else if (identifier.equals(getResources().getString(R.string.stripe_identifier))) {
                    String url = "https://api.stripe.com";
                    HashMap<String, Object> token = new HashMap<>();
                    try {
                        token.put("key", config.get("publishable_key").getAsString());
                        token.put("card[number]", cardNumber.getText().toString());
                        token.put("card[cvc]", cvv.getText().toString());
                        token.put("card[exp_month]", month.getText().toString());
                        token.put("card[exp_year]", year.getText().toString());
                        // The first and last names are concatenated with no separator between
                        // them.
                        token.put("card[name]", billing_first_name.getText().toString() + billing_last_name.getText().toString());
                        // The amount is sent in the smallest currency unit. The text is parsed as
                        // a float, scaled by 100 and rounded, e.g. "12.34" gives 1234.00 and then
                        // "1234". Rounding absorbs float error such as 1233.9999.
                        float price = Float.valueOf(amount.getText().toString());
                        price *= 100.0F;
                        token.put("amount", String.valueOf(Math.round(price)));
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    hud.setLabel("Tokenizing");
                    hud.show();
                    subscriptionCall = VelrivelService.service(VelrivelServicePayments.getStripeToken(context.get(), url, token), body -> {
                        Theme.hudDismiss(hud);
                        try {
                            String response = body.string();
                            if (DataHelper.isNullOrEmpty(response)) {
                                AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                                return;
                            }
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("id")) {
                                if (listener != null)
                                    listener.onPaymentSetup(jsonResponse.getString("id"));
                            } else {
                                AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                            }
                        } catch (JSONException | IOException ex) {
                            ex.printStackTrace();
                            AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                        }
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        String message = (responseError != null && !DataHelper.isNullOrEmpty(responseError.getError())) ? responseError.getError() : "Failed tokenizing";
                        AlertDialogs.simpleErrorDialog(context.get(), message).show();
                    });
                } else if (identifier.equals(getResources().getString(R.string.securenet_identifier))) {
                    SecurenetParams securenetParams = new SecurenetParams(config.get("public_key").getAsString(),
                            String.valueOf(false),
                            new Card(
                                    new Address(
                                            cc_zipcode.getText().toString()
                                    ),
                                    cvv.getText().toString(),
                                    month.getText().toString() + "/" + year.getText().toString(),
                                    cardHolderName.getText().toString(),
                                    cardNumber.getText().toString().replace(" ", "")
                            ),
                            new DeveloperApplication(
                                    Integer.parseInt(config.get("developer_id").getAsString()),
                                    config.get("developer_application_version").getAsString()
                            )
                    );
                    VelrivelService.serviceOutsideSecurenet(VelrivelServicePayments.makeSecurenetPayment(context.get(), securenetParams, config.get("url").getAsString()), body -> {
                        Theme.hudDismiss(hud);
                        try {
                            String response = body.string();
                            if (DataHelper.isNullOrEmpty(response))
                                return;
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("token") && jsonResponse.has("success") && jsonResponse.getBoolean("success")) {
                                if (listener != null) {
                                    listener.onPaymentSetup(jsonResponse.getString("token"));
                                }
                            } else {
                                Theme.hudDismiss(hud);
                                AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_unable_to_set_up_payment)).show();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Theme.hudDismiss(hud);
                        }
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(responseError));
                    });

                } else if (identifier.equals(getResources().getString(R.string.zift_identifier))) {
                    final HashMap<String, Object> token = new HashMap<>();
                    // Two-step flow: the first call fetches a temporary password, and the second
                    // call uses it to exchange the card number for a proxy account number.
                    VelrivelService.service(VelrivelServiceUsers.getZiftPassword(context.get(), token), body -> {
                        try {
                            String response = body.string();
                            if (DataHelper.isNullOrEmpty(response))
                                return;
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("temp_pass")) {
                                String password = jsonResponse.optString("temp_pass");
                                HashMap<String, Object> tokenParams = new HashMap<>();
                                tokenParams.put("password", password);
                                tokenParams.put("accountNumber", cardNumber.getText().toString().replace(" ", ""));
                                // The callback name must match the literal in the regex below,
                                // because the response is parsed as "(ziftCallback)(...)".
                                tokenParams.put("callback", "ziftCallback");
                                VelrivelService.service(VelrivelServicePayments.getZiftToken(context.get(), tokenParams, "https://secure.ziftpay.com/"), tokenBody -> {
                                    Theme.hudDismiss(hud);
                                    try {
                                        String tokenResponse = tokenBody.string();
                                        // Captures everything after "(ziftCallback)" up to the
                                        // next ")". Parentheses, backslashes and single quotes are
                                        // then stripped, leaving "k=v,k=v" pairs.
                                        Pattern p = Pattern.compile("^\\(ziftCallback\\)([^)]+)");
                                        Matcher m = p.matcher(tokenResponse);
                                        if (m.find() && m.groupCount() == 1) {
                                            String replacedResponse = m.group(1).replace("(", "").replace(")", "").replace("\\", "").replace("'", "");
                                            String[] keyValuePairs = replacedResponse.split(",");
                                            String accountNumber = "";
                                            for (String pair : keyValuePairs) {
                                                // Each pair is split on "=". A pair without "="
                                                // leaves entry[1] missing and throws, which the
                                                // catch below turns into an error dialog.
                                                String[] entry = pair.split("=");
                                                String key = entry[0].trim();
                                                String value = entry[1].trim();
                                                if (key.equals("accountNumber")) {
                                                    accountNumber = value;
                                                    break;
                                                }
                                            }
                                            // An empty account number means the callback carried
                                            // no accountNumber pair, so setup stops here without
                                            // calling the listener.
                                            if (DataHelper.isNullOrEmpty(accountNumber)) {
                                                AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_account_number_in_proxynization_response)).show();
                                                return;
                                            }

                                            if (listener != null) {
                                                listener.onPaymentSetup(accountNumber);
                                            }
                                        } else {
                                            String errorMessage = "Invalid proxynization response";
                                            // Without the callback form, the body is read as
                                            // "k=v&k=v" and failureMessage is used as the shown
                                            // error when present.
                                            String[] keyValuePairs = tokenResponse.split("&");
                                            for (String pair : keyValuePairs) {
                                                String[] entry = pair.split("=");
                                                String key = entry[0].trim();
                                                String value = entry[1].trim();
                                                if (key.equals("failureMessage")) {
                                                    errorMessage = value;
                                                    break;
                                                }
                                            }
                                            AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        AlertDialogs.simpleErrorDialog(context.get(), ex.getMessage()).show();
                                    }
                                }, error -> {
                                    Theme.hudDismiss(hud);
                                    AlertDialogs.simpleErrorDialog(context.get(), (error != null) ? error.getErrorMessage() : "Unknown error").show();
                                });
                            } else {
                                Theme.hudDismiss(hud);
                                AlertDialogs.simpleErrorDialog(context.get(), getString(R.string.invalid_zift_password)).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AlertDialogs.simpleErrorDialog(context.get(), ex.getMessage()).show();
                        }
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        if (responseError != null && !DataHelper.isNullOrEmpty(responseError.getErrorCode()) && responseError.getErrorCode().equals("captcha_required")) {
                            captchaSetUpPayment(listener, responseError);
                        } else {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(responseError));
                        }
                    });
                } else if (identifier.equals(getResources().getString(R.string.cx_pay_identifier))) {
                    HashMap<String, String> params = new HashMap<>();
                    // Custom-scheme return URL that the hosted page redirects to when it finishes.
                    params.put("return_url", "velrivel://hosted_return");
                    if (identifierAldabex.equals("aldabex")) {
                        params.put("aldabex_mobile_uid", aldabexMobileUID);
                    }
                    if (avsFields.size() > 0) {
                        for (TextView field : avsFields) {
                            // Each AVS field carries its config JsonObject as a view tag. Its
                            // payment_provider_identifier becomes the param key, and a missing
                            // identifier maps to the key "".
                            JsonObject tag = (JsonObject) field.getTag(R.id.tag_avs_field);
                            String key = (tag.has("payment_provider_identifier")) ? tag.get("payment_provider_identifier").getAsString() : "";
                            params.put(key, field.getText().toString());
                        }
                    }
                    subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderPayment(context.get(), order.getId(), identifier, params), order -> {
                        String next_url = order.getJson().get("next_url").getAsString();
                        String url = next_url.substring(0, next_url.lastIndexOf("/") + 1);
                        String slug = next_url.substring(next_url.lastIndexOf("/") + 1, next_url.length());
                        HashMap<String, String> form_data = new HashMap<>();
                        form_data.put("billing-cc-number", DataHelper.removeSpaces(cardNumber.getText().toString()));
                        form_data.put("billing-cvv", cvv.getText().toString());
                        form_data.put("billing-cc-exp", month.getText().toString() + DataHelper.getLastTwoChars(year.getText().toString()));
                        // The form post is expected to end in a redirect. A 302 arrives here as an
                        // HttpException in the error path and is treated as success by confirming
                        // the payment. Other HTTP errors are shown as api_error. Non-HTTP
                        // throwables only dismiss the HUD.
                        subscriptionCall = VelrivelService.serviceCustom(VelrivelServicePayments.postCXPay(CheckoutActivity.this, form_data, url, slug), responseBody -> listener.onPaymentSetup(null), throwable -> {
                            Theme.hudDismiss(hud);
                            if (throwable instanceof HttpException) {
                                Response response = ((HttpException) throwable).response();
                                if (response != null && response.code() == 302) {
                                    checkoutService.confirmPayment();
                                } else {
                                    ResponseError error = new ResponseError();
                                    error.setErrorCode("api_error");
                                    error.setErrorMessage(throwable.getMessage());
                                    handleAlertDialog(error);
                                }
                            }
                        });
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        if (responseError != null && !DataHelper.isNullOrEmpty(responseError.getErrorCode()) && responseError.getErrorCode().equals("captcha_required")) {
                            captchaSetUpPayment(listener, responseError);
                        } else {
                            handleAlertDialog(responseError);
                        }
                    });
                } else if (identifier.equals(getString(R.string.clover_integrated_identifier))) {
                    HashMap<String, String> params = new HashMap<>();
                    if (identifierAldabex.equals("aldabex")) {
                        params.put("aldabex_mobile_uid", aldabexMobileUID);
                    }
                    subscriptionCall = VelrivelService.serviceOutsidePayeezy(VelrivelServiceOrders.postCloverInitiate(context.get(), order.getId(), params), response -> {
                        Theme.hudDismiss(hud);
                        if (response != null && response.has("apiAccessKey") && response.has("public_key")) {
                            String public_key = response.get("public_key").getAsString();
                            String apiAccessKey = response.get("apiAccessKey").getAsString();
                            try {
                                String cardNumber = DataHelper.removeSpaces(CheckoutActivity.this.cardNumber.getText().toString());
                                // Only the PAN is encrypted with the returned public key. first6
                                // and last4 are sent in clear alongside it and are cut from the
                                // unspaced number, so the number must be at least 6 digits long.
                                String encryptedPan = encryptPAN(cardNumber, getPublicKey(public_key));
                                JsonObject fields = new JsonObject();
                                fields.addProperty("encrypted_pan", encryptedPan);
                                fields.addProperty("exp_month", month.getText().toString());
                                fields.addProperty("exp_year", year.getText().toString());
                                fields.addProperty("first6", cardNumber.substring(0, 6));
                                fields.addProperty("last4", cardNumber.substring(cardNumber.length() - 4));
                                fields.addProperty("cvv", cvv.getText().toString());
                                fields.addProperty("address_zip", cc_zipcode.getText().toString());
                                cloverTokenize(listener, fields, apiAccessKey);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Theme.hudDismiss(hud);
                            AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_response_when_initiating_payment)).show();
                        }
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        if (DataHelper.isNullOrEmpty(responseError.getErrorCode()) || !responseError.getErrorCode().equals("captcha_required")) {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(responseError));
                        } else {
                            captchaSetUpPayment(listener, responseError);
                        }
                    });
                } else if (identifier.equals(getResources().getString(R.string.commerce_hub_identifier))) {

                    HashMap<String, String> params = new HashMap<>();

                    if (identifierAldabex.equals("aldabex")) {
                        params.put("aldabex_mobile_uid", aldabexMobileUID);
                    }
                    // Any earlier request is cancelled before this call replaces subscriptionCall.
                    subscriptionCall.unsubscribe();
                    subscriptionCall = VelrivelService.serviceOutsidePayeezy(VelrivelServiceOrders.postCommerceHubInitiate(context.get(), order.getId(), params), response -> {
                        Theme.hudDismiss(hud);
                        if (response != null && response.has("keyId") && response.has("publicKey")) {
                            Map<String, String> paymentFields = new HashMap<>();
                            String cardNumber = DataHelper.removeSpaces(CheckoutActivity.this.cardNumber.getText().toString());
                            paymentFields.put("cardData", cardNumber);
                            paymentFields.put("nameOnCard", cardHolderName.getText().toString());
                            paymentFields.put("expirationMonth", month.getText().toString());
                            paymentFields.put("expirationYear", year.getText().toString());
                            paymentFields.put("securityCode", cvv.getText().toString());
                            try {
                                String keyId = response.get("keyId").getAsString();
                                String publicKey = response.get("publicKey").getAsString();
                                // The field map is turned into one encryption block, and the block
                                // is encrypted with the returned public key. The plain
                                // field-layout descriptor is built from the same map so the
                                // receiver can split the decrypted block.
                                String encryptedFieldBlock = DataHelper.getEncryptionBlock(paymentFields);
                                String encrypted = DataHelper.encrypt(publicKey, encryptedFieldBlock);
                                String fieldBlock = DataHelper.getEncryptionBlockFields(paymentFields);
                                // keyId tells the server which key pair encrypted the block.
                                commerceHubEncryptedParams(encrypted, fieldBlock, keyId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Theme.hudDismiss(hud);
                            AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_response_when_initiating_payment)).show();
                        }
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        if (responseError == null || DataHelper.isNullOrEmpty(responseError.getErrorCode()) || !responseError.getErrorCode().equals("captcha_required")) {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(responseError));
                        } else {
                            captchaSetUpPayment(listener, responseError);
                        }
                    });
                }
            } else if (identifier.equals(getString(R.string.acculynk_snap_identifier)) || identifier.equals(getString(R.string.acculynk_cash_identifier))) {
                // Acculynk branches are checked only when neither the payment-method list nor the
                // card form is visible. They hand off to checkout with the session id from
                // acculynkManager.
                HashMap<String, String> params = new Params<>(context.get());
                params.put("amount", amount.getText().toString());
                params.put("return_url", "velrivel://acculynk");
                params.put("session_id", acculynkManager.getSessionId());
                orderCheckoutType(params);
            } else if (identifier.equals(getResources().getString(R.string.moneris_identifier)) || identifier.equals(getResources().getString(R.string.moneris_3d_identifier))) {
                if (config != null && config.has("iframe_post_url")) {
                    Intent intent = new Intent(context.get(), WebViewActivity.class);
                    // The iframe URL carries the profile id and the styling and flag query params
                    // for the hosted card form. Changing it alters the form the user sees.
                    intent.putExtra("webviewurl", config.get("iframe_post_url").getAsString() + "?id=" + config.get("profile_id").getAsString() + "&pmmsg=true&css_body=background:white;&css_textbox=border-width:1px;border-color:black;font-family:-apple-system,&css_textbox_pan=width:300px;height:40px;margin-bottom:10px;margin-top:4px;&enable_exp=1&css_textbox_exp=width:75px;height:40px;margin-bottom:10px;margin-top:4px;&enable_cvd=1&css_textbox_cvd=width:75px;height:40px;margin-bottom:10px;margin-top:4px;&display_labels=1");
                    intent.putExtra("iframe_post_url", config.get("iframe_post_url").getAsString());
                    intent.putExtra("iframe", true);
                    String avsFields = (config.has("avs_fields") && config.get("avs_fields") != null) ? config.get("avs_fields").toString() : "";
                    intent.putExtra("avs_fields", avsFields);
                    intent.putExtra("identifier", identifier);
                    intent.putExtra("amount", amount.getText().toString());
                    // Request code 8 identifies this result in onActivityResult. The hosted and
                    // NCR flows use 3.
                    startActivityForResult(intent, 8);
                }
            } else if (identifier.equals("google_pay")) {
                // The wallet token from googleToken is converted for the configured gateway.
                // Without a gateway entry nothing happens and the listener is never called.
                if (selectedPaymentType.getConfig().has("gateway")) {
                    String gateway = selectedPaymentType.getConfig().get("gateway").getAsString();
                    String token = GooglePayUtil.INSTANCE.getToken(gateway, googleToken);
                    listener.onPaymentSetup(token);
                }
            } else if (identifier.equals(getResources().getString(R.string.ncr_connected_identifier))) {
                String API_URI = AppProperties.apiUri(context.get(), AppProperties.VelrivelURIType.API);
                // The return URL is the API base followed by the identifier. The web view watches
                // for it to know the flow is done.
                String returnUrl = String.format("%s%s", API_URI, identifier);
                HashMap<String, String> params = new HashMap<>();
                params.put("amount", amount.getText().toString());
                params.put("return_url", returnUrl);
                params.put("store_id", order.getStoreId());
                params.put("shopping_list_id", order.getShoppingListId());
                if (identifierAldabex.equals("aldabex")) {
                    params.put("aldabex_mobile_uid", aldabexMobileUID);
                }
                hud.setLabel("Initiating");
                hud.show();
                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderCheckoutInitiate(context.get(), order.getId(), identifier, params), jsonObject -> {
                    Theme.hudDismiss(hud);
                    String webviewurl = jsonObject.get("request_url").getAsString();

                    Intent intent = new Intent(context.get(), WebViewActivity.class);
                    intent.putExtra("webviewurl", webviewurl);
                    intent.putExtra("webviewreturnurl", returnUrl);
                    startActivityForResult(intent, 3);
                }, responseError -> {
                    Theme.hudDismiss(hud);
                    if (responseError != null && !DataHelper.isNullOrEmpty(responseError.getErrorCode()) && responseError.getErrorCode().equals("captcha_required")) {
                        captchaSetUpPayment(listener, responseError);
                    } else {
                        handleAlertDialog(AlertDialogs.throwableToResponseError(responseError), ErrorDisplayType.DIALOG);
                    }
                });

            } else if (identifier.equals(getResources().getString(R.string.vantiv_acculynk_snap)) || identifier.equals(getResources().getString(R.string.vantiv_acculynk_cash))) {

                // Vantiv Acculynk works in two phases. With no card on file (lastFour empty), a
                // BALANCE popover runs with an empty amount. Once lastFour is known, a CHARGE
                // popover runs with the entered amount.
                if (fisSdk != null && amount != null && amount.getText() != null) {
                    if (FISHelper.INSTANCE.configurationCheck()) {
                        Theme.hudDismiss(hud);
                        if (cardInfo != null) {
                            if (DataHelper.isNullOrEmpty(cardInfo.lastFour)) {
                                cardInfo.amount = "";
                                fisSdk.addPaymentPopover(FISHelper.INSTANCE.getConfiguration(FISHelper.VantivAcculynk.BALANCE));
                            } else {
                                cardInfo.amount = amount.getText().toString();
                                fisSdk.addPaymentPopover(FISHelper.INSTANCE.getConfiguration(FISHelper.VantivAcculynk.CHARGE));
                            }
                        }
                    } else {
                        // SDK configuration is loaded lazily. The same popover logic runs only
                        // after the credentials are set up.
                        vantivSetupCredentials(identifier, () -> {
                            if (cardInfo != null) {
                                if (DataHelper.isNullOrEmpty(cardInfo.lastFour)) {
                                    cardInfo.amount = "";
                                    fisSdk.addPaymentPopover(FISHelper.INSTANCE.getConfiguration(FISHelper.VantivAcculynk.BALANCE));
                                } else {
                                    cardInfo.amount = amount.getText().toString();
                                    fisSdk.addPaymentPopover(FISHelper.INSTANCE.getConfiguration(FISHelper.VantivAcculynk.CHARGE));
                                }
                            }
                        });
                    }
                }
            } else if (identifier.equals(getResources().getString(R.string.sbm_identifier)) || identifier.equals(getResources().getString(R.string.hosted_fac_identifier)) || identifier.equals(getResources().getString(R.string.ipay88_identifier)) || identifier.equals(getResources().getString(R.string.hosted_plug_n_pay_identifier)) || identifier.equals(getResources().getString(R.string.hosted_vantiv_identifier)) || identifier.equals(getResources().getString(R.string.hosted_paypal_identifier)) || identifier.equals(getResources().getString(R.string.hosted_payeezy_identifier)) || identifier.equals(getResources().getString(R.string.hosted_windcave_identifier)) || identifier.equals(getResources().getString(R.string.pay_gov_identifier)) || identifier.equals(getResources().getString(R.string.in_person_identifier)) || identifier.equals(getResources().getString(R.string.pay_later_identifier)) || identifier.equals(getResources().getString(R.string.clover_identifier))) {
                // The order's fulfillment type and the chosen identifier must both be in the
                // allowed lists before any hosted checkout request is made.
                if (fulfillmentTypes.findById(order.getFulfillmentTypeId()) == null) {
                    Theme.hudDismiss(hud);
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_invalid_fulfillment_type)).show();
                    return;
                }

                if (allowedPaymentTypes.findByIdentifier(identifier) == null) {
                    Theme.hudDismiss(hud);
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_invalid_payment_type)).show();
                    return;
                }

                String API_URI = AppProperties.apiUri(context.get(), AppProperties.VelrivelURIType.API);
                // Every hosted flow returns to the API's hosted.html page, which WebViewActivity
                // treats as completion.
                String returnUrl = String.format("%s%s", API_URI, "hosted.html");
                HashMap<String, String> params = new HashMap<>();
                params.put("return_url", returnUrl);
                params.put("store_id", order.getStoreId());
                params.put("shopping_list_id", order.getShoppingListId());
                if (identifierAldabex.equals("aldabex")) {
                    params.put("aldabex_mobile_uid", aldabexMobileUID);
                }
                if (identifier.equals(getResources().getString(R.string.hosted_windcave_identifier)) || identifier.equals(getResources().getString(R.string.pay_gov_identifier)) || identifier.equals(getResources().getString(R.string.hosted_vantiv_identifier)) || identifier.equals(getResources().getString(R.string.hosted_fac_identifier)) || identifier.equals(getResources().getString(R.string.hosted_paypal_identifier)) || identifier.equals(getResources().getString(R.string.ipay88_identifier)) || identifier.equals(getResources().getString(R.string.hosted_payeezy_identifier)) || identifier.equals(getResources().getString(R.string.clover_identifier))) {
                    // save_payment is sent as true only when the switch is shown and on. Only
                    // windcave sends an explicit false otherwise, and the others omit the key.
                    if (savePayment.getVisibility() == View.VISIBLE && savePayment.isChecked()) {
                        params.put("save_payment", String.valueOf(true));
                    } else if (identifier.equals(getResources().getString(R.string.hosted_windcave_identifier))) {
                        params.put("save_payment", String.valueOf(false));
                    }

                    if (identifier.equals(getResources().getString(R.string.hosted_paypal_identifier)) || identifier.equals(getResources().getString(R.string.hosted_windcave_identifier))) {
                        // PayPal and Windcave also get a cancel URL, the API base followed by
                        // "<identifier>_cancel", plus an api_proxy flag. The same URL is passed to
                        // the web view below so it can detect a cancel.
                        params.put("cancel_url", String.format("%s%s_cancel", API_URI, identifier));
                        params.put("api_proxy", "true");
                    }
                    // For hosted Vantiv with the cardholder-name section shown, those fields
                    // supply the billing names. Otherwise the names come from the billing-address
                    // section, but only for fields that are visible.
                    if (identifier.equals(getResources().getString(R.string.hosted_vantiv_identifier)) && l_billing_cardholder_first_name != null && l_billing_cardholder_first_name.getVisibility() == View.VISIBLE) {
                        params.put("billing_first_name", billing_cardholder_first_name.getText().toString());
                        params.put("billing_last_name", billing_cardholder_last_name.getText().toString());
                    } else {
                        if (l_billing_address != null && l_billing_address.getVisibility() == View.VISIBLE && billing_first_name != null && billing_first_name.getVisibility() == View.VISIBLE) {
                            params.put("billing_first_name", billing_first_name.getText().toString());
                        }
                        if (l_billing_address != null && l_billing_address.getVisibility() == View.VISIBLE && billing_last_name != null && billing_last_name.getVisibility() == View.VISIBLE) {
                            params.put("billing_last_name", billing_last_name.getText().toString());
                        }
                    }
                    if (l_billing_address != null && l_billing_address.getVisibility() == View.VISIBLE) {
                        params.put("billing_address_1", billing_address_1.getText().toString());
                        params.put("billing_city", billing_city.getText().toString());
                        params.put("billing_state", billing_state.getText().toString());
                        params.put("billing_postal_code", billing_postal_code.getText().toString());
                        params.put("billing_phone", billing_phone.getText().toString());
                    }
                    if (l_amount != null && l_amount.getVisibility() == View.VISIBLE) {
                        params.put("amount", amount.getText().toString());
                    }
                    // Dynamic fields are keyed by their identifier tag, and untagged views are
                    // skipped. EditTexts send their text. Other TextViews send their stored value
                    // tag and are skipped when it is null. EditText is checked first because it is
                    // a subclass of TextView.
                    for (View paymentField : paymentFields) {
                        String tag = (String) paymentField.getTag(R.id.tag_payment_field_identifier);
                        if (DataHelper.isNullOrEmpty(tag)) {
                            continue;
                        }
                        if (paymentField instanceof EditText) {
                            params.put(tag, ((EditText) paymentField).getText().toString());
                        } else if (paymentField instanceof TextView) {
                            TextView textView = (TextView) paymentField;
                            if (textView.getTag(R.id.tag_payment_field_value) != null) {
                                params.put(tag, textView.getTag(R.id.tag_payment_field_value).toString());
                            }
                        }
                    }

                    VelrivelService.service(VelrivelServiceOrders.postOrderCheckout(context.get(), order.getId(), identifier, params), jsonObject -> {
                        Theme.hudDismiss(hud);
                        try {
                            JSONObject response = new JSONObject(jsonObject.toString());
                            String next_url = response.optString("next_url");
                            HashMap<String, String> form_data = new HashMap<>();
                            // When the server returns no next_url, the config url is the fallback,
                            // or "" when config has none.
                            if (DataHelper.isNullOrEmpty(next_url)) {
                                next_url = config != null && config.has("url") ? config.get("url").getAsString() : "";
                            }

                            Intent intent = new Intent(context.get(), WebViewActivity.class);
                            if (config != null) {

                                // For these providers every top-level response key is copied into
                                // form data, so the web view POSTs it to next_url instead of using
                                // a GET.
                                if (identifier.equals(getResources().getString(R.string.hosted_payeezy_identifier)) || identifier.equals(getResources().getString(R.string.ipay88_identifier)) || identifier.equals(getResources().getString(R.string.hosted_plug_n_pay_identifier))) {
                                    Iterator<String> iterator = response.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        form_data.put(key, response.getString(key));
                                    }
                                }
                                // Hosted Payeezy always posts to the configured url, overriding
                                // any server next_url.
                                if (identifier.equals(getResources().getString(R.string.hosted_payeezy_identifier))) {
                                    next_url = config.get("url").getAsString();
                                }
                                if (identifier.equals(getResources().getString(R.string.ipay88_identifier))) {
                                    String proxyUrl = config.has("proxy_url") ? config.get("proxy_url").getAsString() : null;
                                    String url = config.has("url") ? config.get("url").getAsString() : null;
                                    // For ipay88 a proxy_url, when set, is the target, and the
                                    // real url is passed along as PostURL. With no proxy_url the
                                    // form goes straight to url.
                                    next_url = !DataHelper.isNullOrEmpty(proxyUrl) ? proxyUrl : url;
                                    if (!DataHelper.isNullOrEmpty(proxyUrl)) {
                                        form_data.put("PostURL", url);
                                    }
                                }
                            }
                            if (identifier.equals(getResources().getString(R.string.hosted_paypal_identifier)) || identifier.equals(getResources().getString(R.string.hosted_windcave_identifier))) {
                                intent.putExtra("webviewcancelurl", String.format("%s%s_cancel", API_URI, identifier));
                            }
                            intent.putExtra("webviewurl", next_url);
                            intent.putExtra("webviewreturnurl", returnUrl);
                            if (form_data.size() > 0) {
                                intent.putExtra("webviewformdata", form_data);
                            }
                            startActivityForResult(intent, 3);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }, responseError -> {
                        Theme.hudDismiss(hud);
                        if (responseError != null && !DataHelper.isNullOrEmpty(responseError.getErrorCode()) && responseError.getErrorCode().equals("captcha_required")) {
                            captchaSetUpPayment(listener, responseError);
                        } else {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(responseError));
                        }
                    });
                } else {
                    // Identifiers in the outer hosted list but not in the inner one (sbm,
                    // plug_n_pay, in_person, pay_later) need no setup request. They report a null
                    // token straight away.
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onPaymentSetup(null);
                    }
                }
            }
        }
    }

}
