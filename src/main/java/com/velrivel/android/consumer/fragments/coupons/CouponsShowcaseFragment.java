/*
 * Shows coupons grouped by department: a vertical list of department rows, each filled with its
 * own coupons, and a horizontal strip of department shortcuts, with search, sort, filters,
 * clipping and coupon details on top. refresh() is the central path. It resets the empty and error
 * panels and fills the sort label. It then requests the department list, either all coupons or
 * clipped coupons depending on clippedSelected and mySpecialOffers, and passes the result to
 * setUpRecyclerView. setUpRecyclerView builds the adapters and starts per-department coupon
 * requests for the first two rows and for rows scrolled into view. Search, pull-to-refresh, filter
 * results, clearing filters and becoming visible in clipped mode all end in refresh().
 * filtersIntent is shared state read by the sort label, the request parameters and the adapter,
 * and every request is kept in one CompositeSubscription that is cleared when the view is
 * destroyed.
 */
package com.velrivel.android.consumer.fragments.coupons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velrivel.android.consumer.CouponDetailActivity;
import com.velrivel.android.consumer.CouponsActivity;
import com.velrivel.android.consumer.CouponsShowcaseActivity;
import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CouponDepartmentsAdapter;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment that listens to both swipe containers, takes department refresh and search-clear
 * requests through FragmentCommunication, and receives clip, description and more-products clicks
 * from the department adapter.
 */
public class CouponsShowcaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        FragmentCommunication, CouponDepartmentsAdapter.OnItemClickListener {

    /**
     * ButterKnife fields are valid only between the bind in onCreateView and the unbind in
     * onDestroyView, which is why refresh and its callbacks null-check several of them.
     */
    @BindView(R.id.clear_all)
    TextView clearAll;
    @BindView(R.id.filters)
    TextView filters;
    @BindView(R.id.add_filter)
    TextView add_filter;
    @BindView(R.id.l_filters)
    LinearLayout l_filters;
    @BindView(R.id.r_filters)
    RelativeLayout r_filters;
    @BindView(R.id.sort)
    TextView sort;
    @BindView(R.id.l_sort)
    LinearLayout l_sort;
    @BindView(R.id.lbl_special_offers)
    RelativeLayout lbl_special_offers;
    @BindView(R.id.txt_special_offers)
    TextView txt_special_offers;
    @BindView(R.id.l_not_found)
    LinearLayout l_not_found;
    @BindView(R.id.no_coupons_title)
    TextView no_coupons_title;
    @BindView(R.id.check_back_later)
    TextView check_back_later;
    @BindView(R.id.try_all_coupons)
    TextView try_all_coupons;
    @BindView(R.id.txt_no_coupons_available)
    TextView text_no_couponsavailable;
    @BindView(R.id.guest_sign_in)
    TextView guest_sign_in;
    @BindView(R.id.l_no_coupons_available)
    LinearLayout l_no_coupons_available;
    @BindView(R.id.clear_search_btn)
    Button clear_search_btn;
    @BindView(R.id.img_clear_text)
    ImageView imgClearText;
    @BindView(R.id.searchField)
    AutoCompleteTextView searchField;
    @BindView(R.id.unable_to_load_message)
    TextView unableToLoadMessage;
    @BindView(R.id.pb_loading_indicator)
    ProgressBar pb_loading_indicator;

    /**
     * Loading panel shown at the start of every refresh and hidden when the department request
     * succeeds or fails.
     */
    @BindView(R.id.progress)
    LinearLayout progressBar;
    @BindView(R.id.unable_to_load)
    LinearLayout unableToLoad;
    /**
     * Horizontal department strip; it gets a placeholder layout manager in onCreateView and is
     * rebuilt with a horizontal manager and adapter in setUpDepartmentsList.
     */
    @BindView(R.id.departments)
    RecyclerView departmentsHorizontalList;

    /**
     * REQUEST_CODE is shared by the coupon detail screen (description clicks and upsell after
     * clipping) and the department screen, so onActivityResult tells them apart by the extras
     * returned.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Used only for FiltersActivity; its OK result goes straight to updateFilter.
     */
    private static final int FILTERS_REQUEST_CODE = 2;

    /**
     * Last coupon returned from a detail screen with both coupon and list extras.
     */
    private Coupon coupon;
    /**
     * Latest department response, replaced on each successful refresh; read by setUpRecyclerView,
     * the scroll listener when it fires and the reward-balance update after a clip.
     */
    private Coupons departments;
    /**
     * Both swipe containers call this fragment's onRefresh, which only stops the first one's
     * spinner.
     */
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout gridRefreshLayout;
    private RecyclerView mRecyclerViewGrid;
    /**
     * Adapters are held weakly, so coupon results that arrive after the adapter is gone are stored
     * on the department but not drawn.
     */
    private WeakReference<CouponDepartmentsAdapter> couponDepartmentsAdapter;
    private WeakReference<DepartmentsListAdapter> departmentsListAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager llm;
    /**
     * Set from the arguments in onCreateView; couponPoints switches to the special-offers layout,
     * the points balance label and reward request parameters.
     */
    private boolean couponPoints = false;
    private boolean fromActivity = false;
    private boolean mySpecialOffers = false;
    private boolean showClipped = false;
    /**
     * Picks the clipped-coupon requests together with mySpecialOffers; seeded from showClipped in
     * onCreateView and again in setUserVisibleHint.
     */
    private boolean clippedSelected;

    Unbinder unbinder;
    private String storeId;

    private View rootView;

    /**
     * Weak reference to the host activity, re-created each time the view is created.
     */
    private WeakReference<Context> context;
    private KProgressHUD hud;
    /**
     * Last result from FiltersActivity, or null when no filters apply; it supplies the filter
     * params, the selected sort key and the names list, and is passed to each new adapter.
     */
    private Intent filtersIntent;

    /**
     * One final set for the fragment's lifetime; onDestroyView uses clear() rather than
     * unsubscribe() so the same set still accepts requests when the view is created again.
     */
    private final CompositeSubscription subscriptionCall = new CompositeSubscription();
    /**
     * Sort key to label map; its first entry supplies the default label when no sort was chosen.
     */
    private Map<String, String> sortList;

    /**
     * Stays empty unless a fraud-prevention identifier is stored, keeping the search and
     * navigation reporting calls off.
     */
    private String identifierAldabex = "";
    private ShoppingLists shoppingLists;
    /**
     * Filter names from the last filter result, joined with commas into the filters label.
     */
    private ArrayList<String> namesList = new ArrayList<>();

    /**
     * Packs the four flags into the arguments bundle; onCreateView reads them back and treats any
     * missing key as false.
     */
    public static Fragment newInstance(boolean couponPoints, boolean fromActivity,
                                       boolean mySpecialOffers,
                                       boolean showClipped) {
        Bundle arguments = new Bundle();
        CouponsShowcaseFragment fragment = new CouponsShowcaseFragment();
        arguments.putBoolean("couponPoints", couponPoints);
        arguments.putBoolean("fromActivity", fromActivity);
        arguments.putBoolean("mySpecialOffers", mySpecialOffers);
        arguments.putBoolean("showClipped", showClipped);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as the four-flag factory, and also stores the shopping lists; the first list's id is
     * later sent as list_id to the coupon detail screen.
     */
    public static Fragment newInstance(boolean couponPoints, boolean fromActivity,
                                       boolean mySpecialOffers,
                                       ShoppingLists shoppingLists,
                                       boolean showClipped) {
        Bundle arguments = new Bundle();
        CouponsShowcaseFragment fragment = new CouponsShowcaseFragment();
        arguments.putBoolean("couponPoints", couponPoints);
        arguments.putBoolean("fromActivity", fromActivity);
        arguments.putBoolean("mySpecialOffers", mySpecialOffers);
        arguments.putBoolean("showClipped", showClipped);
        arguments.putParcelable("fragment.shopping.lists", shoppingLists);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_coupons_showcase, container, false);
        // Binding must happen before any bound view is touched below; the Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // A new progress HUD is made for each view and dismissed in onDestroyView.
        hud = KProgressHUD.create(context.get());
        if (Preferences.getFraudPreventionIdentifier(context.get()) != null) {
            identifierAldabex = Preferences.getFraudPreventionIdentifier(context.get());
        }

        // The shopping lists are replaced only when the argument is present, so without it the
        // field keeps its earlier value (null on first creation).
        if (getArguments() != null && getArguments().getParcelable("fragment.shopping.lists") != null) {
            shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
        }

        // Each flag is false when there are no arguments at all.
        couponPoints = getArguments() != null && getArguments().getBoolean("couponPoints", false);
        fromActivity = getArguments() != null && getArguments().getBoolean("fromActivity", false);
        mySpecialOffers = getArguments() != null && getArguments().getBoolean("mySpecialOffers", false);
        showClipped = getArguments() != null && getArguments().getBoolean("showClipped", false);

        // Vertical list of department rows; nested scrolling is turned off, and change animations
        // are turned off so rows redrawn after clipping or coupon loading update in place without
        // a crossfade.
        mRecyclerView = rootView.findViewById(R.id.coupons_collection);
        llm = new LinearLayoutManager(context.get());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setNestedScrollingEnabled(false);
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Grid list configured the same way as the vertical list, without a layout manager here.
        mRecyclerViewGrid = rootView.findViewById(R.id.coupons_grid);
        mRecyclerViewGrid.setNestedScrollingEnabled(false);
        if (mRecyclerViewGrid.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerViewGrid.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        gridRefreshLayout = rootView.findViewById(R.id.grid_swipe_container);
        gridRefreshLayout.setOnRefreshListener(this);

        // Empty when no user store is saved; onRefresh reads it again so a store change is picked
        // up on pull-to-refresh.
        storeId = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "";

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Hides the loading indicator, drop-down, focus and keyboard before reloading
                    // so the results are not covered.
                    if (pb_loading_indicator != null) {
                        pb_loading_indicator.setVisibility(View.GONE);
                    }

                    searchField.dismissDropDown();
                    searchField.clearFocus();
                    // Search events are reported only when the stored fraud-prevention identifier
                    // is "aldabex".
                    if (identifierAldabex.equals("aldabex")) {
                        AldabexEventManager.shared.ftrSDKActionTypeSearchQuery(context.get());
                    }

                    // The keyboard is hidden through the host activity's helper, and only when the
                    // host is one of these two activity types.
                    if (context.get() instanceof MainActivity) {
                        ((MainActivity) context.get()).hideSoftKeyboard();
                    } else if (context.get() instanceof CouponsShowcaseActivity) {
                        ((CouponsShowcaseActivity) context.get()).hideSoftKeyboard();
                    }
                    // refresh reads the trimmed search text, so the new query goes into the
                    // department and coupon requests.
                    refresh();
                    return true;
                }
                return false;
            }
        });

        DataHelper.clearSearchText(searchField, imgClearText);
        clear_search_btn.setBackgroundColor(Theme.getPrimaryColor());
        clear_search_btn.setTextColor(Theme.getWhiteColor());
        // Empties the query and reloads the unfiltered-by-text results.
        clear_search_btn.setOnClickListener(view -> {
            searchField.setText("");
            refresh();
        });
        // Placeholder adapter, replaced with a populated one in setUpDepartmentsList once
        // departments load.
        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context.get());
        departmentsHorizontalList.setLayoutManager(linearLayoutManager);
        // Must be set before the first refresh, which chooses between clipped and all-coupon
        // requests from it.
        clippedSelected = showClipped;
        refresh();
        return rootView;
    }

    //---------------------Filters------------------
    @OnClick({R.id.add_filter, R.id.filters})
    public void filters() {
        // Opens the filter screen with the current filter extras copied in; on the first open the
        // empty Intent has no extras, so DataHelper receives null.
        Intent i = new Intent(context.get(), FiltersActivity.class);
        if (filtersIntent == null) {
            filtersIntent = new Intent();
        }
        DataHelper.addCouponFilterParams(i, filtersIntent.getExtras());
        // The chosen filters come back through onActivityResult under FILTERS_REQUEST_CODE.
        startActivityForResult(i, FILTERS_REQUEST_CODE);

    }

    @OnClick(R.id.clear_all)
    public void clearAll() {
        // Drops the filter names and the filter result, resets the labels and reloads with no
        // filter params.
        namesList = new ArrayList<>();
        filtersIntent = null;
        clearFilterText();
        refresh();
    }

    /**
     * Returns the filter row to its no-filter look; the sort label is emptied here and filled
     * again by the next refresh.
     */
    private void clearFilterText() {
        sort.setText("");
        filters.setVisibility(View.GONE);
        filters.setText("");
        clearAll.setVisibility(View.GONE);
        add_filter.setVisibility(View.VISIBLE);

    }

    /**
     * Each time the fragment becomes visible with its view in clipped mode, the clipped selection
     * is restored and the list reloaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible with its view in clipped mode, the clipped
        // selection is restored and the list reloaded. Otherwise this does nothing.
        if (showClipped && isVisibleToUser && getView() != null) {
            clippedSelected = showClipped;
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result carrying both coupon and list extras comes from the coupon detail screen;
        // any other OK result under this code, including null data, is treated as a filter result.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("coupon") && data.hasExtra("list")) {
                coupon = data.getParcelableExtra("coupon");
                // isClipped is a string and only the literal "true" rebuilds the rows, which also
                // restarts the coupon requests for the first two departments.
                if (coupon != null && coupon.getIsClipped() != null && coupon.getIsClipped().equals("true")) {
                    setUpRecyclerView();
                }

                ShoppingList shoppingList = data.getParcelableExtra("list");
                if (shoppingList != null) {
                    // The list's total item count is posted as a string so cart badges elsewhere
                    // can update.
                    EventBus.getDefault().post(new CartUpdateEvent(String.valueOf(shoppingList.getItemQuantityTotal())));
                }
            } else {
                updateFilter(data);
            }
        } else if (requestCode == REQUEST_CODE) {
            // A cancelled result shows a dialog only when it carries a non-empty error message.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null && data.hasExtra("error.message")) {
                    if (!DataHelper.isNullOrEmpty(data.getStringExtra("error.message"))) {
                        AlertDialogs.simpleErrorDialog(context.get(), data.getStringExtra("error.message")).show();
                    }
                }
            }
        } else if (requestCode == FILTERS_REQUEST_CODE) {
            // A cancelled filter screen leaves the current filters unchanged.
            if (resultCode == Activity.RESULT_OK) {
                updateFilter(data);
            }
        }
    }

    /**
     * Replaces the stored filters with the result and redraws the labels; for example names A, B
     * and C give the label "A,B,C". An empty or absent names list resets the labels, and a reload
     * always follows.
     */
    private void updateFilter(Intent data) {
        filtersIntent = data;

        if (filtersIntent != null && filtersIntent.hasExtra("filters.names.list")) {
            namesList = filtersIntent.getStringArrayListExtra("filters.names.list");
            if (namesList != null && namesList.size() > 0) {
                add_filter.setVisibility(View.GONE);
                String tempName = "";
                for (int i = 0; i < namesList.size(); i++) {
                    if (i == (namesList.size() - 1)) {
                        tempName = tempName + namesList.get(i);
                    } else {
                        tempName = tempName + namesList.get(i) + ",";

                    }

                }
                filters.setText(tempName);
                filters.setVisibility(View.VISIBLE);
                clearAll.setVisibility(View.VISIBLE);
            } else {
                clearFilterText();
            }

        } else {
            // Reached with a non-null result only when it has no names list; with null data the
            // labels keep their text while the filters are dropped by the reload.
            if (filtersIntent != null && !filtersIntent.hasExtra("filters.names.list")) {
                clearFilterText();

            }
        }
        refresh();


    }

    @Override
    public void onDestroyView() {
        // Every request still running is unsubscribed before the views are unbound, so no callback
        // touches a released view.
        super.onDestroyView();
        // Every request still running is unsubscribed so its callbacks do not touch views after
        // they are unbound.
        subscriptionCall.clear();
        unbinder.unbind();
        // Dismissing here keeps the HUD from outliving the view it was made for.
        Theme.hudDismiss(hud);
    }

    /**
     * The swipe spinner is stopped at once because the loading panel shown by refresh takes over.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        storeId = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "";
        refresh();
    }


    /**
     * Dispatches adapter clicks by the type string; the view holder and position identify the row
     * to redraw after clipping.
     */
    @Override
    public void onItemClick(Coupon coupon, Department department, CouponDepartmentsAdapter.CustomViewHolder viewHolder, int couponPosition, String type) {
        switch (type) {
            case "coupon.clip":
                // Guests get a sign-in prompt instead of a clip request; signing in clears the
                // saved preferences before LoginActivity opens.
                if (getActivity() != null && !getActivity().isFinishing() && Preferences.getGuestLogin(context.get())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context.get());
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getResources().getString(R.string.please_sign_in));
                    builder.setMessage(getResources().getString(R.string.please_sign_in_to_add_coupons));
                    builder.setPositiveButton(getResources().getString(R.string.btn_txt_sign_in), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            DataHelper.clearPreferencesForSignOut(context.get());
                            Intent intent = new Intent(context.get(), LoginActivity.class);
                            startActivity(intent);

                        }

                    });

                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    builder.show();

                } else {
                    // The HUD stays up until the clip request, and in points mode the follow-up
                    // rewards request, finishes.
                    hud.setLabel(context.get().getResources().getString(R.string.hud_adding_coupon));
                    hud.show();

                    // After a successful clip, points mode fetches the new reward balance and
                    // bumps the clipped count whether or not that fetch succeeds; the other mode
                    // goes straight to loadCoupon without changing the count.
                    subscriptionCall.add(VelrivelService.service(
                            VelrivelServiceCoupons.clipCoupon(context.get(), coupon.getId()),
                            res -> {
                                if (couponPoints) {
                                    Params<String, String> params = new Params<>(context.get());
                                    subscriptionCall.add(VelrivelService.service(
                                            VelrivelServiceUsers.getRewards(context.get(), params),
                                            rewards -> {
                                                Theme.hudDismiss(hud);
                                                // The balance is written both to the stored response
                                                // and to the label so a later setUpRecyclerView
                                                // shows the same value.
                                                departments.setUser_points_balance(rewards.getUserPointsBalance());
                                                txt_special_offers.setText("" + rewards.getUserPointsBalance());
                                                coupon.setClipped_count(coupon.getClipped_count() + 1);
                                                loadCoupon(coupon, viewHolder, couponPosition);
                                            },
                                            responseError -> {
                                                Theme.hudDismiss(hud);
                                                coupon.setClipped_count(coupon.getClipped_count() + 1);
                                                loadCoupon(coupon, viewHolder, couponPosition);

                                            }
                                    ));


                                } else {
                                    Theme.hudDismiss(hud);
                                    loadCoupon(coupon, viewHolder, couponPosition);
                                }
                            },
                            throwable -> {
                                Theme.hudDismiss(hud);
                                // On clip failure the coupon is marked unclipped again and its row
                                // redrawn; MainActivity shows its own dialog, other hosts get the
                                // server message or the fallback text.
                                coupon.setIsClipped(String.valueOf(false));
                                viewHolder.productCouponAdapter.updateItemAtPosition(couponPosition);
                                if (throwable != null) {
                                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                                    if (responseError != null) {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).handleAlertDialog(throwable);
                                            } else {
                                                String errorMessage = responseError.getErrorMessage() != null ? responseError.getErrorMessage() : context.get().getResources().getString(R.string.lbl_unable_to_clip_coupon);
                                                AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
                                            }
                                        }
                                    }
                                }
                            }));
                }
                break;
            case "description":
                // Opens coupon details with the first shopping list's id, or an empty id when
                // there are no lists; the result returns under REQUEST_CODE.
                Intent intent = new Intent(context.get(), CouponDetailActivity.class);
                intent.putExtra("coupon", coupon);
                intent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ?
                        shoppingLists.getItems().get(0).getId()
                        : "");
                intent.putExtra("coupon_position", couponPosition);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case "moreproducts":
                // Opens the department's coupon screen; the position argument is not read by
                // onDepartmentSelected.
                onDepartmentSelected(department, 0);
                break;
            default:
                // Unknown click types are only logged.
                Log.w("com.velrivel.android", "Invalid type");
        }
    }

    @Override
    public void onRefresh(Department department) {
        getCouponsApiCall(department);
    }

    /**
     * Opens the full coupon list for one department, passing the points flag and the current
     * filter params; its OK result without coupon extras is handled as a filter result.
     */
    public void onDepartmentSelected(Department department, int pos) {
        if (identifierAldabex.equals("aldabex")) {
            AldabexEventManager.shared.ftrSDKNavigationTypeSearch(context.get(), department);
        }
        Intent intent = new Intent(context.get(), CouponsActivity.class);
        intent.putExtra("couponPoints", couponPoints);
        intent.putExtra("department", department);
        if (filtersIntent != null) {
            DataHelper.addCouponFilterParams(intent, filtersIntent.getExtras());
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Resets the empty and error panels, shows the loading panel, fills the sort label, then
     * requests the department list; each step null-checks views that may already be unbound.
     */
    public void refresh() {
        if (l_no_coupons_available != null) {
            l_no_coupons_available.setVisibility(View.GONE);
            no_coupons_title.setVisibility(View.GONE);
            check_back_later.setVisibility(View.GONE);
            guest_sign_in.setVisibility(View.GONE);
        }
        if (unableToLoad != null) {
            unableToLoad.setVisibility(View.GONE);
        }
        if (l_not_found != null) {
            l_not_found.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        sortList = DataHelper.sortFilters(context.get(), 3, false);
        if (sortList != null && !sortList.isEmpty()) {
            l_sort.setVisibility(View.VISIBLE);
            // The first key's label is the default shown when no sort was picked; which entry
            // comes first depends on the map DataHelper returns.
            String tempKeyName = sortList.keySet().iterator().next();
            String firstSortValue = sortList.get(tempKeyName);
            // With a chosen sort key the label becomes the matching entry's value; if no key
            // matches, the label keeps its previous text.
            if (filtersIntent != null && filtersIntent.hasExtra("filter.sort")) {
                if (filtersIntent.hasExtra("filter.sort")) {
                    for (Map.Entry<String, String> entry : sortList.entrySet()) {
                        if (entry.getKey().equals(filtersIntent.getStringExtra("filter.sort"))) {
                            sort.setText(entry.getValue());
                            break;
                        }
                    }
                }


            } else {
                sort.setText(firstSortValue);
            }
        } else {
            // With no sort options the whole sort and filter row is hidden.
            l_sort.setVisibility(View.GONE);
            sort.setText("");
            r_filters.setVisibility(View.GONE);
        }
        Params<String, String> params = new Params<>(context.get());
        DataHelper.addFilterParams(getActivity(), params, filtersIntent);
        // Both flags false requests all coupon departments; either flag true requests clipped
        // ones. Both send the trimmed search text and the filter params.
        subscriptionCall.add(VelrivelService.service(
                (!clippedSelected && !mySpecialOffers) ?
                        VelrivelServiceCoupons.getCouponDepartments(
                                context.get(),
                                couponPoints,
                                storeId,
                                searchField.getText().toString().trim(),
                                params
                        ) : VelrivelServiceCoupons.getClippedCouponDepartments(
                        context.get(),
                        couponPoints,
                        storeId,
                        searchField.getText().toString().trim(),
                        params
                ),
                departments -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Stored before setUpRecyclerView, which reads the field rather than taking
                    // the response as an argument.
                    this.departments = departments;
                    setUpRecyclerView();
                },
                throwable -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (throwable != null) {
                        ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                        if (responseError != null) {
                            // The no-internet error code shows the unable-to-load panel; any other
                            // error shows a dialog, handled by MainActivity itself or as a simple
                            // dialog elsewhere.
                            String message = responseError.getErrorCode();
                            if (!DataHelper.isNullOrEmpty(message) && message.equals("app_no_internet_connection")
                                    && unableToLoad != null) {
                                l_no_coupons_available.setVisibility(View.GONE);
                                unableToLoad.setVisibility(View.VISIBLE);
                            } else {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).handleAlertDialog(throwable);
                                    } else {
                                        // Falls back to the generic load-failure text when the
                                        // error has no message.
                                        String errorMessage = responseError.getErrorMessage() != null ? throwable.getErrorMessage() : context.get().getResources().getString(R.string.lbl_unable_to_load_coupons);
                                        AlertDialogs.simpleErrorDialog(context.get(), errorMessage).show();
                                    }
                                }
                            }
                        }
                    }
                    // After any failure, clipped or special-offer mode shows not-found when a
                    // search was typed and the no-coupons panel otherwise, with a sign-in prompt
                    // for guests; other modes show the unable-to-load panel.
                    if ((clippedSelected || mySpecialOffers) && l_not_found != null) {
                        if (!DataHelper.isNullOrEmpty(searchField.getText().toString())) {
                            l_no_coupons_available.setVisibility(View.GONE);
                            l_not_found.setVisibility(View.VISIBLE);
                        } else {
                            l_not_found.setVisibility(View.GONE);
                            l_no_coupons_available.setVisibility(View.VISIBLE);
                            if (Preferences.getGuestLogin(context.get())) {
                                guest_sign_in.setVisibility(View.VISIBLE);
                            } else {
                                guest_sign_in.setVisibility(View.GONE);
                                no_coupons_title.setVisibility(View.VISIBLE);
                                check_back_later.setVisibility(View.GONE);
                                text_no_couponsavailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons);
                                text_no_couponsavailable.setVisibility(View.GONE);
                            }
                        }
                    } else if (unableToLoad != null) {
                        l_no_coupons_available.setVisibility(View.GONE);
                        unableToLoad.setVisibility(View.VISIBLE);
                    }
                }
        ));
    }

    /**
     * Builds the horizontal department strip from the current response; it returns early once the
     * host activity is gone.
     */
    private void setUpDepartmentsList() {
        if (context.get() == null) {
            return;
        }
        if (departmentsHorizontalList != null) {
            departmentsHorizontalList.setVisibility(View.VISIBLE);
        }
        // Only non-null departments open the department screen.
        DepartmentsListAdapter listAdapter = new DepartmentsListAdapter(departments.getDepartments(), (department, position) -> {
            if (department != null) {
                onDepartmentSelected(department, position);
            }
        });
        departmentsListAdapter = new WeakReference<>(listAdapter);
        LinearLayoutManager departmentsManager = new LinearLayoutManager(context.get(), LinearLayoutManager.HORIZONTAL, false);
        departmentsHorizontalList.setLayoutManager(departmentsManager);
        departmentsHorizontalList.setAdapter(listAdapter);
    }

    /**
     * Builds the department rows from the stored response, or shows the empty state when there are
     * none.
     */
    public void setUpRecyclerView() {
        if (context.get() == null) {
            return;
        }

        // In points mode the balance label appears for any balance of zero or more; for example 0
        // shows "0", while a negative balance leaves the label as it was.
        if (couponPoints) {
            if (departments != null) {
                if (departments.getUser_points_balance() >= 0) {
                    lbl_special_offers.setVisibility(View.VISIBLE);
                    txt_special_offers.setText("" + departments.getUser_points_balance());

                }
            }
        }
        if (departments != null && departments.getDepartments() != null && departments.getDepartments().size() != 0) {
            l_no_coupons_available.setVisibility(View.GONE);
            l_not_found.setVisibility(View.GONE);
            gridRefreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            setUpDepartmentsList();
            // A new adapter is made on each call with the current filters; the row layout is
            // picked by points mode, and this fragment receives its clicks.
            CouponDepartmentsAdapter departmentsAdapter =
                    new CouponDepartmentsAdapter(context.get(),
                            departments.getDepartments(),
                            couponPoints,
                            filtersIntent,
                            couponPoints ? R.layout.coupon_row_special_offers : R.layout.coupon_row_rv, this);
            // Replacing the weak reference means coupon results from earlier requests update only
            // the newest adapter.
            couponDepartmentsAdapter = new WeakReference<>(departmentsAdapter);
            mRecyclerView.setAdapter(departmentsAdapter);


            if (departments.getDepartments() != null && !departments.getDepartments().isEmpty()) {
                //load the first 2 department's coupons
                for (int i = 0; i < 2; i++) {
                    // With a single department, index 0 is requested and index 1 ends the loop; a
                    // null entry also ends it. isLoading keeps the scroll listener from requesting
                    // these rows again.
                    if (i < departments.getDepartments().size() && departments.getDepartments().get(i) != null) {
                        Department department = departments.getDepartments().get(i);
                        department.isLoading = true;
                        getCouponsApiCall(department);
                    } else {
                        break;
                    }
                }
            }

            // The listener reads the departments field when it fires, so it always works on the
            // latest response.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Work is done only once scrolling stops, not on every scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        // Get the last visible item position
                        int last = llm.findLastVisibleItemPosition();
                        int first = llm.findFirstVisibleItemPosition();

                        if (last != RecyclerView.NO_POSITION) {
                            // Pull to refresh is enabled only when the last visible position is 1
                            refreshLayout.setEnabled(last == 1);

                            // An empty department list means there are no rows to load.
                            List<Department> departmentList = departments.getDepartments();
                            if (departmentList.isEmpty()) {
                                return;
                            }

                            // Both ends must lie inside the list; for example with five
                            // departments, first 2 and last 4 request rows 2 to 4 if they have no
                            // coupons and are not loading.
                            boolean isLastInBounds = last >= 0 && last < departmentList.size();
                            boolean isFirstInBounds = first >= 0 && first < departmentList.size();

                            // Load coupons for visible departments that have none yet
                            if (isLastInBounds && isFirstInBounds) {
                                for (int i = first; i <= last; i++) {
                                    Department department = departmentList.get(i);
                                    // Coupons stay null only until the first answer, since success
                                    // and failure both store a Coupons object, so a loaded row is
                                    // not requested again here.
                                    if (department.getDepartmentCoupons() == null && !department.isLoading) {
                                        department.isLoading = true;
                                        getCouponsApiCall(department);
                                    }
                                }
                            }
                        }
                    }
                }

            });

        } else {
            noCouponsAvailable();
        }
    }

    /**
     * Loads the first page of one department's coupons: 24 items in points mode and 15 otherwise,
     * from offset 0, with the search text and filter params. Points mode also asks for reward
     * coupons in personalized ascending order.
     */
    private void getCouponsApiCall(Department department) {
        Params<String, String> params = new Params<>(context.get());
        DataHelper.addFilterParams(context.get(), params, filtersIntent);

        if (couponPoints) {
            params.put("show_reward_coupons", String.valueOf(true));
            params.put("personalized_sort", "asc");
            params.put("sort", "personalized");
        }
        // The same flag test as in refresh picks clipped or all-coupon requests, so rows match the
        // department list they belong to.
        Observable<Coupons> couponSource = (!clippedSelected && !mySpecialOffers) ?
                VelrivelServiceCoupons.getCoupons(context.get(), storeId, department.getId(), couponPoints ? 24 : 15, 0, searchField.getText().toString().trim(), params) :
                VelrivelServiceCoupons.getClippedCoupons(context.get(), storeId, department.getId(), couponPoints ? 24 : 15, 0, searchField.getText().toString().trim(), params);
        subscriptionCall.add(VelrivelService.service(
                couponSource,
                coupons -> {
                    // A null or empty answer is stored as an empty Coupons so the row can draw its
                    // empty state.
                    if (coupons == null || coupons.getItems() == null || coupons.getItems().isEmpty()) {
                        department.setDepartmentCoupons(new Coupons());
                    } else {
                        department.setDepartmentCoupons(coupons);
                    }
                    // The row is redrawn only if the adapter is still reachable.
                    if (couponDepartmentsAdapter != null && couponDepartmentsAdapter.get() != null) {
                        couponDepartmentsAdapter.get().updateDataSet(department);
                    }
                },
                throwable -> {
                    // A failed request also stores an empty Coupons, so the row stops loading and
                    // the scroll listener does not request it again.
                    department.setDepartmentCoupons(new Coupons());
                    if (couponDepartmentsAdapter != null && couponDepartmentsAdapter.get() != null) {
                        couponDepartmentsAdapter.get().updateDataSet(department);
                    }
                    if (throwable != null && throwable.getErrorMessage() != null)
                        Log.w("com.velrivel.android", "responseError.getErrorMessage() : " + throwable.getErrorMessage());
                    if (throwable != null && throwable.getErrorCode() != null)
                        Log.w("com.velrivel.android", "responseError.getErrorCode : " + throwable.getErrorCode());
                }
        ));
    }

    /**
     * Hides both lists and picks the empty message. With no search text: a just-for-me filter
     * gives the personalized message and a try-all-coupons action; clipped together with special
     * offers gives the clipped message; anything else gives the generic message with
     * check-back-later. With search text, the not-found panel is shown.
     */
    public void noCouponsAvailable() {

        gridRefreshLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        if (DataHelper.isNullOrEmpty(searchField.getText().toString())) {
            l_not_found.setVisibility(View.GONE);
            l_no_coupons_available.setVisibility(View.VISIBLE);
            if (DataHelper.isJustForMe(filtersIntent)) {
                guest_sign_in.setVisibility(View.GONE);
                check_back_later.setVisibility(View.GONE);
                no_coupons_title.setVisibility(View.VISIBLE);
                try_all_coupons.setVisibility(View.VISIBLE);
                // Try-all-coupons drops the filters, resets the labels and reloads.
                try_all_coupons.setOnClickListener(view -> {
                    filtersIntent = null;
                    clearFilterText();
                    refresh();
                });
                text_no_couponsavailable.setText(R.string.no_personalized_results);
                text_no_couponsavailable.setVisibility(View.VISIBLE);
            } else if (clippedSelected && mySpecialOffers) {
                guest_sign_in.setVisibility(View.GONE);
                check_back_later.setVisibility(View.GONE);
                no_coupons_title.setVisibility(View.VISIBLE);
                try_all_coupons.setVisibility(View.GONE);
                text_no_couponsavailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons);
                text_no_couponsavailable.setVisibility(View.VISIBLE);
            } else {
                guest_sign_in.setVisibility(View.GONE);
                check_back_later.setVisibility(View.VISIBLE);
                no_coupons_title.setVisibility(View.GONE);
                try_all_coupons.setVisibility(View.GONE);
                text_no_couponsavailable.setText(R.string.txt_no_coupons_available);
                text_no_couponsavailable.setVisibility(View.VISIBLE);
            }
        } else {
            l_no_coupons_available.setVisibility(View.GONE);
            l_not_found.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Marks the coupon clipped and redraws its row, then opens the coupon detail screen as an
     * upsell unless the store configuration disables it. For example, a configuration JSON without
     * disableCouponUpSell opens the screen, while having no stored configuration opens nothing.
     */
    public void loadCoupon(Coupon coupon, CouponDepartmentsAdapter.CustomViewHolder viewHolder, int couponPosition) {
        coupon.setIsClipped(String.valueOf(true));
        viewHolder.productCouponAdapter.updateItemAtPosition(couponPosition);

        Configuration storeConfiguration = Preferences.getStoreConfiguration(context.get());
        boolean isDisableCouponUpsell = false;
        if (storeConfiguration != null && storeConfiguration.json != null) {
            JsonObject json = storeConfiguration.json;
            if (json.has("disableCouponUpSell")
                    && json.get("disableCouponUpSell") != null
                    && json.get("disableCouponUpSell").isJsonPrimitive()) {
                // Only a primitive value is read, so a non-primitive entry leaves the upsell
                // enabled.
                isDisableCouponUpsell = json.get("disableCouponUpSell").getAsBoolean();
            }
            if (!isDisableCouponUpsell) {

                Intent intent = new Intent(context.get(), CouponDetailActivity.class);
                intent.putExtra("coupon", coupon);
                intent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ?
                        shoppingLists.getItems().get(0).getId()
                        : "");
                // The detail screen's result comes back under REQUEST_CODE like a description
                // click.
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    public void searchClear() {
        if (searchField != null) {
            searchField.dismissDropDown();
            searchField.setText("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only while the host activity is alive; when hosted from an activity
        // the clipped-coupons item is hidden.
        if (context != null && context.get() != null) {
            inflater.inflate(R.menu.menu_my_cliped_coupon, menu);
            MenuItem myAccount = menu.findItem(R.id.action_my_clipped_coupon);
            if (fromActivity) {
                myAccount.setVisible(false);
            }
        }
    }
}
