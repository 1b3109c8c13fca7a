/*
 * Shows a list of plain strings as tappable rows in the bottom_sheet_item layout and reports the
 * tapped string through OnItemClickListener. The RecyclerView inflates each row in
 * onCreateViewHolder, then passes the string at that position, together with the listener, to
 * CustomViewHolder.bind.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;

import java.util.ArrayList;

public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.CustomViewHolder> {

    private final OnItemClickListener listener;
    private ArrayList<String> names;

    // Constructor
    public CountriesAdapter() {
        // With no names list, getItemCount reports zero, so bind, which needs the listener, never
        // runs.
        this.listener = null;
    }

    // Constructor
    public CountriesAdapter(
            ArrayList<String> names,
            OnItemClickListener listener
    ) {
        this.names = names;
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
        holder.bind(names.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return names != null ? names.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }

        /**
         * The click handler is replaced on each bind, so a recycled row reports the string it now
         * displays.
         */
        public void bind(final String item, final OnItemClickListener listener) {
            name.setText(item);
            itemView.setOnClickListener(v -> {
                listener.onItemClick(item);
            });
        }
    }
}
