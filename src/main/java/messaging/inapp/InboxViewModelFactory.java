/*
 * Builds InboxViewModel instances. It creates a MessagesApi through the application's AppModule
 * Retrofit setup and hands it to both inbox use cases; any other requested class is rejected.
 */
package messaging.inapp;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.MainApplication;

import app.di.AppModule;
import app.messaging.inbox.api.MessagesApi;
import app.messaging.inbox.usecase.FetchInboxUseCase;
import app.messaging.inbox.usecase.MarkMessageReadUseCase;

public class InboxViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public InboxViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // This is an exact class comparison, so a subclass of InboxViewModel is also rejected. The
        // application must be a MainApplication or the cast below fails.
        if (modelClass == InboxViewModel.class) {
            AppModule appModule = ((MainApplication) application).getClientFactory();

            // A new API instance is created on each call and shared by both use cases.
            MessagesApi api =
                    appModule.buildApiRetrofit(appModule.networkModule).create(MessagesApi.class);

            final FetchInboxUseCase fetchInboxUseCase = new FetchInboxUseCase(api);

            final MarkMessageReadUseCase markMessageReadUseCase = new MarkMessageReadUseCase(api);

            return (T) new InboxViewModel(application, fetchInboxUseCase, markMessageReadUseCase);
        }

        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }
}
