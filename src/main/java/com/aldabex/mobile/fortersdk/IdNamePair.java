/*
 * Immutable pair of a boxed numeric ID and a label; either may be null.
 */
package com.aldabex.mobile.fortersdk;

public final class IdNamePair {

    public final Long numericId;
    public final String label;

    public IdNamePair(Long numericId, String label) {
        this.numericId = numericId;
        this.label = label;
    }
}
