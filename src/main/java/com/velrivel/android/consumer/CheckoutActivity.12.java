package com.velrivel.android.consumer;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServicePayments;
import com.velrivel.android.consumer.helper.AcculynkManager;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.CybersourceManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.model.cybersource.CybersourceBillTo;
import com.velrivel.android.consumer.model.cybersource.CybersourceCard;
import com.velrivel.android.consumer.model.cybersource.CybersourceInstrumentCard;
import com.velrivel.android.consumer.model.cybersource.CybersourceInstrumentIdentifier;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInstrumentsParams;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    /**
     * Holds the checkout payment flows for the order: the Cybersource card tokenization, the
     * Acculynk session, token, balance and PIN steps, and the form reset after a refresh. It reads
     * and writes the fields of the enclosing activity.
     */
    private final class CheckoutService {

        /**
         * The context is weakly held. Several steps return early when get() yields null, but the
         * network callbacks pass context.get() straight to the dialogs without that check.
         */
        private WeakReference<Context> context;
        private Order order;

        /**
         * Builds a Cybersource payment instrument from the form fields and posts it to
         * /tms/v1/paymentinstruments. On success it hands the returned id to the listener as the
         * token. The same path string is used to sign the headers and to parse errors, so the two
         * must stay in sync.
         */
        private void cybersourcePaymentInstruments(CybersourceManager manager, PaymentSetupListener listener) {

            HashMap<String,String> data = cybersourceFields();

            CybersourceInstrumentCard card = new CybersourceInstrumentCard(
                    data.get("number")
            );

            CybersourceInstrumentIdentifier instrumentIdentifier = new CybersourceInstrumentIdentifier(
                    card
            );

            CybersourceBillTo billTo = new CybersourceBillTo(
                    data.get("firstName"),
                    data.get("lastName"),
                    data.get("address1"),
                    data.get("address2"),
                    data.get("locality"),
                    data.get("administrativeArea"),
                    data.get("postalCode"),
                    data.get("country"),
                    data.get("email")
            );

            CybersourceCard inputCard = new CybersourceCard(
                    month.getText().toString(),
                    year.getText().toString(),
                    data.get("type")
            );

            CybersourcePaymentInstrumentsParams params = new CybersourcePaymentInstrumentsParams(
                    inputCard,
                    billTo,
                    instrumentIdentifier
            );

            // The signed digest covers this exact JSON. params must not change after
            // serialization, or the signature will no longer match the body that is sent.
            String body = new Gson().toJson(params);
            HashMap headers = manager.headers(
                    body,
                    "/tms/v1/paymentinstruments"
            );
            hud.setLabel("Tokenizing");
            hud.show();
            subscriptionCall = VelrivelService.service(
                    VelrivelServicePayments.getCybersourcePaymentInstruments(
                            context.get(),
                            manager,
                            String.format("https://%s/", manager.getHost()),
                            (String) headers.get("date"),
                            (String) headers.get("digest"),
                            (String) headers.get("signature"),
                            params
                    ),
                    responseBody -> {
                        Theme.hudDismiss(hud);
                        try {
                            JSONObject json = new JSONObject(responseBody.string());
                            String id = json.optString("id");
                            // A response without an id is treated as a failure. In that case the
                            // listener is never called.
                            if (DataHelper.isNullOrEmpty(id)) {
                                AlertDialogs.simpleErrorDialog(context.get(), "Invalid tokenizing response").show();
                                return;
                            }
                            listener.onPaymentSetup(id);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    },
                    throwable -> {
                        Theme.hudDismiss(hud);
                        // A null throwable ends the handler silently, after the hud has been
                        // dismissed.
                        if (throwable == null) {
                            return;
                        }

                        String message = manager.parseError(
                                throwable,
                                "/tms/v1/paymentinstruments"
                        );

                        AlertDialogs.simpleErrorDialog(context.get(), message).show();
                    }
            );
        }

        /**
         * The card number length must lie within the manager's inclusive min..max range before a
         * session is requested. For example, with min 16 and max 19, a 15-digit entry is rejected.
         */
        private void acculynkValidateCardNumberLength() {
            if (context.get() == null) return;
            if (selectedPaymentType == null) return;

            hud.setLabel("Validating Card Number Length");
            hud.show();

            int selectedLength = acculynk_card_number.getText().toString().length();
            if (selectedLength < acculynkManager.getAcculynkCardNumberLengthMin() || selectedLength > acculynkManager.getAcculynkCardNumberLengthMax()) {
                String message = "Please enter a card number between " + acculynkManager.getAcculynkCardNumberLengthMin() + " and " + acculynkManager.getAcculynkCardNumberLengthMax() + " digits long.";
                AlertDialogs.simpleErrorDialog(context.get(), message).show();
                hud.dismiss();
                return;
            }
            hud.dismiss();
            acculynkGetSession();
        }

        private void acculynkGetSession() {
            if (context.get() == null) return;
            if (selectedPaymentType == null) return;

            hud.setLabel("Getting Session");
            hud.show();

            subscriptionCall = VelrivelService.service(
                    VelrivelServiceOrders.postOrderCheckoutGetSession(
                            context.get(),
                            order.getId(),
                            selectedPaymentType.getIdentifier(),
                            new HashMap<>()
                    ),
                    object -> {
                        Theme.hudDismiss(hud);

                        // The session is accepted only if session_id is present and non-empty. The
                        // type and session id are stored on the manager before the token call,
                        // which reads them.
                        if (!object.has("session_id") || DataHelper.isNullOrEmpty(object.get("session_id").getAsString())) {
                            AlertDialogs.simpleErrorDialog(context.get(), "Failed creating acculynk session").show();
                            return;
                        }

                        acculynkManager.setType(selectedPaymentType);
                        acculynkManager.setSessionId(object.get("session_id").getAsString());

                        acculynkGetToken();
                    },
                    httpError -> {
                        Theme.hudDismiss(hud);
                        // When the server answers captcha_required, a reCAPTCHA is run for this
                        // store. On success the whole session request is retried. On failure the
                        // captcha error replaces the server message in the dialog.
                        if (httpError != null && !DataHelper.isNullOrEmpty(httpError.getErrorCode()) && httpError.getErrorCode().equals("captcha_required")) {
                            // To get google recaptcha key to verify user
                            GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                                @Override
                                public void onSuccess() {
                                    acculynkGetSession();
                                }

                                @Override
                                public void onFail(String error) {
                                    httpError.setErrorMessage(error);
                                    handleAlertDialog(AlertDialogs.throwableToResponseError(httpError), ErrorDisplayType.DIALOG);
                                }
                            }, storeId);
                        } else {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(httpError));
                        }
                    }
            );
        }

        private void acculynkGetToken() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.YEAR, 1);
            // The expiration is always December of next year. With a current year of 2024 this
            // yields "1225". Capital "YY" is the week-based year in SimpleDateFormat, so around
            // New Year it can differ from the calendar year by one.
            String expiration = String.format("12%s", new SimpleDateFormat("YY").format(calendar.getTime()));

            HashMap<String, String> params = new HashMap<>();
            params.put("CardNumber", acculynk_card_number.getText().toString());
            params.put("Expiration", expiration);
            params.put("SessionId", acculynkManager.getSessionId());
            params.put("Version", "2");

            hud.setLabel("Tokenizing");
            hud.show();

            subscriptionCall = VelrivelService.service(
                    VelrivelServicePayments.getAcculynkToken(context.get(), acculynkManager.getBaseUrl(), params),
                    responseBody -> {
                        Theme.hudDismiss(hud);
                        try {
                            JSONObject json = new JSONObject(responseBody.string());

                            String errorCode = json.optString("ErrorCode");
                            String errorMessage = json.optString("ErrorMessage");
                            if (DataHelper.isNullOrEmpty(errorCode) || DataHelper.isNullOrEmpty(errorMessage)) {
                                AlertDialogs.simpleErrorDialog(context.get(), "Invalid tokenizing response").show();
                                return;
                            }

                            // An Acculynk token is only accepted when ErrorCode is exactly "00"
                            // and ErrorMessage is exactly "Success". Any other pair is shown to
                            // the user as "code: message".
                            if (!errorCode.equals("00") || !errorMessage.equals("Success")) {
                                AlertDialogs.simpleErrorDialog(context.get(), String.format("%s: %s", errorCode, errorMessage)).show();
                                return;
                            }

                            // The balance check is skipped only when the tag config holds
                            // enable_balance_check set explicitly to false. In that case the form
                            // switches straight to the amount entry. A missing key or a true value
                            // sends the flow through acculynkInitiate and the PIN web view.
                            if (
                                    acculynkManager != null
                                            && selectedPaymentType.getJson() != null
                                            && selectedPaymentType.getJson().has("config")
                                            && selectedPaymentType.getJson().get("config").getAsJsonObject() != null
                                            && selectedPaymentType.getJson().get("config").getAsJsonObject().has("enable_balance_check")
                                            && !selectedPaymentType.getJson().get("config").getAsJsonObject().get("enable_balance_check").getAsBoolean()
                            ) {
                                l_card.setVisibility(View.GONE);
                                l_payment_method.setVisibility(View.GONE);
                                l_amount.setVisibility(View.VISIBLE);
                                l_acculynk.setVisibility(View.GONE);
                            } else {
                                acculynkInitiate();
                            }
                        } catch (IOException | JSONException e) {
                            AlertDialogs.simpleErrorDialog(context.get(), "Failed parsing tokenizing response").show();
                        }
                    },
                    throwable -> {
                        Theme.hudDismiss(hud);
                        if (throwable == null) {
                            return;
                        }
                        String message = acculynkManager.parseError(throwable);
                        AlertDialogs.simpleErrorDialog(context.get(), message).show();
                    }
            );
        }

        private void acculynkInitiate() {
            HashMap<String, String> params = new HashMap<>();
            // The zero-amount initiate uses the "balance" intent. The result is then shown through
            // the PIN web view, and the web view result comes back under
            // REQUEST_ACCULYNK_BALANCE_CHECK.
            params.put("amount", "0");
            params.put("intent", "balance");
            params.put("return_url", "velrivel://acculynk");
            params.put("session_id", acculynkManager.getSessionId());
            // The Aldabex mobile id is only sent when the identifier is exactly "aldabex". It
            // defaults to an empty string, so no id is sent unless it has been set.
            if (identifierAldabex.equals("aldabex"))
                params.put("aldabex_mobile_uid", aldabexMobileUID);

            hud.setLabel("Initiating");
            hud.show();

            subscriptionCall = VelrivelService.service(
                    VelrivelServiceOrders.postOrderCheckoutInitiate(context.get(), order.getId(), acculynkManager.getType(), params),
                    object -> {
                        Theme.hudDismiss(hud);
                        // The initiate response is stored before buildPinUrl is called, which
                        // reads the manager's state.
                        acculynkManager.setState(object);
                        Intent intent = new Intent(context.get(), WebViewActivity.class);
                        intent.putExtra("webviewurl", acculynkManager.buildPinUrl());
                        intent.putExtra("webviewreturnurl", "velrivel://acculynk");
                        intent.putExtra("webviewacculynkintent", "balance_check");
                        startActivityForResult(intent, REQUEST_ACCULYNK_BALANCE_CHECK);
                    },
                    httpError -> {
                        Theme.hudDismiss(hud);
                        // This is the same captcha retry as in acculynkGetSession. Here, though, a
                        // non-captcha error is always shown as a dialog.
                        if (httpError != null && !DataHelper.isNullOrEmpty(httpError.getErrorCode()) && httpError.getErrorCode().equals("captcha_required")) {
                            // To get google recaptcha key to verify user
                            GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                                @Override
                                public void onSuccess() {
                                    acculynkInitiate();
                                }

                                @Override
                                public void onFail(String error) {
                                    httpError.setErrorMessage(error);
                                    handleAlertDialog(AlertDialogs.throwableToResponseError(httpError), ErrorDisplayType.DIALOG);
                                }
                            }, storeId);
                        } else {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(httpError), ErrorDisplayType.DIALOG);
                        }
                    }
            );
        }

        private void validateAcculynk(ValidateListener listener) {
            if (context.get() == null) return;

            JsonObject config = selectedPaymentType.getJson();
            Double amount = DataHelper.stringToDouble(CheckoutActivity.this.amount.getText().toString());

            // stringToDouble's result is compared as a boxed Double against 0D, so it is unboxed.
            // A null result would throw a NullPointerException here, before the empty-amount check
            // further down is reached.
            if (amount == 0D) {
                if (listener != null) listener.onValidated("Amount must be greater than zero");
                return;
            }
            else if (
                    config != null
                            && config.has("config")
                            && config.get("config").getAsJsonObject() != null
                            && config.get("config").getAsJsonObject().has("enable_balance_check")
                            && !config.get("config").getAsJsonObject().get("enable_balance_check").getAsBoolean()
            ) {
                if (listener != null) listener.onValidated("");
                return;
            }

            JsonObject balance = acculynkManager.getBalance();
            if (balance == null) {
                if (listener != null) listener.onValidated("No balance found");
                return;
            }

            if (!balance.has("remaining_balance")) {
                if (listener != null) listener.onValidated("Invalid balance response");
                return;
            }

            // This check runs after the zero test above, so an empty field only reaches it if
            // stringToDouble returned a nonzero value for empty text.
            if (DataHelper.isNullOrEmpty(CheckoutActivity.this.amount.getText().toString())) {
                if (listener != null) listener.onValidated("Amount is required");
                return;
            }

            String remaining = balance.get("remaining_balance").getAsString();
            Double available = DataHelper.currencyToDouble(DataHelper.getCurrencyCode(currency), remaining);

            // The amount is checked against the card's remaining balance first and then against
            // the max capturable amount for that balance. The first limit that is exceeded decides
            // the message.
            if (amount > available) {
                String message = String.format("You entered an amount greater than this card's remaining balance of %s", remaining);
                if (listener != null) listener.onValidated(message);
                return;
            }

            Double capturable = getMaxCapturableAmount(remaining);
            if (amount > capturable) {
                String amountString = DataHelper.doubleToCurrency(capturable);
                String message = String.format("You entered an amount greater than the max capturable amount of %s", amountString);
                if (listener != null) listener.onValidated(message);
                return;
            }

            // An empty message means the amount is valid. Callers treat any non-empty string as an
            // error to display.
            if (listener != null) listener.onValidated("");
        }

        private void applyAcculynk() {
            // Checkout only proceeds when validation returns an empty message.
            checkoutService.validateAcculynk(message -> {
                if (!DataHelper.isNullOrEmpty(message)) {
                    AlertDialogs.simpleErrorDialog(CheckoutActivity.this, message).show();
                    return;
                }
                checkoutService.checkoutOrder();
            });
        }

        private void applyPayment() {
            if (context.get() == null) return;
            if (selectedPaymentType == null) return;

            // Hosted payment types are checked first. After that, the Acculynk SNAP and cash
            // identifiers go through balance validation, and every other type checks out directly.
            String identifier = selectedPaymentType.getIdentifier();
            if (isHosted()) {
                setupPayment(this::makePayment);
            } else if (
                    identifier.equals(getString(R.string.acculynk_snap_identifier))
                            || identifier.equals(getString(R.string.acculynk_cash_identifier))
            ) {
                applyAcculynk();
            } else {
                // Entry point of checkout
                checkoutService.checkoutOrder();
            }
        }

        private void refreshPayment(RefreshPaymentListener listener) {
            // The refresh steps run in a fixed order: order, then list, then summary, then payment
            // types, then the selected type. Each step starts from the previous step's callback.
            refreshOrder(order -> updateList(listUpdated -> {
                updateSummaryViews();
                updatePaymentTypes(() -> {
                    updatePaymentTypesViews();
                    updatePaymentType(null, () -> {
                        updatePaymentTypeViews();
                        // The listener is detached around clearCheck so that clearing the
                        // selection does not fire onPaymentTypeChanged. It is reattached
                        // afterwards.
                        radio_payment_types.setOnCheckedChangeListener(null);
                        radio_payment_types.clearCheck();
                        radio_payment_types.setOnCheckedChangeListener(this::onPaymentTypeChanged);
                        CheckoutActivity.this.setDefaultPaymentForScanAndGo();

                        // Focus is moved to l_authorized before the card fields are cleared. This
                        // likely keeps focus away from the card inputs while they are reset.
                        l_authorized.requestFocus();
                        l_authorized.requestFocusFromTouch();

                        // Card details are wiped after every refresh, so a new payment always
                        // needs fresh entry.
                        cardNumber.setText("");
                        cvv.setText("");
                        month.setText("");
                        year.setText("");
                        cardHolderName.setText("");

                        if (listener != null) listener.onRefresh();
                    });
                });
            }));
        }
    }

    /**
     * This request code identifies the result of the Acculynk PIN web view started from
     * acculynkInitiate.
     */
    private final static int REQUEST_ACCULYNK_BALANCE_CHECK = 6;

    private interface ValidateListener {
        void onValidated(String message);
    }

    private interface PaymentSetupListener {
        void onPaymentSetup(String token);
    }

    private interface RefreshPaymentListener {
        void onRefresh();
    }

    @BindView(R.id.card_number) EditText cardNumber;
    @BindView(R.id.card_holder_name) EditText cardHolderName;
    @BindView(R.id.month) TextView month;
    @BindView(R.id.year) TextView year;
    @BindView(R.id.cvv) EditText cvv;
    @BindView(R.id.amount) EditText amount;
    @BindView(R.id.acculynk_card_number) EditText acculynk_card_number;
    @BindView(R.id.l_authorized) LinearLayout l_authorized;
    @BindView(R.id.radio_payment_types) RadioGroup radio_payment_types;
    @BindView(R.id.l_payment_method) LinearLayout l_payment_method;
    @BindView(R.id.l_card) LinearLayout l_card;
    @BindView(R.id.l_amount) LinearLayout l_amount;
    @BindView(R.id.l_acculynk) LinearLayout l_acculynk;

    private AcculynkManager acculynkManager;
    private ServiceProviderConfigurations currency;
    private Intent intent;
    private String storeId;
    private Tag selectedPaymentType;
    private CheckoutService checkoutService;
    /**
     * Both Aldabex fields start as empty strings, which lets acculynkInitiate call equals on
     * identifierAldabex without a null check.
     */
    private String identifierAldabex = "";
    private String aldabexMobileUID = "";
    /**
     * Holds only the most recent network call. Each flow step overwrites it.
     */
    private Subscription subscriptionCall;
}
