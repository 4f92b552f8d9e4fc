package com.braletix.coinsapp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils {

    /**
     * A new ArrayList holding the items in the collection's iteration order; a null collection
     * (such as a category missing from a map) gives an empty list.
     */
    public static <T> List<T> toList(Collection<T> items) {
        return items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }
}
