/*
 * Builds a scrollable "more" menu and routes each tap to another screen. When the view is created,
 * the fragment reads its arguments and the stored configuration. It then picks a logo from the
 * store-configuration JSON and adds rows in a fixed order: the built-in menu keys passed in the
 * arguments, any product-recommendation carousel groups, and any configured links, followed by the
 * sign-in/sign-out buttons. Taps start activities with request codes, and onActivityResult sends
 * returned shopping lists or the newly chosen store back to MainActivity. The scan-and-go entry
 * looks up the latest past order and either offers to resume it in a dialog or starts a fresh
 * session.
 */
package com.velrivel.android.consumer.fragments.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.AccountActivity;
import com.velrivel.android.consumer.AddressActivity;
import com.velrivel.android.consumer.BarcodeActivity;
import com.velrivel.android.consumer.CouponsActivity;
import com.velrivel.android.consumer.CouponsShowcaseActivity;
import com.velrivel.android.consumer.DigitalReceiptsActivity;
import com.velrivel.android.consumer.EBTBalanceCheckActivity;
import com.velrivel.android.consumer.FavoritesActivity;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.FuelRewardsHistory;
import com.velrivel.android.consumer.GiftCardCheckActivity;
import com.velrivel.android.consumer.ListsActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.PastOrdersActivity;
import com.velrivel.android.consumer.PaymentMethodsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RecipesActivity;
import com.velrivel.android.consumer.ReorderActivity;
import com.velrivel.android.consumer.RewardsDcrPosActivity;
import com.velrivel.android.consumer.RewardsHistoryActivity;
import com.velrivel.android.consumer.RewardsTabActivity;
import com.velrivel.android.consumer.ScanGoPrompt;
import com.velrivel.android.consumer.ScannerHolder;
import com.velrivel.android.consumer.WebActivity;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.databinding.DialogMaterialBinding;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.BreinifyEventManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.services.StoreService;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreMenuItemsFragment extends Fragment implements FragmentCommunication {
    /**
     * Request codes that onActivityResult uses to tell the launched screens apart.
     * REORDER_VIEW_CODE and LISTS_VIEW_CODE share the value 2, so a result from ListsActivity is
     * handled by the reorder branch. The address-book screen reuses PAST_ORDERS_CODE.
     */
    private static final int REORDER_VIEW_CODE = 2;
    private static final int SCAN_VIEW_CODE = 12;
    private static final int LOC_REQUEST_CODE = 3;
    private static final int PAST_ORDERS_CODE = 5;
    private static final int LISTS_VIEW_CODE = 2;
    private static final int FAVORITES_VIEW_CODE = 4;
    private static final int BARCODE_VIEW_CODE = 9;
    private static final int COUPONS_REQUEST_CODE = 11;
    private static final int REWARDS_HISTORY_CODE = 7;
    private static final int ACCOUNT_REQUEST_CODE = 8;
    private static final int WEB_VIEW_CODE = 6;
    private static final int DIGITAL_RECEIPTS = 18;
    private static final int GIFT_CARD_CHECK_CODE = 17;
    private static final int RECIPE_ACTIVITY = 13;
    private static final int PRODUCTS_SHOWCASE_CODE = 14;
    private static final int CAROUSEL_SHOWCASE_CODE = 16;
    private static final int SPECIAL_OFFERS_CODE = 15;
    /**
     * Weak reference to the hosting activity, assigned at the start of onCreateView. Every
     * mContext.get() call in setupView, the click handlers and the scan-and-go flow relies on
     * onCreateView having run first.
     */
    private WeakReference<Context> mContext;
    private StoreService storeService;
    /**
     * Fulfillment tag taken from the arguments. Its ID filters the past-order query in
     * searchOrdersScanGo, and the tag is passed on to existingOrder when a matching order is
     * found.
     */
    private Tag fulfillmentType;
    private Configuration storeConfiguration;
    private ShoppingLists shoppingLists;
    private Me me;
    /**
     * Reward provider identifier from the arguments. The value "dcr_pos_rewards_v2" selects
     * RewardsDcrPosActivity for the rewards row; any other value, including null, selects
     * RewardsTabActivity.
     */
    private String rewardIdentifier;
    /**
     * Taken from the arguments. When true, choosing the qrscanner row clears the geofence
     * preference before the order search. existingOrder has a parameter of the same name that
     * hides this field inside that method.
     */
    private boolean requireQrCodeScan;
    private String storeId;
    /**
     * Checkout settings parsed from the "checkOutconfig" argument string. Only
     * "order_retrieval_time_in_minutes" is read, in checkIfOrderShouldBeRetrieved.
     */
    private JsonObject checkOutconfig;
    /**
     * Starts as an empty object and is replaced by the parsed carousel_groups when
     * product-recommendation config is present. Its serialized form goes into each carousel row's
     * intent.
     */
    private JSONObject carouselGroups = new JSONObject();
    /**
     * Computed in onCreateView from spcStoreProductRecommendation and passed to LocationsActivity.
     * Starts as an empty string.
     */
    private String identifierBreinify = "";
    private String identifierAldabex = "";
    /**
     * Set only when both the shopping-list and product-recommendation parcelables are in the
     * arguments; otherwise it stays null when BreinifyEventManager reads it.
     */
    private ServiceProviderConfigurations spcStoreProductRecommendation;
    /**
     * Holds the ButterKnife bindings created in onCreateView; onDestroyView releases them through
     * this handle.
     */
    Unbinder unbinder;

    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.l_logo)
    LinearLayout l_logo;
    @BindView(R.id.l_menu_items)
    LinearLayout l_menu_items;
    @BindView(R.id.signin)
    TextView signin;
    @BindView(R.id.signout)
    TextView signout;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // Built from the activity available at creation; the giftCards row uses it to fetch and
        // switch the store.
        storeService = new StoreService(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items contributed by the activity or other fragments, so the toolbar shows only
        // this screen's menu_ph items.
        menu.clear();
        inflater.inflate(R.menu.menu_ph, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results update MainActivity only when the fragment is hosted by MainActivity and
        // the result carries a non-null "lists" parcelable. The branches below act independently
        // of this block.
        if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
            if (requestCode == SCAN_VIEW_CODE && resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("lists") && data.getParcelableExtra("lists") != null) {
                    ShoppingLists shoppingLists = data.getParcelableExtra("lists");
                    // The boolean passed to updateShoppingLists is false when the returned list
                    // has at least one item and true when its items are null or empty. For
                    // example, three items give false and zero items give true.
                    if (shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                        ((MainActivity) getActivity()).updateShoppingLists(shoppingLists, false);
                    } else {
                        ((MainActivity) getActivity()).updateShoppingLists(shoppingLists, true);
                    }
                }
            }
        }
        // The location screen reports through "store_selected" whether the user picked a store.
        // Only then is the store reloaded from preferences and handed to MainActivity. This branch
        // reads extras from data without checking it for null.
        if (requestCode == LOC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            boolean userStoreSelected = false;
            if (data.hasExtra("store_selected")) {
                userStoreSelected = data.getBooleanExtra("store_selected", false);
            }
            if (userStoreSelected) {
                Store lastUsedStore = Preferences.getUserStore(mContext.get());
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).updateCurrentStore(lastUsedStore);
                }
            }
        } else if (requestCode == REORDER_VIEW_CODE && resultCode == Activity.RESULT_OK) {
            // Handles reorder results and, because the request codes are equal, list-screen
            // results too. The first returned list becomes the active list in preferences and the
            // session's last-used list. MainActivity is then updated with the flag true, even when
            // the parcelable is null.
            if (data != null && data.hasExtra("lists")) {
                ShoppingLists shoppingLists = data.getParcelableExtra("lists");
                if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                    Preferences.setActiveListId(mContext.get(), shoppingLists.getItems().get(0).getId());
                    if (me != null) {
                        me.setLastUsedShoppingListId(shoppingLists.getItems().get(0).getId());
                    }
                }
                if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                    ((MainActivity) getActivity()).updateShoppingLists(shoppingLists, true);
                }
            }
        } else if (requestCode == BARCODE_VIEW_CODE && resultCode == Activity.RESULT_OK) {
            // After the barcode screen returns OK, the stored user store is read back from
            // preferences and handed to MainActivity.
            Store lastUsedStore = Preferences.getUserStore(mContext.get());
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateCurrentStore(lastUsedStore);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: every later step in this method and in setupView reads the context
        // through this reference.
        mContext = new WeakReference<>(getActivity());

        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // The configuration and session are loaded before setupView and getMenuItem, which both
        // read these fields.
        storeConfiguration = Preferences.getStoreConfiguration(mContext.get());
        me = Preferences.getUserMeSessions(mContext.get());

        // Both parcelables are required together. If either is missing, neither field is assigned
        // and both keep their earlier values, null on a fresh instance.
        if (getArguments() != null && getArguments().getParcelable("fragment.shopping.lists") != null && getArguments().getParcelable("product_recommendation") != null) {
            shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
            spcStoreProductRecommendation = getArguments().getParcelable("product_recommendation");
        }

        identifierBreinify = BreinifyEventManager.getServiceProviderBreinify(spcStoreProductRecommendation);
        // Replaces the empty default only when a stored fraud-prevention identifier exists.
        if(Preferences.getFraudPreventionIdentifier(mContext.get()) != null){
            identifierAldabex = Preferences.getFraudPreventionIdentifier(mContext.get());
        }

        // Binding has to happen before setupView, which touches logo, name, l_logo, l_menu_items,
        // signin and signout.
        unbinder = ButterKnife.bind(MoreMenuItemsFragment.this, view);

        if (getArguments() != null) {
            rewardIdentifier = getArguments().getString("reward_identifier");
            requireQrCodeScan = getArguments().getBoolean("requireQRCodeScan");
            // Starts as an empty object, so checkOutconfig is non-null even without the argument.
            // A present but malformed string makes Gson throw here, and a JSON value that is not
            // an object makes getAsJsonObject throw.
            checkOutconfig = new JsonObject();
            String checkOutconfigJson = getArguments().getString("checkOutconfig");
            if (checkOutconfigJson != null) {
                checkOutconfig = JsonParser.parseString(checkOutconfigJson).getAsJsonObject();
            }
            storeId = getArguments().getString("storeId");
            fulfillmentType = getArguments().getParcelable("fulfillmentType");
        }

        // Everything above must be in place first; setupView reads the arguments, configuration,
        // session and bound views.
        setupView();

        return view;
    }

    /**
     * Fills the screen in three steps: the logo, then the menu rows, then the sign-in/sign-out
     * state. Rows appear in the order they are added: built-in items in argument order, then
     * visible carousel groups, then configured links. Calling it twice would append a second set
     * of rows, because l_menu_items is never cleared.
     */
    private void setupView() {

        // Generic logo set from the configuration, used as a fallback by several branches below.
        JsonObject logos = DataHelper.getLogos(storeConfiguration);
        JsonObject config = storeConfiguration != null ? storeConfiguration.json : null;

        // First logo mode: mobileModules.menu.logo is an array of per-store rules. Each rule names
        // the store IDs it applies to and the mobileLogo entry to show.
        if (config != null && config.has("mobileModules") && config.get("mobileModules").isJsonObject() && config.getAsJsonObject("mobileModules") != null
                && config.getAsJsonObject("mobileModules").has("menu") && config.getAsJsonObject("mobileModules").getAsJsonObject("menu") != null
                && config.getAsJsonObject("mobileModules").getAsJsonObject("menu").has("logo")
                && config.getAsJsonObject("mobileModules").getAsJsonObject("menu").get("logo").isJsonArray()) {

            // The rule array is used only when a mobileLogo object also exists. Otherwise no image
            // is loaded and the logo view keeps its layout default.
            if (config.getAsJsonObject("mobileModules").getAsJsonObject("menu").has("logo") && config != null && config.has("mobileLogo") && config.get("mobileLogo").isJsonObject()
                    && config.getAsJsonObject("mobileLogo") != null) {

                JsonArray menuLogo = config.getAsJsonObject("mobileModules").getAsJsonObject("menu").getAsJsonArray("logo");

                // Declared outside the loop so the check after it can tell whether a rule matched
                // (the loop breaks early) or every rule was tried.
                int i;
                for (i = 0; i < menuLogo.size(); i++) {

                    JsonObject requiredStore = menuLogo.get(i).getAsJsonObject();
                    // requiredStoreId is a comma-separated string that is split without trimming.
                    // "12,34" gives ["12","34"], while "12, 34" gives ["12"," 34"], which does not
                    // match store "34".
                    List<String> storeIdsList = Arrays.asList(requiredStore.get("requiredStoreId").getAsString().split(","));

                    // With or without a session, a rule whose list contains the user's store ID
                    // loads mobileLogo[image].3x and stops the loop. Without a stored user store
                    // ID, each pass falls to the generic-logo or hide branch instead.
                    if (me != null && Preferences.getUserStore(mContext.get()) != null && Preferences.getUserStore(mContext.get()).getId() != null) {
                        if (storeIdsList.contains(Preferences.getUserStore(mContext.get()).getId())) {
                            // Loads are skipped when the activity is gone or finishing, because
                            // Glide cannot start a request for a destroyed host.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Glide.with(this).load(config.getAsJsonObject("mobileLogo").getAsJsonObject(requiredStore.get("image").getAsString()).get("3x").getAsString()).into(logo);
                            }
                            break;
                        }
                    } else if (Preferences.getUserStore(mContext.get()) != null && Preferences.getUserStore(mContext.get()).getId() != null) {
                        if (storeIdsList.contains(Preferences.getUserStore(mContext.get()).getId())) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Glide.with(this).load(config.getAsJsonObject("mobileLogo").getAsJsonObject(requiredStore.get("image").getAsString()).get("3x").getAsString()).into(logo);
                            }
                            break;
                        }
                    } else if (logos != null && logos.has("3x") && !DataHelper.isNullOrEmpty(logos.get("3x").getAsString())) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Glide.with(this).load(logos.get("3x").getAsString()).into(logo);
                        }
                    } else {
                        // Hides the whole logo area. A later default-logo load still targets the
                        // hidden view and does not make it visible again.
                        l_logo.setVisibility(View.GONE);
                    }
                }
                // True when no rule matched. For example, with rules for stores "5" and "7" and
                // user store "9", the loop ends with i at 2 and mobileLogo.default.3x is loaded if
                // it is non-empty.
                if (i >= menuLogo.size()) {
                    if (config.has("mobileLogo") && config.get("mobileLogo").isJsonObject() && config.getAsJsonObject("mobileLogo") != null
                            && config.getAsJsonObject("mobileLogo").has("default") && config.getAsJsonObject("mobileLogo").getAsJsonObject("default") != null
                            && config.getAsJsonObject("mobileLogo").getAsJsonObject("default").has("3x")
                            && !DataHelper.isNullOrEmpty(config.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString())) {

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Glide.with(this).load(config.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString()).into(logo);
                        }
                    }
                }
            }
        } else {
            // Second logo mode: mobileModules.menu.logo is a string naming a style. Gson's
            // getAsString throws if the value is an object or array.
            if (config != null && config.has("mobileModules") && config.get("mobileModules").isJsonObject() && config.getAsJsonObject("mobileModules") != null
                    && config.getAsJsonObject("mobileModules").has("menu") && config.getAsJsonObject("mobileModules").getAsJsonObject("menu") != null
                    && config.getAsJsonObject("mobileModules").getAsJsonObject("menu").has("logo")
                    && config.getAsJsonObject("mobileModules").getAsJsonObject("menu").get("logo").getAsString() != null) {

                // The style "wide" chooses mobileLogo.wide.3x. Any other style, or a missing wide
                // image, falls back to mobileLogo.default.3x, then to the generic logo set, and
                // finally hides the logo area.
                if (config.getAsJsonObject("mobileModules").getAsJsonObject("menu").get("logo").getAsString().equals("wide")
                        && config != null && config.has("mobileLogo") && config.get("mobileLogo").isJsonObject()
                        && config.getAsJsonObject("mobileLogo") != null && config.getAsJsonObject("mobileLogo").has("wide")
                        && config.getAsJsonObject("mobileLogo").getAsJsonObject("wide") != null
                        && config.getAsJsonObject("mobileLogo").getAsJsonObject("wide").has("3x") && !DataHelper.isNullOrEmpty(config.getAsJsonObject("mobileLogo").getAsJsonObject("wide").get("3x").getAsString()))  {

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Glide.with(this).load(config.getAsJsonObject("mobileLogo").getAsJsonObject("wide").get("3x").getAsString()).into(logo);
                    }
                } else if (config != null && config.has("mobileLogo") && config.get("mobileLogo").isJsonObject()
                            && config.getAsJsonObject("mobileLogo") != null && config.getAsJsonObject("mobileLogo").has("default")
                            && config.getAsJsonObject("mobileLogo").getAsJsonObject("default") != null
                            && config.getAsJsonObject("mobileLogo").getAsJsonObject("default").has("3x") && !DataHelper.isNullOrEmpty(config.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString()))  {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Glide.with(this).load(config.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString()).into(logo);
                    }
                } else if (logos != null && logos.has("3x") && !DataHelper.isNullOrEmpty(logos.get("3x").getAsString())) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Glide.with(this).load(logos.get("3x").getAsString()).into(logo);
                    }
                } else {
                    l_logo.setVisibility(View.GONE);
                }
            } else if (logos != null && logos.has("3x") && !DataHelper.isNullOrEmpty(logos.get("3x").getAsString())) {
                if(Preferences.getSelectedSubApp(mContext.get()) != null){
                    String subAppName = "";
                    if(Preferences.getSelectedSubApp(mContext.get()).getName() != null){
                        subAppName = Preferences.getSelectedSubApp(mContext.get()).getName();
                    }
                    name.setVisibility(View.VISIBLE);
                    name.setText(DataHelper.isNullOrEmpty(subAppName) ? "" : subAppName);
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Both callbacks return false, so Glide still sets the image itself. A
                    // successful load hides the name text; a failed load leaves the name as the
                    // visible fallback.
                    Glide.with(this).load(logos.get("3x").getAsString()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            name.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(logo);
                }
            } else {
                l_logo.setVisibility(View.GONE);
            }
        }



        // Each key from the "moreMenuItems" argument becomes a row. Keys that getMenuItem does not
        // know return null and are skipped, and duplicate keys produce duplicate rows.
        for (String menu_item : getArguments().getStringArrayList("moreMenuItems")) {
            JsonObject item;
            if ((item = getMenuItem(menu_item)) == null) {
                continue;
            }

            // Rows are built in code, and their look comes from the descriptor that getMenuItem
            // returns.
            TextView textView = new TextView(mContext.get());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textView.setLayoutParams(layoutParams);
            textView.setBackground(getResources().getDrawable(R.drawable.border_bottom_gray_darker));
            textView.setClickable(true);
            textView.setFocusable(true);
            // drawableLeft holds a resource ID stored as a JSON number. Clearing the color filter
            // shows the icon untinted.
            Drawable left = getResources().getDrawable(item.get("drawableLeft").getAsInt());
            left.clearColorFilter();
            textView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
            // Descriptor sizes are in dp and are converted to pixels with the screen density. At
            // density 2.0, drawablePadding 15 becomes 30 px and the default padding of 20 dp
            // becomes 40 px.
            float scale = getResources().getDisplayMetrics().density;
            textView.setCompoundDrawablePadding((int) (item.get("drawablePadding").getAsInt() * scale));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (20 * scale);
            int paddingLeft = item.has("paddingLeft") ? (int) (item.get("paddingLeft").getAsInt() * scale) : padding;
            // An indented row gets another 40 dp on the left. For "favorites" at density 2.0:
            // paddingLeft 25 gives 50 px, plus 80 px of indent, for 130 px.
            paddingLeft += item.get("shouldIndent").getAsBoolean() ? (int) (40 * scale) : 0;
            int paddingTopBottom = item.has("paddingTopBottom") ? (int) (item.get("paddingTopBottom").getAsInt() * scale) : padding;
            textView.setPadding(paddingLeft, paddingTopBottom, padding, paddingTopBottom);
            textView.setText(item.get("text").getAsString());
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textView.setTextSize(16);
            // The listener captures the row's key, so onClickMenuItem receives the same string
            // that produced the row.
            textView.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMenuItem(menu_item);
                }
            }));
            l_menu_items.addView(textView);
        }

        // product recommendation config
        String productRecommendation = getArguments().getString("productRecommendation");
        // The product-recommendation argument is a JSON string. Each key of config.carousel_groups
        // except "homepage" becomes a candidate row. A malformed top-level string is caught below
        // and only stack-traced, leaving the rows already added.
        if (productRecommendation != null && !productRecommendation.isEmpty()) {
            try {
                JSONObject jProductRecommendation = new JSONObject(productRecommendation);
                // org.json's getJSONObject throws rather than returning null when a key is
                // missing, so each has() check is what prevents the exception.
                if (jProductRecommendation.has("config") && jProductRecommendation.getJSONObject("config") != null) {
                    JSONObject jConfig = jProductRecommendation.getJSONObject("config");
                    if (jConfig.has("carousel_groups") && jConfig.getJSONObject("carousel_groups") != null) {
                        carouselGroups = jConfig.getJSONObject("carousel_groups");
                        Iterator<String> iteratorKeys = carouselGroups.keys();
                        while (iteratorKeys.hasNext()) {
                            String key = iteratorKeys.next();
                            if (key.equals("homepage")) {
                                continue;
                            }
                            String identifier = key;
                            // Each carousel group inflates its own more_item row before its
                            // options are read. The row is discarded if it turns out not to be
                            // shown.
                            TextView textMenuItem = (TextView) View.inflate(mContext.get(), R.layout.more_item, null);

                            // a malformed group option only skips this carousel group
                            try {
                                boolean showInMenu = false;
                                String menuItemIcon = "";
                                String menuLabel = "";
                                // Defaults used when the group has no option block. If a label
                                // exists, the deep-link tag is set to that label; otherwise it
                                // keeps this value.
                                String deepLink = "fp_icon_more";

                                if (jConfig.has("carousel_group_options") && jConfig.getJSONObject("carousel_group_options") != null) {
                                    JSONObject jCarouselGroupOptions = jConfig.getJSONObject("carousel_group_options");
                                    if (jCarouselGroupOptions.has(identifier) && jCarouselGroupOptions.getJSONObject(identifier) != null) {
                                        // A row is shown only when show_in_menu is present and
                                        // true. A group with no entry in carousel_group_options is
                                        // built but never added.
                                        showInMenu = jCarouselGroupOptions.getJSONObject(identifier).has("show_in_menu") && jCarouselGroupOptions.getJSONObject(identifier).getBoolean("show_in_menu");
                                        menuLabel = jCarouselGroupOptions.getJSONObject(identifier).has("label") ? jCarouselGroupOptions.getJSONObject(identifier).getString("label") : "";
                                        menuItemIcon = jCarouselGroupOptions.getJSONObject(identifier).has("android_icon") ? jCarouselGroupOptions.getJSONObject(identifier).getString("android_icon") : "";
                                        deepLink = jCarouselGroupOptions.getJSONObject(identifier).has("label") ? jCarouselGroupOptions.getJSONObject(identifier).getString("label") : "fp_icon_more";
                                    }
                                }

                                // A missing or empty android_icon falls back to the fp_icon_more
                                // mipmap name.
                                if (menuItemIcon.isEmpty()) {
                                    menuItemIcon = "fp_icon_more";
                                }

                                textMenuItem.setText(menuLabel);
                                // getIdentifier returns 0 when no mipmap has that name. The row
                                // then keeps whatever icon more_item defines.
                                int iconLeft = getResources().getIdentifier(menuItemIcon, "mipmap", getContext().getPackageName());
                                textMenuItem.setTag(R.id.tag_menu_deep_link, deepLink);
                                textMenuItem.setTag(R.id.tag_menu_identifier, identifier);
                                if (iconLeft != 0) {
                                    textMenuItem.setCompoundDrawablesWithIntrinsicBounds(iconLeft, 0, 0, 0);
                                }

                                // The identifier is read back from the row's tag at click time.
                                // The full group set and the raw recommendation string go with it,
                                // so FragmentHolderActivity receives the whole config.
                                textMenuItem.setOnClickListener(v -> {
                                    Intent intent = new Intent(mContext.get(), FragmentHolderActivity.class);
                                    intent.putExtra("velrivel.is.deeplink", false);
                                    intent.putExtra("identifier", textMenuItem.getTag(R.id.tag_menu_identifier).toString());
                                    intent.putExtra("carouselGroups", carouselGroups != null ? carouselGroups.toString() : "");
                                    intent.putExtra("productRecommendation", productRecommendation);
                                    startActivityForResult(intent, CAROUSEL_SHOWCASE_CODE);
                                });

                                if (showInMenu) {
                                    l_menu_items.addView(textMenuItem);
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Configured link rows come from mobileMenuConfig.include. Entries without a non-empty url
        // are ignored.
        JsonObject mobileMenu = storeConfiguration != null ? storeConfiguration.json : null;
        if (mobileMenu != null && mobileMenu.has("mobileMenuConfig")) {

            JsonObject menuConfig = mobileMenu.getAsJsonObject("mobileMenuConfig");

            if (menuConfig.has("include")) {
                JsonArray include = menuConfig.getAsJsonArray("include");
                for (int i = 0; i < include.size(); i++) {
                    JsonObject menuItem = include.get(i).getAsJsonObject();
                    if (menuItem != null) {
                        String label = menuItem.has("label") ? menuItem.get("label").getAsString() : "";
                        String url = menuItem.has("url") ? menuItem.get("url").getAsString() : "";
                        String icon = menuItem.has("icon") ? menuItem.get("icon").getAsString() : "";
                        // isExternal opens the URL in another app through ACTION_VIEW. Otherwise
                        // the URL opens in WebActivity, with the label as the app-bar title.
                        Boolean isExternal = menuItem.has("isExternal") && menuItem.get("isExternal").getAsBoolean();
                        // An optional storeId array limits the row to particular stores.
                        JsonArray requiredStoreId = menuItem.has("storeId") ? menuItem.get("storeId").getAsJsonArray() : null;
                        if (!DataHelper.isNullOrEmpty(url)) {
                            TextView title = (TextView) View.inflate(mContext.get(), R.layout.more_item, null);
                            title.setText(label);
                            title.setBackground(getResources().getDrawable(R.drawable.border_bottom_gray_darker));
                            if (!DataHelper.isNullOrEmpty(icon)) {
                                int iconLeft = getResources().getIdentifier(icon, "mipmap", getContext().getPackageName());
                                if (iconLeft != 0) {
                                    title.setCompoundDrawablesWithIntrinsicBounds(iconLeft, 0, 0, 0);
                                }
                            }
                            title.setOnClickListener((new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isExternal) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } else {
                                        Intent intent = new Intent(mContext.get(), WebActivity.class);
                                        intent.putExtra("appbartitle", label);
                                        intent.putExtra("webviewurl", url);
                                        startActivityForResult(intent, WEB_VIEW_CODE);
                                    }
                                }
                            }));
                            // A missing storeId adds the row for every store. An empty array adds
                            // it for none. Otherwise the row is added when one entry equals the
                            // stored user store's ID.
                            if (requiredStoreId != null) {
                                if (requiredStoreId.size() > 0) {
                                    for (int j = 0; j < requiredStoreId.size(); j++) {
                                        String reqStoreId = requiredStoreId.get(j).getAsString();
                                        if (mContext != null && mContext.get() != null) {
                                            if (Preferences.getUserStore(mContext.get()) != null && reqStoreId.equals(Preferences.getUserStore(mContext.get()).getId())) {
                                                l_menu_items.addView(title);
                                            }
                                        }
                                    }
                                }
                            } else {
                                l_menu_items.addView(title);
                            }
                        }
                    }
                }
            }
        }

        // With a session, only sign-out is shown. Without a session, guest login shows sign-in,
        // and any other state shows sign-out.
        if (Preferences.getUserMeSessions(mContext.get()) != null) {
            signin.setVisibility(View.GONE);
            signout.setVisibility(View.VISIBLE);

        } else {
            if (Preferences.getGuestLogin(mContext.get())) {
                signin.setVisibility(View.VISIBLE);
                signout.setVisibility(View.GONE);
            } else {
                signin.setVisibility(View.GONE);
                signout.setVisibility(View.VISIBLE);
            }
        }
        // Both buttons cast the context to MainActivity, so this fragment must be hosted by
        // MainActivity for them to work.
        signin.setOnClickListener(v -> {
            ((MainActivity) mContext.get()).signIn();
        });

        signout.setOnClickListener(v -> {
            ((MainActivity) mContext.get()).signOut();
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the view bindings before the view is destroyed. The unbinder exists only if
        // onCreateView ran.
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Maps a row key to its screen. Keys that getMenuItem knows but that have no case here, such
     * as "home", "circular" and "giftCardCheck", start nothing when tapped.
     */
    private void onClickMenuItem(String menu_item) {
        switch (menu_item) {
            case "account":
                // With a session, the account screen opens. Without one, a guest sees a sign-in
                // prompt whose OK button opens LoginActivity and whose cancel button only closes
                // it. A non-guest without a session still goes to the account screen.
                if (Preferences.getUserMeSessions(mContext.get()) != null) {
                    // The Aldabex navigation event fires only when the stored fraud-prevention
                    // identifier is "aldabex". The field defaults to an empty string, so the
                    // comparison never sees null.
                    if (identifierAldabex.equals("aldabex")){
                        AldabexEventManager.shared.ftrSDKNavigationTypeAccountSetting(mContext.get());
                    }
                    startActivityForResult(new Intent(mContext.get(), AccountActivity.class), ACCOUNT_REQUEST_CODE);
                } else {
                    if (Preferences.getGuestLogin(mContext.get())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                        builder.setMessage(mContext.get().getResources().getString(R.string.msg_sign_in_to_continue))
                                .setCancelable(true)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(mContext.get(), LoginActivity.class);
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton(mContext.get().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        if (identifierAldabex.equals("aldabex")){
                            AldabexEventManager.shared.ftrSDKNavigationTypeAccountSetting(mContext.get());
                        }
                        startActivityForResult(new Intent(mContext.get(), AccountActivity.class), ACCOUNT_REQUEST_CODE);
                    }
                }
                break;
            case "location":
                // Passes the shopping lists from the arguments, which may be null, and the
                // identifier from onCreateView. The result is handled by the LOC_REQUEST_CODE
                // branch.
                Intent intent = new Intent(mContext.get(), LocationsActivity.class);
                intent.putExtra("list", shoppingLists);
                intent.putExtra("identifierbreinify", identifierBreinify);
                startActivityForResult(intent, LOC_REQUEST_CODE);
                break;
            case "orders":
                startActivityForResult(new Intent(mContext.get(), PastOrdersActivity.class), PAST_ORDERS_CODE);
                break;
            case "lists":
                startActivityForResult(new Intent(mContext.get(), ListsActivity.class), LISTS_VIEW_CODE);
                break;
            case "cardCode":
                Intent barcodeIntent = new Intent(mContext.get(), BarcodeActivity.class);
                // The store ID comes from the session's selected store first, then from the stored
                // user store. If neither exists, no extra is sent.
                if (me != null) {
                    barcodeIntent.putExtra("selectedstoreid", me.getSelectedStoreId());
                } else if (Preferences.getUserStore(mContext.get()) != null) {
                    barcodeIntent.putExtra("selectedstoreid", Preferences.getUserStore(mContext.get()).getId());
                }
                barcodeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(barcodeIntent, BARCODE_VIEW_CODE);
                break;
            case "coupons":
                startActivityForResult(new Intent(mContext.get(), CouponsShowcaseActivity.class), COUPONS_REQUEST_CODE);
                break;
            case "receipts":
                startActivityForResult(new Intent(mContext.get(), DigitalReceiptsActivity.class), DIGITAL_RECEIPTS);
                break;
            case "recipes":
                startActivityForResult(new Intent(mContext.get(), RecipesActivity.class), RECIPE_ACTIVITY);
                break;
            case "shop":
                startActivityForResult(new Intent(mContext.get(), ProductsShowcaseActivity.class), PRODUCTS_SHOWCASE_CODE);
                break;
            case "mySpecialOffers":
                String specialOffers = "";
                // The screen title comes from couponPoint.title in the store configuration;
                // without it the title is an empty string.
                if (storeConfiguration != null && storeConfiguration.json != null && storeConfiguration.json.has("couponPoint") && storeConfiguration.json.getAsJsonObject("couponPoint") != null
                        && storeConfiguration.json.getAsJsonObject("couponPoint").has("title") && storeConfiguration.json.getAsJsonObject("couponPoint").get("title") != null) {
                    specialOffers = storeConfiguration.json.getAsJsonObject("couponPoint").get("title").getAsString();
                }

                Intent couponsSpecialOffersIntent = new Intent(mContext.get(), CouponsActivity.class);
                couponsSpecialOffersIntent.putExtra("couponPoints", true);
                couponsSpecialOffersIntent.putExtra("couponPointsTitle", specialOffers);
                couponsSpecialOffersIntent.putExtra("mySpecialOffers", true);
                startActivityForResult(couponsSpecialOffersIntent, SPECIAL_OFFERS_CODE);
                break;
            case "myAddressBook":
                // Reuses PAST_ORDERS_CODE, which onActivityResult does not handle, so nothing
                // happens when this screen returns.
                startActivityForResult(new Intent(mContext.get(), AddressActivity.class), PAST_ORDERS_CODE);
                break;
            case "myPayments":
                Intent paymentMethodsIntent = new Intent(mContext.get(), PaymentMethodsActivity.class);
                paymentMethodsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Started without a request code, so no result comes back to this fragment.
                startActivity(paymentMethodsIntent);
                break;
            case "MyCoupons":
                Intent myCouponIntent = new Intent(mContext.get(), CouponsShowcaseActivity.class);
                myCouponIntent.putExtra("couponPoints", false);
                myCouponIntent.putExtra("couponPointsTitle", getResources().getString(R.string.lbl_digital_coupons));
                myCouponIntent.putExtra("mySpecialOffers", true);
                startActivityForResult(myCouponIntent, COUPONS_REQUEST_CODE);
                break;
            case "reorder":
                startActivityForResult(new Intent(mContext.get(), ReorderActivity.class), REORDER_VIEW_CODE);
                break;
            case "rewardHistory":
                Intent i;
                // The literal is compared against the identifier, so a null from
                // getRewardsHistoryIdentifier falls through to RewardsHistoryActivity.
                if ("festival_fuel_rewards".equals(getRewardsHistoryIdentifier())) {
                    i = new Intent(mContext.get(), FuelRewardsHistory.class);
                } else {
                    i = new Intent(mContext.get(), RewardsHistoryActivity.class);
                }
                // Same store-ID priority as the card-code row: the session's selected store, then
                // the stored user store.
                if (me != null) {
                    i.putExtra("selectedstoreid", me.getSelectedStoreId());
                } else if (Preferences.getUserStore(mContext.get()) != null) {
                    i.putExtra("selectedstoreid", Preferences.getUserStore(mContext.get()).getId());
                }
                startActivityForResult(i, REWARDS_HISTORY_CODE);
                break;
            case "snapEBTBalanceCheck":
                Intent ebtIntent = new Intent(mContext.get(), EBTBalanceCheckActivity.class);
                ebtIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(ebtIntent);
                break;
            case "rewards":
                Intent rewards = null;
                if ("dcr_pos_rewards_v2".equals(rewardIdentifier)) {
                    rewards = new Intent(mContext.get(), RewardsDcrPosActivity.class);
                } else {
                    rewards = new Intent(mContext.get(), RewardsTabActivity.class);
                }
                startActivityForResult(rewards, REWARDS_HISTORY_CODE);
                break;
            case "scan":
                Intent scannerHolderIntent = new Intent(mContext.get(), ScannerHolder.class);
                scannerHolderIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(scannerHolderIntent, SCAN_VIEW_CODE);
                break;
            case "balanceChecker":
                startActivityForResult(new Intent(mContext.get(), GiftCardCheckActivity.class), GIFT_CARD_CHECK_CODE);
                break;
            case "favorites":
                startActivityForResult(new Intent(mContext.get(), FavoritesActivity.class), FAVORITES_VIEW_CODE);
                break;
            case "giftCards":
                // Fetches a fixed store ID, passes the result to updateStore, and opens the
                // showcase for that store only in updateStore's callback. The screen therefore
                // appears only after both calls report back.
                storeService.getStore("2775", null, store -> {
                    storeService.updateStore(store, storeResult -> {
                        Intent purchaseIntent = new Intent(mContext.get(), ProductsShowcaseActivity.class);
                        purchaseIntent.putExtra("selectedstoreid", "2775");
                        startActivityForResult(purchaseIntent, PRODUCTS_SHOWCASE_CODE);
                    });
                });
                break;
            case "qrscanner":
                // When the arguments require QR scanning, the geofence flag is turned off before
                // the order lookup starts.
                if (requireQrCodeScan) {
                    Preferences.setGeoFence(mContext.get(), false);
                }
                searchOrdersScanGo();
                break;
        }
    }

    @Override
    public void searchClear() {

    }

    /**
     * Returns a JSON descriptor for a built-in row: drawableLeft (a resource ID), drawablePadding
     * in dp, optional paddingLeft and paddingTopBottom in dp, text, and shouldIndent. Unknown keys
     * return null, which makes setupView skip them.
     */
    private JsonObject getMenuItem(String key) {

        JsonObject item = new JsonObject();
        // Without a store configuration no friendly name is used. A configured friendly name
        // replaces the built-in label only when it is non-empty.
        String text = storeConfiguration != null ? storeConfiguration.friendlyNameFromConfig(key) : null;
        // Each case sets a default indent. mobileMenuConfig.override can replace it afterwards.
        Boolean shouldIndent = false;
        switch (key) {
            case "home":
                item.addProperty("drawableLeft", R.mipmap.icon_home_outlined);
                item.addProperty("drawablePadding", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.home) : text);
                break;
            case "favorites":
                item.addProperty("drawableLeft", R.mipmap.icon_heart_outlined);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 25);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_my_favorites_txt) : text);
                shouldIndent = true;
                break;
            case "recipes":
                item.addProperty("drawableLeft", R.mipmap.icon_recipes);
                item.addProperty("drawablePadding", 10);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_recipes) : text);
                break;
            case "circular":
                item.addProperty("drawableLeft", R.mipmap.icon_tag_outline);
                item.addProperty("drawablePadding", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_weekly_circular) : text);
                break;
            case "mySpecialOffers":
                item.addProperty("drawableLeft", R.drawable.ic_coupon_outlined);
                item.addProperty("drawablePadding", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.my_special_offers) : text);
                shouldIndent = true;
                break;
            case "shop":
                item.addProperty("drawableLeft", R.mipmap.icon_product_catalog_outlined);
                item.addProperty("drawablePadding", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.browse) : text);
                break;
            case "lists":
                item.addProperty("drawableLeft", R.mipmap.icon_list);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 26);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_my_lists_txt) : text);
                shouldIndent = true;
                break;
            case "orders":
                item.addProperty("drawableLeft", R.mipmap.icon_past_order_outline);
                item.addProperty("drawablePadding", 15);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_my_orders_txt) : text);
                shouldIndent = true;
                break;
            case "coupons":
                item.addProperty("drawableLeft", R.drawable.ic_coupon_outlined);
                item.addProperty("drawablePadding", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_coupons) : text);
                break;
            case "MyCoupons":
                item.addProperty("drawableLeft", R.drawable.ic_coupon_heart_outline);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 25);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_my_coupons) : text);
                shouldIndent = true;
                break;
            case "myAddressBook":
                item.addProperty("drawableLeft", R.mipmap.icon_weekly_ad_outlined);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 26);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_my_address) : text);
                shouldIndent = true;
                break;
            case "cardCode":
                item.addProperty("drawableLeft", R.mipmap.icon_barcode_outline);
                item.addProperty("drawablePadding", 15);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_card_code_txt) : text);
                shouldIndent = true;
                break;
            case "qrscanner":
                item.addProperty("drawableLeft", R.mipmap.icon_scan_and_go_outline);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 25);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.scan_and_go) : text);
                break;
            case "scan":
                item.addProperty("drawableLeft", R.mipmap.icon_barcode_outline);
                item.addProperty("drawablePadding", 10);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.txt_scan_product_barcode) : text);
                break;
            case "snapEBTBalanceCheck":
                item.addProperty("drawableLeft", R.mipmap.icon_card_outline);
                item.addProperty("drawablePadding", 15);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_snap_ebt_balance_check) : text);
                shouldIndent = true;
                break;
            case "giftCards":
                item.addProperty("drawableLeft", R.mipmap.icon_card_outline);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 25);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_gift_cards) : text);
                break;
            case "reorder":
                item.addProperty("drawableLeft", R.mipmap.icon_reorder);
                item.addProperty("drawablePadding", 10);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_reorder) : text);
                shouldIndent = true;
                break;
            case "rewardHistory":
                item.addProperty("drawableLeft", R.mipmap.icon_rewards_filled);
                item.addProperty("drawablePadding", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_rewards_history) : text);
                shouldIndent = true;
                break;
            case "rewards":
                item.addProperty("drawableLeft", R.mipmap.icon_rewards_outline);
                item.addProperty("drawablePadding", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_rewards) : text);
                shouldIndent = true;
                break;
            case "receipts":
                item.addProperty("drawableLeft", R.mipmap.fp_icon_shop_list);
                item.addProperty("drawablePadding", 15);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getString(R.string.lbl_receipts) : text);
                shouldIndent = true;
                break;
            case "myPayments":
                item.addProperty("drawableLeft", R.mipmap.icon_card_outline);
                item.addProperty("drawablePadding", 15);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_my_payment_methods) : text);
                shouldIndent = true;
                break;
            case "location":
                item.addProperty("drawableLeft", R.mipmap.icon_pin_outlined);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 25);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_locations_txt) : text);
                break;
            case "balanceChecker":
                item.addProperty("drawableLeft", R.mipmap.icon_card_outline);
                item.addProperty("drawablePadding", 10);
                item.addProperty("paddingTopBottom", 15);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_gift_card_balance) : text);
                break;
            case "account":
                item.addProperty("drawableLeft", R.mipmap.icon_user_outlined);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 25);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_my_account_txt) : text);
                break;
            case "giftCardCheck":
                item.addProperty("drawableLeft", R.mipmap.icon_card_outline);
                item.addProperty("drawablePadding", 20);
                item.addProperty("paddingLeft", 25);
                item.addProperty("text", (DataHelper.isNullOrEmpty(text)) ? getResources().getString(R.string.lbl_gift_card_check) : text);
                break;
            default:
                return null;
        }

        // A per-key override replaces the default indent. For example, "favorites" is indented by
        // default, but {"override":{"favorites":{"shouldIndent":false}}} turns that off. Overrides
        // for keys that are not in the switch are never reached.
        JsonObject config = storeConfiguration != null ? storeConfiguration.json : null;
        if (config != null && config.has("mobileMenuConfig")) {
            JsonObject mobileMenuConfig = config.getAsJsonObject("mobileMenuConfig");
            if (mobileMenuConfig.has("override")) {
                JsonObject override = mobileMenuConfig.getAsJsonObject("override");
                if (override.has(key)) {
                    JsonObject menuItem = override.getAsJsonObject(key);
                    if (menuItem.has("shouldIndent")) {
                        shouldIndent = menuItem.get("shouldIndent").getAsBoolean();
                    }
                }
            }
        }
        // Added last, so the override and the default both end in the single shouldIndent property
        // that setupView reads.
        item.addProperty("shouldIndent", shouldIndent);

        return item;
    }

    /**
     * Reads service_provider.identifier from the first stored reward-history configuration item.
     * It returns null when there is no configuration, no items or no service_provider object.
     */
    private String getRewardsHistoryIdentifier() {
        if (Preferences.getRewardHistorySpc(mContext.get()) != null) {
            if (Preferences.getRewardHistorySpc(mContext.get()).getItems() != null && Preferences.getRewardHistorySpc(mContext.get()).getItems().size() > 0) {
                JsonObject serviceProviderConfiguration = Preferences.getRewardHistorySpc(mContext.get()).getItems().get(0).getJson();
                if (serviceProviderConfiguration != null && serviceProviderConfiguration.has("service_provider")) {
                    JsonObject SPO = serviceProviderConfiguration.getAsJsonObject("service_provider");
                    if (SPO != null) {
                        return SPO.get("identifier").getAsString();
                    }
                }
            }
        }
        return null;
    }

    private void searchOrdersScanGo() {
        // The progress HUD stays up during the lookup. Every path below dismisses it before
        // navigating.
        KProgressHUD hud = KProgressHUD.create(mContext.get());
        hud.setLabel(mContext.get().getResources().getString(R.string.lbl_loading));
        hud.show();
        // Guests skip the lookup and go straight to a fresh scan-and-go session.
        if (Preferences.getGuestLogin(mContext.get())) {
            Theme.hudDismiss(hud);
            gotoScango(null, null, null);
        } else {
            // Asks for the newest order, with limit 1 and sorted by "created_at!", for this store
            // and fulfillment type. Both storeId and fulfillmentType come from the arguments.
            HashMap<String, String> params = new Params<>(mContext.get());
            params.put("store_id", storeId);
            params.put("limit", "1");
            params.put("sort", "created_at!");
            params.put("fulfillment_type_id", fulfillmentType.getId());
            // An order inside the retrieval window is offered for resuming. Without EMDK, a
            // fulfilled order goes to the QR-checkout path. Otherwise, an order whose scan-and-go
            // session is not closed resumes normally.
            VelrivelService.service(VelrivelServiceOrders.getPastOrders(mContext.get(), params), orders -> {
                boolean orderFound = false;
                if (orders != null && orders.getItems() != null) {
                    for (Order order : orders.getItems()) {
                        if (order != null && checkIfOrderShouldBeRetrieved(order)) {
                            if (!DataHelper.isEMDKAvailable() && order.isFulfilled()) {
                                Theme.hudDismiss(hud);
                                existingOrder(fulfillmentType, order, true);
                                orderFound = true;
                            } else if (!order.isClosedScanGo()) {
                                Theme.hudDismiss(hud);
                                existingOrder(fulfillmentType, order, false);
                                orderFound = true;
                            }
                        }
                    }
                }

                // When no order qualified, or the response was empty, a fresh session starts.
                if (!orderFound) {
                    Theme.hudDismiss(hud);
                    gotoScango(null, null, null);
                }
            }, throwable -> {
                Theme.hudDismiss(hud);
                // Only the "sign_out_required" error code, with a MainActivity host, shows
                // MainActivity's alert instead of starting a session.
                if (getActivity() != null && getActivity() instanceof MainActivity && throwable.getErrorCode().equals("sign_out_required")) {
                    ((MainActivity) mContext.get()).handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                } else {
                    // If search fails launch new scango session instead of showing error message
                    gotoScango(null, null, null);
                }
            });
        }
    }

    /**
     * Decides whether an order is recent enough to resume. The window defaults to 60 minutes and
     * can be replaced by order_retrieval_time_in_minutes. With 60, an order last updated 75
     * minutes ago returns false and one updated 30 minutes ago returns true.
     */
    private boolean checkIfOrderShouldBeRetrieved(Order order) {
        int timeThreshold = 60;
        if (checkOutconfig != null && checkOutconfig.has("order_retrieval_time_in_minutes")) {
            timeThreshold = checkOutconfig.get("order_retrieval_time_in_minutes").getAsInt();
        }
        boolean shouldRetrieveOrder = true;
        if (order != null) {
            try {
                // If the time difference cannot be computed, the exception is logged and the order
                // is still treated as retrievable.
                long diffMins = DataHelper.getDiffInMinsWithCurrentTime(order.getLastUpdatedAt());
                if (diffMins > timeThreshold) {
                    shouldRetrieveOrder = false;
                }
            } catch (Exception e) {
                Log.w("com.velrivel.android", e);
            }
        }
        return shouldRetrieveOrder;
    }

    /**
     * Shows a dialog offering to resume the found order. Its requireQrCodeScan parameter hides the
     * field of the same name and decides which resume path the confirm button takes.
     */
    private void existingOrder(Tag fulfillmentType, Order order, boolean requireQrCodeScan) {

        final DialogMaterialBinding mBinding = DialogMaterialBinding.inflate(LayoutInflater.from(mContext.get()));
        mBinding.title.setText(R.string.lbl_existing_order);
        mBinding.message.setText(R.string.lbl_existing_order_msg);
        final Dialog dialog = new Dialog(mContext.get());
        // Clears the window's default background so only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(mBinding.getRoot());
        // Touching outside closes the dialog without starting either path. The static flag below
        // remains set.
        dialog.setCanceledOnTouchOutside(true);
        mBinding.saveButton.setBackgroundColor(Theme.getPrimaryColor());
        dialog.show();

        // Set as soon as the dialog is shown, before the user chooses anything, so MainActivity
        // can see that the prompt appeared.
        MainActivity.existingOrderFoundDialogShown = true;

        mBinding.saveButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (requireQrCodeScan) {
                gotoScangoCheckoutQRCodeScreen(order);
            } else {
                // Resumes the order normally, passing false so the prompt does not require a QR
                // scan.
                gotoScango(order, fulfillmentType, false);
            }
        });

        mBinding.dismiss.setOnClickListener(v -> {
            dialog.dismiss();
            // Declining the found order starts a fresh session, the same as when no order is
            // found.
            gotoScango(null, null, null);
        });
    }

    /**
     * Called with all nulls for a fresh session. With an order, the order and the last-used list
     * are attached. The QR flag extra is added every time, even when it is null.
     */
    private void gotoScango(Order order, Tag fulfillmentType, Boolean requireQrCodeScan) {
        Intent intent = new Intent(mContext.get(), ScanGoPrompt.class);
        if (order != null) {
            intent.putExtra("order", order);
            intent.putExtra("list", Preferences.getLastUsedList(mContext.get()));
        }
        if (fulfillmentType != null) {
            intent.putExtra("order.fulfillment_type_id", fulfillmentType);
        }
        intent.putExtra("require.qr.code.scan", requireQrCodeScan);
        startActivity(intent);
    }

    /**
     * Opens the same prompt screen directly at its QR checkout step. With a null order, no extras
     * are added and the prompt opens as a fresh session.
     */
    private void gotoScangoCheckoutQRCodeScreen(Order order) {
        Intent intent = new Intent(mContext.get(), ScanGoPrompt.class);
        if (order != null) {
            intent.putExtra("order", order);
            intent.putExtra("list", Preferences.getLastUsedList(mContext.get()));
            intent.putExtra("goto.qrcode.screen", true);
        }
        startActivity(intent);
    }
}
