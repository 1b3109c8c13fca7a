/*
 * Shows departments as chips from the department_chip layout and keeps one selected position. The
 * selected chip gets the theme's primary colour with white text, and the others get light gray
 * with black text. A tap moves the selection, rebinds the old and new chips so both repaint, then
 * reports the department and the new position.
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
import com.velrivel.android.consumer.utils.Theme;

import java.util.List;

/**
 * A row of department chips; the tapped one is shown selected and reported with its position.
 */
public class DepartmentsListAdapter extends RecyclerView.Adapter<DepartmentsListAdapter.CustomViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Department department, int position);
    }

    private final List<Department> departments;
    private final OnItemClickListener listener;
    /**
     * -1 means no chip is selected, since no real position is negative.
     */
    private int selected = -1;

    /** An empty row, until the departments are loaded. */
    public DepartmentsListAdapter() {
        this(null, null);
    }

    public DepartmentsListAdapter(List<Department> departments, OnItemClickListener listener) {
        this.departments = departments;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.department_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Department department = departments.get(position);
        holder.name.setText(department.getName());
        holder.name.setBackgroundColor(position == selected ? Theme.primaryColor : Theme.grayLighterColor);
        holder.name.setTextColor(position == selected ? Theme.whiteColor : Theme.blackColor);
        // Example: with chip 2 selected, tapping chip 4 sets previous to 2 and selected to 4. Both
        // rows are rebound, so chip 2 turns gray and chip 4 takes the primary colour. Tapping chip
        // 4 again keeps it selected.
        holder.itemView.setOnClickListener(v -> {
            int previous = selected;
            // The position is read at tap time rather than kept from the bind, so it stays right
            // after rows move.
            selected = holder.getBindingAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(selected);
            listener.onItemClick(department, selected);
        });
    }

    @Override
    public int getItemCount() {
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
