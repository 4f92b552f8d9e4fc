/*
 * Screen where the user enters or confirms a cash-out amount for an outlet group passed in the
 * launching intent. initListeners reads the intent extras, configures and initializes a
 * CashoutEnterAmountViewModel, and subscribes to its LiveData streams, which push details,
 * per-outlet amounts, the receivable amount, the selected wallet, limit checks and a status to the
 * CashoutEnterAmountView. View callbacks such as wallet change, dismissal and outlet selection
 * first check the typed amount against the outlet's limits, then ask the view model to refresh
 * amounts or validate limits. A VALIDATE_LIMITS_SUCCESS status opens CashOutDetailsActivity, and
 * an OK result from it finishes this screen with RESULT_OK too.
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
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import app.account.Order;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.model.outlet.Outlet;
import app.auth.DevicePrefs;
import app.pricing.PriceInfo;
import app.ui.base.MessageActivity;
import app.auth.viewmodel.AuthState;
import app.ui.card.CardFactory;
import app.limits.dialog.UpgradeLimitsDialog;
import app.cashout.enteramount.CashoutDetails;
import app.cashout.enteramount.CashoutEnterAmountView;
import app.cashout.enteramount.CashoutEnterAmountViewModel;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.AmountValidator;
import app.navigation.SessionAwareNavigator;
import app.config.AppUtils;

import com.braletix.coinsapp.services.cashout.enter.amount.CashOutEnterEnterAmountViewUiImpl;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;

import wallet.util.WalletUtils;

import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class CashOutAmountActivity extends MessageActivity implements CashoutEnterAmountView.Listener {

    /**
     * Built in initViews; every observer and view callback below writes to it, so it must exist
     * before onCreate's body runs.
     */
    public CashoutEnterAmountView enterAmountView;

    /**
     * Null until showProgressDialog first runs; dismissed only in the VALIDATE_LIMITS success and
     * error branches, and only while it is showing and the activity is not finishing.
     */
    public ProgressDialog progressDialog;

    public CashoutEnterAmountViewModel viewModel;

    /**
     * Starts as the "amountString" intent extra, which onCreate uses to lock the field;
     * validateAmount later overwrites it with the current input text.
     */
    public String amountString;
    /**
     * Kept in a field so the Retry and Cancel handlers of showErrorDialog can cancel the dialog
     * they belong to.
     */
    public AlertDialog errorDialog;
    /**
     * From the "mode" extra, 0 by default; passed to the view and to CashOutDetailsActivity, and
     * the value 3 skips the unverified-account dialog in onDismissed.
     */
    public int mode;

    @Override
    public void initViews() {

        CardFactory cardFactory = getPresenter().getCardFactory();
        // The presenter's card factory supplies the owner and inflater; onCreate reads
        // enterAmountView right after super.onCreate, and it is assigned only here.
        enterAmountView = new CashOutEnterEnterAmountViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
        setContentView(enterAmountView.getRootView());
    }

    @Override
    public void initListeners() {
        mode = getIntent().getIntExtra("mode", 0);
        // outletGroup is read with no null check just below, so the "outlet_group" extra must be
        // present.
        OutletGroup outletGroup = (OutletGroup) getIntent().getSerializableExtra("outlet_group");
        boolean isFavorite = getIntent().getBooleanExtra("isFavorite", false);
        boolean isNationalQr = getIntent().getBooleanExtra("isNationalQr", false);
        String favoriteSellOrderId = getIntent().getStringExtra("favoriteSellOrderId");
        amountString = getIntent().getStringExtra("amountString");

        // Only these two group keys log an app event; any other group logs nothing here.
        if (outletGroup.key.equals("bills_payment_bayad_travel_easytrip")) {
            AppEventsLogger analyticsClient = AppEventsLogger.newLogger(this);
            Bundle params = new Bundle();
            params.putString("usecase", "easytrip");
            analyticsClient.logEvent("ETrip_VC", params);
        } else if (outletGroup.key.equals("cashout_travel_autosweep")) {
            AppEventsLogger analyticsClient = AppEventsLogger.newLogger(this);
            Bundle params = new Bundle();
            params.putString("usecase", "autosweep");
            analyticsClient.logEvent("ASweep_VC", params);
        }

        OutletViewModelFactory viewModelFactory = new OutletViewModelFactory(getApplication());
        // Scoped to this activity through ViewModelProviders, so observers registered below all
        // watch the same view model instance.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(CashoutEnterAmountViewModel.class);
        WalletUtils.reportMessage("CashOutAmountActivity: CashOutAmountActivity.outletGroup: " + outletGroup.name + " State: " + viewModel.getState().getValue() );
        // The group config is set before initialize(); initialize() is called again on Retry,
        // after wallet creation and after result code 2, and reuses this config.
        viewModel.setOutletGroupConfig(outletGroup, isFavorite, favoriteSellOrderId, isNationalQr);
        viewModel.initialize();

        viewModel.getDetailsLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {

                CashoutDetails cashoutDetails = (CashoutDetails) o;
                enterAmountView.showDetails(viewModel.getSelectedOutletGroup(), cashoutDetails, mode);
                // Loading is on only when more than one wallet is returned: 2 wallets gives true,
                // 1 gives false.
                enterAmountView.setLoading(cashoutDetails.getWallets().size() >1);
                enterAmountView.showKeyboard();
            }
        });

        viewModel.getAmountsPerOutletLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Map amounts = (Map) o;

                // The insufficient-funds check runs only for a numeric prefilled amount and only
                // when a sell order exists; otherwise just the amounts are shown.
                if (AppUtils.isNumeric(amountString)) {

                    BigDecimal requestedAmount = new BigDecimal(amountString);
                    Order order = viewModel.getSellOrder();
                    if (order != null) {
                        // Within balance clears any shown error; otherwise the message states the
                        // amount plus fee as the minimum needed.
                        if (viewModel.isWithinBalance(requestedAmount)) {
                            enterAmountView.clearInput();
                        } else {
                            // The order's balance is used as the fee and a null balance counts as
                            // zero. Example: requested 1000 with fee 15 gives min 1015, and the
                            // message with fee is chosen; fee 0 picks the no-fee message with min
                            // equal to the request.
                            BigDecimal feeAmount = order.balance;
                            if (feeAmount == null) {
                                feeAmount = BigDecimal.ZERO;
                            }
                            String currency = order.currency;
                            String min = AppUtils.formatAmount(requestedAmount.add(feeAmount), currency);
                            String requested = AppUtils.formatAmount(requestedAmount, currency);
                            String fee = AppUtils.formatAmount(feeAmount, currency);

                            String errorMessage;
                            if (feeAmount.compareTo(BigDecimal.ZERO) == 0) {
                                errorMessage = getString(R.string.cash_out_amount_error_insufficient_funds_no_fee, min, currency);
                            } else {
                                errorMessage = getString(R.string.cash_out_amount_error_insufficient_funds, min, requested, fee, currency);
                            }
                            enterAmountView.showAmountError(errorMessage);
                            // On insufficient funds the receivable is reset to zero so a stale
                            // value is not left showing.
                            enterAmountView.showReceivable(BigDecimal.ZERO, viewModel.getCurrencySymbol());
                        }
                    }
                }
                // Reached on every emission, whether or not an error was shown above.
                enterAmountView.showAmounts(amounts, viewModel.getCurrencySymbol(), mode);
            }
        });

        viewModel.getReceivableAmountLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                BigDecimal receiveAmount = (BigDecimal) o;
                // A null receivable is ignored, so the last shown value stays.
                if (receiveAmount != null) {
                    enterAmountView.showReceivable(receiveAmount, viewModel.getCurrencySymbol());
                }
            }
        });

        viewModel.getSelectedWalletLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Wallet w = (Wallet) o;
                enterAmountView.showWallet(w);
            }
        });

        viewModel.getLimitValidationLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                CashoutEnterAmountViewModel.LimitValidation limitValidation = (CashoutEnterAmountViewModel.LimitValidation) o;
                // Each emission opens an upgrade-limits dialog built from the price info, amount
                // and level it carries.
                displayUpgradeLimitsFragment(limitValidation.priceInfo, limitValidation.amount, limitValidation.type);
            }
        });

        viewModel.getState().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // Two separate if-chains run on each emission: the first handles init and wallet
                // creation states, the second the amount-validation and limit-check states.
                AuthState model = (AuthState) o;
                // Initialization and wallet creation states.
                if (model.status == CashoutEnterAmountViewModel.ViewState.INIT_LOADING) {
                    enterAmountView.setSubmitEnabled(true);
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.INIT_SUCCESS) {
                    WalletUtils.reportMessage("CashOutAmountActivity: CashOutAmountActivity.INIT_SUCCESS");
                    enterAmountView.setSubmitEnabled(false);
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.INIT_ERROR) {
                    WalletUtils.reportMessage("CashOutAmountActivity: CashOutAmountActivity.INIT_ERROR");
                    enterAmountView.setSubmitEnabled(false);
                    showErrorDialog(model.message);

                } else if (model.status == CashoutEnterAmountViewModel.ViewState.INIT_ERROR_NO_WALLET) {
                    WalletUtils.reportMessage("CashOutAmountActivity: CashOutAmountActivity.INIT_ERROR_NO_WALLET: " + model.detail);
                    // The status detail carries the code of the missing wallet; a non-empty code
                    // starts wallet creation, whose progress comes back as CREATE_WALLET_*
                    // statuses.
                    String walletCode = model.detail;
                    enterAmountView.setSubmitEnabled(false);
                    if (!TextUtils.isEmpty(walletCode)) {
                        viewModel.createWallet(walletCode);
                    } else {
                        enterAmountView.showMessage("Invalid wallet code");
                    }
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.CREATE_WALLET_LOADING) {
                    enterAmountView.setSubmitEnabled(true);
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.CREATE_WALLET_SUCCESS) {
                    enterAmountView.setSubmitEnabled(false);
                    // Once the wallet exists, the screen is initialized again so details and
                    // amounts reload with it.
                    viewModel.initialize();
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.CREATE_WALLET_ERROR) {
                    enterAmountView.setSubmitEnabled(false);
                    // For CREATE_WALLET_ERROR, model.detail must be non-null because equals is
                    // called on it.
                    if (model.detail.equals("account_not_allowed")) {
                        // This detail value opens the crypto-wallet variant of the upgrade dialog
                        // instead of a plain message.
                        showUpgradeLimitsFragment();
                    } else {
                        enterAmountView.showMessage(model.message);
                    }
                }

                // Show progress dialog if view state is loading. Otherwise, dismiss progress dialog.
                if (model.status == CashoutEnterAmountViewModel.ViewState.FIELD_AMOUNT_VALIDATION_SUCCESS) {
                    enterAmountView.clearInput();
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.FIELD_AMOUNT_VALIDATION_ERROR) {
                    enterAmountView.showAmountError(model.message);
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_LOADING) {
                    showProgressDialog();
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_SUCCESS) {
                    // The details screen is launched first, then the progress dialog is dismissed
                    // if still showing.
                    openCashOutDetails();
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                } else if (model.status == CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_ERROR) {
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // super.onCreate runs first; enterAmountView is used right after it and is assigned only
        // in initViews.
        setToolbarTitle(getResources().getString(R.string.cashout_enter_amount));

        com.segment.analytics.Analytics.with(this).screen(null, "CashOutAmountActivity", null, null);

        // The wallet option follows the device preference stored for the current user id.
        enterAmountView.setWalletEnabled(DevicePrefs.isWalletBalanceShown(this, AppSession.getInstance().getUserId(this)));


        // A prefilled amount is shown read-only, labelled as the requested amount for national QR;
        // with none, the field shows "0" and stays editable.
        if (!TextUtils.isEmpty(amountString)) {
            boolean isNationalQr = getIntent().getBooleanExtra("isNationalQr", false);
            if (isNationalQr) {
                enterAmountView.showReference("Requested amount");
            }

            enterAmountView.showCurrency(amountString);
            enterAmountView.setEditable(false);
        } else {
            enterAmountView.showCurrency("0");
            enterAmountView.setEditable(true);
        }
    }

    public final void openCashOutDetails() {

        // The 1 passed here is the request code that onActivityResult handles by finishing this
        // screen on an OK result.
        SessionAwareNavigator navigator = new SessionAwareNavigator(this, 1);

        String outletGroupName = viewModel.getSelectedOutletGroup().name;
        // The extra named outletGroupLogoUrl is filled with the group's displayName.
        String outletGroupLogoUrl = viewModel.getSelectedOutletGroup().displayName;
        Order sellOrder = viewModel.getSellOrder();

        String payFromWallet = viewModel.getSelectedWalletCode();
        // Here the national QR flag comes from the view model's isBankCodeRequired, not from the
        // intent extra read earlier.
        boolean isNationalQr = viewModel.isBankCodeRequired();

        navigator.animate = false;
        Activity activity = navigator.activity;
        Intent intent = new Intent(activity, CashOutDetailsActivity.class);
        // The session pin is forwarded along with the order, mode and chosen wallet code.
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("outletGroupName", outletGroupName);
        intent.putExtra("outletGroupLogoUrl", outletGroupLogoUrl);
        intent.putExtra("sellOrder", sellOrder);
        intent.putExtra("mode", mode);
        intent.putExtra("payFromWallet", payFromWallet);
        intent.putExtra("isNationalQr", isNationalQr);
        navigator.launch(intent);
    }




    @Override
    public void onConfirmChanged(boolean isConfirmed) {
        enterAmountView.setWalletEnabled(isConfirmed);
    }

    @Override
    public void onNextClicked() {

        // Opens UpdatePhoneActivity with the session pin; no result is expected back.
        Intent tipRecipientIntent = new Intent(this, UpdatePhoneActivity.class);
        tipRecipientIntent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(tipRecipientIntent);
    }

    @Override
    public void onSubmitClicked() {
    }

    @Override
    public void onDismissed() {
        // Logs the event with the outlet id, or an empty string when no outlet is set, and the
        // view model's rate as the amount, before resetting the view and validating.
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
        Properties eventParams = new Properties();
        String outletId = viewModel.getOutlet() != null ? viewModel.getOutlet().id: "";
        eventParams.put("outlet_id", outletId);
        BigDecimal amountNum = viewModel.getRate();
        eventParams.put("amount", amountNum);

        tracker.track("Cash Out Enter Amount", eventParams, null);
        enterAmountView.clearInput();
        enterAmountView.clearAmount();
        enterAmountView.navigateNext();

        Order selectedOrder = viewModel.getSellOrder();
        // getSellOrder() must be non-null here, since its outlet is read directly.
        if (validateAmount(selectedOrder.outlet)) {
            // validateAmount has just returned true, so the text is non-empty and parsable; it is
            // parsed twice, once for the refresh and once for the checks below.
            viewModel.refreshAmounts(new BigDecimal(enterAmountView.getAmountText()));
            BigDecimal amountValue = new BigDecimal(enterAmountView.getAmountText());


            Wallet selectedWallet = viewModel.getSelectedWalletLiveData().getValue();
            // A selected wallet with zero balance stops here with a message, so validateLimits is
            // never called.
            if (selectedWallet.getBalance(this).compareTo(BigDecimal.ZERO) == 0) {

                enterAmountView.showMessage("Insufficient Funds");
            } else {

                // Save enter amount data for later use.
                viewModel.setPaymentReference(amountValue.toPlainString());

                // If the account is not yet verified, display the upgrade your account dialog.
                if (AppSession.getInstance().getVerificationLevel(CashOutAmountActivity.this) == 1 && !isModeThree()) {
                    // The default upgrade dialog is shown for verification level 1 outside mode 3,
                    // yet the flow still goes on to validateLimits.
                    UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstanceDefault();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(fragment, "upgrade-limits-fragment");
                    transaction.commitAllowingStateLoss();
                }
                AppSession.getInstance().getCountryCode();
                // Fetch various limits
                viewModel.validateLimits("PH", selectedOrder.currency, amountValue.toPlainString());
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        }
    }

    public final void showProgressDialog() {

        // Each call creates a new dialog and replaces the stored reference.
        progressDialog = ProgressDialog.show(this, null, "Loading...");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the details screen: an OK result is passed up and this screen closes,
        // any other result keeps it open. Request code 2: OK reloads, anything else shows a toast
        // and closes.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Reload now that the wallet has been created.
                viewModel.initialize();
            } else {
                Toast.makeText(this, "Unable to create Etherium wallet", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                // Uses the reverse slide so leaving this screen animates opposite to entering it.
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        // finish() and the reverse slide run after the default back handling.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onWalletChanged() {

        // A wallet change re-checks the typed amount and, if it passes, refreshes the per-outlet
        // amounts for it.
        Order selectedOrder = viewModel.getSellOrder();
        WalletUtils.reportMessage("CashOutAmountActivity: CashOutAmountActivity.onAmountChangedWithDelay: State: " + viewModel.getState().getValue() );
        if (validateAmount(selectedOrder.outlet)) {
            BigDecimal amount = new BigDecimal(enterAmountView.getAmountText());
            viewModel.refreshAmounts(amount);
        }
    }

    @Override
    public void onLimitsExceeded() {
        // Exceeding limits switches wallets through the view model instead of showing an error.
        viewModel.toggleWallet();
    }

    public final void showUpgradeLimitsFragment() {
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, at the risk of that addition being lost.
        UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstanceCryptoWallet();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "upgrade-limits-fragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Used to hide the keyboard when you tap outside
     * of an EditText.  Called whenever user interacts
     * with the touchscreen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked; a touch outside the focused EditText's on-screen rectangle
        // clears focus and hides the keyboard, and the event is still passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText ) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    // Checks the entered amount against the outlet's limits and shows the matching error when it is invalid.
    public final boolean validateAmount(Outlet outlet) {

        // A fresh validator is built per call from the outlet, and its limits object doubles as
        // the result holder mutated below.
        AmountValidator amountValidator = new AmountValidator(outlet);

        amountString = enterAmountView.getAmountText();
        // When the view is editable the result is NO_AMOUNT_SELECTED; an empty or "." text counts
        // as below minimum; only otherwise is the amount parsed and checked.
        boolean isUnselected = enterAmountView.isEditable();
        String amount = amountString;

        AmountValidator.AmountLimits limits = amountValidator.limits;
        limits.result = AmountValidator.ValidationResult.VALID;
        if (isUnselected) {
            limits.result = AmountValidator.ValidationResult.NO_AMOUNT_SELECTED;
        } else if (amount.equals("") || amount.equals(".")) {
            amountValidator.limits.result = AmountValidator.ValidationResult.AMOUNT_LESS_THAN_MINIMUM;
        }

        AmountValidator.AmountLimits validationResult;
        if (amountValidator.limits.result != AmountValidator.ValidationResult.VALID) {
            validationResult = amountValidator.limits;
        } else {
            // Example with minimum 100, maximum 5000, increment 50: "150" stays VALID, "6000" is
            // above maximum, "175" leaves 25 and fails increments, "75" is below minimum but its
            // remainder 25 then overwrites that with the increment error, and "50" stays below
            // minimum.
            BigDecimal amountDecimal = new BigDecimal(amount);
            BigDecimal minimum = amountValidator.limits.minimum;
            // A null minimum is treated as zero, so any non-negative amount passes it.
            if (minimum == null) {
                minimum = BigDecimal.ZERO;
            }
            BigDecimal maximum = amountValidator.limits.maximum;
            BigDecimal increment = amountValidator.limits.increment;
            if (minimum != null && amountDecimal.compareTo(minimum) == -1) {
                amountValidator.limits.result = AmountValidator.ValidationResult.AMOUNT_LESS_THAN_MINIMUM;
            }
            if (maximum != null && amountDecimal.compareTo(maximum) == 1) {
                amountValidator.limits.result = AmountValidator.ValidationResult.AMOUNT_GREATER_THAN_MAXIMUM;
            } else if (increment != null && amountDecimal.remainder(increment).compareTo(BigDecimal.ZERO) != 0) {
                amountValidator.limits.result = AmountValidator.ValidationResult.AMOUNT_NOT_IN_ACCEPTED_INCREMENTS;
            }
            validationResult = amountValidator.limits;
        }

        // Only success returns true; every failure shows an error and ends by zeroing the
        // receivable.
        if (validationResult.result == AmountValidator.ValidationResult.VALID) {
            return true;
        } else {
            AmountValidator.ValidationResult result = validationResult.result;
            if (result == AmountValidator.ValidationResult.NO_AMOUNT_SELECTED) {
                String emptyFieldError = getApplication().getResources().getString(R.string.cashout_amount_field_error_select_amount);
                enterAmountView.showAmountError(emptyFieldError);
            } else {
                if (result == AmountValidator.ValidationResult.AMOUNT_LESS_THAN_MINIMUM) {
                    BigDecimal minimumAmountDecimal = validationResult.minimum;
                    if (minimumAmountDecimal == null) {
                        minimumAmountDecimal = BigDecimal.ZERO;
                    }

                    BigDecimal zero = BigDecimal.ZERO;
                    if (minimumAmountDecimal == null) {
                       minimumAmountDecimal = zero;
                    }

                    String minimumAmount = "";
                    // Non-PHP minimums drop trailing zeros, so 100.50 shows as "100.5"; PHP uses
                    // two decimals with grouping, so 1000 shows as "1,000.00".
                    minimumAmount = minimumAmountDecimal.stripTrailingZeros().toPlainString();
                    if (viewModel.getSellOrder().currency != null && viewModel.getSellOrder().currency.equals("PHP")) {
                        DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
                        minimumAmount = formatter.format(minimumAmountDecimal);
                    }

                    String groTotalFormat = viewModel.getCurrencySymbol() + "" + minimumAmount;
                    String minimumAmountError = getApplication().getResources().getString(R.string.cashout_amount_field_error_below_minimum, groTotalFormat);
                    enterAmountView.showAmountError(minimumAmountError);
                } else if (result == AmountValidator.ValidationResult.AMOUNT_GREATER_THAN_MAXIMUM) {
                    BigDecimal maxamountDecimal = validationResult.maximum;

                    // The maximum is non-null whenever this result is set; the PHP pattern has no
                    // decimals, so 50000 shows as "50,000".
                    String maxAmount = maxamountDecimal.stripTrailingZeros().toPlainString();
                    if (viewModel.getSellOrder().currency != null && viewModel.getSellOrder().currency.equals("PHP")) {
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        maxAmount = formatter.format(validationResult.maximum);
                    }



                    String groTotalFormat = viewModel.getCurrencySymbol() + "" + maxAmount;
                    String maximumAmountError = getApplication().getResources().getString(R.string.cashout_amount_field_error_above_maximum, groTotalFormat);
                    enterAmountView.showAmountError(maximumAmountError);
                } else if (result == AmountValidator.ValidationResult.AMOUNT_NOT_IN_ACCEPTED_INCREMENTS) {
                    // The increment is passed as the format argument as it is, without currency
                    // symbol or formatting.
                    String amountInIncrementsError = getApplication().getResources().getString(R.string.cashout_amount_field_error_not_in_accepted_increments, validationResult.increment);
                    enterAmountView.showAmountError(amountInIncrementsError);
                }
            }
        }
        // Reached only after a failed check.
        enterAmountView.showReceivable(BigDecimal.ZERO, viewModel.getCurrencySymbol());
        return false;
    }

    public final void displayUpgradeLimitsFragment(PriceInfo priceInfo, BigDecimal amount, int level) {
        DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
        // Amount and total use two decimals with grouping plus the currency, so 1234.5 in PHP
        // becomes "1,234.50 PHP".
        UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstance(level, formatter.format(amount) + " " + priceInfo.currency, formatter.format(priceInfo.getTotal()) + " " + priceInfo.currency, priceInfo.description);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "upgrade-limits-fragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onOutletSelected(Outlet outlet) {
        // The phone fields are shown only when the outlet needs a phone and the session has none;
        // the outlet is then stored in the view model.
        boolean isPhoneUpdateRequired = outlet.phoneRequired && !AppSession.getInstance().hasPhone(this);
        enterAmountView.setFieldsVisible(isPhoneUpdateRequired);
        viewModel.setOutlet(outlet);
    }

    public boolean isModeThree() {
        return mode == 3;
    }

    public final void showErrorDialog(String messageError) {
        // The dialog cannot be dismissed by tapping outside; Retry re-initializes the view model
        // and Cancel closes the screen with a slide-out.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.initialize();
                errorDialog.cancel();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                errorDialog.cancel();
                finish();
                overridePendingTransition(0, R.animator.slide_out_right);
            }
        });
        alertDialog.setMessage(messageError);
        alertDialog.setCancelable(false);
        errorDialog = alertDialog.create();
        errorDialog.show();
    }
}
