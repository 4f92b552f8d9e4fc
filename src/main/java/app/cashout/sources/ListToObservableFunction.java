package app.cashout.sources;

import j.e.n.f_2;

import java.util.List;

public class ListToObservableFunction implements f_2 {

    @Override
    public Object apply(Object o) {
        // The input must be a List, or the cast throws.
        return j.e.f_2.a((List) o);
    }
}
