package app.order.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.account.BuyOrder;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.mapper.OrderMapper;
import app.cashout.mapper.SettlementMapper;
import app.cashout.sources.OrderModel;
import app.di.AppModule;
import app.identity.DeviceIdHolder;
import app.model.outlet.Outlet;
import app.order.api.OrderApi;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.MainApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.Map;

/** Cash in: BuyOrderSentActivity's tasks create a buy order at an outlet, and marking it paid credits the peso wallet. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CashInOrderTest extends StandInBackend {
    /** Runs the task as the activity does and returns the order it got, or the error it reported. */
    static Result run(app.base.task.BaseRequest<OrderModel> task) throws InterruptedException {
        final Result[] result = new Result[1];
        task.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<OrderModel>() {
            @Override
            public void onSuccess(Result.SuccessResult<OrderModel> success) {
                result[0] = success;
            }

            @Override
            public void onError(Result.ErrorResult error) {
                result[0] = error;
            }
        });
        return await(() -> result[0]);
    }

    @Test
    public void buyOrderIsCreatedAndPaymentCreditsTheWallet() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        AppModule module = app.getAppModule();
        OrderApi api = module.buildApiRetrofit(module.networkModule).create(OrderApi.class);
        OrderMapper mapper = new OrderMapper(new SettlementMapper());

        BuyOrder order = new BuyOrder();
        order.orderType = "PBTC";
        order.currency = "PHP";
        order.currencyAmount = "500";
        order.paymentMethodInfo = new Outlet();
        order.paymentMethodInfo.id = "seven_eleven";
        order.targetAccountId = backend.store.account(demo, "PBTC").address;
        OrderRefreshTask create = new OrderRefreshTask(api, mapper, new DeviceIdHolder());
        create.setParams(order.buildParams(5));
        Result created = run(create);
        assertNotNull("no answer to the buy order", created);
        assertEquals(Result.SuccessResult.class, created.getClass());
        ((Result.SuccessResult<OrderModel>) created).value.copyToEntity(order);
        assertEquals("awaiting_payment", order.status);
        Map<String, Object> sent = backend.store.get("orders", order.orderId, demo);
        assertEquals("seven_eleven", sent.get("payment_outlet"));
        assertEquals("500.00", sent.get("currency_amount"));

        // the outlet's payment reference marks it paid: PHP 500 less 7-Eleven's 1% fee reaches the wallet
        OrderLookupTask paid = new OrderLookupTask(api, mapper);
        order.paymentConfirmationCode = "711-REF-1";
        paid.orderId = order.orderId;
        paid.params = order.buildParams(1);
        assertEquals(Result.SuccessResult.class, run(paid).getClass());
        assertEquals(0, new BigDecimal("5495").compareTo(backend.store.account(demo, "PBTC").balance));

        // below the outlet's PHP 100 minimum the server refuses and the task reports the error
        order.currencyAmount = "50";
        create.setParams(order.buildParams(5));
        assertEquals(Result.ErrorResult.class, run(create).getClass());
    }
}
