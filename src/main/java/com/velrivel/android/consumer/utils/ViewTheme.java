package com.velrivel.android.consumer.utils;

/** A screen that paints its views in the store's colours. */
public interface ViewTheme {
    /**
     * Applies the current Theme colours to the screen's views.
     */
    void prepareViewTheme();
}
