/*
 * Creates the view models of the cash-out and outlet screens from the application's client
 * factory. Each create call casts the application to MainApplication, fetches four API clients and
 * builds three shared helpers before choosing a branch by exact class match. Each branch then
 * wires up new use cases, mappers and sources, so two created view models never share a dependency
 * object. A class outside the seven branches ends in a RuntimeException.
 */
package app.outlet.viewmodel;

import android.app.Application;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.auth.tasks.ItemRemover;
import app.auth.tasks.TfaSubmitTask;
import app.auth3.TfaTypeParser;
import app.mission.api.TfaApi;
import app.identity.DeviceIdHolder;
import app.model.outlet.FeeSchedule;
import app.di.AppModule;
import app.wallet.account.CryptoWalletsUseCase;
import app.wallet.account.WalletCreator;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;
import app.wallet.loaders.MarketQuotesLoader;
import app.wallet.loaders.MarketQuotesPager;
import app.cashout.network.CashOutApi;
import app.cashout.sources.CategorySource;
import app.cashout.sources.DeliveryTimeSource;
import app.cashout.sources.FeeSource;
import app.cashout.sources.LoadOutletCategoriesUseCase;
import app.cashout.sources.LoadOutletCategoryUseCase;
import app.cashout.sources.LoadOutletsUseCase;
import app.cashout.sources.LoadPaymentAccountsUseCase;
import app.cashout.sources.LoadPaymentOutletsUseCase;
import app.cashout.sources.OutletLoader;
import app.cashout.sources.OutletSource;
import app.cashout.sources.PollSellOrderUseCase;
import app.cashout.sources.SellOrderUseCase;
import app.cashout.sources.ValidateActivityUseCase;
import app.cashout.mapper.DeliveryTimeMapper;
import app.cashout.mapper.FeeMapper;
import app.cashout.mapper.OrderMapper;
import app.cashout.mapper.PaymentAccountMapper;
import app.cashout.mapper.SettlementMapper;
import app.cashout.enteramount.CashoutAmountSource;
import app.cashout.enteramount.CashoutEnterAmountViewModel;
import app.cashout.presentation.CashoutViewModel;
import app.cashout.details.callbacks.CashOutViewModel;
import app.cashout.listing.CashOutListingViewModel;
import app.cashout.listing.CashOutLegacyListingViewModel;
import app.transfers.api.TransferApi;
import app.transfers.create.CreateTransferLoader;
import app.transfers.mapping.TransferMapper;
import app.tfa.MfaTransferFlag;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.mapper.OutletMapper;
import app.pelbetec.mapper.ProductDtoMapper;
import app.crypto.api.CryptoApi;

public class OutletViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    /**
     * Public and non-final; create reads it on every call, so replacing it changes where later
     * view models get their clients.
     */
    public Application application;


    public OutletViewModelFactory(Application application) {
        super(application);

        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // Throws ClassCastException if the application given to the constructor is not a
        // MainApplication.
        MainApplication app = (MainApplication) application;

        // The declared type of each variable, not the getter's name, tells which API client it
        // holds for the branches below.
        WalletApi walletApi = app.getClientFactory().getAssetService();
        CashOutApi cashOutApi = app.getClientFactory().getArticleService();
        OutletApi outletApi = app.getClientFactory().getNotificationService();
        CryptoApi marketApi = app.getClientFactory().getSearchService();

        // loader, screenLoader and itemLoader are built on every call, but only the
        // CashoutEnterAmountViewModel branch passes them on.
        OutletLoader loader = new OutletLoader(
                new CryptoWalletsUseCase(walletApi, new AccountMapper()),
                new FeeSource(cashOutApi, new FeeMapper()),
                new DeliveryTimeSource(cashOutApi, new DeliveryTimeMapper()),
                new LoadOutletCategoryUseCase(cashOutApi)
        );

        ValidateActivityUseCase screenLoader = new ValidateActivityUseCase(cashOutApi);

        OutletDetailsUseCase itemLoader = new OutletDetailsUseCase(
                outletApi,
                new OutletMapper(new ProductDtoMapper()));

        // Classes are compared with ==, so a subclass of a listed view model matches no branch and
        // reaches the exception at the end.
        if (modelClass == CashoutEnterAmountViewModel.class) {
            return (T) new CashoutEnterAmountViewModel(
                    application,
                    loader,
                    screenLoader,
                    itemLoader,
                    new CashoutAmountSource(),
                    new WalletCreator(walletApi, new AccountMapper()),
                    new FeeSchedule()
            );
        } else if (modelClass == CashoutViewModel.class) {
            // The TfaApi client is fetched only in the three branches that build ItemRemover and
            // TfaSubmitTask; within a branch both share one instance.
            TfaApi tfaApi = app.getClientFactory().getTicketService();

            return (T) new CashoutViewModel(
                    application,
                    new ItemRemover(tfaApi),
                    new TfaSubmitTask(tfaApi),
                    app.getClientFactory().networkModule,
                    new SellOrderUseCase(cashOutApi, new OrderMapper(new SettlementMapper()), new DeviceIdHolder()),
                    new TfaTypeParser()
            );
        } else if (modelClass == OutletViewModel.class) {
            // Built separately and handed to LoadOutletCategoriesUseCase, which
            // OutletCategoriesCallback later feeds with the category list before subscribing.
            LoadOutletsUseCase outlets = new LoadOutletsUseCase(
                    cashOutApi,
                    new OutletMapper(new ProductDtoMapper()));

            // Two distinct DeliveryTimeSource objects go to the primary and secondary item loads,
            // as OutletViewModel requires, because each gets its own ids before subscribing.
            return (T) new OutletViewModel(
                    application,
                    new OutletSource(cashOutApi,
                            new OutletMapper(new ProductDtoMapper())),
                    new CategorySource(cashOutApi),
                    new LoadOutletCategoriesUseCase(outlets),
                    new DeliveryTimeSource(cashOutApi, new DeliveryTimeMapper()),
                    new DeliveryTimeSource(cashOutApi, new DeliveryTimeMapper()),
                    new LoadPaymentAccountsUseCase(cashOutApi,
                            new PaymentAccountMapper())
            );
        } else if (modelClass == CashOutListingViewModel.class) {
            return (T) new CashOutListingViewModel(
                    application,
                    new LoadPaymentOutletsUseCase(
                            cashOutApi,
                            new OutletMapper(new ProductDtoMapper()),
                            new DeliveryTimeSource(cashOutApi, new DeliveryTimeMapper())
                    )
            );
        } else if (modelClass == CashOutLegacyListingViewModel.class) {
            return (T) new CashOutLegacyListingViewModel(
                    application,
                    new LoadPaymentAccountsUseCase(
                            cashOutApi,
                            new PaymentAccountMapper()
                    )
            );
        } else if (modelClass == cashout.crypto.confirm.CashoutViewModel.class) {
            // The fully qualified name separates this view model from the imported
            // CashoutViewModel handled by the earlier branch.
            TfaApi tfaApi = app.getClientFactory().getTicketService();

            app.getClientFactory().getNotificationService();

            AppModule module = app.getClientFactory();

            // Unlike the other clients, TransferApi comes from a Retrofit instance built here from
            // the module and its network module, then turned into the interface by Retrofit's
            // create.
            TransferApi transferApi = module.buildApiRetrofit(module.networkModule).create(TransferApi.class);

            // ItemRemover and TfaSubmitTask share tfaApi, while every DeviceIdHolder, mapper and
            // use case passed here is a new object.
            return (T) new cashout.crypto.confirm.CashoutViewModel(
                    application,
                    new ItemRemover(tfaApi),
                    new TfaSubmitTask(tfaApi),
                    new SellOrderUseCase(cashOutApi, new OrderMapper(new SettlementMapper()), new DeviceIdHolder()),
                    new OutletDetailsUseCase(
                            outletApi,
                            new OutletMapper(new ProductDtoMapper())),
                    app.getClientFactory().networkModule,
                    new TfaTypeParser(),
                    new CreateTransferLoader(new DeviceIdHolder(), transferApi, new TransferMapper(), new MfaTransferFlag())
            );

        } else if (modelClass == CashOutViewModel.class) {
            // CashOutViewModel differs from CashoutViewModel only in letter case; the two are
            // imported from different packages.
            TfaApi tfaApi = app.getClientFactory().getTicketService();

            // MarketQuotesLoader and MarketQuotesPager share the same marketApi client, and the
            // sell-order and poll use cases each get their own OrderMapper.
            return (T) new CashOutViewModel(
                    application,
                    new ItemRemover(tfaApi),
                    new TfaSubmitTask(tfaApi),
                    app.getClientFactory().networkModule,
                    new CryptoWalletsUseCase(walletApi, new AccountMapper()),
                    new SellOrderUseCase(cashOutApi, new OrderMapper(new SettlementMapper()), new DeviceIdHolder()),
                    new MarketQuotesLoader(marketApi),
                    new MarketQuotesPager(marketApi),
                    new PollSellOrderUseCase(cashOutApi, new OrderMapper(new SettlementMapper())),
                    new OutletDetailsUseCase(outletApi, new OutletMapper(new ProductDtoMapper())),
                    new TfaTypeParser());
        }

        // Reached for any class no branch matched; the message names that class.
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }

}
