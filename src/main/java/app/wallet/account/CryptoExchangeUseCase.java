/*
 * Creates a crypto exchange through the TfaRequest base, posting queryParams as the body and the
 * stored device id as the idempotency header. Before each call it decides whether that id must be
 * renewed by comparing the current parameters, minus "code", with lastQueryParams.
 */
package app.wallet.account;

import com.braletix.coinsapp.core.wallet.data.network.response.CryptoExchangeResponse;

import app.account.ExchangeRequest;
import app.base.stateful.TfaRequest;
import app.identity.DeviceIdHolder;
import app.wallet.mapper.ExchangeMapper;
import app.wallet.network.WalletApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CryptoExchangeUseCase extends TfaRequest<ExchangeRequest> {

    public final WalletApi api;
    public final ExchangeMapper mapper;
    public Map<String, String> queryParams;
    public Map<String, String> lastQueryParams;

    public CryptoExchangeUseCase(WalletApi api, ExchangeMapper mapper, DeviceIdHolder storage) {
        super(storage);
        this.api = api;
        this.mapper = mapper;
        // Starts empty, so parameters containing only "code" count as unchanged and keep the
        // current id.
        lastQueryParams = new HashMap<>();
    }

    @Override
    public Observable<ExchangeRequest> createObservable() {
        // A new request id is used when the parameters other than the code differ
        if (queryParams != null && lastQueryParams != null) {
            Map<String, String> copyParams = new HashMap<>(queryParams);
            // Dropping the code means that with lastQueryParams {amount=1}, params {amount=1,
            // code=222} compare equal and keep the id, while {amount=2, code=222} triggers a
            // refresh.
            copyParams.remove("code");
            if (!copyParams.equals(lastQueryParams)) {
                storage.refreshDeviceId();
            }
        }
        // storage.deviceId is read after any refresh, so the header carries the renewed id.
        return api.createCryptoExchange(queryParams, storage.deviceId)
                .map(CryptoExchangeResponse::getCryptoExchange)
                .map(dto -> mapper.map(dto));
    }
}
