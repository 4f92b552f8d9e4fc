/*
 * Zips a category id with its list of outlet groups into one Pair for CategoryOutletsLoader. The
 * constructor ignores its argument, and apply passes both values through unchanged, with the id
 * first and the list second.
 */
package outlet.data;

import androidx.core.util.Pair;
import app.cashout.outlets.OutletGroup;

import java.util.List;

public class OutletPairCombiner implements io.reactivex.functions.BiFunction<String, List<OutletGroup>, Pair<String, List<OutletGroup>>> {
    public OutletPairCombiner(final io.reactivex.functions.Function<?, ?> enclosingFunction) {
    }

    @Override
    public Pair<String, List<OutletGroup>> apply(String categoryId,
                                                      List<OutletGroup> outletGroups) {
        return new Pair<>(categoryId, outletGroups);
    }
}
