/*
 * Emits the percent change of first relative to second whenever either subject emits, once both
 * hold a value.
 */
package app.wallet.loaders;

import app.base.task.BaseRequest;

import io.reactivex.subjects.BehaviorSubject;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PercentChangeLoader extends BaseRequest<BigDecimal> {

    public BehaviorSubject<BigDecimal> first;
    public BehaviorSubject<BigDecimal> second;

    @Override
    public io.reactivex.Observable<BigDecimal> createObservable() {
        // Example: current 110 and base 100 give 0.1000, then 10.00; a zero base throws
        // ArithmeticException.
        return io.reactivex.Observable.combineLatest(first, second, (current, base) ->
                current.subtract(base)
                        .divide(base, 4, RoundingMode.HALF_UP)
                        .multiply(new BigDecimal(100))
                        .setScale(2, RoundingMode.HALF_UP));
    }
}
