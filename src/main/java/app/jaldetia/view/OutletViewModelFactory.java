/*
 * Builds the network clients and mappers a JaldeTiaViewModel needs and wires them into its use
 * cases. Each create call asks the application's AppModule for the rewards mission, outlet and
 * aside APIs, then builds new mappers and use cases and passes them to the view model constructor.
 * No mapper or use case is kept between calls.
 */
package app.jaldetia.view;

import android.app.Application;

import app.auth.tasks.AsideListLoader;
import app.auth.tasks.GetPhoneTopUpMissionUseCase;
import app.di.AppModule;
import app.pelbetec.mapper.ProductDtoMapper;
import app.mapper.AsideMapper;
import app.mapper.OutletMapper;
import app.mapper.RewardMissionMapper;
import app.mission.api.AsidesApi;
import app.mission.api.RewardMissionApi;
import app.outlet.api2.OutletApi;
import app.outlet.details.GetFavoriteSellOrderUseCase;
import app.outlet.details.GetOutletFromNumberUseCase;
import app.outlet.details.GetOutletsByCountryCodeUseCase;
import app.outlet.details.GetPayoutOutletDetailsUseCase;
import app.outlet.favorite.FavoriteSellOrderMapper;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Only JaldeTiaViewModel is supported; any other class reaches the throw below, even after all the
 * clients and mappers have been built.
 */
public class OutletViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    /**
     * Held so that create can cast it to MainApplication; an Application of any other class makes
     * create fail with a ClassCastException.
     */
    public Application application;

    public OutletViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The rewards mission API and the outlet API below are each created from a Retrofit
        // instance that AppModule builds from its own networkModule.
        AppModule rewardMissionClientFactory = ((MainApplication) application).getClientFactory();
        RewardMissionApi missionApi = rewardMissionClientFactory
                .buildApiRetrofit(rewardMissionClientFactory.networkModule)
                .create(RewardMissionApi.class);

        AppModule clientFactory = ((MainApplication) application).getClientFactory();
        OutletApi outletApi = clientFactory
                .buildApiRetrofit(clientFactory.networkModule)
                .create(OutletApi.class);
        // This one OutletMapper is shared by all four outlet use cases and by the
        // FavoriteSellOrderMapper.
        OutletMapper outletMapper = new OutletMapper(new ProductDtoMapper());

        // The aside API comes from getSupportService rather than buildApiRetrofit, and its mapper
        // reads the application's resources.
        AsidesApi asideApi = ((MainApplication) application).getClientFactory().getSupportService();
        AsideMapper asideMapper = new AsideMapper(application.getResources());
        // The match is exact (==), so a subclass of JaldeTiaViewModel is not accepted. This is also
        // why the unchecked cast to T holds.
        if (modelClass == JaldeTiaViewModel.class) {
            // Two separate GetPayoutOutletDetailsUseCase instances are passed, both built over the
            // same outletApi and outletMapper. The app.mapper AsideMapper is wrapped by
            // app.aside.AsideMapper, which is why that class is written with its full package
            // name.
            return (T) new JaldeTiaViewModel(
                    new GetPhoneTopUpMissionUseCase(missionApi, new RewardMissionMapper()),
                    new GetOutletsByCountryCodeUseCase(outletApi, outletMapper),
                    new GetPayoutOutletDetailsUseCase(outletApi, outletMapper),
                    new GetPayoutOutletDetailsUseCase(outletApi, outletMapper),
                    new GetOutletFromNumberUseCase(outletApi, outletMapper),
                    new GetFavoriteSellOrderUseCase(
                            outletApi,
                            new FavoriteSellOrderMapper(outletMapper)
                    ),
                    new AsideListLoader(
                            asideApi,
                            new app.aside.AsideMapper(asideMapper),
                            "load"
                    )
            );
        }
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }
}
