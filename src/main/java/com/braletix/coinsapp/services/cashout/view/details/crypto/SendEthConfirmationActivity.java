/*
 * Confirms an outgoing crypto send before it is submitted. It reads the destination, amount, fee
 * and options from the launching Intent and builds a currency config. It then shows either the
 * multi-step ETH screen or the other confirmation screen and reacts to the CashoutViewModel state
 * stream. Unlocking the slider on the screen reaches onTfaCancel, which starts viewModel.transfer.
 * Later states show loading, open two-factor dialogs, end the activity with RESULT_CANCELED plus
 * ERROR_MESSAGE and ERROR_FIELD extras, or open TransactionCompleteActivity and finish. tfaDialog
 * and errorDialog hold the dialog currently shown so that later states can dismiss it or rewire
 * its listeners.
 */
package com.braletix.coinsapp.services.cashout.view.details.crypto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.TransactionCompleteActivity;

import app.mobile.core.account.AppSession;
import app.account.Order;
import app.account.Transfer;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.tfa.TwoFactorDialogFragment;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.WalletConfigFactory;

import cashout.crypto.confirm.ActivityMessageCallback;
import cashout.crypto.confirm.CashoutViewModel;
import cashout.crypto.confirm.NoOpDismissListener;
import cashout.crypto.confirm.PaymentOrderCallback;
import cashout.crypto.confirm.RequestCodeListener;
import cashout.crypto.confirm.TfaView;
import cashout.crypto.confirm.AuthSubmitWithDataListener;
import cashout.crypto.confirm.AuthSubmitListener;

import com.segment.analytics.Analytics;

import java.math.BigDecimal;

public class SendEthConfirmationActivity extends MessageActivity implements TfaView.TfaViewListener {

    /**
     * Picked in initViews by currency code; every state branch uses it to dismiss or show the
     * progress dialog.
     */
    public TfaView viewUi;
    public CashoutViewModel viewModel;
    public CurrencyItem transaction;
    public String amount;
    public String message;
    public String ethAddress;
    /**
     * Stored into the session as the payment privacy setting on either kind of success, and also
     * passed to transfer.
     */
    public String privacyMode;
    public String priorityName;
    public BigDecimal transferFee;
    /**
     * Defaults to true when the IS_INTERNAL extra is absent; handed to setUseTransfer before state
     * is observed.
     */
    public boolean isInternal;

    /**
     * Latest two-factor dialog; each new request dismisses and replaces it, while a resent MFA
     * code only swaps its submit listener.
     */
    public TwoFactorDialogFragment tfaDialog;
    public AlertDialog errorDialog;

    @Override
    public void initListeners() {
        // Obtained through ViewModelProvider with this activity as owner, so the same
        // CashoutViewModel instance is kept across configuration changes.
        viewModel = new ViewModelProvider(this, new OutletViewModelFactory(getApplication()))
                .get(CashoutViewModel.class);
    }

    @Override
    public void initViews() {
        // "ETH" is kept only when there is no Intent; otherwise the CURRENCY extra replaces it.
        String currencyCode = "ETH";
        if (getIntent() != null) {
            currencyCode = getIntent().getStringExtra("CURRENCY");
        }
        CryptoDisclaimerFactory disclaimerFactory = new CryptoDisclaimerFactory(getResources());
        CryptoInfoRepository cryptoInfoRepo = new CryptoInfoRepository(this);
        transaction = new WalletConfigFactory(cryptoInfoRepo, disclaimerFactory).createConfig(currencyCode);

        // Only the exact code "ETH" gets the step-by-step ETH screen; every other code gets the
        // USDC screen, both built from the card factory's owner and inflater with no parent view.
        if (currencyCode.equals("ETH")) {
            CardFactory cardFactory = getPresenter().getCardFactory();
            viewUi = new SendEthConfirmationViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
        } else {
            CardFactory cardFactory = getPresenter().getCardFactory();
            viewUi = new SendUsdcConfirmationViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
        }
        setContentView(viewUi.getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // transaction must already be set by initViews here, because its symbol builds the title,
        // e.g. "Send ETH".
        setStyledTitle("Send " + transaction.symbol, false);

        if (getIntent() != null) {
            ethAddress = getIntent().getStringExtra("ETH_ADDRESS");
            if (!TextUtils.isEmpty(ethAddress)) {
                // Non-empty addresses are lower-cased before being handed to transfer; null or
                // empty values are left unchanged.
                ethAddress = ethAddress.toLowerCase();
            }
            privacyMode = getIntent().getStringExtra("PRIVACY_MODE");
            priorityName = getIntent().getStringExtra("PRIORITY_NAME");
            // The fee travels as a Serializable extra and is cast back to BigDecimal.
            transferFee = (BigDecimal) getIntent().getSerializableExtra("TRANSFER_FEE");
            amount = getIntent().getStringExtra("AMOUNT");
            message = getIntent().getStringExtra("MESSAGE");
            isInternal = getIntent().getBooleanExtra("IS_INTERNAL", true);
        }
        viewModel.setUseTransfer(isInternal);
        // Each update is dispatched on its status. Most branches call showContent first so that a
        // progress dialog from an earlier loading state is dismissed. Statuses not listed here are
        // ignored.
        viewModel.getState().observe(this, it -> {
            if (it.status == CashoutViewModel.CashoutEvent.TRANSFER_LOADING) {
                viewUi.showContent();
                viewUi.showLoading();
            } else if (it.status == CashoutViewModel.CashoutEvent.TRANSFER_FAILED) {
                viewUi.showContent();
                String message = it.message;
                String field = it.detail;
                // A failed transfer closes this screen and hands the message and offending field
                // back to the caller.
                finishWithError(message, field);
            } else if (it.status == CashoutViewModel.CashoutEvent.TRANSFER_SUCCESS) {
                viewUi.showContent();
                onTransferSuccess(viewModel.getTransfer());
            }  else if (it.status == CashoutViewModel.CashoutEvent.CASHOUT_LOADING) {
                viewUi.showContent();
                viewUi.showLoading();
            } else if (it.status == CashoutViewModel.CashoutEvent.CASHOUT_FAILED) {
                viewUi.showContent();
                String message = it.message;
                String field = it.detail;
                finishWithError(message, field);

            } else if (it.status == CashoutViewModel.CashoutEvent.CASHOUT_SUCCESS) {
                viewUi.showContent();
                // The cashout result is copied into a new Order so that it can travel in the
                // completion Intent.
                Order order = new Order();
                viewModel.getCashout().copyToRecord(order);
                onCashOutSuccess(order);
            } else if(it.status == CashoutViewModel.CashoutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA){
                viewUi.showContent();
                viewUi.showError(getString(R.string.security_logout));
                // A stale two-factor session shows a toast and then logs the user out of the app
                // session.
                AppSession.getInstance().logout(this);

            } else if(it.status == CashoutViewModel.CashoutEvent.TFA_REQUEST_CODE_FAILED){
                viewUi.showContent();
                // With a null type the positive button reads try_again, and pressing it calls
                // onAuthSuccess(null, null).
                showErrorDialog(null, it.message);

            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_FAILED) {
                viewUi.showContent();
                finishWithError(it.message, it.detail);
            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_AUTH_REQUIRED) {
                // These three statuses open the plain two-factor dialog, differing only in the
                // type string passed as its argument.
                showTwoFactorDialog(this, "app_auth");
            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_EMAIL_REQUIRED) {
                showTwoFactorDialog(this, "email");
            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_SMS_REQUIRED) {
                showTwoFactorDialog(this, "sms");
            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_LOADING) {
                viewUi.showContent();
            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_MFA_REQUIRED) {
                viewUi.showContent();
                // The MFA details come from the state's extras map under contract_id, tfa_type and
                // message.
                String transferId = it.extras.get("contract_id");
                String tfaType = it.extras.get("tfa_type");
                String message = it.extras.get("message");

                // A visible earlier dialog is dismissed first, so only one MFA dialog stays on
                // screen.
                if (tfaDialog != null && tfaDialog.isVisible()) {
                    tfaDialog.dismiss();
                }
                tfaDialog = TwoFactorDialogFragment.createWithMessage(tfaType, message);
                tfaDialog.setDismissListener(new NoOpDismissListener(this));
                tfaDialog.setResultListener(new RequestCodeListener(this));
                tfaDialog.setSubmitListener(new AuthSubmitListener(this, transferId));
                tfaDialog.show(getSupportFragmentManager(), "dialog-mfa");
            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_MFA_CODE_RESENT) {
                viewUi.showContent();
                String transferId = it.extras.get("contract_id");
                String tfaType = it.extras.get("tfa_type");
                String message = it.extras.get("message");
                // No new dialog is created here; the open one keeps showing and only its submit
                // handler changes to the with-data variant for this id.
                showMfaDialog(transferId);
            } else if (it.status == CashoutViewModel.CashoutEvent.TFA_SUCCESS) {
                // Makes the same onAuthSuccess(null, null) call as the error dialog's retry
                // button.
                viewModel.onAuthSuccess(null, null);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // The up arrow closes the screen with a slide-right animation instead of the default
            // transition.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by every failure state; RESULT_CANCELED with the two extras lets the launching screen
     * show the error on the named field.
     */
    public final void finishWithError(String message, String field) {
        Intent intent = new Intent();
        intent.putExtra("ERROR_MESSAGE", message);
        intent.putExtra("ERROR_FIELD", field);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * A type of "max_value" changes the positive label to edit_fendatia. A null or blank message
     * falls back to cash_out_error_default. The dialog is not cancelable, so the user must press a
     * button. The listeners read errorDialog, which is assigned before show, so it is set whenever
     * a button is pressed.
     */
    public final void showErrorDialog(String type, String errorMessage) {
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            errorDialog.cancel();
            viewModel.onAuthSuccess(null, null);
        };
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
            errorDialog.dismiss();
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(type != null && type.equals("max_value")
                ? R.string.edit_fendatia
                : R.string.try_again, positiveListener);
        builder.setNegativeButton(R.string.cancel, negativeListener);

        if (errorMessage != null && !errorMessage.trim().equals("")) {
            builder.setMessage(errorMessage);
        } else {
            builder.setMessage(getString(R.string.cash_out_error_default));
        }

        errorDialog = builder.create();
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    /**
     * Does nothing when no two-factor dialog has been created yet.
     */
    public final void showMfaDialog(String transferId) {
        if (tfaDialog != null) {
            tfaDialog.setSubmitListener(new AuthSubmitWithDataListener(this, transferId));
        }
    }



    @Override
    public void onResend() {
        // Reached from the recipient step's link; opens a help article in a browser view.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://support.wallet.example/hc/en-us/articles/360000008982-What-types-of-Ethereum-wallets-can-I-send-to-"));
        startActivity(intent);
    }

    @Override
    public void onTfaCancel() {
        // Reached when the slider is unlocked. It records the send event, then passes the intent's
        // address and the session wallet's own address for transaction.symbol to transfer,
        // together with the amount, privacy mode, message, fee and priority.
        Analytics.with(this).track("ETH Confirmation_User Clicks Send", null, null);
        String address = AppSession.getInstance().getWallet(transaction.symbol).getAddress(this);
        viewModel.transfer(transaction, ethAddress, address, amount, privacyMode, message, transferFee, priorityName);
    }

    @Override
    public void onTfaConfirm() {
        // Reached from the irreversible step's link; opens an advisory page in a browser view.
        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://blog.wallet.example/post/115837196099/general-advisory-exercise-vigilance-regarding-investment"));
        startActivity(intent);
    }

    @Override
    public void onSuccess() {
        // Reached from the cancel button; closes the screen without setting a result.
        finish();
    }

    public void onTransferSuccess(Transfer transfer) {
        // Passes the transfer and the session pin to the completion screen, then finishes so that
        // back does not return to this confirmation.
        AppSession.getInstance().setPaymentPrivacy(this, privacyMode);
        Intent intent = new Intent(this, TransactionCompleteActivity.class);
        intent.putExtra("transfer", transfer);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }

    /**
     * Static and given the activity explicitly; dismisses any earlier dialog and passes the type
     * under the "tfaType" argument key.
     */
    public static void showTwoFactorDialog(SendEthConfirmationActivity activity, String type) {
        if (activity.tfaDialog != null) {
            activity.tfaDialog.dismiss();
        }

        activity.viewUi.showContent();
        activity.tfaDialog = new TwoFactorDialogFragment();
        Bundle args = new Bundle();
        args.putString("tfaType", type);
        activity.tfaDialog.setArguments(args);
        activity.tfaDialog.setDismissListener(new ActivityMessageCallback(activity));
        activity.tfaDialog.setResultListener(new PaymentOrderCallback(activity));
        activity.tfaDialog.show(activity.getSupportFragmentManager(), "Enter 2 Factor");
    }

    public final void onCashOutSuccess(Order order) {
        // Mirrors onTransferSuccess, but records a success event and sends the order under the
        // "sellorder" extra.
        Analytics.with(this).track("Send Funds Success", null, null);
        AppSession.getInstance().setPaymentPrivacy(this, privacyMode);
        Intent intent = new Intent(this, TransactionCompleteActivity.class);
        intent.putExtra("sellorder", order);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }
}
