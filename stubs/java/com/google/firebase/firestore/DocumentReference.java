// Stand-in for Firebase Firestore's DocumentReference (com.google.firebase:firebase-firestore is not served by the registries):
// one document of the in-memory store: set (optionally merged), update (fails when the document
// does not exist, as Firestore's does) and snapshot listeners, told on the main thread after each change.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** Writes the fields of a map; with SetOptions.merge() the document's other fields stay. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        synchronized (firestore) {
            Map<String, Object> old = firestore.documents.get(path);
            Map<String, Object> fields = options.merge && old != null ? new HashMap<>(old) : new HashMap<>();
            // Only maps are taken here. Firestore's set also takes plain objects and writes their
            // fields.
            fields.putAll((Map<String, Object>) data);
            firestore.documents.put(path, fields);
        }
        changed();
        // This completes at once. Firestore's task completes only when the backend accepts the
        // write.
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> fields = firestore.documents.get(path);
            if (fields == null) return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
            fields.putAll(data);
        }
        changed();
        return Tasks.forResult(null);
    }

    /** Tells the listener the document as it is now, and again after each change, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Watch watch = new Watch(listener);
        synchronized (firestore) {
            firestore.watches.computeIfAbsent(path, p -> new ArrayList<>()).add(watch);
        }
        watch.tell();
        return () -> {
            synchronized (firestore) {
                firestore.watches.get(path).remove(watch);
            }
        };
    }

    private void changed() {
        for (Watch watch : firestore.watchesOf(path)) watch.tell();
    }

    final class Watch {
        private final EventListener<DocumentSnapshot> listener;

        Watch(EventListener<DocumentSnapshot> listener) {
            this.listener = listener;
        }

        void tell() {
            new Handler(Looper.getMainLooper()).post(() -> {
                DocumentSnapshot snapshot;
                synchronized (firestore) {
                    if (!firestore.watches.get(path).contains(this)) return;
                    Map<String, Object> fields = firestore.documents.get(path);
                    snapshot = new DocumentSnapshot(fields == null ? null : new HashMap<>(fields));
                }
                listener.onEvent(snapshot, null);
            });
        }
    }
}
