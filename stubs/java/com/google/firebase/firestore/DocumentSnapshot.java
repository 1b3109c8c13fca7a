// Stand-in for Firebase Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore is not served by the registries):
// a document's fields at one moment, or none when it does not exist.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }
}
