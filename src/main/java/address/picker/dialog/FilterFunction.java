/*
 * Turns each (filter, items) pair into one list of the items that pass AddressFilterPredicate, in
 * their original order; an empty item list gives an empty list.
 */
package address.picker.dialog;

import androidx.core.util.Pair;

public class FilterFunction implements io.reactivex.functions.Function {

    public FilterFunction(AddressPickerDialog dialog) {
    }

    @Override
    public Object apply(Object o) {
        Pair pair = (Pair) o;
        return io.reactivex.Observable.fromIterable((Iterable) pair.second).filter(new AddressFilterPredicate(this, pair)).toList().toObservable();
    }
}
