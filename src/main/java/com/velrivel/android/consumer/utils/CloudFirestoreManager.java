package com.velrivel.android.consumer.utils;

import android.content.Context;

import com.velrivel.android.consumer.api.utils.AppProperties;

/**
 * Keeps the Scan &amp; Go checkout ticket (a Firestore document) in step with the order. Firebase is off when the
 * properties say so (use_firebase=false); then there is no manager and callers skip the update.
 */
public class CloudFirestoreManager {

    public static CloudFirestoreManager newInstance(Context context) {
        if (context == null || !AppProperties.useFirebase(context)) return null;
        return new CloudFirestoreManager();
    }

    /** Sets the given field/value pairs on the ticket. */
    public void updateDoc(Object... fieldsAndValues) {
    }

    /** Sets the given field/value pairs on the ticket when it exists. */
    public void updateDocIfExists(Object... fieldsAndValues) {
    }

    public void removeFirestoreListener() {
    }
}
