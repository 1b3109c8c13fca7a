// Stand-in for Firebase Firestore's FirebaseFirestoreException (com.google.firebase:firebase-firestore is not served by the registries):
// a failed store operation and its code.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Only NOT_FOUND exists here; Firestore's Code has many more values.
     */
    public enum Code { NOT_FOUND }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
