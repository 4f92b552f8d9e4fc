/*
 * Builds HelpCenterViewModel for the ViewModelProvider. It wires in the Zendesk Support singleton,
 * a token API created from the application's Retrofit setup, and the client factory's fileCache as
 * the help center callbacks. The application must be a MainApplication, or the casts in create
 * throw ClassCastException.
 */
package app.helpcenter.support;

import android.app.Application;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.MainApplication;

import app.model.outlet.OutletRepository;
import app.di.AppModule;
import app.helpcenter.zendesk.HelpCenterCallbacks;

import zendesk.support.Support;

public class HelpCenterViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    public Application application;

    public HelpCenterViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Only HelpCenterViewModel can be built, and any other class throws. Each call creates a fresh
     * OutletRepository, UserTokenRequest and io.reactivex.disposables.CompositeDisposable instance.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass != HelpCenterViewModel.class) {
            throw new RuntimeException("ViewModel not defined: " + modelClass);
        }

        AppModule clientFactory = ((MainApplication) application).getClientFactory();
        // A new Retrofit service is built from the network module on every create call.
        ZendeskTokenApi apiService = clientFactory.buildApiRetrofit(clientFactory.networkModule)
                .create(ZendeskTokenApi.class);

        Support zendeskInstance = Support.INSTANCE;
        // The view model later casts this fileCache to HelpCenterUpdates when it loads active
        // messages.
        HelpCenterCallbacks callbacks = ((MainApplication) application).getClientFactory().fileCache;
        return (T) new HelpCenterViewModel(application,
                zendeskInstance, new io.reactivex.disposables.CompositeDisposable(), new OutletRepository(), new UserTokenRequest(apiService), callbacks);
    }
}
