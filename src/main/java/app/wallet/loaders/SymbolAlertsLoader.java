/*
 * Fetches symbol alerts from the API and emits the list carried in the response, which
 * AlertsLoader combines with its coin list.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoSymbolAlert;
import com.braletix.coinsapp.services.crypto.network.dto.CryptoSymbolAlertsResponse;

import app.base.task.BaseRequest;
import app.crypto.api.CryptoApi;

import java.util.List;

public class SymbolAlertsLoader extends BaseRequest<List<CryptoSymbolAlert>> {

    public final CryptoApi api;

    public SymbolAlertsLoader(CryptoApi api) {
        this.api = api;
    }

    @Override
    public io.reactivex.Observable<List<CryptoSymbolAlert>> createObservable() {
        return api.getSymbolAlerts().map(CryptoSymbolAlertsResponse::getSymbols);
    }
}
