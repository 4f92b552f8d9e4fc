/*
 * Creates an external crypto wallet (ETH unless the intent names another currency) by buying a fee
 * product from a configured outlet with the PBTC wallet. onCreate reads the PBTC balance and
 * starts loadFee, which builds sellOrder and fee from the outlet. Sliding the slider calls
 * createWallet, which hands the order to CashOutViewModel. That view model reports back through
 * three LiveData observers set up in initListeners. Those observers drive the progress dialogs,
 * two-factor prompts, errors and sell-order polling, and they end in onWalletReady. loadFee and
 * loadWallets use feeManager and viewModel, which only initListeners assigns, so it must run
 * before onCreate reaches them.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

import wallet.util.WalletUtils;

import app.account.Order;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;
import app.ui.base.MessageActivity;
import app.base.task.Result;
import app.base.task.ResultCallback;
import fingerprint.cookie.ErrorLogger;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.outlet.details.OutletDetailsUseCase;
import app.limits.dialog.UpgradeLimitsDialog;
import app.mapper.OutletMapper;
import app.tfa.TwoFactorDialogFragment;
import app.config.AppUtils;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.cashout.details.callbacks.CashOutViewModel;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.WalletConfigFactory;
import app.pelbetec.mapper.ProductDtoMapper;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Currency;
import com.devspark.appmsg.AppMsg;

public class CreateEthWalletActivity extends MessageActivity {
    public TextView feeView;
    public TextView faqView;

    public SlideToUnlock slider;

    /**
     * Built by loadFee from the outlet's product. It is replaced by the order from the account
     * LiveData once that order carries a settlement. createWallet does not proceed while this is
     * null.
     */
    public Order sellOrder;

    /**
     * Taken from the "finish" extra. When true, onWalletReady returns RESULT_OK to the caller
     * instead of opening the transaction detail screen.
     */
    public boolean finishOnSuccess;

    /**
     * PBTC wallet balance. It stays null until a PBTC wallet is found, and while it is null
     * createWallet skips the balance check.
     */
    public BigDecimal balance;
    /**
     * Unrounded fee amount from the outlet. It stays null until loadFee succeeds, and while it is
     * null createWallet skips the balance check.
     */
    public BigDecimal fee;

    /**
     * loadingDialog covers CASHOUT_LOADING, initDialog covers the first fee load, and
     * tfaProgressDialog covers TFA_LOADING. Each is replaced when shown again, so only the latest
     * instance can be dismissed through its field.
     */
    public ProgressDialog loadingDialog;
    public ProgressDialog initDialog;
    public ProgressDialog tfaProgressDialog;
    /**
     * Holds the most recently built alert. The button handlers of several dialogs dismiss through
     * this field, so it must be assigned before show().
     */
    public AlertDialog alertDialog;

    /**
     * Fetches the outlet whose id loadFee sets. It is disposed in onDestroy.
     */
    public OutletDetailsUseCase feeManager;

    public TwoFactorDialogFragment tfaDialog;

    public CashOutViewModel viewModel;
    /**
     * Per-currency settings built in onCreate. loadFee reads the fee outlet id from it, so it must
     * be set before the first loadFee call.
     */
    public CurrencyItem walletConfig;
    public String currency;
    /**
     * When true, onCreate uses the USDC title and the USDC FAQ text.
     */
    public boolean usdcWallet;

    @Override
    public void initListeners() {
        // Created here rather than in onCreate because loadFee dereferences it and can be called
        // from onCreate, the observers and the retry dialog.
        feeManager = new OutletDetailsUseCase(getAppInstance().getAppComponent().getNotificationService(), new OutletMapper(new ProductDtoMapper()));

        OutletViewModelFactory factory = new OutletViewModelFactory(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(CashOutViewModel.class);
        // Saves the fetched wallets and looks up PBTC again. If the session list or PBTC is
        // missing, it offers retry action 1, which reloads the wallets. Otherwise it records the
        // balance and reloads the fee, which rebuilds sellOrder.
        viewModel.getWalletLiveData().observe(this, wallets -> {
            WalletUtils.saveWallets(CreateEthWalletActivity.this, wallets);
            Wallet wallet = AppSession.getInstance().getWallet("PBTC");
            if(AppSession.getInstance().wallets == null || wallet == null) {
                showRetryDialog(1);
            } else {
                balance = wallet.getBalance(CreateEthWalletActivity.this);
                loadFee();
            }
        });

        // Only orders with a settlement replace sellOrder. Polling stops and onWalletReady runs
        // only once the settlement status is non-empty; an order with an empty status is stored
        // while polling continues.
        viewModel.getAccountLiveData().observe(this, order -> {
            if(order.settlement != null) {
                sellOrder = order;
                if (sellOrder.settlement != null && !TextUtils.isEmpty(sellOrder.settlement.status)) {
                    hideLoadingDialog();
                    viewModel.stopPolling();
                    onWalletReady();
                }
            }
        });

        // Every cash-out and two-factor state change arrives here. Each branch clears whichever
        // dialogs the next step would otherwise leave on screen.
        viewModel.getState().observe(this, cashOutEvent -> {
            if (cashOutEvent.status == CashOutViewModel.CashOutEvent.WALLET_FAILED) {
                showRetryDialog(1);
            } else if (cashOutEvent.status == CashOutViewModel.CashOutEvent.CASHOUT_SUCCESS) {
                // The isFinishing check keeps a dismiss from running on an activity that is
                // already closing.
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                // Records the fee purchase with the order's amount and currency code. A
                // non-numeric amount or an unknown ISO code makes BigDecimal or
                // Currency.getInstance throw. That exception is logged, so the polling below still
                // starts.
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", "sell_order");
                bundle.putString("fb_content_id", sellOrder.outlet.id);
                bundle.putString("fb_num_items", "1");
                bundle.putString("fb_currency", sellOrder.currency);
                AppEventsLogger mixpanelClient = AppEventsLogger.newLogger(CreateEthWalletActivity.this);
                try {
                    BigDecimal decimal = new BigDecimal(sellOrder.currencyAmount);
                    Currency currency = Currency.getInstance(sellOrder.currency);
                    mixpanelClient.logPurchase(decimal, currency, bundle);
                } catch(Exception e) {
                    ErrorLogger.log(e);
                }
                // The account observer ends the flow once the polled order has a settlement
                // status.
                viewModel.pollSellOrder(sellOrder.orderId);
            } else if (cashOutEvent.status == CashOutViewModel.CashOutEvent.CASHOUT_LOADING) {
                // The earlier loading dialog is hidden first, because the field is about to point
                // at a new one.
                hideLoadingDialog();
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                loadingDialog = ProgressDialog.show(this, "", "Just a sec. Getting your wallet ready");
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.CASHOUT_FAILED) {
                hideLoadingDialog();
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                // A "field" extra names the reason for the failure. The four verification reasons
                // and the activity-limit reason open VerificationActivity with the session PIN.
                // Any other reason gets a retry dialog.
                if(cashOutEvent.extras.containsKey("field")) {
                    String field = cashOutEvent.extras.get("field");


                    if (field.equals("identity_verification_required") || field.equals("selfie_verification_required") || field.equals("verification_approval_required") || field.equals("address_verification_required")) {
                        String message = cashOutEvent.message;

                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateEthWalletActivity.this);
                        builder.setPositiveButton(R.string.verify, (dialog, which) -> {
                            alertDialog.dismiss();

                            Intent verificationIntent = new Intent(CreateEthWalletActivity.this, VerificationActivity.class);
                            verificationIntent.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(verificationIntent, 0);
                        });
                        builder.setNegativeButton(R.string.cancel_lower, (dialog, which) -> {
                            alertDialog.dismiss();
                        });
                        builder.setMessage(message);
                        alertDialog = builder.create();
                        alertDialog.show();
                    } else if (field.equals("activity_limit_exceeded")) {
                        String message = cashOutEvent.message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateEthWalletActivity.this);
                        builder.setPositiveButton(R.string.contact_us, (dialog, which) -> {
                            alertDialog.dismiss();
                            Intent verificationIntent = new Intent(CreateEthWalletActivity.this, VerificationActivity.class);
                            verificationIntent.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(verificationIntent, 0);
                        });
                        builder.setNegativeButton(R.string.cancel_lower, (dialog, which) -> {
                            alertDialog.dismiss();
                        });
                        builder.setMessage(message);
                        alertDialog = builder.create();
                        alertDialog.show();
                    } else {

                        showErrorWithRetry(cashOutEvent.message);
                    }
                }else{

                    // Without a field, a detail of identity_verification_required shows the
                    // upgrade-limits dialog as a fragment. Otherwise showErrorWithRetry is used,
                    // which replaces an empty message with generic text.
                    if (cashOutEvent.detail != null && cashOutEvent.detail.equals("identity_verification_required")) {
                        UpgradeLimitsDialog dialog = UpgradeLimitsDialog.newInstanceCryptoWallet();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(dialog, "upgrade-limits-fragment");
                        transaction.commit();
                    } else if (!TextUtils.isEmpty(cashOutEvent.message)) {
                        showErrorWithRetry(cashOutEvent.message);
                    } else {
                        showErrorWithRetry(cashOutEvent.message);
                    }
                }
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.POLL_SELLORDER_FAILED) {
                // If polling fails, the flow still ends in onWalletReady with the order that is
                // currently held.
                hideLoadingDialog();
                onWalletReady();
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_REQUEST_CODE_FAILED){
                if(loadingDialog != null &&!isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                showErrorWithRetry(cashOutEvent.message);
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA){
                if(loadingDialog != null &&!isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                // A stale two-factor session ends the user's session after the notice is shown.
                showDismissableMessage(getString(R.string.security_logout));
                AppSession.getInstance().logout(CreateEthWalletActivity.this);
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_FAILED) {
                if(loadingDialog != null &&!isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                showDismissableMessage(cashOutEvent.message);
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_AUTH_REQUIRED) {
                // Each of these three states opens the code dialog with its own channel name,
                // which showTfaDialog passes back to requestCode.
                showTfaDialog("app_auth");
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_EMAIL_REQUIRED) {
                showTfaDialog("email");
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_SMS_REQUIRED) {
                showTfaDialog("sms");
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_MFA_REQUIRED){
                if(loadingDialog != null &&!isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }

                // The contract id, the two-factor type and the message come from the event extras.
                // Any visible dialog is replaced. Submitting a code completes auth for that
                // contract, and the dialog's result listener skips verification instead.
                String contractId = cashOutEvent.extras.get("contract_id");
                String tfaType = cashOutEvent.extras.get("tfa_type");
                String message = cashOutEvent.extras.get("message");
                if(tfaDialog != null && tfaDialog.isVisible()) {
                    tfaDialog.dismiss();
                }
                tfaDialog = TwoFactorDialogFragment.createWithMessage(tfaType, message);
                tfaDialog.setDismissListener(() -> {
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                });
                tfaDialog.setResultListener(result -> viewModel.skipVerification());
                tfaDialog.setSubmitListener((code) -> viewModel.completeAuth(contractId, code));
                tfaDialog.show(getSupportFragmentManager(), "dialog-mfa");

            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_MFA_CODE_RESENT) {
                if(loadingDialog != null &&!isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if(tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                String contractId = cashOutEvent.extras.get("contract_id");
                String tfaType = cashOutEvent.extras.get("tfa_type");
                String message = cashOutEvent.extras.get("message");
                // Only the submit listener of the existing dialog is rebound to the contract id.
                // No new dialog is shown.
                resendTfaCode(contractId);
            } else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_LOADING) {

                if (tfaProgressDialog != null && !isFinishing() && tfaProgressDialog.isShowing()) {
                    tfaProgressDialog.dismiss();
                }
                tfaProgressDialog = ProgressDialog.show(this, null, "Loading...");
            }else if(cashOutEvent.status == CashOutViewModel.CashOutEvent.TFA_SUCCESS) {
                // After two-factor succeeds, createWallet runs again. It re-checks the balance and
                // resubmits the selected order.
                createWallet();
            }
        });

    }

    /**
     * A single OK button that closes the dialog through the alertDialog field.
     */
    public final void showDismissableMessage(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            alertDialog.dismiss();
        });
        builder.setMessage(message);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Replaces any earlier code dialog. The result listener requests a code over the named
     * channel, and a submitted code is verified with the "order" scope. Closing the dialog also
     * hides loadingDialog.
     */
    public final void showTfaDialog(String authType) {
        if(tfaDialog != null) {
            tfaDialog.dismiss();
        }
        if(tfaProgressDialog != null && tfaProgressDialog.isShowing()){
            tfaProgressDialog.dismiss();
        }
        tfaDialog = TwoFactorDialogFragment.createWithType(authType);
        tfaDialog.setDismissListener(() -> {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
        tfaDialog.setResultListener(result -> viewModel.requestCode(result));
        tfaDialog.setSubmitListener((code) -> viewModel.verifyAccessCode(code, "order"));
        tfaDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
    }


    /**
     * Does nothing when no code dialog exists yet.
     */
    public final void resendTfaCode(String contractId) {
        if(tfaDialog != null) {
            tfaDialog.setSubmitListener((code) -> {
                viewModel.completeAuth(contractId, code);
            });
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_eth_wallet);

        if (usdcWallet) {
            setToolbarTitle(getString(R.string.create_eth_usdc_wallet_title), false);
        } else {
            setToolbarTitle(getString(R.string.create_wallet_header), false);
        }

        com.segment.analytics.Analytics mixpanelObject = com.segment.analytics.Analytics.with(CreateEthWalletActivity.this);
        mixpanelObject.screen(null, "CreateEthWalletActivity", null, null);
        com.segment.analytics.Analytics.with(this).track("ETH Create_User Views Screen", null, null);

        Intent intent = getIntent();
        // "finish" defaults to false, and the currency stays ETH unless the intent supplies one.
        if (intent != null && intent.hasExtra("finish")) {
            finishOnSuccess = intent.getBooleanExtra("finish", false);
        }

        currency = "ETH";
        if(intent != null && intent.hasExtra("currency")) {
             currency = intent.getStringExtra("currency");
        }

        // Must precede loadFee below, which reads the outlet id from this config.
        walletConfig = new WalletConfigFactory(new CryptoInfoRepository(this), new CryptoDisclaimerFactory(getResources())).createConfig(currency);

        feeView = (TextView) findViewById(R.id.creationFee);
        slider = (SlideToUnlock) findViewById(R.id.slideToPay);
        faqView = (TextView) findViewById(R.id.ethFaq);

        // If PBTC is not in the session, loadWallets asks the view model for the wallets. The
        // wallet observer then sets the balance and calls loadFee a second time.
        Wallet wallet = AppSession.getInstance().getWallet("PBTC");

        // Stays up until loadFee succeeds and dismisses it.
        initDialog = ProgressDialog.show(this, null, "Initializing wallet...");

        initDialog.show();

        if(wallet == null) {
            loadWallets();
        } else {
            balance = wallet.getBalance(this);
        }

        loadFee();

        // Reset after every attempt so the user can slide again when createWallet stops at the
        // balance check or at an error.
        slider.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                com.segment.analytics.Analytics mixpanelObject = com.segment.analytics.Analytics.with(CreateEthWalletActivity.this);
                mixpanelObject.track("ETH Create_User Slides to Create", null, null);
                createWallet();
                slider.reset();

            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.linkify(faqView);
        ForegroundColorSpan coinsGreen = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bluish));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        // Html.fromHtml turns the string's color markup into ForegroundColorSpan objects. Their
        // ranges mark the text that is restyled below.
        String faqString = getString(usdcWallet ? R.string.ethereum_usdc_faq : R.string.ethereum_faq);
        SpannableString spannable = new SpannableString(Html.fromHtml(faqString));

        ForegroundColorSpan[] targetSpans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);

        // Recolor and bold every colored part of the FAQ text
        for(ForegroundColorSpan span: targetSpans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            spannable.setSpan(coinsGreen, start, end, 0);
            spannable.setSpan(boldSpan, start, end, 0);
        }

        faqView.setText(spannable);

        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.segment.analytics.Analytics.with(CreateEthWalletActivity.this).track("ETH Create_User Clicks FAQ", null, null);

                // The FAQ text opens the support page in whatever app handles ACTION_VIEW.
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://support.example/hc/en-us/sections/360000002742-Ethereum-Basics"));

                startActivity(webIntent);
            }
        });
    }

   /**
    * compareTo returning -1 means the balance is below the fee. For example, a balance of 10
    * against a fee of 25.4 shows the error with fee.intValue() = 25, the fractional part dropped.
    * A balance equal to the fee proceeds.
    */
   public void createWallet() {
       if(balance != null && fee != null) {
           if(balance.compareTo(fee) == -1) {
               AppMsg
                       .makeText(CreateEthWalletActivity.this, String.format(getString(R.string.eth_create_error), fee.intValue()), AppMsg.STYLE_ALERT)
                       .show();

               return;
           }
       }

       // A null order means the fee never loaded. Retry action 2 reloads the fee, and that reload
       // rebuilds sellOrder.
       if(sellOrder == null) {
           ErrorLogger.log(new Exception("CreateEthWalletActivity.createWallet sellOrder null"));

           showRetryDialog(2);
           return;
       }

       // Pays from the PBTC account. A null contract id and code start the cash-out, whose
       // progress comes back as state events.
       viewModel.selectAccount(sellOrder, "PBTC");
       viewModel.completeAuth((String) null, (String) null);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(feeManager != null) {
            feeManager.dispose();
        }
    }

    /**
     * Skipped while finishing, so a closing window is not dismissed.
     */
    public final void hideLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            if(!isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public final void loadFee() {
        // The outlet id must be set before subscribing. The fetch runs on the io scheduler and the
        // callbacks arrive on the main thread, where views can be touched.
        feeManager.outletId = walletConfig.externalWalletCreationSellOrderOutlet;
        feeManager.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {
            @Override
            public void onSuccess(Result.SuccessResult<Outlet> result) {
                if(initDialog != null && !isFinishing() && initDialog.isShowing()) {
                    initDialog.dismiss();
                }

                Outlet outlet = result.value;

                // A disabled notice or a first product whose reference is not "eth" ends the
                // screen through showErrorAndExit. The fee text is cleared in the disabled case.
                if(!TextUtils.isEmpty(outlet.disabledNotice)) {

                    feeView.setText("");

                    showErrorAndExit(outlet.disabledNotice);
                }else if(outlet.getAllProducts() == null || outlet.getAllProducts().get(0) == null || !outlet.getAllProducts().get(0).reference.equals("eth")){
                    showErrorAndExit("Error initializing your wallet");
                }
                else {
                    // The first listed transaction becomes both the displayed fee and the product
                    // the sell order buys.
                    Transaction transaction = outlet.productsByCurrency.get("").get(0);

                    // Two decimals are always shown and thousands are grouped, so 1234.5 renders
                    // "1,234.50". With a forced integer digit, 0.5 renders "0.50".
                    DecimalFormat formatter = new DecimalFormat("#,###,##0.00");

                    // The formatted amount is followed by the currency code, for example "Fee:
                    // 1,234.50 PBTC" when the currency is PBTC.
                    String formattedFee = formatter.format(transaction.amount) + " " + transaction.currency;
                    feeView.setText(String.format("Fee: %s", formattedFee));


                    sellOrder = new Order();
                    sellOrder.outlet = outlet;
                    sellOrder.productCode = transaction.reference;
                    sellOrder.currency = transaction.currency;
                    // The order amount is rounded half-up to two decimals, so 12.345 becomes
                    // "12.35". fee keeps the unrounded amount for the balance check.
                    sellOrder.currencyAmount = transaction.amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    fee = transaction.amount;
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // Retry action 2 runs loadFee again. Cancelling it closes the screen.
                showRetryDialog(2);
            }
        });
    }

    /**
     * A touch outside does not close the dialog. OK cancels it and finishes the activity.
     */
    public final void showErrorAndExit(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CreateEthWalletActivity.this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                CreateEthWalletActivity.this.finish();
            }
        });
        builder.setMessage(message);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * "Try again" re-runs createWallet, which repeats the balance and order checks.
     */
    public final void showErrorWithRetry(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateEthWalletActivity.this, R.style.CoinsAlertDialogSameStyling);
        builder.setPositiveButton(R.string.try_again, (dialog, which) -> {
            alertDialog.cancel();
            createWallet();
        });
        builder.setNegativeButton(R.string.cancel_lower, (dialog, which) -> {
            alertDialog.dismiss();
        });
        // A null or whitespace-only message is replaced by a connectivity hint. Any other message
        // is shown with an "Error: " prefix.
        if (message == null || message.trim().equals("")) {
            builder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
        } else {
            builder.setMessage("Error: " + message);
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void onWalletReady() {

        // Only "failed" and "refunded" count as failure. Every other status, including one still
        // in progress, takes the success path.
        if (sellOrder.settlement.status.equals("failed") || sellOrder.settlement.status.equals("refunded")) {

            // A null, empty or literal "null" reason falls back to "Settlement Failed".
            if(sellOrder.settlement.failureReason != null && !sellOrder.settlement.failureReason.equals("null")
                    && !sellOrder.settlement.failureReason.isEmpty() ){

                showErrorAndExit(sellOrder.settlement.failureReason);
            } else {
                showErrorAndExit("Settlement Failed");
            }
        } else {
            // Regardless it is complete or not
            try {
                ((MainApplication) getApplication()).setPushEnabled(true);
            } catch (Exception e) {
                ErrorLogger.log(e);
                e.printStackTrace();
            }
            com.segment.analytics.Analytics mixpanelObject = com.segment.analytics.Analytics.with(CreateEthWalletActivity.this);
            mixpanelObject.track("ETH Wallet Created", null, null);

            // A caller that asked for "finish" gets RESULT_OK back. Otherwise the sell order opens
            // in transaction detail as a cash-out. Either way this screen closes.
            if (finishOnSuccess) {
                setResult(RESULT_OK);
                finish();
            } else {
                TransactionDetailActivity.launchForSellOrder(CreateEthWalletActivity.this, sellOrder, "cashout", false, false);
                finish();
            }
        }
    }

    public final void loadWallets() {
        // The result arrives in the wallet observer set up in initListeners.
        viewModel.loadWallet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The home button closes the screen with a slide-out-right transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Action 1 reloads the wallets and action 2 reloads the fee. Any other value only closes the
     * dialog. Cancel finishes the activity, and an outside touch does not close the dialog.
     */
    public final void showRetryDialog(int retryThisAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(retryThisAction == 1) {
                    loadWallets();
                } else if(retryThisAction == 2) {
                    loadFee();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                CreateEthWalletActivity.this.finish();
            }
        });

        builder.setMessage("");
        builder.setMessage("We are unable to load your wallets right now. Please try again later or contact help@support.example");
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }
}
