/*
 * Forwards each scroll offset change of this ScrollView, as new and old x and y positions, to one
 * optional listener, passing the view itself.
 */
package com.velrivel.android.consumer.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll to its listener, which loads the next page when the bottom is reached.
 */
public class EndlessScrollView extends ScrollView {

    public interface EndlessScrollListener {
        void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null stops forwarding.
     */
    private EndlessScrollListener scrollViewListener;

    public EndlessScrollView(Context context) {
        super(context);
    }

    public EndlessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(EndlessScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The framework's handling runs first, so it is done before the listener is called.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
