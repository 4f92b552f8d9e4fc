/*
 * Drives the price-chart screen for one coin quoted in PHP. setCoin must run first, since every
 * load method reads selectedCoin or currencyPair. Each loader runs on the io scheduler and reports
 * on the main thread, pushing results into LiveData for the view and ChartEvent states for
 * progress. Four BehaviorSubjects connect loads to two combining loaders started in the
 * constructor: hourly and series averages feed PercentChangeLoader, whose output goes to
 * priceLiveData, while wallet balance and market bid feed ProductLoader, whose output goes to
 * bidLiveData. onCleared disposes all eight loaders.
 */
package app.crypto.ui.chart;

import android.app.Application;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoSymbolAlert;
import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.braletix.coinsapp.services.crypto.network.dto.Quote;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import fingerprint.cookie.ErrorLogger;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.base.task.ResultCallback;
import app.coin.model.Coin;
import app.wallet.account.CryptoWalletsUseCase;
import app.wallet.loaders.FeesLoader;
import app.wallet.loaders.LatestQuoteLoader;
import app.wallet.loaders.MarketQuotesLoader;
import app.wallet.loaders.PercentChangeLoader;
import app.wallet.loaders.ProductLoader;
import app.wallet.loaders.QuotesLoader;
import app.wallet.loaders.SymbolAlertsLoader;

import java.math.BigDecimal;
import java.util.List;

public class ChartViewModel extends StateViewModel<ChartViewModel.ChartEvent> {

    public final QuotesLoader quotesRepository;

    public final MarketQuotesLoader marketQuotesRepository;

    /**
     * Despite its name, this loader fetches the user's wallets for the balance lookup.
     */
    public final CryptoWalletsUseCase alertsRepository;

    /**
     * Combines the two average subjects and its result is shown as the price.
     */
    public final PercentChangeLoader bidRepository;

    /**
     * Combines the balance and bid subjects and its result is published to bidLiveData.
     */
    public final ProductLoader balanceRepository;

    public final LatestQuoteLoader hourlyQuoteRepository;

    public final SymbolAlertsLoader alertListRepository;

    /**
     * Sends alert enable or disable requests in toggleAlert.
     */
    public final FeesLoader toggleRepository;

    /**
     * Receives only non-empty series; an empty or failed load leaves the previous value in place.
     */
    public final MutableLiveData<List<Quote>> quotesLiveData;

    /**
     * Set either from the last entry of a "1h" series or from loadHourlyQuote.
     */
    public final MutableLiveData<Quote> latestQuoteLiveData;

    public final MutableLiveData<BigDecimal> walletBalanceLiveData;

    public final MutableLiveData<BigDecimal> priceLiveData;

    public final MutableLiveData<BigDecimal> bidLiveData;

    private final MutableLiveData<String> alertListLiveData;

    /**
     * BehaviorSubject keeps the latest value, so the combining loader sees the newest balance
     * whenever it is emitted.
     */
    public BehaviorSubject<BigDecimal> walletBalanceState = BehaviorSubject.create();

    public BehaviorSubject<BigDecimal> bidState = BehaviorSubject.create();

    /**
     * Receives the first quote's average from every successful series load.
     */
    public BehaviorSubject<BigDecimal> averageState = BehaviorSubject.create();

    /**
     * Receives the newest hourly average, from either the "1h" series or the hourly quote load.
     */
    public BehaviorSubject<BigDecimal> hourlyAverageState = BehaviorSubject.create();

    public Coin selectedCoin;

    /**
     * Takes the form "BTC-PHP" and stays null until setCoin runs.
     */
    public String currencyPair;

    public ChartViewModel(Application application, QuotesLoader quotesRepository, MarketQuotesLoader marketQuotesRepository,
                          CryptoWalletsUseCase alertsRepository, PercentChangeLoader bidRepository, ProductLoader balanceRepository,
                          LatestQuoteLoader hourlyQuoteRepository, FeesLoader toggleRepository, SymbolAlertsLoader alertListRepository) {
        super(application);
        this.quotesRepository = quotesRepository;
        this.marketQuotesRepository = marketQuotesRepository;
        this.alertsRepository = alertsRepository;
        this.bidRepository = bidRepository;
        this.balanceRepository = balanceRepository;
        this.hourlyQuoteRepository = hourlyQuoteRepository;
        this.toggleRepository = toggleRepository;
        this.alertListRepository = alertListRepository;

        this.quotesLiveData = new MutableLiveData<>();
        this.latestQuoteLiveData = new MutableLiveData<>();
        this.walletBalanceLiveData = new MutableLiveData<>();
        this.priceLiveData = new MutableLiveData<>();
        this.bidLiveData = new MutableLiveData<>();
        this.alertListLiveData = new MutableLiveData<>();

        // The subjects are assigned before execute starts the loader, and loader errors are
        // ignored here.
        this.bidRepository.first = hourlyAverageState;
        this.bidRepository.second = averageState;
        this.bidRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<BigDecimal>() {
            @Override
            public void onSuccess(SuccessResult<BigDecimal> result) {
                priceLiveData.setValue(result.value);
            }

            @Override
            public void onError(ErrorResult result) {

            }
        });

        // Balance and bid feed the second combining loader; its result reaches the view through
        // getBidLiveData.
        this.balanceRepository.first = walletBalanceState;
        this.balanceRepository.second = bidState;
        this.balanceRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<BigDecimal>() {
            @Override
            public void onSuccess(SuccessResult<BigDecimal> result) {
                bidLiveData.setValue(result.value);
            }

            @Override
            public void onError(ErrorResult result) {

            }
        });
    }

    public void setCoin(Coin coin) {
        this.selectedCoin = coin;
        // For example, a coin with ticker "ETH" gives "ETH-PHP"; a null coin throws.
        this.currencyPair = String.format("%s-%s", coin.symbol, "PHP");
    }

    /**
     * Marks loading, then loads the series for currencyPair with the period passed through the
     * loader's currency field. A non-empty result is published and sets success; a null or empty
     * result, or an error, sets GET_QUOTES_FAILED.
     */
    public void loadQuotes(final String period) {
        this.setState(new AuthState<>(ChartEvent.GET_QUOTES_LOADING));
        quotesRepository.symbol = this.currencyPair;
        quotesRepository.currency = period;
        quotesRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Quote>>() {
            @Override
            public void onSuccess(SuccessResult<List<Quote>> result) {
                List<Quote> quotes = result.value;
                if (quotes != null && quotes.size() != 0) {
                    quotesLiveData.setValue(quotes);
                    // The first entry's average is paired with the hourly average in the price
                    // loader.
                    averageState.onNext(quotes.get(0).getAverage());
                    setState(new AuthState<>(ChartEvent.GET_QUOTES_SUCCESS));
                    // For "1h" the newest point is the last entry: with 60 quotes, quotes.get(59)
                    // becomes the latest quote.
                    if (period != null && period.equals("1h")) {
                        Quote quote = quotes.get(quotes.size() - 1);
                        latestQuoteLiveData.setValue(quote);
                        hourlyAverageState.onNext(quote.getAverage());
                    }
                } else {
                    setState(new AuthState<>(ChartEvent.GET_QUOTES_FAILED));
                }
            }

            @Override
            public void onError(ErrorResult result) {
                setState(new AuthState<>(ChartEvent.GET_QUOTES_FAILED));
            }
        });

        // no need to reload for 1H request
        if (period != null && !period.equals("1h")) {
            // A null period skips this too, so then no hourly average is produced.
            loadHourlyQuote();
        }
    }

    public MutableLiveData<BigDecimal> getBidLiveData() {
        return this.bidLiveData;
    }

    /**
     * Fetches the latest quote for currencyPair; a null result changes nothing, and an error
     * reuses GET_QUOTES_FAILED, so the view cannot tell which request failed.
     */
    public void loadHourlyQuote() {
        hourlyQuoteRepository.symbol = this.currencyPair;
        hourlyQuoteRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Quote>() {
            @Override
            public void onSuccess(SuccessResult<Quote> result) {
                Quote quote = result.value;
                if (quote != null) {
                    latestQuoteLiveData.setValue(quote);
                    hourlyAverageState.onNext(result.value.getAverage());
                }
            }

            @Override
            public void onError(ErrorResult result) {
                setState(new AuthState<>(ChartEvent.GET_QUOTES_FAILED));
            }
        });
    }

    public MutableLiveData<Quote> getLatestQuoteLiveData() {
        return latestQuoteLiveData;
    }


    /**
     * Success is set before the lookup, so it is reported even when no market matches the pair;
     * the bid reaches bidState only on a match.
     */
    public void loadMarketQuotes() {
        this.setState(new AuthState<>(ChartEvent.GET_MARKET_QUOTES_LOADING));

        marketQuotesRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<MarketQuote>>() {
            @Override
            public void onSuccess(SuccessResult<List<MarketQuote>> result) {
                setState(new AuthState<>(ChartEvent.GET_MARKET_QUOTES_SUCCESS));
                List<MarketQuote> quotes = result.value;
                MarketQuote quote = findMarketQuote(currencyPair, quotes);
                if (quote != null) {
                    bidState.onNext(quote.getBid());
                }
            }
            @Override
            public void onError(ErrorResult result) {
                setState(new AuthState<>(ChartEvent.GET_MARKET_QUOTES_FAILED));
            }
        });
    }

    public MutableLiveData<BigDecimal> getPriceLiveData() {
        return this.priceLiveData;
    }

    public MutableLiveData<List<Quote>> getQuotesLiveData() {
        return this.quotesLiveData;
    }

    /**
     * Attaches the first alert whose pair is the selected coin against PHP. If none matches, the
     * coin keeps any alert it already had, and LOAD_ALERT_SUCCESS is still set.
     */
    public void loadAlert() {
        alertListRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<CryptoSymbolAlert>>() {

            @Override
            public void onSuccess(SuccessResult<List<CryptoSymbolAlert>> result) {
                for(CryptoSymbolAlert alert : result.value) {
                    if(alert.isForCurrencyPair(selectedCoin.symbol, "PHP")) {
                        selectedCoin.alert = alert;
                        break;
                    }
                }

                setState(new AuthState<>(ChartEvent.LOAD_ALERT_SUCCESS));
            }

            @Override
            public void onError(ErrorResult result) {
                setState(new AuthState<>(ChartEvent.LOAD_ALERT_FAILED));
            }
        });
    }

    public MutableLiveData<BigDecimal> getWalletBalanceLiveData() {
        return this.walletBalanceLiveData;
    }

    /**
     * When the session holds a non-cached wallet for the ticker, the balance is set to zero
     * without a request; otherwise all wallets are fetched and searched.
     */
    public void loadWalletBalance() {
        if(AppSession.getInstance().getWallet(selectedCoin.symbol) != null && !AppSession.getInstance().getWallet(selectedCoin.symbol).cached) {
            walletBalanceState.onNext(BigDecimal.ZERO);
            walletBalanceLiveData.setValue(BigDecimal.ZERO);
        } else {
            alertsRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Wallet>>() {
                @Override
                public void onSuccess(SuccessResult<List<Wallet>> result) {
                    List<Wallet> wallets = result.value;
                    // The search uses getApiSymbol, so the "PHP" coin matches a wallet with
                    // currency "PBTC", while the session check above uses the raw ticker.
                    Wallet wallet = findWallet(selectedCoin.getApiSymbol(), wallets);
                    if (wallet != null) {
                        BigDecimal balance = wallet.balance;
                        walletBalanceState.onNext(balance);
                        walletBalanceLiveData.setValue(balance);
                    } else {
                        // With no matching wallet, the requested code and the joined wallet
                        // currencies go to Crashlytics as custom keys before the error is logged;
                        // wallets BTC and ETH give "BTCETH" with no separator. Neither balance
                        // output is updated.
                        FirebaseCrashlytics.getInstance().setCustomKey("currency_iso", selectedCoin.getApiSymbol());
                        if (wallets.size() > 0) {
                            String currencies = "";
                            for (Wallet w : wallets) {
                                currencies = currencies + w.currency;
                            }
                            FirebaseCrashlytics.getInstance().setCustomKey("wallets", currencies);
                        }
                        ErrorLogger.log(new Exception("Price Chart Wallet is null"));

                    }
                }

                @Override
                public void onError(ErrorResult result) {

                }
            });
        }
    }

    @Override
    public void onCleared() {
        alertsRepository.dispose();
        quotesRepository.dispose();
        marketQuotesRepository.dispose();
        bidRepository.dispose();
        balanceRepository.dispose();
        hourlyQuoteRepository.dispose();
        toggleRepository.dispose();
        alertListRepository.dispose();
    }

    /**
     * Returns the first wallet whose currency equals the code exactly, or null when none match.
     */
    public final Wallet findWallet(String currency, List<Wallet> wallets) {
        Wallet found = null;
        for (Wallet wallet : wallets) {
            if (wallet.currency.equals(currency)) {
                found = wallet;
                break;
            }
        }
        return found;
    }

    /**
     * Matches the symbol exactly, so "BTC-PHP" will not match a differently cased or formatted
     * symbol; returns null when none match.
     */
    public final MarketQuote findMarketQuote(String currencyPair, List<MarketQuote> quotes) {
        MarketQuote found = null;
        for (MarketQuote quote : quotes) {
            if (quote.getSymbol().equals(currencyPair)) {
                found = quote;
                break;
            }
        }
        return found;
    }

    /**
     * Passes the alert's symbol, or an empty string when the coin has no alert, and the requested
     * state through the inverse field. The coin's local alert is changed only after the request
     * succeeds; a failure carries the error code and message in its state.
     */
    public void toggleAlert(final Coin coin, final boolean enabled) {
        toggleRepository.currency = coin.alert != null ? coin.alert.getSymbol() : "";
        toggleRepository.inverse = enabled;
        toggleRepository.execute(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(SuccessResult<Boolean> result) {
                if(coin.alert != null) {
                    if(enabled) {
                        coin.alert.enable();
                    } else {
                        coin.alert.disable();
                    }
                }

                setState(new AuthState<>(ChartEvent.TOGGLE_ALERT_SUCCESS));
            }

            @Override
            public void onError(ErrorResult result) {
                setState(new AuthState<>(ChartEvent.TOGGLE_ALERT_FAILED, result.getCode(), result.getMessage()));
            }
        });
    }

    /**
     * Loading, success and failure events for each operation; the view reads them from the state
     * to show progress or errors.
     */
    public enum ChartEvent {
        GET_QUOTES_SUCCESS, GET_QUOTES_FAILED, GET_QUOTES_LOADING,
        GET_MARKET_QUOTES_SUCCESS, GET_MARKET_QUOTES_FAILED, GET_MARKET_QUOTES_LOADING,
        TOGGLE_ALERT_SUCCESS, TOGGLE_ALERT_FAILED,
        LOAD_ALERT_SUCCESS, LOAD_ALERT_FAILED
    }
}
