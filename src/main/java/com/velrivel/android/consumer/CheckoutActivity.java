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

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.RadioButton;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.aldabex.mobile.fortersdk.integrationkit.AldabexIntegrationUtils;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GooglePayUtil;
import com.velrivel.android.consumer.helper.GratuityManager;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import rx.Subscription;
import android.content.res.ColorStateList;
import android.view.inputmethod.EditorInfo;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.helper.events.MonerisPaymentUpdateEvent;
import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import butterknife.OnClick;
import com.velrivel.android.consumer.fragments.scango.ScanGoCheckOutFragment;
import com.velrivel.android.consumer.helper.events.IntentEvent;
import com.velrivel.android.consumer.helper.events.ScanGoEvent;
import com.velrivel.android.consumer.helper.fragments.FulfillmentPhoneCountryCodeBottomFragment;
import com.velrivel.android.consumer.model.countrieslist.Country;
import com.velrivel.android.consumer.model.regions.Region;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import java.util.Iterator;
import org.json.JSONException;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.app.AlertDialog;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.fragments.checkout.SlotSelectorDialogFragment;
import com.velrivel.android.consumer.helper.fragments.BaggingTypesBottomFragment;
import com.velrivel.android.consumer.helper.fragments.CountriesBottomFragment;
import com.velrivel.android.consumer.helper.fragments.LocationsBottomFragment;
import com.velrivel.android.consumer.utils.CustomDatePicker;
import com.velrivel.android.consumer.utils.Params;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.helper.fragments.PaymentMethodsBottomFragment;
import com.velrivel.android.consumer.model.paymentmethods.Config;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.alronex.fis.sdk.model.FisCard;
import java.util.Locale;
import rx.Observable;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.fragments.ads.BannerAdsFragment;
import rx.functions.Action1;
import com.velrivel.android.consumer.model.error.ResponseError;
import android.view.Gravity;
import android.widget.TableLayout;
import com.velrivel.android.consumer.model.orders.Discount;
import com.velrivel.android.consumer.model.orders.Fee;
import java.util.Arrays;
import java.util.Collections;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.Payments;
import com.velrivel.android.consumer.api.services.VelrivelServicePayments;
import com.velrivel.android.consumer.helper.CybersourceManager;
import com.velrivel.android.consumer.model.clover.CloverParams;
import com.velrivel.android.consumer.model.commercehub.CommerceHubParams;
import com.velrivel.android.consumer.model.cybersource.CybersourceBillTo;
import com.velrivel.android.consumer.model.cybersource.CybersourceClientReferenceInformation;
import com.velrivel.android.consumer.model.cybersource.CybersourceOrderInformation;
import com.velrivel.android.consumer.model.cybersource.CybersourceOrderInformationAmountDetails;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInformation;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInformationCard;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentsParams;
import com.velrivel.android.consumer.model.payeezy.PayeezyParams;
import com.google.gson.Gson;
import java.io.IOException;
import java.util.Optional;
import com.velrivel.android.consumer.model.cybersource.CybersourceCard;
import com.velrivel.android.consumer.model.cybersource.CybersourceInstrumentCard;
import com.velrivel.android.consumer.model.cybersource.CybersourceInstrumentIdentifier;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInstrumentsParams;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.util.Base64;
import com.velrivel.android.consumer.helper.FISHelper;
import com.velrivel.android.consumer.model.securenet.Address;
import com.velrivel.android.consumer.model.securenet.Card;
import com.velrivel.android.consumer.model.securenet.DeveloperApplication;
import com.velrivel.android.consumer.model.securenet.SecurenetParams;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.json.JSONArray;
import retrofit2.HttpException;
import retrofit2.Response;
import android.text.TextUtils;
import com.velrivel.android.consumer.utils.Validation;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;
import android.text.Editable;
import android.text.TextWatcher;
import com.velrivel.android.consumer.utils.AppConstants;
import android.widget.ImageButton;
import com.velrivel.android.consumer.model.orders.PromotionProximity;
import com.google.gson.JsonElement;
import android.widget.CompoundButton;
import com.velrivel.android.consumer.helper.fragments.PaymentTypeOptionsBottomFragment;
import com.velrivel.android.consumer.model.paymentmethods.BillingAddress;
import java.io.InputStream;
import com.google.common.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Objects;
import com.velrivel.android.consumer.api.services.VelrivelServiceRegions;
import java.util.Currency;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryArea;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaType;
import com.velrivel.android.consumer.helper.BreinifyEventManager;

/*
 * The checkout screen's constants and view bindings, along with the fields
 * that hold its payment, billing, fulfillment and order state.
 */
/**
 * Checkout screen: picks the fulfillment slot, bagging type, drop-off location, billing country,
 * card expiry, instructions, order notes and promo code, handing order and list updates to
 * checkoutService.
 */
/**
 * Checkout screen that keeps the shopping list, order, selected payment and slot state used by its
 * inner CheckoutService. Network calls store their handle in subscriptionCall, so only the most
 * recent call is held there.
 */
/**
 * Checkout screen for a shopping list or an order being edited; holds the chosen payment type and
 * method and the payment input views, and delegates loading and summary work to CheckoutService.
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

    // Layout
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
    //Billing address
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

    @SuppressLint("NonConstantResourceId")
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
    //Card payment type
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
    @SuppressLint("NonConstantResourceId")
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

    //Adapter Rewards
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
	@BindView(R.id.switch_save_payment) Switch savePayment;
	@BindView(R.id.store_address) TextView store_address;
	@BindView(R.id.store_address_1) TextView store_address_1;
	@BindView(R.id.store_name) TextView store_name;
	@BindView(R.id.year) TextView year;
	private PaymentMethod savePaymentMethod;
	private PaymentMethod selectedPaymentMethod;
	private Tag selectedPaymentType;
	private StoreSlot selectedSlot;
	private StoreSlot slot;
	private StoreSlot slotCheckoutBanner;
	private StoreSlot slotSavePayment;
	private ServiceProviderConfigurations spcOrderOtherAttributes;
	private ServiceProviderConfigurations spcTaxExemptSettings;
	private Store store;
	private Configuration storeConfiguration;
	private String storeId;
    /**
     * Holds only the latest network call. Each tokenize or save step replaces the previous
     * subscription.
     */
    /**
     * Holds only the most recent network call. Each flow step overwrites it.
     */
	private Subscription subscriptionCall;
	Unbinder unbinder;
	private UserAddress userAddress;
	private JsonArray userAddressFields;
	private UserAddresses userAddresses;
	private String PAY_IN_PERSON = "in_person";
	private ArrayList<View> paymentFields = new ArrayList<>();
	private ArrayList<View> requiredPaymentFields = new ArrayList<>();
    /**
     * Filled with AVS input views. Each is expected to carry a JsonObject under tag_avs_field,
     * which cybersourceFields reads.
     */
	private ArrayList<TextView> avsFields = new ArrayList<>();
	private Map<String, String> countrymap = new TreeMap<>();
	private ArrayList<String> countrynameslist = new ArrayList<>();
	private boolean guestCheckoutEnabled = false;
	private boolean isSelectableAddress = false;
	private String defaultCountryCode = "US";
	private String defaultPhoneCountryCode = "";
	private String strCountryCode = "";
	private String strPhoneCountryCode = "";
	private GratuityManager gratuityManager = null;
	String editDetails = "";
	private Boolean enableAutoPopulate = false;
	private String isListDetailsActivity = "";

	private VantivCardInfo cardInfo = new VantivCardInfo();

	private String identifierBreinify =  "";
    /**
     * Both Aldabex fields start as empty strings, which lets acculynkInitiate call equals on
     * identifierAldabex without a null check.
     */
	private String identifierAldabex =  "";
	private String aldabexMobileUID="";
	private String isProductShowcaseFragment="";
	private String preferenceFulfillmentTypeId="";
	boolean isFirebaseEnabled = false;
	//boolean to display rewards mode after placing order successfully
	boolean showRewardsModal = false;
	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.step_payment) TextView step_payment;
	@BindView(R.id.step_information) TextView step_information;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_review_order) TextView step_review_order;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_shipments_rates_number) TextView step_shipments;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_summary) TextView step_summary;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_one) TextView step_one;
	@BindView(R.id.toolbar_title) TextView toolbar_title;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.slots) AppCompatTextView slots;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.selectSlotLayout) LinearLayout selectSlotLayout;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.titleDropOffLocation) TextView titleDropOffLocation;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.selected_address_book) CardView selected_address_book;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.shipping_rates_error) TextView shipping_rates_error;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_name_mobileShopper) TextView store_name_mobileShopper;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.slotsBtn) AppCompatButton slotsBtn;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.txt_remaining_balance) TextView txt_remaining_balance;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_state) TextView store_state;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_city) TextView store_city;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_zip) TextView store_zip;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.tax_exempt_id) TextView taxExemptId;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_address_1) TextView selected_lbl_address_1;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_address_2) TextView selected_lbl_address_2;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_city) TextView selected_lbl_city;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_state) TextView selected_lbl_state;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_zipcode) TextView selected_lbl_zipcode;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_phone) TextView selected_lbl_phone;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.state) EditText state;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.state_label) TextView state_label;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.zipcode) EditText zipcode;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.zipcode_label) TextView zipcode_label;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.zipcode_required) TextView zipcode_required;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.warnings) LinearLayout warnings;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.slot_selection_instructions) TextView slot_selection_instructions;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.taxes_not_included) TextView taxes_not_included;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.text_delivery_areas) TextView textDeliveryAreas;
    @BindView(R.id.btn_apply_payment)
    Button btn_apply_payment;

    /**
     * This request code identifies the result of the Acculynk PIN web view started from
     * acculynkInitiate.
     */
    private final static int REQUEST_ACCULYNK_BALANCE_CHECK = 6;



    /**
     * Card details kept between FIS callbacks. An empty amount means balance check only, not
     * payment.
     */
	/**
	 * Holds card details as strings. clear resets all three fields to empty strings rather than
	 * null.
	 */
	static class VantivCardInfo {
		public String lowValueToken;
		public String lastFour;
		public String amount;

		private void clear ()
		{
			amount = "";
			lowValueToken = "";
			lastFour = "";
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
	}

    /**
     * Receives null when a missing slot blocked the update.
     */
    private interface OrderUpdatedListener {
        void onOrderUpdated(Order order);
    }

    private interface UpsellListener {
        void onFinished(boolean success);
    }

    private interface FulfillmentTypeUpdatedListener {
        void onFulfillmentTypeUpdated();
    }

    private interface PaymentTypeUpdatedListener {
        void onPaymentTypeUpdated();
    }
    private interface ShipmentsRatesUpdatedListener {
        void onShipmentsRatesUpdated();
    }
    private interface OrderCreatedListener {
        void onOrderCreated(Order order);
    }

    private interface RefreshPaymentListener {
        void onRefresh();
    }

    private interface InitListener {
        void onInit();
    }

    private interface GetListWithIdListener {
        void onGetListWithId(ShoppingList shoppingList);
    }

    private interface ShippingRatesListener {
        void onUpdated();
    }

    /**
     * Receives the card token or key that checkout goes on with once setup succeeds.
     */
    private interface PaymentSetupListener {
        void onPaymentSetup(String paymentSetup);
    }

    private interface CodeUpdatedListener {
        void onCodeUpdated();
    }

    private interface ShipmentsRatesViewUpdatedListener {
        void onShipmentsRatesViewUpdated(boolean viewDidLoad);
    }


    private interface ListUpdatedListener {
        void onListUpdated(ShoppingList list);
    }

    private interface FulfillmentTypeViewUpdatedListener {
        void onFulfillmentTypeViewUpdated();
    }

    private interface PaymentTypesUpdatedListener {
        void onPaymenTypesUpdated();
    }

    private interface OnCreateOrderIfNeededListener {
        void onCreated(Order order);
    }

    private interface OnGuestCheckoutUserCreatedListener {
        void onGuestCheckoutUserCreated(JsonObject jsonObject);
    }

    private interface OnGuestUserSignOutListener {
        void onGuestUserSignOut(boolean signedOut);
    }

    private interface OnInitialOrderCreationListener {
        void onInitialOrderCreationFinish(Order order);
    }


    private interface OnTokenCreatedListener {
        void onTokenCreated( boolean success);
    }

    /**
     * Receives validation output: null or an empty string means valid, otherwise newline-separated
     * messages.
     */
    private interface ValidateListener {
        void onValidated( String message);
    }

    private interface StoreSlotsListener {
        void onLoaded(StoreSlots slots);
    }

    private interface VantivSetupListener {
        void onVantivSetup();
    }

    private interface CancelPaymentListener {
        void onPaymentCancelled();
    }

    private interface AcculynkCardLengthLimitListener {
        void onComplete();
    }

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		unbinder = ButterKnife.bind(this);
		intent = getIntent();

		//Breinify Integration
		Intent intent = getIntent();
		if (intent != null) {
			// Check if Intent has Breinify Extras Identifier
			if (this.intent.getStringExtra("identifierbreinify") != null) {
				if (this.intent.getParcelableExtra("bannerStoreSlot") != null) {
					if (this.intent.getStringExtra("isProductShowcaseFragment") != null) {
						identifierBreinify = this.intent.getStringExtra("identifierbreinify");
						slotCheckoutBanner = this.intent.getParcelableExtra("bannerStoreSlot");
						isProductShowcaseFragment=this.intent.getStringExtra("isProductShowcaseFragment");
					}
				}
			}
			if (this.intent.hasExtra("firestore.enabled")) {
				isFirebaseEnabled  = this.intent.getBooleanExtra("firestore.enabled", false);
			}
			// Check if Intent has cart products Extras
			if (this.intent.hasExtra("product.ids")) {
				productIds = this.intent.getStringExtra("product.ids");
			}
			// Check if Intent has cart quantity Extras
			if (this.intent.hasExtra("store.list.qty")) {
				productQuantitys = this.intent.getStringExtra("store.list.qty");
			}
			// ProductDetails Screen
			if (this.intent.hasExtra("product")) {
				initialProduct = this.intent.getParcelableExtra("product");
			}

			if (this.intent.hasExtra("editordertype")) {
				editDetails = this.intent.getStringExtra("editordertype");
			}
            // All three extras must be present before any of them is read. initialFulfillmentType
            // depends on slotSavePayment being set whenever isListDetailsActivity is.
            if (this.intent.hasExtra("isListDetailsActivity")) {
				if (this.intent.hasExtra("availableSlot")) {
					if (this.intent.hasExtra("payment_type")) {
						isListDetailsActivity = this.intent.getStringExtra("isListDetailsActivity");
						slotSavePayment = this.intent.getParcelableExtra("availableSlot");
						savePaymentMethod = this.intent.getParcelableExtra("payment_type");
					}
				}
            }
		}
		//Breinify Ends

		// Aldabex Initialization
		if (Preferences.getFraudPreventionIdentifier(this) != null) identifierAldabex = Preferences.getFraudPreventionIdentifier(this);

		aldabexMobileUID = AldabexIntegrationUtils.getDeviceUID(this);

		// saving session user/guest
		me = Preferences.getUserMeSessions(this);

		// The preferred fulfillment type id is read only for a signed-in session. Guests keep it
		// empty, which turns off the showcase branch in initialFulfillmentType.
		if (me != null) {
			if (Preferences.getFulfillmentTypeId(this) != null) {
				preferenceFulfillmentTypeId = Preferences.getFulfillmentTypeId(this);
			}
		}

		// get Store Id Based on User/Guest
		store = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this) : Preferences.getGuestSelectedStore(this);
		// Store id falls back in order: user store, then the signed-in user's selected store id,
		// then the guest-selected store, then the guest session's store id, and finally an empty
		// string when none of these exist.
		storeId = store != null ? store.getId() : me != null ? me.getSelectedStoreId() : Preferences.getGuestSelectedStore(this) != null ? Preferences.getGuestSelectedStore(this).getId() : Preferences.getGuestSession(this) != null ? Preferences.getGuestSession(this).getStoreId() : "";
		currency = Preferences.getCurrencyConfig(this);

		checkoutService = new CheckoutService(this);
		storeConfiguration = Preferences.getStoreConfiguration(this);
		fisSdk = FisSdk.Companion.getInstance(this,this);
		paymentsClient = GooglePayUtil.INSTANCE.createPaymentsClient(this);
		// Guest checkout is on only when the extra is present and true. A missing intent or a
		// missing extra both leave it false.
		guestCheckoutEnabled = intent != null && intent.hasExtra("velrivel.guest.checkout.enabled") &&
				intent.getBooleanExtra("velrivel.guest.checkout.enabled", false);
		enableAutoPopulate = DataHelper.getEnableAutoPopulateEnabled(CheckoutActivity.this, Preferences.getStoreConfiguration(this), "enableAutoPopulate");
		// call these APIs in parallel
		subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
				VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "user_configuration",
						"user_fulfillment_address", null, storeId),
				VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "checkout_setting",
						"order_setting", null, storeId), response -> {
					Theme.hudDismiss(hud);
					ServiceProviderConfigurations spcUserConfiguration = (ServiceProviderConfigurations) response.object1;

					// Only the first configuration item is used. If there are none, the defaults
					// set on the fields stay in place.
					if (spcUserConfiguration != null && spcUserConfiguration.getItems() != null &&
							spcUserConfiguration.getItems().size() > 0) {
						ServiceProviderConfiguration spcUserConfig = spcUserConfiguration.getItems().get(0);
						JsonObject userFulfillment = spcUserConfig.getJson();

						if (userFulfillment != null && userFulfillment.has("config")) {
							JsonObject config = userFulfillment.getAsJsonObject("config");

							if (config != null) {
								if (config.has("default_country_code")) {
									// Upper-cased before it is saved under place.country, so a
									// code like "ca" is stored as "CA".
									defaultCountryCode = config.get("default_country_code").getAsString().toUpperCase();
									Preferences.saveValue(this, "place.country", defaultCountryCode);
								}
								if (config.has("default_phone_country_code")) {
									defaultPhoneCountryCode = config.get("default_phone_country_code").getAsString();
								}

								if (config.has("address_fields")) {
									userAddressFields = config.get("address_fields").getAsJsonArray();

									for (int i = 0; i < userAddressFields.size(); i++) {

										JsonObject field = userAddressFields.get(i).getAsJsonObject();

										if (field.has("identifier") &&
												field.get("identifier").getAsString().equals("phone")) {

											// Every address field whose identifier is "phone" is
											// passed on. With duplicate phone entries, each one is
											// handed to phoneField in array order.
											checkoutService.phoneField(field);
										}
									}
								}
							}
						}
					}

					// order_setting comes back as the second result of the zip, matching the order
					// in which the requests were passed in.
					checkoutOrderSettings = (ServiceProviderConfigurations) response.object2; // checkout_settings -> order_setting

				}, e -> {
					Theme.hudDismiss(hud);
					this.handleAlertDialog(AlertDialogs.throwableToResponseError(e));
				});

		// These run straight after the requests are started and do not wait for them.
		// checkoutOrderSettings and the address fields may still be unset while they run.
		initToolbar();
		setPreferred();
		prepareViewTheme();
		prepareMode();
		getCountries();
		init();
	}


	private void init () {
		checkoutService.init(() -> {
			checkoutService.updateFulfillmentTypesViews();
			setOrderNote();

			// With no fulfillment types an error is shown and upsell and selection are skipped.
			// The authorized payment views are still updated afterwards.
			if (radio_fulfillment_types.getChildCount() == 0) {
				AlertDialogs.simpleErrorDialog(this,
						getResources().getString(R.string.no_fulfillment_types_available)).show();
				return;
			} else {
				checkoutService.getUpsell(showUpsell -> {
					RadioButton selectedFulfillmentType = initialFulfillmentType();

					if (selectedFulfillmentType == null) {

						return;
					}

					Tag fulfillmentType = (Tag) selectedFulfillmentType.getTag(R.id.tag_fulfillment_type);

					// When the upsell is shown, the fulfillment radio button is left unchecked and
					// the upsell screen opens instead.
					if (showUpsell) {
						upsell(fulfillmentType);
					} else {
						selectedFulfillmentType.setChecked(true);
					}
				});
			}

			checkoutService.updateAuthorizedPaymentViews();
		});
	}
	/**
	 * Checks Google Pay readiness asynchronously and swaps the order button for the pay button
	 * when it is available. A null request ends the check without any message.
	 */
	private void possiblyShowGooglePayButton() {
			final JSONObject isReadyToPayJson = GooglePayUtil.INSTANCE.isReadyToPayRequest();
			if (isReadyToPayJson == null) {
				return;
			}
			final IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
			// The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
			// OnCompleteListener to be triggered when the result of the call is known.
			Task<Boolean> task = paymentsClient.isReadyToPay(request);
			task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
				public void onComplete(Task<Boolean> task) {
					// A successful task can still return false, which shows the missing-card
					// message. Only a task that fails shows the generic failure dialog.
					if (task.isSuccessful()) {
						setGooglePayAvailable(task.getResult());
					} else {
						AlertDialogs.simpleErrorDialog(CheckoutActivity.this, "Google Pay Failed").show();
					}

				}
			});
	}
	private void setGooglePayAvailable(boolean available) {
		// If isReadyToPay returned `true`, show the Google Pay button in place of the order button.
		// Otherwise, notify the user that Google Pay is not available.
		if (available) {
			btn_place_order.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
		} else {
			// google pay is not supported here
			AlertDialogs.simpleErrorDialog(CheckoutActivity.this, "Google Pay : Please add a saved card in your wallet and retry").show();
		}
	}
	private void getCountries(){

		// This overwrites the subscription stored from the zipped configuration call above, so
		// subscriptionCall afterwards refers only to the countries request.
		subscriptionCall = VelrivelService.service(VelrivelServiceReference.getCountries(this),
				response -> {
					Theme.hudDismiss(hud);
					countriesList = response.getAsJsonArray("items");
					for (int i = 0; i < countriesList.size(); i++) {
						String mCountryName =  countriesList.get(i).getAsJsonObject().get("name").getAsString();
						String mCountrycode = countriesList.get(i).getAsJsonObject().get("country_code").getAsString();
						//Map country name with code
						countrymap.put(mCountryName, mCountrycode);
					}
				},
				e -> {
					Theme.hudDismiss(hud);
					this.handleAlertDialog(e);
				});

	}

	private RadioButton initialFulfillmentType() {
		String intentFulfillmentId = Preferences.getIntentType(this);
		Order editOrder = Preferences.getEditOrder(this);
		if (editOrder != null) {
			intentFulfillmentId = editOrder.getFulfillmentTypeIdentifier();
		}

		RadioButton defaultSelected = null;

		if (!DataHelper.isNullOrEmpty(intentFulfillmentId)) {

			for (int i = 0; i < radio_fulfillment_types.getChildCount(); i++) {
				RadioButton button = (RadioButton) radio_fulfillment_types.getChildAt(i);
				Tag fulfillmentType = (Tag) button.getTag(R.id.tag_fulfillment_type);

				if (fulfillmentType.getIdentifier().equals(intentFulfillmentId)) {
					defaultSelected = button;
					break;
				}
			}
		}

		// The showcase and list-details branches run after the intent match above and can
		// overwrite it. Within each loop the last matching id wins, because there is no break.
		if (isProductShowcaseFragment.equals("ProductShowcaseFragment") && !preferenceFulfillmentTypeId.isEmpty()) {
			if (checkoutService.fulfillmentTypes != null && checkoutService.fulfillmentTypes.getItems() != null && checkoutService.fulfillmentTypes.getItems().size() > 0) {
				for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
					if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(preferenceFulfillmentTypeId)) {
						// The fulfillment types list and the radio group children are indexed the
						// same way here, so both must be built in the same order or the wrong
						// button gets selected.
						defaultSelected = (RadioButton) radio_fulfillment_types.getChildAt(i);

					}
				}
			}
		} else if(isListDetailsActivity.equals("ListDetailsActivity")) {
			if (checkoutService.fulfillmentTypes != null && checkoutService.fulfillmentTypes.getItems() != null && !checkoutService.fulfillmentTypes.getItems().isEmpty()) {
				for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
					// slotSavePayment is only set when the intent carried isListDetailsActivity,
					// availableSlot and payment_type together. isListDetailsActivity is only
					// non-empty in that same case, so this dereference depends on that pairing.
					if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(slotSavePayment.getFulfillmentTypeId())) {
						defaultSelected = (RadioButton) radio_fulfillment_types.getChildAt(i);
						}
				}
			}
		} else if (DataHelper.isNullOrEmpty(intentFulfillmentId)) {
			if (Preferences.getTagsfulFillmentType(this) != null) {
				Tag selectedTag = Preferences.getTagsfulFillmentType(this);
				for (int i = 0; i < radio_fulfillment_types.getChildCount(); i++) {
					RadioButton button = (RadioButton) radio_fulfillment_types.getChildAt(i);
					Tag fulfillmentType = (Tag) button.getTag(R.id.tag_fulfillment_type);
					if (fulfillmentType.getIdentifier().equals(selectedTag.getIdentifier())) {
						defaultSelected = button;
						// Returns right away on the first tag match, unlike the other branches,
						// which keep scanning.
						return defaultSelected;
					}
				}
			} else {
				defaultSelected = (RadioButton) radio_fulfillment_types.getChildAt(0);
			}
		}
		// May be null when nothing matches. The caller in init then returns without checking any
		// button.
		return defaultSelected;
	}

	private void upsell(Tag fulfillmentType) {

		// The upsell flag is saved before the screen opens, so leaving the upsell early still
		// counts as shown.
		Preferences.saveValue(this, "velrivel.FP_PREF_UPSELL_LIST", "true"); // Reset - do not show this upsell again.

		Intent intent = new Intent(this, UserProductsActivity.class);
		intent.putExtra("user_products.type", 2);
		// An empty string is sent when there is no fulfillment type or no current list, so the
		// extra is always present.
		intent.putExtra("order.fulfillment_type_id", fulfillmentType != null ? fulfillmentType.getId() : "");
		intent.putExtra("list.shopping_list_id", currentList != null ? currentList.getId() : "");

		// Request code 5 identifies this upsell result when it returns to onActivityResult.
		startActivityForResult(intent, 5);
	}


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
                    RewardsRedeemedAdapter redeemedAdapter = new RewardsRedeemedAdapter(this, new ArrayList<>());
                    rewardsRedeemedAdapter = new WeakReference<>(redeemedAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CheckoutActivity.this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    rewardsRecyclerView.setLayoutManager(linearLayoutManager);
                    // Nested scrolling is turned off so the list scrolls with its parent page.
                    rewardsRecyclerView.setNestedScrollingEnabled(false);
                    ((SimpleItemAnimator) rewardsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    rewardsRecyclerView.setAdapter(redeemedAdapter);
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

    @OnClick({R.id.slots, R.id.slot_container})
    public void slots() {
        checkoutService.getStoreSlots(slotsResponse -> {
            // A null response, a null item list and an empty item list all lead to the same error
            // dialog; a server reason, when present, replaces the default "no time slots" text.
            if (slotsResponse == null || slotsResponse.getItems() == null || slotsResponse.getItems().size() == 0) {
                String msg = getResources().getString(R.string.lbl_no_time_slots);
                if (slotsResponse != null) {
                    String msg_temp = DataHelper.getErrorReasonsMessages(slotsResponse.getJson());
                    if (!DataHelper.isNullOrEmpty(msg_temp)) {
                        msg = msg_temp;
                    }
                }
                // No dialog is shown once the activity is finishing, because the callback can
                // arrive after the user has left.
                if (!isFinishing()) AlertDialogs.simpleErrorDialog(this, msg).show();
            } else {
                String preferenceFulfillmentTypeId = checkoutService.getOrder().getFulfillmentTypeIdentifier();
                Tag preferenceFulfillmentType = null;
                if (checkoutService.fulfillmentTypes != null
                        && checkoutService.fulfillmentTypes.getItems() != null
                        && checkoutService.fulfillmentTypes.getItems().size() > 0) {

                    for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
                        if (preferenceFulfillmentTypeId != null
                                && checkoutService.fulfillmentTypes.getItems().get(0) != null
                                && preferenceFulfillmentTypeId.equals(checkoutService.fulfillmentTypes.getItems().get(0).getIdentifier())) {
                            preferenceFulfillmentType = checkoutService.fulfillmentTypes.getItems().get(0);
                        }
                    }
                }

                String selected = "";
                // The previously chosen slot is matched by both date and label, and only the first
                // match is flagged, so the selector can open on it.
                if(selectedSlot != null && slotsResponse.getItems().size() >0) {
                    selected = selectedSlot.getDate();
                    for (StoreSlot slotsItem : slotsResponse.getItems()) {
                        if(slotsItem.getDate().equals(selectedSlot.getDate()) && slotsItem.getLabel().equals(selectedSlot.getLabel())){
                            slotsItem.setSelectedSlot(true);
                            break;
                        }
                    }
                }

                Bundle data = new Bundle();
                data.putString("store_id", storeId);
                data.putString("for_shopping_list_id", currentList != null ? currentList.getId() : "");
                data.putString("fulfillment_type_id", checkoutService.getOrder().getFulfillmentTypeId());
                data.putString("is_available", "true");
                data.putString("for_order_id", Preferences.getEditOrder(this).getId());
                // The slot list, the selected date, the fulfillment identifier and the request
                // data are handed to the selector; it calls back through setSlotSelection.
                SlotSelectorDialogFragment dialog = SlotSelectorDialogFragment.invoke(this, slotsResponse.getItems(), selected, preferenceFulfillmentTypeId , "",data);

                dialog.show(getSupportFragmentManager(), "SlotSelectorDialogFragment");
            }
        });
    }

    public void setSlotSelection(final StoreSlot slot) {
        selectedSlot=slot;
        String[] timeLabel = null;
        if (slot.getTimeLabel() != null)
            timeLabel = slot.getTimeLabel().split("-");

        String fulfillment_type_temp = checkoutService.getOrder().getFulfillmentTypeIdentifier();

        slots.setVisibility(View.VISIBLE);
        selectSlotLayout.setVisibility(View.GONE);

        if(showRewardsModal)
            l_reward_redemption.setVisibility(View.VISIBLE);

        // Create label for this only if the fulfillment_type_is "actual_pickup"
        if (fulfillment_type_temp.equals(getResources().getString(R.string.actual_pickup_identifier))
                && timeLabel != null && timeLabel.length > 1) {
            // Only the time-label substring inside the full slot label is replaced; the rest of
            // the label is left unchanged.
            String modified_label = DataHelper.getStoreSlotLabel(this, slot).replace(slot.getTimeLabel(), timeLabel[0] + " to " + timeLabel[1]);
            slots.setText(modified_label);
        } else {
            slots.setText(DataHelper.getStoreSlotLabel(this, slot));
        }

        slots.setTextColor(Theme.grayDarkerColor);
        // The slot is stored and its id written to the order before the list update, so the update
        // and the order creation below see the new slot.
        this.slot = slot;
        checkoutService.getOrder().setFulfillmentSlotId(slot.getId());

        if (this.slot == null)
            return;

        // Order of steps: update the list, refresh the summary, then create the order if needed,
        // and only then rebuild the warnings from the current list.
        checkoutService.updateList(shoppingList -> {
            checkoutService.updateSummaryViews();

            checkoutService.createOrderIfNeeded(order -> {
                // Warnings come from currentList; without a list there is nothing to show, and the
                // old warnings stay as they are.
                if (currentList == null) return;
                String[] warningStrings = currentList.getWarnings();
                // Both warning containers are cleared and hidden before refilling, so repeated
                // slot picks do not pile up duplicate rows.
                warnings.setVisibility(View.GONE);
                warnings.removeAllViews();
                order_warnings.setVisibility(View.GONE);
                order_warnings.removeAllViews();

                if (warningStrings != null && warningStrings.length > 0) {
                    for (String str : warningStrings) {
                        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.warnings_text, null);
                        // Warnings that carry a deep link are underlined in full; the link text
                        // itself is dropped from the shown message in both branches.
                        if (!DataHelper.getWarningDeeplink(str).isEmpty()) {
                            // The inflated layout's own text is kept as a prefix, and each warning
                            // ends with a newline.
                            SpannableString content = new SpannableString(String.format("%s%s\n", textView.getText(), DataHelper.getWarningTextWithoutDeeplink(str)));
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            textView.setText(content);
                        } else {
                            textView.setText(String.format("%s%s\n", textView.getText(), DataHelper.getWarningTextWithoutDeeplink(str)));
                        }
                        textView.setTextColor(getResources().getColor(R.color.colorWarning));
                        this.warnings.addView(textView);
                    }
                    this.warnings.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    private void setSlotsSelectionFromCheckoutBanner(StoreSlot slot) {
        slots.setVisibility(View.VISIBLE);
        selectSlotLayout.setVisibility(View.GONE);
        selectedSlot= slot;
        if(showRewardsModal)
            l_reward_redemption.setVisibility(View.VISIBLE);
        if (checkoutService.fulfillmentTypes != null
                && checkoutService.fulfillmentTypes.getItems() != null
                && checkoutService.fulfillmentTypes.getItems().size() > 0) {

            for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
                // Fulfillment types are matched by id against preferenceFulfillmentTypeId; the
                // label is set only when a type matches and the time label has a "-" range,
                // otherwise the old text stays.
                if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(preferenceFulfillmentTypeId)) {
                    // set UI values
                    String[] timeLabel = null;
                    if (slot.getTimeLabel() != null)
                        timeLabel = slot.getTimeLabel().split("-");

                    if (timeLabel != null && timeLabel.length > 1) {
                        String modified_label = DataHelper.getStoreSlotLabel(this, slot).replace(slot.getTimeLabel(), timeLabel[0] + " to " + timeLabel[1]);
                        slots.setText(modified_label);
                    }
                }
            }
        }
    }

    private void setSlotsSelectionFromSavePayment(StoreSlot slot) {
        slots.setVisibility(View.VISIBLE);
        selectSlotLayout.setVisibility(View.GONE);
        selectedSlot = slot;
        if (showRewardsModal)
            l_reward_redemption.setVisibility(View.VISIBLE);
        if (checkoutService.fulfillmentTypes != null
                && checkoutService.fulfillmentTypes.getItems() != null
                && checkoutService.fulfillmentTypes.getItems().size() > 0) {
        for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
            // The slot's own fulfillment type id decides whether the label is rewritten; with no
            // match, the label text is left unchanged.
            if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(selectedSlot.getFulfillmentTypeId())) {
                // set UI values
                String[] timeLabel = null;
                if (slot.getTimeLabel() != null)
                    timeLabel = slot.getTimeLabel().split("-");

                if (timeLabel != null && timeLabel.length > 1) {
                    String modified_label = DataHelper.getStoreSlotLabel(this, slot).replace(slot.getTimeLabel(), timeLabel[0] + " to " + timeLabel[1]);
                    slots.setText(modified_label);
                }
            }
        }
         }
    }

    @OnClick(R.id.bagging_type)
    public void baggingTypes() {
        // The bottom sheet opens only when bagging types are loaded and not empty; otherwise an
        // error dialog is shown.
        if(baggingTypes != null && baggingTypes.getItems() != null && baggingTypes.getItems().size() > 0) {
            BaggingTypesBottomFragment baggingTypesBottomFragment = new BaggingTypesBottomFragment();
            BottomSheetDialogFragment bottomSheetDialogFragment = baggingTypesBottomFragment.newInstance(this, baggingTypes);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        } else {
            AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_unable_to_load_bag_types)).show();
        }
    }

    public void setBaggingType(BaggingType type) {
        baggingTypesSelect.setText(type.getName());
        baggingTypesSelect.setTextColor(Theme.grayDarkerColor);
        this.baggingType = type;
        // The chosen bagging type is also saved in preferences, so it outlasts this screen.
        Preferences.setBaggingType(this,type);
    }

    @OnClick(R.id.country)
    public void onClickCountryTypes() {
        CountriesBottomFragment countriesBottomFragment = new CountriesBottomFragment();
        BottomSheetDialogFragment bottomSheetDialogFragment = countriesBottomFragment.newInstance(this, countrynameslist);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

    }

    public void setCountry(String country) {
        country_type.setText(country);
        // The country code comes from countrymap keyed by display name; a name not in the map sets
        // billing_country_code to null.
        billing_country_code = countrymap.get(country);
    }

    @OnClick(R.id.instructions_container)
    public void addInstructions() {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_note, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        TextView title = view.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);
        title.setText(getResources().getString(R.string.lbl_instructions));
        EditText note_editText = view.findViewById(R.id.note);
        note_editText.setText(instructions.getText().toString());
        // A saved fulfillment note, when not empty, takes the place of the current instruction
        // text.
        if (!DataHelper.isNullOrEmpty(lastFulfillmentNote)) {
            note_editText.setText(lastFulfillmentNote);
        }
        // The hint comes from the first configuration item's config.instructions_placeholder_text;
        // every level is checked, so the default hint stays when any of them is missing.
        if ( checkoutOrderSettings != null && checkoutOrderSettings.getItems()!= null
                && !checkoutOrderSettings.getItems().isEmpty() && checkoutOrderSettings.getItems().get(0) != null && checkoutOrderSettings.getItems().get(0).getJson() != null) {
            JsonObject json = checkoutOrderSettings.getItems().get(0).getJson();
            if(json != null && json.has("config")){
                if( json.get("config") != null && json.getAsJsonObject("config").has("instructions_placeholder_text") ){
                    String instructionsPlaceholderText = json.getAsJsonObject("config").get("instructions_placeholder_text").getAsString();
                    // Use the configured placeholder as the hint,
                    // otherwise keep the default value
                    if (instructionsPlaceholderText != null){
                        note_editText.setHint(instructionsPlaceholderText);
                    }
                }
            }
        }

        // The cursor is moved to the end of the prefilled text, so typing adds to it instead of
        // inserting at the start.
        note_editText.setSelection(note_editText.getText().length());
        String currentFulfillmentIdentifier = checkoutService.order.getFulfillmentTypeIdentifier();
        if (!DataHelper.isNullOrEmpty(currentFulfillmentIdentifier) && checkoutService.fulfillmentTypes != null) {
            Tag currentFulfillment = checkoutService.fulfillmentTypes.findByIdentifier(currentFulfillmentIdentifier);
            JsonObject config = currentFulfillment.getConfig();
            // The length limit applies only when the current fulfillment type config has
            // fulfillment_note_max_length; e.g. a value of 250 stops input at 250 characters.
            if (config != null && config.has("fulfillment_note_max_length")) {
                int maxLen = config.get("fulfillment_note_max_length").getAsInt();
                note_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            }
        }
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_btn_save), (di, i) -> {
                    if (instructions != null) {
                        instructions.setText(note_editText.getText().toString());
                        // Saved instructions are also written to preferences, so they are restored
                        // on a later visit.
                        Preferences.setCheckoutInstructions(this, instructions.getText().toString());
                        hideSoftKeyboard();
                        instructions.requestFocus();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.cancel), (di, i) -> {
                    rootView.requestFocus();
                    di.cancel();
                    hideSoftKeyboard();
                });
        final AlertDialog dialog = builder.create();
        // The button colors are set in the show listener, because the dialog buttons exist only
        // once the dialog is shown.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
        });
        // The keyboard is forced open when the note field gains focus; both save and cancel hide
        // it again.
        note_editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        dialog.show();
    }

    @Override
    public void hideSoftKeyboard() {
        // Sets the window's soft-input mode instead of calling the input method manager directly.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @OnClick(R.id.drop_off_location_container)
    public void dropOffLocation() {
        hud.setLabel(getResources().getString(R.string.hud_getting_av_locations));
        hud.show();
        // The hud is dismissed in both the success and the error callback, so it never stays on
        // screen.
        subscriptionCall = VelrivelService.service(VelrivelServiceReference.getLocations(this, storeId), locationsResponse -> {
            Theme.hudDismiss(hud);
            String locationStr="";
            // The sheet title is prefixed with the fulfillment type config label only when every
            // part of that chain exists; otherwise it is empty.
            if (checkoutService.getOrder()!=null && checkoutService.getOrder().getFulfillmentType() != null  && checkoutService.getOrder().getFulfillmentType().getConfig()!=null
                    && checkoutService.getOrder().getFulfillmentType().getConfig().has("label")) {
                locationStr = checkoutService.getOrder().getFulfillmentType().getConfig().get("label").getAsString() +" "+getResources().getString(R.string.lbl_location);
            }
                LocationsBottomFragment locationsBottomFragment = new LocationsBottomFragment();
                BottomSheetDialogFragment bottomSheetDialogFragment = locationsBottomFragment.newInstance(this, locationsResponse,locationStr);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        }, err -> {
            Theme.hudDismiss(hud);
            handleAlertDialog(err);
        });

    }

    public void setLocationSelection(Location location) {
        this.location = location;
        drop_off_location.setText(DataHelper.formatLocation(location));
        drop_off_location.setTextColor(Theme.grayDarkerColor);

        // The previous slot is cleared first, so a location change leaves no slot chosen unless
        // the showcase or list-details path supplies one below.
        slot = null;
        // A slot arriving from the product showcase banner is reapplied here; otherwise the
        // list-details slot is used; with neither, the user must pick a slot again.
        if (isProductShowcaseFragment.equals("ProductShowcaseFragment")) {
            slot = slotCheckoutBanner;
            setSlotsSelectionFromCheckoutBanner(slotCheckoutBanner);
        }else if (isListDetailsActivity.equals("ListDetailsActivity")) {
            slot = slotSavePayment;
            setSlotsSelectionFromSavePayment(slotSavePayment);
        }
        else {
            // With no preselected slot, the label is hidden and the "select slot" prompt is shown
            // instead.
            slots.setVisibility(View.GONE);
            selectSlotLayout.setVisibility(View.VISIBLE);
        }

    }

    @OnClick({R.id.select_month, R.id.select_year})
    public void setCardExpDate() {
        hideSoftKeyboard();
        CustomDatePicker datePicker = new CustomDatePicker();

        datePicker.setListener((view1, year_val, month_val, dayOfMonth) -> {
            // Month is zero-padded to two digits, e.g. 3 becomes "03".
            month.setText(String.format("%02d", month_val));
            year.setText(String.valueOf(year_val));
            // After the date is picked, focus moves to the zip code and the keyboard is shown for
            // it.
            cc_zipcode.requestFocus();
            ((InputMethodManager) CheckoutActivity.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        });
        datePicker.show(getSupportFragmentManager(), "CustomDatePicker");


    }

    @OnClick(R.id.edit_order_notes)
    public void editOrderNotes() {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_note, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        TextView title = view.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);
        title.setText(getResources().getString(R.string.txt_order_notes));
        EditText note_editText = view.findViewById(R.id.note);
        // The dialog opens with the list's existing note, or empty when there is no list or no
        // note.
        note_editText.setText(currentList != null && !DataHelper.isNullOrEmpty(currentList.getNote()) ? currentList.getNote() : "");
        note_editText.setSelection(note_editText.getText().length());
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_btn_save), (di, i) -> {
                    order_notes.setText(note_editText.getText().toString());
                    addNoteCall(order_notes.getText().toString());
                    hideSoftKeyboard();
                    order_notes.requestFocus();
                })

                .setNegativeButton(getResources().getString(R.string.cancel), (di, i) -> {
                    di.cancel();
                    hideSoftKeyboard();
                });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
        });
        note_editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        dialog.show();
    }

    private void addNoteCall(String notes_string) {
        if (currentList != null) {
            Map<String, Object> params = new Params<>(this);

            // An empty or null note is sent as "" so the server clears the note.
            params.put("note", DataHelper.isNullOrEmpty(notes_string) ? "" : notes_string);
            params.put("store_id", storeId);

            // On success the returned list replaces currentList and the note view is refreshed
            // from it; a null reply changes nothing.
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.updateShoppingLists(this, params, currentList.getId()), updatedList -> {
                if (updatedList != null) {
                    currentList = updatedList;
                    setOrderNote();
                }
            }, e -> {
                // On error the view is reset from the last known list, undoing the optimistic text
                // set in the dialog.
                setOrderNote();
                handleAlertDialog(e);
            });
        } else if (!isFinishing()) {
            AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_list_items_empty)).show();
        }
    }

    private void setOrderNote() {
        if (currentList != null && !DataHelper.isNullOrEmpty(currentList.getNote())) {
            order_notes.setText(currentList.getNote());
        } else order_notes.setText("");
    }

    @OnClick(R.id.scan)
    public void getCardScanInfo() {
        Intent main = new Intent(this, CardScannerActivity.class);
        // Request code 2 identifies the card scanner result in the activity's result handler.
        startActivityForResult(main, 2);
    }

    @OnClick(R.id.submit)
    public void applyPromotion() {
        // Once the promotion is applied, the list is reloaded before the promotion and summary
        // views refresh, and the code field is cleared only after that.
        checkoutService.applyPromotion(promoCode.getText().toString(), () -> {
            checkoutService.updateList(list -> {
                checkoutService.updatePromotionViews();
                checkoutService.updateSummaryViews();
                promoCode.setText("");
            });
        });
    }


    @OnClick(R.id.payeezy_gift_card_view_balance)
    public void viewPayeezyGiftCardBalance() {
        checkoutService.viewPayeezyGiftCardBalance();
    }

    @OnClick(R.id.apply_referral)
    public void applyReferral() {
        Params<String, Object> params = new Params<>(this);
        params.put("by_referral_code", referralCode.getText().toString());
        // The list and summary are refreshed only after the order update succeeds. The code field
        // is cleared only at the end of that chain, so the user's input stays if the update does
        // not get that far.
        checkoutService.updateOrder(params, (order) -> {
            checkoutService.updateList((listUpdated) -> {
                checkoutService.updateSummaryViews();
                referralCode.setText("");
            });
        });
    }

    @OnClick(R.id.card_tax_exempt)
    public void editTaxExempt() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.dialog_tax_exempt, null);


        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        TextView title = promptsView.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);

        // The dialog title is taken from the first tax exempt configuration item's "config.label"
        // when it is present and not empty. Otherwise the layout's own title stays.
        if (spcTaxExemptSettings != null && spcTaxExemptSettings.getItems() != null && spcTaxExemptSettings.getItems().size() > 0) {
            JsonObject settingsJson = spcTaxExemptSettings.getItems().get(0).getJson();
            if (settingsJson.has("config")) {
                JsonObject configJson = settingsJson.getAsJsonObject("config");
                if (configJson.has("label")) {
                    if (!DataHelper.isNullOrEmpty(configJson.get("label").getAsString())) {
                        title.setText(configJson.get("label").getAsString());
                    }
                }
            }
        }


        final EditText userInput = promptsView.findViewById(R.id.tax_exempt_id);
        userInput.setText(taxExemptId.getText().toString());
        // Places the cursor after the prefilled id.
        userInput.setSelection(userInput.getText().length());

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_btn_save), (dialog, id) -> {
                    Params<String, Object> params = new Params<>(this);
                    // An empty entry is sent as an empty "tax_exempt_id".
                    if (!DataHelper.isNullOrEmpty(userInput.getText().toString())) {
                        params.put("tax_exempt_id", userInput.getText().toString());
                    } else {
                        params.put("tax_exempt_id", "");
                    }

                    checkoutService.updateOrder(params, (order) -> {
                        // The visible id changes only after the server accepts the update.
                        taxExemptId.setText(userInput.getText().toString());
                        hideSoftKeyboard();
                        taxExemptId.requestFocus();
                        checkoutService.updateList((listUpdated) -> {
                            checkoutService.updateSummaryViews();
                        });
                    });

                }).setNegativeButton(getResources().getString(R.string.cancel),
                (dialog, id) -> {
                    dialog.cancel();
                    hideSoftKeyboard();
                });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // set text color for both dialog action buttons when dialog opens
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
            alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
        });

        // set on focus change
        userInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Keeps the keyboard open while the id field has focus.
            if (hasFocus) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        alertDialog.show();
    }

    @OnClick(R.id.card_payment_method)
    public void onPaymentMethodClick() {
        // The store id falls back in order: the loaded store, the signed-in user's selected store,
        // the guest's selected store, then the guest session's store. It stays empty when none is
        // available.
        String storeId = "";
        if (this.store != null) {
            storeId = store.getId();
        } else if (this.me != null) {
            storeId = this.me.getSelectedStoreId();
        } else if (Preferences.getGuestSelectedStore(this) != null) {
            storeId = Preferences.getGuestSelectedStore(this).getId();
        } else if (Preferences.getGuestSession(this) != null) {
            storeId = Preferences.getGuestSession(this).getStoreId();
        }

        this.hud.setLabel(getResources().getString(R.string.hud_loading_payment_methods));
        this.hud.show();
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.getPaymentMethods(this, storeId), response -> {
            Theme.hudDismiss(hud);
            BottomSheetDialogFragment bottomSheetDialogFragment = new PaymentMethodsBottomFragment();
            bottomSheetDialogFragment = PaymentMethodsBottomFragment.newInstance(this, response);
            bottomSheetDialogFragment.show(this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }, error -> {
            Theme.hudDismiss(hud);
            if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                // When a captcha is required, a passed captcha retries the whole request,
                // including showing the progress dialog again. This branch reads me.getStoreId(),
                // so it depends on me being set.
                GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                    @Override
                    public void onSuccess() {
                        onPaymentMethodClick();
                    }

                    @Override
                    public void onFail(String reason) {
                        error.setErrorMessage(reason);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                    }
                }, me.getStoreId());
            } else {
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            }
        });
    }

    /**
     * Shows the card as "<type> ending in <last four> expires MM/YYYY", with the month
     * zero-padded, for example "Visa ending in 1234 expires 03/2027". The list is then refreshed
     * so the summary reflects the chosen payment.
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        Config paymentMethodConfig = paymentMethod.getConfig();
        String paymentMethodName = String.format("%s ending in %s", paymentMethodConfig.getType(), paymentMethodConfig.getLastFour());
        String paymentMethodExpiration = String.format(Locale.getDefault(), "expires %02d/%d", paymentMethodConfig.getExpiryMonth(), paymentMethodConfig.getExpiryYear());

        this.paymentMethod.setText(String.format("%s %s", paymentMethodName, paymentMethodExpiration));
        this.paymentMethod.setTextColor(Theme.grayColor);
        selectedPaymentMethod = paymentMethod;
        checkoutService.updateList((listUpdated) -> {
            checkoutService.updateSummaryViews();
        });
    }

    @OnClick(R.id.card_rewards)
    public void editRewardRedemption() {
        Intent intent = new Intent(this, RewardRedemptionTabActivity.class);
        intent.putExtra("order", checkoutService.getOrder());
        intent.putExtra("list", currentList);
        // This depends on the adapter reference still being held. Its get() is called without a
        // null check.
        intent.putParcelableArrayListExtra("reward_items", rewardsRedeemedAdapter.get().getItems());
        startActivityForResult(intent, 1);
    }


    @OnClick(R.id.card_order)
    public void orderDetails() {
        // Scan-and-go orders open the paystation review with the "list" extra passed to this
        // screen, ahead of every other branch.
        if (checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
            ShoppingList shoppingList = this.intent.getParcelableExtra("list");
            Intent intent = new Intent(this, PaystationReviewOrder.class);
            intent.putExtra("list_id", shoppingList);
            intent.putExtra("order", checkoutService.getOrder());
            startActivityForResult(intent, 10);
            return;
        }

        if (identifierAldabex.equals("aldabex")) {
            AldabexEventManager.shared.ftrSDKNavigationTypeCart(this, "");
        }

        // When editing details or payment, the order items screen is opened. Otherwise the list
        // screen needs an order with an id, and the order's list id is preferred over currentList.
        if (editDetails.equals("details") || editDetails.equals("payment")) {
            Intent intent = new Intent(this, OrderItemsActivity.class);
            intent.putExtra("order", checkoutService.order);
            intent.putExtra("from_order_review", false);
            startActivityForResult(intent, 4);
        } else {
            if (checkoutService.order == null) {
                return;
            }
            if (DataHelper.isNullOrEmpty(checkoutService.order.getId())) {
                return;
            }
            Intent intent = new Intent(this, ListDetailsActivity.class);
            intent.putExtra("from_order_review", true);
            if (checkoutService.getOrder() != null && !DataHelper.isNullOrEmpty(checkoutService.getOrder().getShoppingListId())) {
                intent.putExtra("list_id", checkoutService.getOrder().getShoppingListId());
                intent.putExtra("order_id", checkoutService.getOrder().getId());
            } else if (currentList != null && !DataHelper.isNullOrEmpty(currentList.getId())) {
                intent.putExtra("list_id", currentList.getId());
            }
            startActivityForResult(intent, 4);
        }

    }


    @OnClick(R.id.card_checkout)
    public void onCheckoutClick() {
        checkoutService.checkoutOrder();
    }


    @OnClick(R.id.add)
    public void onApplyPaymentClick() {
        checkoutService.applyPayment();
    }

    @OnClick(R.id.view_balance)
    public void onViewBalanceClick() {
        checkoutService.acculynkValidateCardNumberLength();
    }

    @OnClick(R.id.continueButton)
    public void onContinueClick() {
        checkoutService.continueOrder();
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            if (drawable != null) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            toolbar_title.setText(getResources().getString(R.string.lbl_checkout));

            // In edit flows the title shows the order number instead of the checkout label, but
            // only once the order has an id.
            if (intent != null && intent.hasExtra("editordertype") && checkoutService.getOrder() != null &&
                    !DataHelper.isNullOrEmpty(checkoutService.getOrder().getId()))
                toolbar_title.setText(String.format("Order #%s", checkoutService.getOrder().getId()));

        }

        // A null label and icon keep the app's own in the recents screen, with only the color set.
        ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null, Color.WHITE);
        setTaskDescription(taskDesc);

        if (findViewById(android.R.id.content) != null) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.navBarColor);
        }
    }

    @Override
    public void onAddClicked(FisCard card) {
        // A card is accepted only when it has no error and has a PIN token. The stored low value
        // token and last four digits are replaced only when both arrive. Otherwise the values from
        // an earlier card are sent.
        if (DataHelper.isNullOrEmpty(card.getError()) && !DataHelper.isNullOrEmpty(card.getPinLvt())) {
            if (!DataHelper.isNullOrEmpty(card.getLvt()) && !DataHelper.isNullOrEmpty(card.getLastFour())) {
                cardInfo.lowValueToken = card.getLvt();
                cardInfo.lastFour = card.getLastFour();
            }
            Params<String, String> params = new Params<>(this);
            params.put("pinCheckoutId", card.getPinLvt());
            params.put("paypageRegistrationId", cardInfo.lowValueToken);
            params.put("store_id", storeId);
            params.put("user_id", me != null ? me.getId() : "");
            // With an amount the card pays for the order, otherwise only its balance is checked.
            if (!DataHelper.isNullOrEmpty(cardInfo.amount)) {
                params.put("amount", cardInfo.amount);
                params.put("last_four", cardInfo.lastFour);
                checkoutService.orderCheckoutType(params);
            } else {
                checkoutService.balanceCheck(params);
            }
            return;
        }
        AlertDialogs.simpleErrorDialog(this,
                !DataHelper.isNullOrEmpty(card.getError()) ? card.getError() : "Unexpected Error",
                (dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    public void onDismiss() {
        if (cardInfo != null) {
            cardInfo.setAmount("");
        }
    }

    private final class CheckoutService {
        /**
         * The context is weakly held. Several steps return early when get() yields null, but the
         * network callbacks pass context.get() straight to the dialogs without that check.
         */
        private WeakReference<Context> context;
        private Order order;
        private Tags fulfillmentTypes;
        private ShoppingLists shoppingLists;
        private String addressWarningURL = "";
        private UserProducts userProductsUpsell;

        public Order getOrder() {
            return order;
        }



        /**
         * Persisting the order here also clears the saved "velrivel.INSTRUCTIONS" value, so every
         * order set through this method discards those instructions. Nothing happens once the
         * context has been released.
         */
        private void setOrder(Order order) {
            if (context.get() == null) return;
            Tag fulfillmentTypeSelected = null;
            if (this.fulfillmentTypes != null) {
                // When the type id matches no tag, the order keeps whatever fulfillment
                // identifier, name and type it already had.
                fulfillmentTypeSelected = this.fulfillmentTypes.findById(order.getFulfillmentTypeId());
            }
            if (fulfillmentTypeSelected != null) {
                order.setFulfillmentTypeIdentifier(fulfillmentTypeSelected.getIdentifier());
                order.setFulfillmentTypeName(fulfillmentTypeSelected.getName());
                order.setFulfillmentType(fulfillmentTypeSelected);
            }
            this.order = order;
            Preferences.setEditOrder(context.get(), order);
            Preferences.deleteValue(context.get(), "velrivel.INSTRUCTIONS");
        }

        /**
         * The saved edit order is reused only if it still belongs to the right list. The mobile
         * shopper, scan-and-go and payment flows keep it without this check. Otherwise it is
         * dropped when its list id differs from the user's last used list or from the "list"
         * extra. An empty Order replaces it, so order is never null after construction.
         */
        public CheckoutService(Context context) {
            this.context = new WeakReference<>(context);
            this.order = Preferences.getEditOrder(context);
            // Mobile shopper and scan-and-go flows keep the saved order as it is.
            if (this.order != null && (this.getEditOrderType().equals("mobile_shopper") || this.getEditOrderType().equals("MOBILE_SCAN_N_GO")))
                return;
            // Editing the payment keeps the saved order as it is.
            if (this.order != null && this.getEditOrderType().equals("payment"))
                return;

            //Check if order is associated with the last selected list. If not dispose of order.
            if (this.order != null && this.order.getShoppingListId() != null && me != null && me.getLastUsedShoppingListId() != null &&  !this.order.getShoppingListId().equals(me.getLastUsedShoppingListId())) {
                this.order = null;
            }

            // Check if order is associated with the list passed to this screen. If not dispose of order.
            if (this.order != null && this.order.getShoppingListId() != null && intent != null && intent.hasExtra("list") ) {
                ShoppingList currentList = intent.getParcelableExtra("list");
                if (currentList != null && currentList.getId() != null  && !this.order.getShoppingListId().equals(currentList.getId())) {
                    this.order = null;
                }
            }

            if (this.order == null) {
                this.order = new Order();
            }

        }

        public void init(final InitListener listener) {
            if (context.get() == null) return;
            // The list is refreshed first so that currentList is current before its id is sent as
            // "shopping_list_id". When an edit order type is given, the order and store ids are
            // sent instead.
            checkoutService.updateList(updateListener -> {
                HashMap<String, String> params = new HashMap<>();
                if (intent == null || !intent.hasExtra("editordertype")) {
                    if (currentList != null) {
                        params.put("shopping_list_id", currentList.getId());
                    }
                } else {
                    params.put("order_id", order.getId());
                    params.put("store_id", order.getStoreId());
                }

                Observable<Tags> call1 = VelrivelServiceStores.getTags(context.get(), storeId, "fulfillment_type", params);
                Observable<Order> call2 = Observable.just(order);
                if (this.order != null && !DataHelper.isNullOrEmpty(this.order.getId())) {
                    call2 = VelrivelServiceOrders.getOrderById(context.get(), this.order.getId());
                }
                hud.setLabel(getResources().getString(R.string.hud_loading_checkout));
                // The progress dialog is shown only while the activity is still running, because
                // showing a dialog on a finishing activity can throw.
                if (context != null && context.get() != null && !((Activity)context.get()).isFinishing())
                    hud.show();
                // Tags, order and store are loaded together. The order comes from the server when
                // it already has an id; otherwise the local order is passed through unchanged.
                // Fulfillment types must be filtered and stored before setOrder, because setOrder
                // resolves the order's type against them.
                subscriptionCall = NetworkRequest.asyncZipTaskForThree(call1, call2, VelrivelServiceStores.getStore(context.get(), storeId), response -> {
                    this.fulfillmentTypes = response.object1;

                    removeUnsupportedFullfillmentTypesForEcom();

                    setOrder(response.object2);

                    store = response.object3;
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onInit();
                    }
                }, e -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(e));
                });
            });
        }

        /**
         * Only the first "self_in_lane_pickup" entry is removed, and the list is changed in place.
         * Outside the scan-and-go flow it runs before setOrder, so a saved order that points at
         * that type finds no matching tag and keeps its own fulfillment fields.
         */
        private void removeUnsupportedFullfillmentTypesForEcom() {
            if(!getEditOrderType().equals("MOBILE_SCAN_N_GO")){
                // Self in-lane pickup is only offered in the scan-and-go flow
                if(this.fulfillmentTypes != null && this.fulfillmentTypes.getItems()!=null){
                    for (int i = 0; i  < this.fulfillmentTypes.getItems().size(); i++) {
                        Tag tag = this.fulfillmentTypes.getItems().get(i);
                        if(tag!=null && tag.getIdentifier()!= null &&tag.getIdentifier().equals("self_in_lane_pickup")){
                            // Removing by index while looping is sound only because of the break
                            // that follows. Without it the next tag would shift into slot i and be
                            // skipped.
                            this.fulfillmentTypes.getItems().remove(i);
                            break;
                        }
                    }
                }

            }


        }

        // Loads upsells, creates guest users and sessions, and creates and refreshes orders.
        private void displayBannerAds () {
            final BannerAdsFragment fragment =
                    BannerAdsFragment.newInstance(shoppingLists, storeId, "checkout_takeover", context);

            fragment.initServiceRequests(context, new BannerAdsFragment.ServiceListener() {
                @Override
                public void onFinished(boolean takesOver) {
                    if (takesOver) {
                        fragment.initUi();
                        fragment.show(getSupportFragmentManager(), "BannerAdsFragment");
                    } else {
                        if (l_banner != null) {
                            final BannerAdsFragment fragment =
                                    BannerAdsFragment.newInstance(shoppingLists, storeId, "checkout_product_upsell_banner_top", context);
                            fragment.initServiceRequests(context, new BannerAdsFragment.ServiceListener() {
                                @Override
                                public void onFinished(boolean bannerIsPresent) {
                                    if (bannerIsPresent) {
                                        fragment.initUi();
                                        getSupportFragmentManager().beginTransaction().replace(R.id.banner, fragment).commit();
                                        l_banner.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            });

        }

        public void getUpsell(final UpsellListener listener) {

            if (context.get() == null) {
                return;
            }

            // Upsell is only checked while an edit order is stored; with none, or when the store
            // configuration sets disableOrderUpsell to true, the listener gets false and no
            // request is sent.
            if (Preferences.getEditOrder(context.get()) == null || (storeConfiguration.json.has("disableOrderUpsell") && storeConfiguration.json.get("disableOrderUpsell") != null && storeConfiguration.json.get("disableOrderUpsell").getAsBoolean()))  {
                if (listener != null) {
                    listener.onFinished(false);
                }
                return;
            }

            // Only the first fulfillment type is used for the upsell request; an empty item list
            // throws here rather than reaching the null check below.
            final Tag firstFulfillmentType = fulfillmentTypes.getItems().get(0);

            if (firstFulfillmentType == null || currentList == null) {
                if (listener != null) {
                    listener.onFinished(false);
                }
                return;
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("for_fulfillment_type_id", firstFulfillmentType.getId());

            // Always true here, since a null currentList has already returned above.
            if (currentList != null) {
                params.put("for_shopping_list_id", currentList.getId());
            }

            final Observable request = VelrivelServiceUsers.getUserProductUpsell(context.get(), storeId, params);
            hud.setLabel(getResources().getString(R.string.hud_loading_checkout));
            hud.show();

            subscriptionCall = VelrivelService.service(request,
                new Action1<UserProducts>() {
                    @Override
                    public void call(UserProducts result) {
                        Theme.hudDismiss(hud);
                        userProductsUpsell = result;
                        // A non-empty FP_PREF_UPSELL_LIST preference suppresses the prompt even
                        // when the upsell has items, so the dialog shows only while that value is
                        // still empty.
                        final String complete = Preferences.getValue(context.get(), "velrivel.FP_PREF_UPSELL_LIST");
                        // For example, three upsell items and an empty preference give true; zero
                        // items or any stored preference value give false.
                        final boolean needsPrompt = userProductsUpsell != null &&
                                userProductsUpsell.getItems() != null &&
                                userProductsUpsell.getItems().size() > 0 &&
                                DataHelper.isNullOrEmpty(complete);

                        if (listener != null) {
                            listener.onFinished(needsPrompt);
                        }
                    }
                },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                        if (listener != null) {
                            listener.onFinished(false);
                        }
                    }
                }
            );

        }

        public Tags getFulfillmentTypes() {
            return this.fulfillmentTypes;
        }

        public UserProducts getUserProductsUpsell() {
            return this.userProductsUpsell;
        }

        public void createGuestCheckoutUser(final boolean isGuest, final OnGuestCheckoutUserCreatedListener listener) {
            // Signed-in users skip user creation; a null result tells the caller to go straight to
            // order creation.
            if (!isGuest) {
                if (listener != null) {
                    listener.onGuestCheckoutUserCreated(null);
                }
                return;
            }

            final String editOrderType = getEditOrderType();
            // Mobile shopper and scan-and-go edit orders never create a guest user, even when
            // guest checkout is enabled.
            final boolean isUnauthedMobileShopper =
                    editOrderType.equals("mobile_shopper") ||
                            editOrderType.equals("MOBILE_SCAN_N_GO");

            if (isUnauthedMobileShopper) {
                if (listener != null) {
                    listener.onGuestCheckoutUserCreated(null);
                }
                return;
            }

            // Create a new user for the guest checkout flow.
            final HashMap<String, String> userParams = new HashMap<>();
            userParams.put("email", email.getText().toString());
            userParams.put("phone", phone.getText().toString());
            userParams.put("selected_store_id", storeId);
            userParams.put("is_guest_user", String.valueOf(true));

            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.createUser(context.get(), userParams),
                new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject data) {
                        if (listener != null) {
                            listener.onGuestCheckoutUserCreated(data);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onGuestCheckoutUserCreated(null);
                        }
                    }
                }
            );
        }

        public void signOutCreatedGuestUser(final OnGuestUserSignOutListener listener) {
            subscriptionCall = VelrivelService.service(VelrivelServiceSessions.deleteSession(context.get(), Preferences.getToken(context.get())),
                    session -> {
                        // The stored token is cleared only after the server deletes the session.
                        Preferences.clearToken(context.get());
                        Theme.hudDismiss(hud);

                        if (listener != null) {
                            listener.onGuestUserSignOut(true);
                        }
                    },
                    e -> {
                        Theme.hudDismiss(hud);

                        if (listener != null) {
                            listener.onGuestUserSignOut(true);
                        }

                        handleAlertDialog(e);
                    }
            );
        }

        public void recreateToken(final OnTokenCreatedListener listener) {
            subscriptionCall = VelrivelService.service(
                VelrivelServiceSessions.getPreviousSession(context.get(), Preferences.getToken(context.get())),
                session -> {
                    Theme.hudDismiss(hud);
                    // The new session token and guest session are stored before the listener runs,
                    // so any request the listener makes uses them.
                    Preferences.setToken(context.get(), session.getToken());
                    Preferences.setGuestSession(context.get(), session);
                    if (listener != null) {
                        listener.onTokenCreated(true);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Theme.hudDismiss(hud);
                        if (listener != null) {
                            // On failure the listener gets false, but createOrderIfNeeded goes on
                            // to create the order either way.
                            listener.onTokenCreated(false);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    }
                }
            );
        }

        // Creates the order first when it has no id yet, then hands it to the listener.
        public void createOrderIfNeeded(final OnCreateOrderIfNeededListener listener) {
            // An order with an id already exists on the server, so it is handed back without
            // creating another.
            if (!DataHelper.isNullOrEmpty(order.getId())) {
                if (listener != null) {
                    listener.onCreated(order);
                }
                return;
            }

            validateFulfillment(new ValidateListener() {
                @Override
                public void onValidated(String status) {
                    // A non-empty status from validation stands for a failed check; the listener
                    // gets null and nothing is created.
                    if (!DataHelper.isNullOrEmpty(status)) {
                        if (listener != null) {
                            listener.onCreated(null);
                        }
                        return;
                    }

                    checkoutService.createGuestCheckoutUser(guestCheckoutEnabled, new OnGuestCheckoutUserCreatedListener() {
                        @Override
                        public void onGuestCheckoutUserCreated(JsonObject jsonObject) {
                            // A guest user was created, so its session token must replace the
                            // current one before the order is posted under it.
                            if (jsonObject != null) {
                                checkoutService.recreateToken(new OnTokenCreatedListener() {
                                    @Override
                                    public void onTokenCreated(boolean success) {
                                        createInitialOrder(new OnInitialOrderCreationListener() {
                                            @Override
                                            public void onInitialOrderCreationFinish(Order order) {
                                                if (listener != null) {
                                                    listener.onCreated(order);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                createInitialOrder(new OnInitialOrderCreationListener() {
                                    @Override
                                    public void onInitialOrderCreationFinish(Order order) {
                                        if (listener != null) {
                                            listener.onCreated(order);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * Order is create, then list refresh, then payment types, then views; drop-ship orders
         * also wait for shipment rates before the listener is told.
         */
        private void createInitialOrder(final OnInitialOrderCreationListener listener) {
            createOrder(new OrderCreatedListener() {
                @Override
                public void onOrderCreated(final Order order) {
                    updateList(new ListUpdatedListener() {
                        @Override
                        public void onListUpdated(ShoppingList shoppingList) {
                            // The drop-ship identifier is compared with the order's fulfillment
                            // type identifier; a null identifier would throw here.
                            if (order != null && order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                                checkoutService.updatePaymentTypes(new PaymentTypesUpdatedListener() {
                                    @Override
                                    public void onPaymenTypesUpdated() {
                                        checkoutService.updatePaymentTypesViews();
                                        checkoutService.updateSummaryViews();

                                        checkoutService.getOrderShipmentsRates(new ShipmentsRatesUpdatedListener() {
                                            @Override
                                            public void onShipmentsRatesUpdated() {
                                                if (listener != null) {
                                                    listener.onInitialOrderCreationFinish(order);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                checkoutService.updatePaymentTypes(new PaymentTypesUpdatedListener() {
                                    @Override
                                    public void onPaymenTypesUpdated() {
                                        checkoutService.updatePaymentTypesViews();
                                        checkoutService.updateSummaryViews();

                                        if (listener != null) {
                                            listener.onInitialOrderCreationFinish(order);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * Builds the POST body from the current form state; keys are left out where the form has
         * nothing to send.
         */
        private HashMap<String, Object> getOrderParams() {
            final HashMap<String, Object> params = new HashMap<>();

            if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                params.put("fulfillment_type_id", order.getFulfillmentTypeId());
            }

            params.put("store_id", storeId);

            if (currentList != null) {
                params.put("shopping_list_id", currentList.getId());
            }

            params.put("fulfillment_name", full_name.getText().toString());
            params.put("fulfillment_phone_country", strCountryCode);
            params.put("fulfillment_phone", phone.getText().toString());
            params.put("fulfillment_email", email.getText().toString());

            // A bagging type is sent only while the label no longer reads the placeholder "select"
            // text, compared without case.
            if (baggingType != null &&
                    !baggingTypesSelect.getText().toString().equalsIgnoreCase(getResources().getString(R.string.lbl_select))) {
                params.put("bagging_type_id", baggingType.getId());
            }

            // Add fulfillment slot ID.
            if (slot != null && slots.getVisibility() == View.VISIBLE && l_slots.getVisibility() == View.VISIBLE) {
                params.put("fulfillment_slot_id", slot.getId());
            }

            params.put("fulfillment_note", instructions.getText().toString());

            // Delivery and drop-ship are the only types that carry a safe-place flag and an
            // address.
            if (order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_delivery_identifier)) || order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                params.put("delivery_when_not_present", safe_place.isChecked());

                // A chosen saved address is sent whole; country is not among its fields here.
                if (isSelectableAddress) {
                    params.put("delivery_address_1", userAddress.getAddress1());
                    params.put("delivery_address_2", userAddress.getAddress2());
                    params.put("delivery_state", userAddress.getState());
                    params.put("delivery_city", userAddress.getCity());
                    params.put("delivery_postal_code", userAddress.getPostalCode());
                } else {
                    // Typed address fields are sent only when their row is visible and the text is
                    // non-empty, so hidden or blank fields never overwrite the server value.
                    if (l_address1.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address1.getText().toString())) {
                        params.put("delivery_address_1", address1.getText().toString());
                    }

                    if (l_address2.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address2.getText().toString())) {
                        params.put("delivery_address_2", address2.getText().toString());
                    }

                    if (l_state.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(state.getText().toString())) {
                        params.put("delivery_state", state.getText().toString());
                    }

                    if (l_city.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(city.getText().toString())) {
                        params.put("delivery_city", city.getText().toString());
                    }

                    if (l_zipcode.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(zipcode.getText().toString())) {
                        params.put("delivery_postal_code", zipcode.getText().toString());
                    }

                    if (l_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(country.getText().toString())) {
                        params.put("delivery_country", country.getText().toString());
                    }
                }
            }

            // The attributes fragment adds its own keys last, so it can overwrite any key set
            // above.
            if (otherAttributesFragment != null) {
                otherAttributesFragment.addParams(params);
            }

            return params;
        }

        private void refreshOrder(final OrderUpdatedListener listener) {
            final HashMap<String, String> params = new HashMap<>();

            // The for_* parameters are added only while editing an order, scoping the refresh to
            // the chosen payment type, fulfillment type and slot.
            if (intent != null && intent.hasExtra("editordertype")) {
                if (selectedPaymentType != null) {
                    final String value = selectedPaymentType.getIdentifier();

                    if (!DataHelper.isNullOrEmpty(value)) {
                        params.put("for_checkout", value);
                    }
                }

                if (order != null) {
                    if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                        params.put("for_fulfillment_type_id", order.getFulfillmentTypeId());
                    }

                    if (!DataHelper.isNullOrEmpty(order.getFulfillmentSlotId())) {
                        params.put("for_fulfillment_slot_id", order.getFulfillmentSlotId());
                    }
                }
            }

            final String orderId;

            // An order_id extra wins over the held order's id; with neither, an empty id is
            // requested.
            if (intent != null && intent.hasExtra("order_id")) {
                orderId = intent.getStringExtra("order_id");
            } else {
                if (order != null) {
                    orderId = order.getId();
                } else {
                    orderId = "";
                }
            }

            hud.setLabel(getResources().getString(R.string.hud_updating_order));
            hud.show();
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderById(context.get(), orderId, params),
                    new Action1<Order>() {
                        @Override
                        public void call(Order newOrder) {
                            Theme.hudDismiss(hud);
                            setOrder(newOrder);
                            if (listener != null) {
                                // The listener gets the field set by setOrder, not the raw
                                // response object.
                                listener.onOrderUpdated(order);
                            }
                        }
                    },

                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the listener is never called, so a waiting chain stops
                            // here after the alert.
                            Theme.hudDismiss(hud);
                            handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                        }
                    }
            );

        }

        private void createOrder(final OrderCreatedListener listener) {
            // With the context gone nothing is sent and the listener is never called.
            if (context.get() == null) {
                return;
            }

            hud.setLabel(getResources().getString(R.string.hud_creating_order));
            hud.show();

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrder(context.get(), getOrderParams()),
                    new Action1<Order>() {
                        @Override
                        public void call(Order result) {
                            Theme.hudDismiss(hud);
                            setOrder(result);
                            updateSummaryViews();
                            if (listener != null) {
                                listener.onOrderCreated(result);
                            }
                        }
                    },
                    e -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(e);
                        // On failure the listener is never called; the error alert and order error
                        // handling end the chain.
                        handleOrderError(e);
                    }
            );
        }

        public void updateOrderIfNeeded(final Tag fulfillmentType, final OrderUpdatedListener listener) {
            if (context.get() == null) {
                return;
            }

            // An order with no id has not been posted yet, so there is nothing on the server to
            // update and it is returned as is.
            if (DataHelper.isNullOrEmpty(order.getId())) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }

            final Order editOrder = Preferences.getEditOrder(context.get());

            // When the edit order already has this fulfillment type, no update is sent.
            if (editOrder != null && fulfillmentType.getId().equals(editOrder.getFulfillmentTypeId())) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }

            final HashMap<String, Object> updatedFields = new HashMap<>();
            updatedFields.put("fulfillment_type_id", fulfillmentType.getId());

            if (currentList != null) {
                updatedFields.put("shopping_list_id", currentList.getId());
            }

            updateOrder(updatedFields, listener);
        }

        /**
         * Wraps the order, list and promo network calls for this screen. Every public call returns
         * early when the context reference has been cleared, so no listener runs at all in that case.
         */
        public void updatePostOrder(final HashMap<String, Object> params, final OrderUpdatedListener listener) {
            if (context.get() == null) return;
            // When editing only the payment, the order is not sent to the server. The listener
            // gets the current order right away, and the progress indicator is never shown.
            if (getEditOrderType().equals("payment")) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }
            hud.setLabel(getResources().getString(R.string.hud_updating_order));
            hud.show();
            // A null params map is replaced with a fresh Params built from the context, so the
            // update still carries whatever Params adds by default.
            HashMap<String,Object> post_params = (params == null) ? new Params<>(context.get()) : params;
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrder(context.get(), order.getId(), post_params), order -> {
                Theme.hudDismiss(hud);
                // setOrder runs before the listener, so the listener reads this.order, the stored
                // result, not the lambda argument that shadows it.
                setOrder(order);
                if (listener != null) {
                    listener.onOrderUpdated(this.order);
                }
            }, error -> {
                Theme.hudDismiss(hud);
                // On failure three handlers run in order: the alert, then handleOrderError, then
                // handleUpdateOrderError. For a slot-required error, the slot handling therefore
                // runs twice, once in each handler.
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                handleOrderError(error);
                handleUpdateOrderError(error, listener);
            });
        }
        /**
         * Same flow as updatePostOrder: the payment-edit shortcut, the default params and the
         * error handling are identical.
         */
        public void updateOrder(final HashMap<String, Object> params, final OrderUpdatedListener listener) {
            if (context.get() == null) return;
            if (getEditOrderType().equals("payment")) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                }
                return;
            }
            hud.setLabel(getResources().getString(R.string.hud_updating_order));
            hud.show();
            HashMap<String,Object> post_params = (params == null) ? new Params<>(context.get()) : params;
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrder(context.get(), order.getId(), post_params), order -> {
                Theme.hudDismiss(hud);
                setOrder(order);
                if (listener != null) {
                    listener.onOrderUpdated(this.order);
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                handleOrderError(error);
                handleUpdateOrderError(error, listener);
            });
        }

        /**
         * Handles errors after an order update. Only a missing-slot error reaches the listener,
         * with null, so callers must treat a null order as "slot needed". Other codes go to
         * handleOrderError, and the listener is never called for them.
         */
        private void handleUpdateOrderError(ResponseError error, OrderUpdatedListener listener) {
            if (error == null) return;
            if (DataHelper.isNullOrEmpty(error.getErrorCode())) {
                return;
            }
            switch (error.getErrorCode()) {
                case "fulfillment_slot_required":
                    // The literal origin markers choose which stored slot to reuse. Without either
                    // marker, the slot picker is shown instead.
                    if(isProductShowcaseFragment.equals("ProductShowcaseFragment")){
                        slot = slotCheckoutBanner;
                        setSlotsSelectionFromCheckoutBanner(slot);
                    }else if(isListDetailsActivity.equals("ListDetailsActivity")){
                        slot = slotSavePayment;
                        setSlotsSelectionFromSavePayment(slot);
                    }
                    else {
                        slots.setVisibility(View.GONE);
                        selectSlotLayout.setVisibility(View.VISIBLE);
                    }
                    // Payment steps are disabled until a slot is chosen.
                    togglePaymentSteps(false);
                    if (listener != null) {
                        listener.onOrderUpdated(null);
                    }
                    break;
                default:
                    handleOrderError(error);
            }
        }

        private void handleOrderError(ResponseError error) {
            if (error == null) return;
            if (DataHelper.isNullOrEmpty(error.getErrorCode())) {
                return;
            }
            switch (error.getErrorCode()) {
                case "invalid_input":
                    // The shipping-rate error is shown only for this exact server message text.
                    // Any change in wording on the server side silently hides the error.
                    if (!DataHelper.isNullOrEmpty(error.getErrorMessage()) && error.getErrorMessage().equals("address: Please make sure the address is valid or start a chat with Customer Care to help resolve.")){
                        shipping_rates_error.setVisibility(View.VISIBLE);
                    }
                    break;
                case "fulfillment_slot_required":
                    if(isProductShowcaseFragment.equals("ProductShowcaseFragment")){
                        slot = slotCheckoutBanner;
                        setSlotsSelectionFromCheckoutBanner(slot);
                    }else if(isListDetailsActivity.equals("ListDetailsActivity")){
                        slot = slotSavePayment;
                        setSlotsSelectionFromSavePayment(slot);
                    }
                    else {
                        slots.setVisibility(View.GONE);
                        selectSlotLayout.setVisibility(View.VISIBLE);
                    }
                    // Unlike handleUpdateOrderError, this path does not notify any listener.
                    togglePaymentSteps(false);
                    break;
            }
        }

        /**
         * Loads one list by id and makes it the active list. A null list skips the request and
         * returns the current currentList unchanged.
         */
        public void getShoppingListWithId(ShoppingList shoppingList, HashMap<String, String> params, GetListWithIdListener listener) {
            if (shoppingList == null) {
                Theme.hudDismiss(hud);
                if (listener != null) {
                    listener.onGetListWithId(currentList);
                }
                return;
            }
            if (params != null) {
                // params is checked for null here, but it is dereferenced unconditionally just
                // below when the order has a fulfillment type, so callers must pass a non-null
                // map.
                params.put("id", shoppingList.getId());
            }
            if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                params.put("fulfillment_type_id", order.getFulfillmentTypeId());
            }
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListWithId(context.get(), params), lists -> {
                Theme.hudDismiss(hud);
                this.shoppingLists = lists;
                // The first returned item becomes currentList. An empty or missing result sets it
                // to null, and the listener then receives null.
                currentList = (lists != null && lists.getItems() != null && lists.getItems().size() > 0) ? lists.getItems().get(0) : null;
                if (currentList != null) {
                    // The list id is saved both on the stored session user, if one exists, and as
                    // the active list id.
                    Me userMeSessions = Preferences.getUserMeSessions(context.get());
                    if(userMeSessions!=null){
                        userMeSessions.setLastUsedShoppingListId(currentList.getId());
                        Preferences.setUserMeSessions(context.get(),userMeSessions);
                    }
                    Preferences.setActiveListId(context.get(), currentList.getId());
                }
                if (listener != null) {
                    listener.onGetListWithId(currentList);
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });
        }

        public void updateList(ListUpdatedListener listener) {
            if (context.get() == null) return;
            // In order-edit mode the list is not reloaded, and the listener receives null.
            if (intent != null && intent.hasExtra("editordertype")) {
                if (listener != null) {
                    listener.onListUpdated(null);
                }
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("store_id", storeId);
            if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                params.put("fulfillment_type_id", order.getFulfillmentTypeId());
            }
            // Asks the server to check the order minimum with these list totals.
            params.put("check_order_minimum", "true");
            if(!DataHelper.isNullOrEmpty(order.getId())){
                params.put("order_id",order.getId());
            }
            if(!DataHelper.isNullOrEmpty(order.getFulfillmentSlotId())){
                params.put("fulfillment_slot_id", order.getFulfillmentSlotId());
            }
            if (selectedPaymentType != null) {
                String selectedPaymentTypeIdentifier = selectedPaymentType.getIdentifier();
                if (selectedPaymentMethod != null) {
                    // A saved payment method's provider identifier overrides the payment type's
                    // identifier.
                    selectedPaymentTypeIdentifier = selectedPaymentMethod.getProviderIdentifier();
                }
                params.put("checkout", selectedPaymentTypeIdentifier);
            }
            // Throws if the order has no fulfillment type identifier.
            if (order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_delivery_identifier))) {
                //delivery
                if (isSelectableAddress) {
                    params.put("delivery_address_1", userAddress.getAddress1());
                    params.put("delivery_address_2", userAddress.getAddress2());
                    params.put("delivery_state", userAddress.getState());
                    params.put("delivery_city", userAddress.getCity());
                    params.put("delivery_postal_code", userAddress.getPostalCode());
                }
                else {
                    if (l_address1.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address1.getText().toString())) {
                        params.put("delivery_address_1", address1.getText().toString());
                    }
                    if (l_address2.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address2.getText().toString())) {
                        params.put("delivery_address_2", address2.getText().toString());
                    }
                    if (l_state.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(state.getText().toString())) {
                        params.put("delivery_state", state.getText().toString());
                    }
                    if (l_city.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(city.getText().toString())) {
                        params.put("delivery_city", city.getText().toString());
                    }
                    if (l_zipcode.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(zipcode.getText().toString())) {
                        params.put("delivery_postal_code", zipcode.getText().toString());
                    }
                    if (l_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(country.getText().toString())) {
                        params.put("delivery_country", country.getText().toString());
                    }
                }
            }
            hud.setLabel(getResources().getString(R.string.hud_loading_list));
            hud.show();
            // Requires intent to be non-null here, unlike the check above. The list passed in the
            // intent is used only when a current list already exists, and it then replaces
            // currentList before loading.
            if (intent.hasExtra("list") && currentList != null) {
                currentList = intent.getParcelableExtra("list");
                if (currentList != null) {
                    lastFulfillmentNote = currentList.getLastFulfillmentNote();
                }
                getShoppingListWithId(currentList, params, list -> {
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onListUpdated(currentList);
                    }
                });
            }
            else {
                subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(context.get(), storeId), lists -> {
                    Theme.hudDismiss(hud);
                    if (lists != null && lists.getItems() != null && lists.getItems().size() > 0) {
                        // When the store has lists, the active one is resolved and loaded.
                        // Otherwise the listener gets the existing currentList without a request.
                        getShoppingListWithId(DataHelper.getActiveShoppingList(context.get(), lists), params, list -> {
                            if (listener != null) {
                                listener.onListUpdated(currentList);
                            }
                        });
                    }
                    else {
                        if (listener != null) {
                            listener.onListUpdated(currentList);
                        }
                    }
                }, error -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });
            }
        }

        public void applyPromotion(String code, CodeUpdatedListener listener) {
            if (context.get() == null) return;
            hud.setLabel(getResources().getString(R.string.hud_applying_codes));
            hud.show();
            // The response body is ignored; only success triggers the listener. On failure the
            // listener is not called.
            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.addPromoCode(context.get(), code, order.getId()), supportedCards -> {
                Theme.hudDismiss(hud);
                if (listener != null) {
                    listener.onCodeUpdated();
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });
        }

        public void deletePromotion(String code, CodeUpdatedListener listener) {
            if (context.get() == null) return;
            hud.setLabel(getResources().getString(R.string.hud_applying_codes));
            hud.show();
            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.deletePromoCode(context.get(),code,order.getId() ), supportedCards -> {
                Theme.hudDismiss(hud);
                if (listener != null) {
                    listener.onCodeUpdated();
                }
            }, error -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });
        }

        /**
         * Requests a gift card balance. The card number row must be visible and filled in. Any
         * other visible field that is empty stops the call with an error dialog, before the
         * progress indicator is shown.
         */
        public void viewPayeezyGiftCardBalance() {
            if (context.get() == null) return;
            HashMap<String,String> params = new Params<>(context.get());
            if (l_gift_card.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(gift_card_card_number.getText().toString())) {
                // Cardholder name is always sent as an empty string.
                params.put("cardholder_name","");
                params.put("card_token",gift_card_card_number.getText().toString());
                if(l_gift_card_scv.getVisibility()==View.VISIBLE){
                    if (DataHelper.isNullOrEmpty(gift_card_scv.getText().toString())){
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.msg_field_empty)).show();
                        return;
                    }
                    params.put("scv", gift_card_scv.getText().toString());
                }
                if(l_gift_card_ean.getVisibility()==View.VISIBLE){
                    if (DataHelper.isNullOrEmpty(gift_card_ean.getText().toString())){
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.msg_field_empty)).show();
                        return;
                    }
                    params.put("ean", gift_card_ean.getText().toString());
                }
                hud.setLabel(getResources().getString(R.string.btn_view_balance));
                hud.show();
                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postViewPayeezyBalance(context.get(), order.getId(), params), paymentMethod -> {
                    Theme.hudDismiss(hud);
                    // The balance is shown only when remaining_balance is present and non-empty.
                    // The amount row is made visible only when there is no error_message, but the
                    // text is set either way.
                    if(paymentMethod.has("remaining_balance")&&!DataHelper.isNullOrEmpty(paymentMethod.get("remaining_balance").getAsString())) {
                        if(!paymentMethod.has("error_message") && l_amount!=null){
                            l_amount.setVisibility(View.VISIBLE);
                        }
                        // The label contains the placeholder "|remaining_balance|". For example, a
                        // response value of 25.00 replaces it with "25.00".
                        txt_remaining_balance.setText(getResources().getString(R.string.lbl_gift_card_balance).replace("|remaining_balance|",paymentMethod.get("remaining_balance").getAsString()));
                    }
                }, error -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });
            }
            else {
                AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.msg_field_empty)).show();
            }
        }

        /**
         * Fills the order summary views and drives the checkout flow. It reads and writes the
         * enclosing activity's views and fields, so it must only run while the activity's layout is
         * bound.
         */
        /**
         * Rebuilds every summary section from scratch on each call. Values from currentList take
         * priority over order whenever the list is present and the list value is non-empty.
         */
        public void updateSummaryViews() {
            // The total stays "estimated" (label starred, taxes-not-included text shown) unless
            // the order has a tax itemization or a fee of type "tax_estimate".
            boolean estimated = true;

            if(order.getTaxItemization() != null) {
                if(order.getTaxItemization().length != 0) {
                    estimated = false;
                }
            }

            // Container sections are cleared before repopulating, so repeated calls do not append
            // duplicate rows.
            if(l_fee != null) {
                l_fee.removeAllViews();
            }

            ArrayList<Fee> fees = new ArrayList<>();

            // Top-level fees come from the list when there is one, otherwise from the order.
            // Nested fees are always taken from the order's fees, even when the list supplied the
            // top-level ones.
            Fee[] listFees = currentList != null ? currentList.getFees() : order.getFees();
            if(listFees != null) {
                Collections.addAll(fees, listFees);
            }

            // Each order fee's nested fees are appended after the top-level ones. For example, two
            // top-level fees plus one fee carrying three nested fees gives five entries.
            if(order.getFees() != null) {
                for(Fee fee : order.getFees()) {
                    if(fee.getOtherAttributesFees() != null) {
                        Collections.addAll(fees, fee.getOtherAttributesFees());
                    }
                }
            }

            String provisionalHoldMessage = null;

            if(fees.size() > 0) {
                if(l_fee != null) {
                    l_fee.setVisibility(View.VISIBLE);
                    l_fee.setVerticalGravity(Gravity.NO_GRAVITY);
                }

                // Only leaf fees (no nested fees) get a row. A parent fee whose children were
                // flattened into the list is therefore not drawn twice.
                for(Fee fee : fees) {
                    if(fee.getOtherAttributesFees() == null || fee.getOtherAttributesFees().length == 0) {
                        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.payment_fee_item,null);

                        TextView fee_value = (TextView) rl.findViewById(R.id.fee);
                        TextView fee_label = (TextView) rl.findViewById(R.id.fee_label);
                        fee_label.setText(fee.getLabel());
                        fee_value.setText(fee.getFee());

                        // l_fee is used here without the null check applied above, so this assumes
                        // the fee container is bound whenever any fee exists.
                        l_fee.addView(rl);

                        if(fee.getType() != null && fee.getType().equals("tax_estimate")) {
                            estimated = false;
                        }

                        // Any of these three type strings marks the provisional hold text. If
                        // several fees match, the last one's description wins.
                        if(Arrays.asList("provisional_hold_message", "hold_provisional", "provisional_hold").contains(fee.getType())) {
                            provisionalHoldMessage = fee.getDescription();
                        }
                    }
                }
            }
            else {
                if(l_fee != null) {
                    l_fee.setVisibility(View.GONE);
                }
            }




            if(!DataHelper.isNullOrEmpty(provisionalHoldMessage)) {
                provisionalHoldLabel.setVisibility(View.VISIBLE);
                provisionalHoldText.setText(provisionalHoldMessage);
                provisionalHoldText.setVisibility(View.VISIBLE);
            }
            else {
                provisionalHoldLabel.setVisibility(View.GONE);
                provisionalHoldText.setText("");
                provisionalHoldText.setVisibility(View.GONE);
            }

            // Prefixes "*" to the estimated-total label when taxes are not final. For example, it
            // shows "*Estimated Total" rather than "Estimated Total".
            estimatedTotalLabel.setText(String.format("%s%s", estimated ? "*":"", getResources().getString(R.string.lbl_estimated_total)));
            taxes_not_included.setVisibility(estimated ? View.VISIBLE : View.GONE);

            if(currentList != null && !DataHelper.isNullOrEmpty(currentList.getTaxesNotIncludedMd())) {
                taxes_not_included.setText(currentList.getTaxesNotIncludedMd());
            }
            else {
                // The store's custom tax text is used only while the total is estimated. Otherwise
                // the default string is set, although the view is hidden in that case.
                taxes_not_included.setText(estimated ? storeConfiguration.customTaxText : getString(R.string.lbl_taxes_not_included));
            }

            if(l_discount != null) {
                l_discount.removeAllViews();
            }

            // Discounts come only from the list when one is present, and are never merged with the
            // order's discounts.
            Discount[] discounts = currentList != null ? currentList.getDiscounts() : order.getDiscounts();

            if(discounts != null && discounts.length > 0) {
                l_discount.setVisibility(View.VISIBLE);
                l_discount.setVerticalGravity(Gravity.NO_GRAVITY);

                for(Discount discount : discounts) {
                    RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.payment_discount_item,null);

                    TextView fee_value = (TextView) rl.findViewById(R.id.discount);
                    TextView fee_label = (TextView) rl.findViewById(R.id.discount_label);
                    fee_label.setText(discount.getLabel());
                    fee_value.setText(discount.getDiscount());

                    l_discount.addView(rl);
                }
            }
            else {
                l_discount.setVisibility(View.GONE);
            }

            if(currentList != null && !DataHelper.isNullOrEmpty(currentList.getItemTotal())) {
                itemTotal.setText(currentList.getItemTotal());
            }
            else {
                // When no list value is available, the item total view shows the order's estimated
                // total, and the estimated total view below shows the order's item total.
                itemTotal.setText(order.getEstimatedTotal());
            }

            if(currentList != null && !DataHelper.isNullOrEmpty(currentList.getOrderTotal())) {
                estimatedTotal.setText(currentList.getOrderTotal());
            }
            else {
                estimatedTotal.setText(order.getItemTotal());
            }




            if(l_tax_itemization != null) {
                l_tax_itemization.removeAllViews();
            }

            if(order.getTaxItemization() != null && order.getTaxItemization().length > 0) {
                l_tax_itemization.setVisibility(View.VISIBLE);
                l_tax_itemization.setVerticalGravity(Gravity.NO_GRAVITY);

                // One table row is added per tax entry, in array order.
                for(int i = 0; i < order.getTaxItemization().length; i++) {
                    TableLayout tableLayout = (TableLayout) getLayoutInflater().inflate(R.layout.tax_itemization_item,null);

                    TextView tax_title = (TextView) tableLayout.findViewById(R.id.tax_title);
                    TextView item_total = (TextView) tableLayout.findViewById(R.id.item_total);
                    TextView estimated_tax = (TextView) tableLayout.findViewById(R.id.estimated_tax);

                    tax_title.setText(order.getTaxItemization()[i].getTax_title());
                    item_total.setText(order.getTaxItemization()[i].getItem_total());
                    estimated_tax.setText(order.getTaxItemization()[i].getEstimated_tax());

                    l_tax_itemization.addView(tableLayout);
                }
            }


            if(DataHelper.isNullOrEmpty(order.getAuthorizedAmount())) {
                    l_authorized_amount.setVisibility(View.GONE);
            } else {
                authorized_amount.setText(order.getAuthorizedAmount());
                l_authorized_amount.setVisibility(View.VISIBLE);
            }



            // Prefills the payment amount with only the digits and dots of the total. For example,
            // "$1,234.50" becomes "1234.50", while " / $1,234.50" is shown as the balance.
            if(l_amount != null && l_amount.getVisibility() == View.VISIBLE && currentList != null) {
                amount_remaining_balance.setText(String.format(" / %s", currentList.getOrderTotal()));
                amount.setText(currentList.getOrderTotal().replaceAll("[^\\d.]", ""));
            }
            else {
                amount_remaining_balance.setText(String.format(" / %s", order.getItemTotal()));
                amount.setText(order.getItemTotal().replaceAll("[^\\d.]", ""));
            }




            // Hidden first so a previous call's conditions do not linger when the current
            // fulfillment config lacks them.
            l_order_conditions.setVisibility(View.GONE);

            if(l_order_conditions != null && order.getFulfillmentType() != null && order.getFulfillmentType().getConfig() != null && order_conditions != null) {
                JsonObject config = order.getFulfillmentType().getConfig();

                // Shown only when the fulfillment config has a non-empty "order_conditions"
                // string.
                if(config.has("order_conditions") && !DataHelper.isNullOrEmpty(config.get("order_conditions").getAsString())) {
                    String conditionsText = config.get("order_conditions").getAsString();
                    l_order_conditions.setVisibility(View.VISIBLE);
                    order_conditions.setText(conditionsText);
                }
            }


            showPromotion(currentList);
        }

        /**
         * Proceeds to the order-creation/update steps only after fulfillment validates. An empty
         * list (zero or negative quantity) instead goes straight to the order details.
         */
        public void continueOrder() {
            // A null list skips this check and continues with validation.
            if(currentList != null && currentList.getItemQuantityTotal() <= 0) {
                orderDetails();
                return;
            }

            validateFulfillment(message -> {
                if(!DataHelper.isNullOrEmpty(message)) {
                    AlertDialogs.simpleErrorDialog(context.get(),message).show();
                    return;
                }

                // The guest-user step always runs with the current guestCheckoutEnabled flag. A
                // non-null result means a user exists, so a fresh token is obtained before
                // touching the order.
                checkoutService.createGuestCheckoutUser(guestCheckoutEnabled,(guestCheckoutUser) -> {
                    if(guestCheckoutUser != null) {
                        checkoutService.recreateToken((checkoutToken) -> {
                            // An order without an id is created first. Otherwise it is updated,
                            // then the list is refreshed, and only after that are the summary and
                            // payment type views redrawn, so they reflect server data.
                            if(DataHelper.isNullOrEmpty(order.getId())) {
                                createInitialOrder((initialOrder) -> {

                                });
                            }
                            else {
                                updatePostOrder(getOrderParams(), (postOrder) -> {
                                    updateList((updatedList) -> {
                                        checkoutService.updateSummaryViews();
                                        checkoutService.updatePaymentTypes(() -> {
                                            checkoutService.updatePaymentTypesViews();
                                        });
                                    });
                                });
                            }
                        });
                    }
                    else {
                        // Same branch as above, but taken without recreating the token.
                        if(DataHelper.isNullOrEmpty(order.getId())) {
                            createInitialOrder((initialOrder) -> {

                            });
                        }
                        else {
                            updatePostOrder(getOrderParams(), (postOrder) -> {
                                updateList((updatedList) -> {
                                    checkoutService.updateSummaryViews();
                                    checkoutService.updatePaymentTypes(() -> {
                                        checkoutService.updatePaymentTypesViews();
                                    });
                                });
                            });
                        }
                    }
                });
            });
        }

        /**
         * Returns the "editordertype" intent extra, or "" when the intent or the extra is absent.
         * Callers compare against it without null checks.
         */
        private String getEditOrderType() {
            return intent != null && intent.hasExtra("editordertype") ? intent.getStringExtra("editordertype") : "";
        }

        /**
         * Runs strictly in sequence: validate fulfillment, validate payment, apply codes, then
         * update the order. It places the order directly only if nothing is due; otherwise payment
         * setup runs first. Any validation message stops the flow with an error dialog.
         */
        public void checkoutOrder() {
            validateFulfillment(message -> {
                if(!DataHelper.isNullOrEmpty(message)) {
                    AlertDialogs.simpleErrorDialog(context.get(),message).show();
                    return;
                }

                validatePayment(paymentErrorMessage -> {
                    if(!DataHelper.isNullOrEmpty(paymentErrorMessage)) {
                        AlertDialogs.simpleErrorDialog(context.get(),paymentErrorMessage).show();
                        return;
                    }

                    applyCodes(() -> {
                        updateOrder(getOrderParams(), (updatedOrder) -> {
                            if(!hasAmountDue()) {
                                placeOrder();
                            }
                            else {
                                setupPayment(this::makePayment);
                            }
                        });
                    });
                });
            });
        }

        /**
         * True when the selected payment type's identifier matches one of the hosted payment
         * identifiers. It is false when no type is selected.
         */
        private boolean isHosted() {
            if(selectedPaymentType == null) return false;

            String identifier = selectedPaymentType.getIdentifier();

            // Assumes a selected type always has a non-null identifier.
            return  identifier.equals(getResources().getString(R.string.moneris_identifier)) ||
                    identifier.equals(getResources().getString(R.string.moneris_3d_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_payeezy_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_paypal_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_vantiv_identifier)) ||
                    identifier.equals(getResources().getString(R.string.cx_pay_identifier)) ||
                    identifier.equals(getResources().getString(R.string.sbm_identifier)) ||
                    identifier.equals(getResources().getString(R.string.ipay88_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_fac_identifier)) ||
                    identifier.equals(getResources().getString(R.string.ncr_connected_identifier)) ||
                    identifier.equals(getResources().getString(R.string.pay_gov_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_windcave_identifier));
        }

        /**
         * Does nothing if the context has been released. The status and the path taken depend on
         * the edit-order type.
         */
        private void placeOrder() {
            if(context.get() == null) return;

            String status_id = getResources().getString(R.string.user_placed);
            String editordertype = getEditOrderType();

            // For mobile shopper edits, the order is sent as fulfilled instead of user-placed.
            if(editordertype.equals("mobile_shopper")) {
                status_id = getResources().getString(R.string.fulfilled);
            }
            else {
                // Scan-and-go orders are not updated here. They are re-fetched by id and then
                // redirected.
                if(editordertype.equals("MOBILE_SCAN_N_GO")) {
                    hud.setLabel(getResources().getString(R.string.hud_placing_order));
                    hud.show();
                    subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderById(context.get(),
                            order.getId()), (updatedOrder) -> {
                        Theme.hudDismiss(hud);
                        setOrder(updatedOrder);
                        redirect();
                    }, (error) -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(error);
                    });
                    return;
                }
                else if(!DataHelper.isNullOrEmpty(editordertype)) {
                    redirect();
                    return;
                }
            }

            HashMap<String,Object> params = new HashMap<>();
            params.put("store_id",order.getStoreId());
            params.put("shopping_list_id",order.getShoppingListId());
            params.put("status_id",status_id);
            // Notes and fulfillment instructions are sent only when non-empty. Their CharSequence
            // values are passed as-is.
            if (!DataHelper.isNullOrEmpty(order_notes.getText().toString())){
                params.put("note", order_notes.getText());
            }
            if (!DataHelper.isNullOrEmpty(instructions.getText().toString())) {
                params.put("fulfillment_note", instructions.getText());
            }

            hud.setLabel(getResources().getString(R.string.hud_placing_order));
            hud.show();
            // The returned subscription is kept in subscriptionCall, replacing any previous one.
            // The progress HUD is dismissed on both success and error.
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrder(context.get(),order.getId(),params),(updatedOrder) -> {
                Theme.hudDismiss(hud);
                setOrder(updatedOrder);
                redirect();
            }, (error) ->{
                Theme.hudDismiss(hud);
                handleAlertDialog(error);
            });
        }

        /**
         * Runs the order payment network steps for this activity. Each call stores its subscription in
         * subscriptionCall and drives the shared HUD.
         */
        private void makePayment(String token) {
            // The context is weakly held, so every entry point stops quietly once the activity is
            // gone.
            if (context.get() == null) return;

            if (isHosted()) {
                placeOrder();
            } else {
                String identifier = selectedPaymentType.getIdentifier();
                Params<String, String> params = new Params<>(context.get());

                // An empty store_id is sent when no user store is stored.
                params.put("store_id", Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "");
                params.put("shopping_list_id", order != null ? order.getShoppingListId() : "");
                if(savePayment.isChecked()){
                    params.put("save_payment", "true");
                }

                if (!DataHelper.isNullOrEmpty(token)) params.put("card_token", token);

                if(l_amount.getVisibility() == View.VISIBLE) params.put("amount", amount.getText().toString());

                // Saved payment methods go to a separate endpoint and return here. None of the
                // gift card, dynamic field, AVS, country or card parameters below are added for
                // them.
                if(identifier.equals("saved_payment") && selectedPaymentMethod != null){
                    params.put("payment_method_id", selectedPaymentMethod.getId());
                    params.put("save_payment", "true");
                    String returnUrl = "";
                    if(selectedPaymentMethod.getProviderIdentifier().equals(getResources().getString(R.string.ipay88_identifier))){
                        // For iPay88 the return URL is the API base URI with "hosted.html"
                        // appended. A non-empty returnUrl later tells savedPayment to run the
                        // hosted web flow.
                        returnUrl = String.format("%s%s", AppProperties.apiUri(context.get(), AppProperties.VelrivelURIType.API), "hosted.html");
                        params.put("return_url", returnUrl);
                    }
                    savedPayment(params, returnUrl);
                    return;
                }
                else{
                    if(l_gift_card.getVisibility() == View.VISIBLE){
                        params.put("cardholder_name", "");
                        // The gift card number is sent as card_token and replaces any token put in
                        // earlier.
                        params.put("card_token", gift_card_card_number.getText().toString());
                        if(l_gift_card_scv.getVisibility() == View.VISIBLE){
                            params.put("scv", gift_card_scv.getText().toString());
                        }
                        if(l_gift_card_ean.getVisibility() == View.VISIBLE){
                            params.put("ean", gift_card_ean.getText().toString());
                        }
                    }

                }
                if(identifierAldabex.equals("aldabex")){
                    params.put("aldabex_mobile_uid",aldabexMobileUID);
                }

                // These dynamic fields are written after the fixed keys above, so a field tagged
                // with the same key replaces the earlier value.
                for (View v : paymentFields) {
                    String key = (String) v.getTag(R.id.tag_payment_field_identifier);

                    if (!DataHelper.isNullOrEmpty(key)) {
                        // EditText is a subclass of TextView, so it must be tested first.
                        // Otherwise edit fields would take the tag-value path instead of their
                        // typed text.
                        if (v instanceof EditText) {
                            params.put(key, ((EditText) v).getText().toString());
                        } else if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            // Selector-style TextViews with no value tag are skipped, so no empty
                            // entry is sent for an unchosen option.
                            if(tv.getTag(R.id.tag_payment_field_value) == null) continue;
                            params.put(key, tv.getTag(R.id.tag_payment_field_value).toString());
                        }
                    }
                }

                if (avsFields.size() > 0) {
                    for (TextView tv : avsFields) {
                        JsonObject avsField = (JsonObject) tv.getTag(R.id.tag_avs_field);

                        // Each AVS value is keyed by the provider identifier from the field's JSON
                        // tag. A field without one is sent under an empty key.
                        params.put(avsField.has("payment_provider_identifier") ? avsField.get("payment_provider_identifier").getAsString() : "", tv.getText().toString());
                    }
                }

                if(l_billing_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(billing_country_code)){
                    params.put("country", billing_country_code);
                }
                if(identifier.equals(getResources().getString(R.string.zift_identifier))){

                    params.put("csc", cvv.getText().toString());
                    // The expiry is the month text followed by the last two digits of the year
                    // text, for example month "07" and year "2027" give "0727". This assumes the
                    // year field holds at least four characters.
                    params.put("exp_mmyy", String.format("%s%s", month.getText().toString(), year.getText().toString().substring(2, 4)));
                    params.put("card_holder", billing_cardholder_name.getText().toString());
                }
                if(identifier.equals("google_pay")){
                    // Google Pay always sends the amount, even when the amount row is hidden.
                    params.put("amount", amount.getText().toString());
                }

                hud.setLabel(getResources().getString(R.string.hud_setting_up_payment));
                hud.show();

                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderPayment(context.get(), order.getId(), identifier, params), res -> {
                    Theme.hudDismiss(hud);

                    if (res != null && res.getOrder() != null) {
                        setOrder(res.getOrder());

                        Double amountDue = order.getAmountDueNumeric();

                        // A positive balance means the payment covered only part of the order, so
                        // the payment step is refreshed. A null or zero amount due goes on to
                        // place the order.
                        if (amountDue != null && amountDue > 0) refreshPayment(null);
                        else placeOrder();
                    } else {
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                    }
                }, error -> {
                    Theme.hudDismiss(hud);

                    // On a captcha challenge, the whole payment is rebuilt and resent with the
                    // same token once the captcha succeeds. Any other error goes straight to the
                    // dialog.
                    if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                        GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                            @Override
                            public void onSuccess() {
                                makePayment(token);
                            }

                            @Override
                            public void onFail(String message) {
                                error.setErrorMessage(message);
                                handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                            }
                        }, storeId);
                    } else {
                        handleAlertDialog(error);
                    }
                });
            }
        }

        /**
         * Opens the hosted payment page in a WebView, posting the saved-checkout response fields
         * as form data. Only iPay88 with a config does anything; any other provider returns
         * without a visible result.
         */
        private void hostedRedirect(String redirectUrl, HashMap<String, String> saveMap) {
            String identifier = "",postUrl = null;
            JsonObject config = null;

            Tag selectedPaymentMethod = null;

            // The saved method's provider is matched against the allowed types, excluding the
            // saved_payment type itself. If several match, the last one wins.
            for (int i = 0; i < allowedPaymentTypes.getItems().size(); i++) {
                Tag allowedPaymentType = allowedPaymentTypes.getItems().get(i);

                if (allowedPaymentType.getIdentifier().equals(CheckoutActivity.this.selectedPaymentMethod.getProviderIdentifier()) && !allowedPaymentType.getIdentifier().equals("saved_payment")) {
                    selectedPaymentMethod = allowedPaymentType;
                }
            }


            if (selectedPaymentMethod != null) identifier = selectedPaymentMethod.getIdentifier();

            if (selectedPaymentMethod != null && selectedPaymentMethod.getConfig() != null)
                config = selectedPaymentMethod.getConfig();


            if (identifier.equals(CheckoutActivity.this.getResources().getString(R.string.ipay88_identifier)) && config != null) {
                String proxyUrl = null;

                if (config.has("proxy_url")) proxyUrl = config.get("proxy_url").getAsString();

                if (config.has("url")) postUrl = config.get("url").getAsString();

                // The proxy, when configured, receives the form and forwards it to the real post URL
                String url = !DataHelper.isNullOrEmpty(proxyUrl) ? proxyUrl : postUrl;
                saveMap.put("return_url", redirectUrl);
                // PostURL is sent only when the form goes through the proxy, so the proxy knows
                // where to forward it.
                if (!DataHelper.isNullOrEmpty(proxyUrl)) {
                    saveMap.put("PostURL", postUrl);
                }
                Intent i = new Intent(context.get(), WebViewActivity.class);

                i.putExtra("webviewurl", url);
                if (!saveMap.isEmpty())
                    i.putExtra("webviewformdata", saveMap);

                // Request code 3 identifies this WebView result when it returns to the activity.
                startActivityForResult(i, 3);
            }
        }

        private void savedPayment(HashMap<String, String> params, String redirectUrl) {
            if (context.get() == null) return;

            hud.setLabel(getResources().getString(R.string.hud_setting_up_payment));
            hud.show();

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderSavedCheckout(context.get(), order.getId(), params), response -> {
                Theme.hudDismiss(hud);
                // An empty redirectUrl means no hosted step is needed and the order can be
                // finalised at once. Otherwise every non-empty response field becomes form data.
                if (!redirectUrl.isEmpty()) {
                    HashMap<String, String> saveMap = new HashMap<>();
                    for (String key : response.keySet()) {
                        if (response.get(key) != null && !DataHelper.isNullOrEmpty(response.get(key).toString())) {
                            saveMap.put(key,response.get(key).getAsString());
                        }
                    }
                    hostedRedirect(redirectUrl,saveMap);
                    return;

                }
                else {
                    setOrder(order);
                    redirect();
                }
            }, error -> {
                Theme.hudDismiss(hud);

                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            savedPayment(params, redirectUrl);
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);

                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);
                } else {
                    handleAlertDialog(error);
                }
            });
        }

        /**
         * Cancels one payment on the current order, refreshes the stored order and then notifies
         * the listener. The listener is called only on success.
         */
        private void cancelPayment(String paymentId, CancelPaymentListener listener) {
            if (context.get() == null) return;

            hud.setLabel("Cancelling Payment");
            hud.show();

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.cancelOrderPayment(context.get(), order.getId(), paymentId), order -> {
                Theme.hudDismiss(hud);

                setOrder(order.getOrder());

                if(listener != null){
                    listener.onPaymentCancelled();
                }


            }, error -> {
                Theme.hudDismiss(hud);

                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            cancelPayment(paymentId, listener);
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);

                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);

                } else {
                    handleAlertDialog(error);
                }
            });
        }

        /**
         * Loads the order items for purchase analytics. The navigation below runs in the
         * completion callback, so it happens only after the items stream completes, not on error.
         */
        private void redirect() {
            if (context.get() != null) {
                hud.setLabel(getResources().getString(R.string.hud_loading_order_items));
                hud.show();

                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderItems(context.get(), order.getId()), orderItems -> {
                    Theme.hudDismiss(hud);

                    if (orderItems != null && orderItems.getItems() != null && orderItems.getItems().size() > 0) {
                        for (OrderItem orderItem : orderItems.getItems()) {
                            if (orderItem != null)
                                AnalyticsManager.shared.trackItemPurchase(context.get(), orderItem, currency);
                        }
                    }
                }, error -> {
                    Theme.hudDismiss(hud);

                    handleAlertDialog(error);
                }, () -> {
                    // The upsell list and edit-order flags are cleared so the next checkout starts
                    // fresh.
                    Preferences.deleteValue(context.get(), "velrivel.FP_PREF_UPSELL_LIST");
                    Preferences.deleteValue(context.get(), "velrivel.EDIT_ORDER");


                    AnalyticsManager.shared.trackFinishCheckout(context.get(), order, currentList, currency);
					// Edit-order flows other than Scan & Go close this screen. Only the
					// mobile_shopper type goes on to the confirmation screen.
					if(intent != null && intent.hasExtra("editordertype") && !getEditOrderType().equals("MOBILE_SCAN_N_GO")){
                        finish();
                        if(!getEditOrderType().equals("mobile_shopper")) return;
                    }
                    updateFireStoreValues("Status", ScanGoCheckOutFragment.FirebaseOrderStatus.Closed.name(),"PaymentSource", ScanGoCheckOutFragment.PAYMENT_SOURCE.Mobile);
                    ShoppingList list_id=((ShoppingList) intent.getParcelableExtra("list"));
                    Intent i = new Intent(context.get(), OrderConfirmationActivity.class);

                    i.putExtra("velrivel.guest.checkout.enabled",guestCheckoutEnabled);
                    i.putExtra("order", order);
                    i.putExtra("list", currentList);
                    i.putExtra("list_id",list_id);
                    i.putExtra("editordertype", getEditOrderType().equals("MOBILE_SCAN_N_GO") ? "MOBILE_SCAN_N_GO" : "");

                    startActivity(i);
                    finishActivityWithResultCode(RESULT_OK);
                });
            }
        }

        /**
         * Checks the order's state after a payment authorization returns. Any call still running
         * is cancelled first, so a late response cannot overwrite the order.
         */
        public void confirmPayment() {
            if (context.get() == null) return;

            if (subscriptionCall != null) subscriptionCall.unsubscribe();

            hud.setLabel(getResources().getString(R.string.hud_confirming_payment_authorization));
            hud.show();

            // For NCR Connected with save checked, the method is saved through savePaymentMethod
            // instead. The HUD stays shown and is dismissed in that call's callbacks.
            if (selectedPaymentType != null && !DataHelper.isNullOrEmpty(selectedPaymentType.getIdentifier()) && selectedPaymentType.getIdentifier().equals(getString(R.string.ncr_connected_identifier))) {
                if (savePayment != null && savePayment.isChecked()) {
                    savePaymentMethod();

                    return;
                }
            }
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderById(context.get(), checkoutService.order.getId()), order -> {
                Theme.hudDismiss(hud);

                if (order == null) {
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                    return;
                }
                setOrder(order);

                if (!order.isPaymentNeeded()) {
                    placeOrder();
                }
                else{
                    // The invalid-status dialog is only informational. The payment step is
                    // refreshed either way.
                    if(!checkIfLastPaymentIsValid(order)){
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_invalid_payment_status)).show();
                    }
                    refreshPayment(null);

                }
            }, error -> {
                Theme.hudDismiss(hud);

                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            });

        }

        /**
         * Only the most recent payment is checked, and it counts as valid only when its status is
         * "authorized". Null or empty payments give false.
         */
        private boolean checkIfLastPaymentIsValid(Order order) {
            boolean status = false;
            if(order != null && order.getPayments() != null && !(order.getPayments().length == 0)){
                Payments[] payments = order.getPayments();
                Payments payment = payments[payments.length - 1];
                if(payment != null && payment.getStatus_identifier() != null && payment.getStatus_identifier().equals("authorized")){
                    return true;
                }
            }
            return status;
        }

        /**
         * Posts the selected payment type with save_payment set. If payment is still needed
         * afterwards, the status is treated as invalid and the order is not placed.
         */
        private void savePaymentMethod() {
            Params<String, String> params = new Params<>(context.get());

            params.put("store_id", Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "");
            params.put("save_payment", "true");
            if (l_amount.getVisibility() == View.VISIBLE) params.put("amount", amount.getText().toString());

            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.postOrderPayment(context.get(), order.getId(), selectedPaymentType.getIdentifier(), params), response -> {
                Theme.hudDismiss(hud);

                if (response != null && response.getOrder() != null) {
                    setOrder(response.getOrder());

                    if (!order.isPaymentNeeded()) {
                        placeOrder();
                    }
                    else {
                        AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.err_invalid_payment_status)).show();

                    }
                } else {
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.set_up_payment_error)).show();
                }
            }, error -> {
                Theme.hudDismiss(hud);

                if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                    GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                        @Override
                        public void onSuccess() {
                            // After a captcha, confirmPayment runs again rather than this method.
                            // It unsubscribes the old call and routes back here while the NCR and
                            // save conditions still hold.
                            confirmPayment();
                        }

                        @Override
                        public void onFail(String message) {
                            error.setErrorMessage(message);
                            handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                        }
                    }, storeId);
                } else {
                    handleAlertDialog(error);
                }
            });
        }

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

        /**
         * Holds the checkout payment flows for the order: the Cybersource card tokenization, the
         * Acculynk session, token, balance and PIN steps, and the form reset after a refresh. It reads
         * and writes the fields of the enclosing activity.
         */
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

        /**
         * Sets up the payment for the selected payment type.
         */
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

        /**
         * Holds the order being checked out and runs the payment and fulfillment steps for it; the
         * context is held weakly, so callers must handle context.get() returning null.
         */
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

            /**
             * Only the phone field is validated; watchers attached to any other view id do
             * nothing.
             */
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (view.getId() == R.id.phone) {
                    isValidAddressPhone(text);
                }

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

    /**
     * Applies only to the MOBILE_SCAN_N_GO edit type; in any other mode, or when no allowed types
     * are loaded, the list is left untouched.
     */
    private void removePayInPersonPaymentTypeIfScanNGoMode() {
      if (!getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
        return;
      }

      // This local name shadows the field. It points to the same Tags object, so the removal below
      // changes the field's list in place, and the assignment at the end writes back the same
      // reference.
      Tags allowedPaymentTypes = CheckoutActivity.this.allowedPaymentTypes;
      if (CheckoutActivity.this.allowedPaymentTypes == null
        || CheckoutActivity.this.allowedPaymentTypes.getItems() == null) {
        return;
      }

      for (int x = 0; x < CheckoutActivity.this.allowedPaymentTypes.getItems().size(); x++) {
        Tag allowedPaymentType = CheckoutActivity.this.allowedPaymentTypes.getItems().get(x);
        String paymentTypeIdentifier = allowedPaymentType.getIdentifier();
        // Throws if any tag has a null identifier. Only the first pay-in-person entry is removed,
        // and the break also avoids the index skip that removal during a counted loop would cause.
        if (paymentTypeIdentifier.equals(PAY_IN_PERSON)) {
          allowedPaymentTypes.getItems().remove(x);
          break;
        }
      }

      CheckoutActivity.this.allowedPaymentTypes = allowedPaymentTypes;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; its only button closes the activity.
     */
    private void finishActivityWithMessage(String title, String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
      builder.setTitle(title).setMessage(message).setCancelable(false);

      builder.setNegativeButton(CheckoutActivity.this.getResources().getString(R.string.ok), (dialog, which) -> {
        dialog.cancel();
        CheckoutActivity.this.finish();
      });

      builder.show();
    }

    // Adds a "saved payment" pseudo type when any allowed payment type permits saved payments.
    private void addSavedPaymentIfNeeded() {
      if (CheckoutActivity.this.allowedPaymentTypes == null
        || CheckoutActivity.this.allowedPaymentTypes.getItems() == null) {
        return;
      }

      // Outside scan & go, the saved-payment option is offered only when at least one payment
      // method is already stored; in scan & go it is offered even with none.
      if (getEditOrderType().equals("MOBILE_SCAN_N_GO") == false &&
        (CheckoutActivity.this.paymentMethods == null
          || CheckoutActivity.this.paymentMethods.getItems() == null
          || CheckoutActivity.this.paymentMethods.getItems().size() == 0)) {
        return;
      }

      for (Tag tag : CheckoutActivity.this.allowedPaymentTypes.getItems()) {
        JsonObject tagJson = tag.getJson();

        if (tagJson.has("config") == false) {
          continue;
        }

        JsonObject configData = tagJson.getAsJsonObject("config");

        if (configData.has("allow_saved_payment") == false) {
          continue;
        }

        // getAsBoolean throws if the value is not a JSON primitive that can be read as a boolean.
        if (configData.get("allow_saved_payment").getAsBoolean() == false) {
          continue;
        }

        Tag newTag = new Tag();
        newTag.setIdentifier(CheckoutActivity.this.getResources().getString(R.string.saved_payment_identifier));
        newTag.setName(CheckoutActivity.this.getResources().getString(R.string.lbl_pay_online_saved_payment));
        // A sequence of -1 lets this entry sort ahead of types that have non-negative sequences.
        newTag.setSequence(-1);

        CheckoutActivity.this.allowedPaymentTypes.getItems().add(newTag);
        // The break keeps the list to a single saved-payment entry per call. A second call would
        // still add another one, because nothing checks for an entry added earlier.
        break;
      }
    }

    /**
     * Resets the chosen method, the payment field lists and the buttons, then sets the button
     * label from the type identifier. A null type gets the default label. Afterwards it reloads
     * the order (edit mode) or the list, and calls the listener only after the summary views have
     * been refreshed.
     */
    public void updatePaymentType(Tag paymentType, PaymentTypeUpdatedListener listener) {
      CheckoutActivity.this.selectedPaymentType = paymentType;
      CheckoutActivity.this.selectedPaymentMethod = null;

      CheckoutActivity.this.paymentMethod.setText(CheckoutActivity.this.getResources().getString(R.string.lbl_payment_method));
      CheckoutActivity.this.paymentMethod.setTextColor(Theme.grayDarkColor);

      // New lists are created instead of clearing the old ones, so any caller holding the previous
      // lists keeps the old contents.
      CheckoutActivity.this.paymentFields = new ArrayList<>();
      CheckoutActivity.this.requiredPaymentFields = new ArrayList<>();

      CheckoutActivity.this.btn_place_order.setVisibility(View.VISIBLE);
      CheckoutActivity.this.btn_place_order.setEnabled(true);

      CheckoutActivity.this.payButton.setVisibility(View.GONE);

      String selectedPaymentTypeIdentifier = paymentType != null ? paymentType.getIdentifier() : "";

      if (selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_payeezy_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.ipay88_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_plug_n_pay_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_windcave_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.ncr_connected_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.pay_gov_identifier))) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_securely_pay_online));
      } else if (selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_paypal_identifier))) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_checkout_with_paypal));
      } else if (selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_vantiv_identifier)) ||
          selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.sbm_identifier))) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_pay_with_credit_debit));
      } else if (intent != null && intent.hasExtra("editordertype")) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_update_order));
      } else {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_place_order));
      }

      if (intent != null && intent.hasExtra("editordertype")) {
        checkoutService.refreshOrder((order) -> {
          CheckoutActivity.this.checkoutService.updateSummaryViews();

          if (listener != null) {
            listener.onPaymentTypeUpdated();
          }
        });
      } else {
        checkoutService.updateList((list) -> {
          CheckoutActivity.this.checkoutService.updateSummaryViews();

          if (listener != null) {
            listener.onPaymentTypeUpdated();
          }
        });
      }
    }

    /**
     * The promotion bar starts hidden. Entries that lack a current or goal amount are skipped.
     * When several entries qualify, each overwrites the previous one, so the last complete entry
     * is the one shown.
     */
    private void showPromotion(ShoppingList shoppingList) {
      PromotionProximity[] promotionProximity = null;
      if (shoppingList != null) {
        promotionProximity = shoppingList.getPromotionProximity();
      }
      CheckoutActivity.this.promotion.setVisibility(View.GONE);

      if (promotionProximity == null || promotionProximity.length <= 0)
        return;
      for (PromotionProximity promotionProximity1 : promotionProximity) {
        if (promotionProximity1.getCurrentAmount() == null)
          continue;
        if (promotionProximity1.getGoalAmount() == null)
          continue;
        CheckoutActivity.this.promotion.setVisibility(View.VISIBLE);
        CheckoutActivity.this.promotionText.setText(promotionProximity1.getPromoProximityMessage());
        CheckoutActivity.this.promotionProgress.setMax(promotionProximity1.getGoalAmount());
        // The current amount is truncated to an int for the progress bar, so for example 12.75 is
        // shown as 12.
        CheckoutActivity.this.promotionProgress.setProgress(promotionProximity1.getCurrentAmount().intValue());
      }
    }

    /**
     * Rebuilds the list of authorized payments from the order JSON, then sets the amount field
     * either to the remaining balance or to the list total.
     */
    public void updateAuthorizedPaymentViews() {
      JsonObject root = order.getJson();
      if (root == null) {
        return;
      }

      JsonObject rootT = root;
      CheckoutActivity.this.l_authorized.setVisibility(View.GONE);
      CheckoutActivity.this.l_authorized_payments.removeAllViews();

      if (rootT.has("authorized_payments")) {
        // This is the same array held inside the order JSON, so removing an element here also
        // removes it from order.getJson().
        JsonArray authorizedPayments = order.getJson().getAsJsonArray("authorized_payments");
        // In scan & go mode, a pay-in-person authorization is cancelled and dropped from the list.
        if (getEditOrderType().equals("MOBILE_SCAN_N_GO")
          && authorizedPayments != null && authorizedPayments.size() > 0) {
          for (JsonElement jsonElement : authorizedPayments) {
            JsonObject ap = jsonElement.getAsJsonObject();
            String method = "";
            if (ap.has("method")) {
              method = ap.get("method").getAsString();
            }

            if (DataHelper.isNullOrEmpty(method) == false && method.equals(PAY_IN_PERSON)) {
              // Removing while iterating with the enhanced for loop is only tolerated because of
              // the break right after; taking the break out would make the next iteration fail.
              authorizedPayments.remove(jsonElement);
              // The cancel request runs asynchronously; the list below is already drawn without
              // this entry, and the refresh in the callback redraws from the server state.
              cancelPayment(ap.get("id").getAsString(), () -> {
                getOrderStatusWithIdentifier("payment_authorized");
                refreshPayment(null);
              });
              break;
            }
          }
        }

        if (authorizedPayments != null && authorizedPayments.size() > 0) {
          CheckoutActivity.this.l_authorized.setVisibility(View.VISIBLE);

          for (JsonElement jsonElement1 : authorizedPayments) {
            JsonObject ap = jsonElement1.getAsJsonObject();

            RelativeLayout ap1 = (RelativeLayout) CheckoutActivity.this.getLayoutInflater().inflate(R.layout.authorized_payment, null);
            TextView title = ap1.findViewById(R.id.title);
            TextView amount = ap1.findViewById(R.id.amount);
            ImageButton btnCancel = ap1.findViewById(R.id.btn_cancel);

            String name = "";
            if (ap.has("name")) {
              name = ap.get("name").getAsString();
            }
            if (DataHelper.isNullOrEmpty(name)) {
              // Falls back to the payment id when there is no name.
              name = ap.has("id") ? ap.get("id").getAsString() : "";
            }

            String other = "";
            if (ap.has("other_attributes")) {
              JsonObject obj = ap.getAsJsonObject("other_attributes");
              if (obj != null) {
                List<String> otherL = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                  if (e.getValue().isJsonObject() == false) {
                    String value = e.getValue().getAsString();
                    if (!DataHelper.isNullOrEmpty(value)) otherL.add(value);
                  }
                }

                // Formatting happens whenever other_attributes is present, so an object with no
                // usable values still adds " ()" to the label.
                other = String.format(" (%s)", TextUtils.join(",", otherL));
              }
            }

            String lastFour = "";
            // toString() on a JSON string keeps its quotes, for example "Visa" with the quote
            // marks, unlike getAsString() used for last_four.
            if (ap.has("card_type")) lastFour = ap.get("card_type").toString();
            if (ap.has("last_four")) lastFour += String.format(" ending in %s", ap.get("last_four").getAsString());

            // Example: a name of "Card", other attributes "A,B", a card type of "Visa" and last
            // four "1234" give Card (A,B)"Visa" ending in 1234.
            String label = String.format("%s%s%s", name, other, lastFour);
            title.setText(label);
            amount.setText(ap.has("amount") ? ap.get("amount").getAsString() : "");

            final JsonObject fap = ap;
            final String flabel = label;
            btnCancel.setOnClickListener((v) -> {
              AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
              builder.setTitle(CheckoutActivity.this.getResources().getString(R.string.lbl_cancel_authorization_title))
                .setMessage(String.format(CheckoutActivity.this.getResources().getString(R.string.lbl_cancel_authorization_message), flabel)).setCancelable(false);

              builder.setPositiveButton(CheckoutActivity.this.getResources().getString(R.string.yes), (dialog, which) -> {
                // These two methods are undone by creating a new initial order instead of
                // cancelling one payment by id.
                if (fap.has("method") &&
                  (fap.get("method").getAsString().equals("vantiv_acculynk_snap") ||
                  fap.get("method").getAsString().equals("vantiv_acculynk_cash"))) {
                  createInitialOrder((list) -> {
                  });
                } else {
                  cancelPayment(fap.get("id").getAsString(), () -> {
                    refreshPayment(null);
                  });
                }
              });

              builder.setNegativeButton(CheckoutActivity.this.getResources().getString(R.string.no), (dialog, which) -> {
                dialog.cancel();
              });

              builder.show();
            });

            CheckoutActivity.this.l_authorized_payments.addView(ap1);
          }
        }
      }

      String remaining_amount = getAmountDue();
      // The remaining-balance card is shown only when something is still owed and at least one
      // authorization is listed. Otherwise the amount falls back to the list total, or in scan &
      // go to the amount due.
      if (Double.valueOf(DataHelper.numberToString(remaining_amount)) > 0
        && CheckoutActivity.this.l_authorized.getVisibility() == View.VISIBLE) {
        CheckoutActivity.this.remaining_balance.setVisibility(View.VISIBLE);
        CheckoutActivity.this.remaining_balance_txt.setText(String.format("A remaining balance of %s is due. Please select a payment method above.", remaining_amount));

        CheckoutActivity.this.amount_remaining_balance.setText(String.format(" / %s", remaining_amount));
        // Strips everything except digits and dots, so "$1,234.50" becomes 1234.50 for editing.
        CheckoutActivity.this.amount.setText(remaining_amount.replaceAll("[^\\d.]", ""));
      } else {
        CheckoutActivity.this.remaining_balance.setVisibility(View.GONE);

        if (CheckoutActivity.this.currentList != null) {
          CheckoutActivity.this.amount_remaining_balance.setText(String.format(" / %s", CheckoutActivity.this.currentList.getOrderTotal()));
          CheckoutActivity.this.amount.setText(CheckoutActivity.this.currentList.getOrderTotal().replaceAll("[^\\d.]", ""));
        } else if (getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
          CheckoutActivity.this.amount_remaining_balance.setText(String.format(" / %s", remaining_amount));
          CheckoutActivity.this.amount.setText(remaining_amount.replaceAll("[^\\d.]", ""));
        }

        CheckoutActivity.this.btn_place_order.setBackgroundColor(Theme.primaryColor);
        CheckoutActivity.this.btn_place_order.setEnabled(true);
      }
    }

    private void getOrderStatusWithIdentifier(final String identifier) {
      // The context is held weakly, so the request is skipped once the activity has been
      // collected.
      if (context.get() == null) {
        return;
      }

      // The new call replaces the activity's single subscriptionCall reference, overwriting any
      // earlier one.
      subscriptionCall = VelrivelService.service(
        VelrivelServiceOrders.getOrderStatusesWithIdentifier(context.get(), identifier),
        (orderStatus) -> {
          if (orderStatus == null) {
            return;
          }

          Log.v("com.velrivel.android", "getOrderStatusWithIdentifier success!!");
        }, (error) -> {
          Log.v("com.velrivel.android", "getOrderStatusWithIdentifier error " + error);
        });
    }

        /**
         * Builds the payment section of the checkout screen from the selected payment type. It works
         * on the activity's views and lists directly, so it has to run on the main thread.
         */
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

        public void updateGratuityViews() {
            if (spcOrderOtherAttributes != null) {
                if ((spcOrderOtherAttributes.getItems() != null) && (spcOrderOtherAttributes.getItems().size() > 0)) {
                    List<ServiceProviderConfiguration> serviceProviderConfigurations = spcOrderOtherAttributes.getItems();
                    ArrayList<Fee> fees = new ArrayList<>();

                    //check the orders fees for gratuity
                    Fee[] orderFees = order.getFees();
                    if (orderFees != null) {
                        for (Fee fee : orderFees) {
                            if (fee != null && Objects.equals(fee.getType(), "gratuity")) {
                                fees.add(fee);
                            }
                        }
                    }

                    // Fees already on the order win. The gratuity options from the service
                    // provider configs are parsed only when the order has no gratuity fee, so a
                    // gratuity already chosen is not replaced by the defaults.
                    if (fees.isEmpty()) {
                        for (ServiceProviderConfiguration spcGratuity : serviceProviderConfigurations) {
                            // A configuration entry without a "config" object is skipped and adds
                            // no option; if no entry has one and the order has no gratuity fee,
                            // the gratuity section is hidden.
                            if (spcGratuity.getJson() != null && spcGratuity.getJson().has("config")) {
                                Gson gson = new Gson();
                                Type fee = new TypeToken<Fee>() {}.getType();
                                JsonObject config = spcGratuity.getJson().getAsJsonObject("config");
                                Fee gratuity = gson.fromJson(config, fee);
                                fees.add(gratuity);
                            }
                        }
                    }

                    if (!fees.isEmpty()) {
                        // The manager is created once and reused on later refreshes, so each
                        // payment types refresh updates the same manager and does not make a new
                        // one.
                        if (gratuityManager == null) {
                            gratuityManager = new GratuityManager(); // only instantiate gratuity manager once as needed
                        }

                        // When the user picks a gratuity, the amount is formatted as currency and
                        // posted with its identifier and percent. The order is then reloaded, and
                        // the summary and payment types are redrawn from the new fees.
                        gratuityManager.updateGratuityItemViews(context, fees, l_gratuity, (gratuityIdentifier, percent, amount) -> {
                            Double gratuityAmount = amount;
                            String gratuity = DataHelper.doubleToCurrency(gratuityAmount);
                            Params params = new Params<>(context.get());
                            if (!DataHelper.isNullOrEmpty(String.valueOf(gratuity))) {
                                params.put("gratuity", String.valueOf(gratuity));
                            }
                            if (!DataHelper.isNullOrEmpty(gratuityIdentifier)) {
                                params.put("gratuity_identifier", gratuityIdentifier);
                            }
                            params.put("percent", String.valueOf(percent));

                            checkoutService.updatePostOrder(params, order -> checkoutService.refreshOrder(order2 -> {
                                // The list keeps its old fees when the updated order comes back
                                // with none, so an empty fee array never clears the fees shown.
                                if (order != null && order.getFees() != null && order.getFees().length > 0) {
                                    currentList.setFees(order.getFees());
                                }

                                checkoutService.updateSummaryViews();
                                checkoutService.updatePaymentTypesViews();
                            }));
                        });
                        l_gratuity.setVisibility(View.VISIBLE);
                    } else {
                        l_gratuity.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void getOrderShipmentsRates(ShipmentsRatesUpdatedListener shipmentsRatesUpdatedListener) {
            if (context.get() == null)
                return;

            // Only the drop-ship fulfillment type loads shipment rates; any other type skips the
            // request and calls the listener at once, so callers can always chain their next step
            // on the listener.
            if (order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                hud.setLabel(getResources().getString(R.string.loading_shipping_rates));
                hud.show();

                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderShipmentsRates(context.get(), order.getId()), json -> {
                    Theme.hudDismiss(hud);
                    updateShipmentsRatesViews(json, preSelected -> {
                        // A single rate is always checked. With several rates, the first one is
                        // checked only when none came back pre-selected, so a rate the order
                        // already carries is kept.
                        if (radio_shipments_rates.getChildCount() == 1) {
                            ((RadioButton)radio_shipments_rates.getChildAt(0)).setChecked(true);
                        } else if(!preSelected && radio_shipments_rates.getChildCount() > 0) {
                            ((RadioButton)radio_shipments_rates.getChildAt(0)).setChecked(true);

                        }
                        if(radio_shipments_rates.getChildCount() > 0){
                            radio_shipments_rates.setVisibility(View.VISIBLE);
                        }else {
                            radio_shipments_rates.setVisibility(View.GONE);
                        }
                        if (shipmentsRatesUpdatedListener != null) {
                            shipmentsRatesUpdatedListener.onShipmentsRatesUpdated();
                        }

                        displayBannerAds();
                    });
                }, t -> {
                    Theme.hudDismiss(hud);
                    Log.v("com.velrivel.android", "unable to load shipments rates");

                    displayBannerAds();
                });
            } else {
                if (shipmentsRatesUpdatedListener != null) {
                    shipmentsRatesUpdatedListener.onShipmentsRatesUpdated();
                }
            }
        }

        private void getAcculynkCardLengthLimit(AcculynkCardLengthLimitListener acculynkCardLengthLimitListener) {
            subscriptionCall = VelrivelService.service(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context.get(), "payment_type", "acculynk_snap", "1", order.getStoreId()), response -> {
                // Only the first configuration item is read, so the response must hold at least
                // one item.
                JsonObject serviceProviderConfiguration =(response.getItems().get(0)).getJson();
                if (serviceProviderConfiguration != null && serviceProviderConfiguration.has("config")) {
                    JsonObject config = serviceProviderConfiguration.getAsJsonObject("config");
                    // The card length limits default to 16 and 19 digits when the config leaves
                    // them out.
                    int minCardLength = config.has("min_card_length") ? config.get("min_card_length").getAsInt() : 16;
                    int maxCardLength = config.has("max_card_length") ? config.get("max_card_length").getAsInt() : 19;
                    acculynkManager.setAcculynkCardNumberLengthLimit(minCardLength, maxCardLength);
                    acculynkCardLengthLimitListener.onComplete();
                } else {
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_service_provider_configuration)).show();
                    return;
                }
            }, throwable -> {
                CheckoutActivity.this.handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));

                acculynkCardLengthLimitListener.onComplete();
            });
        }

        private void updatePromotionViews() {
            // The scan-and-go edit mode never shows promotions, so the promotion section is left
            // as it was.
            if(getEditOrderType().equals("MOBILE_SCAN_N_GO"))
                return;

            if (store.getHasPromotionCodes()) {
                l_promo.setVisibility(View.VISIBLE);
                // Applied codes are rebuilt from scratch each time, so removing old views first
                // keeps codes from showing twice after a refresh.
                l_applied_promotions.removeAllViews();
                JsonArray applied_promotions = null;
                JsonObject json = null;

                if (currentList != null) {
                    json = currentList.getJson();
                }

                if (json != null && json.has("applied_promotions")) {
                    applied_promotions = json.getAsJsonArray("applied_promotions");
                    if (applied_promotions != null) {
                        for (int i = 0; i < applied_promotions.size(); i++) {
                            JsonObject promotion = applied_promotions.get(i).getAsJsonObject();
                            // Promotions without a "code" get no row, because removing a promotion
                            // needs its code.
                            if (promotion.has("code")) {
                                RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.applied_code, null);
                                TextView label = (TextView) view.findViewById(R.id.label);

                                if (promotion.has("label") && promotion.get("label") != null && promotion.get("label").isJsonPrimitive()) {
                                    String labelText = promotion.get("label").getAsString();
                                    label.setText(labelText);
                                } else {
                                    label.setText("");
                                }
                                ImageButton btn_clear = (ImageButton) view.findViewById(R.id.btn_clear);

                                // The promotion is stored on the clear button so the click handler
                                // deletes the code of its own row, not the last one the loop saw.
                                btn_clear.setTag(R.id.tag_promotion, promotion);
                                btn_clear.setOnClickListener(v -> {
                                    JsonObject promotion1 = (JsonObject) v.getTag(R.id.tag_promotion);
                                    // After deleting the code, the list is reloaded before the
                                    // views are redrawn, so the rows match what the server still
                                    // has applied.
                                    checkoutService.deletePromotion(promotion1.get("code").getAsString(), () -> checkoutService.updateList(updatedList -> {
                                        checkoutService.updatePromotionViews();
                                        checkoutService.updateSummaryViews();
                                    }));
                                });

                                l_applied_promotions.addView(view);
                            }
                        }
                    }
                }
            }
        }

        private void updatePaymentTypesViews() {
            if (context.get() == null)
                return;

            // This refresh also redraws the authorized payment, promotion and gratuity views, so
            // anything that changes totals can call it once to bring every section up to date.
            togglePaymentSteps(true);

            updateAuthorizedPaymentViews();
            updatePromotionViews();
            updateGratuityViews();

            if (spcTaxExemptSettings != null && spcTaxExemptSettings.getItems() != null && spcTaxExemptSettings.getItems().size() > 0) {
                ServiceProviderConfiguration spcTaxExempt = spcTaxExemptSettings.getItems().get(0);
                JsonObject json = spcTaxExempt.getJson();
                // The tax exempt row is shown whenever a setting exists, even with no "config" or
                // no label; in that case the label keeps the text it had.
                if (json.has("config")) {
                    JsonObject config = json.getAsJsonObject("config");
                    if (config.has("label") && !DataHelper.isNullOrEmpty(config.get("label").getAsString())) {
                        labelTaxExempt.setText(config.get("label").getAsString());
                    }
                }

                l_tax_exempt.setVisibility(View.VISIBLE);
            } else {
                l_tax_exempt.setVisibility(View.GONE);
            }

            if (referral != null && referral.getCanIBeReferred() != null && referral.getCanIBeReferred()) {
                l_referral_code.setVisibility(View.VISIBLE);
                // Lock the referral field if the user already has a referral code
                if (me != null && !DataHelper.isNullOrEmpty(me.getByReferralCode())) {
                    referralCode.setText(me.getByReferralCode());
                    referralCode.setEnabled(false);
                    btn_apply_referral.setBackgroundColor(Theme.getGrayDarkerColor());
                    btn_apply_referral.setEnabled(false);
                } else {
                    referralCode.setEnabled(true);
                    btn_apply_referral.setBackgroundColor(Theme.primaryColor);
                    btn_apply_referral.setEnabled(true);

                }
            } else {
                l_referral_code.setVisibility(View.GONE);
            }

            // Payment type buttons are always cleared, so when nothing is due the group stays
            // empty and no payment type can be picked.
            radio_payment_types.removeAllViews();

            if (hasAmountDue()) {
                List<Tag> tags = allowedPaymentTypes.getItems();
                // Sort by configured sequence
                Collections.sort(tags, ((first, second) -> first.getSequence().compareTo(second.getSequence())));
                int padding = getResources().getDimensionPixelSize(R.dimen.fp_margin_16);
                if (tags.size() > 0) {
                    for (Tag tag : tags) {
                        final RadioButton rdo = new RadioButton(context.get());
                        rdo.setTag(R.id.tag_payment_type, tag);
                        rdo.setText(tag.getName());
                        rdo.setPadding(0, padding, 0, padding);
                        JsonObject json = tag.getJson();
                        if (json != null && json.has("config")) {
                            JsonObject config = json.getAsJsonObject("config");
                            if (config.has("label")) {
                                // A label in the tag's config overrides the tag name as the button
                                // text.
                                rdo.setText(config.get("label").getAsString());
                            }
                        }

                        radio_payment_types.addView(rdo);
                    }
                }
            }

            if (getEditOrderType().equals("payment")) {
                DataHelper.scrollToView(rootView, step_payment);
            }
            // When coming from the list details screen with a saved payment method and no type
            // chosen yet, the first payment type is checked and the saved method applied. This
            // only happens if at least one button was added.
            if(isListDetailsActivity.equals("ListDetailsActivity")){
                if(savePaymentMethod !=null && selectedPaymentType==null) {
                    if (radio_payment_types != null && radio_payment_types.getChildCount() > 0) {
                        ((RadioButton) radio_payment_types.getChildAt(0)).setChecked(true);
                        CheckoutActivity.this.setPaymentMethod(savePaymentMethod);
                    }
                }
            }
        }

        private boolean checksIfBillingAddressIsAvailableInPaymentMethods(PaymentMethods paymentMethods) {
            // This method checks if this object contains the element to get the billing address in a payment method
            if (paymentMethods == null || paymentMethods.getItems() == null || paymentMethods.getItems().size() <= 0 || (paymentMethods.getItems().get(0)).getConfig() == null || (paymentMethods.getItems().get(0)).getConfig().getBillingAddress() == null) {
                return false;
            } else {
                return true;
            }
        }

        public void updateShipmentsRate(JsonObject fulfillmentType, ShipmentsRatesUpdatedListener shipmentsRatesUpdatedListener) {
            if ( context.get() == null)
                return;

            if (fulfillmentType == null) {
                return;
            }

            // No rate update is sent until the order has an id. Missing or non-primitive fields in
            // the fulfillment type are sent as empty strings.
            if (checkoutService.getOrder() != null && !DataHelper.isNullOrEmpty(checkoutService.getOrder().getId())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("order_id", checkoutService.getOrder() != null ? checkoutService.getOrder().getId() : "");
                map.put("service_provider_identifier", fulfillmentType.has("service_provider_identifier") && fulfillmentType.get("service_provider_identifier") != null && fulfillmentType.get("service_provider_identifier").isJsonPrimitive() ? fulfillmentType.get("service_provider_identifier").getAsString() : "");
                map.put("shipment_order_id", fulfillmentType.has("shipment_order_id") && fulfillmentType.get("shipment_order_id") != null && fulfillmentType.get("shipment_order_id").isJsonPrimitive() ? fulfillmentType.get("shipment_order_id").getAsString() : "");
                map.put("shipment_rate_id", fulfillmentType.has("shipment_rate_id") && fulfillmentType.get("shipment_rate_id") != null && fulfillmentType.get("shipment_rate_id").isJsonPrimitive() ? fulfillmentType.get("shipment_rate_id").getAsString() : "");

                hud.setLabel("Updating Shipping Rates");
                hud.show();
                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrderShipmentsRates( context.get(), map), success -> {
                    Theme.hudDismiss(hud);
                    if (shipmentsRatesUpdatedListener != null) {
                        shipmentsRatesUpdatedListener.onShipmentsRatesUpdated();
                    }
                }, throwable -> {
                    Theme.hudDismiss(hud);
                    CheckoutActivity.this.handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                });
            }
        }

        public void updateFulfillmentType(Tag fulfillmentType, FulfillmentTypeUpdatedListener fulfillmentTypeUpdatedListener) {
            // The context is held weakly. Once the activity is gone, the method returns without
            // changing the order or the preferences.
            if (context.get() == null) {
                return;
            }
            checkoutService.getOrder().setFulfillmentTypeId(fulfillmentType.getId());
            checkoutService.getOrder().setFulfillmentTypeIdentifier(fulfillmentType.getIdentifier());
            checkoutService.getOrder().setFulfillmentType(fulfillmentType);
            // The choice is stored in preferences before the order update and the network calls.
            // It stays saved even if the requests below fail.
            Preferences.setFulfillmentTypeId(CheckoutActivity.this, fulfillmentType.getId());
            updateOrderIfNeeded(
                    fulfillmentType,
                    // Order updated listener
                    order1 -> {
                        hud.setLabel(getResources().getString(R.string.hud_updating_fulfillment));
                        hud.show();
                        // Every source starts as an Observable.just(null) placeholder, so the zip
                        // always has eight inputs. A call that is not needed for this fulfillment
                        // type still emits, and its field is then set to null.
                        Observable<ShoppingLists> callGetShoppingList = Observable.just(null);
                        Observable<DeliveryAreaTypes> callGetDeliveryAreaTypes = Observable.just(null);
                        Observable<DeliveryAreas> callGetDeliveryAreas = Observable.just(null);
                        Observable<Regions> callGetRegions = Observable.just(null);
                        final Observable<Locations> callGetLocations = Observable.just(null);
                        final Observable<UserAddresses> callGetUserAddresses = Observable.just(null);

                        if (currentList != null) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("store_id", storeId);
                            params.put("fulfillment_type_id", fulfillmentType.getId());
                            params.put("id", currentList.getId());

                            callGetShoppingList = VelrivelServiceLists.getShoppingListWithId(context.get(), params);
                        }
                        // The delivery-only lookups run only when the identifier equals the
                        // delivery identifier resource. Any other type leaves them as
                        // placeholders.
                        if (fulfillmentType.getIdentifier().equals(getResources().getString(R.string.actual_delivery_identifier))) {
                            callGetDeliveryAreaTypes = VelrivelServiceReference.getDeliveryAreaTypes(context.get());
                            callGetDeliveryAreas = VelrivelServiceReference.getDeliveryAreas(context.get(), storeId);
                            callGetRegions = VelrivelServiceRegions.getRegions(context.get(), storeId);
                        }
                        final Observable<Locations> finalCallGetLocations;
                        if (fulfillmentType.getIdentifier().equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                            finalCallGetLocations = VelrivelServiceReference.getLocations(context.get(), storeId);
                        } else {
                            finalCallGetLocations = callGetLocations;
                        }
                        final Observable<UserAddresses> finalCallGetUserAddresses;
                        // Saved default delivery addresses are fetched only for signed-in
                        // checkout. A guest checkout gets null addresses.
                        if (!guestCheckoutEnabled) {
                            finalCallGetUserAddresses = VelrivelServiceUsers.getDefaultDeliveryUserAddresses(context.get());
                        } else {
                            finalCallGetUserAddresses = callGetUserAddresses;
                        }
                        // Zips exactly eight sources. The order of the arguments must match the
                        // object1 to object8 casts in the callback. Reordering either side puts
                        // the wrong type into a field and fails the cast.
                        subscriptionCall = NetworkRequest.asyncZipTaskForEight(
                                callGetShoppingList,
                                VelrivelServiceReference.getBaggingTypes(context.get(), storeId),
                                VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context.get(), "order_other_attribute", "other_attributes", null, storeId, fulfillmentType.getId()),
                                finalCallGetUserAddresses,
                                callGetDeliveryAreaTypes,
                                callGetDeliveryAreas,
                                callGetRegions,
                                finalCallGetLocations,
                                response -> {
                                    Theme.hudDismiss(hud);
                                    // Fields whose call was a placeholder are overwritten with
                                    // null here. Code reading deliveryAreas, regions, locations or
                                    // userAddresses must handle null for fulfillment types that
                                    // did not fetch them.
                                    ShoppingLists shoppingLists = (ShoppingLists) response.object1;
                                    baggingTypes = (BaggingTypes) response.object2;
                                    spcOrderOtherAttributes = (ServiceProviderConfigurations) response.object3;
                                    userAddresses = (UserAddresses) response.object4;
                                    deliveryAreaTypes = (DeliveryAreaTypes) response.object5;
                                    deliveryAreas = (DeliveryAreas) response.object6;
                                    regions = (Regions) response.object7;
                                    locations = (Locations) response.object8;
                                    // currentList is replaced only when a non-empty list comes
                                    // back. A null or empty result keeps the previous list rather
                                    // than clearing it.
                                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                        currentList = shoppingLists.getItems().get(0);
                                    }
                                    // The listener is called only on success. On error, the caller
                                    // gets only the alert dialog.
                                    fulfillmentTypeUpdatedListener.onFulfillmentTypeUpdated();
                                }, throwable -> {
                                    // The HUD is dismissed on both the success path and the error
                                    // path, so a failed request does not leave it on screen.
                                    Theme.hudDismiss(hud);
                                    CheckoutActivity.this.handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                                });
                    }
            );
        }

        public void updateFulfillmentTypesViews() {
            if (context.get() == null) {
                return;
            }
            // The group is cleared first so repeated calls rebuild the buttons instead of
            // appending duplicates.
            radio_fulfillment_types.removeAllViews();
            List<Tag> fulfillmentTypeList = fulfillmentTypes.getItems();
            // Sorts the list returned by getItems in place by ascending sequence, so the buttons
            // appear in sequence order.
            Collections.sort(fulfillmentTypeList, (fulfillmentType1, fulfillmentType2) -> fulfillmentType1.getSequence().compareTo(fulfillmentType2.getSequence()));
            if (fulfillmentTypeList.size() > 0) {
                for (int i = 0; i < fulfillmentTypeList.size(); i++) {
                    Tag fulfillmentType = fulfillmentTypeList.get(i);

                    int paddingTop = getResources().getDimensionPixelSize(R.dimen.fp_margin_16);
                    RadioButton radioButton = new RadioButton(context.get());
                    radioButton.setText(fulfillmentType.getName());
                    radioButton.setPadding(0, paddingTop, 0, paddingTop);
                    // The whole Tag is attached to the button under tag_fulfillment_type, so a
                    // checked button can be mapped back to its fulfillment type.
                    radioButton.setTag(R.id.tag_fulfillment_type, fulfillmentType);
                    radio_fulfillment_types.addView(radioButton);
                }
            }
        }

        /**
         * When show is true, the payment section and the place-order button replace the continue
         * button, and the payment step is tinted with the primary color. When false, the reverse
         * happens and the step is tinted gray.
         */
        private void togglePaymentSteps(boolean show) {
            if (show) {
                btn_continue.setVisibility(View.GONE);
                l_payment_types.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                step_payment.setBackgroundTintList(ColorStateList.valueOf(Theme.primaryColor));
            } else {
                btn_continue.setVisibility(View.VISIBLE);
                l_payment_types.setVisibility(View.GONE);
                btn_place_order.setVisibility(View.GONE);
                step_payment.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGray)));
            }
        }

        public void updateShipmentsRatesViews(final JsonObject jShipmentsRates, final ShipmentsRatesViewUpdatedListener shipmentsRatesViewUpdatedListener) {
            if (context.get() == null) {
                return;
            }
            // The rates section stays hidden unless items is a non-empty JSON array.
            l_shipping_rates.setVisibility(View.GONE);
            radio_shipments_rates.removeAllViews();

            boolean shipmentsRatesSelected = false;

            if (jShipmentsRates != null
                    && jShipmentsRates.isJsonObject()
                    && jShipmentsRates.has("items")
                    && jShipmentsRates.get("items") != null
                    && jShipmentsRates.get("items").isJsonArray()
                    && jShipmentsRates.get("items").getAsJsonArray() != null
                    && jShipmentsRates.get("items").getAsJsonArray().size() > 0
            ) {
                l_shipping_rates.setVisibility(View.VISIBLE);

                JsonArray jShipmentsRatesItems = jShipmentsRates.get("items").getAsJsonArray();
                // Carries over to the following rates until one sets "is_selected" again
                boolean isSelected = false;
                for (int i = 0; i < jShipmentsRatesItems.size(); i++) {
                    JsonObject jShipmentsRate = jShipmentsRatesItems.get(i).getAsJsonObject();
                    if (jShipmentsRate != null) {
                        // Joins the service, carrier and delivery-days label, skipping any that
                        // are missing. For example, "Express", "Post" and "2 days" become "Express
                        // Post 2 days".
                        String rateString = String.format("%s%s%s",
                                (jShipmentsRate.has("service") && jShipmentsRate.get("service") != null && jShipmentsRate.get("service").isJsonPrimitive()) ? String.format("%s ", jShipmentsRate.get("service").getAsString()) : "",
                                (jShipmentsRate.has("carrier") && jShipmentsRate.get("carrier") != null && jShipmentsRate.get("carrier").isJsonPrimitive()) ? String.format("%s ", jShipmentsRate.get("carrier").getAsString()) : "",
                                (jShipmentsRate.has("delivery_days_label") && jShipmentsRate.get("delivery_days_label") != null && jShipmentsRate.get("delivery_days_label").isJsonPrimitive()) ? jShipmentsRate.get("delivery_days_label").getAsString() : "");
                        if (jShipmentsRate.has("rate") && jShipmentsRate.get("rate") != null && jShipmentsRate.get("rate").isJsonPrimitive()) {
                            String shipmentsRatePrice;
                            // The currency symbol is prefixed only when a non-empty currency code
                            // is present. The symbol comes from java.util.Currency for the default
                            // locale.
                            if (jShipmentsRate.has("currency") && jShipmentsRate.get("currency") != null && jShipmentsRate.get("currency").isJsonPrimitive() && !DataHelper.isNullOrEmpty(jShipmentsRate.get("currency").getAsString())) {
                                String currency = "";
                                if (Currency.getInstance(jShipmentsRate.get("currency").getAsString()) != null) {
                                    currency = Currency.getInstance(jShipmentsRate.get("currency").getAsString()).getSymbol();
                                }
                                // The amount always uses Locale.US with two decimals, so the
                                // decimal separator is a dot. For example, rate 5 with USD gives
                                // "$5.00", and the label becomes "Express Post 2 days - $5.00".
                                shipmentsRatePrice = String.format("%s%s",
                                        currency,
                                        String.format(Locale.US, "%.2f", jShipmentsRate.get("rate").getAsDouble()));
                            } else {
                                // Without a currency code, only the number is shown, for example
                                // "5.00".
                                shipmentsRatePrice = String.format(Locale.US, "%.2f", jShipmentsRate.get("rate").getAsDouble());
                            }
                            rateString = String.format("%s - %s", rateString, shipmentsRatePrice);
                        }

                        if (jShipmentsRate.has("is_selected") && jShipmentsRate.get("is_selected") != null && jShipmentsRate.get("is_selected").isJsonPrimitive()) {
                            isSelected = jShipmentsRate.get("is_selected").getAsBoolean();
                        }

                        RadioButton radioButton = new RadioButton(context.get());
                        radioButton.setText(rateString);

                        // The raw rate JSON is kept on the button under tag_shipments_rates so the
                        // selected rate can be read back later.
                        radioButton.setTag(R.id.tag_shipments_rates, jShipmentsRate);

                        // The button id is the item's index in the items array. A null item is
                        // skipped without a button, so ids can have gaps and do not always match
                        // the child position in the group.
                        radioButton.setId(i);
                        // More than one rate can reach this point as checked because isSelected
                        // carries forward. Android's RadioGroup keeps a single checked child when
                        // a checked button is added, so the last checked one wins.
                        if (isSelected) {
                            radioButton.setChecked(true);
                        }

                        radio_shipments_rates.addView(radioButton);

                    }
                }
                // Reports only the value after the last item. For example, items with is_selected
                // true, absent, false give false, while true, absent, absent give true.
                shipmentsRatesSelected = isSelected;
            }
            // The listener is optional. When it is given, it is called even when no rates were
            // shown, and then it receives false.
            if (shipmentsRatesViewUpdatedListener != null) {
                shipmentsRatesViewUpdatedListener.onShipmentsRatesViewUpdated(shipmentsRatesSelected);
            }
        }

        /**
         * Holds the order being checked out and rebuilds the checkout screen around it. It reads and
         * writes the activity's views and fields directly.
         */
        // Refreshes the checkout screen for the order's fulfillment type
        public void updateFulfillmentTypeViews(final FulfillmentTypeViewUpdatedListener listener) {

            // Stop if the activity context is gone or the activity is closing, so no views or
            // fragment transactions are touched on a dead screen.
            if (context.get() == null || isFinishing()) {
                return;
            }

            togglePaymentSteps(isListDetailsActivity.equals("ListDetailsActivity"));

            Order order = checkoutService.getOrder();

            String fulfillmentTypeIdentifier = order.getFulfillmentTypeIdentifier();

            // Show bagging types for non digital items
            if (!order.isDigitalFulfillmentType() && baggingTypes != null && baggingTypes.getItems() != null && baggingTypes.getItems().size() > 0)
                l_bagging_types.setVisibility(View.VISIBLE);

            // Add Other Attributes Fragment
            if (otherAttributesFragment != null)
                getSupportFragmentManager().beginTransaction().remove(otherAttributesFragment).commit();

            // The fragment is only added when there are attributes to show. When the list is
            // empty, the old fragment is removed above and nothing replaces it.
            if (spcOrderOtherAttributes != null && spcOrderOtherAttributes.getItems() != null && spcOrderOtherAttributes.getItems().size() > 0) {
                otherAttributesFragment = OtherAttributesFragment.newInstance(spcOrderOtherAttributes, () -> Log.d("CheckoutActivity", "Other attribute callback"));
                getSupportFragmentManager().beginTransaction().add(R.id.l_other_attributes, otherAttributesFragment).commit();
            }

            String firstName = me != null && !DataHelper.isNullOrEmpty(me.getFirstName()) ? me.getFirstName() : "";
            String lastName = me != null && !DataHelper.isNullOrEmpty(me.getLastName()) ? me.getLastName() : "";
            // Fall back to the display name only when both parts are empty. Otherwise the parts
            // are joined with a space, so a first name of "Ann" with no last name gives "Ann "
            // with a trailing space. When me is null, the result is " ".
            String fullName = me != null && firstName.equals("") && lastName.equals("") ? me.getDisplayName() : firstName + " " + lastName;

            // Contact fields are prefilled only when the user has at least one saved address. The
            // cursor is moved to the end of each field.
            if ((userAddresses != null) && (userAddresses.getItems() != null && userAddresses.getItems().size() > 0)) {
                full_name.setText(fullName);
                full_name.setSelection(full_name.getText().length());
                email.setText(me != null ? me.getEmail() : "");
                email.setSelection(email.getText().length());
                // The phone number comes from the first saved address, not from the user profile.
                phone.setText((userAddresses.getItems().get(0).getPhone() != null ? userAddresses.getItems().get(0).getPhone() : ""));
                phone.setSelection(phone.getText().length());
                setPhoneCountryCode();
            }

            // for Checkout banner and Check the list
            slot = null;

            // The checkout banner source is checked before the list details source. If both flags
            // match, the banner slot wins.
            if (isProductShowcaseFragment.equals("ProductShowcaseFragment")) {
                slot = slotCheckoutBanner;
                setSlotsSelectionFromCheckoutBanner(slot);
            } else if (isListDetailsActivity.equals("ListDetailsActivity")) {
                slot = slotSavePayment;
                setSlotsSelectionFromSavePayment(slot);
            }  else {
                slots.setVisibility(View.GONE);
                selectSlotLayout.setVisibility(View.VISIBLE);
            }

            if (currentList != null) {
                String[] listWarnings = currentList.getWarnings();

                // Clear both warning containers before rebuilding them. Repeated calls would
                // otherwise show each warning more than once.
                warnings.setVisibility(View.GONE);
                warnings.removeAllViews();
                order_warnings.setVisibility(View.GONE);
                order_warnings.removeAllViews();

                if (listWarnings != null && listWarnings.length > 0) {
                    for (String listWarning : listWarnings) {

                        // Each warning is inflated twice, once for each container, because a
                        // single view can only have one parent.
                        TextView txtw = (TextView)getLayoutInflater().inflate(R.layout.warnings_text, null);
                        txtw.setText(DataHelper.markdownToHtml(listWarning));
                        txtw.setTextColor(getResources().getColor(R.color.colorWarning));
                        // The extracted URL is stored as the view's tag. Tapping the warning opens
                        // it in WebActivity only when a non-empty tag is present.
                        if (!DataHelper.extractUrl(listWarning).isEmpty())
                            txtw.setTag(DataHelper.extractUrl(listWarning));
                        txtw.setOnClickListener(v -> {
                            if (txtw.getTag() != null && !txtw.getTag().toString().isEmpty()) {
                                Intent intent = new Intent(CheckoutActivity.this, WebActivity.class);
                                intent.putExtra("appbartitle", "");
                                intent.putExtra("webviewurl", txtw.getTag().toString());
                                startActivityForResult(intent, 7);
                            }
                        });

                        warnings.addView(txtw);

                        // This is the second copy of the same warning, for order_warnings. It must
                        // stay in step with the copy above.
                        TextView txtw1 = (TextView)getLayoutInflater().inflate(R.layout.warnings_text, null);
                        txtw1.setText(DataHelper.markdownToHtml(listWarning));
                        txtw1.setTextColor(getResources().getColor(R.color.colorWarning));
                        if (!DataHelper.extractUrl(listWarning).isEmpty())
                            txtw1.setTag(DataHelper.extractUrl(listWarning));
                        txtw1.setOnClickListener(v -> {
                            if (txtw1.getTag() != null && !txtw1.getTag().toString().isEmpty()) {
                                Intent intent = new Intent(CheckoutActivity.this, WebActivity.class);
                                intent.putExtra("appbartitle", "");
                                intent.putExtra("webviewurl", txtw1.getTag().toString());
                                startActivityForResult(intent, 7);
                            }
                        });

                        order_warnings.addView(txtw1);
                    }

                    // Only one of the two containers is kept. The choice reads the visibility of
                    // l_slots as it stands now, before the block below sets it for this
                    // fulfillment type.
                    if (l_slots.getVisibility() == View.VISIBLE) {
                        order_warnings.removeAllViews();
                        warnings.setVisibility(View.VISIBLE);
                    } else {
                        warnings.removeAllViews();
                        order_warnings.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A mobile_shopper edit hides the slot section whatever the fulfillment type. In that
            // case zipcode_required keeps its earlier visibility.
            if (getEditOrderType().equals("mobile_shopper")) {
                l_slots.setVisibility(View.GONE);
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                l_slots.setVisibility(View.GONE);
                zipcode_required.setVisibility(View.VISIBLE);
            } else {
                l_slots.setVisibility(View.VISIBLE);
                zipcode_required.setVisibility(View.GONE);
            }

            // These blocks set per-type default texts. The reflective lookup further down may
            // replace paymentIntro. Identifiers that match none of these branches leave the
            // earlier texts unchanged.
            if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_pickup_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getPickUpFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getPickupPaymentCheckout());
                // Prefer the Markdown intro when it is present. Otherwise use the plain intro,
                // which is also passed through the Markdown converter.
                if (store.getPickupPaymentIntroMD() != null && !store.getPickupPaymentIntroMD().isEmpty())
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getPickupPaymentIntroMD()));
                else
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getPickUpPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getPickupBillingAddressIntroMd()));

            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_delivery_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getDeliveryFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getDeliveryPaymentCheckout());
                if (store.getDeliveryPaymentIntroMD() != null && !store.getDeliveryPaymentIntroMD().isEmpty())
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getDeliveryPaymentIntroMD()));
                else
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getDeliveryPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getDeliveryBillingAddressIntroMd()));

            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getDropOffFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getDropOffPaymentCheckout());
                paymentIntro.setText(store.getDropOffPaymentIntro());
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getDropOffBillingAddressIntroMd()));

            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getDropShipFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getDropShipPaymentCheckout());
                paymentIntro.setText(DataHelper.markdownToHtml(store.getDropShipPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getDropShipBillingAddressIntroMd()));
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_quick_order_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getQuickOrderFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getQuickOrderPaymentIntro());
                paymentIntro.setText(DataHelper.markdownToHtml(store.getQuickOrderPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getQuickOrderBillingAddressIntroMd()));
            }

            // Visibility is decided from the rendered text, so empty directions take no space.
            if (!DataHelper.isNullOrEmpty(fulfillment_directions.getText().toString()))
                fulfillment_directions.setVisibility(View.VISIBLE);
            else
                fulfillment_directions.setVisibility(View.GONE);

            // The getter name is built from the fulfillment name with spaces and hyphens removed.
            // For example, "Drop-Off" gives getDropOffPaymentIntro and getDropOffPaymentSummary.
            if (!DataHelper.isNullOrEmpty(order.getFulfillment())) {
                try {
                    // This replaces any intro set by the branches above.
                    String fulfillment_payment_intro = (String) store.getClass().getMethod("get"+order.getFulfillment().replace(" ", "").replace("-", "")+"PaymentIntro") .invoke(store);
                    paymentIntro.setText(DataHelper.markdownToHtml(fulfillment_payment_intro));

                    String fulfillment_payment_summary = (String) store.getClass().getMethod("get"+order.getFulfillment().replace(" ", "").replace("-", "")+"PaymentSummary") .invoke(store);
                    paymentSummary.setText(fulfillment_payment_summary);

                    String pricingDisclaimer = DataHelper.getPricingDisclaimer(context.get(), order);
                    disclaimer.setText(pricingDisclaimer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Visibility must be set after all text assignments, including the reflective ones, so
            // each view matches its final text.
            paymentCheckout.setVisibility(DataHelper.isNullOrEmpty(paymentCheckout.getText().toString()) ? View.GONE : View.VISIBLE);
            paymentIntro.setVisibility(DataHelper.isNullOrEmpty(paymentIntro.getText().toString()) ? View.GONE : View.VISIBLE);
            paymentSummary.setVisibility(DataHelper.isNullOrEmpty(paymentSummary.getText().toString()) ? View.GONE : View.VISIBLE);
            disclaimer.setVisibility(DataHelper.isNullOrEmpty(disclaimer.getText().toString()) ? View.GONE : View.VISIBLE);
            billingAddressIntro.setVisibility(DataHelper.isNullOrEmpty(billingAddressIntro.getText().toString()) ? View.GONE : View.VISIBLE);

            if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_pickup_identifier))) {
                l_address.setVisibility(View.GONE);
                l_location.setVisibility(View.GONE);
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_delivery_identifier)) ||
                    fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                l_address.setVisibility(View.VISIBLE);
                l_location.setVisibility(View.GONE);

                // Drop ship hides email and phone. Only the other branch hides the country row
                // here; l_country is hidden again further down for both types.
                if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                    l_email.setVisibility(View.GONE);
                    l_phone.setVisibility(View.GONE);
                } else {
                    l_email.setVisibility(View.VISIBLE);
                    l_phone.setVisibility(View.VISIBLE);
                    l_country.setVisibility(View.GONE);
                }

                // A saved place address takes precedence over the address book. It fills the form
                // only when address_1 is non-empty.
                String place_address_1 = Preferences.getValue(context.get(), "place.address_1");
                if (!DataHelper.isNullOrEmpty(place_address_1)) {
                    address1.setText(place_address_1);
                    city.setText(Preferences.getValue(context.get(), "place.city"));
                    state.setText(Preferences.getValue(context.get(), "place.state"));
                    zipcode.setText(Preferences.getValue(context.get(), "place.postal_code"));
                } else if ((userAddresses != null) && (userAddresses.getItems() != null && userAddresses.getItems().size() > 0)) {
                    // Without a saved place, the first address book entry is selected and copied
                    // into the fields.
                    userAddress = userAddresses.getItems().get(0);
                    setUserAddressfields(userAddress); }

                // Delivery areas are listed only when both the areas and their types were loaded.
                if (((deliveryAreas != null) && (deliveryAreas.getItems() != null && deliveryAreas.getItems().size() > 0)) &&
                        (deliveryAreaTypes != null && deliveryAreaTypes.getItems() != null && deliveryAreaTypes.getItems().size() > 0)) {
                    // Type ids start empty. A type missing from the response then matches no area
                    // whose type id is non-empty.
                    String type_id_postal_code = "";
                    String type_id_radius = "";
                    String type_id_custom_area = "";
                    for (DeliveryAreaType deliveryAreaType : deliveryAreaTypes.getItems()) {

                        if (deliveryAreaType != null && deliveryAreaType.getIdentifier().equals(getResources().getString(R.string.postal_code_identifier))) {
                            type_id_postal_code = deliveryAreaType.getId();
                        } else if (deliveryAreaType != null && deliveryAreaType.getIdentifier().equals(getResources().getString(R.string.radius_identifier))) {
                            type_id_radius = deliveryAreaType.getId();
                        } else if (deliveryAreaType != null && deliveryAreaType.getIdentifier().equals(getResources().getString(R.string.custom_area_identifier))) {
                            type_id_custom_area = deliveryAreaType.getId();
                        } else
                            Log.w("com.velrivel.android", "Invalid delivery area type");
                    }

                    List<String> strings = new ArrayList<>();
                    for (DeliveryArea deliveryArea: deliveryAreas.getItems()) {
                        // Areas without a type id are skipped. Postal code areas show their code;
                        // radius and custom areas show their name.
                        if (deliveryArea.getTypeId() == null) continue;
                        String deliveryAreaTypeId = deliveryArea.getTypeId().toString();

                        if (!DataHelper.isNullOrEmpty(deliveryArea.getPostalCode()) && deliveryAreaTypeId.equals(type_id_postal_code))
                            strings.add(deliveryArea.getPostalCode());
                        else if (!DataHelper.isNullOrEmpty(deliveryArea.getName()) && (deliveryAreaTypeId.equals(type_id_radius) || deliveryAreaTypeId.equals(type_id_custom_area)))
                            strings.add(deliveryArea.getName());
                        else
                            Log.w("com.velrivel.android", "Invalid delivery area");
                    }
                    // The joined text, such as "12345, Downtown", is set whenever there are
                    // entries. The label and text are made visible only when the store
                    // configuration allows it.
                    if (strings.size() > 0) {
                        textDeliveryAreas.setText(TextUtils.join(", ", strings));
                        if (storeConfiguration.displayDeliveryAreas()) {
                            labelDeliveryAreas.setVisibility(View.VISIBLE);
                            textDeliveryAreas.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Default to the standard address rows with country and safe place hidden. The
                // fulfillment type config below may narrow this.
                l_address1.setVisibility(View.VISIBLE);
                l_address2.setVisibility(View.VISIBLE);
                l_city.setVisibility(View.VISIBLE);
                l_state.setVisibility(View.VISIBLE);
                l_zipcode.setVisibility(View.VISIBLE);
                l_country.setVisibility(View.GONE);
                safe_place.setVisibility(View.GONE);

                Tag tag = fulfillmentTypes.findByIdentifier(fulfillmentTypeIdentifier);
                if (tag != null) {
                    JsonArray fulfillmentAddressFields = new JsonArray();
                    JsonObject f = tag.getJson();
                    if (f!= null && f.has("config")) {
                        JsonObject config = f.getAsJsonObject("config");
                        if (config != null) {
                            if (config.has("fulfillment_address_fields")) {
                                fulfillmentAddressFields = config.getAsJsonArray("fulfillment_address_fields");
                                // The country is locked to "United States" only when the config
                                // also lists address fields.
                                if (config.has("no_international_deliveries") && config.get("no_international_deliveries").getAsBoolean()) {
                                    country.setText("United States");
                                    country.setEnabled(false);
                                    country.setClickable(false);
                                }
                            }
                            if (config.has("fulfillment_address_from_address_book")) {
                                // isSelectableAddress is a field. When the config lacks this key,
                                // it keeps the value from an earlier call.
                                isSelectableAddress = config.get("fulfillment_address_from_address_book").getAsBoolean();
                                Boolean isAddress = (userAddresses != null) && (userAddresses.getItems() != null && userAddresses.getItems().size() > 0);
                                // Address book selection replaces the manual address rows only for
                                // signed-in users who have at least one saved address.
                                if (isSelectableAddress && !Preferences.getGuestLogin(context.get()) && isAddress) {
                                    selected_address_book.setVisibility(View.VISIBLE);
                                    l_address1.setVisibility(View.GONE);
                                    l_address2.setVisibility(View.GONE);
                                    l_city.setVisibility(View.GONE);
                                    l_state.setVisibility(View.GONE);
                                    l_zipcode.setVisibility(View.GONE);
                                    l_country.setVisibility(View.GONE);
                                }
                                if (Preferences.getGuestLogin(context.get())) {
                                    address_book.setVisibility(View.GONE); }
                            }
                            if (config.has("ok_to_leave_order_at_door")) {
                                boolean ok_to_leave_order_at_door = config.get("ok_to_leave_order_at_door").getAsBoolean();
                                // A missing default counts as false, so the switch starts
                                // unchecked.
                                boolean ok_to_leave_order_at_door_default = config.has("ok_to_leave_order_at_door_default") && config.get("ok_to_leave_order_at_door_default").getAsBoolean();
                                safe_place.setChecked(ok_to_leave_order_at_door_default);
                                if (config.has("ok_to_leave_order_at_door"))
                                    safe_place.setClickable(config.get("ok_to_leave_order_at_door").getAsBoolean());
                                else
                                    safe_place.setClickable(false);
                                // The switch is shown only when the config allows leaving the
                                // order at the door.
                                safe_place.setVisibility(ok_to_leave_order_at_door ? View.VISIBLE : View.GONE);
                            }
                        }
                    }

                    // When the config lists address fields and address book selection is off,
                    // every row is hidden first. Only the listed rows are shown again, with
                    // optional custom labels.
                    if (!isSelectableAddress && fulfillmentAddressFields.size() > 0) {
                        l_address1.setVisibility(View.GONE);
                        l_address2.setVisibility(View.GONE);
                        l_city.setVisibility(View.GONE);
                        l_state.setVisibility(View.GONE);
                        l_zipcode.setVisibility(View.GONE);
                        l_country.setVisibility(View.GONE);

                        for (int i = 0; i < fulfillmentAddressFields.size(); i++) {

                            // Each entry is expected to be a JSON object. A missing identifier or
                            // label is treated as an empty string.
                            JsonObject fulfillmentAddressField = fulfillmentAddressFields.get(i).getAsJsonObject();

                            String identifier = "";
                            String label = "";

                            if (fulfillmentAddressField.has("identifier"))
                                identifier = fulfillmentAddressField.get("identifier").getAsString();

                            if (fulfillmentAddressField.has("label"))
                                label = fulfillmentAddressField.get("label").getAsString();

                            // Unknown or empty identifiers are logged and their rows stay hidden.
                            switch (identifier){
                                case "fulfillment_address_1":
                                    l_address1.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        address1_label.setText(label);
                                    break;
                                case "fulfillment_address_2":
                                    l_address2.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        address2_label.setText(label);
                                    break;
                                case "fulfillment_city":
                                    l_city.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        city_label.setText(label);
                                    break;
                                case "fulfillment_state":
                                    l_state.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        state_label.setText(label);
                                    break;
                                case "fulfillment_postal_code":
                                    l_zipcode.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        zipcode_label.setText(label);
                                    break;
                                case "fulfillment_country":
                                    l_country.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        country_label.setText(label);
                                    break;
                                default:
                                    Log.d("CheckoutActivity", "Invalid fulfillment address identifier");
                            }
                        }
                    }
                }
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                l_address.setVisibility(View.GONE);
                l_location.setVisibility(View.VISIBLE);
                // The drop-off title comes from the fulfillment type config label when one is
                // present.
                if (order.getFulfillmentType() != null && order.getFulfillmentType().getConfig() != null && order.getFulfillmentType().getConfig().has("label"))
                    titleDropOffLocation.setText(order.getFulfillmentType().getConfig().get("label").getAsString());

                if (locations != null && (locations.getItems() != null && locations.getItems().size() > 0)) {
                    // The first location is preselected.
                    location = locations.getItems().get(0);
                    setLocationSelection(location);
                }
            }

            // The step numbers depend on which sections are shown. A mobile_shopper edit skips the
            // slot step. A visible shipping rates section adds one step to the count.
            if (getEditOrderType().equals("mobile_shopper")) {
                step_payment.setText("2");
                step_summary.setText("3");
            } else if (l_shipping_rates.getVisibility() == View.VISIBLE) {
                step_payment.setText("4");
                step_review_order.setText("5");
                step_summary.setText("6");
            } else {
                step_payment.setText("3");
                step_review_order.setText("4");
                step_summary.setText("5");
            }

            // An edit order flow relabels the place order button as update.
            if (intent != null && intent.hasExtra("editordertype"))
                btn_place_order.setText(getResources().getString(R.string.btn_update_order));

            // A list details checkout continues the order automatically, once the views have been
            // set up.
            if (isListDetailsActivity.equals("ListDetailsActivity")) {
                checkoutService.continueOrder();
            }

            // The listener is notified last, after every view has been updated.
            if (listener != null) {
                listener.onFulfillmentTypeViewUpdated();
            }
        }
        
        private void setPhoneCountryCode()
        {
        	// Only the first saved address is used, so userAddresses must hold at least one item
        	// when this runs. If that address has no country code, the default phone code is shown
        	// instead.
        	if(userAddresses.getItems().get(0).getCountry_code() != null)
        	{
        		strCountryCode = userAddresses.getItems().get(0).getCountry_code();
        		
        		String strCountryFlag = DataHelper.countryToEmojiCode(strCountryCode);
				
				// There is no break, so if several entries share the country code, the last one
				// wins. If none match, the previous strPhoneCountryCode is kept.
				for (int i = 0; i < countriesList.size(); i++) 
				{					
					if (countriesList.get(i).getAsJsonObject().get("country_code").getAsString().equals(strCountryCode)) 
					{
						strPhoneCountryCode = countriesList.get(i).getAsJsonObject().get("phone_country_code").getAsString();
					}
				}
        		
        		phoneCountryCode.setText(String.format("%s %s", strCountryFlag, strPhoneCountryCode));		
			}
        	else 
        	{
        		defaultPhoneCountryCode();
			}
		}
    	
        private void onFulfillmentTypeChanged(RadioGroup radioGroup, int checkedId) {


            RadioButton button = radioGroup.findViewById(checkedId);
            Tag tag = (Tag) button.getTag(R.id.tag_fulfillment_type);
            // The choice is saved before the finishing check, so it persists even if the activity
            // is closing.
            Preferences.setTagsfulFillmentType(CheckoutActivity.this,tag);

            // If Activity is finishing, exit method.
            if (isFinishing()) {
                return;
            }

            if(!getEditOrderType().equals("MOBILE_SCAN_N_GO"))
            {
                // The payment section is hidden only for in-lane self pickup. For scan-and-go
                // orders its visibility is left unchanged.
                l_payment.setVisibility(!DataHelper.isNullOrEmpty(tag.getIdentifier()) && tag.getIdentifier().equals("self_in_lane_pickup") ? View.GONE : View.VISIBLE);
            }

            // These steps are nested callbacks, so each one starts only after the previous one has
            // finished. The fulfillment type is saved first, then shipping rates are loaded, then
            // the views are rebuilt. Only after that are the slot, summary and continue steps run
            // against the updated order.
            updateFulfillmentType(tag, () -> updateShippingRates(tag, () -> updateFulfillmentTypeViews(() -> {
                updateSlotSelectionViews(tag);
                updateSummaryViews();
                continueIfNeeded();
                breinifyEventModifiedCart(tag);

                scanNGoViews();
            })));

        }

        private void scanNGoViews() {

            if(!checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO"))
                return;

            // This moves scan-and-go past the first step automatically. The step labels are
            // renumbered because the promo and review sections are hidden.
            btn_continue.callOnClick();
            l_promo.setVisibility(View.GONE);
            l_review.setVisibility(View.GONE);
            step_payment.setText("1");
            step_summary.setText("2");
        }

        private void breinifyEventModifiedCart(Tag tag) {
            if (identifierBreinify.equals("breinify")) {
                // The cart total comes from the first shopping list, so this needs shoppingLists
                // to be loaded and non-empty.
                BreinifyEventManager.userEventTrackingModifiedCart(context.get(), store, initialProduct, shoppingLists.getItems().get(0).getItemTotal(), tag.getIdentifier(), productIds, productQuantitys);
            }
        }

        private void onShipmentsRatesChanged(RadioGroup radioGroup, int checkedId) {
            RadioButton button = radioGroup.findViewById(checkedId);
            // The checked id can belong to a button that is not in this group, for example -1 when
            // the group is cleared.
            if (button == null) {
                return;
            }
            updateShipmentsRate((JsonObject) button.getTag(R.id.tag_shipments_rates), 
                    () -> refreshOrder(order -> updateList(list -> {
                        updateSummaryViews();
                        updatePaymentTypes(this::updatePaymentTypesViews);
                    }))
            );
        }

        private void onPaymentTypeChanged(RadioGroup radioGroup, int checkedId) {
            RadioButton button = radioGroup.findViewById(checkedId);
            Tag paymentType = (Tag) button.getTag(R.id.tag_payment_type);
            updatePaymentType(paymentType, this::updatePaymentTypeViews);
        }


        /**
         * Returns the amount that can be captured for the selected payment type. It is the payment
         * type's "max_transaction_amount", capped at the order total. If the payment type has no
         * positive maximum, this stays 0.00 and the order total is never used, because no positive
         * total is below zero. For example, a maximum of 50.00 with a total of 32.10 gives 32.10,
         * and a total of 80.00 gives 50.00.
         */
        private Double getMaxCapturableAmount(String orderTotal) {
            Double maxCapturableAmount = 0.00;
            JsonObject obj = selectedPaymentType.getJson();
            if (obj != null && obj.has("max_transaction_amount")) {
            	Double maxCapturableAmountRaw = DataHelper.currencyToDouble(DataHelper.getCurrencyCode(currency), obj.get("max_transaction_amount").getAsString());
                maxCapturableAmount = maxCapturableAmountRaw > 0.00 ? maxCapturableAmountRaw : maxCapturableAmount;
            }

        	Double orderTotalFormated = DataHelper.currencyToDouble(DataHelper.getCurrencyCode(currency), orderTotal);
            // The total replaces the maximum only when it is positive and strictly smaller. A zero
            // or unparsable total leaves the maximum in place.
            maxCapturableAmount = orderTotalFormated > 0.00 && orderTotalFormated < maxCapturableAmount ? orderTotalFormated : maxCapturableAmount;

            return maxCapturableAmount;
        }

        private void updateShippingRates(Tag tag, ShippingRatesListener listener) {
            if (context.get() == null) {
                return;
            }
            if (tag == null) {
                if (listener != null) {
                    listener.onUpdated();
                }
                return;
            }
            shipping_rates_error.setVisibility(View.GONE);
            // Only drop ship has shipping rates.
            if (!tag.getIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                if (listener != null) {
                    listener.onUpdated();
                }
                return;
            }
            // For drop ship, the listener can be called twice: once here when validation returns a
            // non-empty result, and again after the shipment rates load. Callers must tolerate the
            // repeat, since onFulfillmentTypeChanged re-runs the whole view refresh chain each
            // time.
            checkoutService.validateAddress(isValid -> {
                if(!DataHelper.isNullOrEmpty(isValid)) {
                    if(listener != null) {
                        listener.onUpdated();
                    }
                }
                // This runs whether or not validation passed. The order has to exist and the list
                // must be refreshed before shipment rates can be requested for it.
                checkoutService.createOrderIfNeeded(order -> checkoutService.updateList(list -> {
                    checkoutService.updateSummaryViews();
                    checkoutService.getOrderShipmentsRates(() -> {
                        if (listener != null) {
                            listener.onUpdated();
                        }
                    });
                }));
            });
        }

        private void getStoreSlots(StoreSlotsListener listener) {
            if (context.get() == null) {
                return;
            }

            // Digital fulfillment has no time slots. Any listener is never called in that case, so
            // callers waiting on it do not continue.
            if (order.isDigitalFulfillmentType()) {
                return;
            }

            hud.setLabel(getResources().getString(R.string.hud_getting_av_time));
            hud.show();

            // This reads the order's current fulfillment type, which must already have been set by
            // updateFulfillmentType for the slot filters below to be correct.
            final String identifier = checkoutService.getOrder().getFulfillmentTypeIdentifier();

            HashMap<String, String> options = new Params<>(context.get());
            options.put("store_id", storeId);
            if(!DataHelper.isNullOrEmpty(checkoutService.getOrder().getFulfillmentTypeId())){
                options.put("fulfillment_type_id", checkoutService.getOrder().getFulfillmentTypeId());
            }
            options.put("is_available", "true");
            if (identifier.equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                // For drop-off without a chosen location, an empty location_id is still sent.
                options.put("location_id", location != null ? location.getId() : "");
            }
            if (Preferences.getEditOrder(context.get()) != null) {
                options.put("for_order_id", Preferences.getEditOrder(context.get()).getId());
            }
            if (currentList != null) {
                options.put("for_shopping_list_id", currentList.getId());
            }
            if (identifier.equals(getResources().getString(R.string.actual_delivery_identifier))) {
                // A saved address is sent in full. Typed fields are sent only when their row is
                // visible and non-empty, so hidden or blank fields are left out of the request.
                if (isSelectableAddress){
                    options.put("delivery_address_1", userAddress.getAddress1());
                    options.put("delivery_address_2", userAddress.getAddress2());
                    options.put("delivery_state", userAddress.getState());
                    options.put("delivery_city", userAddress.getCity());
                    options.put("delivery_postal_code", userAddress.getPostalCode());
                }else {
                    if (l_address1.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address1.getText().toString())) {
                        options.put("delivery_address_1", address1.getText().toString());
                    }
                    if (l_address2.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address2.getText().toString())) {
                        options.put("delivery_address_2", address2.getText().toString());
                    }
                    if (l_state.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(state.getText().toString())) {
                        options.put("delivery_state", state.getText().toString());
                    }
                    if (l_city.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(city.getText().toString())) {
                        options.put("delivery_city", city.getText().toString());
                    }
                    if (l_zipcode.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(zipcode.getText().toString())) {
                        options.put("delivery_postal_code", zipcode.getText().toString());
                    }
                    if (l_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(country.getText().toString())) {
                        options.put("delivery_country", country.getText().toString());
                    }
                }
            }
            // The subscription is kept in a field so it can be referenced later. The HUD is
            // dismissed on both success and error. On error the listener receives null.
            subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoreSlots(context.get(), options),
                    storeSlots -> {
                        Theme.hudDismiss(hud);
                        if (listener != null) {
                            listener.onLoaded(storeSlots);
                        }
                    }, throwable -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(throwable);
                        if (listener != null) {
                            listener.onLoaded(null);
                        }
                    });
        }

        /**
         * This applies only when editing an existing order. Mobile shopper orders continue at
         * once. For other orders, the previous slot is reselected if it is still available, and
         * "details" orders stay on the checkout screen.
         */
        private void continueIfNeeded() {
            if (context.get() == null) {
                return;
            }
            Order editOrder = Preferences.getEditOrder(context.get());
            if (editOrder == null) {
                return;
            }
            final String editOrderType = getEditOrderType();
            if (editOrderType.equals("mobile_shopper")) {
                continueOrder();
                return;
            }
            StoreSlot orderSlot = editOrder.getOrderSlot();
            if (orderSlot == null || DataHelper.isNullOrEmpty(orderSlot.getStoreSlotId())) {
                return;
            }

            getStoreSlots(storeSlots -> {
                if (storeSlots == null || storeSlots.getItems() == null) {
                    return;
                }
                StoreSlot selectedSlot = null;
                for (int i = 0; i < storeSlots.getItems().size(); i++) {
                    final StoreSlot storeSlot = storeSlots.getItems().get(i);
                    // A slot without an id stops the whole search, not just this entry, so later
                    // slots are never compared.
                    if (DataHelper.isNullOrEmpty(storeSlot.getStoreSlotId())) {
                        return;
                    }
                    if (storeSlot.getStoreSlotId().equals(orderSlot.getStoreSlotId())) {
                        selectedSlot = storeSlot;
                        break;
                    }
                }
                if (selectedSlot == null) {
                    return;
                }
                // When this screen is opened from the showcase or the list details, the slot
                // passed in from there replaces the matched one. The match only confirms that the
                // order's old slot still exists.
                if (isProductShowcaseFragment.equals("ProductShowcaseFragment"))
                {
                    selectedSlot = slotCheckoutBanner;
                    setSlotsSelectionFromCheckoutBanner(selectedSlot);
                }
                else if (isListDetailsActivity.equals("ListDetailsActivity"))
                {
                    selectedSlot = slotSavePayment;
                    setSlotsSelectionFromSavePayment(selectedSlot);
                }
                else
                    setSlotSelection(selectedSlot);

                // Every edit type except "details" moves straight on to the next step.
                switch (editOrderType) {
                    case "details": {
                        break;
                    }
                    default: {
                        continueOrder();
                        break;
                    }
                }
            });
        }

        private void onSlotSelectionChanged(RadioGroup group, int checkedId) {
            RadioButton button = group.findViewById(checkedId);
            if (button == null) {
                return;
            }
            // Buttons without a fulfillment type config are ignored, so the slot layout keeps its
            // previous visibility.
            JsonObject fulfillmentTypeConfig = (JsonObject) button.getTag(R.id.tag_fulfillment_type_config);
            if(fulfillmentTypeConfig == null) {
                return;
            }
            if (fulfillmentTypeConfig.has("identifier") && !DataHelper.isNullOrEmpty(fulfillmentTypeConfig.get("identifier").getAsString())) {
                // An "asap" slot, or arriving from the list details, needs no explicit slot
                // choice, so the selector is hidden.
                if ("asap".equals(fulfillmentTypeConfig.get("identifier").getAsString()) || isListDetailsActivity.equals("ListDetailsActivity")) {
                    selectSlotLayout.setVisibility(View.GONE);
                } else {
                    selectSlotLayout.setVisibility(View.VISIBLE);
                }
            }
            // The instructions are shown but never hidden here. Text from an earlier selection
            // stays visible if the new config has no instruction.
            if (fulfillmentTypeConfig.has("instruction") && !DataHelper.isNullOrEmpty(fulfillmentTypeConfig.get("instruction").getAsString())) {
                slot_selection_instructions.setText(fulfillmentTypeConfig.get("instruction").getAsString());
                slot_selection_instructions.setVisibility(View.VISIBLE);
            }
        }

        // Falls back to "default" when the fulfillment type has no slot selection mode.
        private String getSlotSelectionMode(Tag fulfillmentType) {
            // Each step checks the next level exists and has the expected JSON kind, so that a
            // malformed config falls back instead of throwing.
            if (fulfillmentType == null ||
                    fulfillmentType.getConfig() == null ||
                    !fulfillmentType.getConfig().has("slot_selection") ||
                    fulfillmentType.getConfig().get("slot_selection") == null ||
                    !fulfillmentType.getConfig().get("slot_selection").isJsonObject() ||
                    fulfillmentType.getConfig().get("slot_selection").getAsJsonObject() == null ||
                    !fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().has("mode") ||
                    fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().get("mode") == null ||
                    !fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().get("mode").isJsonPrimitive()) {
                return "default";
            }
            return fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().get("mode").getAsString();
        }

        /**
         * Holds a weak context reference, so callbacks arriving after the activity is gone can detect
         * it and do nothing.
         */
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
}  // CheckoutActivity
