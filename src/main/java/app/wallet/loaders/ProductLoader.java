package app.wallet.loaders;

import app.base.task.BaseRequest;

import j.e.r.a;

import java.math.BigDecimal;

public class ProductLoader extends BaseRequest<BigDecimal> {

    public a<BigDecimal> first;
    public a<BigDecimal> second;

    @Override
    public j.e.f_2<BigDecimal> createObservable() {
        // Multiplies and rounds half-up to 2 places, e.g. 1.005 × 3 = 3.015, which gives 3.02.
        return j.e.f_2.a(first, second, (bigDecimal, bigDecimal2) -> bigDecimal.multiply(bigDecimal2).setScale(2, BigDecimal.ROUND_HALF_UP));
    }
}
