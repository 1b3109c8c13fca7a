package com.velrivel.android.consumer;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import com.velrivel.android.consumer.adapter.RewardsRedeemedAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.helper.events.MonerisPaymentUpdateEvent;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.Subscription;

// This file is an excerpt of a larger class. It holds the checkout screen's view setup:
// the bound views and state fields, preferred-value population, theme and focus/listener
// wiring, the clear-text helpers, scan-n-go and store display, mode handling, and the
// Moneris payment callback. Members used here but declared in other parts of the class:
//   EditText billing_city
//   EditText billing_first_name
//   EditText billing_last_name
//   EditText billing_phone
//   EditText billing_postal_code
//   EditText billing_state
//   EditText cardHolderName
//   EditText cardNumber
//   ImageView cardScannerBtnPay
//   EditText cc_zipcode
//   EditText cvv
//   TextView email_required
//   LinearLayout l_fulfillment_type
//   LinearLayout l_full_name
//   LinearLayout l_information
//   LinearLayout l_instructions
//   LinearLayout l_order_notes
//   LinearLayout l_phone
//   LinearLayout l_review
//   LinearLayout l_shipping_rates
//   LinearLayout l_slots
//   LinearLayout l_store
//   TextView step_payment
//   TextView store_address
//   TextView store_address_1
//   TextView store_city
//   TextView store_name_mobileShopper
//   TextView store_state
//   TextView store_zip
//   public void applyPromotion()
//   public void applyReferral()
//   private final class CheckoutService
//   private Order order
//   public void createOrderIfNeeded(OnCreateOrderIfNeededListener listener1)
//   public void updateSummaryViews()
//   public void updateFulfillmentTypeViews(FulfillmentTypeViewUpdatedListener listener1)
//   private void onFulfillmentTypeChanged(RadioGroup group, int i)
//   private void onShipmentsRatesChanged(RadioGroup group, int i)
//   private void onPaymentTypeChanged(RadioGroup group, int i)
//   private void updateShippingRates(Tag tag, ShippingRatesListener listener1)
//   private void onSlotSelectionChanged(RadioGroup group, int i)
public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    @BindView(R.id.btn_continue)
    Button btn_continue;
    @BindView(R.id.btn_place_order)
    Button btn_place_order;
    @BindView(R.id.btn_view_balance)
    Button btn_view_balance;
    @BindView(R.id.btn_view_balance_gift_card)
    Button btn_view_balance_gift_card;
    @BindView(R.id.btn_apply_payment)
    Button btn_apply_payment;
    @BindView(R.id.btn_apply_referral)
    Button btn_apply_referral;
    @BindView(R.id.btn_apply_promotion)
    Button btn_apply_promotion;
    @BindView(R.id.address_book)
    MaterialButton address_book;
    @BindView(R.id.step_one)
    TextView step_one;
    @BindView(R.id.step_information)
    TextView step_information;
    @BindView(R.id.step_review_order)
    TextView step_review_order;
    @BindView(R.id.step_summary)
    TextView step_summary;
    @BindView(R.id.step_shipments_rates_number)
    TextView step_shipments;
    @BindView(R.id.instructions)
    TextView instructions;
    @BindView(R.id.phone_country_code)
    TextView phoneCountryCode;
    @BindView(R.id.bagging_type)
    TextView baggingTypesSelect;

    @BindView(R.id.full_name)
    EditText full_name;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.email)
    EditText email;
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
    @BindView(R.id.acculynk_card_number)
    EditText acculynk_card_number;
    @BindView(R.id.billing_cardholder_first_name)
    EditText billing_cardholder_first_name;
    @BindView(R.id.billing_cardholder_last_name)
    EditText billing_cardholder_last_name;
    @BindView(R.id.billing_cardholder_name)
    EditText billing_cardholder_name;
    @BindView(R.id.billing_address_1)
    EditText billing_address_1;
    @BindView(R.id.billing_address_2)
    EditText billing_address_2;
    @BindView(R.id.amount)
    EditText amount;
    @BindView(R.id.promo_code)
    EditText promoCode;
    @BindView(R.id.referral_code)
    EditText referralCode;
    @BindView(R.id.slots)
    AppCompatTextView slots;
    @BindView(R.id.slotsBtn)
    AppCompatButton slotsBtn;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.billing_address_intro)
    TextView billingAddressIntro;

    @BindView(R.id.radio_fulfillment_types)
    RadioGroup radio_fulfillment_types;
    @BindView(R.id.radio_payment_types)
    RadioGroup radio_payment_types;
    @BindView(R.id.radio_shipments_rates)
    RadioGroup radio_shipments_rates;
    @BindView(R.id.radio_slot_selection)
    RadioGroup radio_slot_selection;
    @BindView(R.id.rewards_recycler_view)
    RecyclerView rewardsRecyclerView;
    private WeakReference<RewardsRedeemedAdapter> rewardsRedeemedAdapter;
    @BindView(R.id.safe_place)
    Switch safe_place;
    @BindView(R.id.switch_save_payment)
    Switch savePayment;

    private CheckoutService checkoutService;
    private BaggingType baggingType = null;
    private Intent intent;
    private Tag selectedPaymentType;
    private Store store;
    private String storeId;
    private Subscription subscriptionCall;
    private String identifierAldabex = "";
    private String aldabexMobileUID = "";
    boolean showRewardsModal = false;


    /**
     * Fills the screen from saved preferences: the store name, bagging type and checkout
     * instructions. It also sets up the rewards list when the first rewards configuration enables
     * show_rewards_modal.
     */
    private void setPreferred() {
        if (store_name != null) {
            store_name.setText(store != null ? store.getName() : "");
        }
        // The bagging type is kept in the field as well as shown, so later steps can use it
        // without reading preferences again.
        if (Preferences.getBaggingType(this) != null) {
            baggingType = Preferences.getBaggingType(this);
            baggingTypesSelect.setText(Preferences.getBaggingType(CheckoutActivity.this).getName());
        }
        // The instructions field is left untouched when the saved text is null or empty.
        if (!DataHelper.isNullOrEmpty(Preferences.getCheckoutInstructions(this))) {
            instructions.setText(Preferences.getCheckoutInstructions(this));
        }

        ServiceProviderConfigurations rewardsSpcs = Preferences.getRewardsSpc(this);

        if (rewardsSpcs != null) {
            if (rewardsSpcs.getItems() != null && rewardsSpcs.getItems().size() > 0) {
                // Only the first rewards configuration is consulted; any others are ignored.
                ServiceProviderConfiguration rewardSpc = rewardsSpcs.getItems().get(0);
                JsonObject configJson = rewardSpc.getJson();

                // The flag lives under a nested "config" object. If that object is missing,
                // configJson becomes null so the check below fails.
                if (configJson != null && configJson.has("config")) {
                    configJson = configJson.getAsJsonObject("config");
                } else {
                    configJson = null;
                }

                // showRewardsModal is only ever set to true here; a false or missing flag leaves
                // the previous value.
                if (configJson != null && configJson.has("show_rewards_modal") && configJson.get("show_rewards_modal").getAsBoolean()) {
                    showRewardsModal = configJson.get("show_rewards_modal").getAsBoolean();
                    // The activity holds the adapter only through a WeakReference. The
                    // RecyclerView keeps the strong reference after setAdapter.
                    rewardsRedeemedAdapter = new WeakReference<>(new RewardsRedeemedAdapter(this, new ArrayList<>()));
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CheckoutActivity.this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    rewardsRecyclerView.setLayoutManager(linearLayoutManager);
                    // Nested scrolling is turned off so the list scrolls with its parent page.
                    rewardsRecyclerView.setNestedScrollingEnabled(false);
                    ((SimpleItemAnimator) rewardsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    rewardsRecyclerView.setAdapter(rewardsRedeemedAdapter.get());
                }
            }
        }
    }

    /**
     * Runs on the main thread because the handler touches views and starts activities. Builds the
     * payment request from the Moneris web view data and posts it against the current order. The
     * order is read once here, before the request is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonerisPaymentWebViewEventCall(MonerisPaymentUpdateEvent event) {
        final Order order = checkoutService.getOrder();
        // The API base plus "hosted.html" is used twice: as the 3-D Secure return_url and as the
        // return URL handed to the challenge web view, so both must stay equal.
        String api_url = AppProperties.apiUri(CheckoutActivity.this, AppProperties.VelrivelURIType.API) + "hosted.html";
        final Map<String, String> map = new HashMap<>();
        map.put("amount", event.amount);
        map.put("data_key", event.dataKey);
        // Optional address parts are sent only when non-empty, so the server never receives blank
        // street fields.
        if (!DataHelper.isNullOrEmpty(event.street_name))
            map.put("street_name", event.street_name);
        if (!DataHelper.isNullOrEmpty(event.street_number))
            map.put("street_number", event.street_number);
        if (!DataHelper.isNullOrEmpty(event.street_zipcode))
            map.put("street_zipcode", event.street_zipcode);
        // The Aldabex device id is attached only when the identifier equals "aldabex". Otherwise
        // aldabexMobileUID is not sent, even if it is set.
        if (identifierAldabex.equals("aldabex"))
            map.put("aldabex_mobile_uid", aldabexMobileUID);

        // Browser details and the return URL are added only for the 3-D Secure Moneris payment
        // type. This assumes selectedPaymentType was set before the event arrived, otherwise this
        // line throws.
        if (selectedPaymentType.getIdentifier().equals(getResources().getString(R.string.moneris_3d_identifier))) {
            map.put("browser_java_enabled", "false");
            map.put("browser_language", event.language);
            map.put("browser_screen_height", event.height);
            map.put("browser_screen_width", event.width);
            map.put("browser_color_depth", event.colorDepth);
            map.put("return_url", api_url);
        }

        // The save flag is sent only when checked. An unchecked switch omits the key rather than
        // sending "false".
        if (savePayment.isChecked()) {
            map.put("save_payment", "true");
        }

        this.subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderPayment(CheckoutActivity.this, order.getId(), event.identifier, map)
                , orderResponse -> {
                    Theme.hudDismiss(hud);
                    if (orderResponse != null && orderResponse.getOrder() != null) {
                        // A ChallengeURL in the response means the card needs a 3-D Secure
                        // challenge. The code then reads ChallengeData, so a response with the URL
                        // but without the data would throw here. The result comes back with
                        // request code 3.
                        if (orderResponse.getJson().has("ChallengeURL")) {
                            Intent intent = new Intent(CheckoutActivity.this, WebViewActivity.class);
                            intent.putExtra("webviewurl", orderResponse.getJson().get("ChallengeURL").getAsString());
                            intent.putExtra("ChallengeData", orderResponse.getJson().get("ChallengeData").getAsString());
                            intent.putExtra("challengeMoneris", true);
                            intent.putExtra("webviewreturnurl", api_url);
                            startActivityForResult(intent, 3);
                        } else {
                            checkoutService.setOrder(orderResponse.getOrder());
                            // amountDue is read from the order captured before the request, not
                            // from the response just stored. A positive amount refreshes payment;
                            // zero, negative or null places the order.
                            Double amountDue = order.getAmountDueNumeric();

                            if (amountDue != null && amountDue > 0) {
                                checkoutService.refreshPayment(null);
                            } else {
                                checkoutService.placeOrder();
                            }
                        }
                    } else {
                        // Reached when the call succeeds but the response carries no order.
                        AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.set_up_payment_error)).show();
                    }
                }, error -> {
                    Theme.hudDismiss(hud);
                    // A "captcha_required" error runs the captcha and, on success, re-posts the
                    // same event by calling this method again. Each further captcha_required error
                    // repeats the cycle.
                    if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                        GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                            @Override
                            public void onSuccess() {
                                onMonerisPaymentWebViewEventCall(event);
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                // The captcha failure message replaces the original error text
                                // before it is shown as a dialog.
                                error.setErrorMessage(errorMessage);
                                handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                            }
                        }, storeId);
                    } else {
                        handleAlertDialog(error);
                    }
                });
    }


    /**
     * Applies theme colors and wires all listeners. It does nothing until the store is known, so
     * if it returns early, no radio, focus or editor listeners are attached.
     */
    @Override
    public void prepareViewTheme() {
        if (this.store == null) {
            return;
        }

        btn_continue.setBackgroundColor(Theme.primaryColor);
        btn_place_order.setBackgroundColor(Theme.primaryColor);

        btn_apply_payment.setBackgroundColor(Theme.primaryColor);
        btn_view_balance.setBackgroundColor(Theme.primaryColor);
        btn_view_balance_gift_card.setBackgroundColor(Theme.primaryColor);
        btn_apply_referral.setBackgroundColor(Theme.primaryColor);
        btn_apply_promotion.setBackgroundColor(Theme.primaryColor);
        slots.setTextColor(Theme.primaryColor);
        baggingTypesSelect.setTextColor(Theme.primaryColor);
        address_book.setTextColor(Theme.primaryColor);

        step_one.setBackgroundTintList(ColorStateList.valueOf(Theme.primaryColor));
        step_information.setBackgroundTintList(ColorStateList.valueOf(Theme.primaryColor));
        step_review_order.setBackgroundTintList(ColorStateList.valueOf(Theme.primaryColor));
        step_summary.setBackgroundTintList(ColorStateList.valueOf(Theme.primaryColor));
        step_shipments.setBackgroundTintList(ColorStateList.valueOf(Theme.primaryColor));
        // The slot and bagging text colors were set to the primary color above and are replaced
        // here. The gray values are the ones that last.
        this.slots.setTextColor(Theme.grayDarkerColor);
        this.slotsBtn.setBackgroundColor(Theme.primaryColor);
        this.baggingTypesSelect.setTextColor(Theme.grayDarkerColor);

        // Radio changes are forwarded to the checkout service. This needs checkoutService to be
        // set before this method runs.
        radio_fulfillment_types.setOnCheckedChangeListener(checkoutService::onFulfillmentTypeChanged);
        radio_payment_types.setOnCheckedChangeListener(checkoutService::onPaymentTypeChanged);
        radio_slot_selection.setOnCheckedChangeListener(checkoutService::onSlotSelectionChanged);
        radio_shipments_rates.setOnCheckedChangeListener(checkoutService::onShipmentsRatesChanged);



        // ColorStateList picks the first matching state. Checked wins over disabled, and the empty
        // set catches every other state, so its entry must stay last.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // Checked
                        new int[]{-android.R.attr.state_enabled}, // Disabled
                        new int[]{} // Unchecked
                },
                new int[]{
                        Theme.primaryColor,
                        Theme.grayColor,
                        Theme.grayColor
                }
        );

        safe_place.setThumbTintList(colorStateList);
        safe_place.setTrackTintList(colorStateList);

        // Leaving any contact field makes sure an order exists. The callback is intentionally
        // empty.
        View.OnFocusChangeListener informationFocusListener = (view, hasFocus) -> {
            if (!hasFocus) {
                checkoutService.createOrderIfNeeded(order -> {
                });
            }
        };

        // Leaving an address field refreshes shipping rates, then fulfillment views, then the
        // summary, in that order. This happens only when the checked fulfillment type is drop
        // ship. Any other case falls through to creating the order.
        View.OnFocusChangeListener addressFocusListener = (view, hasFocus) -> {
            if (!hasFocus && radio_fulfillment_types != null && radio_fulfillment_types.getChildCount() > 0) {
                RadioButton radioButton = null;
                // With nothing checked, the id is -1. findViewById then returns null, indexOfChild
                // gives -1, and radioButton stays null.
                int pos = radio_fulfillment_types.getCheckedRadioButtonId();
                View radioButton1 = radio_fulfillment_types.findViewById(pos);
                int idx = radio_fulfillment_types.indexOfChild(radioButton1);
                if (idx >= 0) {
                    radioButton = (RadioButton) radio_fulfillment_types.getChildAt(idx);
                }
                // Other fulfillment types do nothing here when the group has children.
                if (radioButton != null) {
                    Tag fulfillmentType = (Tag) radioButton.getTag(R.id.tag_fulfillment_type);
                    if (fulfillmentType != null && fulfillmentType.getIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                        checkoutService.updateShippingRates(fulfillmentType, () -> {
                            checkoutService.updateFulfillmentTypeViews(() -> {
                                checkoutService.updateSummaryViews();
                            });
                        });
                    }
                }
            } else if (!hasFocus) {
                checkoutService.createOrderIfNeeded(order -> {

                });
            }
        };

        full_name.setOnFocusChangeListener(informationFocusListener);
        email.setOnFocusChangeListener(informationFocusListener);
        phoneCountryCode.setOnFocusChangeListener(informationFocusListener);
        phone.setOnFocusChangeListener(informationFocusListener);
        address1.setOnFocusChangeListener(addressFocusListener);
        address2.setOnFocusChangeListener(addressFocusListener);
        city.setOnFocusChangeListener(addressFocusListener);
        state.setOnFocusChangeListener(addressFocusListener);
        zipcode.setOnFocusChangeListener(addressFocusListener);

        // Pressing Done on the keyboard applies the code and consumes the action. Other actions
        // fall through to the default handling.
        promoCode.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                this.applyPromotion();
                return true;
            }
            return false;
        });

        referralCode.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                this.applyReferral();
                return true;
            }
            return false;
        });

        safe_place.setOnCheckedChangeListener((button, isChecked) -> {});

        this.billingAddressIntro.setTextColor(this.getResources().getColor(R.color.colorWarning));

        // Scan-and-go layout changes run after theming so they hide views that were already
        // styled.
        this.prepareScanNGoTheme();
        showClearTextButton();
    }

    /**
     * Attaches a clear-text control to every checkout input. The card number field also passes the
     * card scanner button, so the helper can toggle it with the field's content.
     */
    private void showClearTextButton() {
        DataHelper.clearTextOfCheckOutInformation(this, full_name, null);
        DataHelper.clearTextOfCheckOutInformation(this, phone, null);
        DataHelper.clearTextOfCheckOutInformation(this, email, null);
        DataHelper.clearTextOfCheckOutInformation(this, address1, null);
        DataHelper.clearTextOfCheckOutInformation(this, address2, null);
        DataHelper.clearTextOfCheckOutInformation(this, city, null);
        DataHelper.clearTextOfCheckOutInformation(this, state, null);
        DataHelper.clearTextOfCheckOutInformation(this, zipcode, null);
        DataHelper.clearTextOfCheckOutInformation(this, promoCode, null);
        DataHelper.clearTextOfCheckOutInformation(this, referralCode, null);
        DataHelper.clearTextOfCheckOutInformation(this, cardNumber, cardScannerBtnPay);
        DataHelper.clearTextOfCheckOutInformation(this, cvv, null);
        DataHelper.clearTextOfCheckOutInformation(this, cardHolderName, null);
        DataHelper.clearTextOfCheckOutInformation(this, cc_zipcode, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_first_name, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_last_name, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_cardholder_name, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_cardholder_first_name, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_cardholder_last_name, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_address_1, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_address_2, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_city, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_state, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_postal_code, null);
        DataHelper.clearTextOfCheckOutInformation(this, billing_phone, null);
        DataHelper.clearTextOfCheckOutInformation(this, amount, null);
        DataHelper.clearTextOfCheckOutInformation(this, acculynk_card_number, null);
    }

    /**
     * Only for MOBILE_SCAN_N_GO orders, the fulfillment and information sections and the continue
     * button are hidden, and the store block is shown instead. The comparison throws if the edit
     * order type is null.
     */
    private void prepareScanNGoTheme() {
        if (!checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
            return;
        }

        l_fulfillment_type.setVisibility(View.GONE);
        l_information.setVisibility(View.GONE);
        btn_continue.setVisibility(View.GONE);

        store_name.setVisibility(View.GONE);
        l_store.setVisibility(View.VISIBLE);

        storeView();

    }

    /**
     * Shows each store field only when it has a value. Fields without a value keep their layout
     * visibility. City gets a trailing ", " and state a trailing space, so the pieces read as one
     * line. Needs store to be non-null.
     */
    private void storeView() {
        if (!DataHelper.isNullOrEmpty(store.getName())) {
            store_name_mobileShopper.setVisibility(View.VISIBLE);
            store_name_mobileShopper.setText(store.getName());
        }
        if (!DataHelper.isNullOrEmpty(store.getAddress0())) {
            store_address.setVisibility(View.VISIBLE);
            store_address.setText(store.getAddress0());
        }
        if (!DataHelper.isNullOrEmpty(store.getAddress1())) {
            store_address_1.setVisibility(View.VISIBLE);
            store_address_1.setText(store.getAddress1());
        }
        if (!DataHelper.isNullOrEmpty(store.getCity())) {
            store_city.setVisibility(View.VISIBLE);
            store_city.setText(String.format("%s, ", store.getCity()));
        }
        if (!DataHelper.isNullOrEmpty(store.getState())) {
            store_state.setVisibility(View.VISIBLE);
            store_state.setText(String.format("%s ", store.getState()));
        }
        if (!DataHelper.isNullOrEmpty(store.getPostalCode())) {
            store_zip.setVisibility(View.VISIBLE);
            store_zip.setText(store.getPostalCode());
        }
    }

    /**
     * Only "mobile_shopper" changes the layout. It hides everything except information, payment
     * and summary, and renumbers those steps 1 to 3. Any other mode leaves the layout as it is.
     */
    private void prepareMode() {
        String mode = checkoutService.getEditOrderType();
        switch (mode) {
            case "mobile_shopper":
                store_name.setVisibility(View.GONE);
                l_fulfillment_type.setVisibility(View.GONE);
                l_information.setVisibility(View.VISIBLE);
                l_full_name.setVisibility(View.GONE);
                l_phone.setVisibility(View.GONE);
                email_required.setVisibility(View.GONE);
                l_slots.setVisibility(View.GONE);
                l_instructions.setVisibility(View.GONE);
                l_order_notes.setVisibility(View.GONE);
                l_shipping_rates.setVisibility(View.GONE);
                l_review.setVisibility(View.GONE);
                step_information.setText("1");
                step_payment.setText("2");
                step_summary.setText("3");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check prevents a second registration, which EventBus rejects, when onStart runs
        // again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * No unregister happens here, so the subscription stays in place after the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
