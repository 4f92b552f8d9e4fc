package outlet.data;

import app.cashout.outlets.OutletGroup;

import java.util.List;

/**
 * Tags one category's outlet groups with that category's id, with the id first.
 */
public class OutletPairCombiner implements j.e.n.b_2<String, List<OutletGroup>, d.i.m.b_2<String, List<OutletGroup>>> {
    public OutletPairCombiner(final j.e.n.f_2<?, ?> donutFakeField) {
    }

    @Override
    public d.i.m.b_2<String, List<OutletGroup>> apply(String categoryId,
                                                      List<OutletGroup> outletGroups) {
        return new d.i.m.b_2<>(categoryId, outletGroups);
    }
}
