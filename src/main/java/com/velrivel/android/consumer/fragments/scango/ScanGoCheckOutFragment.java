package com.velrivel.android.consumer.fragments.scango;

import androidx.fragment.app.Fragment;

/**
 * Scan &amp; Go's in-store checkout: the states of the order's checkout ticket (the "Status" field) and where it was
 * paid (the "PaymentSource" field), as CheckoutActivity writes them.
 */
public class ScanGoCheckOutFragment extends Fragment {

    /**
     * Values of the ticket's Status field. Renaming a constant changes its name() text.
     */
    public enum FirebaseOrderStatus { Reset, Closed }

    public enum PAYMENT_SOURCE { Mobile }
}
