/*
 * Displays a list of BaggingType entries as RecyclerView rows, each showing the item's name in the
 * shared bottom_sheet_item layout. The RecyclerView calls onCreateViewHolder to inflate a row,
 * then onBindViewHolder. That method hands the item at that position and the adapter's listener to
 * CustomViewHolder.bind, where a tap on the row reports that item back through
 * OnItemClickListener.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;

import java.util.List;

public class BaggingTypesAdapter extends RecyclerView.Adapter<BaggingTypesAdapter.CustomViewHolder> {

    private final OnItemClickListener listener;
    private List<BaggingType> baggingTypes;

    // Constructor
    public BaggingTypesAdapter() {
        // Leaves both the list and the listener null. getItemCount then reports zero, so no row is
        // ever bound and the null listener is never reached.
        this.listener = null;
    }

    // Constructor
    public BaggingTypesAdapter(
            List<BaggingType> baggingTypes,
            OnItemClickListener listener
    ) {
        this.baggingTypes = baggingTypes;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(baggingTypes.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return baggingTypes != null ? baggingTypes.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(BaggingType item);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }

        /**
         * The click handler is set again on every call, so a recycled row always reports the item
         * it currently shows rather than the one it held before.
         */
        public void bind(final BaggingType item, final OnItemClickListener listener) {
            name.setText(item.getName());
            itemView.setOnClickListener(v -> {
                listener.onItemClick(item);
            });
        }
    }
}
