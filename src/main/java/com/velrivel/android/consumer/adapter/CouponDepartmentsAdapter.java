/*
 * Shows one row per Department: a title, a more link and a horizontal nested RecyclerView of that
 * department's coupons rendered by ProductCouponAdapter. Each bind first resets the row to a
 * loading state. It then switches to a retry button when the department's coupon total is zero, or
 * to the coupon strip when the total is positive; while coupon data is still null, the progress
 * bar stays up. Taps on coupons, on more and on retry all go back through OnItemClickListener.
 * Once a department is reloaded, updateDataSet swaps it into the list and rebinds that row.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class CouponDepartmentsAdapter extends RecyclerView.Adapter<CouponDepartmentsAdapter.CustomViewHolder> {

    private final WeakReference<Context> context;
    private final List<Department> departments;
    private final OnItemClickListener listener;
    private final boolean couponPoints;
    private final Intent filtersIntent;
    /**
     * The layout resource inflated for every row; it must contain each view ID that
     * CustomViewHolder looks up.
     */
    private final int layout;

    // Constructor
    public CouponDepartmentsAdapter(
            Context context,
            List<Department> departments,
            boolean couponPoints,
            Intent filtersIntent,
            int layout,
            OnItemClickListener listener
    ) {
        this.context = new WeakReference<>(context);
        this.departments = departments;
        this.couponPoints = couponPoints;
        this.filtersIntent = filtersIntent;
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        holder.bind(holder, departments.get(position), position, listener, departments.size());
    }

    @Override
    public int getItemCount() {
        return departments != null ? departments.size() : 0;
    }

    /**
     * Clears the loading flag, then finds the department with indexOf, which uses equals, so the
     * argument has to match an entry already in the list. If none matches, the index is -1 and
     * nothing changes. Otherwise notifyItemChanged makes the RecyclerView run bind for that row
     * again.
     */
    public void updateDataSet(Department department) {
        department.isLoading = false;

        // Update collection as per Index
        int ind_ref = departments.indexOf(department);
        if (ind_ref >= 0 && ind_ref < departments.size()) {
            departments.set(ind_ref, department);
            // Animate change
            notifyItemChanged(ind_ref);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Coupon coupon, Department department, CustomViewHolder holder, int couponHolderPosition, String productTag);

        void onRefresh(Department department);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout coupon_row;
        private TextView departmentTitle;
        private TextView moreProducts;
        private ProgressBar progress;
        private FrameLayout item_framelayout;
        private RecyclerView mHorizontalRecyclerView;
        TextView tryAgainButton;
        public ProductCouponAdapter productCouponAdapter;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tryAgainButton = itemView.findViewById(R.id.try_again_button);
            coupon_row = itemView.findViewById(R.id.coupon_row);
            departmentTitle = itemView.findViewById(R.id.department);
            moreProducts = itemView.findViewById(R.id.moreProducts);
            progress = itemView.findViewById(R.id.progress);
            item_framelayout = itemView.findViewById(R.id.item);
            mHorizontalRecyclerView = itemView.findViewById(R.id.coupons_collection_row);
            // Nested scrolling is turned off for the inner horizontal list, so it does not
            // dispatch nested scroll events to its parents. Change animations are turned off, so a
            // rebind does not crossfade the strip. The cast assumes the list keeps a
            // SimpleItemAnimator.
            mHorizontalRecyclerView.setNestedScrollingEnabled(false);
            ((SimpleItemAnimator) mHorizontalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // Uses the context held by the adapter's weak reference, read when each holder is
            // created.
            LinearLayoutManager mHorizontalLayoutManager = new LinearLayoutManager(context.get());
            mHorizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHorizontalRecyclerView.setLayoutManager(mHorizontalLayoutManager);
        }

        public void bind(final CouponDepartmentsAdapter.CustomViewHolder holder, final Department department, final int pos, final OnItemClickListener listener, int total) {
            // Add Filter parameter if any
            HashMap params = new Params<>(context.get());
            DataHelper.addFilterParams(context.get(), params, filtersIntent);
            if (couponPoints) {
                params.put("show_reward_coupons", String.valueOf(true));
                params.put("personalized_sort", "asc");
                params.put("sort", "personalized");
            }

            holder.departmentTitle.setText(department.getName());

            holder.moreProducts.setText(R.string.lbl_more);
            // The department name and the label are joined with no separator between them.
            holder.moreProducts.setContentDescription(department.getName() + context.get().getString(R.string.lbl_more));
            holder.moreProducts.setTextColor(Theme.primaryColor);
            // A tap on more reports no coupon, this row's position and the tag moreproducts.
            holder.moreProducts.setOnClickListener(view -> {
                listener.onItemClick(null, department, holder, pos, "moreproducts");
            });

            // A recycled holder keeps the visibility of its previous department, so every bind
            // first resets to the loading state: strip hidden, progress shown, retry hidden.
            holder.item_framelayout.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.tryAgainButton.setVisibility(View.GONE);

            // A zero total swaps the spinner for the retry button, whose tap asks the listener to
            // reload this department through onRefresh.
            if (department.getDepartmentCoupons() != null && department.getDepartmentCoupons().getTotal() == 0) {
                holder.progress.setVisibility(View.GONE);
                holder.tryAgainButton.setVisibility(View.VISIBLE);
                holder.tryAgainButton.setOnClickListener(view -> listener.onRefresh(department));
            }

            // With a positive total, a new ProductCouponAdapter is built on each bind.
            // couponPoints selects the special or basic coupon layout, and the callback forwards
            // the coupon, its tag and its position within the strip, together with this department
            // and holder.
            if (department.getDepartmentCoupons() != null && department.getDepartmentCoupons().getTotal() > 0) {
                holder.tryAgainButton.setVisibility(View.GONE);

                // Display Coupons
                holder.productCouponAdapter = new ProductCouponAdapter(
                        context.get(),
                        couponPoints,
                        couponPoints ? R.layout.coupon_grid_special : R.layout.coupon_grid_basic,
                        department.getDepartmentCoupons(),
                        (item, tag, position) -> listener.onItemClick(item, department, holder, position, tag)
                );
                mHorizontalRecyclerView.setAdapter(holder.productCouponAdapter);

                holder.item_framelayout.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.tryAgainButton.setVisibility(View.GONE);
            }
        }
    }
}
