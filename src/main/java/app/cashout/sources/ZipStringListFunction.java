package app.cashout.sources;

import app.cashout.outlets.OutletGroup;

import d.i.m.b_2;

import java.util.List;

/**
 * Pairs a category id (first argument) with its outlet groups (second). Swapped arguments throw
 * ClassCastException.
 */
public class ZipStringListFunction implements j.e.n.b_2 {

    @Override
    public Object apply(Object o, Object o2) {
        String outletCategoryId = (String) o;
        List<OutletGroup> outlets = (List) o2;
        return new b_2<>(outletCategoryId, outlets);
    }
}
