/*
 * Keeps its own copy of the products, reordered by userProducts when given, and stamps each
 * product with its quantity in the shopping list items before any row binds. Each row shows the
 * price, with the regular price struck through when a sale price exists. It also shows either the
 * add button or the quantity controls. Every tap goes to one OnItemClickListener with the holder,
 * product, action type and tap-time position, and updateData rebuilds the copy and redraws all
 * rows.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.userproducts.UserProducts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Product rows (or cards, by the layout given) with the product's picture, name, size and price, and either an add
 * button or the quantity in the list with buttons to change it. Taps are reported as "description", "add",
 * "addmore", "subtract" and "remove".
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductListViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ProductListViewHolder viewHolder, Product product, String type, int position);
    }

    /** A listener that takes the row as a plain view holder. */
    public interface Callback extends OnItemClickListener {
        /**
         * A caller can implement only onTapItem; the default onItemClick forwards each tap to it
         * unchanged.
         */
        void onTapItem(RecyclerView.ViewHolder viewHolder, Product item, String type, int position);

        @Override
        default void onItemClick(ProductListViewHolder viewHolder, Product product, String type, int position) {
            onTapItem(viewHolder, product, type, position);
        }
    }

    private final WeakReference<Context> context;
    private final ImageConfig imageConfig;
    private final int layout;
    private final OnItemClickListener listener;
    /**
     * The adapter's own list, cleared and refilled by setProducts, so the reordering never touches
     * the caller's Products list.
     */
    private final List<Product> products = new ArrayList<>();
    private ShoppingListItems shoppingListItems;
    private final UserProducts userProducts;

    /** With userProducts (the user's bought products, most bought first) the rows follow their order; products they do not name come last. */
    public ProductListAdapter(Context context, ImageConfig imageConfig, Products products, ShoppingListItems shoppingListItems,
                              UserProducts userProducts, int layout, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.imageConfig = imageConfig;
        this.layout = layout;
        this.listener = listener;
        this.userProducts = userProducts;
        // setProducts runs before the adapter is attached, so no notify call is needed here.
        setProducts(products, shoppingListItems);
    }

    public void updateData(Products products, ShoppingListItems shoppingListItems) {
        setProducts(products, shoppingListItems);
        // Order and quantities may both change, so every row is redrawn.
        notifyDataSetChanged();
    }

    private void setProducts(Products products, ShoppingListItems shoppingListItems) {
        this.products.clear();
        // A null Products or a null item list leaves the adapter empty.
        if (products != null && products.getItems() != null) this.products.addAll(products.getItems());
        if (userProducts != null) {
            List<Product> ordered = new ArrayList<>();
            // Example: products [A, B, C] with userProducts naming C then A gives [C, A, B]. A
            // bought entry whose id matches no product adds nothing.
            for (UserProducts.UserProduct bought : userProducts.getItems())
                for (Product product : this.products) if (product.getId().equals(bought.getProductId())) ordered.add(product);
            // Products that userProducts did not name keep their original relative order at the
            // end.
            for (Product product : this.products) if (!ordered.contains(product)) ordered.add(product);
            this.products.clear();
            this.products.addAll(ordered);
        }
        this.shoppingListItems = shoppingListItems;
        // The quantity is written onto the Product objects themselves, and the rows read it back
        // through getQuantityInTheList().
        for (Product product : this.products) product.setQuantityInTheList(product.getQuantityInTheList(shoppingListItems));
    }

    @NonNull
    @Override
    public ProductListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductListViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductListViewHolder holder, int position) {
        Product product = products.get(position);
        holder.name.setText(product.getName());
        holder.size.setText(product.getSize());
        // A sale price that is null or empty counts as no sale.
        boolean onSale = !DataHelper.isNullOrEmpty(product.getSalePrice());
        holder.price.setText(onSale ? product.getSalePrice() : product.getPrice());
        holder.basePrice.setVisibility(onSale ? View.VISIBLE : View.GONE);
        holder.basePrice.setText(product.getPrice());
        // OR-ing in the strike-through flag does no harm when a recycled view already has it.
        holder.basePrice.setPaintFlags(holder.basePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The loading overlay is reset on every bind, since the holder is handed to the listener
        // and the row may be recycled.
        holder.loadingOverlay.setVisibility(View.GONE);
        Context context = this.context.get();
        if (context != null && imageConfig != null && product.getCoverImage() != null)
            Glide.with(context).load(imageConfig.getPrefix() + product.getCoverImage() + imageConfig.getSuffixes().getMedium()).into(holder.image);

        // A null quantity is treated as 0, which shows the add button.
        double quantity = product.getQuantityInTheList() != null ? product.getQuantityInTheList() : 0;
        double step = DataHelper.productQuantityStep(product.getQuantityStep());
        holder.add.setVisibility(quantity > 0 ? View.GONE : View.VISIBLE);
        holder.quantityControls.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
        holder.quantity.setText(DataHelper.formatDouble(quantity));
        // Example: with a step of 1, a quantity of 2 shows subtract, while a quantity of 1 shows
        // remove instead, because one more step down would empty it.
        holder.subtract.setVisibility(quantity > step ? View.VISIBLE : View.GONE);
        holder.remove.setVisibility(quantity > step ? View.GONE : View.VISIBLE);

        // Listeners are set on every bind and read the position at tap time, so a recycled row
        // reports its current product and place.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, product, "description", holder.getBindingAdapterPosition()));
        holder.add.setOnClickListener(v -> listener.onItemClick(holder, product, "add", holder.getBindingAdapterPosition()));
        holder.addMore.setOnClickListener(v -> listener.onItemClick(holder, product, "addmore", holder.getBindingAdapterPosition()));
        holder.subtract.setOnClickListener(v -> listener.onItemClick(holder, product, "subtract", holder.getBindingAdapterPosition()));
        holder.remove.setOnClickListener(v -> listener.onItemClick(holder, product, "remove", holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ProductListViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, size, price, basePrice, quantity, add;
        final View quantityControls, addMore, subtract, remove;
        final LinearLayout loadingOverlay;

        ProductListViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            price = itemView.findViewById(R.id.price);
            basePrice = itemView.findViewById(R.id.base_price);
            add = itemView.findViewById(R.id.add);
            quantityControls = itemView.findViewById(R.id.l_qty);
            quantity = itemView.findViewById(R.id.qty);
            addMore = itemView.findViewById(R.id.qty_add);
            subtract = itemView.findViewById(R.id.qty_subtract);
            remove = itemView.findViewById(R.id.qty_remove);
            loadingOverlay = itemView.findViewById(R.id.loading_overlay);
        }
    }
}
