/*
 * Runs the confirmation step for sending crypto, either as a sell-order cashout or as a direct
 * transfer, chosen by useTransfer and guarded by two-factor authentication. Every stage reports
 * progress by publishing a CashoutEvent through setState, and the base class's TFA callbacks are
 * mapped onto the TFA_* events. transfer() is the entry point: in transfer mode it stores request
 * params and calls sendTransfer, otherwise sendCryptoCashout loads the outlet, builds order params
 * and calls submitCashout. After authentication succeeds, onAuthSuccess repeats the same request
 * with the TFA id and data added, reusing the params the loader still holds. Successful results
 * are kept in cashout or transfer for the getters.
 */
package cashout.crypto.confirm;

import android.app.Application;
import android.text.TextUtils;

import app.account.Order;
import app.account.Transfer;
import app.auth.tasks.ItemRemover;
import app.auth.tasks.TfaSubmitTask;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.TfaViewModel;
import app.auth3.TfaTypeParser;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.base.task.TokenStorage;
import app.cashout.sources.OrderModel;
import app.cashout.sources.SellOrderUseCase;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.outlet.details.OutletDetailsUseCase;
import app.transfers.create.CreateTransferLoader;
import app.wallet.config2.CurrencyItem;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CashoutViewModel extends TfaViewModel<CashoutViewModel.CashoutEvent> {

    public final OutletDetailsUseCase outletDetailsUseCase;
    public final CreateTransferLoader transferRepository;
    /**
     * Last sell order returned by the server; stays null until the first CASHOUT_SUCCESS.
     */
    public OrderModel cashout;
    public Transfer transfer;

    /**
     * Selects the path in both transfer() and onAuthSuccess, so it must be set before transfer()
     * and left unchanged until authentication finishes, or the retry runs against a loader whose
     * params were never set.
     */
    public boolean useTransfer;

    public CashoutViewModel(Application app, ItemRemover itemRemover, TfaSubmitTask tfaSubmitTask,
                            SellOrderUseCase sellOrderUseCase,
                            OutletDetailsUseCase outletDetailsUseCase,
                            TokenStorage tokenStorage,
                            TfaTypeParser tfaTypeParser, CreateTransferLoader transferRepository) {
        super(app, itemRemover, tfaSubmitTask, tokenStorage, tfaTypeParser);
        this.sellOrderUseCase = sellOrderUseCase;
        this.outletDetailsUseCase = outletDetailsUseCase;
        this.transferRepository = transferRepository;
    }

    @Override
    public void onLoginSuccess(String contractId, String tfaType, String extra) {
        // Login success here means a further factor is still required, so the contract id, TFA
        // type and message travel to the screen in the event's extras.
        AuthState<CashoutEvent> event = new AuthState<>(CashoutEvent.TFA_MFA_REQUIRED);
        event.extras.put("contract_id", contractId);
        event.extras.put("tfa_type", tfaType);
        event.extras.put("message", extra);
        setState(event);
    }

    @Override
    public void onVerified(String contractId, String tfaType, String extra) {
        // Same extras as onLoginSuccess, with a different event so the screen can tell a resent
        // code from a first request.
        AuthState<CashoutEvent> event = new AuthState<>(CashoutEvent.TFA_MFA_CODE_RESENT);
        event.extras.put("contract_id", contractId);
        event.extras.put("tfa_type", tfaType);
        event.extras.put("message", extra);
        setState(event);
    }

    @Override
    public void onFailure(Result.ErrorResult error) {
        setState(new AuthState<>(CashoutEvent.TFA_REQUEST_CODE_FAILED, error.getCode(), error.getMessage()));
    }

    @Override
    public void onRetryableError(Result.ErrorResult error) {
        // Retryable errors get their own event so the screen can handle them differently from a
        // plain request failure.
        setState(new AuthState<>(CashoutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA, error.getCode(), error.getMessage()));
    }

    @Override
    public void showLoading() {
        setState(new AuthState<>(CashoutEvent.TFA_LOADING));
    }

    @Override
    public void onAuthSuccess(String tfaId, String tfaData) {
        // Repeats whichever request was first attempted, now carrying the TFA id and data.
        if (useTransfer)
            sendTransfer(tfaId, tfaData);
        else
            submitCashout(tfaId, tfaData);
    }

    @Override
    public void onAccessCodeVerified() {
        setState(new AuthState<>(CashoutEvent.TFA_SUCCESS));
    }

    @Override
    public void onAccessCodeError(Result.ErrorResult error) {
        setState(new AuthState<>(CashoutEvent.TFA_FAILED, error.getCode(), error.getMessage()));
    }

    public void transfer(CurrencyItem currencyItem, String targetAddress,
                         String account, String amount, String messageScope, String message,
                         BigDecimal fee, String priority) {
        // Builds the transfer body; the currency comes from the item's symbol rather than a
        // separate argument.
        if (useTransfer) {
            HashMap<String, String> params = new HashMap<>();
            params.put("target_address", targetAddress);
            params.put("account", account);
            params.put("amount", amount);
            params.put("currency", currencyItem.symbol);
            params.put("message_scope", messageScope);
            // The message key is left out entirely when the message is null or empty.
            if (!TextUtils.isEmpty(message))
                params.put("message", message);

            // Params stay on the loader, which lets the retry from onAuthSuccess resend them
            // without rebuilding.
            transferRepository.setParams(params);
            // First attempt goes out without TFA headers.
            sendTransfer(null, null);
        } else sendCryptoCashout(currencyItem, priority, targetAddress, amount, fee);
    }

    public void sendTransfer(String tfaId, String tfaData) {
        setState(new AuthState<>(CashoutEvent.TRANSFER_LOADING));

        // Clearing first keeps headers from an earlier attempt off this request; headers are added
        // only when both id and data are non-null.
        transferRepository.requestParams.clear();
        if (tfaId != null && tfaData != null) {
            transferRepository.requestParams.put("x-coins-tfa-id", tfaId);
            transferRepository.requestParams.put("x-coins-tfa-data", tfaData);
        }
        // Work runs on the io scheduler and results arrive on the Android main thread, passed
        // through the base class's createCallback.
        transferRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), createCallback(new ResultCallback<Transfer>() {
            @Override
            public void onSuccess(Result.SuccessResult<Transfer> result) {
                // Stored before the state change so anything reacting to TRANSFER_SUCCESS can read
                // it through getTransfer.
                transfer = result.value;
                setState(new AuthState<>(CashoutEvent.TRANSFER_SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(CashoutEvent.TRANSFER_FAILED, error.getCode(), error.getMessage()));
            }
        }));

    }

    /**
     * Declared here but assigned in the constructor.
     */
    public final SellOrderUseCase sellOrderUseCase;

    public void submitCashout(String tfaId, String tfaData) {
        setState(new AuthState<>(CashoutEvent.CASHOUT_LOADING));
        // Same header handling as sendTransfer: cleared first, then set only when both TFA values
        // are present.
        sellOrderUseCase.requestParams.clear();
        if (tfaId != null && tfaData != null) {
            sellOrderUseCase.requestParams.put("x-coins-tfa-id", tfaId);
            sellOrderUseCase.requestParams.put("x-coins-tfa-data", tfaData);
        }
        sellOrderUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                createCallback(new ResultCallback<OrderModel>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<OrderModel> result) {
                        // Stored before CASHOUT_SUCCESS is published so getCashout returns it to
                        // observers of that event.
                        cashout = result.value;
                        setState(new AuthState<>(CashoutEvent.CASHOUT_SUCCESS));

                    }

                    @Override
                    public void onError(Result.ErrorResult error) {

                        setState(new AuthState<>(CashoutEvent.CASHOUT_FAILED, error.getCode(), error.getMessage()));

                    }
                }));
    }

    public OrderModel getCashout() {
        return cashout;
    }

    public Transfer getTransfer() {
        return transfer;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Disposes each of the three loaders this view model holds, after the base class cleanup.
        outletDetailsUseCase.dispose();
        sellOrderUseCase.dispose();
        transferRepository.dispose();
    }

    @Override
    public void onCodeSent(String tfaType) {
        // Only "app_auth", "email" and "sms" produce an event; any other type publishes nothing,
        // and a null type throws NullPointerException from the string switch.
        switch (tfaType) {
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


    public void sendCryptoCashout(CurrencyItem currencyItem, String priority, String address, String amount, BigDecimal fee) {

        setState(new AuthState<>(CashoutEvent.CASHOUT_LOADING));
        // The outlet to load is the currency's sell-order outlet.
        outletDetailsUseCase.outletId = currencyItem.sellOrderOutlet;
        outletDetailsUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {
            @Override
            public void onSuccess(Result.SuccessResult<Outlet> result) {
                Outlet outlet = result.value;
                // A disabled outlet ends the flow with CASHOUT_FAILED, an empty error code and the
                // outlet's notice as the message.
                if (outlet.hasDisabledNotice()) {
                    setState(new AuthState<>(CashoutEvent.CASHOUT_FAILED, "", outlet.disabledNotice));

                } else {
                    final Order order = new Order();

                    //save input field values
                    OutletField priorityField = OutletField.createRequired("priority", priority);
                    // User inputs are stored as outlet fields keyed by name, replacing any field
                    // of that name; they are skipped when the outlet has no field map.
                    if (outlet.fields != null)
                        outlet.fields.put(priorityField.name, priorityField);

                    OutletField targetAddressField = OutletField.createRequired("target_address", address);
                    if (outlet.fields != null)
                        outlet.fields.put(targetAddressField.name, targetAddressField);

                    order.outlet = outlet;
                    order.currency = currencyItem.symbol;

                    // A non-numeric amount makes the BigDecimal constructor throw
                    // NumberFormatException here.
                    BigDecimal bigAmount = new BigDecimal(amount);
                    BigDecimal total = fee == null ? bigAmount : bigAmount.add(fee);
                    // With amount "1.5" and fee null, currencyAmount becomes "1.5" and
                    // useBaseAmount false; with fee 0.01, a fee_amount field of "0.01" is added,
                    // useBaseAmount is true and currencyAmount stays "1.5".
                    if (fee == null || fee.compareTo(BigDecimal.ZERO) == 0) {
                        order.useBaseAmount = false;
                        order.currencyAmount = total.toPlainString();
                    } else {
                        OutletField feeField = OutletField.create("fee_amount", fee.toPlainString());
                        if (outlet.fields != null)
                            outlet.fields.put(feeField.name, feeField);

                        order.useBaseAmount = true;
                        order.currencyAmount = amount;
                    }

                    Map<String, String> params = order.toRequestParams(currencyItem.symbol);
                    // Any gas_limit entry produced by toRequestParams is removed before the params
                    // reach the sell order use case.
                    params.remove("gas_limit");
                    // Params must be set on the use case before submitCashout subscribes, since
                    // that call sends whatever the use case holds.
                    sendCashoutParams(params);
                    submitCashout(null, null);

                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(CashoutEvent.CASHOUT_FAILED, error.getCode(), error.getMessage()));

            }
        });

    }

    /**
     * Replaces the sell order request params, which later submitCashout calls reuse, including the
     * retry after authentication.
     */
    public void sendCashoutParams(Map<String, String> params) {
        sellOrderUseCase.setRequestParams(params);
    }
    
    public void setUseTransfer(boolean useTransfer) {
        this.useTransfer = useTransfer;
    }
    

    /**
     * Events come in three groups: cashout progress, two-factor steps and transfer progress.
     */
    public enum CashoutEvent {
        CASHOUT_LOADING,
        CASHOUT_SUCCESS,
        CASHOUT_FAILED,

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

        TRANSFER_LOADING,
        TRANSFER_SUCCESS,
        TRANSFER_FAILED

    }
}
