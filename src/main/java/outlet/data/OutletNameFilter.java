/*
 * Predicate that keeps an outlet group only when its display name is neither null nor empty; the
 * constructor argument is ignored.
 */
package outlet.data;

import android.text.TextUtils;

import app.cashout.outlets.OutletGroup;

public class OutletNameFilter implements io.reactivex.functions.Predicate<OutletGroup> {

    public OutletNameFilter(final io.reactivex.functions.Function<?, ?> enclosingFunction) {
    }

    @Override
    public boolean test(OutletGroup outletGroup) {
        return !TextUtils.isEmpty(outletGroup.displayName);
    }
}
