/*
 * Binds each view field of a CartItemAdapter.CustomViewHolder to the matching child of one cart
 * row view, and later clears those fields again. The constructor looks up every id in the row and
 * stores a typed reference on the holder, so the adapter's bind code can use the fields directly.
 * unbind nulls the same fields and the stored target. The constructor must run first, and unbind
 * may run only once per binding, because a second call finds the target already cleared and
 * throws.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivel.android.consumer.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Implements Unbinder so a caller can release all of the holder's view references with one call.
 */
public class CartItemAdapter$CustomViewHolder_ViewBinding implements Unbinder {
    /**
     * The one holder this binding filled. A non-null value also serves as the "still bound" flag
     * that unbind checks.
     */
    private CartItemAdapter.CustomViewHolder target;

    /**
     * Looks up every view the cart row needs inside the inflated row view. Each lookup is
     * required: if an id is absent from the layout, or the found view is not of the stated class,
     * findRequiredViewAsType throws, and the quoted field name goes into the error message. The
     * fields set here must match the fields declared on the holder and the ids in the row layout.
     * A new field needs a matching line here and in unbind.
     */
    public CartItemAdapter$CustomViewHolder_ViewBinding(CartItemAdapter.CustomViewHolder customViewHolder, View view) {
        this.target = customViewHolder;
        customViewHolder.product = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.product, "field 'product'", RelativeLayout.class);
        customViewHolder.image = (ImageView) Utils.findRequiredViewAsType(view, R.id.image, "field 'image'", ImageView.class);
        customViewHolder.name = (TextView) Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        customViewHolder.price = (TextView) Utils.findRequiredViewAsType(view, R.id.price, "field 'price'", TextView.class);
        customViewHolder.size = (TextView) Utils.findRequiredViewAsType(view, R.id.size, "field 'size'", TextView.class);
        customViewHolder.selectStore = (TextView) Utils.findRequiredViewAsType(view, R.id.select_store, "field 'selectStore'", TextView.class);
        customViewHolder.substitution = (TextView) Utils.findRequiredViewAsType(view, R.id.substitution, "field 'substitution'", TextView.class);
        customViewHolder.varieties = (TextView) Utils.findRequiredViewAsType(view, R.id.varieties, "field 'varieties'", TextView.class);
        customViewHolder.note = (TextView) Utils.findRequiredViewAsType(view, R.id.note, "field 'note'", TextView.class);
        customViewHolder.l_item_quantity = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.l_item_quantity, "field 'l_item_quantity'", LinearLayout.class);
        customViewHolder.l_quantity = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.l_quantity, "field 'l_quantity'", LinearLayout.class);
        customViewHolder.qty_size = (TextView) Utils.findRequiredViewAsType(view, R.id.qty_size, "field 'qty_size'", TextView.class);
        customViewHolder.quantity = (TextView) Utils.findRequiredViewAsType(view, R.id.quantity, "field 'quantity'", TextView.class);
        customViewHolder.qty_menu = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.qty_menu, "field 'qty_menu'", RelativeLayout.class);
        customViewHolder.qtyAdd = (ImageView) Utils.findRequiredViewAsType(view, R.id.qty_add, "field 'qtyAdd'", ImageView.class);
        customViewHolder.qtySubtract = (ImageView) Utils.findRequiredViewAsType(view, R.id.qty_subtract, "field 'qtySubtract'", ImageView.class);
        // The not_available id fills the field named unvtext. In several lines the field name and
        // the id differ, so a layout change must be matched by id, not by field name.
        customViewHolder.unvtext = (TextView) Utils.findRequiredViewAsType(view, R.id.not_available, "field 'unvtext'", TextView.class);
        customViewHolder.qtyRemove = (ImageView) Utils.findRequiredViewAsType(view, R.id.qty_remove, "field 'qtyRemove'", ImageView.class);
        customViewHolder.qtyLabel = (TextView) Utils.findRequiredViewAsType(view, R.id.qty_label, "field 'qtyLabel'", TextView.class);
        customViewHolder.remove = (ImageView) Utils.findRequiredViewAsType(view, R.id.remove, "field 'remove'", ImageView.class);
        customViewHolder.l_check = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.l_check, "field 'l_check'", LinearLayout.class);
        customViewHolder.check = (ImageView) Utils.findRequiredViewAsType(view, R.id.check, "field 'check'", ImageView.class);
        customViewHolder.crossProgress = (ProgressBar) Utils.findRequiredViewAsType(view, R.id.cross_progress, "field 'crossProgress'", ProgressBar.class);
        customViewHolder.checkOverlay = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.check_overlay, "field 'checkOverlay'", LinearLayout.class);
        customViewHolder.tax_label = (TextView) Utils.findRequiredViewAsType(view, R.id.tax_label, "field 'tax_label'", TextView.class);
        customViewHolder.size_ratio_desc = (TextView) Utils.findRequiredViewAsType(view, R.id.size_ratio_desc, "field 'size_ratio_desc'", TextView.class);
        customViewHolder.sale_price = (TextView) Utils.findRequiredViewAsType(view, R.id.sale_price, "field 'sale_price'", TextView.class);
        customViewHolder.disclaimer = (TextView) Utils.findRequiredViewAsType(view, R.id.disclaimer, "field 'disclaimer'", TextView.class);
        customViewHolder.totalDisplay = (TextView) Utils.findRequiredViewAsType(view, R.id.total_display, "field 'totalDisplay'", TextView.class);
        customViewHolder.llOfferProximity = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.ll_offer_proximity, "field 'llOfferProximity'", LinearLayout.class);
        // Both progress indicators use the Material components class. The row layout must use that
        // class for these ids or the typed lookup throws.
        customViewHolder.offerCircularProgressIndicator = (CircularProgressIndicator) Utils.findRequiredViewAsType(view, R.id.offer_circular_progress_indicator, "field 'offerCircularProgressIndicator'", CircularProgressIndicator.class);
        customViewHolder.imgOfferTag = (ImageView) Utils.findRequiredViewAsType(view, R.id.img_offer_tag, "field 'imgOfferTag'", ImageView.class);
        customViewHolder.imgOfferCheck = (ImageView) Utils.findRequiredViewAsType(view, R.id.img_offer_check, "field 'imgOfferCheck'", ImageView.class);
        customViewHolder.tvOfferClaimed = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_offer_claimed, "field 'tvOfferClaimed'", TextView.class);
        customViewHolder.llClippableOfferProximity = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.ll_clippable_offer_proximity, "field 'llClippableOfferProximity'", LinearLayout.class);
        customViewHolder.clippableCircularProgressIndicator = (CircularProgressIndicator) Utils.findRequiredViewAsType(view, R.id.clippable_circular_progress_indicator, "field 'clippableCircularProgressIndicator'", CircularProgressIndicator.class);
        customViewHolder.imgClippableOfferTag = (ImageView) Utils.findRequiredViewAsType(view, R.id.img_clippable_offer_tag, "field 'imgClippableOfferTag'", ImageView.class);
        customViewHolder.imgClippableCheck = (ImageView) Utils.findRequiredViewAsType(view, R.id.img_clippable_check, "field 'imgClippableCheck'", ImageView.class);
        customViewHolder.tvCouponClaimed = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_coupon_claimed, "field 'tvCouponClaimed'", TextView.class);
        customViewHolder.tvCouponName = (TextView) Utils.findRequiredViewAsType(view, R.id.coupon_name, "field 'tvCouponName'", TextView.class);
        customViewHolder.tvCouponClip = (TextView) Utils.findRequiredViewAsType(view, R.id.coupon_clip, "field 'tvCouponClip'", TextView.class);
        customViewHolder.tvCouponClipped = (TextView) Utils.findRequiredViewAsType(view, R.id.coupon_clipped, "field 'tvCouponClipped'", TextView.class);
        customViewHolder.lClippedCoupon = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.l_clipped_coupon, "field 'lClippedCoupon'", LinearLayout.class);
    }

    /**
     * Releases every reference set in the constructor, so the holder no longer keeps the row's
     * views reachable through its fields.
     */
    @Override
    public void unbind() {
        CartItemAdapter.CustomViewHolder customViewHolder = this.target;
        // A null target means unbind has already run. A second call throws instead of quietly
        // doing nothing.
        if (customViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields means any later unbind hits the check above, even
        // though the holder object itself still exists.
        this.target = null;
        // The fields are nulled in the same order they were bound. After this, any bind code that
        // reads a field on this holder gets null.
        customViewHolder.product = null;
        customViewHolder.image = null;
        customViewHolder.name = null;
        customViewHolder.price = null;
        customViewHolder.size = null;
        customViewHolder.selectStore = null;
        customViewHolder.substitution = null;
        customViewHolder.varieties = null;
        customViewHolder.note = null;
        customViewHolder.l_item_quantity = null;
        customViewHolder.l_quantity = null;
        customViewHolder.qty_size = null;
        customViewHolder.quantity = null;
        customViewHolder.qty_menu = null;
        customViewHolder.qtyAdd = null;
        customViewHolder.qtySubtract = null;
        customViewHolder.unvtext = null;
        customViewHolder.qtyRemove = null;
        customViewHolder.qtyLabel = null;
        customViewHolder.remove = null;
        customViewHolder.l_check = null;
        customViewHolder.check = null;
        customViewHolder.crossProgress = null;
        customViewHolder.checkOverlay = null;
        customViewHolder.tax_label = null;
        customViewHolder.size_ratio_desc = null;
        customViewHolder.sale_price = null;
        customViewHolder.disclaimer = null;
        customViewHolder.totalDisplay = null;
        customViewHolder.llOfferProximity = null;
        customViewHolder.offerCircularProgressIndicator = null;
        customViewHolder.imgOfferTag = null;
        customViewHolder.imgOfferCheck = null;
        customViewHolder.tvOfferClaimed = null;
        customViewHolder.llClippableOfferProximity = null;
        customViewHolder.clippableCircularProgressIndicator = null;
        customViewHolder.imgClippableOfferTag = null;
        customViewHolder.imgClippableCheck = null;
        customViewHolder.tvCouponClaimed = null;
        customViewHolder.tvCouponName = null;
        customViewHolder.tvCouponClip = null;
        customViewHolder.tvCouponClipped = null;
        customViewHolder.lClippedCoupon = null;
    }
}
