package com.velrivel.android.consumer.fragments.scango;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ScanGoPrompt;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.utils.Theme;

/**
 * Scan &amp; Go's start: asks the shopper to scan the store's Scan &amp; Go QR code. In ScanGoPrompt its button opens
 * the QR scanner; elsewhere (the main screen, once the code was scanned there) it opens ScanGoPrompt.
 */
public class ScanGoPromptFragment extends Fragment {

    /**
     * The order travels as a parcelable argument, so it comes back when the fragment is recreated.
     * Null is allowed and only leaves the "order" extra off the intent below.
     */
    public static ScanGoPromptFragment newInstance(Order order) {
        ScanGoPromptFragment fragment = new ScanGoPromptFragment();
        Bundle args = new Bundle();
        args.putParcelable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_go_prompt, container, false);
        View start = view.findViewById(R.id.btn_scan_go_start);
        start.setBackgroundColor(Theme.getPrimaryColor());
        start.setOnClickListener(v -> {
            // Inside ScanGoPrompt the scanner opens in place. From any other activity a new
            // ScanGoPrompt starts instead, so that activity has to be declared to be started this
            // way.
            if (getActivity() instanceof ScanGoPrompt) {
                ((ScanGoPrompt) getActivity()).showQrScanner();
            } else {
                Intent intent = new Intent(requireContext(), ScanGoPrompt.class);
                // getArguments() is null when the fragment was built without newInstance; the
                // intent then goes out with no order.
                Order order = getArguments() != null ? getArguments().getParcelable("order") : null;
                if (order != null) intent.putExtra("order", order);
                startActivity(intent);
            }
        });
        return view;
    }
}
