/*
 * Fetches one buy order by id from the version 4 endpoint and converts the order inside the
 * response into an OrderModel.
 */
package app.order.task;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;

import app.base.task.BaseRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.sources.OrderModel;
import app.order.api.OrderApi;

import io.reactivex.Observable;

public class BuyOrderFetchTask extends BaseRequest<OrderModel> {

    public final OrderApi api;
    public final OrderMapper mapper;

    /**
     * Must be set before createObservable is called, because its value is read when the call is
     * built.
     */
    public String orderId;

    public BuyOrderFetchTask(OrderApi api, OrderMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<OrderModel> createObservable() {
        return api.fetchBuyOrderV4(orderId)
                .map(BuyOrderResponse::getOrder)
                .map(orderDto -> mapper.map(orderDto));
    }
}
