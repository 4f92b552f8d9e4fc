/*
 * Shows the price chart screen for one coin passed in the launching intent and connects a
 * QuoteView to a ChartViewModel. The activity is the view's listener: range changes, buy, sell,
 * swipe refresh, retry and alert toggles come in as callbacks and become view-model loads or a
 * launch of the convert screen. Results come back through LiveData observers registered in
 * onCreate, which format the values and push them to the view. coinId holds the stored time range
 * and is shared by refreshAll, onRangeChanged and onRetry. initViews and initListeners must set
 * viewUi and viewModel before onCreate uses them.
 */
package com.braletix.coinsapp.services.crypto.view.charts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.tfa.PriceAlertsConfig;
import app.coin.model.Coin;
import app.crypto.ui.ViewModelFactory;
import app.crypto.ui.chart.ChartViewModel;
import app.crypto.ui.chart.QuoteView;
import app.crypto.chart.PriceHistoryView;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;

import com.braletix.coinsapp.views.ConvertActivity;
import com.braletix.coinsapp.views.PinActivity;
import com.braletix.coinsapp.views.SplashActivity;
import com.google.android.material.snackbar.Snackbar;

import wallet.util.WalletUtils;

import java.text.DecimalFormat;

public class DigitalCurrencyChartActivity
        extends MessageActivity implements PriceHistoryView.RangeChangeListener,
        QuoteView.QuoteViewListener {

    public QuoteView viewUi;
    public ChartViewModel viewModel;

    public Coin currency;
    public PriceAlertsConfig networkChecker;

    public String coinId;

    @Override
    public void initListeners() {
        viewModel = new ViewModelProvider(this,
                new ViewModelFactory(this.getApplication())
        ).get(ChartViewModel.class);
    }

    @Override
    public void initViews() {
        CardFactory cardFactory = getPresenter().getCardFactory();
        getSupportFragmentManager();
        // The view gets the presenter's card factory owner and inflater with no parent container;
        // onCreate later sets its root as the content view.
        viewUi = new DigitalCurrencyChartViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSellClick() {
        WalletUtils.logEvent(this,
                "Price Chart",
                new Pair<String, String>("action", "User Sells Crypto"),
                new Pair<String, String>("currency", currency.symbol));
        openConvertScreen(currency.symbol, "PHP");
    }

    @Override
    public void onRangeChanged(String coinId) {
        // Picking the current range again does nothing; a new range is saved in AppSession so the
        // next onCreate starts from it, and only the quotes are reloaded.
        if (!this.coinId.equals(coinId)) {
            this.coinId = coinId;
            AppSession.getInstance().setTimeRange(this, coinId);
            viewModel.loadQuotes(coinId);
        }
    }

    public final void openConvertScreen(String fromCurrency, String toCurrency) {
        Intent intent = new Intent(this, ConvertActivity.class);

        // The convert screen receives the session PIN and the two currency codes; request code 1
        // is matched in onActivityResult.
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("SOURCE_CURRENCY", fromCurrency);
        intent.putExtra("TARGET_CURRENCY", toCurrency);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the convert screen reloads anything, and then only the
        // wallet balance.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            viewModel.loadWalletBalance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the token check, so viewUi must exist even when the
        // screen is about to close.
        setContentView(viewUi.getView());
        // With no session token, the user goes to the splash screen and this activity ends before
        // the intent extra is read or any observer is registered.
        if (TextUtils.isEmpty(AppSession.getInstance().getToken(this))) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        // The launching intent must carry a Coin under "currency"; without it currency is null and
        // the title line below throws.
        currency = (Coin) getIntent().getSerializableExtra("currency");
        viewModel.setCoin(currency);

        viewUi.showCoin(currency);
        setStyledTitle(String.format("%s (%s)", currency.name, currency.symbol), false);
        coinId = AppSession.getInstance().getTimeRange(this);

        refreshAll();

        viewModel.getQuotesLiveData().observe(this, quotes -> {
            viewUi.showQuotes(quotes);
        });
        viewModel.getLatestQuoteLiveData().observe(this, quote -> {
            viewUi.showQuote(quote);
        });

        viewModel.getWalletBalanceLiveData().observe(this, walletBalance -> {

            // A PBTC balance gets grouping and two fixed decimals, so 1234.5 becomes "1,234.50".
            // Other coins keep their own precision without trailing zeros, so 0.0150000 becomes
            // "0.015". Either result is then prefixed with the symbol, as in "BTC 0.015".
            String balance = currency.getApiSymbol().equals("PBTC") ?
                    new DecimalFormat("#,###,##0.00").format(walletBalance)
                    :
                    walletBalance.stripTrailingZeros().toPlainString();

            String formattedBalance = String.format("%s %s", currency.symbol, balance);

            viewUi.showSymbol(formattedBalance);
        });

        viewModel.getPriceLiveData().observe(this, priceChange -> {
            viewUi.showPrice(priceChange);
        });

        viewModel.getBidLiveData().observe(this, bidLiveData -> {
            // The bid is shown as an approximate PHP amount with two decimals in the base-currency
            // balance field, so 2500 gives "≈ PHP 2,500.00".
            String textHtml =
                    String.format("≈ %s %s",
                            "PHP", new DecimalFormat("#,###,##0.00").format(bidLiveData)
                    );

            viewUi.showError(textHtml);
        });

        viewModel.getState().observe(this, authState -> {

            // Quote states drive the progress and chart views; a failed load also opens the retry
            // dialog through showEmpty.
            if (authState.status.equals(ChartViewModel.ChartEvent.GET_QUOTES_LOADING)) {
                viewUi.showLoading();
            } else if (authState.status.equals(ChartViewModel.ChartEvent.GET_QUOTES_SUCCESS)) {
                viewUi.showChart();
                viewUi.hideLoading();
            } else if (authState.status.equals(ChartViewModel.ChartEvent.GET_QUOTES_FAILED)) {
                viewUi.showChart();
                viewUi.hideLoading();
                viewUi.showEmpty();
            } else if (authState.status.equals(ChartViewModel.ChartEvent.LOAD_ALERT_FAILED) ||
                    authState.status.equals(ChartViewModel.ChartEvent.TOGGLE_ALERT_FAILED)) {
                // On an alert failure, the switch is reset to what currency.hasActiveAlert()
                // reports, and the message is shown in a red snackbar with light text.
                viewUi.setAlertChecked(currency.hasActiveAlert());
                String message = authState.message;
                Snackbar snackbar = Snackbar.make(viewUi.getView(), message, Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();

                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.status_red_50));

                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(this, R.color.neutral_00));
                snackbar.show();
            } else if (authState.status.equals(ChartViewModel.ChartEvent.LOAD_ALERT_SUCCESS) ||
                    authState.status.equals(ChartViewModel.ChartEvent.TOGGLE_ALERT_SUCCESS)) {
                viewUi.setAlertChecked(currency.hasActiveAlert());
            }

        });

        if (networkChecker == null) {
            networkChecker = new PriceAlertsConfig();
        }

        // The alert row is hidden when price alerts are disabled; refreshAll above has already
        // created networkChecker.
        viewUi.setAlertEnabled(networkChecker.isPriceAlertsEnabled());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen with a left-to-right slide.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty PIN sends the user to PinActivity on each resume; this activity is not
        // finished, so it stays beneath in the back stack.
        if (TextUtils.isEmpty(AppSession.getInstance().getPin(this))) {
            getAppInstance().setTosAccepted(false);
            startActivity(new Intent(this, PinActivity.class));
        }
    }

    @Override
    public void onBuyClick() {
        WalletUtils.logEvent(this,
                "Price Chart",
                new Pair<String, String>("action", "User Buys Crypto"),
                new Pair<String, String>("currency", currency.symbol));
        openConvertScreen("PHP", currency.symbol);
    }

    @Override
    public void onSwipeRefresh() {
        // A pull is ignored while quotes are loading or before any state has been posted.
        if (viewModel.getState().getValue() != null
                && viewModel.getState().getValue().status
                != ChartViewModel.ChartEvent.GET_QUOTES_LOADING) {
            refreshAll();
        }
    }

    public final void refreshAll() {
        // Reloads the market quotes, the chart quotes for the stored range and the balance; the
        // alert is loaded only when PriceAlertsConfig enables price alerts.
        viewModel.loadMarketQuotes();
        viewModel.loadQuotes(coinId);
        viewModel.loadWalletBalance();
        if (networkChecker == null) {
            networkChecker = new PriceAlertsConfig();
        }

        if (networkChecker.isPriceAlertsEnabled()) {
            viewModel.loadAlert();
        }
    }

    @Override
    public void onRetry() {
        // Retry reloads only the chart quotes for the current range.
        viewModel.loadQuotes(coinId);
    }

    @Override
    public void onToggleAlert(Coin coin, boolean isChecked) {
        // The event name follows the new switch state; the coin is the one the view stored in
        // showCoin.
        WalletUtils.logEvent(this,
                "Price Chart",
                new Pair<String, String>("action", isChecked ? "User Enables Alert" : "User Disables Alert"),
                new Pair<String, String>("currency", coin.symbol));
        viewModel.toggleAlert(coin, isChecked);
    }
}
