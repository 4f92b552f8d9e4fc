package app.wallet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.account.ExchangeRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.identity.DeviceIdHolder;
import app.wallet.mapper.ExchangeMapper;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.MainApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Convert: demo converts pesos to BTC through the exchange use case as ConvertActivity does. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CryptoExchangeUseCaseTest extends StandInBackend {
    @Test
    public void pesoToBtcMovesBothBalances() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        Store.Account peso = backend.store.account(demo, "PBTC");
        Store.Account btc = backend.store.account(demo, "BTC");
        BigDecimal pesoBefore = peso.balance;
        BigDecimal btcBefore = btc.balance;

        ExchangeRequest request = new ExchangeRequest();
        request.sourceAccount = peso.id;
        request.targetAccount = btc.id;
        request.rate = "3450000.00";
        request.sourceAmount = "3450";
        request.targetAmount = "0.001";
        CryptoExchangeUseCase useCase = new CryptoExchangeUseCase(app.getClientFactory().getAssetService(), new ExchangeMapper(), new DeviceIdHolder());
        useCase.queryParams = request.toParams();

        final AtomicReference<Object> outcome = new AtomicReference<>();
        useCase.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<ExchangeRequest>() {
            @Override
            public void onSuccess(Result.SuccessResult<ExchangeRequest> result) {
                outcome.set(result.value);
            }

            @Override
            public void onError(Result.ErrorResult result) {
                outcome.set(result.getMessage());
            }
        });
        await(outcome::get);

        assertTrue("conversion failed: " + outcome.get(), outcome.get() instanceof ExchangeRequest);
        ExchangeRequest done = (ExchangeRequest) outcome.get();
        assertEquals(peso.id, done.sourceAccount);
        assertEquals(btc.id, done.targetAccount);
        assertEquals(0, new BigDecimal("0.001").compareTo(new BigDecimal(done.targetAmount)));
        assertEquals(0, pesoBefore.subtract(new BigDecimal("3450")).compareTo(peso.balance));
        assertEquals(0, btcBefore.add(new BigDecimal("0.001")).compareTo(btc.balance));
    }
}
