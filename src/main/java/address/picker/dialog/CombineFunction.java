/*
 * Joins the newest filter text and item list into one Pair, filter first and items second, which
 * FilterFunction and AddressFilterPredicate read by position.
 */
package address.picker.dialog;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class CombineFunction implements io.reactivex.functions.BiFunction {

    public CombineFunction(AddressPickerDialog dialog) {
    }

    @Override
    public Object apply(Object filterValue, Object itemsValue) {
        String filter = (String) filterValue;
        ArrayList addressItems = (ArrayList) itemsValue;
        return new Pair<>(filter, addressItems);
    }
}
