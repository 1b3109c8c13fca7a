/*
 * Shows department search suggestions. The "departments" array inside a suggestions JSON object
 * supplies one row per element, and each row shows the department's path, or its name when there
 * is no path. Tapping a row passes that row's raw JSON element to the OnItemClickListener, which
 * is left to interpret it.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SearchSuggestionsDepartmentsAdapter extends RecyclerView.Adapter<SearchSuggestionsDepartmentsAdapter.CustomViewHolder> {

    /**
     * Listener
     */

    public interface OnItemClickListener {
        void onItemClick(JsonElement data);
    }

    /**
     * Null with the no-arg constructor, which also leaves searchSuggestions null, so getItemCount
     * is 0 and no row is bound.
     */
    private final OnItemClickListener listener;

    /**
     * Members
     */


    private JsonObject searchSuggestions;
    private String type;

    /**
     * Constructor
     */
    public SearchSuggestionsDepartmentsAdapter() { this.listener = null; }

    public SearchSuggestionsDepartmentsAdapter(JsonObject searchSuggestions, OnItemClickListener listener) {
        this.searchSuggestions = searchSuggestions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_department_item, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
       // No checks are needed here, because getItemCount only reports a positive size when
       // "departments" exists and is a JSON array.
       holder.bind(searchSuggestions.get("departments").getAsJsonArray().get(position), listener);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a missing object, a missing or JSON-null key, or a value that is not an
        // array, such as a string or an object.
        if (searchSuggestions != null && searchSuggestions.has("departments") && searchSuggestions.get("departments") != null && searchSuggestions.get("departments").isJsonArray())
            return searchSuggestions.get("departments").getAsJsonArray().size();

        return 0;
    }


    /**
     * View-holder
     */

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found with findViewById once per holder and reused on every bind.
         */
        private TextView departmentTxt;
        public CustomViewHolder(View view) {
            super(view);
            this.departmentTxt = view.findViewById(R.id.department_text);
        }

        public void bind(JsonElement departmentJson, OnItemClickListener listener) {
            // Stays empty when the element is not an object or has neither usable key, so the
            // row's text is cleared rather than left from an earlier item.
            String text = "";

            if(departmentJson != null && departmentJson.isJsonObject() && departmentJson.getAsJsonObject() != null) {
                // A JSON null "path" or "name" is skipped, since getAsString would throw on it.
                if (departmentJson.getAsJsonObject().has("path") && !departmentJson.getAsJsonObject().get("path").isJsonNull() && !DataHelper.isNullOrEmpty(departmentJson.getAsJsonObject().get("path").getAsString()))
                    text = departmentJson.getAsJsonObject().get("path").getAsString();
                else if (departmentJson.getAsJsonObject().has("name") && !departmentJson.getAsJsonObject().get("name").isJsonNull())
                    text = departmentJson.getAsJsonObject().get("name").getAsString();
            }

            departmentTxt.setText(text);
            // Each bind sets a new listener that replaces the one from the row's earlier item and
            // passes the element bound here, even when that element is not an object.
            itemView.setOnClickListener(view -> listener.onItemClick(departmentJson));
        }
    }
}
