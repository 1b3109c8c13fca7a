/*
 * Shows a store's products page by page, narrowed by a department, search text, product id, tag or
 * chosen filters, and lets the user change the active shopping list from each row. The factory
 * methods pack arguments into a Bundle, and onCreateView copies them into fields before starting
 * two independent loads: loadDepartments fills the horizontal department strip, and reload starts
 * paging. Each load zips one product page with the active list's items, appends the page to the
 * shared products holder and advances skip and lastPage, so scrolling to the bottom fetches the
 * next page. A row tap goes to onProduct, which either opens the detail screen or runs changeList
 * and applyListItem, then listChanged to refresh the host screen. The static helpers need no
 * fragment instance.
 */
package com.velrivel.android.consumer.fragments.products;

import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.tags.Tags;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.adapter.ProductListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.response.TwoResponse;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.fragments.noresults.NoResultsFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * The product showcase: the products of a department (with its sub-departments to narrow it), of a search, of
 * product ids, of a tag or of a special (recommended) department, page by page, with filters and sort. Products are
 * added to the active list and changed there right from the grid; a tap opens the product's detail.
 */
public class ProductShowcaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /** The store's fraud-prevention provider, read when a showcase opens. */
    public static String identifierAldabex = "";
    /**
     * Page size for ordinary showcases. A page with fewer items than this ends paging, and special
     * departments use their own limit instead.
     */
    private static final int PAGE_SIZE = 60;

    @BindView(R.id.departments_list)
    RecyclerView departmentsList;
    @BindView(R.id.l_filters)
    LinearLayout lFilters;
    @BindView(R.id.sort)
    TextView sort;
    @BindView(R.id.filters)
    TextView filters;
    @BindView(R.id.clear_all)
    TextView clearAll;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.products_grid)
    RecyclerView productsGrid;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private ShoppingLists shoppingLists;
    private Department department;
    /**
     * These are copied from the arguments in onCreateView. productId can be cleared in load when a
     * recipe id lookup finds nothing, which switches all later queries to the text search.
     */
    private String searchQuery, shelfTagId, customFiltersId, tagId, productId;
    /**
     * Together with productId, these decide in byId whether the showcase looks products up by id.
     */
    private boolean hasProductId, fromRecipes;
    /**
     * The result of the filters screen, kept so it can be sent back to that screen when it
     * reopens. Null means no filter or sort was chosen, and clear-all sets it back to null.
     */
    private Intent filtersIntent;
    /**
     * One holder shared with the adapter: the first page replaces its items and each later page is
     * appended.
     */
    private final Products products = new Products();
    /**
     * The active list's items from the latest load, handed to the adapter together with the
     * products.
     */
    private ShoppingListItems shoppingListItems;
    private ProductListAdapter adapter;
    /**
     * How many products have been fetched so far, sent as the next page's skip. reload resets it
     * to 0.
     */
    private int skip;
    /**
     * loading blocks another scroll-triggered load while a request is in flight, and lastPage
     * stops paging altogether.
     */
    private boolean loading, lastPage;
    /**
     * Each request is kept so a newer request of the same kind can cancel the older one, and so
     * onDestroyView can cancel them all.
     */
    private Subscription subscription, listSubscription, departmentsSubscription;

    /**
     * Registered as a field initializer, which the Activity Result API allows because registration
     * must happen before the fragment reaches the created state.
     */
    private final ActivityResultLauncher<Intent> filtersLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only an OK result replaces the choices; a cancelled filters screen keeps the
                // current ones.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    filtersIntent = result.getData();
                    reload();
                }
            });

    /** The detail screen returns the changed list; the grid then shows the new quantities. */
    private final ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The host refreshes its list first, then the grid re-fetches so each row
                    // shows the new quantity.
                    listChanged(getActivity());
                    reload();
                }
            });

    /** A department's, search's or tag's showcase, as the Browse screen opens it. */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingLists, Department department, String searchQuery, boolean isDeeplink,
                                                      boolean fromActivity, String shelfTagId, String customFiltersId, String tagId) {
        // requireArguments succeeds here because the base newInstance has already set a Bundle;
        // this method only adds its own keys to it.
        ProductShowcaseFragment fragment = newInstance(shoppingLists, department, isDeeplink, fromActivity);
        Bundle args = fragment.requireArguments();
        args.putString("velrivel.search.query", searchQuery);
        args.putString("filter.shelf_tags", shelfTagId);
        args.putString("filter.custom_filters", customFiltersId);
        args.putString("tag_id", tagId);
        return fragment;
    }

    /**
     * Search results: of the text, or of the product ids (a recipe ingredient's product when hasProductId); a recipe
     * ingredient whose product is gone falls back to searching its name.
     */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingLists, Department department, String searchQuery, boolean isDeeplink,
                                                      boolean hasProductId, boolean fromRecipes, String productId) {
        // This entry always passes fromActivity as true.
        ProductShowcaseFragment fragment = newInstance(shoppingLists, department, isDeeplink, true);
        Bundle args = fragment.requireArguments();
        args.putString("velrivel.search.query", searchQuery);
        args.putBoolean("recipes.hasproductid", hasProductId);
        args.putBoolean("fromRecipes", fromRecipes);
        args.putString("product.id", productId);
        return fragment;
    }

    /** Scan &amp; Go's search tab: the store's showcase. */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingLists, ServiceProviderConfigurations productRecommendation, Tags fulfillmentTypes) {
        // Passes a null department, so the showcase browses the whole store.
        return newInstance(shoppingLists, null, false, true);
    }

    /** A department's showcase. */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingLists, Department department, boolean isDeeplink, boolean fromActivity) {
        // These keys are the ones onCreateView reads back; the other factories add theirs to this
        // same Bundle.
        Bundle args = new Bundle();
        args.putParcelable("fragment.shopping.lists", shoppingLists);
        args.putParcelable("department", department);
        args.putBoolean("velrivel.is.deeplink", isDeeplink);
        args.putBoolean("from.activity", fromActivity);
        ProductShowcaseFragment fragment = new ProductShowcaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_showcase, container, false);
        // Fills the @BindView fields from the inflated view, so it must run before any of those
        // fields is used.
        ButterKnife.bind(this, view);
        Bundle args = requireArguments();
        shoppingLists = args.getParcelable("fragment.shopping.lists");
        department = args.getParcelable("department");
        searchQuery = args.getString("velrivel.search.query");
        shelfTagId = args.getString("filter.shelf_tags");
        customFiltersId = args.getString("filter.custom_filters");
        tagId = args.getString("tag_id");
        productId = args.getString("product.id");
        hasProductId = args.getBoolean("recipes.hasproductid");
        fromRecipes = args.getBoolean("fromRecipes");
        // Every time a showcase view is built, the saved identifier is written to the shared
        // static field, or an empty string when none is saved.
        String identifier = Preferences.getFraudPreventionIdentifier(requireContext());
        identifierAldabex = identifier != null ? identifier : "";

        // Despite the field's name, the products are laid out as a vertical list.
        productsGrid.setLayoutManager(new LinearLayoutManager(requireContext()));
        productsGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the bottom is reached. The flags stop this
                // from starting a second load while one runs, or any load after the last page.
                if (!loading && !lastPage && !recyclerView.canScrollVertically(1)) load(false);
            }
        });
        swipeContainer.setOnRefreshListener(this);
        lFilters.setOnClickListener(v -> filters());
        clearAll.setOnClickListener(v -> {
            filtersIntent = null;
            reload();
        });
        loadDepartments();
        reload();
        return view;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once because progressBar shows the loading instead.
        swipeContainer.setRefreshing(false);
        reload();
    }

    /**
     * Returns an empty id when no store is saved.
     */
    private String storeId() {
        Store store = Preferences.getUserStore(requireContext());
        return store != null ? store.getId() : "";
    }

    private boolean isSpecial() {
        return department != null && department.isSpecialDept();
    }

    /**
     * Example: with productId "p1", fromRecipes true and hasProductId false, this is false, so the
     * search text is used. With fromRecipes false, any non-empty productId is looked up by id.
     */
    private boolean byId() {
        return !DataHelper.isNullOrEmpty(productId) && (hasProductId || !fromRecipes);
    }

    /** The sub-departments of the department, or the store's top departments when browsing the whole store. */
    private void loadDepartments() {
        // Browsing means there is no department, or the department has no id.
        boolean browsing = department == null || DataHelper.isNullOrEmpty(department.getId());
        // No strip is shown for special departments, for id lookups, or for a search across the
        // whole store.
        if (isSpecial() || byId() || (browsing && !DataHelper.isNullOrEmpty(searchQuery))) return;
        Params<String, String> params = new Params<>(requireContext());
        params.put("store_id", storeId());
        // With a department, only its children are requested; otherwise all of the store's
        // departments.
        if (!browsing) params.put("parent_id", department.getId());
        // Cancels an earlier strip request so its late reply cannot replace the newer one.
        if (departmentsSubscription != null) departmentsSubscription.unsubscribe();
        departmentsSubscription = VelrivelService.service(VelrivelServiceDepartments.getDepartmentsWithIds(requireContext(), params), departments -> {
            if (departmentsList == null || departments == null || departments.getItems() == null) return;
            List<Department> shown = new ArrayList<>();
            // When browsing, only departments with no parent id are kept, which gives the top
            // level.
            for (Department d : departments.getItems()) if (!browsing || DataHelper.isNullOrEmpty(d.getParentId())) shown.add(d);
            departmentsList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
            // Choosing a department replaces the current one and restarts paging. The strip itself
            // is not reloaded, so it keeps listing the same level.
            departmentsList.setAdapter(new DepartmentsListAdapter(shown, (chosen, position) -> {
                department = chosen;
                reload();
            }));
            departmentsList.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
        }, error -> departmentsList.setVisibility(View.GONE));
    }

    /**
     * Resets paging and the header before asking for page one. The old rows stay visible until the
     * reply arrives, because load(true) clears them only then.
     */
    private void reload() {
        skip = 0;
        lastPage = false;
        showFilters();
        load(true);
    }

    /** The query of the showcase's products, one page at skip. */
    private Params<String, String> query() {
        Params<String, String> params = new Params<>(requireContext());
        params.put("store_id", storeId());
        // A special department fetches its own limit, parsed from a string, in a single request;
        // everything else uses PAGE_SIZE.
        params.put("limit", String.valueOf(isSpecial() ? Integer.parseInt(department.getLimit()) : PAGE_SIZE));
        params.put("skip", String.valueOf(skip));
        if (isSpecial()) {
            // A special department either brings its whole query map or falls back to its tag.
            if (department.getParams() != null) params.putAll(department.getParams());
            else params.put("tag_id", department.getTag());
        } else if (department != null && !DataHelper.isNullOrEmpty(department.getId())) {
            params.put("department_id", department.getId());
            params.put("department_id_cascade", "true");
        }
        // An id lookup takes precedence over the text: when byId holds, q is not sent.
        if (byId()) params.put("id", productId);
        else if (!DataHelper.isNullOrEmpty(searchQuery)) params.put("q", searchQuery);
        if (!DataHelper.isNullOrEmpty(shelfTagId)) params.put("shelf_tag_id", shelfTagId);
        if (!DataHelper.isNullOrEmpty(customFiltersId)) params.put("custom_filter_id", customFiltersId);
        if (!DataHelper.isNullOrEmpty(tagId)) params.put("tag_id", tagId);
        // The filter and sort choices from filtersIntent are added last.
        DataHelper.addFilterParams(requireContext(), params, filtersIntent);
        return params;
    }

    private void load(boolean first) {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The list items are fetched alongside every page, so the quantities shown stay current.
        Observable<ShoppingListItems> items = listItems(requireContext(), storeId());
        // Cancels the previous page request, so only the newest reply changes the grid and clears
        // loading.
        if (subscription != null) subscription.unsubscribe();
        subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceProducts.searchProducts(requireContext(), query()), items, response -> {
            loading = false;
            if (progressBar == null) return;
            progressBar.setVisibility(View.GONE);
            // The zipped reply holds the page in object1 and the list items in object2.
            Products page = (Products) ((TwoResponse<?, ?>) response).object1;
            shoppingListItems = (ShoppingListItems) ((TwoResponse<?, ?>) response).object2;
            List<Product> found = page != null && page.getItems() != null ? page.getItems() : new ArrayList<>();
            // Recipe fallback. Example: productId "p1" and searchQuery "tomato" return nothing, so
            // productId is cleared, byId turns false, and the repeated first load sends q=tomato
            // instead. This can happen only once, because productId is now null.
            if (first && found.isEmpty() && byId() && fromRecipes && !DataHelper.isNullOrEmpty(searchQuery)) {
                productId = null;
                load(true);
                return;
            }
            // The first page replaces the holder's contents; later pages append to it.
            if (first) products.getItems().clear();
            products.getItems().addAll(found);
            // Example: 60 found means more may follow, while 45 found marks the last page. When
            // the true last page holds exactly 60, the next load returns 0 and then sets lastPage.
            // Special departments never page.
            lastPage = isSpecial() || found.size() < PAGE_SIZE;
            // skip grows by the count received, for example 60 after one full page and 120 after
            // two.
            skip += found.size();
            showProducts();
        }, error -> {
            loading = false;
            if (progressBar == null) return;
            progressBar.setVisibility(View.GONE);
            AlertDialogs.simpleErrorDialog(requireContext(), AlertDialogs.prepareMessage(AlertDialogs.throwableToResponseError(error))).show();
        });
    }

    private void showProducts() {
        boolean empty = products.getItems().isEmpty();
        swipeContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The lookup in the no_results container keeps a second NoResultsFragment from being
        // added. The existing one is removed once products appear.
        Fragment noResults = getChildFragmentManager().findFragmentById(R.id.no_results);
        if (empty && noResults == null)
            getChildFragmentManager().beginTransaction().add(R.id.no_results, NoResultsFragment.newInstance("",
                    getString(R.string.no_products_were_found_with_criteria), getString(R.string.msg_try_other_filters),
                    R.mipmap.fp_icon_shop, null, false, true, false, Theme.whiteColor)).commit();
        else if (!empty && noResults != null) getChildFragmentManager().beginTransaction().remove(noResults).commit();
        // The adapter is built once, over the shared products holder. Later calls hand it the same
        // holder plus the new list items.
        if (adapter == null) {
            Store store = Preferences.getUserStore(requireContext());
            adapter = new ProductListAdapter(requireContext(), store != null ? store.getImageConfig() : null, products,
                    shoppingListItems, null, R.layout.product_list_item, this::onProduct);
            productsGrid.setAdapter(adapter);
        } else adapter.updateData(products, shoppingListItems);
    }

    private void onProduct(ProductListAdapter.ProductListViewHolder holder, Product product, String type, int position) {
        // "description", or "add" on a product with varieties, opens the detail screen instead of
        // changing the list. Every other type goes to changeList.
        if (type.equals("description") || (type.equals("add") && product.hasVarieties())) {
            Intent intent = new Intent(requireContext(), ProductDetailActivity.class);
            intent.putExtra("product", (Parcelable) product);
            detailLauncher.launch(intent);
            return;
        }
        // Covers the tapped row while the request runs; both the success and the error path hide
        // it again.
        View overlay = holder.itemView.findViewById(R.id.loading_overlay);
        overlay.setVisibility(View.VISIBLE);
        listSubscription = changeList(requireContext(), product, type, item -> {
            overlay.setVisibility(View.GONE);
            // Updates the product object in place, then redraws only that row.
            applyListItem(product, item, type);
            adapter.notifyItemChanged(position);
            // "remove" and "subtract" show the removed message; every other type shows the added
            // message.
            AlertDialogs.showSnackbar(holder.itemView, product.getName() + " " + getString(type.equals("remove") || type.equals("subtract")
                    ? R.string.msg_removed_from_list : R.string.msg_added_to_list));
            listChanged(getActivity());
        }, error -> {
            overlay.setVisibility(View.GONE);
            AlertDialogs.simpleErrorDialog(requireContext(), AlertDialogs.prepareMessage(error)).show();
        });
    }

    /** The filter and sort screen, opened on the current choices. */
    private void filters() {
        Intent intent = new Intent(requireContext(), FiltersActivity.class);
        // Copies the previous extras so the filters screen opens on the current choices.
        if (filtersIntent != null && filtersIntent.getExtras() != null) intent.putExtras(filtersIntent.getExtras());
        // The same source value 1 is passed to sortFilters in showFilters.
        intent.putExtra("filter.source", 1);
        // Search mode is used only for a text search, not for an id lookup.
        intent.putExtra("filter.search", !DataHelper.isNullOrEmpty(searchQuery) && !byId());
        if (!DataHelper.isNullOrEmpty(searchQuery)) intent.putExtra("velrivel.search.query", searchQuery);
        // Only an ordinary department's id is sent; a special department sends none.
        if (department != null && !isSpecial()) intent.putExtra("department", department.getId());
        filtersLauncher.launch(intent);
    }

    /** The chosen sort and the names of the chosen filters above the grid. */
    private void showFilters() {
        // The filter row is hidden for special departments and id lookups, because neither offers
        // filtering there.
        lFilters.setVisibility(isSpecial() || byId() ? View.GONE : View.VISIBLE);
        Map<String, String> sorts = DataHelper.sortFilters(requireContext(), 1, !DataHelper.isNullOrEmpty(searchQuery));
        String chosen = filtersIntent != null ? filtersIntent.getStringExtra("filter.sort") : null;
        // Shows the chosen sort's label. With no choice, or a key missing from the map, it falls
        // back to the map's first value.
        sort.setText(sorts.containsKey(chosen) ? sorts.get(chosen) : sorts.values().iterator().next());
        ArrayList<String> names = filtersIntent != null ? filtersIntent.getStringArrayListExtra("filters.names.list") : null;
        // Clear-all appears only when at least one filter name was returned.
        boolean any = names != null && !names.isEmpty();
        filters.setText(any ? android.text.TextUtils.join(", ", names) : getString(R.string.lbl_filter_sort));
        clearAll.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Cancels all three kinds of request so none of their callbacks touch the views after they
        // are gone.
        if (subscription != null) subscription.unsubscribe();
        if (listSubscription != null) listSubscription.unsubscribe();
        if (departmentsSubscription != null) departmentsSubscription.unsubscribe();
        super.onDestroyView();
    }

    /** The items of the active list, or none while the user has no list yet. */
    public static Observable<ShoppingListItems> listItems(Context context, String storeId) {
        String listId = Preferences.getActiveListId(context);
        // Without an active list id, an empty ShoppingListItems is emitted and no request is made.
        return DataHelper.isNullOrEmpty(listId) ? Observable.just(new ShoppingListItems())
                : VelrivelServiceLists.getShoppingListItems(context, storeId, listId);
    }

    /**
     * Changes the product's line in the active list by one quantity step: "add" puts it on the list (making the
     * list when the user has none), "addmore" and "subtract" change its quantity, "remove" takes it off.
     */
    public static Subscription changeList(Context context, Product product, String type, Action1<ShoppingListItem> onItem, Action1<ResponseError> onError) {
        Params<String, String> params = new Params<>(context);
        params.put("store_id", product.getStoreId());
        String listId = Preferences.getActiveListId(context);
        // Without an active list, no shopping_list_id is sent, and the list id in the reply
        // becomes the active one.
        if (!DataHelper.isNullOrEmpty(listId)) params.put("shopping_list_id", listId);
        // The step comes from the product's own quantity step, as DataHelper.productQuantityStep
        // derives it.
        double step = DataHelper.productQuantityStep(product.getQuantityStep());
        // A null quantity in the list counts as 0.
        double quantity = product.getQuantityInTheList() != null ? product.getQuantityInTheList() : 0;
        Observable<ShoppingListItem> call;
        if (type.equals("add")) {
            params.put("product_id", product.getId());
            params.put("quantity", DataHelper.formatDouble(step));
            call = VelrivelServiceLists.postShoppingListItem(context, params);
        } else if (type.equals("remove")) {
            call = VelrivelServiceLists.deleteShoppingListItem(context, params, product.getShoppingListItemId());
        } else {
            // "subtract" sends quantity minus one step, and any other type sends quantity plus one
            // step. Example: quantity 2 with step 0.5 gives 1.5 for subtract and 2.5 for addmore.
            params.put("quantity", DataHelper.formatDouble(quantity + (type.equals("subtract") ? -step : step)));
            call = VelrivelServiceLists.updateShoppingListItem(context, params, product.getShoppingListItemId());
        }
        return VelrivelService.service(call, item -> {
            // Saves the reply's list id as active, so later changes and listItems use that list.
            if (item != null && !DataHelper.isNullOrEmpty(item.getShoppingListId())) Preferences.setActiveListId(context, item.getShoppingListId());
            onItem.call(item);
        }, onError);
    }

    /** The product as the changed list line shows it (off the list after "remove" or at quantity 0). */
    public static void applyListItem(Product product, ShoppingListItem item, String type) {
        // Example: subtracting one step from quantity 1 makes the reply carry quantity 0. The
        // product is then marked off the list, its item id is cleared and its quantity is set to
        // 0.0.
        boolean gone = type.equals("remove") || item == null || item.getQuantity() == null || item.getQuantity() <= 0;
        product.setIsInTheList(!gone);
        product.setCurrentlySelected(!gone);
        product.setShoppingListItemId(gone ? null : item.getId());
        product.setQuantityInTheList(gone ? 0.0 : item.getQuantity());
    }

    /** Tells the screen around a showcase that the active list changed, so its cart badge follows. */
    static void listChanged(FragmentActivity activity) {
        // A detached fragment passes a null activity, and nothing is refreshed then.
        if (activity == null) return;
        // MainActivity refreshes its own lists. For the other hosts, the active list is fetched
        // here and handed to them.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateShoppingLists(null, true);
            return;
        }
        String listId = Preferences.getActiveListId(activity);
        Store store = Preferences.getUserStore(activity);
        // Nothing is fetched without an active list or a saved store.
        if (DataHelper.isNullOrEmpty(listId) || store == null) return;
        // Only the three host types named below receive the list; any other host gets nothing.
        // Errors are ignored, so a failed refresh only leaves the badge unchanged.
        VelrivelService.service(VelrivelServiceLists.getShoppingList(activity, store.getId(), listId), lists -> {
            if (activity instanceof ProductsShowcaseActivity) ((ProductsShowcaseActivity) activity).updateShoppingLists(lists);
            else if (activity instanceof ProductSearchResultsActivity) ((ProductSearchResultsActivity) activity).updateShoppingLists(lists);
            else if (activity instanceof FragmentHolderActivity) ((FragmentHolderActivity) activity).updateShoppingLists(lists);
        }, error -> { });
    }

    /** The time slot picked in the slot selector from the showcase's checkout banner, for the next checkout. */
    public static com.velrivel.android.consumer.model.store.slot.StoreSlot bannerStoreSlot;

    /**
     * Only the slot is kept, in a static field shared by every showcase.
     */
    public static void setSlotSelection(com.velrivel.android.consumer.MainActivity activity, com.velrivel.android.consumer.model.store.slot.StoreSlot slot) {
        bannerStoreSlot = slot;
    }
}
