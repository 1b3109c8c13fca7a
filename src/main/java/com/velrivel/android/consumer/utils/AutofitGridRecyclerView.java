package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid RecyclerView that fits as many columns as its width allows, each at least android:columnWidth wide
 * (one column when no width is given).
 */
public class AutofitGridRecyclerView extends RecyclerView {
    private final GridLayoutManager manager;
    private int columnWidth;

    public AutofitGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.columnWidth});
        // -1 when the attribute is absent. Any value not above zero keeps the single column set
        // below.
        columnWidth = array.getDimensionPixelSize(0, -1);
        array.recycle();
        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Runs after super so the measured width is known. E.g. 1080 px with 300 px columns gives
        // 3; a width under one column still gives 1.
        if (columnWidth > 0) manager.setSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
    }
}
