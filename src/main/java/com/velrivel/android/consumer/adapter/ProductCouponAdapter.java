/*
 * Binds each Coupon of a Coupons object to a cell from a layout the caller picks, loading its
 * cover image with Glide while the weakly held context lives. The clip button's text, enabled
 * state and colour all follow one flag, canClip. That flag is true in a points adapter and
 * otherwise only for unclipped coupons. Button and cell taps go to the listener with the position
 * read at tap time. updateItemAtPosition lets the caller redraw one cell after a clip.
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
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;

/**
 * Coupon cells (image, brand, name, description and a clip button) for the coupon grids and the department rows.
 * A points coupon can be bought again, so its button stays active and the cell counts the clips.
 */
public class ProductCouponAdapter extends RecyclerView.Adapter<ProductCouponAdapter.CustomViewHolder> {

    public interface OnItemClickListener {
        /** type is "coupon.clip" for the clip button, "description" for the cell. */
        void onItemClick(Coupon item, String type, int position);
    }

    private final WeakReference<Context> context;
    /**
     * When set, every clip button stays active whatever the coupon's clipped flag says.
     */
    private final boolean couponPoints;
    private final int layout;
    private final Coupons coupons;
    private final OnItemClickListener listener;

    public ProductCouponAdapter(Context context, boolean couponPoints, int layout, Coupons coupons, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.couponPoints = couponPoints;
        this.layout = layout;
        this.coupons = coupons;
        this.listener = listener;
    }

    /**
     * Rebinds one cell, so a changed clip state or count is redrawn without refreshing the whole
     * grid.
     */
    public void updateItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Coupon coupon = coupons.getItems().get(position);
        if (context.get() != null) {
            Glide.with(context.get()).load(coupon.getCoverImageUrl()).into(holder.image);
        }
        holder.brand.setText(coupon.getBrand());
        holder.name.setText(coupon.getName());
        holder.description.setText(coupon.getDescription());
        // Only the exact string "true" counts as clipped; null or any other value does not.
        boolean clipped = "true".equals(coupon.getIsClipped());
        // In a layout without a clipped_count view this field is null, and the count is skipped.
        if (holder.clippedCount != null) {
            holder.clippedCount.setVisibility(coupon.getClipped_count() > 0 ? View.VISIBLE : View.GONE);
            holder.clippedCount.setText(holder.itemView.getResources().getString(R.string.lbl_clipped_count, coupon.getClipped_count()));
        }
        // Example: a clipped coupon in a points list keeps an enabled, primary-coloured clip
        // button. The same coupon elsewhere shows the clipped label, disabled, in light gray.
        boolean canClip = couponPoints || !clipped;
        holder.clip.setText(canClip ? R.string.lbl_clip : R.string.lbl_clipped);
        holder.clip.setEnabled(canClip);
        holder.clip.setBackgroundColor(canClip ? Theme.primaryColor : Theme.grayLightColor);
        // Positions are read when tapped, so they stay right if cells have moved since this bind.
        holder.clip.setOnClickListener(v -> listener.onItemClick(coupon, "coupon.clip", holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v -> listener.onItemClick(coupon, "description", holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return coupons != null && coupons.getItems() != null ? coupons.getItems().size() : 0;
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView brand;
        final TextView name;
        final TextView description;
        final TextView clip;
        final TextView clippedCount;

        CustomViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.cover_image);
            brand = itemView.findViewById(R.id.brand);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            clip = itemView.findViewById(R.id.clip);
            clippedCount = itemView.findViewById(R.id.clipped_count);
        }
    }
}
