/*
 * Drives the cash-out screen. Each load method first sets a *_LOADING state, then subscribes a use
 * case on the io scheduler with delivery on the Android main thread. Each then reports a success
 * or failure CashOutEvent through setState, and list or outlet results go into MutableLiveData.
 * The two-factor hooks inherited from TfaViewModel map onto TFA_* events, and a successful auth
 * goes straight into loadCashOut with its id and authorization as headers. An account picked with
 * selectAccount receives order data copied from later sell-order results. onCleared disposes every
 * use case.
 */
package app.cashout.details.callbacks;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.account.Order;
import app.account.Wallet;
import app.auth.ApiErrorResponse;
import app.auth.tasks.ItemRemover;
import app.auth.tasks.TfaSubmitTask;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.TfaViewModel;
import app.auth3.TfaTypeParser;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.base.task.TokenStorage;
import app.cashout.sources.OrderModel;
import app.cashout.sources.PollSellOrderUseCase;
import app.cashout.sources.SellOrderUseCase;
import app.model.outlet.Outlet;
import app.outlet.details.OutletDetailsUseCase;
import app.wallet.account.CryptoWalletsUseCase;
import app.wallet.loaders.MarketQuotesLoader;
import app.wallet.loaders.MarketQuotesPager;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;

import java.util.List;
import java.util.Map;

public class CashOutViewModel extends TfaViewModel<CashOutViewModel.CashOutEvent> {

    /**
     * Six use cases, all disposed in onCleared; stopPolling disposes only sellOrderRepository.
     */
    public final CryptoWalletsUseCase walletRepository;
    public final MarketQuotesLoader quotesRepository;
    public final SellOrderUseCase cashOutRepository;
    public final MarketQuotesPager pollRepository;
    public final PollSellOrderUseCase sellOrderRepository;
    public final OutletDetailsUseCase outletRepository;

    /**
     * Latest order from loadCashOut or pollSellOrder; stays null until one of them succeeds.
     */
    public OrderModel sellOrder;
    /**
     * Each LiveData is written with setValue from callbacks observed on the main thread, and a
     * failure leaves its last value in place.
     */
    public final MutableLiveData<List<Wallet>> walletLiveData;
    public final MutableLiveData<List<MarketQuote>> coinQuotesLiveData;
    public final MutableLiveData<List<MarketQuote>> pollQuotesLiveData;
    /**
     * Published only by pollSellOrder; loadCashOut copies order data into selectedAccount without
     * publishing it here.
     */
    public final MutableLiveData<Order> accountLiveData;
    public final MutableLiveData<Outlet> outletLiveData;
    /**
     * Set by selectAccount; while it is null, order results stay in sellOrder only and
     * accountLiveData never changes.
     */
    public Order selectedAccount;

    public CashOutViewModel(
            Application application,
            ItemRemover itemRemover,
            TfaSubmitTask accessCodeTask,
            TokenStorage tokenStorage,
            CryptoWalletsUseCase walletRepository,
            SellOrderUseCase cashOutRepository,
            MarketQuotesLoader quotesRepository,
            MarketQuotesPager pollRepository,
            PollSellOrderUseCase sellOrderRepository,
            OutletDetailsUseCase outletRepository,
            TfaTypeParser tfaTypeParser
    ) {
        super(application, itemRemover, accessCodeTask, tokenStorage, tfaTypeParser);
        this.walletRepository = walletRepository;
        this.cashOutRepository = cashOutRepository;
        this.quotesRepository = quotesRepository;
        this.pollRepository = pollRepository;
        this.sellOrderRepository = sellOrderRepository;
        this.outletRepository = outletRepository;

        // Created without initial values, so observers receive nothing until a load succeeds.
        walletLiveData = new MutableLiveData<>();
        coinQuotesLiveData = new MutableLiveData<>();
        pollQuotesLiveData = new MutableLiveData<>();
        accountLiveData = new MutableLiveData<>();
        outletLiveData = new MutableLiveData<>();
    }

    /**
     * Hands the headers to the sell use case, the same target selectAccount writes to.
     */
    public void setRequestHeaders(Map<String, String> header) {
        cashOutRepository.setRequestParams(header);
    }

    @Override
    public void onFailure(Result.ErrorResult error) {
        setState(new AuthState<>(CashOutEvent.TFA_REQUEST_CODE_FAILED, error.getCode(), error.getMessage()));
    }

    @Override
    public void onRetryableError(Result.ErrorResult error) {
        setState(new AuthState<>(CashOutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA, error.getCode(), error.getMessage()));
    }

    /**
     * Creates the sell order. Request params are cleared first, and the two headers are added only
     * when both arguments are non-null. For example, loadCashOut("abc", null) sends the request
     * with an empty param map.
     */
    public void loadCashOut(String accessCodeId, String authorization) {

        setState(new AuthState<>(CashOutEvent.CASHOUT_LOADING));
        cashOutRepository.requestParams.clear();
        if (accessCodeId != null && authorization != null) {
            cashOutRepository.requestParams.put("x-coins-tfa-id", accessCodeId);
            cashOutRepository.requestParams.put("x-coins-tfa-data", authorization);
        }
        // The only subscription in this class wrapped by the inherited createCallback.
        cashOutRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), createCallback(new ResultCallback<OrderModel>() {
            @Override
            public void onSuccess(Result.SuccessResult<OrderModel> result) {
                sellOrder = result.value;
                // The new order data is copied into the selected account, but accountLiveData is
                // not refreshed here, unlike in pollSellOrder.
                if (selectedAccount != null) {
                    sellOrder.copyToRecord(selectedAccount);
                }
                setState(new AuthState<>(CashOutEvent.CASHOUT_SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                AuthState<CashOutEvent> state = new AuthState<>(CashOutEvent.CASHOUT_FAILED, error.getCode(), error.getMessage());
                ApiErrorResponse errorResponse = error.response;
                // When the error response names a field, the name goes into extras under "field";
                // otherwise the state carries only the code and message.
                if (errorResponse != null && errorResponse.fieldName != null) {
                    state.extras.put("field", errorResponse.fieldName);
                }
                setState(state);
            }
        }));
    }

    /**
     * Fetches the order by the id stored on the use case before subscribing, and sets no loading
     * state first.
     */
    public void pollSellOrder(String orderId) {
        sellOrderRepository.orderId = orderId;
        sellOrderRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<OrderModel>() {
            @Override
            public void onSuccess(Result.SuccessResult<OrderModel> result) {
                setState(new AuthState<>(CashOutEvent.POLL_SELLORDER_SUCCESS));
                sellOrder = result.value;
                if (selectedAccount != null) {
                    sellOrder.copyToRecord(selectedAccount);
                    // Re-publishing the same account object after the copy still notifies
                    // observers, because LiveData dispatches on every setValue.
                    accountLiveData.setValue(selectedAccount);
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(CashOutEvent.POLL_SELLORDER_FAILED, error.getCode(), error.getMessage()));

            }
        });
    }

    @Override
    public void onAccessCodeVerified() {
        setState(new AuthState<>(CashOutEvent.TFA_SUCCESS));
    }

    @Override
    public void showLoading() {
        setState(new AuthState<>(CashOutEvent.TFA_LOADING));
    }

    /**
     * A one-off quote load, preceded by COINS_QUOTES_LOADING; a failure keeps the previous list in
     * coinQuotesLiveData.
     */
    public void loadCoinQuotes() {
        setState(new AuthState<>(CashOutEvent.COINS_QUOTES_LOADING));
        quotesRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<MarketQuote>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<MarketQuote>> result) {
                setState(new AuthState<>(CashOutEvent.COINS_QUOTES_SUCCESS));
                coinQuotesLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(CashOutEvent.COINS_QUOTES_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    public MutableLiveData<List<MarketQuote>> getCoinQuotesLiveData() {
        return coinQuotesLiveData;
    }

    public OrderModel getSellOrder() {
        return sellOrder;
    }

    /**
     * Parent cleanup runs first, then all six use cases are disposed.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        walletRepository.dispose();
        quotesRepository.dispose();
        cashOutRepository.dispose();
        pollRepository.dispose();
        sellOrderRepository.dispose();
        outletRepository.dispose();
    }

    public MutableLiveData<Outlet> getOutletLiveData() {
        return outletLiveData;
    }

    public MutableLiveData<List<MarketQuote>> getPollQuotesLiveData() {
        return pollQuotesLiveData;
    }

    public MutableLiveData<Order> getAccountLiveData() {
        return accountLiveData;
    }

    public Order getSelectedAccount() {
        return selectedAccount;
    }

    /**
     * Also triggered by CancelClickListener; the wallet list reaches walletLiveData only on
     * WALLET_SUCCESS.
     */
    public void loadWallet() {
        setState(new AuthState<>(CashOutEvent.WALLET_LOADING));
        walletRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Wallet>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<Wallet>> result) {
                setState(new AuthState<>(CashOutEvent.WALLET_SUCCESS));
                walletLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(CashOutEvent.WALLET_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    public MutableLiveData<List<Wallet>> getWalletLiveData() {
        return walletLiveData;
    }

    /**
     * Sets no loading state, unlike loadCoinQuotes, and writes to pollQuotesLiveData, which is
     * separate from coinQuotesLiveData.
     */
    public void pollCoinQuotes() {
        pollRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<MarketQuote>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<MarketQuote>> result) {
                setState(new AuthState<>(CashOutEvent.POLL_COINS_QUOTES_SUCCESS));
                pollQuotesLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(CashOutEvent.POLL_COINS_QUOTES_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    /**
     * Ends only the sell-order polling; pollRepository is disposed only in onCleared.
     */
    public void stopPolling() {
        sellOrderRepository.dispose();
    }

    /**
     * Keeps the account for later order copies and builds the sell request params from it with the
     * given wallet; the account must be non-null because toRequestParams is called on it.
     */
    public void selectAccount(Order account, String wallet) {
        selectedAccount = account;
        cashOutRepository.setRequestParams(account.toRequestParams(wallet));
    }

    @Override
    public void onCodeSent(String responseObject) {
        // Maps the delivery channel to a TFA_*_REQUIRED event for "app_auth", "email" or "sms";
        // any other value sets no state, and null throws NullPointerException because a String
        // switch calls hashCode.
        switch (responseObject) {
            case "app_auth":
                setState(new AuthState<>(CashOutEvent.TFA_AUTH_REQUIRED));
                break;
            case "email":
                setState(new AuthState<>(CashOutEvent.TFA_EMAIL_REQUIRED));
                break;
            case "sms":
                setState(new AuthState<>(CashOutEvent.TFA_SMS_REQUIRED));
                break;
            default:
                break;
        }
    }

    @Override
    public void onVerified(String contractId, String tfaType, String message) {
        AuthState<CashOutEvent> state = new AuthState<>(CashOutEvent.TFA_MFA_CODE_RESENT);
        state.extras.put("contract_id", contractId);
        state.extras.put("tfa_type", tfaType);
        state.extras.put("message", message);
        setState(state);
    }

    @Override
    public void onLoginSuccess(String contractId, String tfaType, String message) {
        AuthState<CashOutEvent> state = new AuthState<>(CashOutEvent.TFA_MFA_REQUIRED);
        state.extras.put("contract_id", contractId);
        state.extras.put("tfa_type", tfaType);
        state.extras.put("message", message);
        setState(state);
    }

    /**
     * The outlet id is stored on the use case before subscribing, and OUTLET_LOADING is set
     * between the two steps.
     */
    public void loadOutlet(String id) {
        outletRepository.outletId = id;
        setState(new AuthState<>(CashOutEvent.OUTLET_LOADING));
        outletRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {
            @Override
            public void onSuccess(Result.SuccessResult<Outlet> result) {
                setState(new AuthState<>(CashOutEvent.OUTLET_SUCCESS));
                outletLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(CashOutEvent.OUTLET_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    @Override
    public void onAuthSuccess(String id, String authorization) {
        loadCashOut(id, authorization);
    }

    @Override
    public void onAccessCodeError(Result.ErrorResult error) {
        setState(new AuthState<>(CashOutEvent.TFA_FAILED, error.getCode(), error.getMessage()));
    }

    /**
     * Events carried in AuthState, mostly grouped as loading, success and failure per operation;
     * the polling events have no loading member, and the TFA events cover channel prompts, code
     * requests and verification.
     */
    public enum CashOutEvent {
        WALLET_LOADING,
        WALLET_SUCCESS,
        WALLET_FAILED,
        COINS_QUOTES_LOADING,
        COINS_QUOTES_SUCCESS,
        COINS_QUOTES_FAILED,
        CASHOUT_LOADING,
        CASHOUT_SUCCESS,
        CASHOUT_FAILED,
        TRANSFER_LOADING,
        TRANSFER_SUCCESS,
        TRANSFER_FAILED,
        POLL_COINS_QUOTES_SUCCESS,
        POLL_COINS_QUOTES_FAILED,
        POLL_SELLORDER_SUCCESS,
        POLL_SELLORDER_FAILED,
        OUTLET_LOADING,
        OUTLET_SUCCESS,
        OUTLET_FAILED,
        TFA_AUTH_REQUIRED,
        TFA_EMAIL_REQUIRED,
        TFA_SMS_REQUIRED,
        TFA_REQUEST_CODE_FAILED,
        TFA_REQUEST_CODE_FAILED_STALE_TFA,
        TFA_MFA_REQUIRED,
        TFA_MFA_CODE_RESENT,
        TFA_LOADING,
        TFA_SUCCESS,
        TFA_FAILED,
    }
}
