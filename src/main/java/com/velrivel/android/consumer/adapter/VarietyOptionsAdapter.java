/*
 * Fills a bottom-sheet list with one row per variety option, each showing the option's label.
 * Tapping a row hands the listener the option's value, not its label. The list is held by
 * reference, and a null list gives zero rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.products.VarietyOption;

import java.util.List;

public class VarietyOptionsAdapter extends RecyclerView.Adapter<VarietyOptionsAdapter.CustomViewHolder> {

    private final OnItemClickListener listener;
    private List<VarietyOption> varietyOptions;

    /**
     * Leaves the list null, so the adapter shows no rows.
     */
    public VarietyOptionsAdapter() {
        this.listener = null;
    }

    public VarietyOptionsAdapter(
            List<VarietyOption> varietyOptions,
            OnItemClickListener onItemClickListener) {
        this.varietyOptions = varietyOptions;
        this.listener = onItemClickListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Label and value come from the same option, so the text shown and the value reported stay
        // paired.
        holder.bind(varietyOptions.get(position).getLabel(),
                varietyOptions.get(position).getValue(),
                listener);
    }

    @Override
    public int getItemCount() {
        return varietyOptions != null
                ? varietyOptions.size()
                : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(String value);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View itemView) {
            super(itemView);

            this.name = itemView.findViewById(R.id.name);
        }

        /**
         * Called on every bind, replacing the row's click handler so a recycled row reports its
         * current option's value.
         */
        public void bind(final String name,
                final String value,
                final OnItemClickListener onItemClickListener) {
            this.name.setText(name);

            itemView.setOnClickListener(view -> {
                onItemClickListener.onItemClick(value);
            });
        }
    }
}
