/*
 * Builds view models for the crypto screens by wiring each one to its loaders. The network
 * services come from the application's client factory, so the Application passed in must be a
 * MainApplication or the cast fails. A CryptoApi instance is shared by all loaders of one view
 * model, and each create call builds fresh loaders, so view models never share loader state.
 * Requesting a class the factory does not handle throws.
 */
package app.crypto.ui;

import android.app.Application;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.auth.tasks.AsideSummaryLoader;
import app.crypto.CryptoInfoRepository;
import app.crypto.api.CryptoApi;
import app.crypto.articles.pager.ArticlesViewModel;
import app.crypto.market.CryptoMarketViewModel;
import app.crypto.ui.chart.AlertViewModel;
import app.crypto.ui.chart.ChartViewModel;
import app.mapper.AsideCategoryMapper;
import app.mapper.AsideMapper;
import app.mapper.AsideSummaryMapper;
import app.mission.api.AsidesApi;
import app.wallet.account.CryptoWalletsUseCase;
import app.wallet.account.WalletCreator;
import app.wallet.loaders.AlertsLoader;
import app.wallet.loaders.CoinListLoader;
import app.wallet.loaders.FeesLoader;
import app.wallet.loaders.LatestQuoteLoader;
import app.wallet.loaders.MarketQuotesLoader;
import app.wallet.loaders.PercentChangeLoader;
import app.wallet.loaders.ProductLoader;
import app.wallet.loaders.QuotesLoader;
import app.wallet.loaders.SymbolAlertsLoader;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;

public class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public ViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * A new AsideMapper is built on every call, even for view models that do not use it.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        AsideMapper asideMapper = new AsideMapper(application.getResources());

        // The market view model gets the aside summary loader plus loaders for the coin list,
        // market quotes, alerts and fees, all built on the same CryptoApi.
        if (modelClass == CryptoMarketViewModel.class) {
            AsidesApi asidesApiMock = ((MainApplication) application).getClientFactory().getSupportService();
            CryptoApi cryptoApiMock = ((MainApplication) application).getClientFactory().getSearchService();
            // CoinListLoader combines quote history, the latest quote and local coin info;
            // AlertsLoader wraps a SymbolAlertsLoader on the same API.
            return (T) new CryptoMarketViewModel(application, new AsideSummaryLoader(asidesApiMock, new AsideSummaryMapper(new AsideCategoryMapper(), asideMapper)),
                    new CoinListLoader(new QuotesLoader(cryptoApiMock), new LatestQuoteLoader(cryptoApiMock),
                            new CryptoInfoRepository(application)), new MarketQuotesLoader(cryptoApiMock),
                    new AlertsLoader(new SymbolAlertsLoader(cryptoApiMock)), new FeesLoader(cryptoApiMock));
        }
        // The articles screen needs only the aside summary loader, which reads from the support
        // service.
        if (modelClass == ArticlesViewModel.class) {
            AsidesApi asidesApiMock = ((MainApplication) application).getClientFactory().getSupportService();
            return (T) new ArticlesViewModel(application, new AsideSummaryLoader(asidesApiMock, new AsideSummaryMapper(new AsideCategoryMapper(), asideMapper)));
        }

        // The argument order must match ChartViewModel's constructor: FeesLoader fills
        // toggleRepository and SymbolAlertsLoader fills alertListRepository, so swapping the last
        // two breaks alert toggling.
        if (modelClass == ChartViewModel.class) {
            CryptoApi cryptoApiMock = ((MainApplication) application).getClientFactory().getSearchService();
            WalletApi walletApi = ((MainApplication) application).getClientFactory().getAssetService();
            return (T) new ChartViewModel(application, new QuotesLoader(cryptoApiMock), new MarketQuotesLoader(cryptoApiMock),
                    new CryptoWalletsUseCase(walletApi, new AccountMapper()), new PercentChangeLoader(), new ProductLoader(),
                    new LatestQuoteLoader(cryptoApiMock), new FeesLoader(cryptoApiMock), new SymbolAlertsLoader(cryptoApiMock));
        }

        // Only a WalletCreator backed by the asset service is passed, with its own AccountMapper.
        if (modelClass == AlertViewModel.class) {
            WalletApi walletApi = ((MainApplication) application).getClientFactory().getAssetService();
            return (T) new AlertViewModel(application, new WalletCreator(walletApi, new AccountMapper()));
        }

        // Any other class fails at creation with its name in the message, so each new view model
        // needs its own branch above.
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }
}
