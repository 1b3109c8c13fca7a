// Stand-in for Firebase Firestore's SetOptions (com.google.firebase:firebase-firestore is not served by the registries):
// whether a set merges into the document's fields.
package com.google.firebase.firestore;

/**
 * Only merge() exists here; Firestore's SetOptions also offers mergeFields.
 */
public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
