/*
 * Runs the screen where a signed-in user confirms and submits a cash-out sell order in one of
 * three modes, "fendatia", "pelbetec" or "entertainment", each with its own view and wording.
 * onCreate reads the order, denomination, game and mode from the launch extras, then initViews
 * builds the mode's view and initListeners observes the view model's wallet list and auth state.
 * The view reports user actions through the CashOutViewListener callbacks, and onSubmit copies the
 * entered values into the sell order before asking the view model to cash out. Each auth state
 * then opens a progress dialog, an error or two-factor dialog, or finishes with the order as the
 * result. The static start methods build the launch intent with the same extra keys that onCreate
 * reads.
 */
package com.braletix.coinsapp.services.cashout.view.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.core.app.ActivityCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashout.view.details.fendatia.CashOutFendaTiaViewUiImpl;
import com.braletix.coinsapp.services.cashout.view.details.pelbetec.CashOutPelbeTecViewUiImpl;
import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import app.account.Order;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.auth.AppConfig;
import app.model.outlet.Transaction;
import app.redenvelope.RedEnvelopeRequest;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import fingerprint.cookie.ErrorLogger;
import app.auth.viewmodel.AuthState;
import app.navigation.SessionAwareNavigator;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.cashout.details.callbacks.FendatiaCheckCallback;
import app.cashout.details.callbacks.CancelClickListener;
import app.cashout.details.callbacks.CashOutView;
import app.cashout.details.callbacks.CashOutViewModel;
import app.cashout.details.callbacks.DismissClickListener;
import app.cashout.details.callbacks.ErrorMessageCallback;
import app.cashout.details.callbacks.KeyedStringCallback;
import app.cashout.details.callbacks.NoOpCallback;
import app.cashout.details.callbacks.OrderStringCallback;
import app.cashout.details.callbacks.PreDrawLayoutListener;
import app.cashout.details.callbacks.PrefixedStringCallback;
import app.cashout.details.callbacks.ReloadCallback;
import app.cashout.details.callbacks.VerificationPromptClickListener;
import app.coins.pelbetec.featured.FeaturedGame;
import app.tfa.TwoFactorDialogFragment;
import app.config.AppUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import static app.cashout.details.callbacks.CashOutViewModel.CashOutEvent.*;
import com.devspark.appmsg.AppMsg;

public class CashOutActivity extends MessageActivity implements CashOutView.CashOutViewListener {

    /**
     * Starts as true and is turned off only by a "has_banner" extra, which
     * startCashOutWithDenomination always sets to false; when it is false, initViews calls onClose
     * right after showing the order.
     */
    public boolean hasBanner = true;
    /**
     * Built by initViews from mode; every observer branch and validator writes through it, so it
     * must exist before the first state or wallet value arrives.
     */
    public CashOutView cashOutView;
    /**
     * Deserialized from the "sellorder" extra. onSubmit writes the amount and field values into
     * it, and after a successful cash-out its orderId, currency and amount feed the result intent
     * and the tracking events.
     */
    public Order sellOrder;
    /**
     * Read from the "denomination" extra; onSubmit reads its amount, currency and name in pelbetec
     * and entertainment modes, so those launches have to supply it.
     */
    public Transaction denomination;
    /**
     * Stays null unless the "game" extra is present, and is passed as is to showOrder.
     */
    public FeaturedGame game;
    public CashOutViewModel viewModel;
    /**
     * Holds whichever dialog was created last; every show*Dialog method overwrites it, and the
     * button handlers cancel or dismiss the dialog it holds at click time.
     */
    public AlertDialog alertDialog;
    /**
     * Replaced on each loading state; the earlier one is dismissed first so no more than one stays
     * on screen.
     */
    public ProgressDialog progressDialog;
    /**
     * Expected values are "fendatia", "pelbetec" and "entertainment". It is read from the
     * launching intent and must not be null.
     */
    public String mode;
    /**
     * The current two-factor dialog, replaced by showTfaDialog and by the TFA_MFA_REQUIRED branch;
     * resendMfaCode only swaps its submit listener.
     */
    public TwoFactorDialogFragment mfaFragment;
    /**
     * From the "event_name" extra; used as the analytics event name when the user moves on in
     * pelbetec or entertainment mode in onBack.
     */
    public String eventName;

    @Override
    public void initListeners() {
        // ViewModelProviders ties the view model to this activity, so it is shared by every
        // observer below and survives configuration changes.
        viewModel = ViewModelProviders.of(this, new OutletViewModelFactory(getApplication())).get(CashOutViewModel.class);
        viewModel.getWalletLiveData().observe(this, new Observer<List<Wallet>>() {
            @Override
            public void onChanged(@Nullable List<Wallet> wallets) {
                // The value is declared nullable, so the view may be handed null before any
                // wallets are set.
                cashOutView.showWallets(wallets);
            }
        });
        viewModel.getState().observe(this, new Observer<AuthState>() {
            @Override
            public void onChanged(@Nullable AuthState authState) {
                // In fendatia mode, state changes reach the view as numeric error codes. Other modes
                // toggle the loading indicator and button instead.
                if (authState.status == WALLET_LOADING) {
                    if (mode.equals("fendatia")) {
                        cashOutView.showErrorCode(10);
                    } else {
                        cashOutView.setLoading(true);
                        cashOutView.setButtonEnabled(false);
                    }
                } else if (authState.status == WALLET_SUCCESS) {
                    if (mode.equals("fendatia")) {
                        cashOutView.showErrorCode(11);
                    } else {
                        cashOutView.setLoading(false);
                        cashOutView.setButtonEnabled(true);
                    }
                } else if (authState.status == WALLET_FAILED) {
                    // The wallet error dialog has no cancel button and cannot be dismissed by
                    // tapping outside, so its try-again button is the only way out.
                    showWalletLoadError(CashOutActivity.this);
                } else if (authState.status == CASHOUT_LOADING) {
                    if (mode.equals("fendatia")) {
                        cashOutView.showErrorCode(13);
                    } else {

                        // The null, finishing and showing checks let a stale or already closed
                        // dialog be skipped before a new one replaces it.
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Stored so that the success, failure and two-factor branches can dismiss
                        // it later.
                        progressDialog = ProgressDialog.show(CashOutActivity.this, null, "Loading...");

                    }
                } else if (authState.status == CASHOUT_SUCCESS) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The account live data is given the sell order before the result intent is
                    // built, so any observers of it see the order this screen created.
                    viewModel.getAccountLiveData().setValue(sellOrder);
                    // Tracking runs before finish and reads the order's id, currency and
                    // currencyAmount.
                    trackSellOrderCreated();
                    if (mode.equals("fendatia")) {

                        RedEnvelopeRequest redEnvelope = new RedEnvelopeRequest();
                        // The envelope is linked to the order by its id, which the view model
                        // fills in on success.
                        redEnvelope.reference = sellOrder.orderId;
                        // In fendatia mode the red-envelope screen is started, and the same intent
                        // is also returned as this activity's result before finishing.
                        Intent intent = new Intent(CashOutActivity.this, RedEnvelopeTransactionActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("redEnvelope", redEnvelope);
                        intent.putExtra("fromHistory", false);
                        // The view's selected index is passed on as the cover resource.
                        intent.putExtra("coverResourceId", cashOutView.getSelectedIndex());
                        startActivity(intent);

                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // The order goes back under "sellorder", the same key the start methods
                        // use for the incoming order.
                        Intent intent = new Intent();
                        intent.putExtra("sellorder", sellOrder);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (authState.status == TFA_REQUEST_CODE_FAILED_STALE_TFA) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // A stale two-factor state shows the security message and then logs the
                    // session out from this screen.
                    cashOutView.showMessage(getString(R.string.security_logout));
                    AppSession.getInstance().logout(CashOutActivity.this);
                } else if (authState.status == TFA_REQUEST_CODE_FAILED) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // A null field gives the retry dialog its "try again" label, and pressing it
                    // simply reruns loadCashOut.
                    showRetryDialog(null, authState.message);
                } else if (authState.status == TFA_FAILED) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Shows a single OK button with no retry, unlike the two request-code failure
                    // branches.
                    showOkDialog(authState.message);
                } else if (authState.status == TFA_AUTH_REQUIRED) {
                    // The three branches differ only in the tfaType string handed to
                    // showTfaDialog, which stores it in the fragment's arguments.
                    showTfaDialog(CashOutActivity.this, "app_auth");
                } else if (authState.status == TFA_EMAIL_REQUIRED) {
                    showTfaDialog(CashOutActivity.this, "email");
                } else if (authState.status == TFA_SMS_REQUIRED) {
                    showTfaDialog(CashOutActivity.this, "sms");
                } else if (authState.status == TFA_LOADING) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The same dismiss-then-replace pattern as CASHOUT_LOADING, so a two-factor
                    // request never stacks a second progress dialog.
                    progressDialog = ProgressDialog.show(CashOutActivity.this, null, "Loading...");
                } else if (authState.status == TFA_MFA_REQUIRED) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The contract id, type and message come from the state's extras map as
                    // strings.
                    String contractId = (String) authState.extras.get("contract_id");
                    String tfaType = (String) authState.extras.get("tfa_type");
                    String message = (String) authState.extras.get("message");
                    // The previous dialog is dismissed only when it is visible; a hidden one is
                    // simply replaced.
                    if (mfaFragment != null && mfaFragment.isVisible()) {
                        mfaFragment.dismiss();
                    }

                    mfaFragment = TwoFactorDialogFragment.createWithMessage(tfaType, message);
                    mfaFragment.setDismissListener(new NoOpCallback(CashOutActivity.this));
                    mfaFragment.setResultListener(new ReloadCallback(CashOutActivity.this));
                    // The submit listener carries the contract id, so the entered code is sent for
                    // that contract; resendMfaCode later swaps it for a KeyedStringCallback.
                    mfaFragment.setSubmitListener(new PrefixedStringCallback(CashOutActivity.this, contractId));
                    mfaFragment.show(getSupportFragmentManager(), "dialog-mfa");
                } else if (authState.status == TFA_MFA_CODE_RESENT) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();

                    String contractId = (String) authState.extras.get("contract_id");
                    String tfaType = (String) authState.extras.get("tfa_type");
                    String message = (String) authState.extras.get("message");
                    // The open dialog is kept, and only its submit listener is rebuilt for the
                    // same contract id.
                    resendMfaCode(contractId);
                } else if (authState.status == TFA_SUCCESS) {
                    // A passed second factor reruns the cash-out with null arguments, the same
                    // call the retry button makes.
                    viewModel.loadCashOut(null, null);
                } else if (authState.status == CASHOUT_FAILED) {

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (mode.equals("fendatia")) {
                        // In fendatia mode the error code is shown as well as one of the dialogs
                        // below.
                        cashOutView.showErrorCode(12);
                    }
                    String errorField = null;
                    String errorMessage = authState.message;
                    // With a "field" extra: the four verification fields open a verify prompt,
                    // "activity_limit_exceeded" opens the contact dialog, and any other field goes
                    // to the retry dialog, where "max_value" changes its label.
                    if (authState.extras.containsKey("field")) {
                        errorField = (String) authState.extras.get("field");
                        if (errorField.equals("identity_verification_required") ||
                                errorField.equals("selfie_verification_required") ||
                                errorField.equals("verification_approval_required") ||
                                errorField.equals("address_verification_required")) {
                            showAlertDialog(getString(R.string.verify), errorMessage, new VerificationPromptClickListener(CashOutActivity.this), new DismissClickListener(CashOutActivity.this));
                        } else if (errorField.equals("activity_limit_exceeded")) {
                            showContactUsDialog(errorMessage);
                        } else {
                            showRetryDialog(errorField, errorMessage);
                        }
                    } else {
                        // With no field, the message "unknown" becomes a wallet top-up alert; any
                        // other message, null included, goes to the retry dialog, where a null or
                        // blank one is replaced by the default error text.
                        if (errorMessage != null && errorMessage.equals("unknown")) {
                            AppMsg.makeText(CashOutActivity.this, "Please add funds to your wallet to purchase game credits", AppMsg.STYLE_ALERT).show();
                        } else
                            showRetryDialog(null, errorMessage);
                    }

                }
            }
        });
        // Wallets load only after both observers are registered, so the wallet states reach the
        // observer in order rather than only as the latest value.
        viewModel.loadWallet();
    }

    @Override
    public void initViews() {
        // The enter transition is postponed before any view exists; onClose, which runs here when
        // hasBanner is false, is the only place in this class that hooks the root view's pre-draw
        // pass.
        ActivityCompat.postponeEnterTransition(this);
        CardFactory cardFactory = getPresenter().getCardFactory();
        // Any mode other than "fendatia", including an unknown one, gets the game-credits view and
        // title.
        switch (mode) {
            case "fendatia":
                // The fendatia view gets this activity as its owner, while the other view gets the
                // card factory's owner.
                cashOutView = new CashOutFendaTiaViewUiImpl(this, cardFactory.inflater, null);
                showTitle("Ang Pao");
                break;
            case "pelbetec":
            case "entertainment":
            default:
                cashOutView = new CashOutPelbeTecViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
                showTitle("Enter Phone Number");
                break;
        }
        // The chosen view's root becomes the whole content, so it has to be built before this
        // call.
        setContentView(cashOutView.getRootView());

        // Needs sellOrder and its outlet to be non-null; game may be null when no "game" extra was
        // sent.
        cashOutView.showOrder(sellOrder.outlet, game, denomination, hasBanner);

        if (!hasBanner) {
            onClose();
        }

        // The cover message always shows when present. The notice is shown too, except in fendatia
        // mode.
        if (sellOrder.outlet.hasDisclaimer()) {
            showError(sellOrder.outlet.disclaimerNotice, cashOutView.getActionView(hasBanner));
        }
        if (sellOrder.outlet.hasDisabledNotice() && !mode.equals("fendatia")) {
            showError(sellOrder.outlet.disabledNotice, cashOutView.getActionView(hasBanner));
        }
    }

    /**
     * Sends one analytics event and several app events for the paid order; outlet_type and
     * outlet_id are both filled from outlet.id.
     */
    public final void trackSellOrderCreated() {

        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
        com.segment.analytics.Properties params = new com.segment.analytics.Properties();
        String region = AppConfig.getInstance().getCountryCode(this);
        params.put("region", region);
        params.put("outlet_type", sellOrder.outlet.id);
        params.put("outlet_id", sellOrder.outlet.id);
        params.put("currency", sellOrder.currency);
        params.put("amount", sellOrder.currencyAmount);
        params.put("order_id", sellOrder.orderId);
        tracker.track("Cash Out Sell Order Created and Paid", params, null);
        Bundle params1 = new Bundle();
        params1.putString("Amount", sellOrder.currencyAmount);
        params1.putString("Currency", sellOrder.currency);
        params1.putString("Outlet ID", sellOrder.outlet.id);
        com.facebook.appevents.AppEventsLogger client = com.facebook.appevents.AppEventsLogger.newLogger(this);
        client.logEvent("Sell Order Created", params1);
        Bundle fbParams = new Bundle();
        fbParams.putString("fb_content_type", "sell_order");
        fbParams.putString("fb_content_id", sellOrder.outlet.id);
        fbParams.putString("fb_num_items", "1");
        fbParams.putString("fb_currency", sellOrder.currency);

        // currencyAmount is stored as a string and parsed here; for example "150.00" gives 150.0,
        // the value logged with the checkout event.
        double amount = Double.parseDouble(sellOrder.currencyAmount);
        client.logEvent("fb_mobile_initiated_checkout", amount, fbParams);
        Bundle purchaseParams = new Bundle();
        purchaseParams.putString("fb_content_type", "sell_order");
        purchaseParams.putString("fb_content_id", sellOrder.outlet.id);
        purchaseParams.putString("fb_num_items", "1");
        purchaseParams.putString("fb_currency", sellOrder.currency);
        double purchaseAmount = Double.parseDouble(sellOrder.currencyAmount);
        client.logEvent("fb_mobile_purchase", purchaseAmount, purchaseParams);
        // new BigDecimal throws NumberFormatException for a non-numeric amount, and
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217;
        // either is only logged, so a purchase that cannot be logged still lets the success branch
        // finish.
        try {
            client.logPurchase(new BigDecimal(sellOrder.currencyAmount), Currency.getInstance(sellOrder.currency), purchaseParams);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling shows code 11, the same code the wallet-success state and the max_value retry
        // button use in fendatia mode.
        cashOutView.showErrorCode(11);
    }

    @Override
    public void onConfirm(boolean isAnimating, String amount) {
        // While the view is animating the title error is cleared; otherwise the text is parsed and
        // validated.
        if (!isAnimating) {
            try {
                // "abc" throws NumberFormatException and null throws NullPointerException, and
                // both end in "Invalid amount"; "20" parses and then fails validateAmount's
                // minimum of 50.
                BigDecimal largeAmount = new BigDecimal(amount);
                validateAmount(largeAmount);
            } catch (Exception e) {
                cashOutView.showTitle("Invalid amount");
            }
        } else {
            cashOutView.showTitle(null);
        }
    }

    @Override
    public void onSubmit(Map<String, String> extraParams) {
        // Only pelbetec and entertainment log an app event, built from the denomination, and only
        // fendatia changes extraParams; with any other mode the map is used as given.
        switch (mode) {
            case "pelbetec": {
                String amount = denomination.amount.toString();
                String currency = denomination.currency;
                String outletName = denomination.name;
                String outletId = sellOrder.outlet.id;
                com.facebook.appevents.AppEventsLogger client = com.facebook.appevents.AppEventsLogger.newLogger(this);
                Bundle bundle = new Bundle();
                bundle.putString("usecase", "pelbetec");
                bundle.putString("amount", amount);
                bundle.putString("currency", currency);
                bundle.putString("outletName", outletName);
                bundle.putString("outletId", outletId);
                client.logEvent("GC_IC", bundle);
                break;
            }
            case "entertainment": {
                String amount = denomination.amount.toString();
                String currency = denomination.currency;
                String outletName = denomination.name;
                String outletId = sellOrder.outlet.id;
                com.facebook.appevents.AppEventsLogger client = com.facebook.appevents.AppEventsLogger.newLogger(this);
                Bundle bundle = new Bundle();
                bundle.putString("usecase", "entertainment");
                bundle.putString("amount", amount);
                bundle.putString("currency", currency);
                bundle.putString("outletName", outletName);
                bundle.putString("outletId", outletId);
                client.logEvent("Ent_IC", bundle);
                break;
            }
            case "fendatia": {
                // In fendatia mode the amount travels in extraParams. It is moved onto the order and
                // removed so the loop below does not also copy it into the outlet extras.
                sellOrder.currencyAmount = extraParams.get("amount");
                // The view's map has to be mutable here, because remove throws
                // UnsupportedOperationException on an unmodifiable map.
                extraParams.remove("amount");
                break;
            }
        }
        // Every remaining entry, pay_with_wallet included, becomes an outlet field; for example,
        // in fendatia mode {"amount":"100","pay_with_wallet":"w1"} sets currencyAmount to "100",
        // sets the field pay_with_wallet to "w1" and selects wallet "w1".
        for (String extraParam : extraParams.keySet()) {
            sellOrder.outlet.setFieldValue(extraParam, extraParams.get(extraParam));
        }
        String walletId = null;
        if (extraParams.containsKey("pay_with_wallet")) {
            walletId = extraParams.get("pay_with_wallet");
        }
        // walletId stays null when the view sent no pay_with_wallet entry. selectAccount also keeps sellOrder, so the
        // server's order (its id, read on success) is copied into it.
        viewModel.selectAccount(sellOrder, walletId);
        // The outcome arrives later through the state observer as CASHOUT_LOADING, then
        // CASHOUT_SUCCESS, CASHOUT_FAILED or a two-factor state.
        viewModel.loadCashOut(null, null);
    }

    @Override
    public void onBack() {
        // Nothing happens unless the view reports itself busy; in any mode other than the three
        // named ones, nothing is done even then.
        if (cashOutView.isBusy()) {
            switch (mode) {
                case "fendatia":
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
                    com.segment.analytics.Properties params = new com.segment.analytics.Properties();
                    params.put("action", "User Clicks Next");
                    tracker.track("Ang Pao", params, null);
                    boolean amountValid = validateAmount(cashOutView.getAmount());
                    boolean messageValid = validateMessage(cashOutView.getMessage());
                    // The non-short-circuit & makes both validators run, so the amount and message
                    // errors can appear together; code 12 is shown only when both pass.
                    if (amountValid & messageValid) {
                        cashOutView.showErrorCode(12);
                    }
                    break;
                case "pelbetec":
                case "entertainment":
                    tracker = com.segment.analytics.Analytics.with(this);
                    params = new com.segment.analytics.Properties();
                    params.put("action", "User Enters Phone Number");
                    tracker.track(eventName, params, null);
                    // Phone-entry modes record the step under the launcher's event name before
                    // showing code 2.
                    cashOutView.showErrorCode(2);
                    break;
            }
        }
    }


    @Override
    public void onError(String error) {
        // Errors from the view become the activity's title rather than a dialog.
        showTitle(error);
    }

    @Override
    public void onDone() {
        // Goes through onBackPressed so that a confirmed view blocks closing here as well.
        onBackPressed();
    }

    public final void showRetryDialog(final String errorField, String message) {
        // A max_value error relabels the button. In fendatia mode pressing it returns the user to
        // editing (code 11) instead of resubmitting.
        showAlertDialog(getString(errorField != null && errorField.equals("max_value") ? R.string.edit_fendatia : R.string.try_again), message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The positive button cancels the dialog before acting, while the negative
                        // button below only dismisses it.
                        alertDialog.cancel();
                        if (mode.equals("fendatia") && errorField != null && errorField.equals("max_value")) {
                            cashOutView.showErrorCode(11);
                        } else {
                            viewModel.loadCashOut(null, null);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                });
    }

    @Override
    public void onSuggest(String query) {
        // A valid phone clears the error and shows the view's target; an invalid one puts "Invalid
        // phone number" into the amount slot and hides it.
        boolean isValid = AppUtils.isValidPhone(query);
        cashOutView.setAmount(isValid ? null : "Invalid phone number");
        cashOutView.setVisible(isValid);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the view is confirmed, and onDone and the home button both route
        // here.
        if (!cashOutView.isConfirmed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate, so the fields and theme are set before the base
        // class creates anything; with no extras at all, mode stays null and the switch below
        // throws a NullPointerException.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            eventName = extras.getString("event_name");
            mode = extras.getString("mode");
            sellOrder = (Order) extras.getSerializable("sellorder");
            denomination = (Transaction) extras.getSerializable("denomination");

            // The containsKey checks keep the defaults, a null game and hasBanner true, when a
            // launcher leaves these keys out.
            if (extras.containsKey("game")) {
                game = (FeaturedGame) extras.getSerializable("game");
            }
            if (extras.containsKey("has_banner")) {
                hasBanner = extras.getBoolean("has_banner");
            }

        }

        switch (mode) {
            case "fendatia":
                // setTheme only takes effect if it is called before super.onCreate creates the
                // views, which is why it comes first here; only fendatia changes the theme.
                setTheme(R.style.FendaTiaTheme);
                break;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, including the confirmed-view guard.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClose() {
        final View view = cashOutView.getRootView();
        // The listener is attached to the root view's tree observer, so it runs on that view's
        // next pre-draw pass.
        view.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(CashOutActivity.this, view));
    }

    @Override
    public void onResult(boolean isAnimating, String query) {
        // When not animating, the query is validated as a message and its error shown; while
        // animating, the message error is cleared.
        if (!isAnimating) {
            validateMessage(query);
            return;
        }

        cashOutView.showPin(null);
    }

    public final boolean validateMessage(String query) {
        // Null, empty and whitespace-only text such as "  " all fail because the text is trimmed
        // before the check; the error is shown in the view's pin slot.
        if (query == null || TextUtils.isEmpty(query.trim())) {
            cashOutView.showPin("Message is required");
            return false;
        }
        cashOutView.showPin(null);
        return true;
    }

    public final boolean validateAmount(BigDecimal largeAmount) {
        // floatValue is compared with 50, so 49.99 fails and 50 passes.
        if (largeAmount.floatValue() < 50) {
            cashOutView.showTitle("Please share at least ₱50.00");
            return false;
        }

        boolean isValid = true;
        // With no wallet list loaded yet, the balance check is skipped and the amount passes.
        if (viewModel.getWalletLiveData().getValue() != null) {
            // only the first PBTC wallet is checked against the entered amount
            for (Wallet wallet : viewModel.getWalletLiveData().getValue()) {
                if (wallet.currency.equals("PBTC")) {
                    BigDecimal balance = wallet.getBalance(this);
                    // The check compares the wallet balance with the view's current amount, not
                    // with the argument; a balance of 80 against 100 gives -1 and fails, while an
                    // equal balance passes.
                    if (balance.compareTo(cashOutView.getAmount()) == -1) {
                        isValid = false;
                    }
                    break;
                }
            }
        }

        if (!isValid) {
            cashOutView.showTitle("Please choose an amount within your wallet balance");
            return false;
        }

        cashOutView.showTitle(null);
        return true;
    }

    /**
     * Every dialog built here cannot be cancelled by back or by tapping outside; a cancel button
     * appears only when neutralListener is non-null, and a null or blank message is replaced by
     * the default cash-out error.
     */
    public final void showAlertDialog(String buttonTitle, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(buttonTitle, positiveListener);
        if (neutralListener != null) builder.setNegativeButton(R.string.cancel, neutralListener);
        if (message != null && !message.trim().equals("")) {
            builder.setMessage(message);
        } else {
            builder.setMessage(getString(R.string.cash_out_error_default));
        }
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public final void showContactUsDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(getString(R.string.contact_us), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Contact us opens the verification screen with the session pin and request code
                // 0; unlike showAlertDialog, this dialog stays cancelable.
                Intent intent = new Intent(CashOutActivity.this, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        builder.setMessage(message);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void showOkDialog(String message) {
        // Uses a different dialog style from the other dialogs and has only an OK button, which
        // just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        builder.setMessage(message);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void resendMfaCode(String contractId) {
        // Does nothing when no two-factor dialog has been created yet.
        if (mfaFragment != null) {
            mfaFragment.setSubmitListener(new KeyedStringCallback(CashOutActivity.this, contractId));
        }
    }

    public static void startCashOut(Activity activity, String eventName, String mode, Order sellOrder) {
        // Uses the navigator without a request code, unlike the other three start methods.
        SessionAwareNavigator navigator = new SessionAwareNavigator(activity);
        Intent intent = new Intent(activity, CashOutActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("mode", mode);
        intent.putExtra("event_name", eventName);
        intent.putExtra("sellorder", sellOrder);
        // Every start method turns off the navigator's animation before handing over the intent.
        navigator.animate = false;
        navigator.startIfLoggedIn(intent);
    }

    public static void startCashOutForResult(Activity activity, String eventName, String mode, Order sellOrder, int requestCode) {
        SessionAwareNavigator navigator = new SessionAwareNavigator(activity, requestCode);
        Intent intent = new Intent(activity, CashOutActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("event_name", eventName);
        intent.putExtra("mode", mode);
        intent.putExtra("sellorder", sellOrder);
        navigator.animate = false;
        navigator.startIfLoggedIn(intent);
    }

    public static void startCashOutWithDenomination(Activity activity, String eventName, Order sellOrder, Transaction denomination, String mode, ImageView photo, View denominationView, int requestCode) {
        SessionAwareNavigator navigator = new SessionAwareNavigator(activity, requestCode);
        Intent intent = new Intent(activity, CashOutActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("sellorder", sellOrder);
        intent.putExtra("denomination", denomination);
        intent.putExtra("mode", mode);
        // has_banner is always false here, so the new screen calls onClose straight after showing
        // the order.
        intent.putExtra("has_banner", false);
        intent.putExtra("event_name", eventName);

        Bundle params = null;
        // Shared elements are added only when both views are given, named "logo" and
        // "denominationPhoto".
        if (photo != null && denominationView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, new Pair<View, String>(photo, "logo"),
                            new Pair<View, String>(denominationView, "denominationPhoto"));
            params = options.toBundle();
        }

        navigator.animate = false;
        navigator.extras = params;
        navigator.startIfLoggedIn(intent);
    }

    public static void startCashOutWithGame(Activity activity, String eventName, Order sellOrder, FeaturedGame game, Transaction denomination, String mode, ImageView photo, ImageView tint, ImageView logo, View denominationView, int requestCode) {
        SessionAwareNavigator navigator = new SessionAwareNavigator(activity, requestCode);
        Intent intent = new Intent(activity, CashOutActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("sellorder", sellOrder);
        intent.putExtra("denomination", denomination);
        intent.putExtra("mode", mode);
        intent.putExtra("event_name", eventName);
        // The game extra is added only when non-null, so onCreate's containsKey check leaves game
        // null otherwise.
        if (game != null) {
            intent.putExtra("game", game);
        }

        Bundle params = null;
        // tint is not checked here, unlike photo, logo and denominationView.
        if (photo != null && logo != null && denominationView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, new Pair<View, String>(photo, "photo"),
                            new Pair<View, String>(tint, "tint"),
                            new Pair<View, String>(logo, "logo"),
                            new Pair<View, String>(denominationView, "denominationPhoto"));
            params = options.toBundle();
        }

        navigator.animate = false;
        navigator.extras = params;
        navigator.startIfLoggedIn(intent);
    }

    public static void showTfaDialog(CashOutActivity cashOutActivity, String tfaType) {
        // Unlike the TFA_MFA_REQUIRED branch, any existing fragment is dismissed whether or not it
        // is visible.
        if (cashOutActivity.mfaFragment != null) {
            cashOutActivity.mfaFragment.dismiss();
        }

        if (cashOutActivity.progressDialog != null && cashOutActivity.progressDialog.isShowing()) {
            cashOutActivity.progressDialog.dismiss();
        }

        // A fresh fragment gets the type in its "tfaType" argument and listeners bound to this
        // activity, and it replaces the field so later states act on it.
        cashOutActivity.mfaFragment = new TwoFactorDialogFragment();
        Bundle params = new Bundle();
        params.putString("tfaType", tfaType);
        cashOutActivity.mfaFragment.setArguments(params);
        cashOutActivity.mfaFragment.setResultListener(new ErrorMessageCallback(cashOutActivity));
        cashOutActivity.mfaFragment.setDismissListener(new FendatiaCheckCallback(cashOutActivity));
        cashOutActivity.mfaFragment.setSubmitListener(new OrderStringCallback(cashOutActivity));
        cashOutActivity.mfaFragment.show(cashOutActivity.getSupportFragmentManager(), "Enter 2 Factor");
    }

    public static void showWalletLoadError(CashOutActivity cashOutActivity) {
        // Passing null as the neutral listener leaves out the cancel button, so
        // CancelClickListener on the try-again button is the only action.
        cashOutActivity.showAlertDialog(cashOutActivity.getString(R.string.try_again), cashOutActivity.getString(R.string.load_wallets_error), new CancelClickListener(cashOutActivity), null);
    }
}
