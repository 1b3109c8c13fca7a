/*
 * Shows a list of saved payment cards in a RecyclerView, one swipe-layout row per PaymentMethod
 * held in the PaymentMethods container. The adapter keeps the container and a delete listener.
 * onBindViewHolder hands each item to its view holder, which fills the card text, expiry and icon
 * from the item's Config and wires the delete button back to the listener with that item. Nothing
 * is removed from the list here; what a delete does is left to the listener.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.paymentmethods.Config;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;

import java.util.Locale;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.CustomViewHolder> {

    /**
     * Listener
     */

    public interface PaymentMethodsListener {
        void onDeleteClick(PaymentMethod paymentMethod);
    }

    /**
     * Called with the bound item when its delete button is tapped, so it must be non-null by the
     * time any row is clicked.
     */
    private final PaymentMethodsListener listener;

    /**
     * Members
     */

    private PaymentMethods paymentMethods;

    /**
     * Constructor
     */
    public PaymentMethodsAdapter(PaymentMethods paymentMethods, PaymentMethodsListener listener) {
        this.paymentMethods = paymentMethods;
        this.listener = listener;

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_layout_payment_method, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // getItems() is used without a null check because this is only reached for positions below
        // getItemCount, which is positive only when both the container and its list are non-null.
        holder.bind(paymentMethods.getItems().get(position));
    }

    @Override
    public int getItemCount() {
        // A null container or a null item list counts as an empty list, so no rows are bound.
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

        @BindView(R.id.disclaimer)
        TextView disclaimer;

        @BindView(R.id.btn_delete)
        TextView delete;

        @BindView(R.id.expiry_date)
        TextView expiry_date;

        @BindView(R.id.icon_card)
        ImageView iconCard;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(PaymentMethod paymentMethod) {
            Config config = paymentMethod.getConfig();
            if(config != null){
                // For type "Visa" and last four "1234" this gives "Visa ending in 1234"; a null
                // value prints as "null".
                String descriptionTxt = String.format("%s ending in %s", config.getType(), config.getLastFour());
                // %02d pads the month to two digits, so month 3 and year 5 give "03 / 5"; the year
                // is printed as it is.
                String expiryDateTxt = String.format(Locale.getDefault(), "%02d / %d", config.getExpiryMonth(), config.getExpiryYear());

                this.description.setText(descriptionTxt);
                this.disclaimer.setText(paymentMethod.getDisclaimer());
                this.expiry_date.setText(expiryDateTxt);

                String type = config.getType();
                // The icon is only set when the type passes this check, so a null or empty type
                // leaves the image as the layout or an earlier binding left it.
                if(!DataHelper.isNullOrEmpty(type)){
                    // Matching is on the lower-cased type, so "VISA" and "Visa" both match "visa",
                    // but "MasterCard" without a space falls to the default icon.
                    switch (type.toLowerCase()){
                        case "visa":
                            this.iconCard.setImageResource(R.mipmap.icon_cc_visa_lg);
                            break;
                        case "master card":
                            this.iconCard.setImageResource(R.mipmap.icon_cc_mastercard_lg);
                            break;
                        case "amex":
                            this.iconCard.setImageResource(R.mipmap.icon_cc_visa_lg);
                            break;
                        case "discover":
                            this.iconCard.setImageResource(R.mipmap.icon_cc_discover_lg);
                            break;
                        default:
                            this.iconCard.setImageResource(R.mipmap.icon_cc_other_lg);
                            break;
                    }
                }
            }
            // Set outside the config check, so the delete button is wired even when config is
            // null; the lambda keeps this row's item.
            this.delete.setOnClickListener(view -> listener.onDeleteClick(paymentMethod));
        }
    }
}
