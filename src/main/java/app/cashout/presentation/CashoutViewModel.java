/*
 * Drives a cashout after two-factor authentication. setOrder stores the pending sell order and
 * wallet; once TFA succeeds, onAuthSuccess builds the request parameters, sets CASHOUT_LOADING and
 * subscribes the sell-order use case, and CashoutResponseHandler turns its result into a success
 * or error state. The remaining overrides translate the TFA flow's callbacks into CashoutEvent
 * states, putting code ids, delivery method and phone number into extras where needed. onCleared
 * disposes the use case.
 */
package app.cashout.presentation;

import android.app.Application;
import android.text.TextUtils;

import app.account.Order;
import app.auth3.TfaTypeParser;
import app.auth.tasks.ItemRemover;
import app.auth.tasks.TfaSubmitTask;
import app.base.task.Result;
import app.base.task.TokenStorage;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.TfaViewModel;
import app.cashout.sources.OrderModel;
import app.cashout.sources.SellOrderUseCase;

import java.util.HashMap;
import java.util.Map;

public class CashoutViewModel extends TfaViewModel<CashoutViewModel.CashoutEvent> {

    /**
     * Events carried by each AuthState this view model emits, covering order creation and each TFA
     * step.
     */
    public enum CashoutEvent {
        INIT_LOADING,
        INIT_SUCCESS,
        INIT_ERROR,
        CASHOUT_SUCCESS,
        CASHOUT_FAILED_TFA_REQUIRED,
        CASHOUT_FAILED_TFA_INVALID_NONCE,
        CASHOUT_FAILED_TFA_VALIDATION_ERROR,
        CASHOUT_ERROR,
        CASHOUT_LOADING,
        TFA_AUTH_REQUIRED,
        TFA_EMAIL_REQUIRED,
        TFA_SMS_REQUIRED,
        TFA_MFA_REQUIRED, TFA_MFA_CODE_RESENT, TFA_REQUEST_CODE_FAILED, TFA_REQUEST_CODE_FAILED_STALE_TFA, TFA_LOADING, TFA_SUCCESS, TFA_FAILED
    }

    public final SellOrderUseCase cashoutRepository;
    /**
     * Must be non-null and not the empty string before onAuthSuccess runs.
     */
    public String payWithWallet;
    public Order sellOrder;
    public OrderModel order;

    public CashoutViewModel(Application application, ItemRemover itemRemover, TfaSubmitTask tfaSubmitTask, TokenStorage tokenStorage, SellOrderUseCase cashoutRepository, TfaTypeParser tfaTypeParser) {
        super(application, itemRemover, tfaSubmitTask, tokenStorage, tfaTypeParser);
        this.cashoutRepository = cashoutRepository;
    }

    /**
     * Must be called before TFA completes, since onAuthSuccess reads both values.
     */
    public void setOrder(Order sellerOrder, String payWithWallet) {
        this.sellOrder = sellerOrder;
        this.payWithWallet = payWithWallet;
    }

    @Override
    public void onAuthSuccess(String tfaId, String tfaData) {
        // Only the empty string counts as blank here, so a string of spaces passes; a missing
        // order or wallet raises IllegalArgumentException instead.
        if (sellOrder != null && payWithWallet != null && !payWithWallet.equals("")) {

            final Map<String, String> requestParams = new HashMap<>();
            requestParams.put("currency", sellOrder.currency);
            requestParams.put("payment_outlet", sellOrder.outlet.id);
            requestParams.put("external_transaction_id", sellOrder.externalId);
            requestParams.put("base_amount", sellOrder.currencyAmount);
            requestParams.put("pay_with_wallet", payWithWallet);
            requestParams.put("source_client", "android");
            // Outlet fields with empty values are skipped. Because fields are added after the
            // fixed keys, a field that shares a name such as currency replaces that entry.
            for (String fieldName : this.sellOrder.outlet.fields.keySet()) {
                if (!TextUtils.isEmpty(this.sellOrder.outlet.getFieldValue(fieldName))) {
                    requestParams.put(fieldName, this.sellOrder.outlet.getFieldValue(fieldName));
                }
            }
            if (sellOrder.productCode != null) {
                requestParams.put("product_code", sellOrder.productCode);
            }
            // An explicitly selected favorite takes precedence and the order's own favorite id is
            // the fallback; neither is sent when both are null.
            if (sellOrder.selectedFavoriteId != null) {
                requestParams.put("favorite_id", sellOrder.selectedFavoriteId);
            } else if (sellOrder.getFavoriteId() != null) {
                requestParams.put("favorite_id", sellOrder.getFavoriteId());
            }

            // Loading is set before the request is subscribed, so it comes before any success or
            // error state from the handler.
            setState(new AuthState<>(CashoutEvent.CASHOUT_LOADING));
            cashoutRepository.setRequestParams(requestParams);
            cashoutRepository.requestParams.clear();
            // the TFA result is sent along as request headers
            if (tfaId != null && tfaData != null) {
                cashoutRepository.requestParams.put("x-coins-tfa-id", tfaId);
                cashoutRepository.requestParams.put("x-coins-tfa-data", tfaData);
            }
            // The work runs on the RxJava io scheduler, and results come back on the Android main
            // thread, where the handler updates state.
            cashoutRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), createCallback(new CashoutResponseHandler(this)));
        } else {
            throw new IllegalArgumentException("sellOrder or payWithWallet must not be blank");
        }
    }

    @Override
    public void onRetryableError(Result.ErrorResult error) {
        // A retryable TFA error is reported as a stale TFA request rather than as a plain request
        // failure.
        setState(new AuthState<>(CashoutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA, error.getCode(), error.getMessage()));
    }

    @Override
    public void onAccessCodeError(Result.ErrorResult error) {
        setState(new AuthState<>(CashoutEvent.TFA_FAILED, error.getCode(), error.getMessage()));
    }

    @Override
    public void onAccessCodeVerified() {
        setState(new AuthState<>(CashoutEvent.TFA_SUCCESS));
    }

    @Override
    public void showLoading() {
        setState(new AuthState<>(CashoutEvent.TFA_LOADING));
    }

    public Order getSellOrder() {
        return sellOrder;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        cashoutRepository.dispose();
    }

    @Override
    public void onVerified(String tfaCodeId, String resendMethod, String phoneNumber) {
        // The resent code's id, delivery method and phone number go into extras under contract_id,
        // tfa_type and message respectively.
        final AuthState<CashoutEvent> state = new AuthState<>(CashoutEvent.TFA_MFA_CODE_RESENT);
        state.extras.put("contract_id", tfaCodeId);
        state.extras.put("tfa_type", resendMethod);
        state.extras.put("message", phoneNumber);
        setState(state);
    }

    @Override
    public void onFailure(Result.ErrorResult error) {
        setState(new AuthState<>(CashoutEvent.TFA_REQUEST_CODE_FAILED, error.getCode(), error.getMessage()));
    }


    @Override
    public void onCodeSent(String type) {
        // Only app_auth, email and sms map to states; any other type leaves the current state
        // unchanged.
        switch (type) {
            case "app_auth":
                setState(new AuthState<>(CashoutEvent.TFA_AUTH_REQUIRED));
                break;
            case "email":
                setState(new AuthState<>(CashoutEvent.TFA_EMAIL_REQUIRED));
                break;
            case "sms":
                setState(new AuthState<>(CashoutEvent.TFA_SMS_REQUIRED));
                break;
        }
    }

    @Override
    public void onLoginSuccess(String tfaCodeId, String resendMethod, String phoneNumber) {
        // Uses the same extras keys as onVerified but emits TFA_MFA_REQUIRED instead of
        // TFA_MFA_CODE_RESENT.
        final AuthState<CashoutEvent> state = new AuthState<>(CashoutEvent.TFA_MFA_REQUIRED);
        state.extras.put("contract_id", tfaCodeId);
        state.extras.put("tfa_type", resendMethod);
        state.extras.put("message", phoneNumber);
        setState(state);
    }
}
