/*
 * Fetches a buy order from the version 1 endpoint and marks it changed when its instructions
 * differ from previousStatus; shouldRetry asks for another attempt until they differ.
 */
package app.order.task;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;

import app.base.task.RetryableRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.sources.OrderModel;
import app.order.api.OrderApi;

import io.reactivex.Observable;

public class OrderStatusTask extends RetryableRequest<OrderModel> {

    public final OrderApi api;
    public final OrderMapper mapper;

    public String orderId;
    public String previousStatus;

    /**
     * Starts false, so shouldRetry is true before any response arrives. For example,
     * previousStatus "A" with instructions "A" keeps it false, while null instructions make it
     * true, because equals is called on previousStatus.
     */
    public boolean changed;

    public OrderStatusTask(OrderApi api, OrderMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<OrderModel> createObservable() {
        return api.fetchBuyOrder(orderId)
                .map(BuyOrderResponse::getOrder)
                .map(orderDto -> mapper.map(orderDto))
                .map(orderModel -> {
                    // This compares instructions, not a status field. previousStatus must be set
                    // before the response arrives.
                    changed = !previousStatus.equals(orderModel.instructions);
                    return orderModel;
                });
    }

    @Override
    public boolean shouldRetry() {
        return !changed;
    }
}
