package com.velrivel.android.consumer.helper.interfaces;

/**
 * Lets the host activity talk to the fragment it shows, e.g. clear the fragment's search when its tab is left.
 */
public interface FragmentCommunication {
    void searchClear();
}
