/*
 * Runs the camera decoder continuously and turns each decoded code into a product lookup for the
 * shopper's store. The first product found is added to the active shopping list, and that list is
 * then reloaded to show its order total. The scanner stays paused from a decode until its request
 * chain ends, so only one code is handled at a time, and every failing branch resumes it. The
 * reloaded lists are handed to a ScannerHolder host, and with close.after.scan set the host is
 * finished after the first product is added.
 */
package com.velrivel.android.consumer.fragments.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ScannerHolder;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;

/**
 * A divided screen: the camera's scanner above, the last scanned product and the list's total below. A scanned
 * product is added to the shopper's list, and the updated lists go to ScannerHolder for its result.
 * Arguments: show.totals (the lower half), close.after.scan (finish the host after one product), the lists.
 */
public class DividedScannerFragment extends Fragment {

    private DecoratedBarcodeView scanner;
    private TextView lastItem, total;
    /**
     * Holds only the most recent call of the lookup, add and reload chain, since each step
     * overwrites it.
     */
    private Subscription subscription;
    /**
     * Starts as the lists from the arguments and is replaced by each reload.
     */
    private ShoppingLists shoppingLists;

    public static DividedScannerFragment newInstance(boolean showTotals, boolean closeAfterScan, ShoppingLists shoppingLists) {
        DividedScannerFragment fragment = new DividedScannerFragment();
        Bundle args = new Bundle();
        args.putBoolean("show.totals", showTotals);
        args.putBoolean("close.after.scan", closeAfterScan);
        args.putParcelable("fragment.shopping.lists", shoppingLists);
        fragment.setArguments(args);
        return fragment;
    }

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Blank decodes return before pausing, so the scanner keeps decoding.
            if (result == null || DataHelper.isNullOrEmpty(result.getText())) return;
            // Pausing first keeps further frames from starting a second lookup while this one is
            // in flight.
            scanner.pause();
            lookUp(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_divided_scanner, container, false);
        scanner = view.findViewById(R.id.divided_barcode_scanner);
        lastItem = view.findViewById(R.id.divided_last_item);
        total = view.findViewById(R.id.divided_total);
        shoppingLists = requireArguments().getParcelable("fragment.shopping.lists");
        // With show.totals false the last-item and total area is removed from the layout entirely,
        // not just hidden.
        view.findViewById(R.id.divided_bottom).setVisibility(requireArguments().getBoolean("show.totals") ? View.VISIBLE : View.GONE);
        // The callback fires for every decoded frame until the scanner is paused.
        scanner.decodeContinuous(callback);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.pause();
    }

    private String storeId() {
        // The signed-in user's store wins over the guest's choice; with neither, an empty store id
        // is sent.
        Store store = Preferences.getUserStore(requireContext()) != null ? Preferences.getUserStore(requireContext()) : Preferences.getGuestSelectedStore(requireContext());
        return store != null ? store.getId() : "";
    }

    private void lookUp(String code) {
        HashMap<String, String> query = new Params<>(requireContext());
        query.put("scan", code);
        query.put("store_id", storeId());
        subscription = VelrivelService.service(VelrivelServiceProducts.getProducts(requireContext(), query), products -> {
            // A null or empty result shows the no-product message and resumes scanning; otherwise
            // only the first match is added.
            if (products == null || products.getItems() == null || products.getItems().isEmpty()) {
                lastItem.setText(R.string.err_no_product);
                scanner.resume();
                return;
            }
            add(products.getItems().get(0));
        }, error -> {
            lastItem.setText(error.getErrorMessage());
            scanner.resume();
        });
    }

    private void add(Product product) {
        HashMap<String, String> query = new Params<>(requireContext());
        query.put("product_id", product.getId());
        // The quantity is the product's initial quantity when set, else the value DataHelper
        // derives from its quantity step.
        query.put("quantity", String.valueOf(product.getQuantityInitial() != null ? product.getQuantityInitial() : DataHelper.productQuantityStep(product.getQuantityStep())));
        // The product's own store id is sent here, not storeId().
        query.put("store_id", product.getStoreId());
        String listId = Preferences.getActiveListId(requireContext());
        // Without a saved active list no list id is sent. The list named by the created item is
        // then saved as active, so later scans add to that list.
        if (!DataHelper.isNullOrEmpty(listId)) query.put("shopping_list_id", listId);
        subscription = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(requireContext(), query), item -> {
            Preferences.setActiveListId(requireContext(), item.getShoppingListId());
            lastItem.setText(getString(R.string.msg_scanned_added, product.getName()));
            // Reassigning subscription means onDestroyView cancels this reload rather than the
            // finished add.
            subscription = VelrivelService.service(VelrivelServiceLists.getShoppingList(requireContext(), storeId(), item.getShoppingListId()), lists -> {
                shoppingLists = lists;
                if (lists != null && lists.getItems() != null && !lists.getItems().isEmpty()) {
                    // Only the first list's order total is shown; an empty result leaves the
                    // previous total on screen.
                    total.setText(lists.getItems().get(0).getOrderTotal());
                }
                if (getActivity() instanceof ScannerHolder) ((ScannerHolder) getActivity()).setShoppingLists(lists);
                if (requireArguments().getBoolean("close.after.scan")) requireActivity().finish();
                else scanner.resume();
            }, error -> scanner.resume());
        }, error -> {
            lastItem.setText(error.getErrorMessage());
            scanner.resume();
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the pending call so its callbacks cannot reach the views or requireContext() after
        // the view is gone.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }
}
