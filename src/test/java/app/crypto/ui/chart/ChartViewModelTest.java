/*
 * Exercises ChartViewModel both through DigitalCurrencyChartActivity and directly from
 * ViewModelFactory. The first test opens the BTC chart, waits for the bid and the alert, taps the
 * 1d, 1m and 1y ranges and checks the x-axis span of each, then turns the alert on with its switch
 * and checks the server's alerts table. The second test loads an alert, replaces the saved token
 * and checks that the refused toggle leaves the coin's alert at zero enabled and stores nothing
 * for that user.
 */
package app.crypto.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.coin.model.Coin;
import app.crypto.ui.ViewModelFactory;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartActivity;
import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartViewUiImpl;

import com.github.mikephil.charting.data.LineData;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Follow crypto prices: the price chart shows the server's market, each range over its own span, and sets a price
 * alert from its switch.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChartViewModelTest extends StandInBackend {
    /** The view model as DigitalCurrencyChartActivity gets it, for BTC, with the user signed in as the app saves a token. */
    private static ChartViewModel chart(Store.User user) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Signing in before create means the view model is built after the user's token is saved.
        signIn(user);
        ChartViewModel viewModel = new ViewModelFactory(app).create(ChartViewModel.class);
        viewModel.setCoin(Coin.forSymbol("BTC"));
        return viewModel;
    }

    /** Idles the main looper until the view model reports one of the given events. */
    private static void await(ChartViewModel viewModel, ChartViewModel.ChartEvent... events) throws InterruptedException {
        // The status is matched against any of the given events, so a caller can wait on a success
        // and a failure at once and then assert which one came.
        await(() -> viewModel.getState().getValue() != null && Arrays.asList(events).contains(viewModel.getState().getValue().status) ? true : null);
    }

    @Test
    public void chartShowsServerMarketAndSetsPriceAlert() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DigitalCurrencyChartActivity.class);
        open.putExtra("currency", Coin.forSymbol("BTC"));
        DigitalCurrencyChartActivity chart = Robolectric.buildActivity(DigitalCurrencyChartActivity.class, open).setup().get();
        ChartViewModel viewModel = chart.viewModel;
        // Waits for both the bid and the coin's alert, since both are read just below.
        await(() -> viewModel.bidState.getValue() != null && viewModel.selectedCoin.alert != null ? true : null);
        // compareTo returning 0 checks an equal numeric value, so a difference in scale alone does
        // not fail the match.
        assertEquals(0, backend.store.rate("BTC", false).compareTo(viewModel.bidState.getValue()));
        assertEquals("BTC-PHP", viewModel.selectedCoin.alert.getSymbol());

        DigitalCurrencyChartViewUiImpl screen = (DigitalCurrencyChartViewUiImpl) chart.viewUi;
        // each range tapped shows its own span of prices: a day, a month, a year (in minutes on the chart)
        for (String[] range : new String[][]{{"1d", "1"}, {"1m", "30"}, {"1y", "365"}}) {
            tap(chart, range[0]);
            // A range's span in minutes: 1m is 30 days, which is 43,200 minutes.
            long span = TimeUnit.DAYS.toMinutes(Long.parseLong(range[1]));
            assertNotNull(range[0], await(() -> {
                LineData data = screen.quoteAdapter.chart.getData();
                // The tolerance is a fiftieth of the span plus an hour: for 1d (1,440 minutes)
                // that is 28 + 60 = 88 minutes, for 1y (525,600) it is 10,512 + 60.
                return data != null && Math.abs(data.getXMax() - data.getXMin() - span) <= span / 50 + 60 ? true : null;
            }));
        }
        assertEquals("price alerts are off in the app's config", View.VISIBLE, screen.priceAlertContainer.getVisibility());
        assertFalse(screen.priceAlertSwitch.isChecked());
        screen.priceAlertSwitch.performClick();
        // Waiting on either outcome lets a failed toggle end the wait so the assertion below
        // reports it instead of a timeout.
        await(viewModel, ChartViewModel.ChartEvent.TOGGLE_ALERT_SUCCESS, ChartViewModel.ChartEvent.TOGGLE_ALERT_FAILED);

        assertEquals(ChartViewModel.ChartEvent.TOGGLE_ALERT_SUCCESS, viewModel.getState().getValue().status);
        assertTrue(screen.priceAlertSwitch.isChecked());
        assertEquals(1, viewModel.selectedCoin.alert.getEnabledAlerts());
        assertTrue("server holds no alert", backend.store.table("alerts").containsKey(demo.id + ":BTC-PHP"));
    }

    @Test
    public void alertRefusedWithoutSignInLeavesCoinAlertAlone() throws InterruptedException {
        Store.User friend = backend.store.findUser("friend@wallet.example");
        // chart signs the friend in; the alert is loaded first so the toggle below starts from a
        // loaded alert.
        ChartViewModel viewModel = chart(friend);
        viewModel.loadAlert();
        await(viewModel, ChartViewModel.ChartEvent.LOAD_ALERT_SUCCESS, ChartViewModel.ChartEvent.LOAD_ALERT_FAILED);
        assertNotNull("no alert for BTC-PHP", viewModel.selectedCoin.alert);

        ((MainApplication) RuntimeEnvironment.getApplication()).getClientFactory().networkModule.saveToken("revoked");
        viewModel.toggleAlert(viewModel.selectedCoin, true);
        await(viewModel, ChartViewModel.ChartEvent.TOGGLE_ALERT_SUCCESS, ChartViewModel.ChartEvent.TOGGLE_ALERT_FAILED);

        assertEquals(ChartViewModel.ChartEvent.TOGGLE_ALERT_FAILED, viewModel.getState().getValue().status);
        // The enabled count is still 0 after the refusal.
        assertEquals(0, viewModel.selectedCoin.alert.getEnabledAlerts());
        // No key in the alerts table starts with the friend's id, so nothing was stored for any
        // symbol.
        assertTrue(backend.store.table("alerts").keySet().stream().noneMatch(k -> k.startsWith(friend.id + ":")));
    }
}
