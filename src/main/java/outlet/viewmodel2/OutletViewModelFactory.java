/*
 * Builds the outlet and delivery-time view models with their loaders, mappers and API clients, all
 * taken from the MainApplication client factory. Each create call first obtains the CashOutApi,
 * CashInApi and OutletApi clients. It then matches the requested class exactly against three
 * supported view models and wires new dependencies for the match. The application passed in must
 * be a MainApplication, or the first cast fails.
 */
package outlet.viewmodel2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.aside.AsideMapper;
import app.auth.tasks.AsideListLoader;
import app.cashout.mapper.DeliveryTimeMapper;
import app.cashout.network.CashOutApi;
import app.cashout.sources.DeliveryTimeSource;
import app.di.AppModule;
import app.pelbetec.mapper.ProductDtoMapper;
import app.mapper.OutletMapper;
import app.mission.api.AsidesApi;
import app.outlet.api.OutletApi;
import app.outlet.details.PayinOutletDetailsUseCase;
import app.outlets.OutletListUseCase;

import cashin.api.CashInApi;

import com.braletix.coinsapp.MainApplication;

import delivery.viewmodel.DeliveryTimeViewModel;

import outlet.data.CategoryOutletsLoader;
import outlet.data.FeaturedOutletsLoader;
import outlet.data.OutletCategoriesLoader;
import outlet.data.OutletsLoader;
import outlet.viewmodel.OutletListViewModel;
import outlet.viewmodel.OutletViewModel;

public class OutletViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public OutletViewModelFactory(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // These clients are obtained on every call before the class is checked, even when the
        // class then turns out to be unsupported.
        CashOutApi cashOutApi = ((MainApplication) application).getClientFactory().getArticleService();
        AppModule clientFactory = ((MainApplication) application).getClientFactory();
        CashInApi cashInApi = clientFactory.buildApiRetrofit(clientFactory.networkModule).create(CashInApi.class);
        OutletApi outletApi = ((MainApplication) application).getClientFactory().getNotificationService();

        // Classes are compared with ==, so a subclass of a supported view model is not matched and
        // reaches the exception.
        if (modelClass == DeliveryTimeViewModel.class) {
            DeliveryTimeSource cashOutSource = new DeliveryTimeSource(cashOutApi,
                    new DeliveryTimeMapper());

            return (T) new DeliveryTimeViewModel(application, cashOutSource);
        } else if (modelClass == OutletViewModel.class) {
            AsidesApi asidesApi = ((MainApplication) application).getClientFactory().getSupportService();
            app.mapper.AsideMapper htmlMapper = new app.mapper.AsideMapper(application.getResources());
            OutletsLoader outlets = new OutletsLoader(cashInApi,
                    new OutletMapper(new ProductDtoMapper()));

            // OutletViewModel receives two distinct DeliveryTimeSource objects, each with its own
            // DeliveryTimeMapper, plus loaders that share one CashInApi.
            return (T) new OutletViewModel(application,
                    new FeaturedOutletsLoader(cashInApi, new OutletMapper(new ProductDtoMapper())),
                    new OutletCategoriesLoader(cashInApi),
                    new CategoryOutletsLoader(outlets),
                    new DeliveryTimeSource(cashOutApi,
                    new DeliveryTimeMapper()),
                    new DeliveryTimeSource(cashOutApi,
                    new DeliveryTimeMapper()),
                    new AsideListLoader(asidesApi, new AsideMapper(htmlMapper), "cash_in"),
                    new PayinOutletDetailsUseCase(outletApi,
                    new OutletMapper(new ProductDtoMapper())));
        } else if (modelClass == OutletListViewModel.class) {
            // OutletListViewModel gets a single use case that wraps the CashInApi, an outlet
            // mapper and its own DeliveryTimeSource.
            return (T) new OutletListViewModel(application,
                    new OutletListUseCase(cashInApi,
                            new OutletMapper(new ProductDtoMapper()),
                            new DeliveryTimeSource(cashOutApi,
                                    new DeliveryTimeMapper())));
        }

        // Unsupported classes throw a RuntimeException naming the class instead of being passed to
        // the parent factory.
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }
}
