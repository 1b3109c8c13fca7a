package com.velrivel.android.consumer;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.velrivel.android.consumer.adapter.RewardsRedeemedAdapter;
import com.velrivel.android.consumer.fragments.orders.OtherAttributesFragment;
import com.velrivel.android.consumer.helper.AcculynkManager;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.countrieslist.CountriesList;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreas;
import com.velrivel.android.consumer.model.locations.Location;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.CloudFirestoreManager;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.FisSdk;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import org.json.JSONObject;

/*
 * The checkout screen's constants and view bindings, along with the fields
 * that hold its payment, billing, fulfillment and order state.
 */
public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    /**
     * Request codes 1 through 11 are all distinct, so each activity result can be matched to the
     * screen that produced it. A new code must not reuse any of these values.
     */
    private static final int PAST_ORDERS_CODE = 9;
    private static final int VIEW_ORDER = 10;
    /**
     * Keep the request codes inside the 16-bit range. Android rejects larger values passed to
     * startActivityForResult from a FragmentActivity.
     */
    private static final int REQUEST_CODE_REWARD_REDEMPTION = 1;
    private static final int MY_SCAN_REQUEST_CODE = 2;
    private static final int REQUEST_CODE_HOSTED_PAYMENT = 3;
    private static final int REQUEST_CODE_LIST = 4;
    private static final int REQUEST_CODE_UPSELL = 5;
    private static final int REQUEST_CODE_ACCULYNK = 6;
    private static final int WEB_VIEW_CODE = 7;
    private static final int REQUEST_CODE_IFRAME = 8;
    /**
     * LOAD_PAYMENT_DATA_REQUEST_CODE is 11, which sits outside the 1 to 8 run. It is still
     * distinct from PAST_ORDERS_CODE (9) and VIEW_ORDER (10).
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 11;

    @BindView(R.id.rootView)
    ScrollView rootView;

    @BindView(R.id.instructions)
    TextView instructions;
    @BindView(R.id.l_instructions)
    LinearLayout l_instructions;

    @BindView(R.id.drop_off_location)
    TextView drop_off_location;
    @BindView(R.id.l_location)
    LinearLayout l_location;

    @BindView(R.id.banner)
    LinearLayout l_banner;
    @BindView(R.id.store)
    LinearLayout l_store;

    @BindView(R.id.l_fulfillment_type)
    LinearLayout l_fulfillment_type;
    @BindView(R.id.radio_fulfillment_types)
    RadioGroup radio_fulfillment_types;
    @BindView(R.id.fulfillment_directions)
    TextView fulfillment_directions;

    @BindView(R.id.l_slots)
    LinearLayout l_slots;
    @BindView(R.id.radio_slot_selection)
    RadioGroup radio_slot_selection;

    @BindView(R.id.radio_shipments_rates)
    RadioGroup radio_shipments_rates;
    @BindView(R.id.l_shipping_rates)
    LinearLayout l_shipping_rates;
    @BindView(R.id.label_delivery_areas)
    TextView labelDeliveryAreas;

    @BindView(R.id.tax_itemization)
    LinearLayout l_tax_itemization;

    @BindView(R.id.l_tax_exempt)
    LinearLayout l_tax_exempt;
    @BindView(R.id.label_tax_exempt)
    TextView labelTaxExempt;

    @BindView(R.id.l_fee)
    LinearLayout l_fee;
    @BindView(R.id.l_gratuity)
    LinearLayout l_gratuity;

    @BindView(R.id.item_total)
    TextView itemTotal;
    @BindView(R.id.estimated_total)
    TextView estimatedTotal;
    @BindView(R.id.estimated_total_label)
    TextView estimatedTotalLabel;
    @BindView(R.id.authorized_amount)
    TextView authorized_amount;

    @BindView(R.id.order_details)
    TextView order_details;
    @BindView(R.id.disclaimer)
    TextView disclaimer;

    @BindView(R.id.l_full_name)
    LinearLayout l_full_name;
    @BindView(R.id.full_name)
    EditText full_name;

    @BindView(R.id.l_phone)
    LinearLayout l_phone;
    @BindView(R.id.billing_phone)
    EditText billing_phone;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.phone_country_code)
    TextView phoneCountryCode;

    @BindView(R.id.l_email)
    LinearLayout l_email;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.email_required)
    TextView email_required;

    @BindView(R.id.promo_code)
    EditText promoCode;
    @BindView(R.id.l_promo)
    LinearLayout l_promo;
    @BindView(R.id.btn_apply_promotion)
    Button btn_apply_promotion;
    @BindView(R.id.promotion)
    LinearLayout promotion;
    @BindView(R.id.promotionProgress)
    ProgressBar promotionProgress;
    @BindView(R.id.promotionText)
    MaterialTextView promotionText;

    @BindView(R.id.l_referral_code)
    LinearLayout l_referral_code;
    @BindView(R.id.referral_code)
    EditText referralCode;
    @BindView(R.id.btn_apply_referral)
    Button btn_apply_referral;

    @BindView(R.id.l_address)
    LinearLayout l_address;
    @BindView(R.id.l_address1)
    LinearLayout l_address1;
    @BindView(R.id.address1_label)
    TextView address1_label;
    @BindView(R.id.address1)
    EditText address1;

    @BindView(R.id.l_address2)
    LinearLayout l_address2;
    @BindView(R.id.address2)
    EditText address2;
    @BindView(R.id.address2_label)
    TextView address2_label;

    @BindView(R.id.l_city)
    LinearLayout l_city;
    @BindView(R.id.city_label)
    TextView city_label;
    @BindView(R.id.city)
    EditText city;

    @BindView(R.id.l_state)
    LinearLayout l_state;
    @BindView(R.id.billing_state_required)
    TextView billing_state_required;
    @BindView(R.id.billing_state_label)
    TextView billing_state_label;
    @BindView(R.id.billing_state)
    EditText billing_state;

    @BindView(R.id.l_zipcode)
    LinearLayout l_zipcode;
    @BindView(R.id.billing_postal_code_label)
    TextView billing_postal_code_label;
    @BindView(R.id.billing_postal_code)
    EditText billing_postal_code;

    @BindView(R.id.l_country)
    LinearLayout l_country;
    @BindView(R.id.billing_country_label)
    TextView billing_country_label;
    @BindView(R.id.country)
    EditText country;

    @BindView(R.id.country_label)
    TextView country_label;
    @BindView(R.id.country_type)
    TextView country_type;
    @BindView(R.id.billing_country_required)
    TextView billing_country_required;

    @BindView(R.id.billing_address_intro)
    TextView billingAddressIntro;
    @BindView(R.id.l_billing_address_1)
    LinearLayout l_billing_address_1;
    @BindView(R.id.billing_address_1_label)
    TextView billing_address_1_label;
    @BindView(R.id.billing_address_1)
    EditText billing_address_1;
    @BindView(R.id.billing_address_1_required)
    TextView billing_address_1_required;

    @BindView(R.id.l_billing_address_2)
    LinearLayout l_billing_address_2;
    @BindView(R.id.billing_address_2_label)
    TextView billing_address_2_label;
    @BindView(R.id.billing_address_2)
    EditText billing_address_2;
    @BindView(R.id.billing_address_2_required)
    TextView billing_address_2_required;

    @BindView(R.id.l_billing_cardholder_first_name)
    LinearLayout l_billing_cardholder_first_name;
    @BindView(R.id.billing_cardholder_first_name)
    EditText billing_cardholder_first_name;
    @BindView(R.id.billing_cardholder_first_name_label)
    TextView billing_cardholder_first_name_label;
    @BindView(R.id.billing_cardholder_first_name_required)
    TextView billing_cardholder_first_name_required;

    @BindView(R.id.l_billing_cardholder_last_name)
    LinearLayout l_billing_cardholder_last_name;
    @BindView(R.id.billing_cardholder_last_name)
    EditText billing_cardholder_last_name;
    @BindView(R.id.billing_cardholder_last_name_label)
    TextView billing_cardholder_last_name_label;
    @BindView(R.id.billing_cardholder_last_name_required)
    TextView billing_cardholder_last_name_required;

    @BindView(R.id.l_billing_cardholder_name)
    LinearLayout l_billing_cardholder_name;
    @BindView(R.id.billing_cardholder_name)
    EditText billing_cardholder_name;
    @BindView(R.id.billing_cardholder_name_label)
    TextView billing_cardholder_name_label;
    @BindView(R.id.billing_cardholder_name_required)
    TextView billing_cardholder_name_required;

    @BindView(R.id.l_order_notes)
    LinearLayout l_order_notes;
    @BindView(R.id.order_notes)
    TextView order_notes;

    @BindView(R.id.safe_place)
    Switch safe_place;

    @BindView(R.id.l_information)
    LinearLayout l_information;

    @BindView(R.id.l_payment)
    LinearLayout l_payment;
    @BindView(R.id.l_payment_method)
    LinearLayout l_payment_method;

    @BindView(R.id.l_payment_types)
    LinearLayout l_payment_types;
    @BindView(R.id.radio_payment_types)
    RadioGroup radio_payment_types;

    @BindView(R.id.l_card)
    LinearLayout l_card;

    @BindView(R.id.l_payment_fields)
    LinearLayout layoutPaymentFields;

    @BindView(R.id.l_payment_type_fields)
    LinearLayout l_payment_type_fields;

    @BindView(R.id.card_number)
    EditText cardNumber;

    @BindView(R.id.month)
    TextView month;

    @BindView(R.id.cvv)
    EditText cvv;

    @BindView(R.id.l_cardholder_name)
    LinearLayout l_cardholder_name;

    @BindView(R.id.card_holder_name)
    EditText cardHolderName;

    @BindView(R.id.l_billing_address)
    LinearLayout l_billing_address;

    @BindView(R.id.l_billing_phone)
    LinearLayout  l_billing_phone;
    @BindView(R.id.billing_phone_label)
    TextView billing_phone_label;
    @BindView(R.id.billing_phone_required)
    TextView billing_phone_required;

    @BindView(R.id.l_acculynk)
    LinearLayout l_acculynk;

    @BindView(R.id.cardscannerbtnpay)
    ImageView cardScannerBtnPay;

    @BindView(R.id.acculynk_card_number)
    EditText acculynk_card_number;

    @BindView(R.id.save_as_my_address)
    CheckBox saveAsMyAddress;
    @BindView(R.id.address_book)
    MaterialButton address_book;

    @BindView(R.id.gift_card_card_holder_name)
    EditText gift_card_card_holder_name;
    @BindView(R.id.gift_card_ean)
    EditText gift_card_ean;
    @BindView(R.id.gift_card_scv)
    EditText gift_card_scv;
    @BindView(R.id.gift_card_card_number)
    EditText gift_card_card_number;
    @BindView(R.id.l_gift_card_card_holder_name)
    RelativeLayout l_gift_card_card_holder_name;
    @BindView(R.id.l_gift_card_ean)
    LinearLayout l_gift_card_ean;
    @BindView(R.id.l_gift_card_scv)
    LinearLayout l_gift_card_scv;
    @BindView(R.id.l_gift_card)
    LinearLayout l_gift_card;

    @BindView(R.id.l_gift_card_balance)
    LinearLayout l_gift_card_balance;

    @BindView(R.id.l_cc_zipcode)
    LinearLayout l_cc_zipcode;
    @BindView(R.id.cc_zipcode)
    EditText cc_zipcode;

    @BindView(R.id.l_order_conditions)
    RelativeLayout l_order_conditions;
    @BindView(R.id.order_conditions)
    TextView order_conditions;

    @BindView(R.id.btn_place_order)
    Button btn_place_order;
    @BindView(R.id.btn_continue)
    Button btn_continue;
    @BindView(R.id.payment_checkout)
    TextView paymentCheckout;
    @BindView(R.id.payment_method)
    TextView paymentMethod;
    @BindView(R.id.payment_intro)
    TextView paymentIntro;
    @BindView(R.id.payment_message)
    TextView payment_message;
    @BindView(R.id.amount)
    EditText amount;
    @BindView(R.id.payment_summary)
    TextView paymentSummary;
    @BindView(R.id.l_review)
    LinearLayout l_review;
    @BindView(R.id.billing_first_name)
    EditText billing_first_name;
    @BindView(R.id.l_billing_first_name)
    LinearLayout l_billing_first_name;
    @BindView(R.id.billing_last_name)
    EditText billing_last_name;
    @BindView(R.id.l_billing_last_name)
    LinearLayout l_billing_last_name;
    @BindView(R.id.billing_city_required)
    TextView billing_city_required;
    @BindView(R.id.l_billing_city)
    LinearLayout l_billing_city;
    @BindView(R.id.billing_city)
    EditText billing_city;
    @BindView(R.id.billing_city_label)
    TextView billing_city_label;
    @BindView(R.id.l_billing_state)
    LinearLayout l_billing_state;
    @BindView(R.id.l_billing_postal_code)
    LinearLayout l_billing_postal_code;
    @BindView(R.id.billing_postal_code_required)
    TextView billing_postal_code_required;
    @BindView(R.id.l_billing_country)
    LinearLayout l_billing_country;
    @BindView(R.id.l_authorized_amount)
    RelativeLayout l_authorized_amount;
    @BindView(R.id.l_discount)
    LinearLayout l_discount;
    @BindView(R.id.l_authorized)
    LinearLayout l_authorized;
    @BindView(R.id.btn_view_balance)
    Button btn_view_balance;
    @BindView(R.id.btn_view_balance_gift_card)
    Button btn_view_balance_gift_card;
    @BindView(R.id.amount_remaining_balance)
    TextView amount_remaining_balance;
    @BindView(R.id.l_amount)
    LinearLayout l_amount;
    @BindView(R.id.rewards_recycler_view)
    RecyclerView rewardsRecyclerView;
    @BindView(R.id.l_applied_promotions)
    LinearLayout l_applied_promotions;
    @BindView(R.id.l_reward_redemption)
    LinearLayout l_reward_redemption;
    @BindView(R.id.l_save_payment_method)
    LinearLayout l_save_payment_method;
    @BindView(R.id.l_authorized_payments)
    LinearLayout l_authorized_payments;
    @BindView(R.id.remaining_balance)
    MaterialCardView remaining_balance;
    @BindView(R.id.remaining_balance_txt)
    MaterialTextView remaining_balance_txt;

    /**
     * This field is typed as a plain View, so any layout element with this id binds here without a
     * cast.
     */
    @BindView(R.id.google_pay_payment_button)
    View payButton;

    @BindView(R.id.address_warning_message_textview)
    TextView addressWarningTextview;

    @BindView(R.id.ph_text)
    TextView provisionalHoldText;
    @BindView(R.id.ph_label)
    TextView provisionalHoldLabel;

    @BindView(R.id.bagging_type)
    TextView baggingTypesSelect;
    @BindView(R.id.l_bagging_types)
    LinearLayout l_bagging_types;

    /**
     * This is held through a WeakReference, so get() can return null once the adapter is no longer
     * strongly referenced elsewhere. Every use must check for null.
     */
    private WeakReference<RewardsRedeemedAdapter> rewardsRedeemedAdapter;
    private CloudFirestoreManager cloudFirestoreManager;
    private PaymentsClient paymentsClient;
    private CheckoutService checkoutService;
    private AcculynkManager acculynkManager;
    private FisSdk fisSdk;
    /**
     * checkoutOrderSettings and currency share the ServiceProviderConfigurations type. Only the
     * field they are stored in tells them apart.
     */
    private ServiceProviderConfigurations checkoutOrderSettings;
    private ServiceProviderConfigurations currency;
    /**
     * countriesCodeList and countriesList are separate fields of different types. Updating one
     * leaves the other as it was.
     */
    private CountriesList countriesCodeList;
    private JsonArray countriesList;
    private String billing_country_code;
    private PaymentMethods paymentMethods;
    private Tags allowedPaymentTypes;
    private ShoppingList currentList;
    /**
     * productIds and productQuantitys are plain Strings rather than collections. Any pairing
     * between an id and its quantity depends on both strings being built in the same order.
     */
    private String productIds;
    private String productQuantitys;
    private Product initialProduct;
    private Intent intent;
    private Me me;
    private Locations locations;
    private Location location;
    private DeliveryAreaTypes deliveryAreaTypes;
    private DeliveryAreas deliveryAreas;
    /**
     * These bounds are boxed Integers, so they can be null when no limit has been set. Unboxing
     * them without a check throws a NullPointerException.
     */
    private Integer phoneNumberMinLength;
    private Integer phoneNumberMaxLength;
    /**
     * googleToken uses org.json's JSONObject, while ebtBalance uses Gson's JsonObject. The two
     * types are not interchangeable, and each needs its own library's accessors.
     */
    private JSONObject googleToken;
    private JsonObject ebtBalance;
    private Referral referral;
    private Regions regions;
    private OtherAttributesFragment otherAttributesFragment;
    private BaggingTypes baggingTypes;
    /**
     * baggingType holds a single selection, while baggingTypes holds the full set it is chosen
     * from. The selection is a separate field and is not tied to the set by the declaration.
     */
    private BaggingType baggingType;
    private String lastFulfillmentNote;
    /**
     * This binding is declared after the plain fields but is still handled by ButterKnife like the
     * others, so the same non-private rule applies.
     */
    @BindView(R.id.order_warnings)
    LinearLayout order_warnings;

}
