/*
 * Placeholder entries at indexes 0 to 2 keep decoded dictionary codes aligned from 3.
 */
package com.aldabex.mobile.fortersdk;

import java.util.ArrayList;

final class SeedList extends ArrayList<String> {
    SeedList() {
        add("0");
        add("1");
        add("2");
    }
}
