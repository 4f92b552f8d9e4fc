package app.coins.core.kyc;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the KYC refresher's view models. Those that are AndroidViewModels get the Application
 * through their (Application) constructor; the others are built with their no-argument one.
 */
public class KycViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public final Application application;

    public KycViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }
}
