/*
 * Loads market-screen data through five injected loaders, publishing progress as MarketEvent
 * states and results into LiveData. Each load sets a LOADING state, sets fields on its loader,
 * then runs it on the io scheduler with callbacks on the Android main thread. On success the
 * SUCCESS state is set before the value is posted. On failure a FAILED state is set and the
 * LiveData keeps its previous value. onCleared releases all five loaders.
 */
package app.crypto.market;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.model.AccountList;
import app.auth.model.AuthSession;
import app.auth.tasks.AsideSummaryLoader;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.coin.model.Coin;
import app.wallet.loaders.AlertsLoader;
import app.wallet.loaders.CoinListLoader;
import app.wallet.loaders.FeesLoader;
import app.wallet.loaders.MarketQuotesLoader;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoSymbolAlert;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CryptoMarketViewModel extends StateViewModel<CryptoMarketViewModel.MarketEvent> {

    public final AsideSummaryLoader articleRepository;
    public final CoinListLoader currencyRepository;
    public final MarketQuotesLoader alertRepository;
    public final AlertsLoader priceAlertRepository;
    public final FeesLoader alertToggleRepository;

    /**
     * Filled from the accounts list of the AccountList that the article loader returns.
     */
    public final MutableLiveData<List<AuthSession>> articlesLiveData;
    public final MutableLiveData<List<Coin>> currenciesLiveData;
    public final MutableLiveData<List<Coin>> priceAlertsLiveData;

    public CryptoMarketViewModel(Application application, AsideSummaryLoader articleRepository, CoinListLoader currencyRepository,
                                 MarketQuotesLoader alertRepository, AlertsLoader priceAlertRepository, FeesLoader alertToggleRepository) {
        super(application);
        this.articleRepository = articleRepository;
        this.currencyRepository = currencyRepository;
        this.alertRepository = alertRepository;
        this.priceAlertRepository = priceAlertRepository;
        this.alertToggleRepository = alertToggleRepository;
        articlesLiveData = new MutableLiveData<>();
        currenciesLiveData = new MutableLiveData<>();
        priceAlertsLiveData = new MutableLiveData<>();
    }

    /**
     * States sent through setState: a loading, success and failed value for each of articles,
     * currencies and price alerts, plus a toggle-failure value.
     */
    public enum MarketEvent {
        ARTICLES_OTHER_LOADING,
        ARTICLES_OTHER_SUCCESS,
        ARTICLES_OTHER_FAILED,
        CURRENCIES_LOADING,
        CURRENCIES_SUCCESS,
        CURRENCIES_LOADING_FAILED,
        PRICE_ALERTS_LOADING,
        PRICE_ALERTS_SUCCESS,
        PRICE_ALERTS_FAILED,
        PRICE_ALERTS_TOGGLE_FAILED,
    }

    public MutableLiveData<List<AuthSession>> getArticlesLiveData() {
        return articlesLiveData;
    }

    public MutableLiveData<List<Coin>> getCurrenciesLiveData() {
        return currenciesLiveData;
    }

    public void loadArticles() {
        setState(new AuthState<MarketEvent>(MarketEvent.ARTICLES_OTHER_LOADING));
        // Set on the loader just before the load starts, so they apply to this request.
        articleRepository.filter = "learn_crypto_currency";
        articleRepository.page = 100;
        articleRepository.load(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<AccountList>() {
            @Override
            public void onSuccess(Result.SuccessResult<AccountList> successResult) {
                setState(new AuthState<MarketEvent>(MarketEvent.ARTICLES_OTHER_SUCCESS));
                articlesLiveData.setValue(successResult.value.accounts);
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                setState(new AuthState<MarketEvent>(MarketEvent.ARTICLES_OTHER_FAILED));
            }
        });
    }

    public void loadCurrencies(String filter) {
        setState(new AuthState<MarketEvent>(MarketEvent.CURRENCIES_LOADING));
        // The caller's filter becomes the loader's symbol for this request.
        currencyRepository.symbol = filter;
        currencyRepository.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<List<Coin>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<Coin>> successResult) {
                setState(new AuthState<MarketEvent>(MarketEvent.CURRENCIES_SUCCESS));
                currenciesLiveData.setValue(successResult.value);
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                setState(new AuthState<MarketEvent>(MarketEvent.CURRENCIES_LOADING_FAILED));
            }
        });
    }

    public void loadPriceAlerts() {
        setState(new AuthState<MarketEvent>(MarketEvent.PRICE_ALERTS_LOADING));
        priceAlertRepository.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<List<Coin>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<Coin>> successResult) {
                setState(new AuthState<MarketEvent>(MarketEvent.PRICE_ALERTS_SUCCESS));
                priceAlertsLiveData.setValue(successResult.value);
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                setState(new AuthState<MarketEvent>(MarketEvent.PRICE_ALERTS_FAILED));
            }
        });
    }

    /**
     * The local alert object changes only after the request succeeds, so a failed toggle leaves it
     * as it was.
     */
    public void setPriceAlertEnabled(Coin coin, final boolean enabled) {
        CryptoSymbolAlert alert = coin.alert;
        // A coin without an alert sends an empty currency, and the success callback then returns
        // without changing anything.
        alertToggleRepository.currency = alert != null ? alert.getSymbol() : "";
        // Carries the requested enabled flag to the loader.
        alertToggleRepository.inverse = enabled;
        alertToggleRepository.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> successResult) {
                if (alert == null) {
                    return;
                }
                if (enabled) {
                    alert.enable();
                } else {
                    alert.disable();
                }
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                // The failure state also carries the error's code and message.
                setState(new AuthState<MarketEvent>(MarketEvent.PRICE_ALERTS_FAILED, errorResult.getCode(), errorResult.getMessage()));
            }
        });
    }

    public MutableLiveData<List<Coin>> getPriceAlertsLiveData() {
        return priceAlertsLiveData;
    }

    @Override
    public void onCleared() {
        // The article loader is released with clear, and the other four loaders with dispose.
        articleRepository.clear();
        currencyRepository.dispose();
        alertRepository.dispose();
        priceAlertRepository.dispose();
        alertToggleRepository.dispose();
    }
}
