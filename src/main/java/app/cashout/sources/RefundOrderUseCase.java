/*
 * Requests a refund for orderId and emits true once the call completes. A failed request emits an
 * error rather than false.
 */
package app.cashout.sources;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;

import io.reactivex.Observable;

public class RefundOrderUseCase extends BaseRequest<Boolean> {

    public final CashOutApi api;

    public RefundOrderUseCase(CashOutApi api) {
        this.api = api;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String orderId;

    @Override
    public Observable<Boolean> createObservable() {
        return api.refundOrder(orderId)
                .andThen(Observable.just(true));
    }
}
