package address.picker.dialog;

import androidx.core.util.Pair;

public class FilterFunction implements j.e.n.f_2 {

    public FilterFunction(AddressPickerDialog dialog) {
    }

    @Override
    public Object apply(Object o) {
        Pair pair = (Pair) o;
        return j.e.f_2.a((Iterable) pair.second).a(new AddressFilterPredicate(this, pair)).e().b();
    }
}
