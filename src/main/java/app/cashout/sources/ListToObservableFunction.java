/*
 * Used with flatMap to emit a list's elements one by one; an empty list emits nothing and
 * completes.
 */
package app.cashout.sources;

import io.reactivex.functions.Function;

import java.util.List;

public class ListToObservableFunction implements Function {

    @Override
    public Object apply(Object o) {
        return io.reactivex.Observable.fromIterable((List) o);
    }
}
