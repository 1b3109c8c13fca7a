/*
 * Counts on and off flag values; construction records one for the given flag.
 */
package com.aldabex.mobile.fortersdk;

public final class FlagCounter {

    public int offCount = 0;
    public int onCount = 0;

    public FlagCounter(boolean flag)
    {
        if(flag){
            onCount = 1;
        } else {
            offCount = 1;
        }
    }
}
