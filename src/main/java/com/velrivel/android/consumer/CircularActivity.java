/*
 * Shows a weekly circular as a grid of offers that the user can filter, sort, search, narrow by
 * department and page through by scrolling. onCreate picks the store, the shopping list and the
 * circular from preferences and the launching intent, then starts either a search or a full
 * circular load. Every load ends in setUpRecyclerViewGrid, which rebuilds the department strip and
 * the offer grid from the shared offers field. The skip and total fields carry paging state
 * between the scroll listener, loadNextPage and the two loaders. The filter, cart, PDF and
 * offer-detail screens are opened for a result, and onActivityResult reloads the grid from their
 * answers.
 */
package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.adapter.ProductCircularAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.response.TwoResponse;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers;
import com.velrivel.android.consumer.databinding.ActivityCircularBinding;
import com.velrivel.android.consumer.databinding.ContentCircularBinding;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.EndlessScrollView;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

public class CircularActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EndlessScrollView.EndlessScrollListener {

    /**
     * Request code for the circular PDF screen. onActivityResult has no branch for it, so that
     * screen's result only runs the shared focus and indicator reset.
     */
    private static final int PDF_VIEW_CODE = 2;
    Toolbar toolbar;
    TextView toolbar_title;
    LinearLayout progressBar;
    private Subscription subscriptionCall;
    private ShoppingLists shoppingLists;
    private ShoppingListItems shoppingListItems;
    /**
     * Offers now shown in the grid. A first load replaces it, a later page appends to its item
     * list, and it is saved and restored across recreation.
     */
    Offers offers;
    private String circularId;
    /**
     * Request code shared by the cart screen and the offer detail screen; an OK result from either
     * updates the first shopping list and reloads the circular.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Replaced by the adapter built in setUpDepartmentsList each time the department strip is
     * rebuilt.
     */
    private WeakReference<DepartmentsListAdapter> departmentsListAdapter;
    private LayerDrawable icon;
    /**
     * Parent departments with their sub-departments, rebuilt from the current offers on every grid
     * refresh.
     */
    private Departments departments;
    RecyclerView departmentsHorizontalList;
    private EndlessScrollView endlessScrollView;
    private EditText search;
    /**
     * Sort keys mapped to display labels, as returned by DataHelper.sortFilters; the first key in
     * the map's iteration order supplies the default sort label.
     */
    private Map<String, String> sortList;
    /**
     * Department applied to every offers request. Empty means no department; a tap on the
     * department strip sets it.
     */
    private String departmentId;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<String> namesList = new ArrayList<>();
    /**
     * Request code for the filters screen; the Intent it returns becomes filtersIntent.
     */
    private static final int FILTERS_REQUEST_CODE = 3;
    /**
     * Last filter selection, either from the launching intent's "filtersIntent" extra or from the
     * filters screen's result. The loaders read it for request parameters and the sort label, and
     * filters() copies it back out so the filter screen opens pre-filled.
     */
    private Intent filtersIntent;
    private String shoppingListId;
    private String storeId;
    /**
     * Offset of the next page to request. It rises by 60 for each page and is reset to 0 when a
     * new search starts.
     */
    private int skip = 0;
    /**
     * Number of offers still to be fetched after the pages already loaded. A first load sets it to
     * the server total minus the first page of 60; see onScrollChanged for how it counts down.
     */
    private int total = 0;
    /**
     * Fraud-prevention identifier from preferences. It stays the empty string when none is stored,
     * so the equals checks never see null.
     */
    private String identifierAldabex = "";
    AutoCompleteTextView searchField;
    TextView no_result;
    ImageView imgClearText;
    ProgressBar pb_loading_indicator;
    private Me user;

    private ActivityCircularBinding binding;
    private ContentCircularBinding contentCircularBinding;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("circular.search.skip", skip);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("offers", offers);
        outState.putInt("circular.search.skip", skip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated through view binding. bindViews must run after setContentView,
        // because it reads the binding's child views and registers the scroll listener.
        binding = ActivityCircularBinding.inflate(getLayoutInflater());
        contentCircularBinding = binding.contentCircular;
        setContentView(binding.getRoot());

        bindViews();
        initToolbar();

        refreshLayout.setOnRefreshListener(this);
        no_result.setVisibility(View.GONE);

        if (Preferences.getFraudPreventionIdentifier(this) != null) {
            identifierAldabex = Preferences.getFraudPreventionIdentifier(this);
        }

        user = Preferences.getUserMeSessions(this);

        // Each of these ids falls back to the empty string instead of null when it is missing.
        // loadCircular treats an empty list id as no list.
        storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        if(user != null) {
            // A signed-in user's last used shopping list takes priority; otherwise the list id
            // stored in preferences is used.
            shoppingListId = user.getLastUsedShoppingListId() != null ? user.getLastUsedShoppingListId() : "";
        }else {
            shoppingListId = Preferences.getActiveListId(this) != null ? Preferences.getActiveListId(this) : "";
        }
        filtersIntent = getIntent() != null && getIntent().hasExtra("filtersIntent") ? getIntent().getParcelableExtra("filtersIntent") : null;
        // Only the keyboard's search action is handled. It closes the suggestion drop-down and the
        // keyboard, then starts a new search from offset 0. Returning false for other actions
        // leaves them to the default handling.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = v.getText().toString();
                if(pb_loading_indicator != null) {
                    pb_loading_indicator.setVisibility(View.GONE);
                }
                searchField.dismissDropDown();
                searchField.clearFocus();
                hideSoftKeyboard();
                // Fraud-prevention events are sent only when the stored identifier is exactly
                // "aldabex"; the default empty string sends none.
                if(identifierAldabex.equals("aldabex")) {
                    AldabexEventManager.shared.ftrSDKActionTypeSearchQuery(this);
                }
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                skip = 0;
                loadSearchResults(query, skip);
                return true;
            }
            return false;
        });
        DataHelper.clearSearchText(searchField, imgClearText);
        searchField.setHint(String.format("%s %s", getResources().getString(R.string.hint_search), getResources().getString(R.string.lbl_weekly_circular)));

        // Both ids fall back to the empty string when the launching intent lacks them. Searches
        // and the PDF action need a non-empty circularId.
        circularId = getIntent() != null && getIntent().hasExtra("circularId") ? getIntent().getStringExtra("circularId") : "";
        departmentId = getIntent() != null && getIntent().hasExtra("departmentId") ? getIntent().getStringExtra("departmentId") : "";
        WeakReference<DepartmentsAdapter> departmentAdapter = new WeakReference<>(new DepartmentsAdapter());
        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter());
        RecyclerView.LayoutManager departmentsMlayoutManager = new LinearLayoutManager(CircularActivity.this);
        // A vertical manager is set here for now. setUpDepartmentsList replaces it with a
        // horizontal one once departments arrive.
        departmentsHorizontalList.setLayoutManager(departmentsMlayoutManager);

        // After recreation the saved offers and skip are reused and no request is made. Otherwise
        // a "query" extra starts a search, and without one the whole circular is loaded.
        if (savedInstanceState != null) {
            offers = savedInstanceState.getParcelable("offers");
            skip = savedInstanceState.getInt("circular.search.skip", 0);
            setUpRecyclerViewGrid(false);
        }else{
            if(getIntent() != null && getIntent().hasExtra("query")){
                loadSearchResults(getIntent().getStringExtra("query"), skip);
            }else {
                loadCircular(circularId,false);
            }
        }
    }

    /**
     * Copies the bound views into fields so that the rest of the class can reach them by name. It
     * also makes this activity the scroll listener that drives paging.
     */
    private void bindViews(){
        toolbar = binding.toolbar;
        toolbar_title = binding.toolbarTitle;
        progressBar = contentCircularBinding.progress;
        searchField = contentCircularBinding.searchField;
        imgClearText = contentCircularBinding.imgClearText;
        departmentsHorizontalList = contentCircularBinding.departments;
        pb_loading_indicator = contentCircularBinding.pbLoadingIndicator;
        no_result = contentCircularBinding.noResult;
        refreshLayout = contentCircularBinding.swipeContainer;
        endlessScrollView = contentCircularBinding.gridScrollview;
        endlessScrollView.setScrollViewListener(this);

        // Both filter controls open the same filter screen. This one rethrows any exception from
        // filters() wrapped in a RuntimeException.
        contentCircularBinding.lFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    filters();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        contentCircularBinding.rFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters();
            }
        });

        contentCircularBinding.clearAll.setOnClickListener(v -> {
            clearAll();
        });
    }

    @Override
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The skip parameter shadows the field. Callers pass 0 for a new search or the advanced field
     * value for the next page, and the response handler decides from it whether to replace or
     * append.
     */
    private void loadSearchResults(String query, int skip) {
        hideSoftKeyboard();
        no_result.setVisibility(View.GONE);
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The sort label is set from the filter screen's chosen key when one is present, and from
        // the map's first entry otherwise. With no sort options, the sort and filter controls are
        // hidden.
        sortList = DataHelper.sortFilters(CircularActivity.this, 2, false);
        if (sortList != null && !sortList.isEmpty()) {
            contentCircularBinding.lSort.setVisibility(View.VISIBLE);
            String key = sortList.keySet().iterator().next();
            String val = sortList.get(key);
            if (filtersIntent != null && filtersIntent.hasExtra("filter.sort")) {
                if (filtersIntent.hasExtra("filter.sort")) {
                    for (Map.Entry<String, String> obj : sortList.entrySet()) {
                        if (obj.getKey().equals(filtersIntent.getStringExtra("filter.sort"))) {
                            contentCircularBinding.sort.setText(obj.getValue());
                            break;
                        }
                    }
                }
            } else {
                contentCircularBinding.sort.setText(val);
            }
        } else {
            contentCircularBinding.lSort.setVisibility(View.GONE);
            contentCircularBinding.sort.setText("");
            contentCircularBinding.rFilters.setVisibility(View.GONE);
        }
        Params<String, String> params = new Params<>(this);
        params.put("store_id", storeId);
        // A search request is built only for a known circular; with an empty circularId no request
        // is made.
        if(circularId != null && !circularId.isEmpty()) {
            params.put("circular_id", circularId);
            params.put("q", query);

            // The search query and store go in params, while the department and offset are passed
            // as separate arguments to searchOffers.
            subscriptionCall = VelrivelService.service(VelrivelServiceOffers.searchOffers(this, params, departmentId, skip),
                    offers -> {
                        if(progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // A first-page search response replaces the shown offers; later pages are
                        // appended to them.
                        if (skip > 0 && this.offers != null && this.offers.getItems() != null) {
                            if (offers != null && offers.getItems() != null) {
                                this.offers.getItems().addAll(offers.getItems());
                            }
                        } else {
                            this.offers = offers;
                        }
                        List<String> productIdsQuery = new ArrayList<>();

                        if (this.offers == null || this.offers.getItems() == null || this.offers.getItems().size() <= 0) {
                            no_result.setVisibility(View.VISIBLE);
                        } else {
                            no_result.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            for (Offer circular : this.offers.getItems()) {
                                if ((circular.getProductIds() != null) && (circular.getProductIds().size() > 0)) {
                                    productIdsQuery.add(circular.getProductIds().get(0));
                                }
                            }
                        }

                        // Only the first page sets the remaining count. For example, a server
                        // total of 150 leaves total at 90 for onScrollChanged to page through.
                        if (skip == 0) {
                            total = offers != null ? offers.getTotal() - 60 : 0;
                        }
                        // When list items came from an earlier full load, the cart badge is
                        // refreshed and the offers are marked with what is already on the list.
                        if (shoppingListItems != null) {
                            int itemQuantityTotal = shoppingListItems.getTotalQuantity();
                            Theme.setBadgeCount(this, icon, String.valueOf(itemQuantityTotal));
                            if (this.offers != null) {
                                DataHelper.updateOffersWithListItems(this.offers.getItems(), shoppingListItems);
                            }
                        }
                        setUpRecyclerViewGrid(false);
                    }, t -> {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Search failures are shown to the user as an alert built from the
                        // throwable.
                        handleAlertDialog(AlertDialogs.throwableToResponseError(t));
                    });
        }
    }

    /**
     * Sets the action bar to the theme's navigation color with a white-tinted back arrow and no
     * title, and gives the status bar the same color.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            BitmapDrawable upArrow = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            ab.setHomeAsUpIndicator(upArrow);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        ActivityManager.TaskDescription taskDesc;
        // The recents entry gets no label and no icon, and white as its color.
        taskDesc = new ActivityManager.TaskDescription(null, null, Color.WHITE);

        setTaskDescription(taskDesc);
        if (findViewById(android.R.id.content) != null) {
            Window window = getWindow();
            // The translucent-status flag is cleared and the system-bar background flag added,
            // because the window only paints the status bar color once both are set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.navBarColor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_circular, menu);
        ShoppingLists shoppingLists = null;
        MenuItem myActionCart = menu.findItem(R.id.action_cart);
        icon = (LayerDrawable) myActionCart.getIcon();
        MenuItem pdf = menu.findItem(R.id.action_pdf);
        BitmapDrawable upArrow = (BitmapDrawable) pdf.getIcon();
        // Shopping lists passed in by the caller are kept in the field. Index 0 is treated as the
        // current list for the badge, the cart screen and the offer detail screen.
        if (getIntent().getParcelableExtra("fragment.shopping.lists") != null) {
            shoppingLists = this.shoppingLists = getIntent().getParcelableExtra("fragment.shopping.lists");
        }
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (icon != null) {
            icon.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                int totalItems = shoppingLists.getItems().get(0).getItemQuantityTotal();
                Theme.setBadgeCount(this, icon, String.valueOf(totalItems));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Going back up reports RESULT_CANCELED to the caller before this activity finishes.
            setResult(Activity.RESULT_CANCELED);
            super.finish();
            return true;

        } else if (itemId == R.id.action_cart) {
            // The cart event is sent only when the identifier matches and a current list exists,
            // because the event needs that list's id.
            if(identifierAldabex.equals("aldabex") && shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                AldabexEventManager.shared.ftrSDKNavigationTypeCart(this, shoppingLists.getItems().get(0).getId());
            }
            Intent intent = new Intent(CircularActivity.this, ListDetailsActivity.class);
            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                intent.putExtra("list", shoppingLists.getItems().get(0));
            }
            // The cart screen's OK result comes back under REQUEST_CODE and reloads the circular
            // with the updated list.
            startActivityForResult(intent, REQUEST_CODE);
            return true;

        } else if (itemId == R.id.action_pdf) {
            // The PDF screen needs a circular id; without one the tap is only logged.
            if(circularId != null && !circularId.isEmpty()) {
                Intent intent = new Intent(CircularActivity.this, CircularPdfHolder.class);
                intent.putExtra("circularId", circularId);
                startActivityForResult(intent, PDF_VIEW_CODE);
            } else {
                Log.w("com.velrivel.android", "unable to load pdf view");
            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the circular's offers. With more false it replaces everything and also fetches the
     * shopping list items. With more true it fetches the next page from skip and appends it.
     * Despite its name, query receives the circular id from every caller.
     */
    public void loadCircular(String query, boolean more) {
        // Paging keeps the full-screen progress bar hidden, because onScrollChanged already shows
        // a loading dialog.
        if (!more) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        sortList = DataHelper.sortFilters(CircularActivity.this, 2, false);
        if (sortList != null && !sortList.isEmpty()) {
            contentCircularBinding.lSort.setVisibility(View.VISIBLE);
            String key = sortList.keySet().iterator().next();
            String val = sortList.get(key);
            if (filtersIntent != null && filtersIntent.hasExtra("filter.sort")) {
                if (filtersIntent.hasExtra("filter.sort")) {
                    for (Map.Entry<String, String> obj : sortList.entrySet()) {
                        if (obj.getKey().equals(filtersIntent.getStringExtra("filter.sort"))) {
                            contentCircularBinding.sort.setText(obj.getValue());
                            break;
                        }
                    }
                }
            } else {
                contentCircularBinding.sort.setText(val);
            }
        } else {
            contentCircularBinding.lSort.setVisibility(View.GONE);
            contentCircularBinding.sort.setText("");
            contentCircularBinding.rFilters.setVisibility(View.GONE);
        }

        // The applied filter names are joined into one label, for example ["Organic", "On Sale",
        // "Local"] becomes "Organic, On Sale, Local". An empty list resets the filter display to
        // its defaults.
        if (filtersIntent != null && filtersIntent.hasExtra("filters.names.list")) {
            namesList = filtersIntent.getStringArrayListExtra("filters.names.list");
            String filtersList = "";
            if (namesList != null && namesList.size() > 0) {
                contentCircularBinding.addFilter.setVisibility(View.GONE);
                for (int i = 0; i < namesList.size(); i++) {
                    if (i == namesList.size() - 1) {
                        filtersList += namesList.get(i);
                    } else {
                        filtersList += namesList.get(i) + ", ";
                    }
                }
                contentCircularBinding.filters.setText(filtersList);
                contentCircularBinding.filters.setVisibility(View.VISIBLE);
                contentCircularBinding.clearAll.setVisibility(View.VISIBLE);
            } else {
                clearFilterText();
            }
        }
        Params<String, String> params = new Params<>(this);
        // Turns the current filter selection into request parameters before either request branch
        // adds its own values.
        DataHelper.filterParams(CircularActivity.this, params, filtersIntent);
        // Paging requests fetch offers only, from skip. The shopping list items from the first load
        // are reused to mark the new offers.
        if (more) {
            params.put("skip", String.valueOf(skip));
            subscriptionCall = VelrivelService.service(VelrivelServiceOffers.getOffers(this, storeId, query, departmentId, params),
                    offers -> {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        List<String> productIds = new ArrayList<>();
                        // An empty or missing page leaves the current offers untouched. A page
                        // that arrives before any offers exist becomes the whole list.
                        if (offers != null && offers.getItems() != null && offers.getItems().size() > 0) {
                            if (this.offers == null || this.offers.getItems() == null) {
                                this.offers = offers;
                            } else {
                                this.offers.getItems().addAll(offers.getItems());
                            }
                            for (Offer circular : offers.getItems()) {
                                if ((circular.getProductIds() != null) && (circular.getProductIds().size() > 0)) {
                                    productIds.add(circular.getProductIds().get(0));
                                }
                            }
                        }
                        if (shoppingListItems != null) {
                            int itemQuantityTotal = shoppingListItems.getTotalQuantity();
                            Theme.setBadgeCount(this, icon, String.valueOf(itemQuantityTotal));
                            DataHelper.updateOffersWithListItems(offers.getItems(), shoppingListItems);
                        }
                        setUpRecyclerViewGrid(more);
                    }, t -> {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(t));
                    });

        } else {
            // The offers and the shopping list items are requested together and handled in one
            // callback. Without a list id an Observable of null takes the second slot, so the zip
            // still emits and shoppingListItems becomes null.
            subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                    VelrivelServiceOffers.getOffers(this, storeId, query, departmentId, params),
                    (shoppingListId != null && !shoppingListId.isEmpty() ? VelrivelServiceLists.getShoppingListItems(this, storeId, shoppingListId) : Observable.just((ShoppingListItems) null)),
                    (TwoResponse response) -> {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // object1 and object2 follow the order of the two observables passed to
                        // asyncZipTaskForTwo.
                        offers = (Offers) response.object1;
                        shoppingListItems = (ShoppingListItems) response.object2;

                        List<String> productIds = new ArrayList<>();

                        if (offers != null && offers.getItems() != null && offers.getItems().size() > 0) {
                            // The remaining count is set only when the first page has items;
                            // otherwise total keeps its earlier value.
                            total = offers.getTotal() - 60;
                           for (Offer circular : offers.getItems()) {
                                if ((circular.getProductIds() != null) && (circular.getProductIds().size() > 0)) {
                                        productIds.add(circular.getProductIds().get(0));
                                        no_result.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (shoppingListItems != null) {
                            int itemQuantityTotal = shoppingListItems.getTotalQuantity();
                            Theme.setBadgeCount(this, icon, String.valueOf(itemQuantityTotal));
                            if (offers != null) {
                                DataHelper.updateOffersWithListItems(offers.getItems(), shoppingListItems);
                            }
                        }
                        setUpRecyclerViewGrid(false);
                    }, t -> {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Log.w("com.velrivel.android", "unable to load offers");
                    });
        }
    }

    /**
     * Shows the department strip only for a non-null, non-empty department list. A tap on a
     * non-null department is routed to onDepartmentSelected with its position.
     */
    private void setUpDepartmentsList(Departments departments) {

        if (departments != null && departments.getItems() != null && (departments.getItems() == null || departments.getItems().size() != 0)) {
            if (departmentsHorizontalList != null) {
                departmentsHorizontalList.setVisibility(View.VISIBLE);
            }
            DepartmentsListAdapter listAdapter = new DepartmentsListAdapter(departments.getItems(),
                    (department, position) -> {
                        if (department != null) {
                            onDepartmentSelected(department, position);
                        }
                    });
            // The new adapter is kept only through a weak reference; the RecyclerView below holds
            // the strong one.
            departmentsListAdapter = new WeakReference<>(listAdapter);

            if (departmentsHorizontalList != null) {
                departmentsHorizontalList.setLayoutManager(new LinearLayoutManager(CircularActivity.this, LinearLayoutManager.HORIZONTAL, false));
                departmentsHorizontalList.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Rebuilds the department strip and the offer grid from the current offers field. It builds a
     * new adapter each time over the whole list, so an appended page re-binds every item.
     */
    public void setUpRecyclerViewGrid(boolean more) {
        if (offers != null) {
            // Departments are derived only from loaded offers; with no offers the previous
            // departments are reused. The store configuration decides whether uncategorized items
            // get their own top-level department.
            departments = DataHelper.getParentDepartmentWithSubDepartments(offers.getDepartments(), DataHelper.showsUncategorizedTopLevelInApp(Preferences.getStoreConfiguration(this)));
        }
        setUpDepartmentsList(departments);
        ImageConfig imageConfig = null;
        if (Preferences.getUserStore(this) != null) {
            imageConfig = Preferences.getUserStore(this).getImageConfig();
        }
        ProductCircularAdapter circularAdapter = new ProductCircularAdapter(CircularActivity.this,
                R.layout.product_grid_basic, imageConfig,  offers,
                (offer, type) -> {
                    // Only the "description" action is handled. It opens the offer detail screen
                    // with the store and, when available, the current list and its items; the
                    // detail screen's OK result reloads the circular through REQUEST_CODE.
                    if("description".equals(type)) {
                        Intent intent = new Intent(CircularActivity.this, OffersActivity.class);
                        intent.putExtra("offer", offer);
                        intent.putExtra("selectedstoreid", storeId);
                        if(shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                            intent.putExtra("velrivel.com.lastlist", shoppingLists.getItems().get(0));
                            intent.putExtra("velrivel.com.lastlistitems", shoppingListItems);
                        }
                        startActivityForResult(intent, REQUEST_CODE);
                    }else {
                        Log.w("com.velrivel.android", "Invalid type");
                    }
                });
        RecyclerView grid = findViewById(R.id.circular_grid);
        grid.setAdapter(circularAdapter);
        // Nested scrolling is turned off so the grid does not take part in nested scroll handling
        // with its parent views.
        grid.setNestedScrollingEnabled(false);
        RecyclerView.ItemAnimator itemAnimator = grid.getItemAnimator();
        // Change animations are turned off so updated items are redrawn in place instead of
        // cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever screen returns, the search field loses focus and its suggestions and loading
        // indicator are hidden.
        searchField.clearFocus();
        searchField.dismissDropDown();
        if(pb_loading_indicator != null) {
            pb_loading_indicator.setVisibility(View.GONE);
        }
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("list")) {
                ShoppingList shoppingList = data.getParcelableExtra("list");
                if(shoppingList != null) {
                    // The returned list replaces the current list at index 0 and the badge shows
                    // its checkout quantity. If no lists were passed in, only the badge is
                    // updated.
                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                        shoppingLists.getItems().remove(0);
                        shoppingLists.getItems().add(0, shoppingList);
                    }
                    Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getTotalCheckoutItemQuantity()));
                }
            }

            // The reload runs only when a list id is stored and the circular id is known, so that
            // offers are marked against the current list contents.
            if (Preferences.getActiveListId(CircularActivity.this) != null) {
                if(circularId != null && !circularId.isEmpty()) {
                    loadCircular(circularId, false);
                }
            }
        } else if (requestCode == FILTERS_REQUEST_CODE && resultCode == RESULT_OK) {
            // The returned Intent becomes the new filter state that loadCircular reads. This label
            // is joined with "," only, but loadCircular rebuilds it right away from the same names
            // with ", ", so ["A", "B"] shows as "A, B".
            filtersIntent = data;
            if (data != null && data.hasExtra("filters.names.list")) {
                namesList = filtersIntent.getStringArrayListExtra("filters.names.list");
                String filtersList = "";
                if (namesList != null && namesList.size() > 0) {
                    contentCircularBinding.addFilter.setVisibility(View.GONE);
                    for (int i = 0; i < namesList.size(); i++) {
                        if (i == namesList.size() - 1) {
                            filtersList += namesList.get(i);
                        } else {
                            filtersList += namesList.get(i) + ",";
                        }
                    }
                    contentCircularBinding.filters.setText(filtersList);
                    contentCircularBinding.filters.setVisibility(View.VISIBLE);
                    contentCircularBinding.clearAll.setVisibility(View.VISIBLE);
                } else {
                    clearFilterText();
                }
            }
            loadCircular(circularId, false);
        }
    }

    /**
     * Applies the tapped department to the current view. Text in the search field reruns the
     * search from offset 0 within that department; an empty field reloads the whole circular.
     */
    public void onDepartmentSelected(Department department, int position) {
        if(identifierAldabex.equals("aldabex")) {
            AldabexEventManager.shared.ftrSDKNavigationTypeSearch(this, department);
        }
        departmentId = department.getId();

        if (searchField != null && !DataHelper.isNullOrEmpty(searchField.getText().toString())) {
            skip = 0;
            loadSearchResults(searchField.getText().toString(), skip);
        } else {
            loadCircular(circularId, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent request is cancelled, because each load overwrites
        // subscriptionCall.
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
    }

    @Override
    public void onRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (searchField != null) {
            searchField.setText("");
            searchField.clearFocus();
            searchField.dismissDropDown();
            if(pb_loading_indicator != null) {
                pb_loading_indicator.setVisibility(View.GONE);
            }
        }
        hideSoftKeyboard();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (search != null) {
            search.getText().clear();
            search.clearFocus();
        }
        // The shopping list id is read again so that a list changed elsewhere is used. A null id
        // here is handled like an empty one by loadCircular.
        user = Preferences.getUserMeSessions(this);
        if(user != null) {
            shoppingListId = user.getLastUsedShoppingListId();
        }else {
            shoppingListId = Preferences.getActiveListId(this);
        }
        if(circularId != null && !circularId.isEmpty()) {
            loadCircular(circularId, false);
        }
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldX, int oldY) {
        if (scrollView.getChildCount() <= 0) return;
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        // Scrolled to the bottom: load the next page of up to 60 offers
        if (diff == 0) {
            // total counts down by page. With 90 left: the first bottom reach sets total to 30 and
            // skip to 60, the second sets skip to 120 and total to 0, and later reaches load
            // nothing.
            if (total >= 60) {
                total = total - 60;
                skip = skip + 60;
                AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.lbl_loading)).show();
                loadNextPage();
            } else if (total > 0) {
                skip = skip + 60;
                total = 0;
                AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.lbl_loading)).show();
                loadNextPage();
            }
        }
    }

    private void loadNextPage() {
        // Text in the search field continues the search from skip; otherwise the next circular
        // page is appended.
        if (searchField != null && !DataHelper.isNullOrEmpty(searchField.getText().toString())) {
            loadSearchResults(searchField.getText().toString(), skip);
        } else {
            loadCircular(circularId, true);
        }
    }

    /**
     * Opens the filter screen with source 2, the same source value passed to
     * DataHelper.sortFilters, copying every earlier choice and the current department so they show
     * as already selected.
     */
    public void filters() {
        Intent intent = new Intent(CircularActivity.this, FiltersActivity.class);
        intent.putExtra("filter.source", 2);
        if (filtersIntent != null ) {
            intent.putExtra("filter.featured", filtersIntent.getBooleanExtra("filter.featured", false));
            intent.putExtra("filter.just_for_me", filtersIntent.getBooleanExtra("filter.just_for_me", false));
            intent.putExtra("filter.purchased_by_me", filtersIntent.getBooleanExtra("filter.purchased_by_me", false));
            intent.putExtra("filter.my_favorites", filtersIntent.getBooleanExtra("filter.my_favorites", false));
            intent.putExtra("filter.on_sale", filtersIntent.getBooleanExtra("filter.on_sale", false));
            intent.putExtra("filter.store_specials", filtersIntent.getBooleanExtra("filter.store_specials", false));
            intent.putExtra("filter.has_digital_coupons", filtersIntent.getBooleanExtra("filter.has_digital_coupons", false));
            intent.putExtra("filter.include_out_of_stock", filtersIntent.getBooleanExtra("filter.include_out_of_stock", false));
            intent.putExtra("filter.include_in_stock", filtersIntent.getBooleanExtra("filter.include_in_stock", false));
            if (filtersIntent.hasExtra("filter.shelf_tags")) {
                intent.putExtra("filter.shelf_tags", filtersIntent.getStringArrayListExtra("filter.shelf_tags"));
            }
            if (filtersIntent.hasExtra("filter.tags")) {
                intent.putExtra("filter.tags", filtersIntent.getStringArrayListExtra("filter.tags"));
            }
            if (filtersIntent.hasExtra("filter.range")) {
                intent.putExtra("filter.range", filtersIntent.getStringExtra("filter.range"));
            }
            if (filtersIntent.hasExtra("filter.sort")) {
                intent.putExtra("filter.sort", filtersIntent.getStringExtra("filter.sort"));
            }
        }
        if (!DataHelper.isNullOrEmpty(departmentId)) {
            intent.putExtra("department", departmentId);
        }
        startActivityForResult(intent, FILTERS_REQUEST_CODE);
    }

    /**
     * Drops every filter and the filter state, then reloads the circular unfiltered.
     */
    public void clearAll() {
        namesList = new ArrayList<>();
        filtersIntent = null;
        clearFilterText();
        loadCircular(circularId, false);
    }

    /**
     * Puts the default sort options into sortList and shows the empty filter state. The sort label
     * is cleared after setFilterText has set it, so it ends up blank.
     */
    private void clearFilterText() {
        setDefaultProductSearchFilters();
        contentCircularBinding.sort.setText("");
        contentCircularBinding.filters.setVisibility(View.GONE);
        contentCircularBinding.filters.setText("");
        contentCircularBinding.clearAll.setVisibility(View.GONE);
        contentCircularBinding.addFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Writes six fixed sort keys with their labels into sortList. put replaces the label of any
     * key that is already present, so repeated calls add no duplicates.
     */
    private void setDefaultProductSearchFilters() {
        sortList.put("popularity", getString(R.string.sort_popularity));
        sortList.put("name", getString(R.string.sort_alphabetical));
        sortList.put("price!", getString(R.string.sort_high_to_low));
        sortList.put("price", getString(R.string.sort_low_to_high));
        sortList.put("savings!", getString(R.string.sort_savings));
        sortList.put("rating!", getString(R.string.sort_rating));
        setFilterText(sortList);
    }

    /**
     * Shows the sort row for a non-empty map, with the label of the filter screen's chosen key
     * when one is present or the first entry's label otherwise. A null or empty map hides the row
     * and clears the label.
     */
    private void setFilterText(Map<String, String> sortList) {
        if (sortList != null && !sortList.isEmpty()) {
            if (contentCircularBinding.lSort != null) {
                contentCircularBinding.lSort.setVisibility(View.VISIBLE);
            }
            String key = sortList.keySet().iterator().next();
            String val = sortList.get(key);
            if (filtersIntent != null && filtersIntent.hasExtra("filter.sort")) {
                if (filtersIntent.hasExtra("filter.sort")) {
                    for (Map.Entry<String, String> obj : sortList.entrySet()) {
                        if (obj.getKey().equals(filtersIntent.getStringExtra("filter.sort"))) {
                            if (contentCircularBinding.sort != null) {
                                contentCircularBinding.sort.setText(obj.getValue());
                            }
                            break;
                        }
                    }
                }
            } else {
                if (contentCircularBinding.sort != null) {
                    contentCircularBinding.sort.setText(val);
                }
            }
        } else {
            if (contentCircularBinding.lSort != null) {
                contentCircularBinding.lSort.setVisibility(View.GONE);
            }
            if (contentCircularBinding.sort != null) {
                contentCircularBinding.sort.setText("");
            }
        }
    }
}
