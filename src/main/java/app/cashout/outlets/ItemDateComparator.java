/*
 * Orders outlets by lastUpdated date, oldest first. Null outlets and outlets without a date go
 * after all dated ones. OutletGroup.sortItems uses it to sort a group's items.
 */
package app.cashout.outlets;

import app.model.outlet.Outlet;

import java.util.Comparator;
import java.util.Date;

public class ItemDateComparator implements Comparator {
    public ItemDateComparator(OutletGroup outletGroup) {
    }

    @Override
    public int compare(Object source, Object target) {
        Outlet sourceOutlet = (Outlet) source;
        Outlet targetOutlet = (Outlet) target;
        // Two undated entries compare equal. An undated source returns 1, so it sorts after a
        // dated target.
        if (sourceOutlet == null || sourceOutlet.lastUpdated == null){
            return (targetOutlet == null || targetOutlet.lastUpdated == null) ? 0 : 1;
        }
        if (targetOutlet == null || targetOutlet.lastUpdated == null) {
            return -1;
        }

        Date sourceDate = sourceOutlet.lastUpdated;
        return sourceDate.compareTo(targetOutlet.lastUpdated);
    }
}
