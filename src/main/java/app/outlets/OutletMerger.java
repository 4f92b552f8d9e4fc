package app.outlets;

import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;

import java.util.List;

/**
 * Copies the value of each entry onto the outlets whose id matches the entry's name.
 */
public class OutletMerger implements io.reactivex.functions.BiFunction<List<Outlet>, List<DatedValue>, List<Outlet>> {
    @Override
    public List<Outlet> apply(List<Outlet> outlets, List<DatedValue> tags) {
        // Each entry is checked against every outlet; outlets with no matching entry keep their
        // value, and the given list is changed in place.
        for (DatedValue tag : tags) {
            for (Outlet outlet : outlets) {
                if (tag.name.equals(outlet.id)) {
                    outlet.lastUpdated = tag.expiresAt;
                }
            }
        }
        return outlets;
    }
}
