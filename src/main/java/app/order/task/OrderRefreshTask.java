/*
 * Creates a buy order through TfaRequest, sending its storage device ID and requestParams as
 * headers. setParams must be called before createObservable: it keeps the newest params and a copy
 * of the earlier ones without the code field, and createObservable refreshes the device ID when
 * anything besides the code has changed.
 */
package app.order.task;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;

import app.base.stateful.TfaRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.sources.OrderModel;
import app.identity.DeviceIdHolder;
import app.order.api.OrderApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class OrderRefreshTask extends TfaRequest<OrderModel> {

    public final OrderApi api;
    public final OrderMapper mapper;

    public Map<String, String> previousParams;
    public Map<String, String> lastParams;

    public OrderRefreshTask(OrderApi api, OrderMapper mapper, DeviceIdHolder deviceIdHolder) {
        super(deviceIdHolder);
        this.api = api;
        this.mapper = mapper;
        lastParams = new HashMap<>();
    }

    public void setParams(Map<String, String> params) {
        // Remember the params sent before, without the code, to detect a changed request
        if (previousParams != null) {
            lastParams.clear();
            lastParams.putAll(previousParams);
            lastParams.remove("code");
        }
        this.previousParams = params;
    }

    @Override
    public Observable<OrderModel> createObservable() {
        // Example: {amount=10, code=1} then {amount=10, code=2} leaves both maps as {amount=10},
        // so the ID is kept; amount=20 in the second call triggers a refresh, as does a first call
        // against the empty lastParams.
        if (previousParams != null && lastParams != null) {
            Map<String, String> current = new HashMap<String, String>(previousParams);
            current.remove("code");
            if (!current.equals(lastParams)) {
                // Comes before storage.deviceId is read below, so any change it makes reaches this
                // same request.
                storage.refreshDeviceId();
            }
        }
        return api.createBuyOrder(previousParams, storage.deviceId, requestParams)
                .map(BuyOrderResponse::getOrder)
                .map(orderDto -> mapper.map(orderDto));
    }
}
