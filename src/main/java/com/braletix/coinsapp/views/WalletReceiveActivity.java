/*
 * Shows a wallet's receive address as a QR code for one currency, with copy, share and save-image
 * actions, balance-received notices and, for BTC and PBTC, a fee note. The currency comes from the
 * launching intent and picks both the view and which steps run. `onCreate` builds the currency
 * config and a permission controller, fetches receive details, and calls `loadWallet`.
 * `loadWallet` may generate an address, load the wallet list, or go straight to
 * `showWalletAddress`, which sets `walletAddress`. Focus changes and amount edits rebuild the QR
 * content through `buildPaymentUri`. Every background step shares the one `progressDialog` field.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.crypto.view.WalletReceiveViewUiImpl;
import com.braletix.coinsapp.services.crypto.view.XrpWalletReceiveViewUiImpl;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.mobile.core.model.receive.ReceiveDetails;
import app.ui.BaseActivity;
import app.base.task.Result;
import app.base.task.ResultCallback;
import android.view.LayoutInflater;
import app.ui.handlers.WalletReceiveCallback;
import app.ui.handlers.GeneratedAddressCallback;
import app.ui.handlers.ReceiveWalletListCallback;
import app.ui.handlers.WalletListRetryCallback;
import app.mobile.main.common.navigation.Navigator;
import app.permission.ui.ReadStorageRationale;
import app.mobile.main.common.permission.ModernPermissionPrompt;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionState;
import app.auth.tasks.WalletCheckTask;
import app.auth.tasks.QrCodeTask;
import app.mobile.main.common.tasks.wallet.QrImageSaveTask;
import app.mobile.main.common.tasks.wallet.ReceiveDetailsTask;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.WalletConfigFactory;
import app.wallet.loaders.NetworkNameLoader;
import app.crypto.ui.WalletReceiveContract;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.PaymentApi;
import app.wallet.network.WalletApi;
import app.wallet.account.CryptoWalletsUseCase;
import app.crypto.CryptoInfoRepository;
import app.mobile.main.res.ResourceStrings;
import app.config.AppUtils;

import wallet.util.WalletUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import com.devspark.appmsg.AppMsg;

public class WalletReceiveActivity extends BaseActivity implements WalletReceiveContract.View2 {
    /**
     * Runs only when the session wallet has no address yet; `loadWallet` sets its `client` and
     * `config` before each run.
     */
    public NetworkNameLoader generateAddressTask;
    public CryptoWalletsUseCase getWalletsUseCase;
    /**
     * Runs when the error dialog's retry is pressed with a retry type other than 1 or 2.
     */
    public WalletCheckTask addressRefreshTask;
    public QrCodeTask qrCodeTask;
    public QrImageSaveTask qrImageSaveTask;
    public ReceiveDetailsTask receiveDetailsTask;
    /**
     * Null until `showWalletAddress` finds a session wallet; QR generation, image saving and
     * address copying all read it.
     */
    public String walletAddress;
    /**
     * Set in `setUpViewUi` from the intent, defaulting to BTC; the value PBTC turns on the
     * PHP-amount handling used across this class.
     */
    public String currency;
    /**
     * Single shared dialog: each step that opens one first dismisses any that is still showing, so
     * only the latest is tracked and dismissed by callbacks.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept in a field so both dialog buttons can cancel the dialog they belong to.
     */
    public AlertDialog errorDialog;
    public WalletReceiveViewUiImpl viewUi;
    public PermissionController permissionRequester;
    public CurrencyItem currencyInfo;
    /**
     * Set by a successful image save and read by `shareSavedImage`, so sharing always sends the
     * most recently saved file.
     */
    public Uri savedImageUri = null;
    /**
     * Listens for local broadcasts with the action "wallet" while the screen is resumed and passes
     * their currency, mode and amount to `showBalanceReceived`.
     */
    public final BroadcastReceiver walletReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currency = intent.getStringExtra("currency");
            String mode = intent.getStringExtra("mode");
            // The sender must put the amount in as a serializable `BigDecimal`; any other type
            // fails this cast.
            BigDecimal amount = (BigDecimal) intent.getSerializableExtra("amount");
            WalletReceiveActivity.this.showBalanceReceived(currency, mode, amount);
        }
    };

    @Override
    public void injectDependencies() {
        WalletApi walletRepository = getAppInstance().getAppComponent().getAssetService();
        PaymentApi addressRepository = getAppInstance().getAppComponent().getWalletService();
        generateAddressTask = new NetworkNameLoader(this, addressRepository);
        getWalletsUseCase = new CryptoWalletsUseCase(walletRepository, new AccountMapper());
        addressRefreshTask = new WalletCheckTask(this);
        qrCodeTask = new QrCodeTask(this);
        qrImageSaveTask = new QrImageSaveTask(this);
        receiveDetailsTask = new ReceiveDetailsTask(this);
    }

    @Override
    public void onSaveQrCode() {
        Analytics.with(this).track("QR Click Gallery Save", null, null);
        // Passing `false` saves the image without opening the share chooser afterwards.
        saveQrImage(false);
    }

    @Override
    public void setUpViewUi() {
        currency = getIntent().getStringExtra("currency");
        if (TextUtils.isEmpty(currency)) {
            currency = "BTC";
        }
        if (currency.equals("XRP")) {
            LayoutInflater inflater = getLayoutInflater();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            viewUi = new XrpWalletReceiveViewUiImpl(getLifecycle(), inflater, null, supportFragmentManager);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            viewUi = new WalletReceiveViewUiImpl(getLifecycle(), inflater, null, supportFragmentManager);
        }
    }

    /**
     * Opens the wallet-creation screen with the session PIN and current currency, turning off
     * `finishOnNavigate` and passing `finish` as false.
     */
    public final void openCreateWallet() {
        Navigator navigator = new Navigator(this);
        navigator.finishOnNavigate = false;
        Activity activity = navigator.activity;
        Intent intent = new Intent(activity, CreateEthWalletActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("currency", currency);
        intent.putExtra("finish", false);
        navigator.navigate(intent);
    }

    public final void fetchReceiveDetails() {
        // The `isFinishing` check avoids dismissing a dialog whose window is already being torn
        // down; the same guard appears before every dialog swap here.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null, "Fetching Wallet Address");
        // Results come back on the main thread, so the callbacks can touch the dialog and view
        // directly.
        receiveDetailsTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<ReceiveDetails>() {
            @Override
            public void onSuccess(Result.SuccessResult<ReceiveDetails> result) {
                WalletReceiveActivity activity = WalletReceiveActivity.this;
                if (activity.progressDialog != null && !activity.isFinishing() && WalletReceiveActivity.this.progressDialog.isShowing()) {
                    WalletReceiveActivity.this.progressDialog.dismiss();
                }
                ReceiveDetails details = result.value;
                WalletReceiveActivity.this.viewUi.showFeeNote(details);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                WalletReceiveActivity activity = WalletReceiveActivity.this;
                if (activity.progressDialog != null && !activity.isFinishing() && WalletReceiveActivity.this.progressDialog.isShowing()) {
                    WalletReceiveActivity.this.progressDialog.dismiss();
                }
                // On failure the view gets null in place of details, so the fee-note UI must
                // handle a missing value.
                WalletReceiveActivity.this.viewUi.showFeeNote(null);
            }
        });
    }

    /**
     * Sends the saved JPEG through a chooser and grants the receiving app read access to the URI.
     */
    public final void shareSavedImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        startActivity(Intent.createChooser(intent, "Share QR Code"));
    }

    /**
     * Copies the currency, address and both entered amounts into the task fields before `execute`,
     * so the image reflects the screen at the moment of the tap. `share` is both given to the task
     * and captured by the callback.
     */
    public final void saveQrImage(boolean share) {
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null, "Saving Image...");
        this.qrImageSaveTask.setShareAfterSave(share);
        qrImageSaveTask.currency = currency;
        qrImageSaveTask.address = walletAddress;
        qrImageSaveTask.phpAmount = viewUi.getPhpAmount();
        this.qrImageSaveTask.amount = viewUi.getBtcAmount();
        this.qrImageSaveTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Uri>() {
            @Override
            public void onSuccess(Result.SuccessResult<Uri> result) {
                WalletReceiveActivity activity = WalletReceiveActivity.this;
                if (activity.progressDialog != null && !activity.isFinishing() && WalletReceiveActivity.this.progressDialog.isShowing()) {
                    WalletReceiveActivity.this.progressDialog.dismiss();
                }
                // A null URI means the save ended without a file, and it gets the same failure
                // message as an error.
                if (result.value != null) {
                    Toast.makeText(WalletReceiveActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();
                    activity.savedImageUri = result.value;
                    // Sharing happens only after the URI is stored, because `shareSavedImage`
                    // reads it from the field.
                    if (share) {
                        activity.shareSavedImage();
                    }
                } else {
                    AppMsg.makeText(WalletReceiveActivity.this, "Failed to save image", AppMsg.STYLE_ALERT).show();
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                WalletReceiveActivity activity = WalletReceiveActivity.this;
                if (activity.progressDialog != null && !activity.isFinishing() && WalletReceiveActivity.this.progressDialog.isShowing()) {
                    WalletReceiveActivity.this.progressDialog.dismiss();
                }
                AppMsg.makeText(WalletReceiveActivity.this, "Failed to save image", AppMsg.STYLE_ALERT).show();
            }
        });
    }

    @Override
    public void onCopyOrShareClicked() {
        Analytics.with(this).track("QR Click Copy Or Share", null, null);
        // Goes through the permission controller: the action dialog opens only from `onGranted`,
        // either right away or after the user grants storage access.
        permissionRequester.checkPermission();
    }

    @Override
    public void onCopyWalletAddress() {
        Analytics analytics = Analytics.with(this);
        Properties properties = new Properties();
        properties.putValue("currency", currency);
        analytics.track("QR Click Copy Wallet Address", properties, null);
        // Copies the address loaded by `showWalletAddress`, which is still null if no wallet has
        // been found.
        copyToClipboard(walletAddress);
    }

    @Override
    public void onCopyDestinationTag(String tag) {
        Analytics.with(this).track("XRP Tag Click Copy", null, null);
        // XRP destination tags are copied the same way as addresses, under the same clipboard
        // label.
        copyToClipboard(tag);
    }

    @Override
    public void onCopyAddress(String address) {
        Analytics analytics = Analytics.with(this);
        Properties properties = new Properties();
        properties.putValue("currency", currency);
        analytics.track("QR Click Copy Wallet Address", properties, null);
        // Copies the address the view passes in, not `walletAddress`, but logs the same event as
        // `onCopyWalletAddress`.
        copyToClipboard(address);
    }

    /**
     * Shows an error dialog whose retry button repeats the failed step:
     * 1 loads the wallet, 2 shows its address, anything else refreshes the address.
     */
    public final void showFetchError(String message, int retryType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before the retry starts, so a retry that fails again can
                // open a fresh dialog.
                WalletReceiveActivity.this.errorDialog.cancel();
                int type = retryType;
                if (type == 1) {
                    WalletReceiveActivity activity = WalletReceiveActivity.this;
                    activity.loadWallet(activity.currency);
                } else if (type == 2) {
                    WalletReceiveActivity activity = WalletReceiveActivity.this;
                    activity.showWalletAddress(activity.currency);
                } else {
                    // The fallback retry refreshes the address through `addressRefreshTask` behind
                    // a new progress dialog.
                    WalletReceiveActivity activity = WalletReceiveActivity.this;
                    if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.progressDialog = ProgressDialog.show(activity, null, "Fetching Wallet Address");
                    activity.addressRefreshTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new WalletReceiveCallback(activity));
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WalletReceiveActivity.this.errorDialog.cancel();
                // Cancelling leaves the screen, since it has nothing to show without an address.
                WalletReceiveActivity.this.finish();
            }
        });
        // A null, empty or whitespace-only message falls back to the generic connection text.
        if (message != null && !message.trim().equals("")) {
            builder.setMessage("Error: " + message);
        } else {
            builder.setMessage("An error occurred while trying to fetch your wallet address. Please check your internet connection");
        }
        errorDialog = builder.create();
        // Showing a dialog on a finishing activity can fail, so in that case it is built but never
        // shown.
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    /** Builds the payment URI that is encoded in the QR code. */
    public final String buildPaymentUri(String address, String amount, String phpAmount) {
        String scheme;
        // For BCH the scheme is added only if the address has no colon yet. For example, "qxyz"
        // becomes "bitcoincash:qxyz", while "bitcoincash:qxyz" is left as it is. A null BCH
        // address falls to "bitcoin:".
        if (currency != null && currency.equals("BCH")) {
            if (address != null) {
                scheme = !address.contains(":") ? "bitcoincash:" : "";
            } else {
                scheme = "bitcoin:";
            }
        } else {
            if (currency != null && currency.equals("XRP")) {
                // XRP uses "ripple:"; every other currency, including ETH when it reaches here,
                // uses "bitcoin:".
                scheme = "ripple:";
            } else {
                scheme = "bitcoin:";
            }
        }
        String uri = scheme + address;
        boolean hasQuery = false;
        // Blank amounts are left out. With address "1A", amount "0.5" and PHP "100", the result is
        // "bitcoin:1A?amount=0.5&amount_php=100"; with only PHP "100" it is
        // "bitcoin:1A?amount_php=100".
        if (amount != null && !amount.trim().equals("")) {
            uri = uri + "?amount=" + amount;
            hasQuery = true;
        }
        return phpAmount != null && !phpAmount.trim().equals("") ? uri + (hasQuery ? "&" : "?") + "amount_php=" + phpAmount
                : uri;
    }

    @Override
    public void onShareQrCode() {
        Analytics.with(this).track("QR Click Share Code", null, null);
        // `true` makes the save callback open the share chooser once the file exists.
        saveQrImage(true);
    }

    @Override
    public void onPhpAmountFocused() {
        Analytics.with(this).track("QR Click Specific Amount", null, null);
    }

    @Override
    public void onAmountChanged(String phpAmount, String amount) {
        // The PHP amount goes into the URI only for PBTC; every other currency encodes just the
        // crypto amount.
        String phpValue = !currency.equals("PBTC") ? null : phpAmount;
        generateQrCode(buildPaymentUri(walletAddress, amount, phpValue), this.viewUi.getQrImageWidth(), this.viewUi.getQrImageHeight());
    }

    @Override
    public void onShareWalletAddress(String address) {
        Analytics analytics = Analytics.with(this);
        Properties properties = new Properties();
        properties.putValue("currency", currency);
        analytics.track("QR Click Share Wallet Address", properties, null);
        shareText(address);
    }

    @Override
    public void onFeeNoteClicked() {
        AppUtils.openUrl(this, "http://content.wallet.example/blog/incoming-fees/");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // `viewUi` must already exist here, since its root view becomes the content.
        setContentView(viewUi.getRootView());
        ResourceStrings resourceStrings = new ResourceStrings(getResources());
        // `currencyInfo` is built before the title, address generation and receive prompt, which
        // all read it.
        currencyInfo = new WalletConfigFactory(new CryptoInfoRepository(this), new app.crypto.CryptoDisclaimerFactory(getResources())).createConfig(currency);
        Analytics.with(this).screen(null, "WalletReceiveActivity", null, null);
        setStyledTitle(currency.equals("PBTC") ? "Receive BTC as PHP" : String.format("Receive %s", currencyInfo.getDisplayName()), false);
        // Newer OS versions check and request write-storage access with the modern prompt; older
        // ones use read-storage access with a rationale. Both request with code 1, the code
        // `onRequestPermissionsResult` expects.
        if (WalletUtils.isMarshmallowOrLater()) {
            permissionRequester = new PermissionController(new ModernPermissionPrompt(viewUi.getRootView()), new PermissionHandler() {
                @Override
                public PermissionState getPermissionState() {
                    return WalletUtils.checkWriteStoragePermission(WalletReceiveActivity.this);
                }

                @Override
                public void onGranted() {
                    WalletReceiveActivity.this.viewUi.showActionDialog();
                }

                @Override
                public void requestPermission() {
                    WalletUtils.requestWriteStoragePermission(WalletReceiveActivity.this, 1);
                }
            });
        } else {
            permissionRequester = new PermissionController(new ReadStorageRationale(viewUi.getRootView()), new PermissionHandler() {
                @Override
                public PermissionState getPermissionState() {
                    return WalletUtils.checkReadStoragePermission(WalletReceiveActivity.this);
                }

                @Override
                public void onGranted() {
                    WalletReceiveActivity.this.viewUi.showActionDialog();
                }

                @Override
                public void requestPermission() {
                    WalletUtils.requestReadStoragePermission(WalletReceiveActivity.this, 1);
                }
            });
        }
        // Receive details and the fee note load only for BTC and PBTC.
        if (currency != null && !currency.equals("BTC")) {
            if (this.currency.equals("PBTC")) {
                fetchReceiveDetails();
            }
        } else {
            fetchReceiveDetails();
        }
        viewUi.showReceivePrompt(currencyInfo);
        loadWallet(this.currency);
        // Only BTC and PBTC keep the amount entry, matching the amount fields that
        // `buildPaymentUri` adds.
        if (!this.currency.equals("BTC") && !this.currency.equals("PBTC")) {
            viewUi.hideAmountView();
        }
    }

    @Override
    public void onDestroy() {
        if (generateAddressTask != null) {
            generateAddressTask.dispose();
        }
        if (getWalletsUseCase != null) {
            getWalletsUseCase.dispose();
        }
        if (addressRefreshTask != null) {
            addressRefreshTask.dispose();
        }
        if (qrCodeTask != null) {
            qrCodeTask.dispose();
        }
        if (qrImageSaveTask != null) {
            qrImageSaveTask.dispose();
        }
        if (receiveDetailsTask != null) {
            receiveDetailsTask.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled here: it closes the screen, and every other item
        // goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the only one this screen requests, so other results are ignored.
        if (requestCode == 1) {
            permissionRequester.onPermissionResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in `onResume` and removed in `onPause`, so balance toasts appear only while
        // the screen is in use.
        LocalBroadcastManager.getInstance(this).registerReceiver(walletReceiver, new IntentFilter("wallet"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with `onStop`, so the controller hears permission changes only while the screen is
        // visible.
        permissionRequester.permissions.addListener(permissionRequester);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(walletReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        permissionRequester.permissions.removeListener(permissionRequester);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (currency.equals("ETH")) {
            generateQrCode(walletAddress, this.viewUi.getQrImageWidth(), this.viewUi.getQrImageHeight());
        } else {
            String phpAmount = currency.equals("PBTC") ? this.viewUi.getPhpAmount() : null;
            generateQrCode(buildPaymentUri(walletAddress, this.viewUi.getBtcAmount(), phpAmount), this.viewUi.getQrImageWidth(), this.viewUi.getQrImageHeight());
        }
    }

    @Override
    public void copyToClipboard(String text) {
        Analytics.with(this).track("QR Click Copy", null, null);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Wallet Address", text));
        Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBtcAmountFocused() {
        Analytics.with(this).track("QR Entered Specific Amount", null, null);
    }

    @Override
    public void onShareDestinationTag(String tag) {
        Analytics.with(this).track("XRP Tag Click Share Menu", null, null);
        shareText(tag);
    }

    @Override
    public void refresh() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Three paths. A cached wallet with an address goes straight to `showWalletAddress`. A cached
     * wallet without one generates an address. No cached wallet loads the wallet list, and
     * `ReceiveWalletListCallback` carries the requested currency forward.
     */
    public final void loadWallet(String currency) {
        Wallet wallet = AppSession.getInstance().getWallet(currency);
        if (wallet != null) {
            if (TextUtils.isEmpty(wallet.address)) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(this, null, "Fetching Wallet Address");
                generateAddressTask.client = wallet;
                generateAddressTask.config = currencyInfo;
                generateAddressTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new GeneratedAddressCallback(this));
            } else {
                showWalletAddress(currency);
            }
        } else {
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, null, "Loading your wallets...");
            getWalletsUseCase.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ReceiveWalletListCallback(this, currency));
        }
    }

    /**
     * Reads the wallet from the session again rather than trusting the caller. If it is still
     * missing, the wallet list is reloaded with the retry callback instead of failing.
     */
    public final void showWalletAddress(String currency) {
        Wallet wallet = AppSession.getInstance().getWallet(currency);
        if (wallet != null) {
            walletAddress = wallet.getAddress(this);
            this.viewUi.showWalletAddress(wallet.getAddress(this));
        } else {
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, null, "Loading your wallets...");
            getWalletsUseCase.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new WalletListRetryCallback(this, currency));
        }
    }

    /**
     * Opens the system chooser with plain text; it is used for both addresses and destination
     * tags.
     */
    public final void shareText(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    @SuppressLint("NewApi")
    public final void generateQrCode(String content, int width, int height) {
        qrCodeTask.content = content;
        qrCodeTask.width = width;
        qrCodeTask.height = height;
        qrCodeTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Result.SuccessResult<Bitmap> result) {
                Bitmap bitmap = result.value;
                if (bitmap != null) {
                    WalletReceiveActivity.this.viewUi.setQrImage(bitmap);
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {}
        });
    }

    public final void showBalanceReceived(String currency, String mode, BigDecimal amount) {
        // Only "balance_up" events matter; all other modes return at once.
        if (!mode.equals("balance_up")) {
            return;
        }
        // Groups thousands and keeps at most two decimals: 1234.5000 becomes "1,234.5".
        String formattedAmount = new DecimalFormat("#,###,###.##").format(amount.stripTrailingZeros());
        // Nothing is shown unless the event's currency matches this screen's.
        if (this.currency.equals(currency)) {
            if (currency.equals("BTC")) {
                // BTC shows the full plain value with no grouping or rounding, so 0.00100000 reads
                // "0.001".
                AppMsg toast = AppMsg.makeText(this,
                        "You just received BTC " + amount.stripTrailingZeros().toPlainString(), AppMsg.STYLE_INFO);
                toast.setLayoutGravity(Gravity.BOTTOM);
                toast.show();
            } else if (currency.equals("PBTC")) {
                // PBTC shows the rounded, grouped amount after the peso sign; any other matching
                // currency shows nothing.
                AppMsg toast = AppMsg.makeText(this, "You just received \u20b1 " + formattedAmount, AppMsg.STYLE_INFO);
                toast.setLayoutGravity(Gravity.BOTTOM);
                toast.show();
            }
        }
    }
}
