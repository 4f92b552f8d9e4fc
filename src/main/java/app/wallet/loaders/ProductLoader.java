/*
 * Emits first times second, rounded half-up to two places, whenever either subject emits once both
 * hold values.
 */
package app.wallet.loaders;

import app.base.task.BaseRequest;

import io.reactivex.subjects.BehaviorSubject;

import java.math.BigDecimal;

public class ProductLoader extends BaseRequest<BigDecimal> {

    public BehaviorSubject<BigDecimal> first;
    public BehaviorSubject<BigDecimal> second;

    @Override
    public io.reactivex.Observable<BigDecimal> createObservable() {
        // Example: 1.5 × 3.333 = 4.9995, which rounds to 5.00.
        return io.reactivex.Observable.combineLatest(first, second, (amount, factor) -> amount.multiply(factor).setScale(2, BigDecimal.ROUND_HALF_UP));
    }
}
