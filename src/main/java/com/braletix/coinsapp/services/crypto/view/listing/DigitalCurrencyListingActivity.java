/*
 * Runs the digital currency screen. initViews nests a price summary, an other-articles list and a
 * price alert list inside the tabbed listing view. initListeners ties them to one
 * CryptoMarketViewModel, whose LiveData observers rebuild rows and switch the loading, error and
 * refresh states. onCreate adds the article pager and starts the first loads, and onStart reads
 * the saved time range and registers the view listeners that onStop removes. onResume and swipe
 * refreshes reload prices, and also alerts when PriceAlertsConfig enables them, while taps open
 * the chart, the converter or an article link.
 */
package com.braletix.coinsapp.services.crypto.view.listing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.crypto.network.dto.Quote;
import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartActivity;
import com.braletix.coinsapp.services.crypto.view.listing.articles.other.DigitalCurrencyArticlesOtherViewUiImpl;
import com.braletix.coinsapp.views.ConvertActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.snackbar.Snackbar;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.ui.base.MessageActivity;
import app.auth.viewmodel.AuthState;
import fingerprint.cookie.ErrorLogger;
import app.core.main.base.viewui.ViewUiArgs;
import app.auth.model.AuthSession;
import app.navigation.SessionAwareNavigator;
import app.tfa.PriceAlertsConfig;
import app.coin.model.Coin;
import app.crypto.ui.ViewModelFactory;
import app.crypto.ui.chart.AlertViewModel;
import app.crypto.market.CryptoListingView;
import app.crypto.market.CryptoMarketViewModel;
import app.crypto.articles.pager.ArticlesMainView;
import app.crypto.articles.pager.ArticlesPresenter;
import app.crypto.articles.pager.ArticlesViewModel;
import app.crypto.articles.aside.ArticlesOtherView;
import app.crypto.pricealerts.PriceAlertsView;
import app.coins.digitalcurrency.summary.CurrencyConvertPresenter;
import app.coins.digitalcurrency.summary.DigitalCurrencySummaryView;
import app.coins.digitalcurrency.summary.PriceAlertsContract;
import app.config.AppUtils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DigitalCurrencyListingActivity extends MessageActivity implements CryptoListingView.CryptoListingViewListener
        , ArticlesOtherView.AsideListener
        , ArticlesPresenter.ArticleSelectionListener, PriceAlertsContract.Callback {
    public CryptoListingView listingUi;
    public CurrencyConvertPresenter digitalCurrenciesUi;
    public PriceAlertsContract priceAlertsUi;
    public ArticlesOtherView otherArticlesUi;
    public ProgressDialog loadingDialog;
    public ArticlesPresenter articlesPresenter;
    public CryptoMarketViewModel viewModel;

    /**
     * Selected time range: read from AppSession in onStart, replaced when a range is picked, and
     * passed to loadCurrencies from onResume and onRefreshRequested.
     */
    public String pin;
    public ViewModelFactory viewModelFactory;
    /**
     * Created lazily by refreshData or onCreate, whichever runs first. Its isPriceAlertsEnabled
     * result decides both whether alerts load and whether the Alerts tab is kept.
     */
    public PriceAlertsConfig connectivityChecker;



    /**
     * The activity itself is the alerts callback; holding it in a final field lets onStart and
     * onStop add and remove the very same object.
     */
    public final PriceAlertsContract.Callback priceAlertsListener = this;

    /**
     * The listener the prices summary view casts its callbacks to: it carries this activity, and a
     * picked time range is handled as a retry with that range.
     */
    public abstract class SummaryListener implements CurrencyConvertPresenter.Callback {
        public final DigitalCurrencyListingActivity activity = DigitalCurrencyListingActivity.this;

        public abstract void onRetryClicked(String timeRange);

        public abstract void onRetryClicked();

        public void onTimeRangeSelected(String timeRange) {
            onRetryClicked(timeRange);
        }
    }

    /**
     * One instance is kept so that onStart and onStop register and unregister the same listener.
     * The one-argument retry saves the range to AppSession and pin before loading, so later
     * resumes and refreshes reuse it; the no-argument retry reloads the stored range and leaves
     * pin unchanged.
     */
    public final CurrencyConvertPresenter.Callback digitalCurrenciesListener = new SummaryListener() {
        @Override
        public void onRetryClicked(String timeRange) {
            AppSession.getInstance().setTimeRange(DigitalCurrencyListingActivity.this, timeRange);
            DigitalCurrencyListingActivity.this.pin = timeRange;
            DigitalCurrencyListingActivity.this.viewModel.loadCurrencies(timeRange);
        }

        @Override
        public void onRetryClicked() {
            String timeRange = AppSession.getInstance().getTimeRange(DigitalCurrencyListingActivity.this);

            DigitalCurrencyListingActivity.this.viewModel.loadCurrencies(timeRange);
        }
    };

    @Override
    public void initListeners() {
        // The factory is kept in a field because onCreate builds the articles and alert view
        // models with it; the provider returns one CryptoMarketViewModel per activity, kept across
        // configuration changes.
        viewModelFactory = new ViewModelFactory(getApplication());
        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(CryptoMarketViewModel.class);

        viewModel.getArticlesLiveData().observe(DigitalCurrencyListingActivity.this, articles -> {
            otherArticlesUi.showArticles(articles);
        });

        // Rebuilds the whole summary on each emission: old rows are removed, then one inflated row
        // per coin is appended in list order, so an empty list leaves the container visible but
        // empty.
        viewModel.getCurrenciesLiveData().observe(DigitalCurrencyListingActivity.this, coins -> {
            DigitalCurrencySummaryView summaryView = (DigitalCurrencySummaryView) digitalCurrenciesUi;
            summaryView.currenciesContainer.removeAllViews();
            summaryView.currenciesContainer.setVisibility(View.VISIBLE);
            // Grouping with exactly two decimals, so a price of 1234567.891 is shown as "PHP
            // 1,234,567.89".
            summaryView.priceFormat = new DecimalFormat("#,###,##0.00");
            for (Coin coin : coins) {
                View item = LayoutInflater.from(summaryView.getContext()).inflate(R.layout.item_digital_currency_summary, null);
                TableRow row = item.findViewById(R.id.container);
                TextView codeView = item.findViewById(R.id.code);
                TextView nameView = item.findViewById(R.id.name);
                TextView priceView = item.findViewById(R.id.price);
                TextView changeView = item.findViewById(R.id.change);
                LineChart chart = item.findViewById(R.id.chart);
                ImageView logoView = item.findViewById(R.id.logo);
                nameView.setText(coin.name);
                codeView.setText(coin.symbol);
                logoView.setImageResource(coin.iconResId);
                priceView.setText(String.format("%s %s", "PHP", summaryView.priceFormat.format(coin.price)));
                ContextCompat.getColor(summaryView.getContext(), R.color.status_red_50);
                int shadowColor;
                int lineColor;
                // signum counts zero as a rise, so it gets the plus sign and green colours. A
                // change of -3.5 shows as an en dash followed by "3.5%", with negativeChangeSpan
                // over the whole text and red colours.
                if (coin.change.signum() >= 0) {
                    changeView.setText(String.format("+%s%%", coin.change.toPlainString()));
                    lineColor = ContextCompat.getColor(summaryView.getContext(), R.color.status_green_50);
                    shadowColor = ContextCompat.getColor(summaryView.getContext(), R.color.status_green_30_50);
                } else {
                    SpannableString changeText = new SpannableString(String.format("\u2013%s%%", coin.change.abs().toPlainString()));
                    changeText.setSpan(summaryView.negativeChangeSpan, 0, changeText.length(), 0);
                    changeView.setText(changeText);
                    lineColor = ContextCompat.getColor(summaryView.getContext(), R.color.status_red_50);
                    shadowColor = ContextCompat.getColor(summaryView.getContext(), R.color.status_red_30_50);
                }
                // Strips axes, legend, description and offsets and turns off every touch gesture,
                // so the chart is a bare sparkline filling its row.
                chart.clear();
                chart.setDrawGridBackground(false);
                chart.setViewPortOffsets(0.0F, 0.0F, 0.0F, 0.0F);
                chart.getAxisLeft().setEnabled(false);
                chart.getAxisRight().setEnabled(false);
                chart.getXAxis().setEnabled(false);
                chart.getLegend().setEnabled(false);
                chart.getDescription().setEnabled(false);
                chart.setTouchEnabled(false);
                chart.setDragEnabled(false);
                chart.setScaleEnabled(false);
                chart.setPinchZoom(false);
                chart.setExtraOffsets(0.0F, 0.0F, 0.0F, 0.0F);
                List<Quote> quotes = coin.quotes;
                // With null quotes no data is set and the cleared chart stays empty; the shadow
                // and invalidate below still run.
                if (quotes != null) {
                    List<Entry> entries = new ArrayList<>();
                    for (Quote quote : quotes) {
                        try {
                            Date date = WalletUtils.parseIsoDate(quote.getCreatedAt());
                            // X is whole minutes since the epoch, as a float: a quote 120000 ms
                            // after the epoch gives x = 2.0. Y is the quote's average.
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(date.getTime());
                            entries.add(new Entry(Long.valueOf(minutes).floatValue(), quote.getAverage().floatValue()));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            ErrorLogger.log(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.log(e);
                        }
                    }
                    // The empty label and the disabled circles, values and highlights keep the
                    // line a plain coloured stroke.
                    LineDataSet dataSet = new LineDataSet(entries, "");
                    dataSet.setColor(lineColor);
                    dataSet.setDrawCircleHole(false);
                    dataSet.setDrawCircles(false);
                    dataSet.setHighLightColor(-16777216);
                    dataSet.setDrawValues(false);
                    dataSet.setLineWidth(2.0F);
                    dataSet.setHighlightEnabled(false);
                    dataSet.setDrawHighlightIndicators(false);
                    chart.setData(new LineData(dataSet));
                }
                // Software rendering is needed for the shadow glow under the line
                chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // A blur radius of 8 with no offset, in the lighter shade picked above, draws as a
                // glow around the line.
                chart.getRenderer().getPaintRender().setShadowLayer(8.0F, 0.0F, 0.0F, shadowColor);
                chart.invalidate();
                item.setOnClickListener(v -> summaryView.onCurrencyClicked(coin, v));
                summaryView.currenciesContainer.addView(row);
            }
        });

        // Rebuilds the alert rows the same way, one row per coin in list order.
        viewModel.getPriceAlertsLiveData().observe(DigitalCurrencyListingActivity.this, coins -> {
            PriceAlertsView alertsView = (PriceAlertsView) priceAlertsUi;
            alertsView.alertsContainer.removeAllViews();
            alertsView.alertsContainer.setVisibility(View.VISIBLE);
            new DecimalFormat("#,###,##0.00");
            for (Coin coin : coins) {
                View item = LayoutInflater.from(alertsView.getContext()).inflate(R.layout.item_digital_currency_price_alert, null);
                TableRow row = item.findViewById(R.id.container);
                TextView codeView = item.findViewById(R.id.code);
                TextView nameView = item.findViewById(R.id.name);
                SwitchCompat priceAlertSwitch = item.findViewById(R.id.priceAlertSwitch);
                ImageView logoView = item.findViewById(R.id.logo);
                nameView.setText(coin.name);
                codeView.setText(coin.symbol);
                logoView.setImageResource(coin.iconResId);
                // The checked state is set before the change listener is attached, so filling the
                // row does not fire onPriceAlertToggled.
                priceAlertSwitch.setChecked(coin.hasActiveAlert());
                item.setOnClickListener(v -> alertsView.onCurrencyClicked(coin, v));
                priceAlertSwitch.setOnCheckedChangeListener((button, checked) -> alertsView.onPriceAlertToggled(coin, button, checked));
                alertsView.alertsContainer.addView(row);
            }
        });

        // The three chains test the same single status, so each event updates at most one section:
        // the price summary, the other articles or the price alerts.
        viewModel.getState().observe(DigitalCurrencyListingActivity.this, event -> {
            if (event.status == CryptoMarketViewModel.MarketEvent.CURRENCIES_LOADING) {
                DigitalCurrencySummaryView summaryView = (DigitalCurrencySummaryView) digitalCurrenciesUi;
                summaryView.errorContainer.setVisibility(View.GONE);
                summaryView.loadingIndicator.setVisibility(View.VISIBLE);
                // Loading hides any earlier error, shows the spinner and dims the current rows to
                // 70% opacity while they stay visible.
                summaryView.currenciesContainer.setAlpha(0.7F);
            } else if (event.status == CryptoMarketViewModel.MarketEvent.CURRENCIES_SUCCESS) {
                DigitalCurrencySummaryView summaryView = (DigitalCurrencySummaryView) digitalCurrenciesUi;
                summaryView.loadingIndicator.setVisibility(View.GONE);
                summaryView.currenciesContainer.setAlpha(1.0F);
                // showEmptyState stops the listing's swipe refresh spinner; both finished currency
                // loads and finished alert loads, success or failure, call it.
                listingUi.showEmptyState();
            } else if (event.status == CryptoMarketViewModel.MarketEvent.CURRENCIES_LOADING_FAILED) {
                DigitalCurrencySummaryView summaryView = (DigitalCurrencySummaryView) digitalCurrenciesUi;
                summaryView.loadingIndicator.setVisibility(View.GONE);
                summaryView.currenciesContainer.setAlpha(1.0F);
                listingUi.showEmptyState();
                String message = event.message;
                summaryView.errorContainer.setVisibility(View.VISIBLE);
                // A null or empty message leaves the error text as it was.
                if (!TextUtils.isEmpty(message)) {
                    summaryView.errorMessage.setText(message);
                }
            }

            if(event.status == CryptoMarketViewModel.MarketEvent.ARTICLES_OTHER_LOADING){
                otherArticlesUi.showLoading();
            }else if(event.status == CryptoMarketViewModel.MarketEvent.ARTICLES_OTHER_SUCCESS){
                otherArticlesUi.hideLoading();
            }else if(event.status == CryptoMarketViewModel.MarketEvent.ARTICLES_OTHER_FAILED){
                otherArticlesUi.hideLoading();
                otherArticlesUi.showError();
            }

            if(event.status == CryptoMarketViewModel.MarketEvent.PRICE_ALERTS_LOADING){
                PriceAlertsView alertsView = (PriceAlertsView) priceAlertsUi;
                alertsView.errorContainer.setVisibility(View.GONE);
                alertsView.loadingIndicator.setVisibility(View.VISIBLE);
                alertsView.alertsContainer.setAlpha(0.7F);
            }else if(event.status == CryptoMarketViewModel.MarketEvent.PRICE_ALERTS_SUCCESS){
                PriceAlertsView alertsView = (PriceAlertsView) priceAlertsUi;
                alertsView.loadingIndicator.setVisibility(View.GONE);
                alertsView.alertsContainer.setAlpha(1.0F);
                listingUi.showEmptyState();
            }else if(event.status == CryptoMarketViewModel.MarketEvent.PRICE_ALERTS_FAILED){
                PriceAlertsView alertsView = (PriceAlertsView) priceAlertsUi;
                alertsView.loadingIndicator.setVisibility(View.GONE);
                alertsView.alertsContainer.setAlpha(1.0F);
                listingUi.showEmptyState();
                String message = event.message;
                alertsView.errorContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(message)) {
                    alertsView.errorMessage.setText(message);
                }
            }else if(event.status == CryptoMarketViewModel.MarketEvent.PRICE_ALERTS_TOGGLE_FAILED){
                // A failed alert toggle is reported as a long red snackbar with neutral text,
                // anchored on the listing root view.
                String content = event.message;
                Snackbar snackbar = Snackbar.make(listingUi.getRootView()
                        , content
                        , Snackbar.LENGTH_LONG);

                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(DigitalCurrencyListingActivity.this, R.color.status_red_50));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(DigitalCurrencyListingActivity.this, R.color.neutral_00));
                snackbar.show();
            }
        });
    }

    @Override
    public void initViews() {
        // Each view ui gets its own ViewUiArgs from the presenter. The listing is built first
        // because the others go into its containers: the summary into the footer (currencies
        // frame), the other articles into the list frame, and the alerts into the header (price
        // alerts frame).
        ViewUiArgs listingArgs = getPresenter().newViewUiArgs();
        getSupportFragmentManager();
        listingUi = new DigitalCurrencyListingViewUiImpl(listingArgs.lifecycleOwner, listingArgs.inflater, null);
        ViewUiArgs summaryArgs = getPresenter().newViewUiArgs();
        digitalCurrenciesUi = new DigitalCurrencySummaryView(summaryArgs.inflater, listingUi.getFooterContainer());
        ViewUiArgs articlesArgs = getPresenter().newViewUiArgs();
        ViewGroup articlesContainer = listingUi.getListContainer();
        getSupportFragmentManager();
        otherArticlesUi = new DigitalCurrencyArticlesOtherViewUiImpl(articlesArgs.lifecycleOwner, articlesArgs.inflater,
                articlesContainer);
        ViewUiArgs alertsArgs = getPresenter().newViewUiArgs();
        priceAlertsUi = new PriceAlertsView(alertsArgs.inflater, listingUi.getHeaderContainer());
        setContentView(this.listingUi.getRootView());

    }

    /**
     * Alerts load only when PriceAlertsConfig reports the feature on; otherwise nothing is
     * requested.
     */
    public final void refreshData() {

        if (connectivityChecker == null) {
            connectivityChecker = new PriceAlertsConfig();
        }
        boolean isFeatureActive = connectivityChecker.isPriceAlertsEnabled();

        if(isFeatureActive){
            viewModel.loadPriceAlerts();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // listingUi, viewModel and viewModelFactory are used below, so initViews and initListeners
        // must have run by the time super.onCreate returns; otherwise these lines throw
        // NullPointerException.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.digital_currency);

        ViewUiArgs args = getPresenter().newViewUiArgs();
        // The article pager goes into the slider frame, which getEmptyContainer returns.
        ArticlesMainView aside = new ArticlesMainView(args.inflater, listingUi.getEmptyContainer(), getSupportFragmentManager());
        ArticlesViewModel articleViewModel = new ViewModelProvider(this, viewModelFactory).get(ArticlesViewModel.class);
        AlertViewModel alertViewModel = new ViewModelProvider(this, viewModelFactory).get(AlertViewModel.class);

        articlesPresenter = new ArticlesPresenter(this, articleViewModel, aside, this);
        ArticlesPresenter presenter = articlesPresenter;
        presenter.viewModel.loadArticles();
        // The pager's articles load through the presenter's own view model and are shown when its
        // LiveData emits; viewModel.loadArticles below feeds the other-articles list instead.
        presenter.viewModel.getArticles().observe(presenter.lifecycle, articles -> presenter.showArticles(articles));

        viewModel.loadArticles();
        onFirstTabSelected();
        if (connectivityChecker == null) {
            connectivityChecker = new PriceAlertsConfig();
        }
        boolean isFeatureActive = connectivityChecker.isPriceAlertsEnabled();
        // Passing false removes the Alerts tab at index 2, so that tab remains only while the
        // feature is enabled.
        listingUi.setRefreshing(isFeatureActive);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onStart, so pin already holds the saved range; prices reload on every return
        // to the screen.
        viewModel.loadCurrencies(pin);


        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restores the saved range into pin and marks it selected in the summary before onResume
        // loads with it.
        pin = AppSession.getInstance().getTimeRange(this);
        ((DigitalCurrencySummaryView) digitalCurrenciesUi).selectTimeRange(pin);
        // The three listeners are attached only between onStart and onStop, which detaches the
        // same objects.
        articlesPresenter.view.addListener(articlesPresenter);
        digitalCurrenciesUi.addListener(digitalCurrenciesListener);
        priceAlertsUi.addListener(priceAlertsListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        articlesPresenter.view.removeListener(articlesPresenter);

        digitalCurrenciesUi.removeListener(digitalCurrenciesListener);
        priceAlertsUi.removeListener(priceAlertsListener);
    }

    /**
     * Given the view ui's container mapping, this leaves only the price alerts frame visible:
     * showLoading shows alerts, showError hides the currencies and hideEmptyState hides the other
     * articles.
     */
    @Override
    public void onThirdTabSelected() {
        listingUi.showLoading();
        listingUi.showError();
        listingUi.hideEmptyState();
    }

    /**
     * Leaves only the currency summary visible: hideError shows the currencies, hideEmptyState
     * hides the other articles and showContent hides the alerts. onCreate calls this for the
     * starting layout.
     */
    @Override
    public void onFirstTabSelected() {
        listingUi.hideError();
        listingUi.hideEmptyState();
        listingUi.showContent();

    }

    /**
     * Leaves only the other articles visible: hideLoading shows them, showError hides the
     * currencies and showContent hides the alerts.
     */
    @Override
    public void onSecondTabSelected() {
        listingUi.hideLoading();
        listingUi.showError();
        listingUi.showContent();
    }



    @Override
    public void onItemClicked(AuthSession article) {
        onArticleSelected(article);
    }

    public final void openChart(Coin c) {
        // Animation is turned off, and the intent is built with the navigator's activity as
        // context. It carries the coin and the session's pin, which is a different field from this
        // activity's pin.
        SessionAwareNavigator nav = new SessionAwareNavigator(this);
        nav.animate = false;
        Activity activity = nav.activity;
        Intent intent = new Intent(activity, DigitalCurrencyChartActivity.class);
        intent.putExtra("currency", c);
        intent.putExtra("pin", AppSession.getInstance().pin);
        nav.startActivity(intent);
    }

    public final void openConverter(String source, String target) {
        // Unlike openChart, this starts the activity directly rather than through
        // SessionAwareNavigator.
        Intent i = new Intent(this, ConvertActivity.class);
        i.putExtra("pin", AppSession.getInstance().pin);
        i.putExtra("SOURCE_CURRENCY", source);
        i.putExtra("TARGET_CURRENCY", target);
        this.startActivity(i);
    }

    /** The summary and alert cards call these through the activity their listener carries. */
    public static void openChart(DigitalCurrencyListingActivity activity, Coin c) {
        activity.openChart(c);
    }

    public static void openConverter(DigitalCurrencyListingActivity activity, String source, String target) {
        activity.openConverter(source, target);
    }

    public static void refreshData(DigitalCurrencyListingActivity activity) {
        activity.refreshData();
    }

    @Override
    public void onRefreshRequested() {
        if(viewModel.getState().getValue() != null)
        if(!(((AuthState) viewModel.getState().getValue()).status == CryptoMarketViewModel.MarketEvent.CURRENCIES_LOADING)) {
            viewModel.loadCurrencies(pin);
            refreshData();
        }
    }

    /**
     * Always logs the read event. The link opens only when hasTargetUrl() is true and the URL is
     * non-null.
     */
    @Override
    public void onArticleSelected(AuthSession article) {
        WalletUtils.logEvent(this, "Price Chart",
                new Pair<>("action", "User Reads an Article"),
                new Pair<>("article", article.region));

        if (article.hasTargetUrl()) {
            if(article.targetUrl != null){
                AppUtils.openUrl(DigitalCurrencyListingActivity.this, article.targetUrl);
            }

        }
    }

    @Override
    public void onMoreClicked() {
        viewModel.loadArticles();
    }
}
