package com.velrivel.android.consumer.fragments.scango;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.databinding.FragmentScanGoCheckoutScreenBinding;
import com.velrivel.android.consumer.databinding.RewardRedeemedItemBinding;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Fee;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Theme;

import rx.Subscription;

/**
 * Scan &amp; Go's checkout tab: the order's scanned items (merged with the list), its item total, fees and
 * estimated total, and the button that takes the order to checkout as a MOBILE_SCAN_N_GO order.
 */
public class ScanGoCheckoutScreenFragment extends Fragment {

    private FragmentScanGoCheckoutScreenBinding binding;
    private Subscription subscription;
    private Order order;
    private ShoppingList list;

    /** {@code closed}: the order is already checked out, so only its summary is shown. */
    public static ScanGoCheckoutScreenFragment newInstance(ShoppingList list, Order order, String config, String storeId, boolean closed) {
        ScanGoCheckoutScreenFragment fragment = new ScanGoCheckoutScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable("list", list);
        args.putParcelable("order", order);
        args.putString("config", config);
        args.putString("store_id", storeId);
        args.putBoolean("closed", closed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentScanGoCheckoutScreenBinding.inflate(inflater, container, false);
        list = requireArguments().getParcelable("list");
        order = requireArguments().getParcelable("order");
        binding.checkout.setBackgroundColor(Theme.getPrimaryColor());
        binding.checkout.setVisibility(requireArguments().getBoolean("closed") ? View.GONE : View.VISIBLE);
        binding.checkout.setOnClickListener(v -> checkout());
        if (order != null) loadOrder();
        return binding.getRoot();
    }

    private void loadOrder() {
        subscription = VelrivelService.service(VelrivelServiceOrders.getOrderById(requireContext(), order.getId()), updated -> {
            if (binding == null || updated == null) return;
            order = updated;
            binding.total.setText(order.getEstimatedTotal());
            binding.lTotal.removeAllViews();
            addRow(binding.lTotal, getString(R.string.lbl_item_total), order.getItemTotal());
            binding.lFees.removeAllViews();
            if (order.getFees() != null) {
                for (Fee fee : order.getFees()) {
                    addRow(binding.lFees, DataHelper.isNullOrEmpty(fee.getLabel()) ? getString(R.string.title_pick_up_fee) : fee.getLabel(),
                            DataHelper.isNullOrEmpty(fee.getFee()) ? getString(R.string.curr_total_zero) : fee.getFee());
                }
            }
            loadItems();
        }, this::showError);
    }

    private void loadItems() {
        if (list == null || DataHelper.isNullOrEmpty(list.getId())) return;
        subscription = VelrivelService.service(VelrivelServiceOrders.getOrderItemsMerged(requireContext(), order.getId(), list.getId()), items -> {
            if (binding == null || items == null || items.getItems() == null) return;
            binding.listItems.removeAllViews();
            for (OrderItem item : items.getItems()) {
                if (DataHelper.isNullOrEmpty(item.getProductName())) continue;
                RewardRedeemedItemBinding row = addRow(binding.listItems, item.getProductName(), item.getItemTotal());
                row.quantity.setText(DataHelper.formatDouble(item.getQuantity()));
                row.quantity.setVisibility(View.VISIBLE);
            }
        }, this::showError);
    }

    private RewardRedeemedItemBinding addRow(LinearLayout into, String name, String value) {
        RewardRedeemedItemBinding row = RewardRedeemedItemBinding.inflate(getLayoutInflater(), into, false);
        row.quantity.setVisibility(View.GONE);
        row.name.setText(name);
        row.value.setText(value);
        into.addView(row.getRoot());
        return row;
    }

    // CheckoutActivity is named, not linked: it joins the build with the checkout issue.
    private void checkout() {
        Intent intent = new Intent().setClassName(requireContext(), "com.velrivel.android.consumer.CheckoutActivity");
        intent.putExtra("order", order);
        intent.putExtra("list", list);
        intent.putExtra("editordertype", "MOBILE_SCAN_N_GO");
        startActivity(intent);
    }

    private void showError(com.velrivel.android.consumer.model.error.ResponseError error) {
        if (getContext() != null) AlertDialogs.simpleErrorDialog(getContext(), error.getErrorMessage()).show();
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) subscription.unsubscribe();
        binding = null;
        super.onDestroyView();
    }
}
