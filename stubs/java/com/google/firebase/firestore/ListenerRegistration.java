// Stand-in for Firebase Firestore's ListenerRegistration (com.google.firebase:firebase-firestore is not served by the registries):
// removes a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
