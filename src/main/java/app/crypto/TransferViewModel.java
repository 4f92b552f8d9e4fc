/*
 * Takes a crypto transfer through a two-factor flow and then submits it. Each TfaViewModel
 * callback maps to a TransferEvent carried in an AuthState, so a single observer can follow code
 * requests, verification and the transfer itself. onAuthSuccess passes the tfa id and code to
 * transfer, which posts the updated account to accountLiveData on success. setAccount must be
 * called before transfer, because the success callback writes into account.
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
import app.auth.viewmodel.TfaViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.base.task.TokenStorage;
import app.transfers.create.CreateTransferLoader;
import app.wallet.loaders.MarketQuotesLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class TransferViewModel extends TfaViewModel<TransferViewModel.TransferEvent> {

    public final CreateTransferLoader transferLoader;

    /**
     * The transfer being sent. It is set by setAccount and, when the server answers, updated field
     * by field rather than replaced.
     */
    public Transfer account;

    public MutableLiveData<Transfer> accountLiveData;

    public TransferViewModel(Application application,
                             ItemRemover itemRemover,
                             TfaSubmitTask tfaSubmitTask,
                             TokenStorage tokenStorage,
                             TfaTypeParser tfaTypeParser,
                             final @NonNull MarketQuotesLoader marketQuotesLoader,
                             final @NonNull CreateTransferLoader transferLoader) {
        super(application, itemRemover, tfaSubmitTask, tokenStorage, tfaTypeParser);
        this.transferLoader = transferLoader;
        this.accountLiveData = new MutableLiveData<>();
        new MutableLiveData<>();
    }

    /**
     * Also gives the loader the transfer's params; account must not be null.
     */
    public void setAccount(Transfer account) {
        this.account = account;
        transferLoader.setParams(account.toParams());
    }

    @Override
    public void onCodeSent(String requestType) {
        // Maps the requested delivery channel to an event. Any other request type sets no state,
        // and a null requestType throws, as any switch on a String does.
        switch (requestType) {
            case "app_auth":
                setState(new AuthState<>(TransferEvent.TFA_AUTH_REQUIRED));
                break;
            case "email":
                setState(new AuthState<>(TransferEvent.TFA_EMAIL_REQUIRED));
                break;
            case "sms":
                setState(new AuthState<>(TransferEvent.TFA_SMS_REQUIRED));
                break;
        }
    }

    @Override
    public void onVerified(String tfaId, String mfaType, String hint) {
        // onVerified and onLoginSuccess build the same extras under contract_id, tfa_type and
        // message. They differ only in the event: TFA_MFA_CODE_RESENT here and TFA_MFA_REQUIRED
        // there.
        AuthState<TransferEvent> authState = new AuthState<>(TransferEvent.TFA_MFA_CODE_RESENT);
        authState.extras.put("contract_id", tfaId);
        authState.extras.put("tfa_type", mfaType);
        authState.extras.put("message", hint);

        setState(authState);
    }

    @Override
    public void onLoginSuccess(String tfaId, String mfaType, String hint) {
        AuthState<TransferEvent> authState = new AuthState<>(TransferEvent.TFA_MFA_REQUIRED);
        authState.extras.put("contract_id", tfaId);
        authState.extras.put("tfa_type", mfaType);
        authState.extras.put("message", hint);

        setState(authState);
    }

    @Override
    public void onAccessCodeError(Result.ErrorResult errorResult) {
        setState(new AuthState<>(TransferEvent.TFA_FAILED, errorResult.getCode(), errorResult.getMessage()));
    }

    @Override
    public void onFailure(Result.ErrorResult errorResult) {
        setState(new AuthState<>(TransferEvent.TFA_REQUEST_CODE_FAILED,
                errorResult.getCode(),
                errorResult.getMessage()));
    }

    /**
     * Carries the same code and message as onFailure but uses a distinct event, so the view can
     * tell a stale tfa request apart from other request failures.
     */
    @Override
    public void onRetryableError(Result.ErrorResult errorResult) {
        setState(new AuthState<>(TransferEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA,
                errorResult.getCode(),
                errorResult.getMessage()));
    }

    @Override
    public void onAccessCodeVerified() {
        setState(new AuthState<>(TransferEvent.TFA_SUCCESS));
    }

    @Override
    public void showLoading() {
        setState(new AuthState<>(TransferEvent.TFA_LOADING));
    }

    @Override
    public void onAuthSuccess(String tfaId, String tfaCode) {
        transfer(tfaId, tfaCode);
    }

    public void transfer(String tfaId, String tfaCode) {
        setState(new AuthState<>(TransferEvent.TRANSFER_LOADING));

        // Clearing first removes tfa values from an earlier attempt. Both entries are added only
        // when the id and the code are both non-null.
        transferLoader.requestParams.clear();
        if (tfaId != null && tfaCode != null) {
            transferLoader.requestParams.put("x-coins-tfa-id", tfaId);
            transferLoader.requestParams.put("x-coins-tfa-data", tfaCode);
        }

        ResultCallback<Transfer> callback = new ResultCallback<Transfer>() {
            @Override
            public void onSuccess(Result.SuccessResult<Transfer> successResult) {

                // Only transferId, amount, currency and label are copied onto the existing
                // account. createdAt is copied only when the server sent one, so a null keeps the
                // local date.
                Transfer newAccount = successResult.value;
                account.transferId = newAccount.transferId;
                account.amount = newAccount.amount;
                account.currency = newAccount.currency;
                account.label = newAccount.label;
                String targetAddress = newAccount.targetAddress;

                Date createdAt = newAccount.createdAt;
                if (createdAt != null) {
                    account.createdAt = createdAt;
                }

                // The same account object is posted, so observers receive the updated instance
                // right after TRANSFER_SUCCESS is set.
                setState(new AuthState<>(TransferEvent.TRANSFER_SUCCESS));
                accountLiveData.setValue(account);
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                setState(new AuthState<>(TransferEvent.TRANSFER_FAILED, errorResult.getCode(), errorResult.getMessage()));
            }
        };

        // The request runs on the IO scheduler and the callback on the main thread, after
        // createCallback from TfaViewModel wraps it.
        transferLoader.subscribe(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                createCallback(callback));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // This view model owns the loader, so it disposes of it once cleared.
        transferLoader.dispose();
    }

    public MutableLiveData<Transfer> getAccountLiveData() {
        return accountLiveData;
    }

    /**
     * TRANSFER_ values report the transfer request, and TFA_ values report the two-factor steps.
     */
    public enum TransferEvent {
        TRANSFER_LOADING,
        TRANSFER_SUCCESS,
        TRANSFER_FAILED,
        COINS_QUOTES_LOADING,
        COINS_QUOTES_SUCCESS,
        COINS_QUOTES_FAILED,
        TFA_AUTH_REQUIRED,
        TFA_EMAIL_REQUIRED,
        TFA_SMS_REQUIRED,
        TFA_REQUEST_CODE_FAILED,
        TFA_REQUEST_CODE_FAILED_STALE_TFA,
        TFA_MFA_REQUIRED,
        TFA_MFA_CODE_RESENT,
        TFA_LOADING,
        TFA_SUCCESS,
        TFA_FAILED
    }
}
