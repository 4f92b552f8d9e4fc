package app.wallet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.di.AppModule;
import app.mobile.core.account.AppSession;
import app.wallet.config2.WalletConfigFactory;
import app.wallet.mapper.AccountMapper;
import backend.StandInBackend;

import com.braletix.coinsapp.MainApplication;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** After log-in, the home screen's wallet loader shows the peso and crypto balances the server holds. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MarketQuoteLoaderTest extends StandInBackend {
    @Test
    public void loggedInUserSeesTheServerBalances() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // the session as the log-in's verify step leaves it
        String token = backend.store.issueToken(backend.store.findUser("demo@wallet.example"));
        AppSession.getInstance().saveLogin(app, token, "demo@wallet.example");

        // built as WalletsFragment builds its feed loader
        AppModule dependencies = ((MainApplication) app).getClientFactory();
        CryptoAccountsUseCase accounts = new CryptoAccountsUseCase(dependencies.getAssetService(), new AccountMapper(),
                new WalletConfigFactory(new CryptoInfoRepository(app), new CryptoDisclaimerFactory(app.getResources())));
        MarketQuoteLoader loader = new MarketQuoteLoader(dependencies.getAssetService(), dependencies.getSearchService(),
                new AccountMapper(), accounts);
        loader.setForceRefresh(true);
        final AtomicReference<Object> outcome = new AtomicReference<>();
        loader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<Wallet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<Wallet>> result) {
                        outcome.set(result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        outcome.set(error.getMessage());
                    }
                });
        await(outcome::get);

        assertTrue("the loader gave no wallets: " + outcome.get(), outcome.get() instanceof List);
        wallet.util.WalletUtils.saveWallets(app, (List<Wallet>) outcome.get());
        assertEquals(0, new BigDecimal("5000").compareTo(AppSession.getInstance().getWallet("PHP").balance));
        assertEquals(0, new BigDecimal("0.01").compareTo(AppSession.getInstance().getWallet("BTC").balance));
    }
}
