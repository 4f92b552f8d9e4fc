/*
 * Builds PaymentViewModel together with everything it depends on. It casts the Application to
 * MainApplication and takes the API services from its client factory. OrderApi is obtained by
 * calling create on what buildApiRetrofit returns for the factory's networkModule. Each task is
 * then wired with its API and mapper chain, and a request for any other class throws
 * RuntimeException.
 */
package app.wallet.payment;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.MainApplication;

import app.mapper.OutletMapper;
import app.auth.tasks.RemoteServiceTask;
import app.order.task.BuyOrderFetchTask;
import app.order.task.SellOrderTask;
import app.wallet.network.PaymentApi;
import app.cashout.network.CashOutApi;
import app.cashout.sources.PollSellOrderUseCase;
import app.cashout.mapper.OrderMapper;
import app.cashout.mapper.SettlementMapper;
import app.pelbetec.mapper.ProductDtoMapper;
import app.order.api.OrderApi;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.wallet.account.WalletAddressLoader;
import app.support.ticket.TicketFieldsRepository;
import app.receipt.ReceiptFactory;
import app.di.AppModule;

public class PaymentViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public PaymentViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // These services are fetched before the class check, so they are requested even when an
        // unsupported class is asked for.
        CashOutApi cashOutApi = ((MainApplication) application)
                .getClientFactory()
                .getArticleService();
        OutletApi outletApi = ((MainApplication) application)
                .getClientFactory()
                .getNotificationService();

        AppModule clientFactory = ((MainApplication) application).getClientFactory();
        // OrderApi is obtained anew on every create call instead of being taken from a ready
        // getter.
        OrderApi orderApi = clientFactory.buildApiRetrofit(clientFactory.networkModule)
                .create(OrderApi.class);
        PaymentApi paymentApi = ((MainApplication) application).getClientFactory().getWalletService();

        PaymentViewModel viewModel;

        // The comparison is by exact class, so a subclass of PaymentViewModel is not accepted.
        if (modelClass == PaymentViewModel.class) {
            // Each order task gets its own OrderMapper and SettlementMapper instances. The
            // favorite task is not passed, because PaymentViewModel builds it itself.
            viewModel = new PaymentViewModel(application,
                    new OutletDetailsUseCase(outletApi,
                            new OutletMapper(new ProductDtoMapper())),
                    new PollSellOrderUseCase(cashOutApi,
                            new OrderMapper(new SettlementMapper())),
                    new RemoteServiceTask(new ReceiptFactory()),
                    new SellOrderTask(orderApi, new OrderMapper(new SettlementMapper())),
                    new BuyOrderFetchTask(orderApi, new OrderMapper(new SettlementMapper())),
                    new WalletAddressLoader(paymentApi),
                    new TicketFieldsRepository(application)
            );
        } else {
            throw new RuntimeException("ViewModel not defined: " + modelClass);
        }

        // The unchecked cast holds, because this line is reached only when modelClass equals
        // PaymentViewModel.class.
        return (T) viewModel;
    }
}
