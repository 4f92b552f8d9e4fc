/*
 * Sends a PUT that updates the buy order with the given id, using params as the body, then maps
 * the returned order into an OrderModel.
 */
package app.order.task;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;

import app.base.task.BaseRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.sources.OrderModel;
import app.order.api.OrderApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class OrderLookupTask extends BaseRequest<OrderModel> {

    public final OrderApi api;
    public final OrderMapper mapper;

    public String orderId;
    /**
     * Form-style fields sent as the update body; both this and orderId are read when
     * createObservable runs, so set them beforehand.
     */
    public Map<String, String> params;
    public Map<String, String> lastParams;

    public OrderLookupTask(OrderApi api, OrderMapper mapper) {
        this.api = api;
        this.mapper = mapper;
        lastParams = new HashMap<>();
    }

    @Override
    public Observable<OrderModel> createObservable() {
        return api.updateBuyOrder(orderId, params)
                .map(BuyOrderResponse::getOrder)
                .map(orderDto -> mapper.map(orderDto));
    }
}
