/*
 * Orders outlet groups by maxSortOrder from highest to lowest, so 7 sorts before 3. Equal values
 * compare as 0, so a stable sort keeps their input order.
 */
package app.cashout.sources;

import app.cashout.outlets.OutletGroup;

import java.util.Comparator;

public class OutletComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        OutletGroup outlet1 = (OutletGroup) o1;
        OutletGroup outlet2 = (OutletGroup) o2;
        final int maximum1 = outlet1.maxSortOrder;
        final int maximum2 = outlet2.maxSortOrder;
        int result = maximum1 > maximum2 ? -1 : (maximum1 < maximum2) ? 1 : 0;
        return result;
    }
}
