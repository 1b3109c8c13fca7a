/*
 * Lists payment cards for choosing in a sheet. Each PaymentMethod in the PaymentMethods container
 * becomes a row showing its card description and expiry, and tapping anywhere on the row passes
 * that item to the OnClickListener. It follows the same shape as the card list with delete
 * buttons, but has no icons, no disclaimers and no config null check.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.paymentmethods.Config;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;

public class PaymentMethodsSheetAdapter extends RecyclerView.Adapter<PaymentMethodsSheetAdapter.CustomViewHolder> {

    /**
     * Interface
     */

    public interface OnClickListener {
        void OnClick(PaymentMethod paymentMethod);
    }

    /**
     * Null when the no-arg constructor is used; that constructor also leaves paymentMethods null,
     * so getItemCount returns 0 and no row is bound or clicked.
     */
    private final OnClickListener listener;

    /**
     * Members
     */

    private PaymentMethods paymentMethods;

    /**
     * Constructor
     */
    public PaymentMethodsSheetAdapter() { this.listener = null; }

    public PaymentMethodsSheetAdapter(PaymentMethods paymentMethods, OnClickListener listener) {
        this.paymentMethods = paymentMethods;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_method_sheet_item, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which stays 0 unless the container and
        // its list are non-null.
        holder.bind(paymentMethods.getItems().get(position));
    }

    @Override
    public int getItemCount() {
        if (paymentMethods != null && paymentMethods.getItems() != null)
            return paymentMethods.getItems().size();

        return 0;
    }

    /**
     * View-holder
     */

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.description)
        TextView description;

        @BindView(R.id.expiry_date)
        TextView expiry_date;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(PaymentMethod paymentMethod) {
            Config config = paymentMethod.getConfig();
                // Same format as the card list: type "Visa" with last four "1234" gives "Visa
                // ending in 1234", and month 3 with year 5 gives "03 / 5".
                String descriptionTxt = String.format("%s ending in %s", config.getType(), config.getLastFour());
                String expiryDateTxt = String.format("%02d / %d", config.getExpiryMonth(), config.getExpiryYear());

                this.description.setText(descriptionTxt);
                this.expiry_date.setText(expiryDateTxt);

            // The click target is the whole row view rather than a child button, and the lambda
            // keeps the item bound here.
            this.itemView.setOnClickListener(view -> listener.OnClick(paymentMethod));
        }
    }
}
