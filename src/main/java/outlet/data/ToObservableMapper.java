/*
 * Turns a list of outlet groups into an Observable that emits each group in list order, so the
 * groups can be filtered and counted one at a time. The constructor argument is ignored.
 */
package outlet.data;

import app.cashout.outlets.OutletGroup;

import java.util.List;

public class ToObservableMapper implements io.reactivex.functions.Function<List<OutletGroup>, io.reactivex.Observable<OutletGroup>> {
    public ToObservableMapper(final io.reactivex.functions.Function<?, ?> enclosingFunction) {
    }

    @Override
    public io.reactivex.Observable<OutletGroup> apply(List<OutletGroup> outletGroups) {
        return io.reactivex.Observable.fromIterable(outletGroups);
    }
}
