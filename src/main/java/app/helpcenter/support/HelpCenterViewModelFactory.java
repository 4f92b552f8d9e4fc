package app.helpcenter.support;

import android.app.Application;

import com.braletix.coinsapp.MainApplication;

import app.model.outlet.OutletRepository;
import app.di.AppModule;
import app.helpcenter.zendesk.HelpCenterCallbacks;

import zendesk.support.Support;

public class HelpCenterViewModelFactory extends d.q.z.a {
    public Application application;

    public HelpCenterViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Only HelpCenterViewModel can be built, and any other class throws. Each call creates a fresh
     * OutletRepository, UserTokenRequest and j.e.m.a instance.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends d.q.y> T a(Class<T> modelClass) {
        if (modelClass != HelpCenterViewModel.class) {
            throw new RuntimeException("ViewModel not defined: " + modelClass);
        }

        // The application must be a MainApplication, or these casts throw ClassCastException.
        AppModule clientFactory = ((MainApplication) application).getClientFactory();
        ZendeskTokenApi apiService = clientFactory.buildApiRetrofit(clientFactory.networkModule)
                .a(ZendeskTokenApi.class);

        Support zendeskInstance = Support.INSTANCE;
        HelpCenterCallbacks callbacks = ((MainApplication) application).getClientFactory().helpCenterCallBackInterface;
        return (T) new HelpCenterViewModel(application,
                zendeskInstance, new j.e.m.a(), new OutletRepository(), new UserTokenRequest(apiService), callbacks);
    }
}
