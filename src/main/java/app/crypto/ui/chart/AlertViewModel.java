package app.crypto.ui.chart;

import android.app.Application;

import d.q.r_2;

import app.auth.viewmodel.StateViewModel;
import app.wallet.account.WalletCreator;

/**
 * Holds only a WalletCreator. The state type is Object.
 */
public class AlertViewModel extends StateViewModel<Object> {

    public final WalletCreator repository;

    private final r_2<String> quoteLiveData;

    public AlertViewModel(Application application, WalletCreator repository) {
        super(application);
        this.repository = repository;
        this.quoteLiveData = new r_2<>();
    }

    /**
     * Clears the repository when the view model ends.
     */
    @Override
    public void onCleared() {
        repository.clear();
    }
}
