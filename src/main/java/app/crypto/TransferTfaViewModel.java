/*
 * Extends the cash-out view model so that a crypto transfer can be submitted once two-factor
 * authentication succeeds. setAccount must run first: it stores the transfer and passes its params
 * to the loader. Once an account is set, onAuthSuccess goes to transferWithTfa instead of the
 * cash-out flow. Results reach observers as AuthState events and, on success, also through
 * transferLiveData.
 */
package app.crypto;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.account.Transfer;
import app.auth.tasks.ItemRemover;
import app.auth.tasks.TfaSubmitTask;
import app.auth3.TfaTypeParser;
import app.auth.viewmodel.AuthState;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.base.task.TokenStorage;
import app.cashout.details.callbacks.CashOutViewModel;
import app.cashout.sources.PollSellOrderUseCase;
import app.cashout.sources.SellOrderUseCase;
import app.outlet.details.OutletDetailsUseCase;
import app.transfers.create.CreateTransferLoader;
import app.wallet.account.CryptoWalletsUseCase;
import app.wallet.loaders.MarketQuotesLoader;
import app.wallet.loaders.MarketQuotesPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TransferTfaViewModel extends CashOutViewModel {

    public final CreateTransferLoader transferLoader;

    /**
     * Null until setAccount is called. While it is set, onAuthSuccess takes the transfer path.
     */
    public Transfer account;
    public MutableLiveData<Transfer> transferLiveData;

    public TransferTfaViewModel(
            final @NonNull  Application application,
            ItemRemover itemRemover,
            TfaSubmitTask tfaSubmitTask,
            TokenStorage tokenStorage,
            final @NonNull CryptoWalletsUseCase cryptoWalletsUseCase,
            final @NonNull SellOrderUseCase sellOrderUseCase,
            final @NonNull MarketQuotesLoader marketQuotesLoader,
            final @NonNull MarketQuotesPager marketQuotesPager,
            final @NonNull PollSellOrderUseCase pollSellOrderUseCase,
            final @NonNull OutletDetailsUseCase outletDetailsUseCase,
            TfaTypeParser tfaTypeParser,
            final @NonNull CreateTransferLoader transferLoader) {
        super(application,
                itemRemover,
                tfaSubmitTask,
                tokenStorage,
                cryptoWalletsUseCase,
                sellOrderUseCase,
                marketQuotesLoader,
                marketQuotesPager,
                pollSellOrderUseCase,
                outletDetailsUseCase,
                tfaTypeParser);
        this.transferLoader = transferLoader;
        this.transferLiveData = new MutableLiveData<>();
    }

    /**
     * account must not be null, because toParams is called on it directly.
     */
    public void setAccount(Transfer account) {
        this.account = account;
        transferLoader.setParams(account.toParams());
    }

    @Override
    public void onAuthSuccess(String tfaId, String tfaCode) {
        // Without an account, the parent handles the auth result unchanged.
        if (account != null) {
            transferWithTfa(tfaId, tfaCode);
            return;
        }
        super.onAuthSuccess(tfaId,  tfaCode);
    }

    public void transferWithTfa(String tfaId, String tfaCode) {
        setState(new AuthState<>(CashOutEvent.TRANSFER_LOADING));

        // Clearing first drops the tfa values from an earlier attempt. If either argument is null,
        // both entries are left out and the request goes without tfa data.
        transferLoader.requestParams.clear();
        if (tfaId != null && tfaCode != null) {
            transferLoader.requestParams.put("x-coins-tfa-id", tfaId);
            transferLoader.requestParams.put("x-coins-tfa-data", tfaCode);
        }

        ResultCallback<Transfer> callback = new ResultCallback<Transfer>() {
            @Override
            public void onSuccess(Result.SuccessResult<Transfer> successResult) {
                // The returned Transfer replaces account as a whole, and TRANSFER_SUCCESS is set
                // before the new value is posted to transferLiveData.
                account = successResult.value;
                setState(new AuthState<>(CashOutEvent.TRANSFER_SUCCESS));
                transferLiveData.setValue(account);
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                setState(new AuthState<>(CashOutEvent.TRANSFER_FAILED, errorResult.getCode(), errorResult.getMessage()));
            }
        };

        // The request runs on the IO scheduler and results arrive on the main thread.
        // createCallback, from the parent, wraps the callback before subscribing.
        transferLoader.subscribe(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                createCallback(callback));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // This view model owns the loader, so it disposes of it after the parent clears.
        transferLoader.dispose();
    }

    public MutableLiveData<Transfer> getTransferLiveData() {
        return transferLiveData;
    }
}
