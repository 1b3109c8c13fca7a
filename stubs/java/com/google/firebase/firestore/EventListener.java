// Stand-in for Firebase Firestore's EventListener (com.google.firebase:firebase-firestore is not served by the registries):
// what a snapshot listener is told.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
