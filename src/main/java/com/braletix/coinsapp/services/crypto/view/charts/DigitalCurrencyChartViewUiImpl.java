/*
 * Builds the coin detail layout, embeds a PriceHistoryView chart in its card container and
 * provides the QuoteView operations that the activity calls to fill the screen. Input from the
 * swipe layout, the alert switch, the buy and sell buttons and the error dialog is forwarded to
 * every registered QuoteViewListener. showCoin must run before buy, sell, alert toggles or
 * showQuote are used, because it stores currency and wires the buttons. The updatingAlertSwitch
 * flag separates switch changes made in code from user taps, so only taps reach onToggleAlert.
 */
package com.braletix.coinsapp.services.crypto.view.charts;

import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asia.coins.mobile.R;

import app.coin.model.Coin;
import app.crypto.ui.chart.QuoteView;
import app.crypto.chart.PriceHistoryView;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.services.crypto.network.dto.Quote;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DigitalCurrencyChartViewUiImpl
        extends BaseLifecycleAwareObservableViewUi<QuoteView.QuoteViewListener>
        implements QuoteView {

    public View buyButton;
    public View sellButton;

    public TextView priceView;

    public final TextView targetCurrencyView;
    public TextView balanceInTargetCurrencyView;
    public TextView balanceInBaseCurrencyView;

    public PriceHistoryView quoteAdapter;
    public ImageView logoView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView changeView;
    public SwitchCompat priceAlertSwitch;
    /**
     * True only while setAlertChecked is changing the switch; the switch listener checks it.
     */
    public boolean updatingAlertSwitch;
    /**
     * Set by showCoin; read by the alert switch listener and by showQuote for the symbol.
     */
    public Coin currency;
    public View priceAlertContainer;
    /**
     * One red span, created once in the constructor and reused for every negative change shown.
     */
    public ForegroundColorSpan negativeSpan;
    public TextView balanceLabelView;

    public DigitalCurrencyChartViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup container) {
        super(viewHost, inflater, container);

        // The chart view is created in code, and its root is added to the layout's card container
        // below.
        quoteAdapter = new PriceHistoryView(getContext());

        changeView = (TextView) findChildView(R.id.change);
        ViewGroup chartContainer = (ViewGroup) findChildView(R.id.cardContainer);
        logoView = (ImageView) findChildView(R.id.logo);
        priceView = (TextView) findChildView(R.id.baseCurrency);
        targetCurrencyView = (TextView) findChildView(R.id.targetCurrency);
        balanceInTargetCurrencyView = (TextView) findChildView(R.id.balanceInTargetCurrency);
        balanceInBaseCurrencyView = (TextView) findChildView(R.id.balanceInBaseCurrency);
        balanceLabelView = (TextView) findChildView(R.id.balanceLabel);
        swipeRefreshLayout = (SwipeRefreshLayout) findChildView(R.id.swipeToRefreshLayout);
        priceAlertSwitch = (SwitchCompat) findChildView(R.id.priceAlertSwitch);
        priceAlertContainer = findChildView(R.id.priceAlertContainer);
        buyButton = findChildView(R.id.buyButton);
        sellButton = findChildView(R.id.sellButton);

        negativeSpan = new ForegroundColorSpan(
                ContextCompat.getColor(getContext(), R.color.status_red_50));

        chartContainer.addView(quoteAdapter.rootView);

        // A pull maps to onSwipeRefresh, not onRetry, so it reloads everything.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                for (QuoteViewListener listener : getListeners()) {
                    listener.onSwipeRefresh();
                }

            }
        });

        // This fires for taps and also for setChecked calls that change the state; those made by
        // setAlertChecked are ignored. currency is null until showCoin runs.
        priceAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingAlertSwitch) {
                    return;
                }
                for (QuoteViewListener listener : getListeners()) {
                    listener.onToggleAlert(currency, isChecked);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_digitalcurrency_details;
    }


    @Override
    public void showLoading() {
        // dim the chart while the progress indicator is shown
        quoteAdapter.progressBar.setVisibility(View.VISIBLE);
        quoteAdapter.chart.setAlpha(0.7F);
    }

    @Override
    public void setAlertChecked(boolean isChecked) {
        // The switch state is set without notifying onToggleAlert.
        updatingAlertSwitch = true;
        priceAlertSwitch.setChecked(isChecked);
        updatingAlertSwitch = false;
    }

    @Override
    public void showChart() {
        // Ends the dimmed look set by showLoading; the swipe indicator is stopped separately by
        // hideLoading.
        quoteAdapter.progressBar.setVisibility(View.GONE);
        quoteAdapter.chart.setAlpha(1.0F);
    }

    @Override
    public void showCoin(Coin coin) {
        currency = coin;
        logoView.setImageResource(coin.iconResId);
        // Goes through setAlertChecked so that showing the coin does not fire onToggleAlert.
        setAlertChecked(coin.hasActiveAlert());

        // Buy notifies onBuyClick 120 ms after the tap, through a Handler on the click thread's
        // looper.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (QuoteViewListener listener : getListeners()) {
                            listener.onBuyClick();
                        }
                    }
                }, 120);
            }
        });


        // Sell notifies onSellClick after the same 120 ms delay.
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (QuoteViewListener listener : getListeners()) {
                            listener.onSellClick();
                        }
                    }
                }, 120);
            }
        });

    }

    @Override
    public void showEmpty() {
        // Each call builds a new dialog that can't be dismissed by back or an outside tap. Retry
        // sends onRetry, which reloads quotes. Cancel sends onBack, which closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);

        builder.setPositiveButton(R.string.retry, (dialog, id) -> {
            dialog.cancel();

            for (QuoteViewListener listener : getListeners()) {
                listener.onRetry();
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            dialog.cancel();
            for (QuoteViewListener listener : getListeners()) {
                listener.onBack();
            }
        });

        builder.setMessage("An error while loading. Try again later")
                .setCancelable(false);
        builder.create().show();

    }

    @Override
    public void setAlertEnabled(boolean isAlertEnabled) {
        // GONE removes the row from the layout instead of leaving empty space.
        priceAlertContainer.setVisibility(isAlertEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSymbol(String balance) {
        balanceInTargetCurrencyView.setText(balance);
    }

    @Override
    public void hideLoading() {
        // Only stops the pull-to-refresh indicator; the chart's progress bar is cleared by
        // showChart and showQuotes.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showError(String balance) {
        // The label is made visible with the first value shown here and is never hidden again by
        // this class.
        balanceLabelView.setVisibility(View.VISIBLE);
        balanceInBaseCurrencyView.setText(balance);
    }

    @Override
    public void showQuotes(List<Quote> quotes) {
        // Replaces the chart's data and redraws, then clears the loading dim in the same way as
        // showChart.
        quoteAdapter.quotes = quotes;
        quoteAdapter.refresh();
        quoteAdapter.progressBar.setVisibility(View.GONE);
        quoteAdapter.chart.setAlpha(1.0F);
    }

    @Override
    public void showPrice(BigDecimal price) {
        // Zero and positive changes get a plus sign, so 1.25 gives "+1.25%". Negatives use an en
        // dash, the absolute value and the red span, so -3.4 gives "–3.4%" in red.
        if (price.signum() >= 0) {
            changeView.setText(String.format("+%s%%", price.toPlainString()));
        } else {
            SpannableString text = new SpannableString(
                    String.format("–%s%%", price.abs().toPlainString()));

            text.setSpan(negativeSpan, 0, text.length(), 0);

            changeView.setText(text);
        }
    }

    @Override
    public void showQuote(Quote quote) {
        // The average price is shown in PHP with grouping and two decimals, so 48250.5 gives "PHP
        // 48,250.50".
        String baseValue = String.format("%s %s", "PHP",
                new DecimalFormat("#,###,##0.00").format(
                        quote.getAverage()
                )
        );

        priceView.setText(baseValue);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy h:mma");
        // The price line above is already set; if anything in this block throws, such as a
        // createdAt that won't parse, the previous date line is kept and the stack trace is
        // printed.
        try {
            Date lastUpdated = WalletUtils.parseIsoDate(quote.getCreatedAt());
            String formattedDate = sdf.format(lastUpdated);

            // Builds a line such as "As of <formatted date>, 1 BTC =", which the price text
            // completes visually.
            String targetValue = String.format("As of %s, 1 %s =",
                    formattedDate,
                    currency.symbol);

            targetCurrencyView.setText(targetValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
