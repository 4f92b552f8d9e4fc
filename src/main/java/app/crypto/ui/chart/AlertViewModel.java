/*
 * Provides state for the alert screen and owns a WalletCreator that it disposes once the view
 * model is cleared.
 */
package app.crypto.ui.chart;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.viewmodel.StateViewModel;
import app.wallet.account.WalletCreator;

public class AlertViewModel extends StateViewModel {

    public final WalletCreator repository;

    private final MutableLiveData<String> quoteLiveData;

    public AlertViewModel(Application application, WalletCreator repository) {
        super(application);
        this.repository = repository;
        this.quoteLiveData = new MutableLiveData<>();
    }

    @Override
    public void onCleared() {
        // Disposing here releases the repository's work when the screen's view model goes away.
        repository.dispose();
    }
}
