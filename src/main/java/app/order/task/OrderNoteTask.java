/*
 * Fetches a buy order from the version 1 endpoint, maps it, and records whether it carries a
 * transaction code; shouldRetry asks for another attempt while no code is present.
 */
package app.order.task;

import android.text.TextUtils;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;

import app.base.task.RetryableRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.sources.OrderModel;
import app.order.api.OrderApi;

import io.reactivex.Observable;

public class OrderNoteTask extends RetryableRequest<OrderModel> {

    public final OrderApi api;
    public final OrderMapper mapper;

    public String orderId;
    /**
     * Starts false and is set only inside the map step, so shouldRetry reports true until a
     * response has been mapped.
     */
    public boolean hasNote;

    public OrderNoteTask(OrderApi api, OrderMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<OrderModel> createObservable() {
        return api.fetchBuyOrder(orderId)
                .map(BuyOrderResponse::getOrder)
                .map(orderDto -> mapper.map(orderDto))
                .map(orderModel -> {
                    // A note counts only if transactionCode is non-empty, not blank and not the text
                    // "null"; for example " " and "null" both give false.
                    hasNote = !TextUtils.isEmpty(orderModel.transactionCode) && !orderModel.transactionCode.trim().equals("") && !orderModel.transactionCode.equals("null");
                    return orderModel;
                });
    }

    @Override
    public boolean shouldRetry() {
        // Each mapped response overwrites hasNote, so a later response without a code turns
        // retrying back on.
        return !hasNote;
    }
}
