package com.velrivel.android.consumer;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;
import com.velrivel.android.consumer.adapter.RewardsRedeemedAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.fragments.scango.ScanGoCheckOutFragment;
import com.velrivel.android.consumer.helper.AcculynkManager;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GooglePayUtil;
import com.velrivel.android.consumer.helper.events.IntentEvent;
import com.velrivel.android.consumer.helper.events.ScanGoEvent;
import com.velrivel.android.consumer.helper.fragments.FulfillmentPhoneCountryCodeBottomFragment;
import com.velrivel.android.consumer.model.countrieslist.CountriesList;
import com.velrivel.android.consumer.model.countrieslist.Country;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.regions.Region;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.CloudFirestoreManager;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {


    @BindView(R.id.google_pay_payment_button)
    View payButton;


    private PaymentsClient paymentsClient;

    private ServiceProviderConfigurations currency;

    private JSONObject googleToken;


    @BindView(R.id.phone_country_code)
    TextView phoneCountryCode;

    //Card payment type
    @BindView(R.id.amount)
    EditText amount;
    @BindView(R.id.card_number)
    EditText cardNumber;
    @BindView(R.id.month)
    TextView month;
    @BindView(R.id.year)
    TextView year;
    @BindView(R.id.cvv)
    EditText cvv;

    //Billing address
    @BindView(R.id.address1)
    EditText address1;
    @BindView(R.id.address2)
    EditText address2;
    @BindView(R.id.city)
    EditText city;
    @BindView(R.id.state)
    EditText state;
    @BindView(R.id.zipcode)
    EditText zipcode;
    @BindView(R.id.radio_payment_types)
    RadioGroup radio_payment_types;

    @BindView(R.id.selected_lbl_address_1)
    TextView selected_lbl_address_1;
    @BindView(R.id.selected_lbl_address_2)
    TextView selected_lbl_address_2;
    @BindView(R.id.selected_lbl_city)
    TextView selected_lbl_city;
    @BindView(R.id.selected_lbl_state)
    TextView selected_lbl_state;
    @BindView(R.id.selected_lbl_zipcode)
    TextView selected_lbl_zipcode;
    @BindView(R.id.selected_lbl_phone)
    TextView selected_lbl_phone;

    @BindView(R.id.l_save_payment_method)
    LinearLayout l_save_payment_method;

    private CheckoutService checkoutService;
    private Intent intent;
    private UserAddress userAddress;
    private CloudFirestoreManager cloudFirestoreManager;
    private AcculynkManager acculynkManager;
    private Regions regions;
    private ShoppingList currentList;
    private Subscription subscriptionCall;

    //Adapter Rewards
    private WeakReference<RewardsRedeemedAdapter> rewardsRedeemedAdapter;

    private Tag selectedPaymentType;

    Unbinder unbinder;

    private String PAY_IN_PERSON = "in_person";
    private boolean guestCheckoutEnabled = false;
    private boolean isSelectableAddress = false;
    private String identifierAldabex = "";
    private String aldabexMobileUID = "";
    private CountriesList countriesCodeList;
    private String defaultCountryCode = "US";
    private String defaultPhoneCountryCode = "";
    private String strCountryCode = "";
    boolean isFirebaseEnabled = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The registration is guarded because onResume runs many times and EventBus rejects a
        // second register of the same subscriber. The matching unregister happens only in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * For scan-and-go, the first payment type is preselected. This assumes the first child is a
     * RadioButton.
     */
    private void setDefaultPaymentForScanAndGo() {
        if(checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
            if(radio_payment_types != null && radio_payment_types.getChildCount() > 0) {
                RadioButton rb = (RadioButton) radio_payment_types.getChildAt(0);
                rb.setChecked(true); // Make First Choice
            }
        }
    }


    @OnClick(R.id.store_details)
    public void storeDetails() {
        startActivity(new Intent(CheckoutActivity.this, StoreDetailActivity.class));
    }

    /**
     * These two entries pass opposite values of isSelectableAddress, so one opens the address book
     * in selectable mode and the other does not. Both return through request code 9.
     */
    @OnClick(R.id.find_address_book)
    public void viewAddressBook() {
        intent = new Intent(this, AddressActivity.class);
        intent.putExtra("velrivel.com.user.addresses", !isSelectableAddress);
        startActivityForResult(intent, 9);
    }

    @OnClick(R.id.l_find_address_book)
    public void viewAddressSelectedBook() {
        intent = new Intent(this, AddressActivity.class);
        intent.putExtra("velrivel.com.user.addresses", isSelectableAddress);
        startActivityForResult(intent, 9);
    }

    @OnClick(R.id.address_warning_message)
    public void onAddressWarningMessageClick() {
        deepLinkHandler(checkoutService.addressWarningURL);
    }

    private void deepLinkHandler(String urlLink) {
        if (!DataHelper.isNullOrEmpty(urlLink)) {
            IntentEvent intentEvent = new IntentEvent(urlLink);
            EventBus.getDefault().post(intentEvent);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ph, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            performCancelAction(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.google_pay_payment_button)
    public void googlePay(){
        requestPayment();
    }

    @Override
    public void onBackPressed() {
        // The system back action runs only after the scan-and-go order is updated. For other order
        // types, performCancelAction finishes without calling this listener.
        performCancelAction((order -> {
            super.onBackPressed();
        }));
    }

    /**
     * Scan-and-go orders must first be checked out on the server as paid in person. Other order
     * types just finish with RESULT_CANCELED and skip the listener.
     */
    private void performCancelAction(OrderUpdatedListener orderUpdatedListener) {
        if(checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
            scanNGoOnCancel(orderUpdatedListener);
        } else {
            finishActivityWithResultCode(RESULT_CANCELED);
        }
    }

    private void finishActivityWithResultCode(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode, intent);
        super.finish();
    }

    /**
     * This does nothing unless Firebase is enabled and EMDK is unavailable. A new manager is
     * created on every call.
     */
    private void updateFireStoreValues(Object... objects) {
        if (!isFirebaseEnabled) {
            return;
        }
        if (DataHelper.isEMDKAvailable()) {
            return;
        }
        cloudFirestoreManager = CloudFirestoreManager.newInstance(this);
        if (cloudFirestoreManager == null) {
            Log.d(CheckoutActivity.class.getSimpleName(), "updateFireStoreValues - Unable to update firestore ticket!!");
            return;
        }
        cloudFirestoreManager.updateDoc(objects);
    }

    /**
     * The button is disabled before any checks. If the config lacks "gateway" or "gateway_obj",
     * the gateway is empty, or the request JSON is null, the method returns without starting
     * request 11, and the button stays unclickable.
     */
    public void requestPayment() {
        // Disables the button to prevent multiple clicks.
        payButton.setClickable(false);

        // Both keys must be present in the selected payment type's config, because "gateway" names
        // the processor and "gateway_obj" carries its merchant ids for the Google Pay request.
        if (selectedPaymentType.getConfig().has("gateway")&&selectedPaymentType.getConfig().has("gateway_obj")) {
            String gateway = selectedPaymentType.getConfig().get("gateway").getAsString();
            JsonObject processorMerchantIds = selectedPaymentType.getConfig().get("gateway_obj").getAsJsonObject();
            if (!DataHelper.isNullOrEmpty(gateway)) {
                JSONObject paymentDataRequestJson = GooglePayUtil.INSTANCE.getPaymentDataRequest(amount.getText().toString(), gateway, processorMerchantIds, defaultCountryCode, DataHelper.getCurrencyCode(currency));
                if (paymentDataRequestJson == null) {
                    return;
                }
                PaymentDataRequest request =
                        PaymentDataRequest.fromJson(paymentDataRequestJson.toString());

                if (request != null) {
                    // The result arrives in onActivityResult with request code 11, whether it
                    // resolves at once or through a user-facing sheet.
                    AutoResolveHelper.resolveTask(
                            paymentsClient.loadPaymentData(request), this, 11);
                }
            }
        }
    }

    /**
     * scanNGoOnCancel
     * */
    private void scanNGoOnCancel(final OrderUpdatedListener orderUpdatedListener) {
        // The Firestore ticket is reset before the server call, so it is reset even if the
        // checkout request then fails.
        updateFireStoreValues("Status", ScanGoCheckOutFragment.FirebaseOrderStatus.Reset.name());
        HashMap<String,Object> params = new HashMap<>();
        params.put("store_id", checkoutService.getOrder().getStoreId());

        VelrivelService.service(
                VelrivelServiceOrders.postOrderCheckout(
                        this, checkoutService.getOrder().getId(), PAY_IN_PERSON, params),
                object -> {
                    Theme.hudDismiss(hud);
                    finishActivityWithResultCode(RESULT_CANCELED);
                    if (orderUpdatedListener != null) {
                        orderUpdatedListener.onOrderUpdated(checkoutService.getOrder());
                    }
                }, (throwable) -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                });
    }

    /**
     * A ScanGoEvent cancels the scan-and-go order without a follow-up action.
     */
    @Subscribe
    public void onEvent(ScanGoEvent e) {
        scanNGoOnCancel(null);
    }

    /**
     * On success the Google Pay token string is parsed into googleToken before applyPayment runs,
     * so applyPayment can rely on the token being set. If the inner token is not JSON, this is
     * only logged and payment is not applied. If the outer payment data is malformed, it throws
     * instead.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        final String paymentInfo = paymentData.toJson();

        if (paymentInfo == null) {
            return;
        }

        try {
            JSONObject paymentMethodData = new JSONObject(paymentInfo).getJSONObject("paymentMethodData");

            final JSONObject tokenizationData = paymentMethodData.getJSONObject("tokenizationData");
            String tokenString = tokenizationData.getString("token");

            try {
                googleToken = new JSONObject(tokenString);
                checkoutService.applyPayment();
            } catch (JSONException e) {
                Log.d("Error", e.toString());
            }
        } catch (JSONException e) {
            throw new RuntimeException("The selected garment cannot be parsed from the list of elements");
        }
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList listOfRewardRedeemed =
                    data.getParcelableArrayListExtra("reward_items");
            rewardsRedeemedAdapter.get().updateDataSet(listOfRewardRedeemed);
        } else if (requestCode == 2) {

            if (data != null && data.hasExtra("velrivel.payment.card_number")) {
                String acculynkCardNumber = data.getStringExtra("velrivel.payment.card_number");
                cardNumber.setText(acculynkCardNumber);
                if (data.hasExtra("velrivel.payment.card_exp_month")) {
                    month.setText(data.getStringExtra("velrivel.payment.card_exp_month"));
                }
                if (data.hasExtra("velrivel.payment.card_exp_year")) {
                    year.setText(data.getStringExtra("velrivel.payment.card_exp_year"));
                }
                if (data.hasExtra("velrivel.payment.card_cvv")) {
                    cvv.setText(data.getStringExtra("velrivel.payment.card_cvv"));
                }

            } else {
                AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.scan_failed)).show();
            }
        } else if (requestCode == 8 && resultCode == RESULT_CANCELED) {
            Theme.hudDismiss(hud);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {

            if (data != null && data.hasExtra("webviewerrorerror") && !DataHelper.isNullOrEmpty(data.getStringExtra("webviewerrorerror"))) {
                AlertDialogs.simpleErrorDialog(this, data.getStringExtra("webviewerrorerror")).show();
            } else {
                checkoutService.confirmPayment();
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("list")) {
                currentList = data.getParcelableExtra("list");
            }
            checkoutService.refreshPayment(null);
        } else if (requestCode == 5) {
            checkoutService.updateList(list -> {

                checkoutService.updateSummaryViews();

                RadioButton rb = initialFulfillmentType();
                if (rb == null) return;

                rb.setChecked(true);
            });
        } else if (requestCode == 6) {
            if (data != null && data.hasExtra("webviewacculynkintent")) {

                if (data.hasExtra("webviewerrorerror")) {
                    AlertDialogs.simpleErrorDialog(this, data.getStringExtra("webviewerrorerror")).show();
                    return;
                }

                String acculynkWebviewIntent = data.getStringExtra("webviewacculynkintent");

                if (!DataHelper.isNullOrEmpty(acculynkWebviewIntent)) {

                    switch (acculynkWebviewIntent) {

                        case "balance_check":
                            HashMap<String, String> params = new HashMap<>();

                            // The fp_request_id and aldabex uid are included only when present. The
                            // balance check runs even with empty params.
                            JsonObject state = null;
                            if (acculynkManager != null) {
                                state = acculynkManager.getState();
                            }

                            if (state != null && state.has("fp_request_id")) {
                                params.put("request_id", state.get("fp_request_id").getAsString());
                            }
                            if (identifierAldabex != null && identifierAldabex.equals("aldabex")) {
                                params.put("aldabex_mobile_uid", aldabexMobileUID);
                            }

                            checkoutService.balanceCheck(params);
                            break;

                        case "checkout":
                            // The order is placed only if the refreshed payment leaves no amount
                            // due.
                            checkoutService.refreshPayment(() -> {
                                if (!checkoutService.hasAmountDue()) {
                                    checkoutService.placeOrder();
                                }
                            });
                            break;
                    }
                }
            }
        } else if (requestCode == 11) {

            // The pay button was made unclickable in requestPayment, and it is re-enabled only
            // here, after every result code of request 11. A change that returns early from this
            // branch leaves the button dead.
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        if (paymentData != null) {
                            handlePaymentSuccess(paymentData);
                        }
                    }
                    break;
                case RESULT_CANCELED:
                    // Nothing to here normally - the user simply cancelled without selecting a
                    // payment method.
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    String message = status != null
                            ? status.getStatusMessage()
                            : "Google Pay Error";
                    AlertDialogs.simpleErrorDialog(this, message).show();
                    break;
                default:
                    // Do nothing.
            }
            // Re-enables the Google Pay payment button.
            payButton.setClickable(true);

        } else {
            // A returned address fills both the billing inputs and the summary labels.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("settings_address")) {
                userAddress = data.getParcelableExtra("settings_address");
                setUserAddressfields(userAddress);
            }
        }
    }

    /**
     * Each field is written only when it is non-empty. Empty fields hide their label but leave the
     * matching input's earlier text in place.
     */
    public void setUserAddressfields(UserAddress userAddress) {
        if (!DataHelper.isNullOrEmpty(userAddress.getAddress1())) {
            address1.setText(userAddress.getAddress1());
            selected_lbl_address_1.setVisibility(View.VISIBLE);
            selected_lbl_address_1.setText(userAddress.getAddress1());
        } else {
            selected_lbl_address_1.setVisibility(View.GONE);
        }
        if (!DataHelper.isNullOrEmpty(userAddress.getAddress2())) {
            address2.setText(userAddress.getAddress2());
            selected_lbl_address_2.setVisibility(View.VISIBLE);
            selected_lbl_address_2.setText(userAddress.getAddress2());

        } else {
            selected_lbl_address_2.setVisibility(View.GONE);

        }
        if (!DataHelper.isNullOrEmpty(userAddress.getCity())) {
            city.setText(userAddress.getCity());
            selected_lbl_city.setVisibility(View.VISIBLE);
            // The trailing ", " lets city and state labels read as one line, for example
            // "Springfield, IL, ".
            selected_lbl_city.setText(String.format("%s, ", userAddress.getCity()));

        } else {
            selected_lbl_city.setVisibility(View.GONE);

        }
        if (!DataHelper.isNullOrEmpty(userAddress.getState())) {
            state.setText(userAddress.getState());
            selected_lbl_state.setVisibility(View.VISIBLE);
            selected_lbl_state.setText(String.format("%s, ", userAddress.getState().toUpperCase()));

            // When the stored state matches a region abbreviation, ignoring case, the input shows
            // the full region name, while the label keeps the uppercased abbreviation.
            if (regions != null) {
                for (Region region : regions.getRegions()) {
                    if (region.getAbbreviation() != null && userAddress.getState() != null) {
                        if (region.getAbbreviation().toLowerCase().equals(userAddress.getState().toLowerCase())) {
                            state.setText(region.getName());
                            break;
                        }
                    }
                }
            }
        } else {

            selected_lbl_state.setVisibility(View.GONE);

        }
        if (!DataHelper.isNullOrEmpty(userAddress.getPostalCode())) {
            zipcode.setText(userAddress.getPostalCode());
            selected_lbl_zipcode.setVisibility(View.VISIBLE);
            selected_lbl_zipcode.setText(userAddress.getPostalCode());
        } else {
            selected_lbl_zipcode.setVisibility(View.GONE);
        }
        if (!DataHelper.isNullOrEmpty(userAddress.getPhone())) {
            selected_lbl_phone.setVisibility(View.VISIBLE);
            selected_lbl_phone.setText(userAddress.getPhone());
        } else {
            selected_lbl_phone.setVisibility(View.GONE);
        }
    }

    private interface OrderUpdatedListener {
        void onOrderUpdated(Order order);
    }


    /**
     * Guest checkout from other order types finishes only after the guest is signed out and a
     * token is recreated. If either step reports false, the activity does not finish.
     */
    @Override public void finish() {
        if (guestCheckoutEnabled) {
            final String orderType = checkoutService.getEditOrderType();
            if (orderType.equals("mobile_shopper") || orderType.equals("MOBILE_SCAN_N_GO")) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                super.finish();
            } else {
                checkoutService.signOutCreatedGuestUser(isSignOutGuest -> {
                    if (isSignOutGuest) {
                        checkoutService.recreateToken(isTokenRecreated -> {
                            if (isTokenRecreated) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                super.finish();
                            }
                        });
                    }
                });
            }
        } else {

            Intent intent = new Intent();

            setResult(RESULT_OK, intent);

            super.finish();
        }
    }

    /**
     * The option value is stored as a view tag so it can be read back later. The save-payment
     * toggle is changed only for the ipay88 type, and hide_save_payment hides it.
     */
    public void setPaymentTypeOption(TextView textView, JsonObject accordionFieldOption) {
        String label = accordionFieldOption.has("label") ? accordionFieldOption.get("label").getAsString() : "";
        String value = accordionFieldOption.has("value") ? accordionFieldOption.get("value").getAsString() : "";
        textView.setText(label);
        textView.setTag(R.id.tag_payment_field_value, value);
        boolean flag = false;
        if (accordionFieldOption.has("hide_save_payment") && accordionFieldOption.get("hide_save_payment").getAsBoolean()) {
            flag = true;
        }

        if (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.ipay88_identifier))) {
            if (flag) {
                l_save_payment_method.setVisibility(View.GONE);
            } else {
                l_save_payment_method.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override protected void onDestroy() {
        super.onDestroy();

        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.phone_country_code)
    public void phoneCountryCode() {
        hideSoftKeyboard();
        // The subscription is kept so onDestroy can unsubscribe it. The bottom sheet is not shown
        // if the activity is finishing when the list arrives.
        subscriptionCall = VelrivelService
                .service(VelrivelServiceReference.getPhoneCountriesCode(this), countriesList -> {
                    Theme.hudDismiss(hud);
                    this.countriesCodeList = countriesList;

                    if (!isFinishing()) {
                        FulfillmentPhoneCountryCodeBottomFragment fragmentBottomSheetCountryCode =
                                new FulfillmentPhoneCountryCodeBottomFragment();
                        fragmentBottomSheetCountryCode =
                                FulfillmentPhoneCountryCodeBottomFragment.newInstance(
                                        this,
                                        this.countriesCodeList,
                                        defaultPhoneCountryCode
                                );
                        fragmentBottomSheetCountryCode.show(getSupportFragmentManager(),
                                fragmentBottomSheetCountryCode.getTag());
                    }
                }, throwable -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(throwable);
                });
    }

    /**
     * Without a phone code, the selection falls back to the default country, shown as its emoji
     * flag followed by defaultPhoneCountryCode.
     */
    public void setPhoneCountryCodeSelection(Country country, String strPhoneCountryCode) {
        if (country.getPhone_country_code() != null) {
            strCountryCode = country.getCountry_code();
            phoneCountryCode.setText(String.format("%s %s",
                    strPhoneCountryCode, country.getPhone_country_code()));
        } else {
            defaultPhoneCountryCode();
        }
    }

    /**
     * With no default country code, the current selection is left unchanged.
     */
    private void defaultPhoneCountryCode() {
        if (DataHelper.isNullOrEmpty(defaultCountryCode)) {
            return;
        }
        strCountryCode = defaultCountryCode;
        phoneCountryCode.setText(String.format("%s %s",
                DataHelper.countryToEmojiCode(strCountryCode),
                defaultPhoneCountryCode));
    }
}
