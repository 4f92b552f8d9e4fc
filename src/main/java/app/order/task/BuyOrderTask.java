/*
 * Sends a DELETE for the buy order with the given id and maps the order returned in the response
 * into an OrderModel.
 */
package app.order.task;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;

import app.base.task.BaseRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.sources.OrderModel;
import app.order.api.OrderApi;

import io.reactivex.Observable;

public class BuyOrderTask extends BaseRequest<OrderModel> {

    public final OrderApi api;
    public final OrderMapper mapper;

    /**
     * Read when createObservable builds the request, so it must be set first.
     */
    public String orderId;

    public BuyOrderTask(OrderApi api, OrderMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<OrderModel> createObservable() {
        return api.deleteBuyOrder(orderId)
                .map(BuyOrderResponse::getOrder)
                .map(orderDto -> mapper.map(orderDto));
    }
}
