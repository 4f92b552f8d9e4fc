/*
 * Builds the two view models used by the pelbeTec screens. Each create call builds a new
 * PelbeTecApi from the application's AppModule, fetches three more API clients, and builds fresh
 * mappers and a FeeSchedule. Only then does it wire the loaders for the requested class. Any other
 * class throws RuntimeException. The application must be a MainApplication.
 */
package app.pelbetec.viewmodel;

import android.app.Application;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.di.AppModule;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.cashout.network.CashOutApi;
import app.cashout.mapper.FeeMapper;
import app.cashout.sources.FeeSource;
import app.coins.pelbetec.api.PelbeTecApi;
import app.coins.pelbetec.featured.FeaturedGamesLoader;
import app.coins.pelbetec.featured.FeaturedGamesSearchLoader;
import app.coins.pelbetec.featured.PelbeTecLoader;
import app.coins.pelbetec.featured.OutletsLoader;
import app.pelbetec.mapper.GameDtoMapper;
import app.pelbetec.mapper.ProductDtoMapper;
import app.pelbetec.view.denomination.DenominationViewModel;
import app.pelbetec.view.featured.FeaturedGamesViewModel;
import app.auth.tasks.AsideListLoader;
import app.mapper.AsideMapper;
import app.mapper.OutletMapper;
import app.mission.api.AsidesApi;
import app.model.outlet.FeeSchedule;

public class PelbeTecViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public PelbeTecViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // The cast throws ClassCastException if the application is not a MainApplication.
        AppModule appModule = ((MainApplication) application).getClientFactory();
        // A Retrofit instance is built on every create call, including calls for view models that
        // never use PelbeTecApi.
        PelbeTecApi pelbeTecApi = appModule
                .buildApiRetrofit(appModule.networkModule)
                .create(PelbeTecApi.class);

        // These getters return the OutletApi, CashOutApi and AsidesApi clients from the same
        // AppModule.
        OutletApi outletApi = ((MainApplication) application).getClientFactory().getNotificationService();
        CashOutApi cashOutApi = ((MainApplication) application).getClientFactory().getArticleService();
        AsidesApi asidesApi = ((MainApplication) application).getClientFactory().getSupportService();

        GameDtoMapper gameDtoMapper = new GameDtoMapper();
        ProductDtoMapper productDtoMapper = new ProductDtoMapper();
        // OutletMapper is built on ProductDtoMapper, and both view-model branches share this
        // OutletMapper.
        OutletMapper outletMapper = new OutletMapper(productDtoMapper);
        FeeMapper feeMapper = new FeeMapper();
        FeeSchedule feeSchedule = new FeeSchedule();

        // Classes are compared with ==, so a subclass of either view model falls through to the
        // exception.
        if (modelClass == DenominationViewModel.class) {
            OutletDetailsUseCase outletsUseCase = new OutletDetailsUseCase(outletApi, outletMapper);
            FeeSource feesUseCase = new FeeSource(cashOutApi, feeMapper);
            // PelbeTecLoader combines outlet details, fees from CashOutApi and the FeeSchedule
            // built above.
            PelbeTecLoader denominationUseCase = new PelbeTecLoader(outletsUseCase, feesUseCase, feeSchedule);
            // The unchecked cast holds because modelClass has just been matched exactly.
            return (T) new DenominationViewModel(application, denominationUseCase);
        } else if (modelClass == FeaturedGamesViewModel.class) {
            AsideMapper asideMapper = new AsideMapper(application.getResources());
            FeaturedGamesSearchLoader featuredGamesSearchLoader = new FeaturedGamesSearchLoader(pelbeTecApi, gameDtoMapper);
            // Two different AsideMapper classes are used here: app.mapper.AsideMapper is wrapped
            // in app.aside.AsideMapper. The "game_credits" key is passed to the aside list loader.
            AsideListLoader asideListLoader = new AsideListLoader(asidesApi, new app.aside.AsideMapper(asideMapper), "game_credits");
            FeaturedGamesLoader featuredGamesUseCase = new FeaturedGamesLoader(pelbeTecApi, gameDtoMapper, asideListLoader);
            // This OutletsLoader reads from CashOutApi, whereas the denomination branch reads
            // outlet details from OutletApi.
            OutletsLoader outletsUseCase = new OutletsLoader(cashOutApi, outletMapper);
            return (T) new FeaturedGamesViewModel(application, featuredGamesSearchLoader, featuredGamesUseCase, outletsUseCase);
        } else {
            throw new RuntimeException("ViewModel not defined: " + modelClass);
        }
    }
}
