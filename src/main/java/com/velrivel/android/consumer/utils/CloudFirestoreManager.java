package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.orders.Order;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Scan &amp; Go checkout ticket (a Firestore document of the "checkouts" collection under the open order's
 * id, with the fields that model/checkoutfirestore/CheckoutFirestore names) in step with the order. Firebase is off when
 * the properties say so (use_firebase=false), and there is no ticket without an open order; then there is no manager
 * and callers skip the update.
 */
public class CloudFirestoreManager {
    private static final String TAG = "CloudFirestoreManager";
    private final DocumentReference ticket;
    private ListenerRegistration ticketListener;

    private CloudFirestoreManager(DocumentReference ticket) {
        this.ticket = ticket;
    }

    public static CloudFirestoreManager newInstance(Context context) {
        // Null without a context, when Firebase is off, or without an open order with an id.
        // Callers must check for null.
        if (context == null || !AppProperties.useFirebase(context)) return null;
        Order order = Preferences.getEditOrder(context);
        if (order == null || order.getId() == null) return null;
        return new CloudFirestoreManager(FirebaseFirestore.getInstance().collection("checkouts").document(order.getId()));
    }

    /** Sets the given field/value pairs on the ticket, with its DateUpdated. */
    public void updateDoc(Object... fieldsAndValues) {
        // merge keeps the ticket's other fields and creates the document when it does not exist.
        ticket.set(fields(fieldsAndValues), SetOptions.merge()).addOnFailureListener(e -> Log.d(TAG, "updateDoc: " + e.getMessage()));
    }

    /** Sets the given field/value pairs on the ticket when it exists, as the ticket's first snapshot tells. */
    public void updateDocIfExists(Object... fieldsAndValues) {
        // Only one pending check at a time: a new call drops the earlier listener, and that
        // earlier update is never made.
        removeFirestoreListener();
        boolean[] answered = {false};
        ticketListener = ticket.addSnapshotListener((snapshot, error) -> {
            // Only the first snapshot decides. Later ones, including any this update causes, are
            // ignored. The listener stays registered until removeFirestoreListener.
            if (answered[0]) return;
            answered[0] = true;
            if (error != null) Log.d(TAG, "updateDocIfExists: " + error.getMessage());
            else if (snapshot != null && snapshot.exists())
                ticket.update(fields(fieldsAndValues)).addOnFailureListener(e -> Log.d(TAG, "updateDocIfExists: " + e.getMessage()));
        });
    }

    public void removeFirestoreListener() {
        if (ticketListener != null) ticketListener.remove();
        ticketListener = null;
    }

    private static Map<String, Object> fields(Object... fieldsAndValues) {
        Map<String, Object> fields = new HashMap<>();
        // Items are read as name, value pairs. An odd last item is dropped, and names go through
        // String.valueOf, so a null name becomes "null".
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            Object value = fieldsAndValues[i + 1];
            // Enums are stored by name, e.g. a constant PAID as "PAID".
            fields.put(String.valueOf(fieldsAndValues[i]), value instanceof Enum ? ((Enum<?>) value).name() : value);
        }
        // Put last, so it overrides any "DateUpdated" the caller passes.
        fields.put("DateUpdated", Timestamp.now());
        return fields;
    }
}
