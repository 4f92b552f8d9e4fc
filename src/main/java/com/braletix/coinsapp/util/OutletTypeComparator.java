package com.braletix.coinsapp.util;

import java.util.Comparator;

/**
 * Orders outlet type names for the cash-in list: alphabetically, ignoring case.
 */
public class OutletTypeComparator implements Comparator<String> {
    @Override
    public int compare(String first, String second) {
        return first.compareToIgnoreCase(second);
    }
}
