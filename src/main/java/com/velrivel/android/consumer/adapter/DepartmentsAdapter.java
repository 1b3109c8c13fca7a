/*
 * Shows each department as a row built from the department_item layout, with the department's name
 * in the row's name view. The list and the listener are fixed when the adapter is built. The
 * no-argument constructor leaves both null, and getItemCount then reports zero rows, so neither
 * onBindViewHolder nor a click ever reads them.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.departments.Department;

import java.util.List;

/**
 * The store's departments as a list to browse; a tap reports the department.
 */
public class DepartmentsAdapter extends RecyclerView.Adapter<DepartmentsAdapter.CustomViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Department department);
    }

    private final List<Department> departments;
    private final OnItemClickListener listener;

    /** An empty list, until the departments are loaded. */
    public DepartmentsAdapter() {
        this(null, null);
    }

    public DepartmentsAdapter(List<Department> departments, OnItemClickListener listener) {
        this.departments = departments;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout parameters but not attached, because
        // RecyclerView attaches it itself.
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.department_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Department department = departments.get(position);
        holder.name.setText(department.getName());
        // The click listener is replaced on every bind, so a recycled row always reports the
        // department it now shows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(department));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which is what makes the no-argument adapter show nothing.
        return departments != null ? departments.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CustomViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
