/*
 * Holds the payment screen's data and runs its requests. A public method writes its input into
 * fields of a task object the view model keeps. It then subscribes on the io scheduler, with
 * results delivered on the Android main thread. The callback publishes the value into a
 * MutableLiveData. Most methods also move the state through a LOADING, SUCCESS or FAILED value of
 * their own operation. prepareShare and loadDetail set no state. onCleared disposes every task
 * once the ViewModel is gone.
 */
package app.wallet.payment;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.braletix.coinsapp.core.wallet.data.network.response.WalletAddressResponse;

import wallet.util.WalletUtils;

import app.account.HistoryItem;
import app.model.favorite.Transaction;
import app.model.outlet.Outlet;
import app.cashout.sources.OrderModel;
import app.wallet.config2.CurrencyItem;
import app.auth.viewmodel.StateViewModel;
import app.auth.viewmodel.AuthState;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.tasks.CreateFavoriteSellOrderTask;
import app.auth.tasks.RemoteServiceTask;
import app.order.task.BuyOrderFetchTask;
import app.order.task.SellOrderTask;
import app.wallet.account.WalletAddressLoader;
import app.cashout.sources.PollSellOrderUseCase;
import app.outlet.details.OutletDetailsUseCase;
import app.support.ticket.TicketFieldsRepository;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class PaymentViewModel extends StateViewModel<PaymentViewModel.State> {

    /**
     * Values come in triples, one triple per operation. The plain triple belongs to loadWallet;
     * the others belong to addFavorite, the two transaction-id fetches and loadAddress.
     */
    public enum State {
        LOADING,
        SUCCESS,
        FAILED,
        ADD_FAVORITE_LOADING,
        ADD_FAVORITE_SUCCESS,
        ADD_FAVORITE_FAILED,
        GET_TRANSACTION_ID_LOADING,
        GET_TRANSACTION_ID_SUCCESS,
        GET_TRANSACTION_ID_FAILED,
        GET_ADDR_LOADING,
        GET_ADDR_SUCCESS,
        GET_ADDR_FAILED
    }

    public final PollSellOrderUseCase sellOrderPoller;
    public final OutletDetailsUseCase detailRepository;
    public final CreateFavoriteSellOrderTask favoriteRepository;
    public final RemoteServiceTask shareRepository;
    public final SellOrderTask sellOrderTask;
    public final BuyOrderFetchTask buyOrderTask;
    public final WalletAddressLoader walletAddressLoader;

    /**
     * Touched here only in onCleared, where its ticketFieldLoader is disposed, and returned by
     * getDisposableManager.
     */
    public final TicketFieldsRepository disposableManager;

    /**
     * Each of these is written with setValue inside a callback that observes on
     * AndroidSchedulers.mainThread(). This matters because setValue must run on the main thread.
     */
    public final MutableLiveData<Transaction> favoriteLiveData = new MutableLiveData<>();
    public final MutableLiveData<Uri> shareUriLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> transactionIdLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> addressLiveData = new MutableLiveData<>();
    /**
     * Written by three flows: fetchTransactionId, fetchTransactionIdFromCache and loadWallet. An
     * observer sees whichever of them finished last.
     */
    public final MutableLiveData<OrderModel> transactionLiveData = new MutableLiveData<>();
    public final MutableLiveData<Outlet> detailLiveData = new MutableLiveData<>();
    /**
     * Only prepareShare and loadWallet failures post here. Other failures reach the screen through
     * state alone, or not at all in loadDetail.
     */
    public final MutableLiveData<String> errorLiveData = new MutableLiveData<>();


    public PaymentViewModel(
            Application application,
            OutletDetailsUseCase detailRepository,
            PollSellOrderUseCase sellOrderPoller,
            RemoteServiceTask shareRepository,
            SellOrderTask sellOrderTask,
            BuyOrderFetchTask buyOrderTask,
            WalletAddressLoader walletAddressLoader,
            TicketFieldsRepository disposableManager) {
        super(application);

        this.detailRepository = detailRepository;
        this.sellOrderPoller = sellOrderPoller;
        this.shareRepository = shareRepository;
        this.sellOrderTask = sellOrderTask;
        this.buyOrderTask = buyOrderTask;
        this.walletAddressLoader = walletAddressLoader;
        this.disposableManager = disposableManager;

        // Built here from the application rather than passed in, so the factory never supplies it.
        // It is still disposed in onCleared.
        this.favoriteRepository = new CreateFavoriteSellOrderTask(
                getApplication());
    }

    /**
     * Hands the context, file path and history item to the share task through its fields. On
     * success the task yields a file path, which becomes a content Uri for sharing. Failures post
     * the error message instead. No state is set in either case.
     */
    public void prepareShare(Context context, String qrFilePath, HistoryItem item) {
        shareRepository.context = context;
        shareRepository.token = qrFilePath;
        shareRepository.options = item;


        shareRepository.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
            @Override
            public void onSuccess(Result.SuccessResult<String> result) {
                final File file = new File(result.value);
                // FileProvider.getUriForFile throws IllegalArgumentException if the file lies
                // outside the paths configured for this authority.
                Uri uri = FileProvider.getUriForFile(getApplication(), "asia.coins.mobile.provider", file);
                shareUriLiveData.setValue(uri);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                errorLiveData.setValue(error.getMessage());
            }
        });

    }

    /**
     * The order id must be stored on the task before subscribe, because the task reads it from
     * that field.
     */
    public void addFavorite(String orderId) {

        setState(new AuthState<>(State.ADD_FAVORITE_LOADING));

        favoriteRepository.sellOrderId = orderId;
        favoriteRepository.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Transaction>() {
            @Override
            public void onSuccess(Result.SuccessResult<Transaction> result) {
                Transaction transaction = result.value;
                // A successful call that returns a null transaction still counts as a failure. The
                // state goes to ADD_FAVORITE_FAILED with no code and WalletUtils.lastTag as its
                // message.
                if (transaction != null) {
                    favoriteLiveData.setValue(transaction);
                    setState(new AuthState<>(State.ADD_FAVORITE_SUCCESS));
                } else {
                    setState(new AuthState<>(State.ADD_FAVORITE_FAILED, null, WalletUtils.lastTag));
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // The error's code and message travel inside the state, so an observer of state
                // can show them without another LiveData.
                setState(new AuthState<>(State.ADD_FAVORITE_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    /**
     * The state moves to SUCCESS first. The whole order then goes to transactionLiveData, and its
     * transactionId alone goes to transactionIdLiveData.
     */
    public void fetchTransactionId(String orderId) {
        buyOrderTask.orderId = orderId;
        setState(new AuthState<>(State.GET_TRANSACTION_ID_LOADING));
        buyOrderTask.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<OrderModel>() {
            @Override
            public void onSuccess(Result.SuccessResult<OrderModel> result) {
                setState(new AuthState<>(State.GET_TRANSACTION_ID_SUCCESS));
                OrderModel order = result.value;
                transactionLiveData.setValue(order);
                transactionIdLiveData.setValue(order.transactionId);

            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(State.GET_TRANSACTION_ID_FAILED));

            }
        });
    }


    public MutableLiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    /**
     * Same flow as fetchTransactionId, but it goes through sellOrderTask.
     */
    public void fetchTransactionIdFromCache(String orderId) {
        // Both fetch methods use the same GET_TRANSACTION_ID states, so an observer cannot tell
        // from the state which task produced the result.
        sellOrderTask.orderId = orderId;
        setState(new AuthState<>(State.GET_TRANSACTION_ID_LOADING));
        sellOrderTask.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<OrderModel>() {
            @Override
            public void onSuccess(Result.SuccessResult<OrderModel> result) {
                setState(new AuthState<>(State.GET_TRANSACTION_ID_SUCCESS));
                OrderModel order = result.value;
                transactionLiveData.setValue(order);
                transactionIdLiveData.setValue(order.transactionId);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(State.GET_TRANSACTION_ID_FAILED));

            }
        });
    }

    public MutableLiveData<Transaction> getFavoriteLiveData() {
        return favoriteLiveData;
    }

    public MutableLiveData<OrderModel> getTransactionLiveData() {
        return transactionLiveData;
    }

    public MutableLiveData<String> getTransactionIdLiveData() {
        return transactionIdLiveData;
    }

    public MutableLiveData<Outlet> getDetailLiveData() {
        return detailLiveData;
    }

    public MutableLiveData<Uri> getShareUriLiveData() {
        return shareUriLiveData;
    }

    public TicketFieldsRepository getDisposableManager() {
        return disposableManager;
    }

    @Override
    public void onCleared() {
        // Disposes all seven tasks, including the favorite task created in the constructor. For
        // TicketFieldsRepository only its ticketFieldLoader is disposed.
        sellOrderPoller.dispose();
        detailRepository.dispose();
        shareRepository.dispose();
        sellOrderTask.dispose();
        buyOrderTask.dispose();
        favoriteRepository.dispose();
        walletAddressLoader.dispose();
        disposableManager.ticketFieldLoader.dispose();
    }


    /**
     * Sets no loading state and ignores failures. When a request fails, detailLiveData keeps its
     * previous value or stays empty.
     */
    public void loadDetail(String outletId) {
        detailRepository.outletId = outletId;
        detailRepository.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {
            @Override
            public void onSuccess(Result.SuccessResult<Outlet> result) {
                detailLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // Failures are ignored
            }
        });
    }

    public MutableLiveData<String> getAddressLiveData() {
        return addressLiveData;
    }

    /**
     * Uses the plain LOADING, SUCCESS and FAILED states. On success only transactionLiveData is
     * updated, not transactionIdLiveData. On failure the message also goes to errorLiveData.
     */
    public void loadWallet(String orderId) {
        sellOrderPoller.orderId = orderId;
        setState(new AuthState<>(State.LOADING));
        sellOrderPoller.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<OrderModel>() {
            @Override
            public void onSuccess(Result.SuccessResult<OrderModel> result) {
                setState(new AuthState<>(State.SUCCESS));
                transactionLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(State.FAILED));
                errorLiveData.setValue(error.getMessage());

            }
        });
    }


    /**
     * The item must not be null, because its symbol is read directly. The loader gets the symbol
     * as currency, the phone string as address and the whole item as settings.
     */
    public void loadAddress(CurrencyItem item, String phone) {
        setState(new AuthState<>(State.GET_ADDR_LOADING));

        walletAddressLoader.currency = item.symbol;
        walletAddressLoader.address = phone;
        walletAddressLoader.settings = item;

        walletAddressLoader.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<WalletAddressResponse>() {
            @Override
            public void onSuccess(Result.SuccessResult<WalletAddressResponse> result) {

                setState(new AuthState<>(State.GET_ADDR_SUCCESS));
                WalletAddressResponse address = result.value;
                // TextUtils.isEmpty treats null and "" alike. Either one makes getAddress() the
                // posted value; for example, a non-empty cash address is posted unchanged.
                String cashAddress = address.getCashAddr();
                // Prefer the cash address, fall back to the plain address
                addressLiveData.setValue(TextUtils.isEmpty(cashAddress) ? address.getAddress() : cashAddress);

            }

            @Override
            public void onError(Result.ErrorResult error) {
                // Failure publishes only the state, so addressLiveData keeps its last value.
                setState(new AuthState<>(State.GET_ADDR_FAILED));
            }
        });
    }
}
