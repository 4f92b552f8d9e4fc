/*
 * Resolves the receive address for a wallet. Without a creation PUT URL, the wallet client's own
 * address is used. Otherwise that URL is called and the address is read from the JSON response at
 * the configured keypath. config, client and context must be set before createObservable.
 */
package app.wallet.loaders;

import android.content.Context;
import android.text.TextUtils;

import app.base.task.BaseRequest;
import app.config.AppUtils;
import app.wallet.network.PaymentApi;
import app.wallet.config2.CurrencyItem;
import app.account.Wallet;

public class NetworkNameLoader extends BaseRequest<String> {

    public final PaymentApi service;
    public CurrencyItem config;
    public Context context;
    public Wallet client;

    public NetworkNameLoader(Context context, PaymentApi service) {
        this.service = service;
        this.context = context;
    }

    @Override
    public io.reactivex.Observable<String> createObservable() {
        if (TextUtils.isEmpty(config.externalWalletCreationPutUrl))
            return io.reactivex.Observable.just(client.getAddress(context));

        return service.updateUrl(config.externalWalletCreationPutUrl)
                .map(responseBody -> {
                    // The cast fails if the response body is not a JSON object.
                    com.google.gson.JsonObject json = (com.google.gson.JsonObject) com.google.gson.JsonParser.parseString(responseBody.string());
                    return AppUtils.getValueAtKeypath(config.addressKeypathForReceiveFromPut, json);
                });
    }
}
