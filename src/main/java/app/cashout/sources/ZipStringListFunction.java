/*
 * Zip function that pairs a category id with its list of outlet groups, producing the items
 * LoadOutletCategoriesUseCase emits.
 */
package app.cashout.sources;

import app.cashout.outlets.OutletGroup;

import androidx.core.util.Pair;

import java.util.List;

public class ZipStringListFunction implements io.reactivex.functions.BiFunction {

    @Override
    public Object apply(Object o, Object o2) {
        String outletCategoryId = (String) o;
        List<OutletGroup> outlets = (List) o2;
        return new Pair<>(outletCategoryId, outlets);
    }
}
