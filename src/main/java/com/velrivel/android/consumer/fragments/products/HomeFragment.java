/*
 * Builds the home tab from independent requests that refresh() starts: banner ads, top
 * departments, recommendation carousels and a ready pickup order. Each request is added to one
 * CompositeSubscription that is cleared with the view. The search field waits for a 500 ms pause
 * in typing, using a main-thread Handler, before it asks for suggestions. Every chosen term,
 * suggestion or recent search goes through openResults to the results screen. Carousel rows reuse
 * CarouselsFragment's adapter and loader. Taps on their products open the detail screen or change
 * list quantities through ProductShowcaseFragment, with the callbacks routed to the static
 * handlers here.
 */
package com.velrivel.android.consumer.fragments.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ScanGoPrompt;
import com.velrivel.android.consumer.adapter.BannerAdsPagerAdapter;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.adapter.SearchSuggestionsDepartmentsAdapter;
import com.velrivel.android.consumer.adapter.SearchSuggestionsValueCustomAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.databinding.FragmentHomeBinding;
import com.velrivel.android.consumer.fragments.ads.BannerAdsFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The home tab: product search with suggestions and recent searches, the store's banner ads, an order that is
 * ready for check-in, the recommended product carousels and the departments to browse.
 */
public class HomeFragment extends Fragment {
    @BindView(R.id.l_slider) LinearLayout l_slider;
    @BindView(R.id.site_banner) TextView site_banner;
    @BindView(R.id.progressbar) LinearLayout progressbar;
    @BindView(R.id.searchField) AutoCompleteTextView searchField;
    @BindView(R.id.img_clear_text) ImageView imgClearText;
    @BindView(R.id.pb_loading_indicator) ProgressBar pb_loading_indicator;
    @BindView(R.id.l_swipe_refresh) SwipeRefreshLayout l_swipe_refresh;
    @BindView(R.id.order_checkin) RelativeLayout order_checkin;
    @BindView(R.id.check_in) Button checkinBtn;
    @BindView(R.id.store_name) TextView checkin_storeName;
    @BindView(R.id.checkin_title) TextView checkin_title;
    @BindView(R.id.searchLayout) ConstraintLayout searchLayout;
    @BindView(R.id.banner_home) LinearLayout banner_home;
    @BindView(R.id.l_search_suggestions) LinearLayout l_search_suggestions;
    @BindView(R.id.l_suggestions) LinearLayout l_suggestions;
    @BindView(R.id.suggestons_rv) RecyclerView suggestions_rv;
    @BindView(R.id.recent_rv) RecyclerView recent_rv;
    @BindView(R.id.variants_rv) RecyclerView variants_rv;
    @BindView(R.id.suggestions_departments_rv) RecyclerView suggestions_departments_rv;
    @BindView(R.id.l_search_did_you_mean) LinearLayout l_search_did_you_mean;
    @BindView(R.id.did_you_mean_rv) RecyclerView did_you_mean_rv;
    @BindView(R.id.l_variants) LinearLayout l_variants;
    @BindView(R.id.l_recent) LinearLayout l_recent;
    @BindView(R.id.scan_go_prompt) LinearLayout scan_go_prompt;
    @BindView(R.id.title_scan_prompt) MaterialTextView title_scan_prompt;
    @BindView(R.id.right_arrow) ImageView right_arrow;
    @BindView(R.id.msg_scan_prompt) MaterialTextView msg_scan_prompt;

    /**
     * Each keystroke restarts this wait, so suggestions are requested only once typing pauses.
     */
    private static final long SEARCH_WAIT_MILLISECONDS = 500;
    private FragmentHomeBinding binding;
    private Unbinder unbinder;
    /**
     * Holds the page loads. clear() cancels them but leaves the composite usable when the view is
     * created again.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Kept apart from subscriptions, so a new suggestion request can cancel just the previous one.
     */
    private Subscription searchSubscription;
    /**
     * Uses the main looper, so loadSuggestions runs on the UI thread and can touch views.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is reused, so removeCallbacks can find and drop the pending post.
     */
    private final Runnable searchRunnable = this::loadSuggestions;
    private CarouselsFragment.CarouselsAdapter carouselsAdapter;
    /**
     * The departments built from the recommendation config. onProduct searches them for the tapped
     * product's row.
     */
    private List<Department> carousels = new ArrayList<>();
    private String storeId = "";

    private final ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // An OK result from the detail screen tells the host and reloads the carousels to
                // show current quantities.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    ProductShowcaseFragment.listChanged(getActivity());
                    loadCarousels();
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        // ButterKnife binds to the view binding's root, so both reach the same views.
        unbinder = ButterKnife.bind(this, binding.getRoot());
        Store store = Preferences.getUserStore(requireContext());
        // With no user store the id stays empty, and the requests are still sent with it.
        storeId = store != null ? store.getId() : "";
        // The Scan & Go prompt shows while the shopper is in the store (its geofence entered, its QR code scanned).
        scan_go_prompt.setVisibility(Preferences.getGeoFence(requireContext()) ? View.VISIBLE : View.GONE);
        // Each list gets its own vertical layout manager.
        for (RecyclerView list : new RecyclerView[] {suggestions_rv, recent_rv, variants_rv, suggestions_departments_rv, did_you_mean_rv,
                binding.departments, binding.productsCollection, binding.orderCheckinRecycler})
            list.setLayoutManager(new LinearLayoutManager(requireContext()));
        carouselsAdapter = new CarouselsFragment.CarouselsAdapter(this::onProduct);
        binding.productsCollection.setAdapter(carouselsAdapter);
        prepareSearch();
        l_swipe_refresh.setOnRefreshListener(() -> {
            // The swipe spinner stops at once, and each load then shows its own progress or
            // result.
            l_swipe_refresh.setRefreshing(false);
            refresh();
        });
        // The first load of every section.
        refresh();
        return binding.getRoot();
    }

    private void refresh() {
        loadBanners();
        loadDepartments();
        loadCarousels();
        loadCheckIn();
    }

    //region Search
    private void prepareSearch() {
        searchField.setHint(R.string.hint_search);
        DataHelper.clearSearchText(searchField, imgClearText);
        imgClearText.setOnClickListener(v -> searchField.setText(""));
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action with non-blank text opens results. Returning false
            // leaves other actions to default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || v.getText().toString().trim().isEmpty()) return false;
            openResults(v.getText().toString().trim(), null);
            return true;
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows for any text, even spaces only.
                imgClearText.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any pending request from the previous keystroke is dropped first.
                searchHandler.removeCallbacks(searchRunnable);
                // Fewer than 3 non-space characters hides the panel. For example, "ab " hides it,
                // while "abc" requests suggestions after 500 ms.
                if (s.toString().trim().length() < 3) hideSuggestions();
                else searchHandler.postDelayed(searchRunnable, SEARCH_WAIT_MILLISECONDS);
            }
        });
    }

    private void hideSuggestions() {
        // Cancelling the request here stops a late response from reopening the panel.
        if (searchSubscription != null) searchSubscription.unsubscribe();
        pb_loading_indicator.setVisibility(View.GONE);
        l_search_suggestions.setVisibility(View.GONE);
    }

    /** The suggestions for the typed text: search terms, near words, brands, departments and recent searches. */
    private void loadSuggestions() {
        if (searchSubscription != null) searchSubscription.unsubscribe();
        pb_loading_indicator.setVisibility(View.VISIBLE);
        // The text is read when the delayed call runs, so it is the latest text.
        String text = searchField.getText().toString().trim();
        searchSubscription = VelrivelService.service(VelrivelServiceProducts.getProductSearchSuggestionsJson(requireContext(), storeId, text), json -> {
            pb_loading_indicator.setVisibility(View.GONE);
            l_search_suggestions.setVisibility(View.VISIBLE);
            // Each group's adapter is always set, but the group shows only when its array is
            // non-empty.
            showGroup(json, "q", l_suggestions, suggestions_rv);
            showGroup(json, "did_you_mean", l_search_did_you_mean, did_you_mean_rv);
            showGroup(json, "variants", l_variants, variants_rv);
            suggestions_departments_rv.setAdapter(new SearchSuggestionsDepartmentsAdapter(json, department -> {
                // A chosen department suggestion becomes a Department carrying only its id and
                // name, which limits the results to it.
                Department chosen = new Department();
                chosen.setId(DataHelper.validateObjectString(department.getAsJsonObject(), "id"));
                chosen.setName(DataHelper.validateObjectString(department.getAsJsonObject(), "name"));
                // The term is the text captured when the request was made.
                openResults(text, chosen);
            }));
            List<String> recent = Preferences.getRecentSearchValues(requireContext());
            // The recent-searches group hides when none are stored.
            l_recent.setVisibility(recent.isEmpty() ? View.GONE : View.VISIBLE);
            recent_rv.setAdapter(new SearchSuggestionsValueCustomAdapter(json, "recent", recent, item -> openResults(item, null)));
            binding.clearRecent.setOnClickListener(v -> {
                // Clearing wipes the stored searches and hides the group. The shown adapter is not
                // rebuilt.
                Preferences.clearRecentSearchValues(requireContext());
                l_recent.setVisibility(View.GONE);
            });
        }, error -> hideSuggestions());
    }

    private void showGroup(JsonObject json, String type, LinearLayout group, RecyclerView list) {
        // For example, {"q": ["milk"]} shows the group, while {"q": []}, a missing key or a
        // non-array value hides it.
        boolean shown = json != null && json.has(type) && json.get(type).isJsonArray() && json.getAsJsonArray(type).size() > 0;
        group.setVisibility(shown ? View.VISIBLE : View.GONE);
        list.setAdapter(new SearchSuggestionsValueCustomAdapter(json, type, item -> openResults(item, null)));
    }

    /** The search results of the term, within the department when one is given. */
    private void openResults(String term, Department department) {
        // The pending suggestion request, the panel and the keyboard are all dismissed before
        // leaving.
        searchHandler.removeCallbacks(searchRunnable);
        hideSuggestions();
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideSoftKeyboard();
        AnalyticsManager.shared.trackSearchEvent(requireContext(), term);
        // The term is saved to the recent searches before the results screen opens.
        DataHelper.saveRecentSearchValues(requireContext(), term);
        // A search action is also reported to that event manager when the stored fraud-prevention
        // identifier has this value.
        if ("aldabex".equals(Preferences.getFraudPreventionIdentifier(requireContext())))
            AldabexEventManager.shared.ftrSDKActionTypeSearchQuery(requireContext());
        Intent intent = new Intent(requireContext(), ProductSearchResultsActivity.class);
        intent.putExtra("search.products.suggestion.item.name", term);
        // The department extra is added only when a department was chosen.
        if (department != null) intent.putExtra("department", (Parcelable) department);
        startActivity(intent);
    }
    //endregion

    private void loadBanners() {
        Params<String, String> params = new Params<>(requireContext());
        params.put("store_id", storeId);
        // Asks only for the banners placed on the home page.
        params.put("placement", "home");
        subscriptions.add(VelrivelService.service(VelrivelServiceProducts.getBannerAds(requireContext(), params), json -> {
            // A response without items counts as no banners, which hides the section.
            JsonArray banners = json != null && json.has("items") ? json.getAsJsonArray("items") : new JsonArray();
            banner_home.setVisibility(banners.size() > 0 ? View.VISIBLE : View.GONE);
            if (banners.size() == 0) return;
            binding.sliderViewPager.setAdapter(new BannerAdsPagerAdapter(requireActivity(), banners,
                    banner -> BannerAdsFragment.open(requireActivity(), banner, null), null));
            binding.indicator.setViewPager(binding.sliderViewPager);
            // The page indicator shows only when there is more than one banner.
            binding.indicator.setVisibility(banners.size() > 1 ? View.VISIBLE : View.GONE);
        }, error -> banner_home.setVisibility(View.GONE)));
    }

    /** The store's top departments; one opens its showcase. */
    private void loadDepartments() {
        subscriptions.add(VelrivelService.service(VelrivelServiceDepartments.getDepartments(requireContext(), storeId), departments -> {
            List<Department> roots = new ArrayList<>();
            if (departments != null && departments.getItems() != null)
                for (Department d : departments.getItems()) if (DataHelper.isNullOrEmpty(d.getParentId())) roots.add(d);
            binding.departments.setAdapter(new DepartmentsAdapter(roots, department -> {
                Bundle bundle = new Bundle();
                bundle.putParcelable("department", department);
                // Opens the showcase with the same bundle extra that CarouselsAdapter's View more
                // uses.
                startActivity(new Intent(requireContext(), ProductsShowcaseActivity.class).putExtra("Bundle_View_More_Tab", bundle));
            }));
        }, this::showError));
    }

    /** The carousels of the store's "homepage" recommendation group, each of its departments a row. */
    private void loadCarousels() {
        subscriptions.add(VelrivelService.service(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(requireContext(),
                "product_recommendation", null, storeId), configurations -> {
            // Each load replaces the field with a new list, and onProduct searches whichever list
            // is current.
            carousels = new ArrayList<>();
            // Only the first configuration's config object is used.
            JsonObject config = configurations != null && !configurations.getItems().isEmpty()
                    ? configurations.getItems().get(0).getJson().getAsJsonObject("config") : null;
            // Guests use the unknown_user display order, and everyone else uses known_user.
            String user = Preferences.getGuestLogin(requireContext()) ? "unknown_user" : "known_user";
            // The homepage array lists carousel ids. Each id is looked up in config.carousels, and
            // each tag in its display order for this user becomes one row. For example, homepage
            // ["c1"] with display_order.known_user ["deals","new"] gives a signed-in user two
            // rows.
            if (config != null && config.has("carousel_groups") && config.getAsJsonObject("carousel_groups").has("homepage"))
                for (com.google.gson.JsonElement id : config.getAsJsonObject("carousel_groups").getAsJsonArray("homepage")) {
                    JsonObject carousel = config.getAsJsonObject("carousels").getAsJsonObject(id.getAsString());
                    // A carousel that is missing, or has no display order for this user, is
                    // skipped.
                    if (carousel == null || !carousel.has("display_order") || !carousel.getAsJsonObject("display_order").has(user)) continue;
                    for (com.google.gson.JsonElement tag : carousel.getAsJsonObject("display_order").getAsJsonArray(user)) {
                        Department department = new Department();
                        department.setSpecialDept(true);
                        department.setTag(tag.getAsString());
                        // The row title is the display_name entry keyed by the tag.
                        department.setName(DataHelper.validateObjectString(carousel.getAsJsonObject("display_name"), tag.getAsString()));
                        department.setLimit(getString(R.string.special_dept_pr_limit));
                        carousels.add(department);
                    }
                }
            // Products and list items load through CarouselsFragment.load, and that request joins
            // the page loads.
            subscriptions.add(CarouselsFragment.load(requireContext(), carousels, items -> carouselsAdapter.setDepartments(carousels, items)));
        }, this::showError));
    }

    /** A signed-in user's pick-up order that is ready: the card to check in when arriving. */
    private void loadCheckIn() {
        // The card starts hidden. Guests and users without a session make no request.
        order_checkin.setVisibility(View.GONE);
        if (Preferences.getGuestLogin(requireContext()) || Preferences.getUserMeSessions(requireContext()) == null) return;
        progressbar.setVisibility(View.VISIBLE);
        subscriptions.add(VelrivelService.service(VelrivelServiceOrders.getPastOrders(requireContext()), orders -> {
            progressbar.setVisibility(View.GONE);
            if (orders == null || orders.getItems() == null) return;
            // The first order that is both ready and for pickup fills the card. With none, the
            // card stays hidden.
            for (Order order : orders.getItems())
                if ("ready".equals(order.getStatus()) && "pickup".equals(order.getFulfillmentTypeIdentifier())) {
                    // The title includes the order's id.
                    checkin_title.setText(getString(R.string.msg_order_ready_checkin, order.getId()));
                    checkin_storeName.setText(order.getStoreName());
                    checkinBtn.setEnabled(true);
                    order_checkin.setVisibility(View.VISIBLE);
                    return;
                }
        }, new HomeFragmentErrorAction(this, progressbar, checkin_title, checkin_storeName, checkinBtn, order_checkin)));
    }

    private void showError(ResponseError error) {
        // Errors are shown only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).handleAlertDialog(error);
    }

    /** A carousel product: its detail, or a change of its quantity in the list. */
    private void onProduct(com.velrivel.android.consumer.adapter.ProductListAdapter.ProductListViewHolder holder, Product product, String type, int position) {
        // Follows the same detail-screen rule as CarouselsFragment.onProduct.
        if (type.equals("description") || (type.equals("add") && product.hasVarieties())) {
            detailLauncher.launch(new Intent(requireContext(), ProductDetailActivity.class).putExtra("product", (Parcelable) product));
            return;
        }
        LinearLayout overlay = holder.itemView.findViewById(R.id.loading_overlay);
        overlay.setVisibility(View.VISIBLE);
        List<Product> row = new ArrayList<>();
        // row becomes the products of the last carousel that contains this product, by equals. It
        // stays empty when none does, and is passed to the callbacks.
        for (Department department : carousels) if (department.getDepartmentProducts() != null && department.getDepartmentProducts().contains(product)) row = department.getDepartmentProducts();
        // Removing is a change to quantity 0, which takes the line off the list.
        subscriptions.add(ProductShowcaseFragment.changeList(requireContext(), product, type.equals("remove") ? "subtract" : type,
                type.equals("add") ? new HomeFragmentShoppingListAction(this, holder, product, row, position, overlay)
                        : new HomeFragmentShoppingListAction2(this, holder, product, row, position, overlay),
                error -> {
                    // On failure the overlay is hidden and the error alerted.
                    overlay.setVisibility(View.GONE);
                    showError(error);
                }));
    }

    /** The product is on the list now. */
    static void handleShoppingListItem(HomeFragment fragment, RecyclerView.ViewHolder holder, Product product, List list, int index,
                                       LinearLayout overlay, ShoppingListItem item) {
        // Called for an add. It redraws the product, then shows a snackbar built from the
        // quantity-step text, the product's name and the added message.
        showListChange(fragment, holder, product, index, overlay, item, "add");
        AlertDialogs.showSnackbar(holder.itemView, DataHelper.productQuantityStepForMsg(product.getQuantityStep()) + product.getName() + " "
                + fragment.getString(R.string.msg_added_to_list));
    }

    /** The product's quantity in the list changed (to 0: it is off the list). */
    static void handleShoppingListItemResponse(HomeFragment fragment, RecyclerView.ViewHolder holder, Product product, List list, int index,
                                               LinearLayout overlay, ShoppingListItem item) {
        // Called for any other change. It redraws the product without a snackbar.
        showListChange(fragment, holder, product, index, overlay, item, "update");
    }

    private static void showListChange(HomeFragment fragment, RecyclerView.ViewHolder holder, Product product, int index,
                                       LinearLayout overlay, ShoppingListItem item, String type) {
        // Hides the overlay, applies the returned item to the product, redraws that position when
        // the holder is still bound, and tells the host that the list changed.
        overlay.setVisibility(View.GONE);
        ProductShowcaseFragment.applyListItem(product, item, type);
        if (holder.getBindingAdapter() != null) holder.getBindingAdapter().notifyItemChanged(index);
        ProductShowcaseFragment.listChanged(fragment.getActivity());
    }

    /** Loading the ready orders failed: no check-in card. */
    static void handleResponseError(HomeFragment fragment, LinearLayout progress, TextView title, TextView storeName, TextView button,
                                    RelativeLayout card, ResponseError error) {
        // Clears and disables the card's views and hides it. The error itself is not shown.
        progress.setVisibility(View.GONE);
        title.setText("");
        storeName.setText("");
        button.setEnabled(false);
        card.setVisibility(View.GONE);
    }

    /** The Scan & Go prompt opens Scan & Go, as a new session (as the store's Scan & Go link opens it). */
    @OnClick(R.id.scan_go_prompt)
    void clickScanGoPrompter() {
        // The prompt hides once tapped, then the ScanGoPrompt screen opens.
        scan_go_prompt.setVisibility(View.GONE);
        startActivity(new Intent(requireContext(), ScanGoPrompt.class));
    }

    @Override
    public void onDestroyView() {
        // The pending search is removed first, so loadSuggestions cannot run after the views are
        // unbound. The page loads and the search request are then cancelled before unbinding.
        searchHandler.removeCallbacks(searchRunnable);
        subscriptions.clear();
        if (searchSubscription != null) searchSubscription.unsubscribe();
        unbinder.unbind();
        super.onDestroyView();
    }
}
