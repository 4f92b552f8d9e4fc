/*
 * Orders outlet groups by maxSortOrder from highest to lowest, so groups with 9, 2 and 5 come out
 * as 9, 5, 2, and equal values compare as 0. The constructor argument is ignored.
 */
package outlet.data;

import app.cashout.outlets.OutletGroup;

import java.util.Comparator;

public class OutletRankComparator implements Comparator<OutletGroup> {
    public OutletRankComparator(final io.reactivex.functions.Function<?, ?> enclosingFunction) {
    }

    @Override
    public int compare(OutletGroup left, OutletGroup right) {
        if (left.maxSortOrder > right.maxSortOrder) {
            return -1;
        }

        if (left.maxSortOrder < right.maxSortOrder) {
            return 1;
        }

        return 0;
    }
}
