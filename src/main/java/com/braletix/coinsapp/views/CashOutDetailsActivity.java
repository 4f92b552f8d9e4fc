/*
 * Hosts the screen where a user enters the details for a cash-out or bills-payment sell order
 * passed in through the launching Intent, and drives its submission and two-factor checks through
 * CashoutViewModel. initHook copies Intent extras into fields, initListeners builds and observes
 * the view model, and initViews creates the CashoutScreen view; onCreate then renders the order
 * and wires camera permission for barcode scanning. When the screen hands back filled fields
 * through showPaymentDetails, their values are written onto the order's outlet and submitOrder
 * asks the view model to complete auth. The state observer reacts to each CashoutEvent by swapping
 * progress dialogs, showing two-factor or error dialogs, logging analytics, and on success opening
 * TransactionDetailActivity and finishing.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashout.enter.details.CashOutEnterEnterDetailsViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;

import app.account.Order;
import app.mobile.core.account.AppSession;
import app.auth.AppConfig;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import fingerprint.cookie.ErrorLogger;
import app.auth.viewmodel.AuthState;
import app.ui.handlers.CashOutDetailsActionCallback;
import app.ui.handlers.CashOutDetailsCallback;
import app.ui.handlers.CashOutDetailsSimpleCallback;
import app.ui.handlers.CashOutDetailsStringCallback;
import app.core.main.handlers.CashOutTfaDismissCallback;
import app.cashout.fields.FormFieldHolder;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.cashout.presentation.CashoutScreen;
import app.cashout.presentation.CashoutScreen.CashoutScreenListener;
import app.cashout.presentation.CashoutViewModel;
import app.cashout.presentation.CashoutViewModel.CashoutEvent;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.tfa.TwoFactorDialogFragment;
import app.config.AppUtils;

import wallet.util.WalletUtils;

import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Receives the screen's user actions through CashoutScreenListener. The fields are public because
 * static helpers here, and callback classes such as CashOutDetailsCallback that take this activity
 * as an argument, read and replace them.
 */
public class CashOutDetailsActivity extends MessageActivity implements CashoutScreenListener {

    /**
     * Deserialized from the "sellOrder" extra and also handed to the view model through setOrder.
     * showPaymentDetails changes its outlet fields in place, and the success handler reads both
     * this field and viewModel.getSellOrder().
     */
    public Order sellOrder;
    public CashoutScreen viewUi;
    public CashoutViewModel viewModel;
    public AlertDialog alertDialog;
    /**
     * Read from the "mode" extra, defaulting to 0. Value 1 picks the send toolbar title in
     * onCreate, and value 3 picks the bills use-case label in submitOrder; it is also passed to
     * showCashoutOrder.
     */
    public int mode;
    public PermissionController permissionHelper;

    /**
     * When true, the error and TFA-failed branches leave the screen's loading state alone, and the
     * success branch rewrites the bank account and recipient phone fields onto the outlet.
     */
    public boolean isNationalQr;

    /**
     * The one tracked blocking dialog. Every branch that shows a new one first dismisses the
     * current one, so an older dialog is never left on screen without a reference.
     */
    public ProgressDialog progressDialog;

    /**
     * The current two-factor dialog. Each new prompt dismisses the previous one before replacing
     * this reference, and resendMfaCode rebinds its submit listener in place.
     */
    public TwoFactorDialogFragment mfaFragment;

    /**
     * Passed to both setOrder and showCashoutOrder; the activity itself never reads it otherwise.
     */
    public String payFromWallet;
    public String outletGroupName;
    public String outletGroupLogoUrl;


    @Override
    public void initHook() {

        // Missing extras give 0, null or false. trackOrderCreated, onCopy and showPaymentDetails
        // dereference sellOrder.outlet without checks, so this screen expects a non-null order
        // that has an outlet.
        this.mode = getIntent().getIntExtra("mode", 0);
        this.sellOrder = (Order) getIntent().getSerializableExtra("sellOrder");
        this.isNationalQr = getIntent().getBooleanExtra("isNationalQr", false);
        this.payFromWallet = getIntent().getStringExtra("payFromWallet");
        this.outletGroupName = getIntent().getStringExtra("outletGroupName");
        this.outletGroupLogoUrl = getIntent().getStringExtra("outletGroupLogoUrl");
    }


    @Override
    public void initListeners() {
        // Built through OutletViewModelFactory and scoped to this activity, so a configuration
        // change reuses the same instance. setOrder must run before any submission, because
        // completeAuth and getSellOrder work on the order set here.
        viewModel = ViewModelProviders.of(this, new OutletViewModelFactory(getApplication())).get(CashoutViewModel.class);
        viewModel.setOrder(sellOrder, payFromWallet);
        // Observed with this activity as lifecycle owner, so the observer follows the activity's
        // lifecycle. Each status maps to exactly one branch below, and statuses not listed are
        // ignored.
        viewModel.getState().observe(this, new Observer<AuthState>() {

            @Override
            public void onChanged(AuthState state) {

                // Success runs in a fixed order: dismiss the progress dialog, refresh config, send
                // the tracking events, open the detail screen, then finish.
                if (state.status == CashoutEvent.CASHOUT_SUCCESS) {

                    // The dialog is dismissed only while it is showing and the activity is not
                    // finishing. The same guard repeats in the other branches.
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    AppUtils.refreshConfig(CashOutDetailsActivity.this);
                    trackOrderCreated();

                    if(viewModel.getSellOrder() != null && viewModel.getSellOrder().outlet != null){

                        // Outlet ids that start with "bills_payment" log a "Bills_PUR" event with
                        // use case "bills", and all other outlets log "CashOut_PUR" with use case
                        // "cashout". Auto-sweep and easy-trip outlets use their own WalletUtils
                        // loggers instead. The branch is chosen from the view model's order, but
                        // the logged values come from sellOrder.
                        if (viewModel.getSellOrder().outlet.id.startsWith("bills_payment")) {

                            final Order order = sellOrder;
                            if (order != null && order.outlet != null) {
                                if (order.outlet.isAutoSweep()) {
                                    WalletUtils.logAutoSweepPurchase(CashOutDetailsActivity.this, order);
                                } else if (order.outlet.isEasyTrip()) {
                                    WalletUtils.logEasyTripPurchase(CashOutDetailsActivity.this, order);
                                } else {
                                    final AppEventsLogger client = AppEventsLogger.newLogger(CashOutDetailsActivity.this);
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("usecase", "bills");
                                    bundle.putString("amount", order.currencyAmount);
                                    bundle.putString("currency", order.currency);
                                    bundle.putString("outletName", order.outlet.name);
                                    bundle.putString("outletId", order.outlet.id);
                                    client.logEvent("Bills_PUR", bundle);
                                }
                            }

                        } else {
                            final Order order = sellOrder;
                            if (order != null && order.outlet != null) {
                                if (order.outlet.isAutoSweep()) {
                                    WalletUtils.logAutoSweepPurchase(CashOutDetailsActivity.this, order);
                                } else if (order.outlet.isEasyTrip()) {
                                    WalletUtils.logEasyTripPurchase(CashOutDetailsActivity.this, order);
                                } else {
                                final AppEventsLogger client = AppEventsLogger.newLogger(CashOutDetailsActivity.this);
                                final Bundle bundle = new Bundle();
                                bundle.putString("usecase", "cashout");
                                bundle.putString("amount", order.currencyAmount);
                                bundle.putString("currency", order.currency);
                                bundle.putString("outletName", order.outlet.name);
                                bundle.putString("outletId", order.outlet.id);
                                client.logEvent("CashOut_PUR", bundle);
                                }
                            }
                        }

                    }

                    // Only the bank account number and recipient phone number are touched, and
                    // each only when the outlet's field map already has that key.
                    if(isNationalQr){

                        if(sellOrder.outlet.fields.containsKey("bank_account_number")){
                            String bankAccountNumber = sellOrder.outlet.fields.get("bank_account_number").value;
                            sellOrder.outlet.setFieldValue("bank_account_number",bankAccountNumber);
                        }

                        if(sellOrder.outlet.fields.containsKey("recipient_phone_number")){
                            String recipientPhoneNumber = sellOrder.outlet.fields.get("recipient_phone_number").value;
                            sellOrder.outlet.setFieldValue("recipient_phone_number",recipientPhoneNumber);
                        }

                    }

                    // Picks the label that TransactionDetailActivity is launched with. Bills
                    // payments get "bills" and set RESULT_OK. The outlet equal to
                    // withdrawalTypes[0] gets its own label, special outlets get "remit", and the
                    // rest get "cashout". Only the bills path sets a result.
                    if (viewModel.getSellOrder().isBillsPayment()) {
                        TransactionDetailActivity.launchForSellOrder(CashOutDetailsActivity.this,
                                viewModel.getSellOrder(), "bills", false, false);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        setResult(RESULT_OK, null);
                    } else {
                        // The outlet id is compared by exact equality with the first entry of
                        // TransactionDetailActivity.withdrawalTypes.
                        if (viewModel.getSellOrder().outlet.id.equals(TransactionDetailActivity.withdrawalTypes[0])) {
                            TransactionDetailActivity.launchForSellOrder(CashOutDetailsActivity.this,
                                    viewModel.getSellOrder(), "mlhuillier", false, false);
                        } else if (viewModel.getSellOrder().outlet.isSpecialOutlet()) {
                            TransactionDetailActivity.launchForSellOrder(CashOutDetailsActivity.this,
                                    viewModel.getSellOrder(), "remit", false, false);
                        } else {
                            TransactionDetailActivity.launchForSellOrder(CashOutDetailsActivity.this,
                                    viewModel.getSellOrder(), "cashout", false, false);
                        }
                    }
                    // The form closes once the detail screen opens, so going back does not return
                    // to an order that was already paid.
                    finish();
                } else if (state.status == CashoutEvent.CASHOUT_ERROR) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Errors that carry a "field" extra are sorted first. The four verification
                    // fields, for example "selfie_verification_required", open the verify dialog,
                    // and "activity_limit_exceeded" opens the limit dialog. Neither of these two
                    // paths hides the screen's loading state. Any other field value hides loading
                    // and shows the retry dialog.
                    if (state.extras.containsKey("field")) {
                        String field = (String) state.extras.get("field");
                        if (field.equals("identity_verification_required") || field.equals("selfie_verification_required") ||
                                field.equals("verification_approval_required") || field.equals("address_verification_required")) {
                            showVerificationDialog(state.message);

                        } else if (field.equals("activity_limit_exceeded")) {
                            showActivityLimitDialog(state.message);

                        } else {
                            if (!isNationalQr) {
                                viewUi.hideLoading();
                            }

                            showErrorDialog(state.message);
                        }
                    } else {
                        // An empty or missing message still reaches showErrorDialog, which then
                        // shows its generic connectivity text instead of "Error: ...".
                        if (!TextUtils.isEmpty(state.message)) {
                            if (!isNationalQr) {
                                viewUi.hideLoading();
                            }

                            showErrorDialog(state.message);
                        } else {
                            if (!isNationalQr) {
                                viewUi.hideLoading();
                            }

                            showErrorDialog(state.message);
                        }

                    }

                } else if (state.status == CashoutEvent.TFA_REQUEST_CODE_FAILED) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (!isNationalQr) {
                        viewUi.hideLoading();
                    }

                    showErrorDialog(state.message);

                } else if (state.status == CashoutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA) {

                    // A stale two-factor state shows the security logout message and then ends the
                    // session through AppSession.logout.
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    viewUi.showErrorMessage(getString(R.string.security_logout));
                    AppSession.getInstance().logout(CashOutDetailsActivity.this);

                } else if (state.status == CashoutEvent.TFA_FAILED) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (!isNationalQr) {
                        viewUi.hideLoading();
                    }

                    showTfaFailedDialog(state.message);

                } else if (state.status == CashoutEvent.TFA_AUTH_REQUIRED) {

                    // The app, email and sms prompts go through showMfaDialog, which binds no
                    // submit listener. TFA_MFA_REQUIRED below builds its dialog from the event
                    // extras instead.
                    showMfaDialog(CashOutDetailsActivity.this, "app_auth");

                } else if (state.status == CashoutEvent.TFA_EMAIL_REQUIRED) {

                    showMfaDialog(CashOutDetailsActivity.this, "email");

                } else if (state.status == CashoutEvent.TFA_SMS_REQUIRED) {

                    showMfaDialog(CashOutDetailsActivity.this, "sms");

                } else if (state.status == CashoutEvent.TFA_MFA_REQUIRED) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The contract id from the extras is bound into CashOutDetailsCallback, so the
                    // code the user submits is tied to this contract. The message is shown inside
                    // the dialog.
                    String contractId = (String) state.extras.get("contract_id");
                    String tfaType = (String) state.extras.get("tfa_type");
                    String message = (String) state.extras.get("message");

                    // Only a visible previous dialog is dismissed here before it is replaced.
                    // showMfaDialog dismisses without checking visibility.
                    if (mfaFragment != null && mfaFragment.isVisible()) {
                        mfaFragment.dismiss();
                    }

                    mfaFragment = TwoFactorDialogFragment.createWithMessage(tfaType, message);
                    mfaFragment.setDismissListener(new CashOutDetailsActionCallback(CashOutDetailsActivity.this));
                    mfaFragment.setResultListener(new CashOutDetailsStringCallback(CashOutDetailsActivity.this));
                    mfaFragment.setSubmitListener(new CashOutDetailsCallback(CashOutDetailsActivity.this, contractId));
                    mfaFragment.show(getSupportFragmentManager(), "dialog-mfa");

                } else if (state.status == CashoutEvent.TFA_MFA_CODE_RESENT) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    String contractId = (String) state.extras.get("contract_id");
                    String tfaType = (String) state.extras.get("tfa_type");
                    String message = (String) state.extras.get("message");

                    // A resent code opens no new dialog. It only rebinds the open dialog's submit
                    // listener to the contract id from this event.
                    resendMfaCode(contractId);

                } else if (state.status == CashoutEvent.TFA_LOADING) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The two loading statuses differ only in the text shown. Each replaces any
                    // progress dialog that is already showing.
                    progressDialog = ProgressDialog.show(CashOutDetailsActivity.this, null, "Loading...");

                } else if (state.status == CashoutEvent.CASHOUT_LOADING) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(CashOutDetailsActivity.this, null, "Sending payment...");

                } else if (state.status == CashoutEvent.TFA_SUCCESS) {

                    // After two-factor succeeds, the order is submitted again. That logs the
                    // initiated-checkout event again and calls completeAuth.
                    retrySubmitOrder(CashOutDetailsActivity.this);
                }
            }
        });
    }

    @Override
    public void initViews() {
        // The screen view is built from the presenter's card factory owner and inflater and then
        // made the content view. onCreate reads viewUi, so this must run before onCreate uses it.
        CardFactory factory = getPresenter().getCardFactory();
        viewUi = new CashOutEnterEnterDetailsViewUiImpl(factory.owner, factory.inflater, null);
        setContentView(viewUi.getView());
    }

    /**
     * Request code 1 is the value onActivityResult matches to read the scanned barcode text.
     */
    public final void openBarcodeScanner() {
        final Intent intent = new Intent(this, ScanBarcodeActivity.class);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Sends one analytics track call with region, outlet, currency, amount and order id, then
     * several app events built from the same order. Only sellOrder is read here, not the view
     * model's copy.
     */
    public final void trackOrderCreated() {

        final Analytics tracker = Analytics.with(this);
        final Properties params = new Properties();
        final String region = AppConfig.getInstance().getCountryCode(this);
        params.put("region", region);
        final String outletType = sellOrder.outlet.categoryId;
        params.put("outlet_type", outletType);
        final String outletId = sellOrder.outlet.id;
        params.put("outlet_id", outletId);
        final String orderCurrency = sellOrder.currency;
        params.put("currency", orderCurrency);
        final String orderAmount = sellOrder.currencyAmount;
        params.put("amount", orderAmount);
        final String orderId = sellOrder.orderId;
        params.put("order_id", orderId);
        tracker.track("Cash Out Sell Order Created and Paid", params, null);

        final Bundle bundle = new Bundle();
        bundle.putString("Amount", sellOrder.currencyAmount);
        bundle.putString("Currency", sellOrder.currency);
        bundle.putString("Outlet ID", sellOrder.outlet.categoryId);
        final AppEventsLogger client = AppEventsLogger.newLogger(this);
        client.logEvent("Sell Order Created", bundle);

        final Bundle facebookBundle = new Bundle();
        facebookBundle.putString("fb_content_type", "sell_order");
        facebookBundle.putString("fb_content_id", sellOrder.outlet.categoryId);
        facebookBundle.putString("fb_num_items", "1");
        facebookBundle.putString("fb_currency", sellOrder.currency);
        // The amount string is parsed to a double for the event value, for example "1500.00" gives
        // 1500.0. The checkout and purchase events are logged together, with the same amount.
        final double value = Double.parseDouble(sellOrder.currencyAmount);
        client.logEvent("fb_mobile_initiated_checkout", value, facebookBundle);

        final Bundle purchaseBundle = new Bundle();
        purchaseBundle.putString("fb_content_type", "sell_order");
        purchaseBundle.putString("fb_content_id", sellOrder.outlet.categoryId);
        purchaseBundle.putString("fb_num_items", "1");
        purchaseBundle.putString("fb_currency", sellOrder.currency);
        final double purchaseValue = Double.parseDouble(sellOrder.currencyAmount);
        client.logEvent("fb_mobile_purchase", purchaseValue, purchaseBundle);

        // logPurchase needs a BigDecimal and an ISO 4217 Currency. A non-numeric amount, or a code
        // such as "BTC" that Currency.getInstance rejects, throws here; the exception is logged
        // and the rest of the success flow goes on.
        try {
            final BigDecimal purchaseAmount = new BigDecimal(sellOrder.currencyAmount);
            final Currency currency = Currency.getInstance(sellOrder.currency);
            client.logPurchase(purchaseAmount, currency, purchaseBundle);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * A static entry point used by the error dialog's retry button and by the TFA_SUCCESS branch.
     */
    public static void retrySubmitOrder(final CashOutDetailsActivity activity) {
        activity.submitOrder();
    }

    /**
     * Logs an initiated-checkout event and then calls completeAuth with two nulls. The state
     * changes that follow are handled by the observer in initListeners.
     */
    public final void submitOrder() {

        // mode 3 is the bills payment flow
        if(mode == 3){
            // This use-case label depends on mode, while the purchase event in the success branch
            // is labelled by outlet id prefix. Both branches send the same fields and differ only
            // in the label and event name ("Bills_IC" versus "CashOut_IC").
            final Order order = viewModel.getSellOrder();

            if (order != null && order.outlet != null) {
                if (order.outlet.isAutoSweep()) {
                    WalletUtils.logAutoSweepIc(CashOutDetailsActivity.this, order);
                } else if (order.outlet.isEasyTrip()) {
                    WalletUtils.logEasyTripIc(CashOutDetailsActivity.this, order);
                } else {
                    final AppEventsLogger client = AppEventsLogger.newLogger(CashOutDetailsActivity.this);
                    final Bundle bundle = new Bundle();
                    bundle.putString("usecase", "bills");
                    bundle.putString("amount", order.currencyAmount);
                    bundle.putString("currency", order.currency);
                    bundle.putString("outletName", order.outlet.name);
                    bundle.putString("outletId", order.outlet.id);
                    client.logEvent("Bills_IC", bundle);
                }
            }

        } else {
            final Order order = viewModel.getSellOrder();
            if (order != null && order.outlet != null) {
                if (order.outlet.isAutoSweep()) {
                    WalletUtils.logAutoSweepIc(CashOutDetailsActivity.this, order);
                } else if (order.outlet.isEasyTrip()) {
                    WalletUtils.logEasyTripIc(CashOutDetailsActivity.this, order);
                } else {
                    final AppEventsLogger client = AppEventsLogger.newLogger(CashOutDetailsActivity.this);
                    final Bundle bundle = new Bundle();
                    bundle.putString("usecase", "cashout");
                    bundle.putString("amount", order.currencyAmount);
                    bundle.putString("currency", order.currency);
                    bundle.putString("outletName", order.outlet.name);
                    bundle.putString("outletId", order.outlet.id);
                    client.logEvent("CashOut_IC", bundle);
                }
            }
        }

        this.viewModel.completeAuth(null, null);
    }


    @Override
    public void onBack() {
        // Collects the stored profile and passes it to the screen's two-factor challenge. Spaces
        // are removed from the phone number, for example "+63 912 345 6789" becomes
        // "+639123456789"; a null or empty number is passed through unchanged.
        String firstName = AppSession.getInstance().getFirstName(this);
        String lastName = AppSession.getInstance().getLastName(this);
        String mobileNumber = AppSession.getInstance().getPhone(this);
        final String email = AppSession.getInstance().getStoredEmail(this);

        if (!TextUtils.isEmpty(mobileNumber)) {
            mobileNumber = mobileNumber.replaceAll(" ", "");
        }

        viewUi.showTfaChallenge(firstName, lastName, mobileNumber, email);
    }

    @Override
    public void onClose() {
        // Puts back the enter-details title when the screen reports it was closed.
        setToolbarTitle(getString(R.string.cashout_enter_details));
    }

    @Override
    public void onContinue() {
        // The screen's continue action only clears its loading state here.
        viewUi.hideLoading();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A touch-down outside the focused text field clears its focus and hides the keyboard. The
        // field's visible rect is tested against the raw touch point. The event always goes on to
        // super, so the tap still reaches whatever it landed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCopy() {

        // The outlet's lastUpdated value is what the screen shows as the expiration.
        viewUi.showExpiration(sellOrder.outlet.lastUpdated);
    }

    @Override
    public void onRefresh() {
        setToolbarTitle(getString(R.string.cashout_confirm_payment));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1, the barcode scanner, is handled. The
        // "barcode_text" extra goes to showRedirect. Results for the verification screen, started
        // with code 0, are ignored here.
        if (resultCode == RESULT_OK && requestCode == 1) {
            final String imageText = data.getStringExtra("barcode_text");
            viewUi.showRedirect(imageText);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the platform slide animations for the exit, matching the toolbar home button.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The fields set in initHook and the viewUi set in initViews are read right after
        // super.onCreate, so both must already be set by then.
        super.onCreate(savedInstanceState);

        final Analytics tracker = Analytics.with(this);
        tracker.screen(null, "CashOutDetailsActivity", null, null);

        final String cashOutDefaultTitle = getResources().getString(R.string.cashout_enter_details);
        // mode 1 is the send flow
        setToolbarTitle(this.mode == 1 ? getResources().getString(R.string.cashout_options_title_send) : cashOutDefaultTitle);

        // Renders the order with every value taken from the Intent, including mode and
        // isNationalQr, which change what the screen shows.
        viewUi.showCashoutOrder(this.sellOrder, this.mode, this.payFromWallet,
                this.outletGroupName, this.outletGroupLogoUrl, this.isNationalQr);

        // Camera access for barcode scanning is gated here. The state comes from WalletUtils,
        // requests use request code 2 (matched in onRequestPermissionsResult), and a grant opens
        // the scanner.
        this.permissionHelper = new PermissionController(new CameraPermissionRationale(viewUi.getView()), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) CashOutDetailsActivity.this);
            }

            @Override
            public void onGranted() {
                onCameraPermissionGranted(CashOutDetailsActivity.this);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(CashOutDetailsActivity.this, 2);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // For code 2 the controller re-checks the permission through ensureGranted rather than
        // reading grantResults; other request codes are ignored.
        switch (requestCode) {
            case 2: {
                this.permissionHelper.ensureGranted();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final PermissionController controller = this.permissionHelper;
        // The controller is added as a listener in onStart and removed in onStop, so it only hears
        // permission changes while the activity is visible.
        controller.permissions.addListener(controller);
    }

    @Override
    public void onStop() {
        super.onStop();
        final PermissionController controller = this.permissionHelper;
        controller.permissions.removeListener(controller);
    }

    @Override
    public void onShare() {

        // Records the barcode-icon tap, then starts the permission check, which opens the scanner
        // once access is granted.
        Analytics tracker = Analytics.with(this);
        tracker.track("Bills_User Clicks Barcode Icon", null, null);

        permissionHelper.checkPermission();
    }

    /**
     * Offers a route out of the activity limit. The positive button opens VerificationActivity
     * with the session pin under request code 0, which onActivityResult ignores. The button
     * handlers dismiss through the alertDialog field, which each new dialog overwrites.
     */
    public final void showActivityLimitDialog(String text) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                Intent intent = new Intent(CashOutDetailsActivity.this, VerificationActivity.class);
                String pin = AppSession.getInstance().pin;
                intent.putExtra("pin", pin);
                startActivityForResult(intent, 0);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel_lower, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgInterface, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialogBuilder.setMessage(text);

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Built the same way as the activity-limit dialog, but with a verify label; it also opens
     * VerificationActivity with the session pin.
     */
    public final void showVerificationDialog(String text) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                Intent intent = new Intent(CashOutDetailsActivity.this, VerificationActivity.class);
                String pin = AppSession.getInstance().pin;
                intent.putExtra("pin", pin);
                startActivityForResult(intent, 0);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel_lower, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgInterface, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialogBuilder.setMessage(text);

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the TFA failure message with a single OK button that only closes the dialog.
     */
    public final void showTfaFailedDialog(final String text) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                alertDialog.dismiss();
            }
        });
        alertDialogBuilder.setMessage(text);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * "Try again" cancels the dialog and calls submitOrder again, which logs a new
     * initiated-checkout event and calls completeAuth again.
     */
    public final void showErrorDialog(final String text) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
        alertDialogBuilder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                retrySubmitOrder(CashOutDetailsActivity.this);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel_lower, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgInterface, int which) {
                alertDialog.dismiss();
            }
        });

        // A null or whitespace-only message falls back to the connectivity text; anything else is
        // prefixed, so "Insufficient balance" shows as "Error: Insufficient balance".
        if ((text == null) || text.trim().equals("")) {
            alertDialogBuilder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
        } else {
            alertDialogBuilder.setMessage("Error: " + text);
        }

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * A static bridge from the permission handler's onGranted to openBarcodeScanner.
     */
    public static void onCameraPermissionGranted(final CashOutDetailsActivity activity) {
        activity.openBarcodeScanner();
    }

    /**
     * Does nothing if no two-factor dialog has been created yet.
     */
    public final void resendMfaCode(String contractId) {
        if (mfaFragment != null) {
            mfaFragment.setSubmitListener(new CashOutDetailsCallback(this, contractId));
        }
    }

    /**
     * Dismisses any existing two-factor dialog without checking visibility, and any showing
     * progress dialog, then opens a prompt for the given type. Unlike the TFA_MFA_REQUIRED branch,
     * no submit listener or contract id is bound, only result and dismiss callbacks.
     */
    public static void showMfaDialog(final CashOutDetailsActivity activity, final String tfaType) {
        if (activity.mfaFragment != null) {
            activity.mfaFragment.dismiss();
        }

        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        activity.mfaFragment = TwoFactorDialogFragment.createWithType(tfaType);
        activity.mfaFragment.setResultListener(new CashOutDetailsSimpleCallback(activity));
        activity.mfaFragment.setDismissListener(new CashOutTfaDismissCallback(activity));
        activity.mfaFragment.show(activity.getSupportFragmentManager(), "Enter 2 Factor");
    }

    @Override
    public void showPaymentDetails(Map<String, FormFieldHolder> fieldsMap, Map<String, FormFieldHolder> optionalFieldsMap, Map<String, String> valueMap) {

        // Bills payments log a page-view event with the outlet id as category; other orders send a
        // "Cash Out Enter Details" track call with outlet id and amount.
        if (sellOrder.isBillsPayment()) {
            WalletUtils.logEvent(this, "User Views Pay Bills", new Pair<String, String>("action", "User Pays Bill"),
                    new Pair<String, String>("category", sellOrder.outlet.id));
        } else {
            final Analytics tracker = Analytics.with(this);
            final Properties params = new Properties();
            final String outletId = sellOrder.outlet.id;
            params.put("outlet_id", outletId);
            final String orderAmount = sellOrder.currencyAmount;
            params.put("amount", orderAmount);
            tracker.track("Cash Out Enter Details", params, null);
        }

        // Every required field is written, even an empty one. Optional fields are written only
        // when their value is non-empty. valueMap is written last, so it wins on a shared key: if
        // fieldsMap has "a" set to "x" and valueMap has "a" set to "y", the outlet keeps "y".
        for (final String key : fieldsMap.keySet()) {
            sellOrder.outlet.setFieldValue(key, fieldsMap.get(key).getValue());
        }

        for (final String key : optionalFieldsMap.keySet()) {
            if (!TextUtils.isEmpty(optionalFieldsMap.get(key).getValue())) {
                sellOrder.outlet.setFieldValue(key, optionalFieldsMap.get(key).getValue());
            }
        }

        for (final String key : valueMap.keySet()) {
            sellOrder.outlet.setFieldValue(key, valueMap.get(key));
        }

        // The order is submitted only after all values are on the outlet.
        submitOrder();
    }
}
