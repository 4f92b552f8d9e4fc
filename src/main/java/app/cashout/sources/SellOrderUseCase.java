/*
 * Creates a sell order from bodyParams, sends the device id from storage as the request id, and
 * maps a successful response to an OrderModel. setRequestParams saves the previous parameters,
 * minus "code", in headers. createObservable refreshes the device id when the new parameters,
 * apart from the code, differ from that saved copy.
 */
package app.cashout.sources;

import com.braletix.coinsapp.services.cashout.data.network.OrderDto;
import com.braletix.coinsapp.services.cashout.data.network.response.GetSellOrderResponse;

import app.base.stateful.TfaRequest;
import app.cashout.mapper.OrderMapper;
import app.cashout.network.CashOutApi;
import app.identity.DeviceIdHolder;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class SellOrderUseCase extends TfaRequest<OrderModel> {

    public final CashOutApi api;
    public final OrderMapper mapper;

    public Map<String, String> bodyParams;

    /**
     * This map is not sent with the request. It holds the previous bodyParams without "code", for
     * the change check in createObservable.
     */
    public final Map<String, String> headers;

    public SellOrderUseCase(CashOutApi api, OrderMapper mapper, DeviceIdHolder storage) {
        super(storage);
        this.api = api;
        this.mapper = mapper;

        headers = new HashMap<>();
    }

    /**
     * The given map is stored, not copied. For example, after {amount: 100}, passing {amount: 100,
     * code: 123456} leaves headers as {amount: 100}.
     */
    public void setRequestParams(Map<String, String> requestParams) {
        if (bodyParams != null) {
            headers.clear();
            headers.putAll(bodyParams);
            headers.remove("code");
        }
        bodyParams = requestParams;
    }

    @Override
    public Observable<OrderModel> createObservable() {

        //Generate new device id if the request parameters other than the code have changed
        if (bodyParams != null && headers != null) {
            Map<String, String> params = new HashMap<>(bodyParams);
            params.remove("code");
            // In that example the maps match, so a resend that only adds a code keeps the same
            // request id, while changing the amount makes a new one. On the first request headers
            // is empty, so any non-empty parameters refresh the id.
            if (!params.equals(headers)) {
                storage.refreshDeviceId();
            }
        }

        //Enable MFA if the use_mfa_sell_order flag is set
        if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("use_mfa_sell_order")) {
            // This writes into requestParams, which is sent as the header map, not into
            // bodyParams.
            requestParams.put("x-coins-tfa-enable", "true");
        }

        return api.createSellOrder(bodyParams, storage.deviceId, requestParams)
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        GetSellOrderResponse response = (GetSellOrderResponse) o;
                        if (!response.isSuccess()) {
                            throw new Exception("This should not have been 200");
                        }
                        return response.getOrder();
                    }
                })
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) {
                        OrderDto dto = (OrderDto) o;
                        return mapper.map(dto);
                    }
                });

    }
}
