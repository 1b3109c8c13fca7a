/*
 * Fixed index paired with a mutable name and value, both initially null.
 */
package com.aldabex.mobile.fortersdk;

public final class IndexedText {
    public final int index;
    public String name;
    public String value;

    public IndexedText(int index)
    {
        this.index = index;
    }
}
