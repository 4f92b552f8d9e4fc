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

    /**
     * inverse chooses between enabling and disabling the alert for currency. currency must be set
     * before subscribing.
     */
    @Override
    public j.e.f_2<Boolean> createObservable() {

    if(inverse){
            return this.repository.enableSymbolAlert(currency).a(j.e.f_2.d(true));
        }

        return repository.disableSymbolAlert(currency).a(j.e.f_2.d(true));
    }
}
