/*
 * Fetches a sell order by orderId and maps the order DTO to an OrderModel, failing the stream when
 * the response's success flag is false. attempts counts mapped responses, and shouldRetry stops
 * allowing retries once it reaches 30; nothing here resets it.
 */
package app.cashout.sources;

import app.base.task.RetryableRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.network.CashOutApi;

import io.reactivex.Observable;

public class PollSellOrderUseCase extends RetryableRequest<OrderModel> {

    public final CashOutApi api;
    public final OrderMapper mapper;

    public String orderId;
    public int attempts;

    public PollSellOrderUseCase(CashOutApi api, OrderMapper mapper) {
        this.api = api;
        this.mapper = mapper;
        attempts = 0;
    }

    @Override
    public Observable<OrderModel> createObservable() {
        // The nonce is read once, when createObservable runs.
        return api.getSellOrder(orderId, System.currentTimeMillis())
                .map(response -> {
                    if (!response.isSuccess()) {
                        throw new Exception("This should not have been 200");
                    }
                    return response.getOrder();
                })
                .map(dto -> mapper.map(dto))
                .map(model -> {
                    attempts++;
                    return model;
                });
    }

    @Override
    public boolean shouldRetry() {
        return attempts < 30;
    }
}
