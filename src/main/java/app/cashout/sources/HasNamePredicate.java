/*
 * Filter that keeps outlet groups with a display name. TextUtils.isEmpty drops both null and empty
 * names, but a name made only of spaces passes.
 */
package app.cashout.sources;

import android.text.TextUtils;

import app.cashout.outlets.OutletGroup;

import io.reactivex.functions.Predicate;

public class HasNamePredicate implements Predicate {

    @Override
    public boolean test(Object item) {
        //Check if outlet has a name
        OutletGroup outlet = (OutletGroup) item;
        return !TextUtils.isEmpty(outlet.displayName);
    }
}
