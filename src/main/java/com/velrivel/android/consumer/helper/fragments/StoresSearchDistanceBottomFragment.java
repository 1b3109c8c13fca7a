/*
 * Offers fixed search radii as bottom-sheet rows and sends the chosen number to the store search
 * filter activity. The distance unit must be set through setDistanceUnit before the view is built,
 * since onCreateView reads it once while labelling every row.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.StoreSearchFilterDialogActivity;

/** The distances the store search can be limited to (0 for any); the chosen one goes back to saveDistance. */
public class StoresSearchDistanceBottomFragment extends BottomSheetDialogFragment {
    /**
     * 0 stands for no limit. The rows appear in the order listed here.
     */
    private static final int[] DISTANCES = {0, 1, 5, 10, 25, 50};
    private StoreSearchFilterDialogActivity activity;
    private String distanceUnit;

    public static StoresSearchDistanceBottomFragment newInstance(StoreSearchFilterDialogActivity activity) {
        StoresSearchDistanceBottomFragment fragment = new StoresSearchDistanceBottomFragment();
        fragment.activity = activity;
        return fragment;
    }

    /** The unit to show (miles when none is given). */
    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_distance);
        LinearLayout items = view.findViewById(R.id.items);
        for (int distance : DISTANCES) {
            TextView row = (TextView) inflater.inflate(R.layout.item_bottom_list, items, false);
            // A given unit is used for every distance. Otherwise 1 takes the singular string and
            // every other value the plural; for example, 5 gives the lbl_within text, then 5, then
            // the lbl_miles text.
            String unit = distanceUnit != null ? distanceUnit : getString(distance == 1 ? R.string.lbl_mile : R.string.lbl_miles);
            row.setText(distance == 0 ? getString(R.string.lbl_any_distance) : getString(R.string.lbl_within) + " " + distance + " " + unit);
            row.setOnClickListener(v -> {
                dismiss();
                // The raw number is passed on, so 0 reaches saveDistance from the any-distance
                // row.
                if (activity != null) activity.saveDistance(distance);
            });
            items.addView(row);
        }
        return view;
    }
}
