/*
 * Lets the user choose or type a peso amount, places a load order through the view model, then
 * polls that order until payment completes and returns it to the caller. The slider checks the
 * amount, fills the shared order, and asks the view model to load the cash-out. Every outcome
 * comes back through the state observer set up in initListeners, which runs spinners, error
 * messages and two-factor dialogs. Success leads to showPendingPayment, which polls and finishes
 * with the order attached. The slider needs viewModel and showPendingPayment needs cashOutUseCase,
 * so initListeners must have run before either one is used.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.airbnb.lottie.LottieAnimationView;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.segment.analytics.Analytics;

import com.messagebar.widget.MessageBar;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.base.MessageActivity;
import app.cashout.network.CashOutApi;
import app.cashout.sources.PollBeepOrderUseCase;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.cashout.details.callbacks.CashOutViewModel;
import helpcenter.issues.report.ReportIssueHelper;
import app.support.api.ZendeskApi;
import app.support.ticket.ZendeskTokenLoader;
import app.tfa.TwoFactorDialogFragment;
import app.ui.handlers.BeepTopUpCallback;
import app.ui.handlers.CancelTopUpListener;
import app.ui.handlers.DismissTopUpListener;
import app.ui.handlers.FontSpan;
import app.mobile.core.account.AppSession;
import app.nfc.card.PaymentRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import static app.cashout.details.callbacks.CashOutViewModel.CashOutEvent.*;

public class BeepTopUpActivity extends MessageActivity {
    /**
     * This stays null until a preset is tapped or text is typed. Text that does not parse sets it
     * back to null.
     */
    public BigDecimal amount;
    /**
     * Created in onCreate and filled step by step: amount and options at the slider, options again
     * on cash-out success, then id and description when polling succeeds. It is finally handed
     * back as the result extra.
     */
    public PaymentRequest order;
    public TextView walletBalanceText;
    public EditText customAmountInput;
    public CashOutViewModel viewModel;
    public TextWatcher amountWatcher;
    public SlideToUnlock slideToPay;
    public TwoFactorDialogFragment tfaDialog;
    public LottieAnimationView loadCardAnimation;
    public PollBeepOrderUseCase cashOutUseCase;
    public ZendeskTokenLoader walletManager;
    /**
     * Only one spinner is kept. Every state branch that shows a dialog first dismisses the current
     * spinner, so they never stack.
     */
    public ProgressDialog progressDialog;
    public View orderInputView, pendingPaymentView;
    /**
     * These are preset values, indexed by the tag on each of the six tiles. In onCreate a local
     * TextView array with the same name hides this field, so onCreate reaches it through
     * BeepTopUpActivity.this.
     */
    public int[] amountOptions = {10, 25, 50, 100, 200, 300};

    public AlertDialog alertDialog;
    public ProgressDialog loadingDialog;


    /**
     * Each call overwrites alertDialog, so the OK handler always dismisses the most recently built
     * dialog.
     */
    public final void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            alertDialog.dismiss();
        });
        builder.setMessage(message);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Any earlier code dialog and the spinner are closed first so only the new prompt is visible.
     * Resend requests go to requestCode, and submitted codes go to verifyAccessCode tagged with
     * "order".
     */
    public final void showTfaDialog(String type) {
        if (tfaDialog != null) {
            tfaDialog.dismiss();
        }

        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        tfaDialog = TwoFactorDialogFragment.createWithType(type);
        tfaDialog.setResultListener(vm -> viewModel.requestCode(vm));
        tfaDialog.setSubmitListener(result -> {
            viewModel.verifyAccessCode(result, "order");
        });

        tfaDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
    }

    /**
     * Rebinds the submit action of the dialog already on screen, so the next code entered
     * completes the auth for this contract id. It does nothing when no dialog exists.
     */
    public final void submitMfaCode(String mContractId) {
        if (tfaDialog != null) {
            tfaDialog.setSubmitListener(type -> {
                viewModel.completeAuth(mContractId, type);
            });
        }
    }

    @Override
    public void initViews() {

    }

    /**
     * Builds the view model and both helpers that the rest of the screen depends on, then routes
     * each view model status to its dialog or message.
     */
    @Override
    public void initListeners() {
        ZendeskApi api = getAppInstance().getComponent().getConfigService();
        // This token loader is later passed to the issue-report helper that opens from the payment
        // error view.
        walletManager = new ZendeskTokenLoader(api);

        CashOutApi cashOutApi = getAppInstance().getComponent().getArticleService();

        ViewModelProvider.Factory viewModelFactory = new OutletViewModelFactory(getApplication());
        // The poller is built from the article service API and is only started once
        // showPendingPayment supplies an order id.
        cashOutUseCase = new PollBeepOrderUseCase(cashOutApi);
        // The provider is scoped to this activity, so the same CashOutViewModel instance is
        // returned across configuration changes.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(CashOutViewModel.class);

        // Observing with this activity as lifecycle owner means updates arrive only while it is
        // active.
        viewModel.getState().observe(this, data -> {
            if (data.status == CASHOUT_SUCCESS) {

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The selected account coming back from the view model carries the new order id.
                // Its options are copied onto order so the returned order holds them too.
                String orderId = viewModel.getSelectedAccount().orderId;
                order.options = viewModel.getSelectedAccount();
                showPendingPayment(orderId);
            } else if (data.status == CASHOUT_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = ProgressDialog.show(this, null, "Placing Order...");
            } else if (data.status == CASHOUT_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String errorMessage = data.message;
                MessageBar.make(BeepTopUpActivity.this, errorMessage, MessageBar.STYLE_ERROR).show();

            } else if (data.status == TFA_REQUEST_CODE_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String mMessage = data.message;
                AlertDialog.Builder builder = new AlertDialog.Builder(BeepTopUpActivity.this);

                // Try Again and Cancel both hand their action to listener classes that receive
                // this activity.
                builder.setPositiveButton("Try Again",new CancelTopUpListener(BeepTopUpActivity.this));
                builder.setNegativeButton("Cancel", new DismissTopUpListener(BeepTopUpActivity.this));

                // A null, empty or all-space message falls back to the connectivity hint. For
                // example, "  " trims to "" and takes the else branch.
                if (mMessage != null && !mMessage.trim().equals("")) {
                    builder.setMessage("Error: " + mMessage);
                } else {
                    builder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
                }
                alertDialog = builder.create();
                alertDialog.show();
            } else if (data.status == TFA_REQUEST_CODE_FAILED_STALE_TFA) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The alert is built before logout is requested, so the security message is shown
                // as the session ends.
                showAlertDialog(getString(R.string.security_logout));

                AppSession.getInstance().logout(BeepTopUpActivity.this);
            } else if (data.status == TFA_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showAlertDialog(data.message);

            } else if (data.status == TFA_AUTH_REQUIRED) {

                // The app-auth, email and SMS statuses differ only in the type string passed to
                // createWithType.
                showTfaDialog("app_auth");

            } else if (data.status == TFA_EMAIL_REQUIRED) {

                showTfaDialog("email");

            } else if (data.status == TFA_SMS_REQUIRED) {

                showTfaDialog("sms");

            } else if (data.status == TFA_MFA_REQUIRED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The contract id is captured by the submit lambda below, so the entered code is
                // completed against this specific contract.
                String mContractId = data.extras.get("contract_id");
                String mTfaType = data.extras.get("tfa_type");
                String mMessage = data.extras.get("message");

                // Unlike showTfaDialog, this only dismisses the old dialog when it is visible.
                if (tfaDialog != null && tfaDialog.isVisible()) {
                    tfaDialog.dismiss();
                }

                tfaDialog = TwoFactorDialogFragment.createWithMessage(mTfaType, mMessage);
                tfaDialog.setResultListener(vm -> {

                    // In this flow, resend goes to requestDefaultCode rather than requestCode.
                    viewModel.requestDefaultCode();
                });

                tfaDialog.setSubmitListener(result -> {

                    viewModel.completeAuth(mContractId, result);
                });

                tfaDialog.show(getSupportFragmentManager(), "dialog-mfa");

            } else if (data.status == TFA_MFA_CODE_RESENT) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String mContractId = data.extras.get("contract_id");
                String mTfaType = data.extras.get("tfa_type");
                String mMessage = data.extras.get("message");

                // After a resend the open dialog stays, but its submit is rebound to the contract
                // id from this update.
                submitMfaCode(mContractId);

            } else if (data.status == TFA_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = ProgressDialog.show(this, null, "Loading...");

            } else if (data.status == TFA_SUCCESS) {

                // Once the code has been verified, auth is completed with no contract id or code.
                viewModel.completeAuth(null,null);

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beep_top_up);

        Analytics.with(this).screen(null, "BeepTopUpActivity", null, null);
        Analytics.with(this).track("Beep_Viewed_Amount", null, null);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString title = new SpannableString("Load Card"); // title is the text which you want to make appear as action bar title.
        title.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);

        // A fresh order is created on each creation. The slider later writes into its options.
        order = new PaymentRequest();
        pendingPaymentView = findViewById(R.id.pendingPaymentView);
        orderInputView = findViewById(R.id.orderInputView);
        slideToPay = findViewById(R.id.slideToPay);
        customAmountInput = findViewById(R.id.customAmountText);
        walletBalanceText = findViewById(R.id.walletBalance);

        View amountView1 = findViewById(R.id.amountView1);
        View amountView2 = findViewById(R.id.amountView2);
        View amountView3 = findViewById(R.id.amountView3);
        View amountView4 = findViewById(R.id.amountView4);
        View amountView5 = findViewById(R.id.amountView5);
        View amountView6 = findViewById(R.id.amountView6);

        TextView amountOption1 = findViewById(R.id.amountOption1);
        TextView amountOption2 = findViewById(R.id.amountOption2);
        TextView amountOption3 = findViewById(R.id.amountOption3);
        TextView amountOption4 = findViewById(R.id.amountOption4);
        TextView amountOption5 = findViewById(R.id.amountOption5);
        TextView amountOption6 = findViewById(R.id.amountOption6);

        TextView currencyOption1 = findViewById(R.id.currencyOption1);
        TextView currencyOption2 = findViewById(R.id.currencyOption2);
        TextView currencyOption3 = findViewById(R.id.currencyOption3);
        TextView currencyOption4 = findViewById(R.id.currencyOption4);
        TextView currencyOption5 = findViewById(R.id.currencyOption5);
        TextView currencyOption6 = findViewById(R.id.currencyOption6);

        // Index i in these three arrays refers to the same tile, which lets the loops below
        // restyle a tile's text, currency and border together.
        final TextView[] amountOptions = {amountOption1, amountOption2, amountOption3, amountOption4, amountOption5, amountOption6};
        final TextView[] currencyOptions = {currencyOption1, currencyOption2, currencyOption3, currencyOption4, currencyOption5, currencyOption6};
        final View[] amountView = {amountView1, amountView2, amountView3, amountView4, amountView5, amountView6};

        View.OnClickListener amountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the tile's index, set in the loop below.
                int position = (int) v.getTag();
                // Example: tapping the third tile gives tag 2, which maps to amountOptions[2] =
                // 50.
                amount = new BigDecimal(BeepTopUpActivity.this.amountOptions[position]);

                // All six tiles are reset to the unselected style before the tapped one is
                // highlighted, so exactly one stays selected.
                for (int i = 0; i < 6; i++) {
                    TextView amountOption = amountOptions[i];
                    TextView currencyOption = currencyOptions[i];
                    View amountRect = amountView[i];

                    amountOption.setTextColor(ContextCompat.getColor(BeepTopUpActivity.this, R.color.dusk_blue));
                    currencyOption.setTextColor(ContextCompat.getColor(BeepTopUpActivity.this, R.color.dusk_blue));
                    amountRect.setBackgroundResource(R.drawable.border_dusk_blue2);
                }

                amountView[position].setBackgroundResource(R.drawable.border_dusk_blue);
                amountOptions[position].setTextColor(ContextCompat.getColor(BeepTopUpActivity.this, R.color.white));
                currencyOptions[position].setTextColor(ContextCompat.getColor(BeepTopUpActivity.this, R.color.white));

                // The watcher is detached while the typed text is cleared and then reattached, so
                // clearing cannot run it. The preset amount therefore survives.
                if (!TextUtils.isEmpty(customAmountInput.getText().toString())) {
                    customAmountInput.removeTextChangedListener(amountWatcher);
                    customAmountInput.setText("");
                    customAmountInput.addTextChangedListener(amountWatcher);
                }
            }
        };

        // Set current value of each option
        for (int idx = 0; idx < amountOptions.length; idx++) {
            // Labels come from the field array, so changing the preset values also changes what
            // the tiles show.
            amountOptions[idx].setText(String.valueOf(BeepTopUpActivity.this.amountOptions[idx]));
            amountView[idx].setTag(idx);
            amountView[idx].setOnClickListener(amountClickListener);
        }

        amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing the field leaves amount and the tile styles
                // as they were.
                String amountRaw = s.toString();
                if (!TextUtils.isEmpty(amountRaw)) {
                    try {
                        // For example, "12.5" becomes 12.5. Text such as "." throws and leaves
                        // amount null.
                        amount = new BigDecimal(amountRaw);
                    } catch (NumberFormatException e) {
                        amount = null;
                    }

                    // Any non-empty typing, even text that does not parse, deselects all preset
                    // tiles.
                    for (int i = 0; i < 6; i++) {
                        TextView amountOption = amountOptions[i];
                        TextView currencyOption = currencyOptions[i];
                        View amountRect = amountView[i];

                        amountOption.setTextColor(ContextCompat.getColor(BeepTopUpActivity.this, R.color.dusk_blue));
                        currencyOption.setTextColor(ContextCompat.getColor(BeepTopUpActivity.this, R.color.dusk_blue));
                        amountRect.setBackgroundResource(R.drawable.border_dusk_blue2);
                    }
                }
            }
        };

        customAmountInput.addTextChangedListener(amountWatcher);
        slideToPay.setSliderLabelColor(R.color.dusk_blue);
        slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The slider is reset first so it springs back whether or not the checks below
                // pass.
                slideToPay.reset();
                // compareTo is used so that a typed "0.00" also counts as zero; equals would treat
                // it as different because of the scale.
                if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) {
                    MessageBar.make(BeepTopUpActivity.this, "Please choose an amount", MessageBar.STYLE_ERROR).show();
                } else {
                    // Anything below ten is rejected, negatives included. For example, 9.99 is
                    // refused and 10 is accepted.
                    if (amount.compareTo(BigDecimal.TEN) == -1) {
                        MessageBar.make(BeepTopUpActivity.this, "Minimum amount is 10 PHP", MessageBar.STYLE_ERROR).show();
                    } else {
                        order.amount = amount;
                        // toPlainString avoids exponent form; for example, new BigDecimal("1E+3")
                        // is sent as "1000".
                        order.options.currencyAmount = amount.toPlainString();
                        viewModel.selectAccount(order.options, "PBTC");
                        // Nothing else happens here. Loading, success, failure and two-factor
                        // prompts all arrive through the state observer.
                        viewModel.loadCashOut(null,null);
                    }
                }
            }
        });

        loadCardAnimation = findViewById(R.id.loadCardAnimationView);
        loadCardAnimation.setImageAssetsFolder("BeepPaymentProcessing");
        loadCardAnimation.setAnimation("payment_processing.json");
        // The animation is loaded but kept stopped until showPendingPayment starts it.
        loadCardAnimation.cancelAnimation();

        // The balance line is written only when a "PBTC" wallet exists. Otherwise the layout's own
        // text stays.
        if (AppSession.getInstance().getWallet("PBTC") != null) {
            BigDecimal walletBalance = AppSession.getInstance().getWallet("PBTC").getBalance(this);
            // Grouping is in threes with two decimals; for example, 1234567.891 is shown as
            // "1,234,567.89".
            DecimalFormat df = new DecimalFormat("#,###,##0.00");
            String formattedBalance = df.format(walletBalance);
            walletBalanceText.setText("Wallet balance: " + formattedBalance + " PHP");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.cashOutUseCase != null) {
            // Disposing here stops any polling still running when the screen is destroyed.
            this.cashOutUseCase.dispose();
        }
    }

    /**
     * Because onResume sets up foreground dispatch with a single-top intent, tag discoveries reach
     * this instance here rather than opening a new one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closing without setResult means the caller receives a cancelled result.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            // Android requires foreground dispatch to be switched off before the activity leaves
            // the foreground, so it is undone here to match onResume.
            adapter.disableForegroundDispatch(this);
        }
    }

    public void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);

        // With no filters or tech lists passed below, every tag found while this screen is in
        // front is sent to this intent.
        Intent intent = new Intent(this, BeepTopUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        if (adapter != null) {
            adapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    /**
     * Switches from the amount form to the processing view, loops the animation, and moves the
     * step marker from choosing an amount to paying. It then polls the order until it succeeds or
     * fails.
     */
    public void showPendingPayment(String orderId) {
        orderInputView.setVisibility(View.GONE);
        pendingPaymentView.setVisibility(View.VISIBLE);

        loadCardAnimation.setVisibility(View.VISIBLE);
        loadCardAnimation.loop(true);
        loadCardAnimation.playAnimation();

        TextView chooseAmountLabel = (TextView) findViewById(R.id.chooseAmountLabel);
        ImageView chooseAmountIndicator = (ImageView) findViewById(R.id.chooseAmountIndicator);
        TextView payLabel = (TextView) findViewById(R.id.payLabel);
        ImageView payIndicator = (ImageView) findViewById(R.id.payIndicator);

        // The font weights mark the pay step as current and fade the choose-amount step.
        payLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        chooseAmountLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf"));

        chooseAmountIndicator.setVisibility(View.INVISIBLE);
        payIndicator.setVisibility(View.VISIBLE);

        // The order id must be set before execute, because the poller reads it.
        cashOutUseCase.orderId = orderId;
        // Polling runs on the io scheduler and the callbacks run on the main thread, so they can
        // update views directly.
        cashOutUseCase.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Pair>() {
            @Override
            public void onSuccess(Result.SuccessResult<Pair> result) {
                // The pair holds the payment id first and a success flag second.
                String beepPaymentId = (String) result.value.first;

                boolean isSuccessful = (boolean) result.value.second;

                // Only a true flag ends the flow; a false one leaves the screen unchanged.
                if (isSuccessful) {
                    // The poller is disposed before the result is returned so no further requests
                    // follow the finish.
                    cashOutUseCase.dispose();
                    loadCardAnimation.setProgress(0);
                    loadCardAnimation.cancelAnimation();
                    order.orderId = beepPaymentId;
                    order.setTestMode(true);
                    order.description = "pending";
                    Intent data = new Intent();
                    data.putExtra("beepTopUpOrder", order);
                    // The caller reads the completed order from the "beepTopUpOrder" extra on
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // On failure the animation is stopped and rewound, the processing text gives way
                // to the error text and a history hint, and a contact link is shown.
                loadCardAnimation.setProgress(0);
                loadCardAnimation.cancelAnimation();

                TextView errorText = (TextView) findViewById(R.id.errorText);
                TextView processingText = (TextView) findViewById(R.id.processingText);
                TextView subHeaderText = (TextView) findViewById(R.id.subHeaderText);
                TextView contactCoinsText = (TextView) findViewById(R.id.contactCoinsText);

                errorText.setVisibility(View.VISIBLE);
                processingText.setVisibility(View.GONE);
                subHeaderText.setText(getString(R.string.beep_check_history));

                contactCoinsText.setVisibility(View.VISIBLE);
                contactCoinsText.setOnClickListener(view -> {
                    // The report helper uses the token loader built in initListeners, and
                    // completion is handled by a callback bound to this activity.
                    ReportIssueHelper issueHelper = new ReportIssueHelper(BeepTopUpActivity.this, walletManager);
                    issueHelper.load("beep™", "", null, new BeepTopUpCallback(BeepTopUpActivity.this), null);
                });
            }
        });
    }
}
