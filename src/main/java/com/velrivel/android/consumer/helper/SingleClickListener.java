package com.velrivel.android.consumer.helper;

import android.os.SystemClock;
import android.view.View;

/** A click listener that takes one click and ignores the taps that follow it within a second. */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 1000;
    private long lastClick;

    public abstract void onSingleClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime never goes back, so clock changes can't block a click. A lastClick of 0
        // means no click has been taken yet.
        if (lastClick != 0 && now - lastClick < INTERVAL_MS) return;
        // Only accepted clicks restart the window. With taps at 0, 0.6 and 1.1 s, the first and
        // third pass.
        lastClick = now;
        onSingleClick(view);
    }
}
