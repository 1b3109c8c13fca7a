package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists search terms: one group of a search-suggestion answer ("q", "did_you_mean", "variants"), or the given
 * recent searches. A tap reports the term.
 */
public class SearchSuggestionsValueCustomAdapter extends RecyclerView.Adapter<SearchSuggestionsValueCustomAdapter.CustomViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private final List<String> values;
    private final boolean newestFirst;
    private final OnItemClickListener listener;

    /** An empty list, shown while suggestions load. */
    public SearchSuggestionsValueCustomAdapter() {
        // Resolves to the three-argument constructor: an empty list and a null listener, so there
        // are no rows.
        this(null, null, null);
    }

    /** The terms of the suggestion group named by type. */
    public SearchSuggestionsValueCustomAdapter(JsonObject searchSuggestions, String type, OnItemClickListener listener) {
        this.listener = listener;
        this.values = new ArrayList<>();
        this.newestFirst = false;
        // A missing key or a non-array value leaves the list empty. An element that is not a JSON
        // primitive makes getAsString throw.
        if (searchSuggestions != null && searchSuggestions.has(type) && searchSuggestions.get(type).isJsonArray())
            for (JsonElement value : searchSuggestions.getAsJsonArray(type)) values.add(value.getAsString());
    }

    /** The given terms (oldest first), shown newest first; the list is shared, so the caller may empty it. */
    public SearchSuggestionsValueCustomAdapter(JsonObject searchSuggestions, String type, List<String> values, OnItemClickListener listener) {
        this.listener = listener;
        // The list is kept, not copied. After the caller changes it, a notify call is needed
        // before the next layout.
        this.values = values;
        this.newestFirst = true;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Reads from the end when newestFirst is set. With three terms, position 0 shows index 2.
        String value = values.get(newestFirst ? values.size() - 1 - position : position);
        holder.text.setText(value);
        // The term is captured at bind time. The listener must be non-null whenever there are
        // rows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(value));
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        CustomViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.suggestion_text);
        }
    }
}
