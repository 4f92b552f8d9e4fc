package outlet.data;

import app.cashout.outlets.OutletGroup;

import java.util.List;

/**
 * Used by CategoryOutletsLoader on each loaded list, before the name filter, the limit and the
 * rank sort.
 */
public class ToObservableMapper implements j.e.n.f_2<List<OutletGroup>, j.e.f_2<OutletGroup>> {
    public ToObservableMapper(final j.e.n.f_2<?, ?> donutFakeField) {
    }

    @Override
    public j.e.f_2<OutletGroup> apply(List<OutletGroup> outletGroups) {
        return j.e.f_2.a(outletGroups);
    }
}
