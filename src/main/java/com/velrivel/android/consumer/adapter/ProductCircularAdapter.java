/*
 * Binds the offers of an Offers object to cells from a layout the caller picks. Each offer's cover
 * image address is loaded with Glide while the weakly held context is alive. The quantity badge
 * uses the offer's quantity in the list and appears only above zero. Every cell tap reaches the
 * listener with the fixed type description.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;

/**
 * The weekly circular's offers as grid cells: image, name, description and, when the active list holds the offer's
 * products, their quantity. A tap on a cell reports "description".
 */
public class ProductCircularAdapter extends RecyclerView.Adapter<ProductCircularAdapter.CustomViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Offer offer, String type);
    }

    /**
     * Held weakly so the adapter does not keep a closed screen alive. Images are skipped once the
     * context is gone.
     */
    private final WeakReference<Context> context;
    private final int layout;
    private final Offers offers;
    private final OnItemClickListener listener;

    /** Offer images come as whole addresses, so the store's image settings are not needed for them. */
    public ProductCircularAdapter(Context context, int layout, ImageConfig imageConfig, Offers offers, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.layout = layout;
        this.offers = offers;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same adapter can fill different grids, as long as the given layout holds image,
        // name, description and qty views.
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Offer offer = offers.getItems().get(position);
        if (context.get() != null) {
            Glide.with(context.get()).load(offer.getCoverImageUrl()).into(holder.image);
        }
        holder.name.setText(offer.getName());
        holder.description.setText(offer.getDescription());
        double quantity = offer.getQuantityInTheList();
        // Example: an offer with 2 units in the list shows the badge with 2 formatted by
        // DataHelper.formatDouble. With 0 units the badge is gone.
        holder.qty.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
        holder.qty.setText(DataHelper.formatDouble(quantity));
        Theme.setRoundBackgroundForText(holder.qty);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(offer, "description"));
    }

    @Override
    public int getItemCount() {
        // A null Offers or a null item list counts as zero cells, so onBindViewHolder never runs
        // on them.
        return offers != null && offers.getItems() != null ? offers.getItems().size() : 0;
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView description;
        final TextView qty;

        CustomViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            qty = itemView.findViewById(R.id.qty);
        }
    }
}
