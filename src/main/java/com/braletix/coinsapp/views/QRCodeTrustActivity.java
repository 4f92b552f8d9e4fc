/*
 * Shows a receive-payment screen with the user's payment QR code, their name, masked account
 * number and verification state, and lets them request an amount, share the code and see incoming
 * balance alerts. onCreate binds views, applies a default amount and, once the image view is laid
 * out, calls generateIfPbtc so generation starts only for the PBTC currency. Generation has two
 * steps: the EMV use case builds a payload string off the main thread, then generateQrImage passes
 * it to QrCodeTask with the view's size, and a failure opens a retry dialog. Sharing goes through
 * the permission controller, whose grant runs saveImage. onStart and onStop pair the registration
 * of the local amount receiver and the permission listener.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import asia.coins.mobile.R;

import com.braletix.coinsapp.settings.privacy.UpdateWalletPrivacySettingsActivity;
import com.devspark.appmsg.AppMsg;
import com.loopj.android.image.SmartImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.tasks.QrCodeTask;
import app.auth.tasks.ShareImageTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.ImageUtils;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.permission.ui.WriteStorageRationale;
import app.ui.base.MessageActivity;
import app.ui.dialogs.AmountDialogFragment;
import app.ui.dialogs.VerificationLevelDialogFragment;
import app.ui.handlers.CloseClickListener;
import app.ui.handlers.ImageSaveCallback;
import app.ui.handlers.QrActionListener;
import app.ui.handlers.QrBitmapCallback;
import app.ui.handlers.VerifyAccountListener;
import app.wallet.account.EmvGenerateUseCase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class QRCodeTrustActivity extends MessageActivity {

    /**
     * Holds the content URI that shareQrImage attaches as the stream extra, and it stays null
     * until something assigns it.
     */
    public Uri imageUri = null;

    public SmartImageView qrImage;
    public TextView verifName;
    public TextView instructions;
    public TextView phone;
    public TextView memberSince;
    public TextView phoneOrEmailLabel;
    public TextView privateAccount;
    public TextView transactionAmount;
    public TextView transactionAmountLabel;
    public View shareView;
    public AlertDialog errorDialog;
    public AppSession session;
    public ImageButton verifIcon;
    public Button askAmountBtn;
    public Button shareQrCode;
    public TextView unverifiedAccountLabel;
    public Button unverifiedAccountCta;
    public String displayName;
    public String accountType;
    public String currency;
    public EmvGenerateUseCase emvUseCase;
    /**
     * Two separate dialogs, so that QR generation progress and image save progress can be shown
     * and dismissed on their own.
     */
    public ProgressDialog progressDialog;
    public ProgressDialog saveProgress;
    public String amount;
    /**
     * Copy of the default amount taken in onCreate, used to prefill the amount dialog after the
     * current amount has been cleared.
     */
    public String fallbackAmount;
    public String enteredAmount;
    /**
     * Mirrors whether the amount views are visible, and the ask-amount click handler uses it to
     * pick the analytics event name.
     */
    public boolean amountSet;

    public QrCodeTask qrCodeTask;
    public ShareImageTask shareImageTask;
    public PermissionController permissionController;

    /**
     * Runs only from the permission controller's onGranted callback, so storage access has already
     * been granted when the save task starts. Any save dialog still showing is dismissed first, so
     * repeated grants never stack dialogs.
     */
    private void saveImage() {
        if (saveProgress != null && !isFinishing() && saveProgress.isShowing()) {
            saveProgress.dismiss();
        }
        saveProgress = ProgressDialog.show(this, null, "Saving Image...");
        // The task renders whichever view it is given, so it must be pointed at the shareable
        // container before each run.
        shareImageTask.view = shareView;
        shareImageTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ImageSaveCallback(this));
    }

    /**
     * Listens for local "wallet" broadcasts carrying currency, mode and a serialized BigDecimal
     * amount. It is registered only between onStart and onStop, so alerts arrive only while the
     * screen is visible.
     */
    public final BroadcastReceiver amountReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String currency = intent.getStringExtra("currency");
            String balanceAction = intent.getStringExtra("mode");
            BigDecimal amount = (BigDecimal)intent.getSerializableExtra("amount");
            showReceivedAmount(currency, balanceAction, amount);
        }
    };

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        // The tasks are built here and disposed in onDestroy, so they are reused across every
        // generation on this screen.
        emvUseCase = new EmvGenerateUseCase(getAppInstance().getComponent().getWalletService());
        qrCodeTask = new QrCodeTask(this);
        shareImageTask = new ShareImageTask(this);
    }

    /**
     * The progress dialog is reused if one is already showing, so a retry or amount change while
     * loading shows a single dialog. Both callbacks run on the main thread and cancel the dialog
     * only if the activity is not finishing, before they touch the UI.
     */
    public final void generateQrCode() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, "Generating QR Code");
        }
        // The use case reads the amount field at execute time, so it must be set before each run.
        // A null amount is passed as is.
        emvUseCase.amount = amount;
        emvUseCase.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<String>() {
            @Override public void onSuccess(Result.SuccessResult<String> result) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.cancel();
                }
                QRCodeTrustActivity.this.generateQrImage(result.value);
            }

            @Override public void onError(Result.ErrorResult error) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.cancel();
                }
                QRCodeTrustActivity.this.showQrError(error.getMessage());
            }
        });
    }

    /**
     * Reads the image view's current size, so this must run after layout. Before layout both
     * values would be zero.
     */
    private void generateQrImage(String content) {
        qrCodeTask.content = content;
        qrCodeTask.height = qrImage.getHeight();
        qrCodeTask.width = qrImage.getWidth();
        qrCodeTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new QrBitmapCallback(this));
    }

    /**
     * Logs the analytics event and then opens privacy settings with the session PIN under request
     * code 2.
     */
    public final void openPrivacySettings() {
        Analytics.with(this).track("Coins QR- Receive",
                new Properties().putValue("action", "User Clicks Verify Account"), null);
        Intent intent = new Intent(this, UpdateWalletPrivacySettingsActivity.class);
        String pin = AppSession.getInstance().pin;
        intent.putExtra("pin", pin);
        startActivityForResult(intent, 2);
    }

    public final void openVerification() {
        Intent intent = new Intent(this, VerificationActivity.class);
        String pin = AppSession.getInstance().pin;
        intent.putExtra("pin", pin);
        startActivity(intent);
    }

    /**
     * Keeps amountSet, the label, the amount text and the button caption in agreement. Hiding also
     * clears the amount text, so stale values never reappear.
     */
    public final void updateAmountViews(boolean show) {
        amountSet = show;
        transactionAmountLabel.setVisibility(show ? View.VISIBLE : View.GONE);
        transactionAmount.setVisibility(!show ? View.GONE : View.VISIBLE);
        if (!show) {
            transactionAmount.setText("");
            askAmountBtn.setText("Ask specific amount");
        } else {
            askAmountBtn.setText("Edit amount");
        }
    }

    /**
     * Grants the receiving app read access to imageUri and lets the user pick a target through a
     * system chooser.
     */
    public final void shareQrImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, "Share QR Code"));
    }

    /**
     * Prefills the dialog with the current amount. When that is empty, the default captured in
     * onCreate is used instead. For example, after a removal the dialog shows the default again
     * rather than a blank field.
     */
    public final void editAmount() {
        AmountDialogFragment dialog = new AmountDialogFragment();
        dialog.setInitialAmount(amount);
        if (TextUtils.isEmpty(amount) && !TextUtils.isEmpty(fallbackAmount)) {
            dialog.setInitialAmount(fallbackAmount);
        }
        // Each callback updates state and immediately regenerates the code, so the QR code always
        // reflects the last choice made in the dialog.
        dialog.setListener(new AmountCallback(this) {
            @Override public void onAmount(String amount) {
                updateAmountViews(true);
                QRCodeTrustActivity.this.amount = amount;
                QRCodeTrustActivity.this.generateQrCode();

                // An entry of "0.00" is shown as a private amount: the text is cleared and sharing
                // is hidden. The string "0.00" is still what the generation call receives.
                if (amount.equals("0.00")) {
                    transactionAmount.setText("");
                    instructions.setText("Scan this QR code to pay private amount to");
                    instructions.setTextColor(getResources().getColor(R.color.white));
                    askAmountBtn.setText("Ask specific amount");
                    shareQrCode.setVisibility(View.GONE);
                } else {
                    // For example, an entry of 250 shows "₱250" and the instruction "Scan this QR
                    // code to pay ₱250 to".
                    String displayAmount = "₱"+amount;
                    transactionAmount.setText(displayAmount);
                    instructions.setText("Scan this QR code to pay "+displayAmount+" to");
                    instructions.setTextColor(getResources().getColor(R.color.white));
                    shareQrCode.setVisibility(View.VISIBLE);
                }
            }

            // Hides the amount views and sharing, regenerates the code and restores the
            // private-amount wording.
            @Override public void onRemove() {
                updateAmountViews(false);
                amount = null;
                QRCodeTrustActivity.this.generateQrCode();
                instructions.setText("Scan this QR code to pay private amount to");
                instructions.setTextColor(getResources().getColor(R.color.white));
                shareQrCode.setVisibility(View.GONE);
            }
        });
        dialog.show(getSupportFragmentManager(), "amount-editor");
    }

    /**
     * Logs the tap and then shows the verification-level explanation dialog.
     */
    public final void showVerificationHelp() {
        Analytics.with(this).track("Coins QR- Receive",
                new Properties().putValue("action", "User Clicks Account Level"), null);
        new VerificationLevelDialogFragment().show(getSupportFragmentManager(), "verif-help");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_trust);
        Analytics.with(this).screen(null, "QRCodeTrustActivity", null, null);

        // With no currency extra the screen falls back to BTC, and generateIfPbtc then skips
        // generation.
        currency = getIntent().getStringExtra("currency");
        if (currency == null) {
            currency = "BTC";
        }

        qrImage = (SmartImageView) findViewById(R.id.qrImage);
        verifName = (TextView) findViewById(R.id.verifName);
        instructions = (TextView) findViewById(R.id.instructions);
        phone = (TextView) findViewById(R.id.phone);
        memberSince = (TextView) findViewById(R.id.memberSince);
        phoneOrEmailLabel = (TextView) findViewById(R.id.phoneOrEmailLabel);
        privateAccount = (TextView) findViewById(R.id.privateAccount);
        transactionAmount = (TextView) findViewById(R.id.transactionAmount);
        transactionAmountLabel = (TextView) findViewById(R.id.transactionAmountLabel);
        askAmountBtn = (Button) findViewById(R.id.askAmountBtn);
        verifIcon = (ImageButton) findViewById(R.id.verifIcon);
        shareQrCode = (Button) findViewById(R.id.shareQrCode);
        unverifiedAccountLabel = (TextView) findViewById(R.id.unverifiedAccountLabel);
        unverifiedAccountCta = (Button) findViewById(R.id.unverifiedAccountCta);
        shareView = findViewById(R.id.toShare);

        // A non-empty default amount starts the screen in the amount-set state. For example, "100"
        // displays as "₱100" in both the amount view and the instruction.
        amount = getAppInstance().getDefaultAmount();
        fallbackAmount = amount;
        if (!TextUtils.isEmpty(amount)) {
            updateAmountViews(true);
            String displayAmount = "₱"+amount;
            transactionAmount.setText(displayAmount);
            instructions.setText("Scan this QR code to pay "+displayAmount+" to");
        } else {
            updateAmountViews(false);
        }

        setStyledTitle("Receive PHP", false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window's brightness override to 0.7 on the 0–1 scale while this activity's
        // window is shown.
        lp.screenBrightness = .7f;
        getWindow().setAttributes(lp);
        // Generate once the image view has been laid out, so its size is known
        qrImage.post(new Runnable() {
            @Override public void run() {
                QRCodeTrustActivity.this.generateIfPbtc();
            }
        });

        // Below Android Q the share path asks for write storage access, and from Q onward for read
        // storage access. Both paths use request code 1 and finish in saveImage.
        if (ImageUtils.isBelowAndroidQ()) {
            permissionController = new PermissionController(new WriteStorageRationale(qrImage),
                    new PermissionHandler() {
                        @Override public PermissionState getPermissionState() {
                            return WalletUtils.checkWriteStoragePermission(QRCodeTrustActivity.this);
                        }

                        @Override public void requestPermission() {
                            // Request code 1 must match the case handled in
                            // onRequestPermissionsResult, or the grant would never reach the
                            // controller.
                            WalletUtils.requestWriteStoragePermission(QRCodeTrustActivity.this, 1);
                        }

                        @Override public void onGranted() {
                            saveImage();
                        }
                    });
        }
        else {
            permissionController = new PermissionController(new ReadStorageRationale(qrImage),
                    new PermissionHandler() {
                        @Override public PermissionState getPermissionState() {
                            return WalletUtils.checkReadStoragePermission(QRCodeTrustActivity.this);
                        }

                        @Override public void requestPermission() {
                            WalletUtils.requestReadStoragePermission(QRCodeTrustActivity.this, 1);
                        }

                        @Override public void onGranted() {
                            saveImage();
                        }
                    });
        }

        askAmountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name follows amountSet, so it reflects the state before the dialog
                // opens.
                String eventName = amountSet ? "User Clicks Edit Amount" : "User Clicks Ask Specific Amount";
                Analytics.with(QRCodeTrustActivity.this)
                        .track("Coins QR- Receive", new Properties().putValue("action", eventName), null);
                QRCodeTrustActivity.this.editAmount();
            }
        });
        verifIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                QRCodeTrustActivity.this.showVerificationHelp();
            }
        });

        shareQrCode.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Analytics.with(QRCodeTrustActivity.this)
                        .track("Coins QR- Receive",
                                new Properties().putValue("action", "User Clicks Share QR"), null);
                // Does not share directly: the controller checks or requests permission, and on a
                // grant it saves the image.
                permissionController.checkPermission();
            }
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Only request code 1, used by both storage handlers, is routed back. The controller
        // re-checks the state itself instead of reading grantResults.
        switch (requestCode) {
            case 1:
                permissionController.ensureGranted();
                break;
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Runs on every resume, so changes made in privacy settings or verification show up on
        // return. accountType is compared with equals, so it must not be null.
        accountType = AppSession.getInstance().getVerifiedAs(this);
        session = AppSession.getInstance();
        String firstName = session.getFirstName(this) != null ? session.getFirstName(this) : "";
        String lastName = session.getLastName(this) != null ? session.getLastName(this) : "";
        displayName = firstName + " " + lastName;
        // For a public wallet, individual and business accounts keep the amount and share
        // controls. Any other type gets the unverified layout, whose button uses
        // CloseClickListener.
        if (session.isWalletPublic(this)) {
            if (accountType.equals("individual")) {
                if (!TextUtils.isEmpty(displayName)) {
                    verifName.setText(displayName);
                }
                verifIcon.setImageResource(R.drawable.ic_veriflevel_individual);
            } else if (accountType.equals("business")) {
                String name;
                // A stored business name of the literal string "null" is treated as absent, and
                // the personal display name is used instead.
                if (session.getBusinessName(this) != null && !session.getBusinessName(this).equals("null")) {
                    name = session.getBusinessName(this);
                } else {
                    name = displayName;
                }
                if (!TextUtils.isEmpty(name)) {
                    verifName.setText(name);
                }
                verifIcon.setImageResource(R.drawable.ic_veriflevel_business);
            } else {
                privateAccount.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(displayName)) {
                    verifName.setText(displayName);
                }
                askAmountBtn.setVisibility(View.GONE);
                shareQrCode.setVisibility(View.GONE);
                phone.setVisibility(View.VISIBLE);
                memberSince.setVisibility(View.GONE);
                verifIcon.setImageResource(R.drawable.ic_veriflevel_unverified);
                unverifiedAccountLabel.setVisibility(View.VISIBLE);
                unverifiedAccountCta.setVisibility(View.VISIBLE);
                unverifiedAccountLabel.setText("To help the sender make sure it’s you, verify your account first");
                unverifiedAccountCta.setText("Verify account");
                unverifiedAccountCta.setOnClickListener(new CloseClickListener(this));
            }
        } else {
            // A private wallet always loses the amount and share controls. An unverified account
            // is then prompted to verify, and any other type is prompted to update privacy
            // settings.
            askAmountBtn.setVisibility(View.GONE);
            shareQrCode.setVisibility(View.GONE);
            verifIcon.setImageResource(R.drawable.ic_veriflevel_unverified);
            if (accountType.equals("unverified")) {
                privateAccount.setVisibility(View.VISIBLE);
                verifName.setVisibility(View.GONE);
                phone.setVisibility(View.VISIBLE);
                unverifiedAccountLabel.setVisibility(View.VISIBLE);
                unverifiedAccountCta.setVisibility(View.VISIBLE);
                unverifiedAccountLabel.setText("To help the sender make sure it’s you, verify your account first");
                unverifiedAccountCta.setText("Verify account");
                unverifiedAccountCta.setOnClickListener(new VerifyAccountListener(this));
            } else {
                privateAccount.setVisibility(View.VISIBLE);
                verifName.setVisibility(View.GONE);
                phone.setVisibility(View.GONE);
                unverifiedAccountLabel.setVisibility(View.VISIBLE);
                unverifiedAccountCta.setVisibility(View.VISIBLE);
                unverifiedAccountLabel.setText("Build trust with people paying you");
                unverifiedAccountCta.setText("Update privacy settings");
                unverifiedAccountCta.setOnClickListener(new QrActionListener(this));
            }
        }

        // A phone number takes precedence over email. If neither is stored, the label and account
        // number keep whatever text they already had.
        if (!TextUtils.isEmpty(session.getPhone(this))) {
            phoneOrEmailLabel.setText("Enter this mobile number");
            String phoneNumber = session.getPhone(this);
            String masked = maskPhone(phoneNumber);
            phone.setText("Account Number: " + masked);
        } else if (!TextUtils.isEmpty(session.getStoredEmail(this))) {
            phoneOrEmailLabel.setText("Enter this email");
            phone.setText("Account Number: " + session.getStoredEmail(this));
        }

        // The verified-since line appears only for a public wallet that has a verification date,
        // formatted as an abbreviated month and a four-digit year.
        if (session.isWalletPublic(this) && (session.getVerifiedAt(this) != null)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
            memberSince.setText(getString(R.string.verified_account_type_since_date,
                    accountTypeLabel(accountType), sdf.format(session.getVerifiedAt(this))));
            memberSince.setVisibility(View.VISIBLE);
        } else {
            memberSince.setVisibility(View.GONE);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Paired with the removals in onStop, so the receiver and the permission listener are
        // never registered twice across start and stop cycles.
        permissionController.permissions.addListener(permissionController);
        LocalBroadcastManager.getInstance(this).registerReceiver(amountReceiver, new IntentFilter("wallet"));
    }

    /**
     * Pending save work is disposed here, so results that arrive after the screen
     * stops are dropped.
     */
    @Override public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(amountReceiver);
        permissionController.permissions.removeListener(permissionController);
        if (shareImageTask != null) {
            shareImageTask.dispose();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Generation tasks are disposed only here, unlike the share task, so a generation that
        // finishes while the screen is stopped can still deliver its result.
        if (emvUseCase != null) {
            emvUseCase.dispose();
        }
        if (qrCodeTask != null) {
            qrCodeTask.dispose();
        }
    }

    // Strips whitespace, turns a +63 prefix into a local 0 and masks the first seven characters
    public String maskPhone(String phone) {
        // A null input becomes an empty string before masking.
        if (phone != null) {
            phone = phone.replaceAll("\\s", "");
        } else {
            phone = "";
        }

        // For example, "+63 917 555 0123" becomes "+639175550123" after whitespace removal and
        // "09175550123" after the prefix swap.
        if (phone.startsWith("+63")) {
            phone = phone.replace("+63", "0");
        }

        // The first seven characters are dropped and a fixed mask is prepended. For example,
        // "09175550123" becomes "**** *** 0123". The input must be at least seven characters long
        // after normalising, or substring throws.
        return "**** *** " + phone.substring(7);
    }

    /**
     * Maps an account type to the wording used in the verified-since string. Unverified is worded
     * as a personal account, and unknown types are returned unchanged.
     */
    public String accountTypeLabel(String accountType) {
        if (accountType.equals("individual")) {
            return "personal account";
        }
        if (accountType.equals("business")) {
            return "business account";
        }
        if (accountType.equals("unverified")) {
            return "personal account";
        }
        return accountType;
    }

    /**
     * Inflates a dark custom layout and shows it as a floating message anchored to the bottom of
     * the screen.
     */
    public final void showAppMessage(String message) {
        int animationDuration = 3000; // 3s
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.app_msg, null);
        AppMsg alert = new AppMsg(this);
        v.setBackgroundResource(R.color.app_msg_dark);
        TextView tv = (TextView) v.findViewById(android.R.id.message);
        tv.setText(message);
        alert.setView(v);
        alert.setDuration(animationDuration);
        alert.setFloating(true);
        alert.setLayoutGravity(Gravity.BOTTOM);
        alert.show();
    }

    public final void showQrError(String errorMessage) {
        // Builds a non-cancelable dialog, so the user must either retry or leave the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                QRCodeTrustActivity.this.errorDialog.dismiss();
                // Retry calls generateQrCode again, which reuses the stored amount and shows the
                // progress dialog again.
                QRCodeTrustActivity.this.generateQrCode();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                QRCodeTrustActivity.this.errorDialog.cancel();
                // Cancel closes the whole activity, because the screen has nothing useful to show
                // without a code.
                QRCodeTrustActivity.this.finish();
            }
        });

        // An empty or null error message is replaced with a generic fallback text.
        if (!TextUtils.isEmpty(errorMessage)) {
            builder.setMessage(errorMessage);
        } else {
            builder.setMessage("We're unable to generate your QR code right now. Please try again later.");
        }
        builder.setCancelable(false);
        errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * Generation is started only for PBTC, so a BTC screen keeps its image view empty.
     */
    public void generateIfPbtc() {
        if (currency != null && currency.equals("PBTC")) {
            generateQrCode();
        }
    }

    /**
     * Only "balance_up" events for the currency this screen was opened with produce a message. All
     * other events are ignored silently.
     */
    public final void showReceivedAmount(String currency, String balanceAction, BigDecimal amount) {
        if (!balanceAction.equals("balance_up")) {
            return;
        }
        // The pattern groups thousands and keeps at most two decimals. For example, 1234.50
        // becomes 1234.5 after stripping and is shown as "1,234.5".
        String displayAmount = new DecimalFormat("#,###,###.##").format(amount.stripTrailingZeros());

        if (!this.currency.equals(currency)) {
            return;
        } else if (currency.equals("BTC")) {
            // BTC skips the two-decimal format so that small amounts keep their precision.
            // toPlainString avoids exponent notation, so 100 stripped to 1E+2 still shows as
            // "100".
            showAppMessage("You just received BTC " + amount.stripTrailingZeros().toPlainString());
        } else if (currency.equals("PBTC")) {
            showAppMessage("You just received ₱ " + displayAmount);
        }
    }
}
