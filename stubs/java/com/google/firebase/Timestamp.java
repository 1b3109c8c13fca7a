// Stand-in for Firebase's Timestamp (com.google.firebase:firebase-firestore is not served by the registries):
// a point in time, as the app's Firestore documents carry it.
package com.google.firebase;

public final class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    /**
     * Unchecked here. Firebase's constructor rejects out-of-range values.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(millis / 1000, (int) (millis % 1000) * 1000000);
    }
}
