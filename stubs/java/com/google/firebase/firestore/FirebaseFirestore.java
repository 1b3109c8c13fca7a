// Stand-in for Firebase Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore is not served by the registries):
// a small in-memory document store, one per process; documents are field maps under their paths.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    /**
     * Kept only in memory, unlike Firestore's instance, which syncs with its backend.
     */
    private static FirebaseFirestore instance;
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final Map<String, List<DocumentReference.Watch>> watches = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The watches of one document, a copy to notify outside the lock. */
    synchronized List<DocumentReference.Watch> watchesOf(String path) {
        return new ArrayList<>(watches.getOrDefault(path, new ArrayList<>()));
    }
}
