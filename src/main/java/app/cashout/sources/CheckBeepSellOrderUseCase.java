/*
 * Looks up an order by orderId once and emits its id and status as a pair. orderId must be set
 * before createObservable, because it is read when the call is built.
 */
package app.cashout.sources;

import android.util.Pair;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;

import io.reactivex.Observable;

public class CheckBeepSellOrderUseCase extends BaseRequest<Pair<String, String>> {

    public final CashOutApi api;

    public String orderId;

    public CheckBeepSellOrderUseCase(CashOutApi api) {
        this.api = api;
    }

    @Override
    public Observable<Pair<String, String>> createObservable() {
        return api.getBeepSellOrder(orderId)
                .map(orderResponse -> new Pair<>(orderResponse.getId(), orderResponse.getStatus()));
    }
}
