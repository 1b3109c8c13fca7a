package com.aldabex.mobile.fortersdk;

/**
 * Displays seen with one name: the last id and how many.
 */
final class DisplayCounter {
    int displayId;
    /**
     * Starts at 1 because a counter is made for the first display seen.
     */
    int count = 1;

    DisplayCounter(int displayId) {
        this.displayId = displayId;
    }
}
