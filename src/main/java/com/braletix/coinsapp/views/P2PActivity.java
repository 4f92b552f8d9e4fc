/*
 * Runs a screen that either sends money to a recipient (mode 0) or creates a payment request from
 * them (mode 1). onCreate reads the mode, the currency and any prefilled recipient from the
 * launching intent. It then starts background loads of wallets, contacts and market quotes; each
 * task is subscribed on the IO scheduler, reports on the main thread and is disposed in onDestroy.
 * The view object reports user actions back through the listener methods, which keep the shared
 * recipient, currency, displayCurrency and privacy fields current. A send goes through
 * TransferViewModel, whose state events drive the progress and two-factor dialogs, while a request
 * goes through PaymentRequestCreateUseCase. onCreate's body uses viewUi, viewModel and the tasks,
 * so initViews and initListeners must already have set them.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;
import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.facebook.FacebookException;

import wallet.util.WalletUtils;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.account.Receipt;
import app.account.MarketTicker;
import app.account.QuoteService;
import app.account.CoinRegistry;
import app.account.Transfer;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.recipient.Recipient;
import app.recipient.RecentRecipient;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.auth.SocialErrorMessages;
import app.ui.handlers.P2PRequestCallback;
import app.ui.handlers.SendSuccessFragment;
import app.ui.base.MessageActivity;
import fingerprint.cookie.ErrorLogger;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.card.CardFactory;
import app.auth.tasks.ContactsLoadTask;
import app.auth.tasks.SocialConnectTask;
import app.permission.ui.ContactPermissionRationale;
import app.permission.ui.FacebookPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.wallet.network.PaymentApi;
import app.wallet.network.WalletApi;
import app.wallet.account.CryptoAccountsUseCase;
import app.wallet.account.PaymentRequestCreateUseCase;
import app.wallet.account.WalletUpdater;
import app.wallet.mapper.AccountMapper;
import app.wallet.mapper.PaymentRequestMapper;
import app.crypto.CryptoInfoRepository;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.ViewModelFactory;
import app.crypto.TransferViewModel;
import app.auth4.LoginPermissions;
import app.limits.dialog.UpgradeLimitsDialog;
import app.text.spans.SpannedTextPair;
import app.text.spans.TextPair;
import app.wallet.config2.WalletConfigFactory;
import app.wallet.loaders.MarketQuotesLoader;
import app.crypto.api.CryptoApi;
import app.tfa.TwoFactorDialogFragment;
import app.config.AppUtils;
import app.config.ContactInfo;
import app.config.ContactLookup;
import app.config.FriendsManager;
import com.messagebar.widget.MessageBar;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity for handling sending and requesting money between users
 */
public class P2PActivity extends MessageActivity implements P2PViewUiImpl.P2PViewListener {

    /**
     * Projection for loadContactPhoto; it has a single column, so the photo blob is read at index
     * 0.
     */
    public static final String[] photoProjection = new String[]{ContactsContract.Data.DATA15};

    /**
     * Screen mode from the intent. onCreate shows the request layout only for 1, while
     * getActionLabel and onPaymentRequested treat every value other than 0 as a request.
     */
    public int mode;
    /**
     * Wallet currency from the intent, defaulting to "BTC". It picks the wallet, the quote side
     * used for conversions and the balance format.
     */
    public String currency;
    /**
     * Unit the amount is typed in. It starts equal to currency and onCurrencyChanged switches it
     * between "BTC" and "PBTC".
     */
    public String displayCurrency;
    /**
     * Address sent to the server: an email, a phone number whose leading zero is rewritten to
     * "+63", or "fb:" plus a social id. Null or empty means no recipient, which validateInput
     * rejects.
     */
    public String recipient;
    /**
     * Address as typed or picked, before phone rewriting; the contacts permission handler looks
     * contacts up by this value.
     */
    public String rawRecipient;
    public P2PViewUiImpl viewUi;
    /**
     * Set once a contact is picked from the list; while true, onContactFocusChanged does not
     * re-parse the typed text.
     */
    public boolean recipientSelected;
    /**
     * Message scope, one of "public", "friends" or "private"; saved as the session default only
     * after a transfer succeeds.
     */
    public String privacy;
    /**
     * Single shared progress dialog; code that shows a new one usually dismisses the current one
     * first.
     */
    public ProgressDialog progressDialog;
    /**
     * Current two-factor dialog; each new challenge replaces it, while a resent code only rebinds
     * its submit listener.
     */
    public TwoFactorDialogFragment verificationDialog;
    public PaymentRequestCreateUseCase sendRequestUseCase;
    public CallbackManager callbackManager;
    public Wallet wallet;
    public TransferViewModel viewModel;
    /**
     * Set when the recipient is a Facebook friend. Its name goes into a transfer's reference or a
     * request's payer name, and selectRecipient clears it.
     */
    public TextPair facebookFriend;
    public ContactsLoadTask contactSyncer;
    public SocialConnectTask facebookConnector;
    public MarketQuotesLoader marketQuoteLoader;
    public PermissionController contactsPermissionHelper;
    public CryptoAccountsUseCase walletLoader;

    public PermissionController facebookPermissionHelper;

    /**
     * Stores a typed or picked address as the recipient and clears any Facebook friend. It then
     * asks the contacts permission controller to check; the controller's onGranted handler looks
     * up the name and avatar from rawRecipient. Example: "09171234567" stays as rawRecipient while
     * recipient becomes "+639171234567"; an email passes through unchanged.
     */
    public final void selectRecipient(String recipient) {
        facebookFriend = null;
        this.recipient = rawRecipient = recipient;
        // Only phone numbers starting with "0" are rewritten, so a number already starting with
        // "+" stays as typed.
        if (AppUtils.isPhoneNumber(recipient) && recipient.startsWith("0")) {
            this.recipient = "+63" + recipient.substring(1);
        }
        viewUi.showRecipient(recipient, recipient, null);
        contactsPermissionHelper.checkPermission();
    }

    /**
     * Short error-styled message bar at the bottom of the screen, used for validation and social
     * errors.
     */
    public final void showToast(String message) {
        MessageBar alert = MessageBar.make(this, message, MessageBar.errorStyle);
        alert.duration = MessageBar.LENGTH_SHORT;
        alert.setGravity(Gravity.BOTTOM);
        alert.show();
    }

    /**
     * Replaces any open verification dialog and hides the progress dialog, so only the code prompt
     * is on screen. The result listener forwards to requestCode, and a submitted code goes to
     * verifyAccessCode with the "payment" scope; the outcome comes back as a state event.
     */
    public final void showTwoFactorDialog(String tfaType) {
        if (verificationDialog != null) {
            verificationDialog.dismiss();
        }

        // The isFinishing check keeps dismiss from running while the activity is being torn down.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        verificationDialog = TwoFactorDialogFragment.createWithType(tfaType);
        verificationDialog.setResultListener(success -> viewModel.requestCode(success));
        verificationDialog.setSubmitListener(code -> viewModel.verifyAccessCode(code, "payment"));
        verificationDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
    }

    /**
     * Called after the server resends an MFA code. The open dialog stays up, but its submit
     * listener is rebound so the next code is sent with this contract id. With no dialog, nothing
     * happens.
     */
    public final void resendMfaCode(final String contractId) {
        // update listener with contract ID
        if (verificationDialog != null) {
            verificationDialog.setSubmitListener(code -> viewModel.completeAuth(contractId, code));
        }
    }

    /**
     * Load wallets again on demand
     */
    public static void retryLoadWallets(P2PActivity inst) {
        // Restarts the whole wallet load, including a fresh progress dialog; the wallet load error
        // dialog's Retry button calls this.
        inst.loadWallets();
    }

    /**
     * Retry facebook login on demand
     */
    public static void retryFacebookLogin(P2PActivity inst) {
        // Starts a new login with the read permissions in LoginPermissions. The result reaches the
        // callback registered in onCreate through callbackManager, which onActivityResult feeds.
        inst.requestFacebookLogin();
    }

    /**
     * Builds every background task from the app component's services and gets the
     * TransferViewModel. It then attaches two observers: one opens the success fragment when a
     * transfer account is posted, and the other maps each TransferEvent to dialog changes. The
     * tasks made here are the ones onCreate subscribes and onDestroy disposes.
     */
    @Override
    public void initListeners() {
        PaymentApi paymentApi = getAppInstance().getAppComponent().getWalletService();
        CryptoApi cryptoApi = getAppInstance().getAppComponent().getSearchService();
        WalletApi walletApi = getAppInstance().getAppComponent().getAssetService();
        sendRequestUseCase = new PaymentRequestCreateUseCase(paymentApi, new PaymentRequestMapper());
        contactSyncer = new ContactsLoadTask();
        facebookConnector = new SocialConnectTask();
        marketQuoteLoader = new MarketQuotesLoader(cryptoApi);
        walletLoader = new CryptoAccountsUseCase(walletApi, new AccountMapper(), new WalletConfigFactory(
                new CryptoInfoRepository(this), new CryptoDisclaimerFactory(getResources())));
        walletLoader.updater = new WalletUpdater(this);

        // Look up the TransferViewModel in the store, creating it when missing
        ViewModelProvider.Factory factory = new ViewModelFactory(getApplication());
        ViewModelStore viewModelStore = getViewModelStore();
        // Getting the model from the activity's ViewModelStore returns the same instance across
        // configuration changes, so a transfer in progress keeps its state over a rotation.
        ViewModel storedModel = new ViewModelProvider(viewModelStore, factory).get(TransferViewModel.class);
        viewModel = (TransferViewModel) storedModel;

        // Runs when the view model posts the finished transfer. It saves the chosen privacy as the
        // new default, then adds SendSuccessFragment without a container view, passing the mode
        // and the transfer as arguments.
        viewModel.getAccountLiveData().observe(P2PActivity.this, account -> {

            AppSession.getInstance().setPaymentPrivacy(P2PActivity.this, privacy);
            Fragment fragment = new SendSuccessFragment();
            Bundle args = new Bundle();
            args.putInt("mode", mode);
            args.putSerializable("transfer", account);
            fragment.setArguments(args);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "Sent");
            ft.commit();
        });
        // Maps each transfer or verification event to UI. The loading events dismiss the current
        // progress dialog before showing a new one, so progressDialog holds the only one.
        viewModel.getState().observe(P2PActivity.this, authState -> {
            TransferViewModel.TransferEvent event = (TransferViewModel.TransferEvent) authState.status;

            if (event == TransferViewModel.TransferEvent.TRANSFER_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(P2PActivity.this, "", getString(R.string.transfers_sending));
            } else if (event == TransferViewModel.TransferEvent.TRANSFER_SUCCESS) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (event == TransferViewModel.TransferEvent.TRANSFER_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A failed event's detail is compared with equals directly, so it must be
                // non-null. "send_crypto_disabled" opens the crypto wallet upgrade dialog instead
                // of the plain error message.
                String detail = authState.detail;
                if (detail.equals("send_crypto_disabled")) {
                    UpgradeLimitsDialog upgradeLimitsDialog = UpgradeLimitsDialog.newInstanceCryptoWallet();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(upgradeLimitsDialog, "upgrade-limits-fragment");
                    ft.commit();
                } else {
                    viewUi.showMessageDialog(authState.message);
                }
            } else if (event == TransferViewModel.TransferEvent.TFA_REQUEST_CODE_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // This branch shows the message, not the detail; a null or blank one falls back to
                // a fixed text. Try again restarts the flow with completeAuth(null, null).
                final String detail = authState.message;

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
                alertDialog.setPositiveButton(R.string.try_again, (dialog, which) -> {
                    dialog.cancel();
                    viewModel.completeAuth(null, null);
                });
                alertDialog.setNegativeButton(R.string.cancel_lower, (dialog, which) -> dialog.dismiss());
                if (detail != null && !detail.trim().equals("")) {
                    alertDialog.setMessage("Error: " + detail);
                } else {
                    alertDialog.setMessage("An error occurred while loading the payment request details.");
                }
                alertDialog.show();

            } else if (event == TransferViewModel.TransferEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                viewUi.showMessageDialog(getString(R.string.security_logout));
                AppSession.getInstance().logout(this);
            } else if (event == TransferViewModel.TransferEvent.TFA_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                viewUi.showMessageDialog(authState.message);
            } else if (event == TransferViewModel.TransferEvent.TFA_AUTH_REQUIRED) {
                // The three plain second-factor requests differ only in the type passed to
                // showTwoFactorDialog.
                showTwoFactorDialog("app_auth");
            } else if (event == TransferViewModel.TransferEvent.TFA_EMAIL_REQUIRED) {
                showTwoFactorDialog("email");
            } else if (event == TransferViewModel.TransferEvent.TFA_SMS_REQUIRED) {
                showTwoFactorDialog("sms");
            } else if (event == TransferViewModel.TransferEvent.TFA_MFA_REQUIRED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // MFA challenge: the contract id, factor type and message come from the event's
                // extras. The dialog is rebuilt each time; its result listener calls
                // skipVerification, and a submitted code completes the auth with this contract id.
                final String contractId = authState.extras.get("contract_id");
                final String tfaType = authState.extras.get("tfa_type");
                final String message = authState.extras.get("message");

                if (verificationDialog != null && verificationDialog.isVisible()) {
                    verificationDialog.dismiss();
                }
                verificationDialog = TwoFactorDialogFragment.createWithMessage(tfaType, message);
                verificationDialog.setResultListener(confirmed -> viewModel.skipVerification());
                verificationDialog.setSubmitListener(code -> viewModel.completeAuth(contractId, code));
                verificationDialog.show(getSupportFragmentManager(), "dialog-mfa");
            } else if (event == TransferViewModel.TransferEvent.TFA_MFA_CODE_RESENT) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only the contract id is used here; resendMfaCode hands it to the dialog that is
                // already open.
                final String contractId = authState.extras.get("contract_id");
                final String tfaType = authState.extras.get("tfa_type");
                final String message = authState.extras.get("message");
                resendMfaCode(contractId);
            } else if (event == TransferViewModel.TransferEvent.TFA_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(P2PActivity.this, null,
                        "Loading...");
            } else if (event == TransferViewModel.TransferEvent.TFA_SUCCESS) {
                // After verification passes, the same completeAuth(null, null) call that
                // onPaymentRequested uses to start a send is made again.
                viewModel.completeAuth(null, null);
            }
        });
    }

    /**
     * Initialize Views
     */
    @Override
    public void initViews() {
        // Builds the view object from the presenter's card factory owner and inflater; onCreate
        // then uses its root view as the content.
        CardFactory uiFactory = getPresenter().getCardFactory();
        FragmentManager fm = getSupportFragmentManager();
        viewUi = new P2PViewUiImpl(uiFactory.owner, uiFactory.inflater, null, fm);
    }

    /**
     * Connect the current facebook account to the user's account
     */
    public final void connectFacebookAccount() {
        // Sends the current Facebook access token to the server through the social connect task,
        // behind a progress dialog. On success it shows a confirmation, fetches the friend list
        // and hides the connect prompt; on error it shows the social error message.
        String accessToken = com.facebook.AccessToken.getCurrentAccessToken().getToken();

        if (accessToken == null) {
            // show error toast if token is not available
            MessageBar alert = MessageBar.make(this, SocialErrorMessages.getSocialErrorMessage(), MessageBar.errorStyle);
            alert.setGravity(Gravity.BOTTOM);
            alert.show();
            return;
        }
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null, "Connecting Facebook account...");

        // The task takes its token through a field, so the field must be set before subscribe.
        facebookConnector.accessToken = accessToken;

        facebookConnector.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<Boolean> result) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // show prompt
                        MessageBar alert = MessageBar.make(P2PActivity.this, "Facebook successfully connected!", MessageBar.successStyle);
                        alert.setGravity(Gravity.BOTTOM);
                        alert.show();
                        // Fetch friend list
                        FriendsManager.getInstance().fetchFriends();

                        viewUi.hideConnectFb();
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showToast(SocialErrorMessages.getSocialErrorMessage());
                    }
                });
    }

    /**
     * Request for facebook login with given permissions
     */
    public final void requestFacebookLogin() {
        // The login result comes back through onActivityResult into callbackManager, which then
        // calls the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(P2PActivity.this, Arrays.asList(LoginPermissions.PERMISSIONS));
    }

    @Override
    public void onInfoClicked() {
        // stub
    }

    /**
     * Return current action label
     */
    public final String getActionLabel() {
        // Used as the "type" value of each analytics event. Mode 0 reports "Send"; any other
        // value, including 1, reports "Request".
        return mode == 0 ? "Send" : "Request";
    }

    /**
     * Show wallet balance
     *
     * @param wallet Wallet to show
     */
    public final void showWalletBalance(Wallet wallet) {
        String balance;
        // The balance is cut to the coin's decimal count, then formatted by currency. Example: a
        // PBTC balance of 1234.567 with a two-decimal coin becomes 1234.56 and shows as "Wallet
        // balance: ₱1,234.56".
        BigDecimal walletBalance = wallet.getBalance(this);
        Receipt coin = CoinRegistry.getInstance().getCoin(currency);
        // Zero balances and coins with no decimal count skip the cut. RoundingMode.DOWN truncates
        // toward zero, so 0.123456789 at 8 places becomes 0.12345678.
        if (walletBalance.compareTo(BigDecimal.ZERO) != 0) {
            if (coin != null && coin.count > 0) {
                walletBalance = walletBalance.setScale(coin.count, RoundingMode.DOWN);
            }
        }
        // PHP, PBTC and two-decimal coins get grouped thousands and exactly two decimals; other
        // coins show the plain value without trailing zeros, so 0.50000000 BTC shows as "0.5".
        if ((currency.equals("PHP") || currency.equals("PBTC"))
                || (coin != null && coin.count == 2)) {
            DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");
            balance = decimalFormat.format(walletBalance);
        } else {
            balance = walletBalance.stripTrailingZeros().toPlainString();
        }
        String prefix = "";
        // PBTC is shown with the peso sign and no space; every other currency with its code
        // followed by a space.
        if (currency.equals("PBTC")) {
            prefix = "\u20b1";
        } else {
            prefix = currency + " ";
        }
        viewUi.setWalletBalance("Wallet balance: " + prefix + balance);
    }

    /**
     * Load wallet data
     */
    public final void loadWallets() {
        // Fetches wallets from the server, saves them, then looks up the wallet for currency. A
        // failed load or a missing wallet opens the retry dialog; otherwise the currency picker
        // and the balance are updated.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(P2PActivity.this, null, "Loading your wallets...");
        walletLoader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Wallet>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<Wallet>> result) {
                //Cancel dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //Save wallets
                WalletUtils.saveWallets(P2PActivity.this, result.value);
                // Update view ->
                viewUi.setCurrency(currency, AppSession.getInstance().hasWallet("BTC"));
                // The wallet is read back from the session after saving. A null wallet list or no
                // wallet for currency counts as a failed load.
                Wallet wallet = AppSession.getInstance().getWallet(currency);
                if (AppSession.getInstance().wallets == null || wallet == null) {
                    showWalletLoadError();
                } else {
                    showWalletBalance(wallet);
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // cancel dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showWalletLoadError();
            }
        });
    }

    /**
     * When loading wallets fail, show the user a modal, letting him know the error
     */
    public final void showWalletLoadError() {
        // Retry starts loadWallets again; Cancel closes the activity instead of leaving the screen
        // without a wallet.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
        alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                retryLoadWallets(P2PActivity.this);
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        alertDialog.setMessage("");
        alertDialog.setMessage("We are unable to load your wallets right now. Please try again later or contact help@wallet.example");
        alertDialog.show();
    }

    @Override
    public void onContactEditRequested() {
        // Clears the chosen recipient so that validateInput blocks a send until a new one is set;
        // rawRecipient and facebookFriend keep their values.
        recipientSelected = false;
        recipient = null;
    }

    @Override
    public void onPrivacyRefresh() {
        // Logs the event, then runs the Facebook permission check; its handler starts a login both
        // when permission is requested and when it is granted.
        WalletUtils.logEvent(P2PActivity.this, "P2P", new Pair<String, String>("type", getActionLabel()),
                new Pair<String, String>("currency", displayCurrency),
                new Pair<String, String>("source_currency", currency),
                new Pair<String, String>("action", "User Connects Facebook Account")
        );
        facebookPermissionHelper.checkPermission();
    }

    @Override
    public void onPaymentRequested(String amount, String message) {
        // Runs when the user slides to pay. After validation, a send builds a Transfer from the
        // recipient, the wallet id, the amount and displayCurrency and hands it to the view model,
        // which may go through two-factor events before finishing. A request builds a
        // PaymentRequest and sends it through the use case, with a P2PRequestCallback on this
        // activity. Either way the slider is reset.
        WalletUtils.logEvent(P2PActivity.this, "P2P", new Pair<String, String>("type", getActionLabel()),
                new Pair<String, String>("currency", displayCurrency),
                new Pair<String, String>("source_currency", currency),
                new Pair<String, String>("action", "User Slides to Pay")
        );
        // validateInput returns true on error, after it has already shown the message and reset
        // the slider.
        if (validateInput(amount, message)) {
            return;
        }

        // Mode 0 sends; any other mode creates a request.
        if (mode == 0) {

            // Add new transfer
            Transfer transfer = new Transfer(recipient,
                    AppSession.getInstance().getWallet(currency).getId(this),
                    new BigDecimal(amount), displayCurrency);

            // add current facebook friend to reference field
            if (facebookFriend != null) {
                // The friend's name goes in the reference, while recipient already holds "fb:"
                // plus the social id.
                transfer.reference = facebookFriend.name;
            }

            transfer.scope = privacy;
            transfer.message = message;

            // sendrequest to server
            viewModel.setAccount(transfer);
            // Null contract id and code start the send; later second-factor events feed codes back
            // into this same call.
            viewModel.completeAuth(null, null);
        } else {
            PaymentRequest request = new PaymentRequest();

            if (facebookFriend != null) {
                request.payerName = facebookFriend.name;
            }

            // Any currency other than BTC, PBTC included, receives into the session's PBTC wallet.
            if (!currency.equals("BTC")) {
                Wallet wallet = AppSession.getInstance().getPbtcWallet();
                request.receivingAccount = wallet.getId(this);
            } else {
                Wallet wallet = AppSession.getInstance().getBtcWallet();
                request.receivingAccount = wallet.getId(this);
            }
            request.amount = new BigDecimal(amount);
            request.message = message;
            request.messageScope = privacy;
            // The payer is the normalised recipient, so phone numbers are sent in their "+63"
            // form.
            request.payerContactInfo = recipient;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // send request to server
            progressDialog = ProgressDialog.show(P2PActivity.this, null, "Sending request...");
            // The request is handed over through a field, which must be set before subscribe.
            sendRequestUseCase.paymentRequest = request;
            sendRequestUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new P2PRequestCallback(P2PActivity.this));
        }
        viewUi.resetSlideToUnlock();
    }

    @Override
    public void onAmountChanged(String rawAmount) {
        // Updates the equivalent line under the amount from cached quotes. BTC wallets convert
        // with the bid and PBTC wallets with the ask, and the typed side is shown first. Empty
        // input, a lone "." or a zero rate clears the line instead of converting. Currency pairs
        // other than these four leave the line as it was.
        String equivalentLabel = "";

        // With '0' before the decimal point this pattern keeps the leading zero, so 0.5 formats as
        // "0.50".
        DecimalFormat df = new DecimalFormat("#,###,##0.00");

        BigDecimal zero = BigDecimal.ZERO;

        if (currency.equals("BTC") && displayCurrency.equals("BTC")) {
            if (rawAmount.equals("") || rawAmount.equals(".") || QuoteService.btcBid.compareTo(zero) == 0) {
                viewUi.setEquivalentText(equivalentLabel);
                return;
            }
            // Example: 0.01 BTC at a bid of 2,000,000 gives 20000.00, shown as "BTC 0.01 ≈ PHP
            // 20,000.00".
            BigDecimal amount = new BigDecimal(rawAmount).multiply(QuoteService.btcBid).setScale(2, BigDecimal.ROUND_HALF_UP);
            equivalentLabel = "BTC " + rawAmount + " \u2248 PHP "
                    + df.format(amount.stripTrailingZeros());
            viewUi.setEquivalentText(equivalentLabel);
        } else if (currency.equals("BTC") && displayCurrency.equals("PBTC")) {
            if (rawAmount.equals("") || rawAmount.equals(".") || QuoteService.btcBid.compareTo(zero) == 0) {
                viewUi.setEquivalentText(equivalentLabel);
                return;
            }
            BigDecimal amount = new BigDecimal(rawAmount);
            // At a bid of 2,000,000, PHP 1000 gives 0.00050000 at 8 places, shown as "PHP
            // 1,000.00 ≈ BTC 0.0005".
            BigDecimal btcAmount = amount.divide(QuoteService.btcBid, 8, RoundingMode.HALF_UP);
            equivalentLabel = "PHP "
                    + df.format(amount.stripTrailingZeros())
                    + " \u2248 BTC "
                    + btcAmount.stripTrailingZeros().toPlainString();
            viewUi.setEquivalentText(equivalentLabel);
        } else if (currency.equals("PBTC") && displayCurrency.equals("PBTC")) {
            if (rawAmount.equals("") || rawAmount.equals(".") || QuoteService.btcAsk.compareTo(zero) == 0) {
                viewUi.setEquivalentText(equivalentLabel);
                return;
            }
            BigDecimal amount = new BigDecimal(rawAmount);
            // Same as the peso case above but divided by the ask; for example, PHP 500 at an ask
            // of 2,500,000 gives BTC 0.0002.
            BigDecimal btcAmount = amount.divide(QuoteService.btcAsk, 8, RoundingMode.HALF_UP);
            equivalentLabel = "PHP "
                    + df.format(amount.stripTrailingZeros())
                    + " \u2248 BTC "
                    + btcAmount.stripTrailingZeros().toPlainString();
            viewUi.setEquivalentText(equivalentLabel);
        } else if (currency.equals("PBTC") && displayCurrency.equals("BTC")) {
            if (rawAmount.equals("") || rawAmount.equals(".") || QuoteService.btcAsk.compareTo(zero) == 0) {
                viewUi.setEquivalentText(equivalentLabel);
                return;
            }
            // Example: 0.5 BTC at an ask of 2,000,000 gives 1000000.00, shown as "BTC 0.5 ≈ PHP
            // 1,000,000.00".
            BigDecimal amount = new BigDecimal(rawAmount).multiply(QuoteService.btcAsk).setScale(2, BigDecimal.ROUND_HALF_UP);
            equivalentLabel = "BTC " + rawAmount + " \u2248 PHP "
                    + df.format(amount.stripTrailingZeros());
            viewUi.setEquivalentText(equivalentLabel);
        }
    }

    @Override
    public void onSubmit(String amount, String message) {
        // validate input
        if (validateInput(amount, message)) {
            // On valid input, the confirmation summary is built from displayCurrency and the
            // wallet field set in onCreate.
            return;
        }
        // show confirmation
        viewUi.showSummary(displayCurrency, wallet);
    }

    /**
     * Input validation for amount and message
     *
     * @param amount  Raw amount
     * @param message Raw message
     * @return True if there is an error, false otherwise
     */
    public final boolean validateInput(String amount, String message) {
        // Checks run in order (recipient, amount, note) and stop at the first failure. The amount
        // is only checked for blank or a lone "." after trimming; the note is not trimmed, so a
        // note of spaces passes.
        if (recipient == null || recipient.isEmpty()) {
            viewUi.resetSlideToUnlock();
            showToast("Please select a recipient");
            return true;
        }
        if (amount.trim().isEmpty() || amount.trim().equals(".")) {
            viewUi.resetSlideToUnlock();
            showToast("Please enter an amount");
            return true;
        }
        if (message.isEmpty()) {
            viewUi.resetSlideToUnlock();
            showToast("Please enter a note");
            viewUi.showMessageKeyboard();
            return true;
        }
        return false;
    }

    @Override
    public void onPrivacyChosen(String privacy) {
        WalletUtils.logEvent(P2PActivity.this, "P2P", new Pair<String, String>("type", getActionLabel()),
                new Pair<String, String>("currency", displayCurrency),
                new Pair<String, String>("source_currency", currency),
                new Pair<String, String>("action", "User Changes Privacy Setting")
        );
        // Only the field changes here; it becomes the saved default only after a transfer
        // succeeds.
        this.privacy = privacy;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding to callbackManager is what delivers Facebook login results to the callback
        // registered in onCreate.
        if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden using the view's window token before the activity finishes with
        // the slide-out animation.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewUi.getView().getWindowToken(), 0);
        P2PActivity.this.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewUi must already exist here, because its root view becomes the content right after.
        super.onCreate(savedInstanceState);
        // inflate views
        setContentView(viewUi.getView());

        // Track screen
        Analytics.with(this).screen(null, "SendOrRequestMoneyActivity", null, null);

        // Default values
        this.privacy = "public";

        // Get default mode
        mode = getIntent().getIntExtra("mode", 0);
        // Set default currency
        try {
            // getExtras() returns null when the intent has no extras; the resulting
            // NullPointerException is caught and falls back to "BTC", as does a null or blank
            // value.
            currency = getIntent().getExtras().getString("currency");
            if (currency == null || currency.trim().equals("")) {
                currency = "BTC";
            }
        } catch (NullPointerException e) {
            currency = "BTC";
        }

        // Set Initial display currency
        if (currency.equals("PBTC")) {
            // Every branch gives the same value as currency, so displayCurrency always starts
            // equal to it.
            displayCurrency = "PBTC";
        } else if (currency.equals("BTC")) {
            displayCurrency = "BTC";
        } else {
            // set the display currency to the intent currency
            displayCurrency = currency;
        }

        // The wallet comes from the session cache; when absent, loadWallets fetches it below.
        wallet = AppSession.getInstance().getWallet(currency);

        // Check mode and show the corresponding ui
        if (mode == 1) {
            // Mode 1 shows the request layout; any other value shows the send layout.
            viewUi.showRequestMode();
            showTitle("Receive Money");
        } else {
            viewUi.showSendMode();
            showTitle("Send Money");
        }

        if (!currency.equals("PBTC") && mode == 0) {
            // The blockchain text is shown only for sends from a wallet other than PBTC.
            viewUi.showBlockchainText();
        }

        // Prefill details from previous activity
        facebookFriend = (TextPair) getIntent().getSerializableExtra("fbFriend");

        if (facebookFriend != null) {
            // A Facebook friend passed in the intent wins over an address extra; rawRecipient is
            // only set in the address branch.
            recipient = "fb:" + facebookFriend.socialId;
        } else {
            recipient = getIntent().getStringExtra("address");
            rawRecipient = recipient;

            if (AppUtils.isPhoneNumber(recipient) && recipient.startsWith("0")) {
                // Same leading-zero rewrite as selectRecipient, applied to the address extra.
                recipient = "+63" + recipient.substring(1);
            }

            // recipient already filled
            if (!TextUtils.isEmpty(recipient)) {
                viewUi.clearContactInput();
            }
        }

        if (wallet == null) {
            // Load wallet
            loadWallets();
        } else {
            viewUi.setCurrency(currency, AppSession.getInstance().hasWallet("BTC"));
            // With a cached wallet the balance shows at once; otherwise loadWallets shows it when
            // it finishes.
            showWalletBalance(wallet);
        }

        String privacy = AppSession.getInstance().getPaymentPrivacy(this);
        // The saved privacy replaces the "public" default only for the three known values; any
        // other value keeps "public" and calls no privacy view.
        if (privacy.equals("public")) {
            this.privacy = "public";
            viewUi.showPublicPrivacy();
        } else if (privacy.equals("friends")) {
            this.privacy = "friends";
            viewUi.showFriendsPrivacy();
        } else if (privacy.equals("private")) {
            this.privacy = "private";
            viewUi.showPrivatePrivacy();
        }

        if (getIntent() != null) {
            // The check reads the address extra directly, so a Facebook friend prefill without an
            // address still starts the contact sync.
            if (TextUtils.isEmpty(getIntent().getStringExtra("address"))) {
                // start contact syncing if current intent does not have predetermined recipient
                contactSyncer.contactLookup = ContactLookup.getInstance(this);
                contactSyncer.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<Boolean> result) {
                        // clear contact cursor on receive contacts
                        viewUi.clearContactInput();
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                    }
                });
            }
        }

        // Load market quotes
        marketQuoteLoader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<MarketQuote>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<MarketQuote>> result) {
                // Each quote is copied field by field into a MarketTicker, and the list goes to
                // QuoteService. The conversion methods read QuoteService.btcBid and btcAsk and
                // treat zero as no quote. A failed load is ignored, so those methods keep whatever
                // rates QuoteService already holds.
                List<MarketTicker> quoteStubs = new ArrayList<>();
                for (MarketQuote quote : result.value) {
                    MarketTicker quoteStub = new MarketTicker();
                    quoteStub.symbol = quote.getSymbol();
                    quoteStub.currency = quote.getCurrency();
                    quoteStub.product = quote.getProduct();
                    quoteStub.ask = quote.getAsk();
                    quoteStub.bid = quote.getBid();
                    quoteStubs.add(quoteStub);
                }
                QuoteService.updateQuotes(quoteStubs);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // do nothing
            }
        });

        // callbackManager must exist before any login starts, since onActivityResult forwards
        // login results to it.
        callbackManager = new CallbackManagerImpl();

        // A successful login goes on to connect the account; a cancel does nothing, and errors are
        // only printed.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onFacebookLoginSuccess(P2PActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                    }
                });

        // set initial social visibility
        if (!ErrorLogger.isAvailable(P2PActivity.this)) {
            // offer to connect facebook if it isn't available yet
            viewUi.showConnectFb();
        } else {
            // fetch friends if facebook is available and no friends are loaded yet
            if (FriendsManager.getInstance().getFriends().isEmpty()) {
                // Friends are fetched only when the list is empty, so an already loaded list is
                // not fetched again.
                FriendsManager.getInstance().fetchFriends();
            }
        }

        // The contacts controller checks and requests the permission through WalletUtils with
        // request code 1, which onRequestPermissionsResult handles. On grant it looks up
        // rawRecipient: an email by address, phone digits by phone lookup, and anything else hides
        // the name. The contact's name is shown only when it differs from the address.
        contactsPermissionHelper = new PermissionController(new ContactPermissionRationale(viewUi.getView()), new PermissionHandler() {

            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkContactsPermission(P2PActivity.this);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestContactsPermission(P2PActivity.this, 1);
            }

            @Override
            public void onGranted() {
                // load contact
                if (rawRecipient.contains("@")) {
                    final ContactInfo info = lookupEmailContact(rawRecipient);
                    if (info.photoId != -1) {
                        final Bitmap avatar = loadContactPhoto(info.photoId);
                        if (avatar != null) {
                            viewUi.setAvatar(avatar);
                        }
                    }

                    if (info.displayName != null && !info.displayName.equals(rawRecipient)) {
                        viewUi.setNameText(info.displayName);
                    }
                } else if (AppUtils.isPhoneDigits(rawRecipient.substring(1).replace(" ", ""))
                        || AppUtils.isPhoneDigits(rawRecipient.substring(1).replace("-", ""))) {

                    final ContactInfo info = lookupPhoneContact(rawRecipient);
                    if (info.photoId != -1) {
                        final Bitmap avatar = loadContactPhoto(info.photoId);
                        if (avatar != null) {
                            viewUi.setAvatar(avatar);
                        }
                    }

                    if (info.displayName != null && !info.displayName.equals(rawRecipient)) {
                        viewUi.setNameText(info.displayName);
                    }
                } else {
                    viewUi.hideNameText();
                }
            }
        });

        // The Facebook controller counts ErrorLogger.isAvailable as granted and anything else as
        // needing a rationale; both requesting and granting start a Facebook login.
        facebookPermissionHelper = new PermissionController(new FacebookPermissionRationale(viewUi.getView()), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return ErrorLogger.isAvailable(P2PActivity.this) ? PermissionState.PERMISSION_GRANTED : PermissionState.SHOULD_SHOW_PERMISSION_RATIONALE;
            }

            @Override
            public void requestPermission() {
                retryFacebookLogin(P2PActivity.this);
            }

            @Override
            public void onGranted() {
                retryFacebookLogin(P2PActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each background subscription is disposed so that no result callback runs against the
        // destroyed activity.
        if (sendRequestUseCase != null) {
            sendRequestUseCase.dispose();
        }

        if (contactSyncer != null) {
            contactSyncer.dispose();
        }

        if (facebookConnector != null) {
            facebookConnector.dispose();
        }

        if (marketQuoteLoader != null) {
            marketQuoteLoader.dispose();
        }

        if (walletLoader != null) {
            walletLoader.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar home button closes the screen with the same slide animation as back, but
            // does not hide the keyboard first.
            case android.R.id.home: {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 is the contacts request; other codes are ignored. Unlike the controller's
        // onGranted, this path reads recipient rather than rawRecipient, hides the name when no
        // different name is found and tests phones only with spaces removed. A denial also hides
        // the name. Example: "+639171234567" drops the "+" before the digit test.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (recipient.contains("@")) {
                        final ContactInfo info = lookupEmailContact(recipient);
                        if (info.photoId != -1) {
                            final Bitmap avatar = loadContactPhoto(info.photoId);
                            if (avatar != null) {
                                viewUi.setAvatar(avatar);
                            }
                        }

                        if (info.displayName != null && !info.displayName.equals(recipient)) {
                            viewUi.setNameText(info.displayName);
                        } else {
                            viewUi.hideNameText();
                        }
                    } else if (AppUtils.isPhoneDigits(recipient.substring(1).replace(" ", ""))) {

                        final ContactInfo info = lookupPhoneContact(recipient);
                        if (info.photoId != -1) {
                            final Bitmap avatar = loadContactPhoto(info.photoId);
                            if (avatar != null) {
                                viewUi.setAvatar(avatar);
                            }
                        }

                        if (info.displayName != null && !info.displayName.equals(recipient)) {
                            viewUi.setNameText(info.displayName);
                        } else {
                            viewUi.hideNameText();
                        }
                    } else {
                        viewUi.hideNameText();
                    }
                } else {
                    viewUi.hideNameText();
                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The controllers listen for permission changes only while the activity is started; each
        // add here is paired with a remove in onStop.
        contactsPermissionHelper.permissions.addListener(contactsPermissionHelper);
        facebookPermissionHelper.permissions.addListener(facebookPermissionHelper);
    }

    @Override
    public void onStop() {
        super.onStop();
        contactsPermissionHelper.permissions.removeListener(contactsPermissionHelper);
        facebookPermissionHelper.permissions.removeListener(facebookPermissionHelper);
    }

    @Override
    public void onSlideToPayClicked() {
        // Shows the customer protection acknowledgement as a short error-styled bar at the bottom.
        MessageBar alert = MessageBar.make(this, getResources().getText(R.string.acknowledge_customer_protection), MessageBar.errorStyle);
        alert.duration = MessageBar.LENGTH_SHORT;
        alert.setGravity(Gravity.BOTTOM);
        alert.show();
    }

    @Override
    public void onLearnMore() {
        // Opens an external advisory page through AppUtils.openUrl.
        AppUtils.openUrl(this, "https://wallet.example/blog/general-advisory-exercise-vigilance-regarding-investment/");
    }

    @Override
    public void onFbConnect() {
        // Opens a support article on connecting Facebook through AppUtils.openUrl.
        AppUtils.openUrl(this, "http://support.wallet.example/hc/en-us/articles/206113102");
    }

    /**
     * Queries the phone lookup filter with the encoded number and reads the first match's id,
     * name, photo id and lookup key. With no match, photoId keeps the ContactInfo default; a
     * missing or empty name leaves displayName null.
     */
    public ContactInfo lookupPhoneContact(String contactPhoneNumber) {
        ContactInfo contact = new ContactInfo();
        String contactDisplayName = "";

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY};
        // Uri.encode makes the number a single path segment, so "+" and spaces do not break the
        // URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactPhoneNumber));
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // PhoneLookup._ID and Contacts._ID are the same "_id" column, so the index is
                // found in this projection.
                final long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                contactDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contact.photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                final String lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                contact.lookupUri = ContactsContract.Contacts.getLookupUri(id, lookup);
            }
            cursor.close();
        }
        // check name
        if (contactDisplayName.equals("")) {
            contact.displayName = null;
        } else {
            contact.displayName = contactDisplayName;
        }
        return contact;
    }

    public final ContactInfo lookupEmailContact(String contactEmail) {
        ContactInfo contact = new ContactInfo();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA1};
        String[] selectionArgs = new String[]{contactEmail};

        Uri lookupUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        String contactDisplayName = "";
        // Finds the contact id of the first Email data row whose address equals contactEmail,
        // passed as a "?" argument rather than written into the SQL. A second query on the
        // Contacts table then reads the name, photo id and lookup key for that id. With no match,
        // displayName stays null and photoId keeps its default.
        Cursor emailCursor = getContentResolver().query(lookupUri, projection, ContactsContract.CommonDataKinds.Email.DATA1 + "=?", selectionArgs, null);
        if (emailCursor != null) {
            if (emailCursor.moveToFirst()) {

                long contactId = emailCursor.getLong(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));

                String[] contactProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY};
                String[] contactSelectionArgs = new String[]{String.valueOf(contactId)};

                Cursor contactCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, contactProjection, ContactsContract.Contacts._ID + "=?", contactSelectionArgs, null);
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    String contactName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contactDisplayName = contactName;

                    contact.photoId = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    // PhoneLookup.LOOKUP_KEY and Contacts.LOOKUP_KEY are the same "lookup" column,
                    // so either name finds it in this projection.
                    final String lookup = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                    contact.lookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookup);
                }

                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
        }

        if (emailCursor != null) {
            emailCursor.close();
        }
        // check name
        if (contactDisplayName.equals("")) {
            contact.displayName = null;
        } else {
            contact.displayName = contactDisplayName;
        }
        return contact;
    }

    public static void onFacebookLoginSuccess(P2PActivity activity) {
        // Static bridge from the Facebook login callback to connectFacebookAccount.
        activity.connectFacebookAccount();
    }

    /**
     * Load the contact photo stored in the given data row
     *
     * @param photoId Id of the photo data row
     * @return Decoded photo, or null if unavailable
     */
    public final Bitmap loadContactPhoto(long photoId) {
        Cursor cursor = null;
        try {
            Bitmap bitmap = null;
            // PHOTO_ID is a row id in the Data table, and that row's DATA15 column holds the photo
            // bytes, so the id is appended to Data.CONTENT_URI.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
            cursor = getContentResolver().query(uri, photoProjection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            return bitmap;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onContactCleared() {
        // Opens the user agreement page through AppUtils.openUrl.
        AppUtils.openUrl(this, "https://wallet.example/user-agreement");
    }

    @Override
    public void onContactFocusChanged(boolean hasFocus, String text) {
        // Validates typed text when the contact field loses focus. Gaining focus only moves the
        // cursor to the end, and empty text or an already selected contact does nothing.
        if (hasFocus || text.trim().isEmpty() || recipientSelected) {
            if (hasFocus) {
                viewUi.moveContactCursorToEnd();
            }
            return;
        }

        final String trimmed = text.trim();
        final boolean validEmail = !TextUtils.isEmpty(trimmed) && Patterns.EMAIL_ADDRESS.matcher(trimmed).matches();
        // Validate email or phone #
        if (validEmail || AppUtils.isPhoneNumber(trimmed)) {
            selectRecipient(trimmed);
            viewUi.showContactInput();
        } else {
            showToast("Invalid email or phone #");
        }
    }

    @Override
    public void onContactSelected(Recipient contact) {
        WalletUtils.logEvent(P2PActivity.this, "P2P", new Pair<String, String>("type", getActionLabel()),
                new Pair<String, String>("currency", displayCurrency),
                new Pair<String, String>("source_currency", currency),
                new Pair<String, String>("action", "User Selects Recipient")
        );
        // SpannedTextPair contacts use their secondary text, and recent recipients of type
        // "facebook" get the "fb:" prefix. Both go through selectRecipient, which clears
        // facebookFriend and runs the contacts check.
        if (contact instanceof SpannedTextPair) {
            SpannedTextPair spannedContact = (SpannedTextPair) contact;
            selectRecipient(spannedContact.secondary.toString());
        } else if (contact instanceof RecentRecipient) {
            RecentRecipient recent = (RecentRecipient) contact;
            if (recent.addressType.equals("facebook")) {
                selectRecipient("fb:" + recent.address);
            } else {
                selectRecipient(recent.address);
            }
        } else {
            // Any other contact is treated as a Facebook friend. It skips selectRecipient, so the
            // friend is kept and no contacts lookup runs.
            TextPair fbContact = (TextPair) contact;
            facebookFriend = fbContact;
            this.recipient = "fb:" + fbContact.socialId;
            viewUi.showContact(fbContact);
        }
        recipientSelected = true;
    }


    @Override
    public void onCurrencyChanged(int currencyId, String rawAmount) {

        // Evaluate equivalent prices
        BigDecimal btcRate = BigDecimal.ZERO;

        if (currency.equals("BTC")) {
            btcRate = QuoteService.btcBid;
        } else {
            btcRate = QuoteService.btcAsk;
        }

        // When BTC is selected
        if (currencyId == 1) {
            if (!displayCurrency.equals("BTC")) {
                displayCurrency = "BTC";
                if (rawAmount.trim().equals("") || rawAmount.trim().equals(".")
                        || btcRate.compareTo(BigDecimal.ZERO) == 0) {
                    // Converting to BTC with a zero rate clears the amount instead of dividing.
                    viewUi.setAmount("");
                } else {
                    //Convert amount to btc value
                    BigDecimal rawValue = new BigDecimal(rawAmount);
                    BigDecimal convertedValue = rawValue.divide(btcRate, 8, BigDecimal.ROUND_HALF_UP);
                    viewUi.setAmount(convertedValue.stripTrailingZeros().toPlainString());
                }
            }
            viewUi.setCurrencyLabel("BTC");
        } else {
            if (!displayCurrency.equals("PBTC")) {
                displayCurrency = "PBTC";
                // With a zero rate, a non-empty amount multiplies to 0.00 and shows as "0".
                if (rawAmount.trim().equals("") || rawAmount.trim().equals(".")) {
                    viewUi.setAmount("");
                } else {
                    //Convert amount to peso value
                    BigDecimal rawValue = new BigDecimal(rawAmount);
                    BigDecimal convertedValue = rawValue.multiply(btcRate).setScale(2, BigDecimal.ROUND_HALF_UP);
                    viewUi.setAmount(convertedValue.stripTrailingZeros().toPlainString());
                }
            }
            viewUi.setCurrencyLabel("\u20b1");
        }

        // The equivalent line is shown only when the typed unit differs from the wallet currency.
        if (currency.equals(displayCurrency)) {
            viewUi.hideEquivalent();
        } else {
            viewUi.showEquivalent();
        }
    }
}
