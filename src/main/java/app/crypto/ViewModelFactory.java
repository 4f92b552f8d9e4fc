/*
 * Creates the two transfer view models for ViewModelProvider and builds each one's full dependency
 * graph by hand. Every create call takes service clients from the application's client factory and
 * builds a fresh TransferApi. It then constructs new use cases, loaders and mappers for the
 * requested class. Any other class is rejected with an exception.
 */
package app.crypto;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.auth.tasks.ItemRemover;
import app.auth.tasks.TfaSubmitTask;
import app.auth3.TfaTypeParser;
import app.cashout.mapper.OrderMapper;
import app.cashout.mapper.SettlementMapper;
import app.cashout.network.CashOutApi;
import app.cashout.sources.PollSellOrderUseCase;
import app.cashout.sources.SellOrderUseCase;
import app.di.AppModule;
import app.pelbetec.mapper.ProductDtoMapper;
import app.identity.DeviceIdHolder;
import app.mapper.OutletMapper;
import app.mission.api.TfaApi;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.tfa.MfaTransferFlag;
import app.transfers.api.TransferApi;
import app.transfers.create.CreateTransferLoader;
import app.transfers.mapping.TransferMapper;
import app.wallet.account.CryptoWalletsUseCase;
import app.crypto.api.CryptoApi;
import app.wallet.loaders.MarketQuotesLoader;
import app.wallet.loaders.MarketQuotesPager;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;

import com.braletix.coinsapp.MainApplication;

public class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    /**
     * Must be a MainApplication, because create casts it to one to reach each service.
     */
    public Application mApplication;

    public ViewModelFactory(@NonNull Application application) {
        super(application);
        mApplication = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Every create call builds all five service clients and a TransferApi before the class
        // check. TransferViewModel needs only tfaApi, searchService and transferApi.
        WalletApi assetService = ((MainApplication) mApplication).getClientFactory().getAssetService();
        CashOutApi articleService = ((MainApplication) mApplication).getClientFactory().getArticleService();
        OutletApi profileService = ((MainApplication) mApplication).getClientFactory().getNotificationService();
        CryptoApi searchService =  ((MainApplication) mApplication).getClientFactory().getSearchService();
        TfaApi tfaApi = ((MainApplication) mApplication).getClientFactory().getTicketService();
        AppModule appModule = ((MainApplication) mApplication).getClientFactory();
        // TransferApi is created from a Retrofit instance built with the module's networkModule,
        // rather than taken from a getter like the other clients.
        TransferApi transferApi   = appModule
                .buildApiRetrofit(appModule.networkModule)
                .create(TransferApi.class);

        // Classes are compared by identity, so a subclass of either view model does not match and
        // ends in the exception below.
        if (modelClass == TransferTfaViewModel.class) {
            // The cast to T holds because modelClass was just matched to this exact class.
            // networkModule is passed as the TokenStorage argument, and each use case gets its own
            // new mapper and DeviceIdHolder instances.
            return (T) new TransferTfaViewModel(mApplication,
                    new ItemRemover(tfaApi),
                    new TfaSubmitTask(tfaApi),
                    ((MainApplication) mApplication).getClientFactory().networkModule,
                    new CryptoWalletsUseCase(assetService, new AccountMapper()),
                    new SellOrderUseCase(articleService, new OrderMapper(new SettlementMapper()), new DeviceIdHolder()),
                    new MarketQuotesLoader(searchService),
                    new MarketQuotesPager(searchService),
                    new PollSellOrderUseCase(articleService, new OrderMapper(new SettlementMapper())),
                    new OutletDetailsUseCase(profileService, new OutletMapper(new ProductDtoMapper())),
                    new TfaTypeParser(),
                    new CreateTransferLoader(new DeviceIdHolder(), transferApi, new TransferMapper(), new MfaTransferFlag()));
        }
        if (modelClass == TransferViewModel.class) {
            return (T) new TransferViewModel(mApplication,
                    new ItemRemover(tfaApi),
                    new TfaSubmitTask(tfaApi),
                    ((MainApplication) mApplication).getClientFactory().networkModule,
                    new TfaTypeParser(),
                    new MarketQuotesLoader(searchService),
                    new CreateTransferLoader(new DeviceIdHolder(), transferApi, new TransferMapper(), new MfaTransferFlag()));
        }
        // Reached for any class not matched above, including classes the base
        // AndroidViewModelFactory could build, because super.create is not called.
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }
}
