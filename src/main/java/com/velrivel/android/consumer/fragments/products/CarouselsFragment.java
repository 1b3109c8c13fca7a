/*
 * Shows a row of products for each department in a carousel group. The static load() runs a
 * product search for each department, one after another, while it also fetches the shopping list's
 * items. It writes each department's products into the Department objects themselves, then passes
 * the list items to a callback. CarouselsAdapter keeps only the departments that received products
 * and gives each one a horizontal product list. Product taps either open the detail screen, whose
 * OK result reloads the rows, or change the list quantity through ProductShowcaseFragment's
 * helpers and redraw that one product. HomeFragment uses the same loader and adapter for its own
 * carousels.
 */
package com.velrivel.android.consumer.fragments.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.ProductListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.response.TwoResponse;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * One carousel group: a row of recommended products for each of its special departments, each row with a
 * "View more" that opens the department's whole showcase.
 */
public class CarouselsFragment extends Fragment {
    @BindView(R.id.carousels)
    RecyclerView carousels;

    /**
     * Read from the arguments. load() sets each department's products in place.
     */
    private ArrayList<Department> departments;
    private CarouselsAdapter adapter;
    /**
     * subscription holds the row load and listSubscription the latest quantity change.
     * onDestroyView cancels both.
     */
    private Subscription subscription, listSubscription;

    /**
     * Registered as the fragment is constructed, because the activity result API needs
     * registration before the fragment starts.
     */
    private final ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // An OK result from the detail screen means the list may have changed. The host is
                // told, and the rows are reloaded to show current quantities.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    ProductShowcaseFragment.listChanged(getActivity());
                    update();
                }
            });

    public static CarouselsFragment newInstance(ShoppingLists shoppingLists, ArrayList<Department> departments, String identifier) {
        Bundle args = new Bundle();
        args.putParcelable("fragment.shopping.lists", shoppingLists);
        args.putParcelableArrayList("departments", departments);
        args.putString("identifier", identifier);
        CarouselsFragment fragment = new CarouselsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carousels, container, false);
        ButterKnife.bind(this, view);
        departments = requireArguments().getParcelableArrayList("departments");
        // onProduct handles every product tap in every row.
        adapter = new CarouselsAdapter(this::onProduct);
        carousels.setLayoutManager(new LinearLayoutManager(requireContext()));
        carousels.setAdapter(adapter);
        update();
        return view;
    }

    /** Loads the rows again, so they show the list's current quantities. */
    public void update() {
        // update() may be called before onCreateView has run, and then does nothing.
        if (adapter == null || departments == null) return;
        // The previous load is cancelled, so an older response cannot overwrite newer rows.
        if (subscription != null) subscription.unsubscribe();
        // The callback passes the same departments, whose products load() has set, with the list
        // items. The items are null when a request failed.
        subscription = load(requireContext(), departments, items -> adapter.setDepartments(departments, items));
    }

    private void onProduct(ProductListAdapter.ProductListViewHolder holder, Product product, String type, int position) {
        // Description taps, and adds of a product that has varieties, open the detail screen
        // instead of changing the list directly.
        if (type.equals("description") || (type.equals("add") && product.hasVarieties())) {
            Intent intent = new Intent(requireContext(), ProductDetailActivity.class);
            intent.putExtra("product", (Parcelable) product);
            detailLauncher.launch(intent);
            return;
        }
        // The overlay covers the tapped product while its change is in flight.
        View overlay = holder.itemView.findViewById(R.id.loading_overlay);
        overlay.setVisibility(View.VISIBLE);
        // Only the latest change is kept in the field. The tap type goes to changeList unchanged.
        listSubscription = ProductShowcaseFragment.changeList(requireContext(), product, type, item -> {
            overlay.setVisibility(View.GONE);
            // The product's list state is updated from the returned item, and then only that
            // position is redrawn.
            ProductShowcaseFragment.applyListItem(product, item, type);
            // getBindingAdapter is null when the holder is no longer bound, and then nothing is
            // redrawn.
            if (holder.getBindingAdapter() != null) holder.getBindingAdapter().notifyItemChanged(position);
            ProductShowcaseFragment.listChanged(getActivity());
        }, error -> {
            overlay.setVisibility(View.GONE);
            // On failure the overlay is hidden and an error dialog shows the prepared message.
            AlertDialogs.simpleErrorDialog(requireContext(), AlertDialogs.prepareMessage(error)).show();
        });
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) subscription.unsubscribe();
        if (listSubscription != null) listSubscription.unsubscribe();
        super.onDestroyView();
    }

    /** Loads the products of each special department (by its params, else by its tag) and the list's items. */
    static Subscription load(Context context, List<Department> departments, Action1<ShoppingListItems> done) {
        // Only the signed-in user's store is used, and the id is empty when none is saved.
        String storeId = Preferences.getUserStore(context) != null ? Preferences.getUserStore(context).getId() : "";
        // concatMap runs the searches one at a time and in the given order. For departments A and
        // B, B's search starts only after A's finishes. toList then emits all the departments at
        // once.
        Observable<List<Department>> rows = Observable.from(departments).concatMap(department -> {
            Params<String, String> params = new Params<>(context);
            params.put("store_id", storeId);
            params.put("limit", department.getLimit());
            // A department's own params replace the tag search. tag_id is sent only when there are
            // no params.
            if (department.getParams() != null) params.putAll(department.getParams());
            else params.put("tag_id", department.getTag());
            return VelrivelServiceProducts.searchProducts(context, params).map(products -> {
                // A null response gives an empty list, so the adapter leaves that department out.
                department.setDepartmentProducts(products != null ? products.getItems() : new ArrayList<>());
                // The same department object is emitted, now holding its products.
                return department;
            });
        }).toList();
        // The product rows and the list items load together. On success only the list items
        // (object2) reach done, because the products already sit in the departments. On any
        // failure done gets null.
        return NetworkRequest.asyncZipTaskForTwo(rows, ProductShowcaseFragment.listItems(context, storeId),
                response -> done.call((ShoppingListItems) ((TwoResponse<?, ?>) response).object2), error -> done.call(null));
    }

    /** The rows of a carousel group; a department without products gets no row. */
    public static class CarouselsAdapter extends RecyclerView.Adapter<CarouselsAdapter.Row> {
        /**
         * The departments that have products, in their given order.
         */
        private final List<Department> shown = new ArrayList<>();
        private final ProductListAdapter.OnItemClickListener listener;
        /**
         * Passed to every product adapter so each product can show its list quantity. It may be
         * null.
         */
        private ShoppingListItems shoppingListItems;

        public CarouselsAdapter(ProductListAdapter.OnItemClickListener listener) {
            this.listener = listener;
        }

        /** Shows the loaded departments of the given list (their products set by load). */
        void setDepartments(List<Department> departments, ShoppingListItems shoppingListItems) {
            this.shoppingListItems = shoppingListItems;
            // For example, A with 3 products, B with an empty list and C with null leave only A in
            // shown.
            shown.clear();
            for (Department department : departments)
                if (department.getDepartmentProducts() != null && !department.getDepartmentProducts().isEmpty()) shown.add(department);
            // The whole list is redrawn, because rows can appear or disappear.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            Department department = shown.get(position);
            Context context = row.itemView.getContext();
            row.title.setText(department.getName());
            // The View more link shows only when the department has its view-more flag set.
            row.viewMore.setVisibility(department.getHasViewMore() ? View.VISIBLE : View.GONE);
            row.viewMore.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // The department goes to the showcase inside a bundle stored under the
                // Bundle_View_More_Tab extra.
                bundle.putParcelable("department", department);
                Intent intent = new Intent(context, ProductsShowcaseActivity.class);
                intent.putExtra("Bundle_View_More_Tab", bundle);
                context.startActivity(intent);
            });
            // The department's products are wrapped in a Products object for ProductListAdapter.
            Products products = new Products();
            products.setItems(department.getDepartmentProducts());
            // Each bind sets a new layout manager and adapter, so a recycled row never keeps the
            // previous department's products.
            row.products.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            Store store = Preferences.getUserStore(context);
            // Product images use the user store's image config, or null when no store is saved.
            row.products.setAdapter(new ProductListAdapter(context, store != null ? store.getImageConfig() : null, products,
                    shoppingListItems, null, R.layout.product_carousel_item, listener));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        static class Row extends RecyclerView.ViewHolder {
            final TextView title, viewMore;
            final RecyclerView products;

            Row(View itemView) {
                super(itemView);
                // The row's views are looked up once here and reused on every bind.
                title = itemView.findViewById(R.id.title);
                viewMore = itemView.findViewById(R.id.view_more);
                products = itemView.findViewById(R.id.products);
            }
        }
    }
}
