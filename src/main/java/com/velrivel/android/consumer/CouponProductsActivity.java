/*
 * Shows the products a coupon covers and lets each one be put on a shopping list. onCreate works
 * out the list id (the extra, else the active list) and the store, then fetches the coupon's
 * products by id. When a list is known, it also loads the list's items and merges them into the
 * products. An add tap posts a new item or raises an existing one; added then makes the list in
 * the answer active and reloads the list items for that row. products, listItems and listId are
 * shared by these steps, and finish reports whether anything was added.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.adapter.CircularProductsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The products a coupon applies to (extras: coupon, list_id, isClipClicked), each addable to the list. Gives back
 * store.list.update (true once a product went onto the list) and isClipClicked as it came.
 */
public class CouponProductsActivity extends BaseActivity {
    /**
     * The user store's id, or empty when no store is saved; every request sends it.
     */
    private String storeId;
    /**
     * Taken from the list_id extra, else the active list, and replaced by the list id of any item
     * added, so later adds go to that list.
     */
    private String listId;
    /**
     * A mutable copy of the fetched products, shared with the adapter; loadListItems redraws a row
     * by its index in this list.
     */
    private List<Product> products;
    private ShoppingListItems listItems;
    private CircularProductsAdapter adapter;
    /**
     * Set true by the first successful add and returned as store.list.update.
     */
    private boolean listUpdated;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_products);
        CouponsActivity.couponsToolbar(this, getString(R.string.add_product_to_list));
        Coupon coupon = getIntent().getParcelableExtra("coupon");
        listId = getIntent().getStringExtra("list_id");
        if (DataHelper.isNullOrEmpty(listId)) listId = Preferences.getActiveListId(this);
        storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        // A coupon without product ids shows the empty message and stops before any request is
        // made.
        if (coupon == null || coupon.getProduct_ids() == null || coupon.getProduct_ids().isEmpty()) {
            findViewById(R.id.no_products).setVisibility(View.VISIBLE);
            return;
        }
        ((TextView) findViewById(R.id.description)).setText(coupon.getName() + " " + coupon.getDescription());
        RecyclerView list = findViewById(R.id.products);
        list.setLayoutManager(new LinearLayoutManager(this));
        subscription = VelrivelService.service(
                VelrivelServiceProducts.getProductsByIds(this, storeId, TextUtils.join(",", coupon.getProduct_ids())),
                (Products response) -> {
                    // A null answer or a null item list gives an empty list, which shows the empty
                    // message.
                    products = response != null && response.getItems() != null ? new ArrayList<>(response.getItems()) : new ArrayList<>();
                    findViewById(R.id.no_products).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    // With no list yet, the adapter is built without list items; the first add
                    // then posts without a shopping_list_id.
                    if (DataHelper.isNullOrEmpty(listId)) list.setAdapter(adapter = new CircularProductsAdapter(this, products, null, this::onItemClick));
                    else loadListItems(-1);
                }, this::handleAlertDialog);
    }

    /** The list's items again; builds the adapter the first time (position -1), else redraws the product's row. */
    private void loadListItems(int position) {
        subscription = VelrivelService.service(VelrivelServiceLists.getShoppingListItems(this, storeId, listId), items -> {
            listItems = items;
            DataHelper.updateProductsWithFavAndListItems(products, items);
            if (position < 0) ((RecyclerView) findViewById(R.id.products)).setAdapter(adapter = new CircularProductsAdapter(this, products, items, this::onItemClick));
            else adapter.updateDataSet(items, products.get(position), position);
        }, this::handleAlertDialog);
    }

    /** "add" puts one more step of the product on the list; "description" opens the product. */
    private void onItemClick(Product product, String type, CircularProductsAdapter.CustomViewHolder holder, int position) {
        if ("description".equals(type)) {
            startActivity(new Intent(this, ProductDetailActivity.class).putExtra("product", product));
        } else if ("add".equals(type) && product != null) {
            double step = DataHelper.productQuantityStep(product.getQuantityStep());
            double inList = product.getQuantityInTheListCircular(listItems);
            Params<String, Object> params = new Params<>(this);
            params.put("store_id", storeId);
            // An item already on the list is raised by one step, e.g. 2.0 with step 0.5 sends 2.5;
            // otherwise a new item is posted with quantityMinimum, or one step when that is null.
            if (inList > 0 && product.getShoppingListItemId() != null) {
                params.put("quantity", String.valueOf(inList + step));
                subscription = VelrivelService.service(VelrivelServiceLists.updateShoppingListItem(this, params, product.getShoppingListItemId()),
                        item -> added(item.getShoppingListId(), position), this::handleAlertDialog);
            } else {
                params.put("product_id", product.getId());
                params.put("quantity", String.valueOf(product.getQuantityMinimum() != null ? product.getQuantityMinimum() : step));
                // shopping_list_id is sent only when a list is known.
                if (!DataHelper.isNullOrEmpty(listId)) params.put("shopping_list_id", listId);
                subscription = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(this, params),
                        item -> added(item.getShoppingListId(), position), this::handleAlertDialog);
            }
        }
    }

    private void added(String shoppingListId, int position) {
        listUpdated = true;
        // An empty list id in the answer leaves listId and the active list unchanged.
        if (!DataHelper.isNullOrEmpty(shoppingListId)) {
            listId = shoppingListId;
            Preferences.setActiveListId(this, shoppingListId);
        }
        // Reloads the list items so the tapped row shows its new quantity.
        loadListItems(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Any finish, whether by the up arrow or otherwise, sends RESULT_OK with both extras;
        // isClipClicked is passed back from the intent and is false if it was absent.
        setResult(RESULT_OK, new Intent().putExtra("store.list.update", listUpdated)
                .putExtra("isClipClicked", getIntent().getBooleanExtra("isClipClicked", false)));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Only the latest request is cancelled, since each new request overwrites subscription.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }
}
