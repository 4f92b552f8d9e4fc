/*
 * Fetches one sell order by id from the version 4 endpoint and maps the order in the response into
 * an OrderModel, using the same mapper as the buy-order tasks.
 */
package app.order.task;

import com.braletix.coinsapp.core.order.data.network.response.SellOrderResponse;

import app.base.task.BaseRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.sources.OrderModel;
import app.order.api.OrderApi;

import io.reactivex.Observable;

public class SellOrderTask extends BaseRequest<OrderModel> {
    public final OrderApi api;
    public final OrderMapper mapper;

    /**
     * Read when createObservable builds the call, so it must be set first.
     */
    public String orderId;

    public SellOrderTask(OrderApi api, OrderMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<OrderModel> createObservable() {
        return api.fetchSellOrder(orderId)
                .map(SellOrderResponse::getOrder)
                .map(orderDto -> mapper.map(orderDto));
    }
}
