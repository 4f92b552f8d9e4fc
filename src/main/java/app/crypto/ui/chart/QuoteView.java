/*
 * Declares the chart screen's view: display calls for the series, price, coin, latest quote,
 * loading, error and empty states, plus alert switch control. Through ListenerRegistry it accepts
 * a QuoteViewListener, which reports user actions such as refresh, retry, buy, sell and alert
 * toggling back to the screen's controller.
 */
package app.crypto.ui.chart;

import com.braletix.coinsapp.services.crypto.network.dto.Quote;

import app.coin.model.Coin;
import app.ui.card.ListenerRegistry;

import java.math.BigDecimal;
import java.util.List;

public interface QuoteView extends ListenerRegistry<QuoteView.QuoteViewListener> {

    void showQuotes(List<Quote> quotes);

    void showPrice(BigDecimal changeAverage);

    void setAlertEnabled(boolean enabled);

    void showCoin(Coin coin);

    void showSymbol(String symbol);

    void showQuote(Quote latestQuote);

    void showLoading();

    void hideLoading();

    void showChart();

    void setAlertChecked(boolean checked);

    void showError(String message);

    void showEmpty();

    interface QuoteViewListener {

        void onBack();

        void onSwipeRefresh();

        void onSellClick();

        /**
         * Supplies the coin and the requested state, the same two values
         * ChartViewModel.toggleAlert takes.
         */
        void onToggleAlert(Coin coin, boolean enabled);

        void onRetry();

        void onBuyClick();
    }
}
