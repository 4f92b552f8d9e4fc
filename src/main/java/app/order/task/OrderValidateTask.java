/*
 * Posts params as an order attachment and turns the Completable into a single true; a failed post
 * arrives as an error, so true is the only value ever emitted.
 */
package app.order.task;

import app.base.task.BaseRequest;
import app.order.api.OrderApi;

import io.reactivex.Observable;

import java.util.Map;

public class OrderValidateTask extends BaseRequest<Boolean> {

    public final OrderApi api;

    public Map<String, String> params;

    public OrderValidateTask(OrderApi api) {
        this.api = api;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return api.createAttachment(params)
                .andThen(Observable.just(true));
    }
}
