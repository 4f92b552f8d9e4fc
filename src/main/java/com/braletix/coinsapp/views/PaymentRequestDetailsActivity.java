/*
 * Shows one payment request and lets the user pay or decline it. onCreate checks for a session
 * token and wires the views and listeners. It then takes the request from a serialized intent
 * extra and binds it at once, or reads a request id from the intent's data URI or a "requestId"
 * extra and loads it through loadRequestDetails. Paying goes through a slide control that checks
 * the chosen wallet's balance before submitPayment hands a Transfer to the TransferViewModel.
 * initListeners observes that view model and drives progress dialogs, message bars and the
 * two-factor dialog, whose listeners feed codes back into the view model. onCreate relies on the
 * controllers that initListeners creates.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.makeramen.roundedimageview.RoundedImageView;

import wallet.util.WalletUtils;

import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;
import app.ui.base.MessageActivity;
import fingerprint.cookie.ErrorLogger;
import app.config.AppUtils;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.crypto.TransferViewModel;
import app.crypto.ViewModelFactory;
import app.ui.handlers.DeclineRequestCallback;
import app.ui.handlers.FontSpan;
import app.ui.handlers.PaymentRequestDetailsCallback;
import app.ui.handlers.PaymentRequestListCallback;
import app.tfa.TwoFactorDialogFragment;
import app.wallet.account.CryptoAccountsUseCase;
import app.wallet.account.MarketQuoteLoader;
import app.wallet.account.PaymentRequestDetailsUseCase;
import app.wallet.account.PaymentRequestReminderUseCase;
import app.wallet.account.WalletUpdater;
import app.wallet.mapper.AccountMapper;
import app.wallet.mapper.PaymentRequestMapper;
import app.wallet.network.PaymentApi;
import app.wallet.network.WalletApi;
import app.wallet.config2.WalletConfigFactory;
import app.crypto.api.CryptoApi;
import app.account.QuoteService;
import app.account.Transfer;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class PaymentRequestDetailsActivity extends MessageActivity {
    public DateFormat dateFormat;
    public PaymentRequest paymentRequest;
    public TextView dateText;
    public TextView actionText;
    public RoundedImageView avatarImage;
    public TextView messageText;
    public View paymentView;
    public View buttonsPanel;
    /**
     * Always prints two decimals with grouping, e.g. 2500 becomes "2,500.00"; used for the
     * requested amount in bindRequestDetails.
     */
    public static final DecimalFormat amountFormat = new DecimalFormat("#,###,##0.00");
    /**
     * Shared by transfer, two-factor and detail loading; each step that shows a new one dismisses
     * the old one first, so at most one stays on screen.
     */
    public ProgressDialog progressDialog;
    public ProgressDialog transferDialog;
    public ProgressDialog declineDialog;
    public ProgressDialog pendingDialog;
    /**
     * Holds whichever alert was created last; the button lambdas dismiss through this field rather
     * than their own dialog argument, so they act on the latest alert.
     */
    public AlertDialog alertDialog;
    /**
     * Set only when the request was not passed in whole; loadRequestDetails reads it.
     */
    public String requestId;
    public SlideToUnlock slideToPay;
    /**
     * Wallet the payment is drawn from: starts as the PBTC wallet, is switched by the radio
     * buttons, and is read by the unlock listener and submitPayment.
     */
    public Wallet wallet;
    public RadioButton currencyWalletRadio;
    public RadioButton btcWalletRadio;
    public TextView balanceText;
    /**
     * The three controllers are built in initListeners and disposed in onDestroy.
     */
    public MarketQuoteLoader paymentController;
    public PaymentRequestDetailsUseCase detailsController;
    public PaymentRequestReminderUseCase declineController;

    public TransferViewModel viewModel;

    @Override
    public void initViews() {

    }

    /**
     * Builds the API-backed controllers and the transfer view model, then registers one observer
     * that turns each transfer state into UI.
     */
    @Override
    public void initListeners() {
        PaymentApi paymentApi = getAppInstance().getComponent().getWalletService();
        WalletApi walletApi = getAppInstance().getComponent().getAssetService();
        CryptoApi cryptoApi = getAppInstance().getComponent().getSearchService();
        // accountsUseCase is only handed on to the MarketQuoteLoader, which needs account data
        // alongside quotes.
        CryptoAccountsUseCase accountsUseCase = new CryptoAccountsUseCase(walletApi, new AccountMapper(),
                new WalletConfigFactory(new CryptoInfoRepository(this), new CryptoDisclaimerFactory(getResources())));
        accountsUseCase.updater = new WalletUpdater(this);

        paymentController = new MarketQuoteLoader(walletApi, cryptoApi, new AccountMapper(), accountsUseCase);
        detailsController = new PaymentRequestDetailsUseCase(paymentApi, new PaymentRequestMapper());
        declineController = new PaymentRequestReminderUseCase(paymentApi);

        // Initialize view model here
        ViewModelFactory vFactory = new ViewModelFactory(getApplication());
        ViewModelStore store = this.getViewModelStore();
        // Going through the activity's ViewModelStore lets a recreated activity get the same
        // TransferViewModel back instead of a fresh one.
        ViewModel mViewModel = new ViewModelProvider(store, vFactory).get(TransferViewModel.class);

        viewModel = (TransferViewModel) mViewModel;

        // observe the viewmodel from here
        viewModel.getState().observe(this, transferState -> {
            // The status is cast to TransferEvent, and the chains below compare it by identity.
            final TransferViewModel.TransferEvent event = (TransferViewModel.TransferEvent) transferState.status;
            final String message = transferState.message;

            // On Transfer Loading
            if (event == TransferViewModel.TransferEvent.TRANSFER_LOADING) {
                // Each branch dismisses any visible progress dialog before showing a new one or a
                // result, so a spinner never stays on screen behind a message.
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Stored in the shared field so the next event can dismiss it.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.transfers_sending));
            } else if (event == TransferViewModel.TransferEvent.TRANSFER_SUCCESS) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                MessageBar errorBuilder = MessageBar.make(this, "Payment sent!", MessageBar.STYLE_SUCCESS);

                errorBuilder.setGravity(Gravity.BOTTOM);
                errorBuilder.show();

                // After success the payment controls are hidden; the buttons panel already went
                // away when Pay was tapped, so neither can be used again.
                paymentView.setVisibility(View.GONE);
            } else if (event == TransferViewModel.TransferEvent.TRANSFER_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Shows the message carried by the failed state itself.
                MessageBar errorBuilder = MessageBar.make(this, transferState.message, MessageBar.STYLE_ERROR);

                errorBuilder.setGravity(Gravity.BOTTOM);
                errorBuilder.show();
            }
            // Handle tfa failures
            else if (event == TransferViewModel.TransferEvent.TFA_REQUEST_CODE_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String messageStr = message;

                AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);

                ad.setPositiveButton(R.string.try_again,
                        (dialog, which) -> {
                            alertDialog.cancel();
                            // Try again repeats the same call submitPayment makes: no contract id
                            // and no code, on the account already set on the view model.
                            viewModel.transfer(null, null);
                        });

                ad.setNegativeButton(R.string.cancel_lower,
                        (dialog, which) -> {
                            alertDialog.dismiss();
                        });

                // A null, empty or blank message falls back to the generic text.
                if (messageStr != null && !messageStr.trim().equals("")) {
                    ad.setMessage("Error: " + messageStr);
                }
                else {
                    ad.setMessage("An error occurred while loading the payment request details.");
                }


                alertDialog = ad.create();
                alertDialog.show();
            } else if (event == TransferViewModel.TransferEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String dm = getString(R.string.security_logout);
                showErrorDialog(dm);
                // A stale two-factor state ends the session: the error dialog is shown and the
                // user is logged out right away.
                AppSession.getInstance().logout(this);
            } else if (event == TransferViewModel.TransferEvent.TFA_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String messageStr = message;
                showErrorDialog(messageStr);
            }

            // This is a separate chain, but its events never match the first one, so each state
            // runs exactly one branch; the three plain two-factor events only differ in the type
            // string passed to showTfaDialog.
            if (event == TransferViewModel.TransferEvent.TFA_AUTH_REQUIRED) {
                showTfaDialog("app_auth");
            } else if (event == TransferViewModel.TransferEvent.TFA_EMAIL_REQUIRED) {
                showTfaDialog("email");
            } else if (event == TransferViewModel.TransferEvent.TFA_SMS_REQUIRED) {
                showTfaDialog("sms");
            } else if (event == TransferViewModel.TransferEvent.TFA_MFA_REQUIRED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The MFA state carries the contract id, the two-factor type and a message; the
                // contract id is sent back with the code so the transfer can be finished.
                Map<String, String> extras = transferState.extras;

                String contractId = extras.get("contract_id");
                String type = extras.get("tfa_type");
                String messageStr = extras.get("message");

                Fragment tf = tfaDialog;
                // Only a visible earlier dialog is dismissed before the field is replaced.
                if (tf != null && tf.isVisible()) {
                    tfaDialog.dismiss();
                }

                tfaDialog = TwoFactorDialogFragment.createWithMessage(type, messageStr);
                tfaDialog.setResultListener(code -> {
                    // Unlike showTfaDialog, the result action here skips verification instead of
                    // requesting a code.
                    viewModel.skipVerification();
                });

                tfaDialog.setSubmitListener(code -> {
                    viewModel.transfer(contractId, code);
                });

                tfaDialog.show(getSupportFragmentManager(), "dialog-mfa");
            } else if (event == TransferViewModel.TransferEvent.TFA_MFA_CODE_RESENT) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Map<String, String> extras = transferState.extras;

                String contractId = extras.get("contract_id");
                String type = extras.get("tfa_type");
                String messageStr = extras.get("message");

                // A resent code only rebinds the submit listener of the open dialog to the new
                // contract id.
                resendMfaCode(contractId);
            } else if (event == TransferViewModel.TransferEvent.TFA_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Two-factor steps reuse the shared progress dialog, so the next event clears it.
                progressDialog = ProgressDialog.show(this, null, "Loading...");
            } else if (event == TransferViewModel.TransferEvent.TFA_SUCCESS) {
                // Once verification succeeds, the transfer is sent again with no contract id or
                // code.
                viewModel.transfer(null, null);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first; initListeners must already have built paymentController
        // before the subscribe call at the end of this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_request_details);

        (Analytics.with(PaymentRequestDetailsActivity.this)).screen(null, "PaymentRequestDetailsActivity", null, null);

        new ArrayList<>();
        new ArrayList<>();

        // This process basically checks if the user is already login or not
        if (AppSession.getInstance().getToken(this) == null
                || AppSession.getInstance().getToken(this).trim().isEmpty()) {
            // Without a token the user has to go through onboarding first.
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            // Returning stops the rest of setup, so no views are wired and no requests are made
            // without a session.
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Payment Request");
        // The span covers the whole title, so all of it uses the light font.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        dateFormat = new SimpleDateFormat("MM/dd/yy");
        // Dates are shown as month/day/two-digit year in the device's current time zone.
        dateFormat.setTimeZone(TimeZone.getDefault());

        Bitmap profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_profile);
        // The bundled empty profile image is cached as the default avatar.
        AppUtils.cacheDefaultProfile(profileBitmap);

        dateText = (TextView) findViewById(R.id.dateText);
        actionText = (TextView) findViewById(R.id.actionText);
        avatarImage = (RoundedImageView) findViewById(R.id.nonBadgeImage);
        messageText = (TextView) findViewById(R.id.messageText);
        Button payButton = (Button) findViewById(R.id.payRequestButton);
        final Button declineButton = (Button) findViewById(R.id.declineRequestButton);
        buttonsPanel = findViewById(R.id.buttonsPanel);
        paymentView = findViewById(R.id.paymentView);

        // Decline button
        declineButton.setOnClickListener(view -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentRequestDetailsActivity.this);

            alertDialogBuilder.setPositiveButton("Yes", (dialog, which) -> {
                declineDialog = ProgressDialog.show(PaymentRequestDetailsActivity.this, null, "Loading...");
                declineController.setPaymentRequestId(paymentRequest.id);
                declineController.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new DeclineRequestCallback(PaymentRequestDetailsActivity.this));
                alertDialog.dismiss();
            });

            alertDialogBuilder.setNegativeButton("No", (dialog, which) -> alertDialog.dismiss());

            alertDialogBuilder.setMessage("Are you sure you want to decline this payment request from " + paymentRequest.requesterName);
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        });

        // Pay does not pay by itself: it swaps the two buttons for the wallet choice and the slide
        // control.
        payButton.setOnClickListener(view -> {
            buttonsPanel.setVisibility(View.GONE);
            paymentView.setVisibility(View.VISIBLE);
        });

        slideToPay = (SlideToUnlock) findViewById(R.id.slideToPay);
        // Starts on the PBTC wallet to match the balance text set just below.
        wallet = AppSession.getInstance().getPbtcWallet(); //default selected wallet
        currencyWalletRadio = (RadioButton) findViewById(R.id.currencyWalletRadio);
        btcWalletRadio = (RadioButton) findViewById(R.id.btcWalletRadio);
        balanceText = (TextView) findViewById(R.id.balanceText);

        // compareTo is used so a zero with any scale, such as 0.00, counts as zero and prints "₱
        // 0".
        if (AppSession.getInstance().getPbtcWallet().getBalance(PaymentRequestDetailsActivity.this).compareTo(BigDecimal.ZERO) == 0)
            balanceText.setText("Balance: \u20b1 0");
        else {
            BigDecimal pbtcBalance = AppSession.getInstance().getPbtcWallet().getBalance(PaymentRequestDetailsActivity.this).stripTrailingZeros();

            // The balance is truncated to two places, and the pattern drops trailing zeros, e.g.
            // 1500.509 becomes 1500.50 and prints "1,500.5".
            balanceText.setText("Balance: \u20B1 " + new DecimalFormat("#,###,###.##").format(pbtcBalance.setScale(2, RoundingMode.DOWN)));
        }

        View.OnClickListener walletsListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The checked state is read after the click, so choosing an already-selected radio
                // button still refreshes the wallet and balance.
                boolean checked = ((RadioButton) v).isChecked();

                switch (v.getId()){
                    case R.id.currencyWalletRadio:
                        if (checked){
                            wallet = AppSession.getInstance().getPbtcWallet();
                            if (AppSession.getInstance().getPbtcWallet().getBalance(PaymentRequestDetailsActivity.this).compareTo(BigDecimal.ZERO) == 0)
                                balanceText.setText("Balance: " + "\u20B1" + " 0");
                            else {
                                BigDecimal pbtcBalance = AppSession.getInstance().getPbtcWallet().getBalance(PaymentRequestDetailsActivity.this).stripTrailingZeros();

                                // Truncated to two places here too, so 1234.567 prints "1,234.56".
                                balanceText.setText("Balance: \u20B1 " + new DecimalFormat("#,###,###.##").format(pbtcBalance.setScale(2, RoundingMode.DOWN)));
                            }
                        }
                        break;

                    case R.id.btcWalletRadio:
                        if (checked){
                            // Choosing BTC changes the wallet that both the balance check and
                            // submitPayment use.
                            wallet = AppSession.getInstance().getBtcWallet();
                            if (AppSession.getInstance().getBtcWallet().getBalance(PaymentRequestDetailsActivity.this).compareTo(BigDecimal.ZERO) == 0)
                                balanceText.setText("(Balance: BTC 0)");
                            else {

                                BigDecimal btc = AppSession.getInstance().getBtcWallet().getBalance(PaymentRequestDetailsActivity.this);

                                // Peso value of the BTC balance
                                BigDecimal amt = btc.multiply(QuoteService.btcBid);
                                String sourcePrice = new DecimalFormat("#,###,###.##").format(amt.setScale(2, RoundingMode.HALF_UP));
                                StringBuilder amountText = new StringBuilder();

                                amountText.append("Balance: BTC ");
                                amountText.append(btc.stripTrailingZeros().toPlainString());
                                amountText.append(" \u2248 ").append("\u20b1").append(" ");
                                amountText.append(sourcePrice);

                                balanceText.setText(amountText.toString());

                            }
                        }
                        break;
                }
            }
        };

        currencyWalletRadio.setOnClickListener(walletsListener);
        btcWalletRadio.setOnClickListener(walletsListener);

        slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {

                // The slider is reset first so it can be used again after a dialog.
                slideToPay.reset();

                if(wallet.currency.equals("BTC")) {

                    // A BTC wallet is checked by its peso value against the request amount, e.g.
                    // 0.001 BTC at a bid of 2,000,000 is 2,000, which is under a 2,500 request, so
                    // the dialog shows; an exact match is allowed.
                    if(wallet.getBalance(PaymentRequestDetailsActivity.this).multiply(QuoteService.btcBid).compareTo(paymentRequest.amount) < 0) {
                        showInsufficientBalanceDialog();
                    } else {
                        submitPayment();
                    }

                }
                else {

                    // Other wallets compare their balance straight against the requested amount.
                    if(wallet.getBalance(PaymentRequestDetailsActivity.this).compareTo(paymentRequest.amount) < 0) {
                        showInsufficientBalanceDialog();
                    } else {
                        submitPayment();
                    }

                }

            }
        });

        TextView hackerLink = (TextView) findViewById(R.id.protectionLink);

        hackerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the advisory page to whatever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://blog.wallet-app.example/post/115837196099/general-advisory-exercise-vigilance-regarding-investment"));
                startActivity(intent);
            }
        });


        // A request passed whole from the list is bound right away without a network call.
        paymentRequest = (PaymentRequest) getIntent().getSerializableExtra("paymentRequest");

        if (paymentRequest != null)
            bindRequestDetails();
        else {
            String data = getIntent().getDataString();

            String trimmedData = null;

            if (data != null) {
                // The query is cut off and the last path segment is used as the id, e.g.
                // ".../requests/abc123?x=1" gives "abc123"; split drops trailing empty parts, so a
                // trailing slash still gives "abc123".
                trimmedData = data.split("\\?")[0];
                String[] pathnames = trimmedData.split("/");
                String requestId = pathnames[pathnames.length-1];
                this.requestId = requestId;
            }
            else {
                // Without a data URI, the id comes from the "requestId" extra.
                this.requestId = getIntent().getStringExtra("requestId");
            }

            loadRequestDetails();
        }

        // Starts the quote loader whatever path was taken above; its results go to
        // PaymentRequestListCallback on the main thread.
        paymentController.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PaymentRequestListCallback(PaymentRequestDetailsActivity.this));
    }

    /**
     * Rebinds the open dialog's submit action so the next code goes to transfer with the new
     * contract id; it does nothing if no dialog exists.
     */
    public final void resendMfaCode(String contractId) {
        if (tfaDialog != null) {
            tfaDialog.setSubmitListener(code -> {
                viewModel.transfer(contractId, code);
            });
        }
    }

    /**
     * Replaces the shared progress dialog, gives the details controller the current requestId and
     * subscribes it with results on the main thread; retryLoadRequest calls this again after a
     * failure.
     */
    public final void loadRequestDetails() {

        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null, "Loading...");

        detailsController.paymentRequestId = requestId;
        detailsController.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PaymentRequestDetailsCallback(this));
    }

    /**
     * Shared by showTfaDialog, the MFA branch and resendMfaCode; each replaces or rebinds it.
     */
    public TwoFactorDialogFragment tfaDialog = null;

    /**
     * Any earlier two-factor dialog and spinner are closed first. The result action asks the view
     * model to request a code, and submit verifies the code for the "payment" scope. A TFA_SUCCESS
     * state then makes the observer send the transfer again.
     */
    public final void showTfaDialog(String type) {
        DialogFragment tf = tfaDialog;
        if (tf != null) {
            tf.dismiss();
        }

        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        tfaDialog = TwoFactorDialogFragment.createWithType(type);

        tfaDialog.setResultListener(code -> {
            final TransferViewModel mViewModel = this.viewModel;
            mViewModel.requestCode(code);
        });
        // Submitting verifies the entered code
        tfaDialog.setSubmitListener(code -> {
            final TransferViewModel mViewModel = this.viewModel;
            mViewModel.verifyAccessCode(code, "payment");
        });

        tfaDialog.show(getSupportFragmentManager(), "Enter 2 Factor");

    }

    @Override
    public void onDestroy() {
        // Any showing dialogs are dismissed when the activity is destroyed. The
        // controllers are disposed before super.onDestroy().
        if (transferDialog != null) {
            if (transferDialog.isShowing()) {
                transferDialog.dismiss();
            }
        }

        if (pendingDialog != null) {
            if (pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
        }

        if (declineDialog != null) {
            if (declineDialog.isShowing()) {
                declineDialog.dismiss();
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // Disposing the controllers ends their subscriptions together with the activity.
        if (paymentController != null)
            paymentController.dispose();

        if (detailsController != null)
            detailsController.dispose();

        if (declineController != null)
            declineController.dispose();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // The up arrow simply finishes the activity and reports the item as handled; other
            // items go to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the Transfer from the bound request and sends it with no contract id or code; any
     * two-factor step then arrives as a state in the observer.
     */
    public void submitPayment() {
        Wallet w = wallet;
        String walletId = w.getId(this);

        // A request in PHP is paid in PBTC; any other currency is passed through as is.
        String currency = paymentRequest.currency.equals("PHP") ? "PBTC" : paymentRequest.currency;
        Transfer transfer = new Transfer(paymentRequest.incomingAddress, walletId, paymentRequest.amount, currency);
        // Scope and message are only copied when present, leaving the Transfer's own values
        // otherwise.
        if (paymentRequest.messageScope != null)
            transfer.scope = paymentRequest.messageScope;
        if (paymentRequest.message != null)
            transfer.message = paymentRequest.message;

        final TransferViewModel mModel = this.viewModel;
        mModel.setAccount(transfer);
        mModel.transfer(null, null);
    }

    /**
     * Replaces alertDialog, so OK dismisses this dialog.
     */
    public final void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentRequestDetailsActivity.this, R.style.CoinsAlertDialogSameStyling);

        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> alertDialog.dismiss());

        alertDialogBuilder.setMessage(message);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public final void showLoadError() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentRequestDetailsActivity.this);

        // Retry reloads the details; Cancel closes the activity, since there is nothing to show
        // without the request.
        alertDialogBuilder.setPositiveButton("Retry", (dialog, which) -> {
            retryLoadRequest(PaymentRequestDetailsActivity.this);
            alertDialog.cancel();
        });

        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            alertDialog.cancel();
            finish();
        });

        alertDialogBuilder.setMessage("An error occurred while loading the payment request details.");
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public final void showInsufficientBalanceDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentRequestDetailsActivity.this);

        alertDialogBuilder.setPositiveButton("Add Money", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Add Money opens the cash-in list and passes the session pin along.
                Intent i = new Intent(PaymentRequestDetailsActivity.this, CashInListingActivity.class);
                AppSession usession = AppSession.getInstance();
                i.putExtra("pin", usession.pin);
                startActivity(i);
                alertDialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialogBuilder.setMessage("Insufficient balance to pay for this request.");
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static void retryLoadRequest(PaymentRequestDetailsActivity context) {
        context.loadRequestDetails();
    }

    /**
     * Fills the header, message, avatar, status and date from paymentRequest. Any exception sets
     * the date to "-" and stops, so steps after the failing one are skipped.
     */
    public final void bindRequestDetails() {
        try {
            String currency = paymentRequest.currency + " ";
            TextView action = actionText;
            String message = paymentRequest.message;
            TextView messageView = this.messageText;
            View view = this.buttonsPanel;

            // The currency gets a trailing space so codes read "USD 2,500.00", while PHP becomes
            // the peso sign with no space, "₱2,500.00".
            if (currency.trim().equals("PHP"))
                currency = "\u20b1";

            action.setText(paymentRequest.requesterName + " requests " + currency + amountFormat.format(paymentRequest.amount.stripTrailingZeros()));
            messageView.setText(message);

            // The avatar loads only for a real id: null, empty and the literal text "null" all
            // keep the default image.
            if (paymentRequest.requesterFacebookId != null && !paymentRequest.requesterFacebookId.equals("") && !paymentRequest.requesterFacebookId.equals("null")) {
                WalletUtils.getSessionComponent(avatarImage.getContext())
                        .load(ErrorLogger.buildImageUrl(this, paymentRequest.requesterFacebookId, 250, 250))
                        .placeholder(R.drawable.profile)
                        .into(avatarImage);
            }

            // A request that is no longer pending loses its action buttons and shows its status;
            // an unknown status still shows the status view with its layout text.
            if (!paymentRequest.status.equals("pending")) {
                view.setVisibility(View.GONE);

                TextView statusText = (TextView) findViewById(R.id.statusText);

                if (paymentRequest.status.equals("canceled")) {
                    statusText.setText(getString(R.string.pr_status_cancelled));
                }
                else if (paymentRequest.status.equals("declined")) {
                    statusText.setText(getString(R.string.pr_status_declined));
                }
                else if (paymentRequest.status.equals("fulfilled")) {
                    statusText.setText(getString(R.string.pr_status_fulfilled));
                }
                else if (paymentRequest.status.equals("expired")) {
                    statusText.setText(getString(R.string.pr_status_expired));
                }

                statusText.setVisibility(View.VISIBLE);
            }

            Date date = paymentRequest.createdAt;

            // Formatted with the month/day/year format set up in onCreate.
            dateText.setText(dateFormat.format(date));
        } catch (Exception e) {
            dateText.setText("-");
            return;
        }
    }

}
