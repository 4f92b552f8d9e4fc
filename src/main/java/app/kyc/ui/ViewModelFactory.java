/*
 * Builds five view model types from a class token, wiring each with fresh use cases or
 * repositories. The create method first builds a SettingsApi and obtains a KycApi from the
 * application's AppModule, then picks the constructor by exact class match; an unknown class ends
 * in a RuntimeException.
 */
package app.kyc.ui;

import android.app.Application;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.di.AppModule;
import app.kyc.domain.VerificationStatusRepository;
import app.kyc.email.EmailUpdateViewModel;
import app.kyc.mapping.VerificationStatusMapper;
import app.kyc.network.KycApi;
import app.settings.contact.UpdateEmailUseCase;
import app.settings.contact.UpdateEmailWithPasswordUseCase;
import app.settings.contact.UpdatePhoneUseCase;
import app.settings.contact.VerifyPhoneUseCase;
import app.settings.network.SettingsApi;
import app.settings.phone.UpdatePhoneViewModel;
import app.settings.privacy.PrivacyRepositoryImpl;
import app.settings.privacy.PrivacyViewModel;
import app.settings.stopchange.StopChangeRepositoryImpl;
import app.settings.stopchange.UserDetailsRepositoryImpl;
import app.settings.update.CancelSettingsUpdateUseCase;
import app.stopchange.StopChangeViewModel;
import app.support.ticket.TicketFieldsRepository;

/**
 * The (T) casts are unchecked, but each branch returns an instance of exactly the class it
 * matched, so the cast holds.
 */
@SuppressWarnings("unchecked")
public class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    public Application application;

    public ViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The application must be a MainApplication; the cast throws ClassCastException otherwise.
        AppModule factory = ((MainApplication) this.application).getClientFactory();
        // A new SettingsApi is created on every create call, including ones that end in the
        // exception, and the use cases built in that call share it.
        SettingsApi settingsApi = factory.buildApiRetrofit(factory.networkModule).create(SettingsApi.class);
        KycApi kycApi = ((MainApplication)this.application).getClientFactory().getProfileService();

        // Classes are compared with ==, so a subclass of a listed view model falls through to the
        // exception.
        if (modelClass == StopChangeViewModel.class) {
            return (T) new StopChangeViewModel(this.application,
                    new CancelSettingsUpdateUseCase(settingsApi),
                    new TicketFieldsRepository(this.application));
        } else if (modelClass == EmailUpdateViewModel.class) {
            return (T) new EmailUpdateViewModel(this.application,
                    new UpdateEmailUseCase(settingsApi),
                    new UpdateEmailWithPasswordUseCase(settingsApi));
        } else if (modelClass == UpdatePhoneViewModel.class) {
            return (T) new UpdatePhoneViewModel(this.application,
                    new UpdatePhoneUseCase(settingsApi),
                    new VerifyPhoneUseCase(settingsApi));
        } else if (modelClass == KycViewModel.class) {
            // KycViewModel casts these sources back to their concrete classes, so they must stay
            // the concrete types passed here.
            return (T) new KycViewModel(this.application,
                    new UserDetailsRepositoryImpl(this.application),
                    new StopChangeRepositoryImpl(this.application),
                    new TicketFieldsRepository(this.application),
                    new VerificationStatusRepository(kycApi, new VerificationStatusMapper()));
        } else if (modelClass == PrivacyViewModel.class) {
            return (T) new PrivacyViewModel(this.application,
                    new UserDetailsRepositoryImpl(this.application), new PrivacyRepositoryImpl(this.application));
        } else {
            throw new RuntimeException("ViewModel not defined: " + modelClass);
        }
    }
}
