/*
 * Enables the alert for currency when inverse is true and disables it otherwise, emitting true
 * once the request completes.
 */
package app.wallet.loaders;

import app.base.task.BaseRequest;

import app.crypto.api.CryptoApi;

public class FeesLoader extends BaseRequest<Boolean> {

    public String currency;
    public boolean inverse;
    public CryptoApi repository;

    public FeesLoader(CryptoApi repository) {
        this.repository = repository;
    }

    @Override
    public io.reactivex.Observable<Boolean> createObservable() {

    // currency and inverse are read when createObservable runs, so both must be set first.
    if(inverse){
            return this.repository.enableSymbolAlert(currency).andThen(io.reactivex.Observable.just(true));
        }

        return repository.disableSymbolAlert(currency).andThen(io.reactivex.Observable.just(true));
    }
}
