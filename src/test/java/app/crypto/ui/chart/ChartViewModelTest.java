package app.crypto.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.coin.model.Coin;
import app.crypto.ui.ViewModelFactory;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.MainApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Follow crypto prices: the price chart's view model loads the server's markets and sets a price alert. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChartViewModelTest extends StandInBackend {
    /** The view model as DigitalCurrencyChartActivity gets it, for BTC, with the user signed in as the app saves a token. */
    private static ChartViewModel chart(Store.User user) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        signIn(user);
        ChartViewModel viewModel = new ViewModelFactory(app).create(ChartViewModel.class);
        viewModel.setCoin(Coin.forSymbol("BTC"));
        return viewModel;
    }

    /** Idles the main looper until the view model reports one of the given events. */
    private static void await(ChartViewModel viewModel, ChartViewModel.ChartEvent... events) throws InterruptedException {
        await(() -> viewModel.getState().getValue() != null && Arrays.asList(events).contains(viewModel.getState().getValue().status) ? true : null);
    }

    @Test
    public void loadsServerMarketsAndEnablesPriceAlert() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        ChartViewModel viewModel = chart(demo);

        viewModel.loadMarketQuotes();
        await(viewModel, ChartViewModel.ChartEvent.GET_MARKET_QUOTES_SUCCESS, ChartViewModel.ChartEvent.GET_MARKET_QUOTES_FAILED);
        assertEquals(ChartViewModel.ChartEvent.GET_MARKET_QUOTES_SUCCESS, viewModel.getState().getValue().status);
        assertEquals(0, backend.store.rate("BTC", false).compareTo(viewModel.bidState.getValue()));

        viewModel.loadAlert();
        await(viewModel, ChartViewModel.ChartEvent.LOAD_ALERT_SUCCESS, ChartViewModel.ChartEvent.LOAD_ALERT_FAILED);
        assertNotNull("no alert for BTC-PHP", viewModel.selectedCoin.alert);
        assertEquals("BTC-PHP", viewModel.selectedCoin.alert.getSymbol());
        assertEquals(0, viewModel.selectedCoin.alert.getEnabledAlerts());

        viewModel.toggleAlert(viewModel.selectedCoin, true);
        await(viewModel, ChartViewModel.ChartEvent.TOGGLE_ALERT_SUCCESS, ChartViewModel.ChartEvent.TOGGLE_ALERT_FAILED);
        assertEquals(ChartViewModel.ChartEvent.TOGGLE_ALERT_SUCCESS, viewModel.getState().getValue().status);
        assertEquals(1, viewModel.selectedCoin.alert.getEnabledAlerts());
        assertTrue("server holds no alert", backend.store.table("alerts").containsKey(demo.id + ":BTC-PHP"));
    }

    @Test
    public void alertRefusedWithoutSignInLeavesCoinAlertAlone() throws InterruptedException {
        Store.User friend = backend.store.findUser("friend@wallet.example");
        ChartViewModel viewModel = chart(friend);
        viewModel.loadAlert();
        await(viewModel, ChartViewModel.ChartEvent.LOAD_ALERT_SUCCESS, ChartViewModel.ChartEvent.LOAD_ALERT_FAILED);
        assertNotNull("no alert for BTC-PHP", viewModel.selectedCoin.alert);

        ((MainApplication) RuntimeEnvironment.getApplication()).getClientFactory().networkModule.saveToken("revoked");
        viewModel.toggleAlert(viewModel.selectedCoin, true);
        await(viewModel, ChartViewModel.ChartEvent.TOGGLE_ALERT_SUCCESS, ChartViewModel.ChartEvent.TOGGLE_ALERT_FAILED);

        assertEquals(ChartViewModel.ChartEvent.TOGGLE_ALERT_FAILED, viewModel.getState().getValue().status);
        assertEquals(0, viewModel.selectedCoin.alert.getEnabledAlerts());
        assertTrue(backend.store.table("alerts").keySet().stream().noneMatch(k -> k.startsWith(friend.id + ":")));
    }
}
