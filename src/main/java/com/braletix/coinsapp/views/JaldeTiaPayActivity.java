/*
 * Confirms and submits a payment for a mobile load product that the launching intent supplies as a
 * product, a sell order, an operator id and a phone number. onCreate binds the views, fills in the
 * number and package display, and connects the slide control to submitPayment. initListeners
 * creates the CashOutViewModel and observes its wallets, coin quotes and state events. Wallet and
 * quote updates feed updateAmountDue, which shows the converted amount due. State events drive
 * progress dialogs, the processing sheet, two-factor dialogs, and error and logout dialogs, and on
 * success open the transaction detail screen; the overlay fields are shared by all these handlers.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.braletix.coinsapp.views.viewtools.WalletBalanceTextView;

import app.account.MarketTicker;
import app.account.Order;
import app.account.QuoteService;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.model.outlet.Transaction;
import app.auth.DevicePrefs;
import app.ui.base.MessageActivity;
import fingerprint.cookie.ErrorLogger;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.cashout.details.callbacks.CashOutViewModel;
import app.cashout.details.callbacks.CashOutViewModel.CashOutEvent;
import app.tfa.TwoFactorDialogFragment;
import app.config.AppUtils;
import app.ui.handlers.FontSpan;
import app.ui.handlers.PaymentProcessingDialog;
import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class JaldeTiaPayActivity extends MessageActivity {

    public TextView disclaimerText;

    public View phoneToLoadView;
    public TextView mobileText;
    public ImageView telcoIcon;
    public TextView favoriteNameText;

    public View loadPackageContainer;
    public TextView promoNameText;
    public TextView promoDescriptionText;
    public TextView promoAmountText;
    public TextView promoCurrencyText;

    public View denominationContainer;
    public TextView denominationAmountText;
    public TextView denominationCurrencyText;

    public WalletBalanceTextView walletBalanceText;
    public TextView amountDueText;
    public TextView rebateText;

    public SlideToUnlock slideToUnlock;

    public ViewPager promotionsPager;

    /**
     * Processing sheet added on CASHOUT_LOADING. It is closed by most later states, by a
     * two-factor dialog's dismiss listener and by onStop.
     */
    public PaymentProcessingDialog sentSheet;
    /**
     * Holds the dialog built most recently by showErrorDialog, showLogoutDialog or a verification
     * branch. Their button handlers dismiss through this field, so it must still point at the
     * dialog that was clicked.
     */
    public AlertDialog alertDialog;
    /**
     * The single two-factor dialog; a new one replaces the old one in showTfaDialog and in the
     * TFA_MFA_REQUIRED branch, and resendTfaCode rebinds it in place.
     */
    public TwoFactorDialogFragment tfaDialog;
    /**
     * At most one progress dialog is meant to be up at a time; each loading state dismisses the
     * showing one before it assigns a new one.
     */
    public ProgressDialog progressDialog;

    /**
     * Set from the session cache in onCreate, or by the wallet observer when a "PBTC" wallet
     * arrives. While it is null, updateAmountDue logs a debug event and shows nothing.
     */
    public Wallet wallet;
    /**
     * Intent extra "product"; its currency and amount decide both the package display and the
     * amount-due conversion.
     */
    public Transaction product;
    public Order sellOrder;
    public String operator;
    public String phoneNumber;
    public String favorite;

    /**
     * Text built by updateRebateText, such as "5%" or "1.50 PHP". It stays null when there is no
     * positive rebate, and it is forwarded to the detail screen as "rebate_amount".
     */
    public String rebateAmount;

    /**
     * Assigned only in initListeners; onCreate calls loadWallet on it, so initListeners must have
     * run before that point.
     */
    public CashOutViewModel payViewModel;

    /**
     * Views are bound in onCreate instead.
     */
    @Override
    public void initViews() {

    }

    /**
     * Dismisses any existing two-factor dialog and any showing progress dialog, then shows a fresh
     * dialog of the given type ("app_auth", "email" or "sms" from the state observer). Its resend
     * action asks the view model to send a code, and its submit action verifies the entered code
     * under "order". The resulting TFA states come back through the observer in initListeners.
     */
    public final void showTfaDialog(String tfaType) {
        if (tfaDialog != null) {
            tfaDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        tfaDialog = TwoFactorDialogFragment.createWithType(tfaType);
        // Closing the two-factor dialog also ends the processing sheet so it is not left spinning;
        // this is skipped while the activity is finishing.
        tfaDialog.setDismissListener(() -> {
            if (sentSheet != null && !isFinishing()) {
                sentSheet.stopAnimation();
                sentSheet.dismiss();
            }
        });

        tfaDialog.setResultListener(code -> {
            payViewModel.requestCode(code);
        });

        tfaDialog.setSubmitListener(code -> {
            payViewModel.verifyAccessCode(code, "order");
        });

        tfaDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
    }

    /**
     * Changes only the submit action of the dialog already on screen, so that the next code
     * completes auth against the new token (the contract id from TFA_MFA_CODE_RESENT). When no
     * dialog exists, nothing happens.
     */
    public final void resendTfaCode(final String token) {
        if (tfaDialog != null) {
            tfaDialog.setSubmitListener(code -> {
                payViewModel.completeAuth(token, code);
            });
        }
    }

    /**
     * Try again cancels this dialog and calls submitPayment, which restarts the whole cash-out.
     * The lambdas read alertDialog when clicked, which is after it is assigned below.
     */
    public final void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder
                = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);

        builder.setPositiveButton(R.string.try_again, (dialog, which) -> {
            alertDialog.cancel();
            submitPayment();
        });

        builder.setNegativeButton(R.string.cancel_lower, (dialog, which) -> alertDialog.dismiss());

        // A null or blank message gets the connection text. Any other message is prefixed, for
        // example "Limit reached" becomes "Error: Limit reached".
        if (errorMessage == null || errorMessage.trim().equals("")) {
            builder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
        } else {
            builder.setMessage("Error: " + errorMessage);
        }

        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void initListeners() {
        OutletViewModelFactory factory = new OutletViewModelFactory(getApplication());
        // Scoping the view model to this activity lets all three observers below share one
        // instance.
        payViewModel = new ViewModelProvider(this, factory).get(CashOutViewModel.class);

        sellOrder = (Order) getIntent().getSerializableExtra("sellorder");

        // Scans the whole list and takes only wallets whose currency is "PBTC", recomputing the
        // amount due for each match. If several match, the last one wins; if none match, wallet is
        // unchanged.
        payViewModel.getWalletLiveData().observe(this, wallets -> {
            for (Wallet w : wallets) {
                if (w.currency.equals("PBTC")) {
                    wallet = w;
                    updateAmountDue();
                }
            }
        });

        // Copies each network quote into a MarketTicker, replaces the shared quotes in
        // QuoteService, then recomputes. This is what lets updateAmountDue continue after it has
        // requested quotes.
        payViewModel.getCoinQuotesLiveData().observe(this, quotes -> {
            List<MarketTicker> marketQuotes = new ArrayList<>();
            for (MarketQuote quote : quotes) {
                MarketTicker marketQuote = new MarketTicker();
                marketQuote.symbol = quote.getSymbol();
                marketQuote.currency = quote.getCurrency();
                marketQuote.product = quote.getProduct();
                marketQuote.ask = quote.getAsk();
                marketQuote.bid = quote.getBid();
                marketQuotes.add(marketQuote);
            }

            QuoteService.updateQuotes(marketQuotes);
            updateAmountDue();
        });

        // One observer dispatches on state.status. Most branches first close the processing sheet
        // and any showing progress dialog, so that at most one overlay remains.
        payViewModel.getState().observe(this, state -> {
            if (state.status == CashOutEvent.WALLET_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The old dialog is dismissed just above, so loading states that repeat do not
                // stack progress dialogs.
                progressDialog = ProgressDialog.show(JaldeTiaPayActivity.this, "", "Getting your wallets ready");

            } else if (state.status == CashOutEvent.WALLET_SUCCESS) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (state.status == CashOutEvent.WALLET_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Retry reloads the wallets, which leads back into WALLET_LOADING; Cancel closes
                // this screen.
                builder.setPositiveButton("Retry", (dialog, which) -> {
                    payViewModel.loadWallet();
                    dialog.cancel();
                });

                builder.setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });

                builder.setMessage("");
                builder.setMessage("We are unable to load your wallets right now. Please try again later or contact help@support.example");
                builder.show();
            } else if (state.status == CashOutEvent.COINS_QUOTES_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(this, null, "Loading exchange rates...");
            } else if (state.status == CashOutEvent.COINS_QUOTES_SUCCESS) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (state.status == CashOutEvent.COINS_QUOTES_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Try Again re-requests quotes, whose arrival reruns updateAmountDue through the
                // quote observer; Cancel closes the screen.
                builder.setPositiveButton("Try Again", (dialog, which) -> {
                    payViewModel.loadCoinQuotes();
                    dialog.cancel();
                });

                builder.setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });

                builder.setMessage("We are unable to update exchange rates right now. Please try again later or contact help@support.example");
                builder.show();
            } else if (state.status == CashOutEvent.CASHOUT_SUCCESS) {
                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // On success the purchase is tracked, checkout and purchase events are logged
                // through AppEventsLogger, and the detail screen is opened; this activity itself
                // is not finished.
                AppUtils.trackPurchase(this);

                AppEventsLogger fbLogger = AppEventsLogger.newLogger(this);
                Bundle params = new Bundle();
                params.putString("fb_content_type", "sell_order");
                params.putString("fb_content_id", sellOrder.outlet.categoryId);
                params.putString("fb_num_items", "1");
                params.putString("fb_currency", sellOrder.currency);

                fbLogger.logEvent("fb_mobile_initiated_checkout", Double.parseDouble(sellOrder.currencyAmount), params);
                // BigDecimal rejects a malformed amount and Currency.getInstance rejects an
                // unknown ISO code. Such exceptions are only logged, so the detail screen still
                // opens.
                try {
                    BigDecimal value = new BigDecimal(sellOrder.currencyAmount);
                    Currency currency = Currency.getInstance(sellOrder.currency);
                    fbLogger.logPurchase(value, currency, params);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                AppEventsLogger loadLogger = AppEventsLogger.newLogger(this);
                Bundle loadParams = new Bundle();
                loadParams.putString("usecase", "jaldetia");
                loadParams.putString("amount", sellOrder.currencyAmount);
                loadParams.putString("currency", sellOrder.currency);
                loadLogger.logEvent("Load_PUR", loadParams);

                // The disclaimer is forwarded only when the launching intent carried one;
                // rebateAmount is forwarded even when it is null.
                Intent intent = TransactionDetailActivity.createSellOrderIntent(this, sellOrder, "load");
                if (getIntent().hasExtra("disclaimer")) {
                    intent.putExtra("disclaimer", getIntent().getStringExtra("disclaimer"));
                }
                intent.putExtra("rebate_amount", rebateAmount);
                startActivity(intent);
            } else if (state.status == CashOutEvent.CASHOUT_LOADING) {
                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A fresh sheet is added for every CASHOUT_LOADING. commitAllowingStateLoss avoids
                // the IllegalStateException that commit throws after the instance state has been
                // saved.
                sentSheet = new PaymentProcessingDialog();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(sentSheet, "Sent");
                transaction.commitAllowingStateLoss();
            } else if (state.status == CashOutEvent.CASHOUT_FAILED) {
                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A "field" code picks the dialog. The four verification codes and
                // "activity_limit_exceeded" both lead to VerificationActivity with the session
                // pin, under different button labels. Other codes, and failures with no field, go
                // to showErrorDialog, which replaces an empty message with the connection text.
                if (state.extras.containsKey("field")) {
                    String field = state.extras.get("field");
                    if (field.equals("identity_verification_required") ||
                            field.equals("selfie_verification_required") ||
                            field.equals("verification_approval_required") ||
                            field.equals("address_verification_required")
                    ) {
                        String message = state.message;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setPositiveButton(R.string.verify, (dialog, which) -> {
                            alertDialog.dismiss();

                            Intent cvIntent = new Intent(JaldeTiaPayActivity.this, VerificationActivity.class);
                            cvIntent.putExtra("pin", AppSession.getInstance().pin);
                            JaldeTiaPayActivity.this.startActivityForResult(cvIntent, 0);
                        });
                        alertDialogBuilder.setNegativeButton(R.string.cancel_lower, (dialog, which) -> alertDialog.dismiss());

                        alertDialogBuilder.setMessage(message);
                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else if (field.equals("activity_limit_exceeded")) {
                        String message = state.message;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setPositiveButton(R.string.contact_us, (dialog, which) -> {
                            alertDialog.dismiss();

                            Intent cvIntent = new Intent(JaldeTiaPayActivity.this, VerificationActivity.class);
                            cvIntent.putExtra("pin", AppSession.getInstance().pin);
                            JaldeTiaPayActivity.this.startActivityForResult(cvIntent, 0);
                        });
                        alertDialogBuilder.setNegativeButton(R.string.cancel_lower, (dialog, which) -> alertDialog.dismiss());

                        alertDialogBuilder.setMessage(message);
                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        showErrorDialog(state.message);
                    }
                } else if (!TextUtils.isEmpty(state.message)) {
                    showErrorDialog(state.message);
                } else {
                    showErrorDialog(state.message);
                }
            } else if (state.status == CashOutEvent.TFA_REQUEST_CODE_FAILED) {

                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showErrorDialog(state.message);
            } else if (state.status == CashOutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA) {

                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Shows the security message and then logs the session out at once, without
                // waiting for the user to press OK.
                showLogoutDialog(getString(R.string.security_logout));
                // logout
                AppSession.getInstance().logout(this);
            } else if (state.status == CashOutEvent.TFA_FAILED) {
                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Shows the message with only an OK button; unlike the stale case, no logout
                // happens here.
                showLogoutDialog(state.message);
            } else if (state.status == CashOutEvent.TFA_AUTH_REQUIRED) {
                // These three states open the two-factor dialog whose type matches the event.
                showTfaDialog("app_auth");
            } else if (state.status == CashOutEvent.TFA_EMAIL_REQUIRED) {
                showTfaDialog("email");
            } else if (state.status == CashOutEvent.TFA_SMS_REQUIRED) {
                showTfaDialog("sms");
            } else if (state.status == CashOutEvent.TFA_MFA_REQUIRED) {
                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The contract id, factor type and prompt come from the event extras. contractId
                // is captured by the submit lambda, so later submits complete auth for this
                // contract.
                String contractId = state.extras.get("contract_id");
                String tfaType = state.extras.get("tfa_type");
                String message = state.extras.get("message");

                // A visible dialog is dismissed before it is replaced, so only one two-factor
                // prompt is on screen.
                if (tfaDialog != null && tfaDialog.isVisible()) {
                    tfaDialog.dismiss();
                }

                tfaDialog = TwoFactorDialogFragment.createWithMessage(tfaType, message);
                tfaDialog.setDismissListener(() -> {
                    if (sentSheet != null && !isFinishing()) {
                        sentSheet.stopAnimation();
                        sentSheet.dismiss();
                    }
                });

                tfaDialog.setResultListener(code -> {
                    // Resending here asks for the default code, not one of a chosen type as in
                    // showTfaDialog.
                    payViewModel.requestDefaultCode();
                });

                tfaDialog.setSubmitListener(code -> {
                    payViewModel.completeAuth(contractId, code);
                });

                tfaDialog.show(getSupportFragmentManager(), "dialog-mfa");
            } else if (state.status == CashOutEvent.TFA_MFA_CODE_RESENT) {
                if (sentSheet != null && !isFinishing()) {
                    sentSheet.stopAnimation();
                    sentSheet.dismiss();
                }

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The visible dialog is kept; only its submit action is pointed at the contract id
                // from this event.
                final String contractId = state.extras.get("contract_id");
                String tfaType = state.extras.get("tfa_type");
                String message = state.extras.get("message");

                resendTfaCode(contractId);
            } else if (state.status == CashOutEvent.TFA_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = ProgressDialog.show(JaldeTiaPayActivity.this, null, "Loading...");
            } else if (state.status == CashOutEvent.TFA_SUCCESS) {
                // Runs only after verification succeeds and submits the payment again, which
                // restarts the cash-out states.
                submitPayment();
            }
        });
    }

    /**
     * Opens the amount picker for the same outlet. The outlet id goes as "operator" and the number
     * is read from the outlet field "phone_number_load"; the favorite name and id are added only
     * for archived orders.
     */
    public final void openChooseAmountScreen() {
        Analytics.with(this).track("Pay_User Edits Amount", null, null);

        final Intent intent = new Intent(JaldeTiaPayActivity.this, JaldeTiaChooseAmountActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("operator", sellOrder.outlet.id);
        intent.putExtra("outlet", sellOrder.outlet);
        intent.putExtra("number", sellOrder.outlet.getFieldValue("phone_number_load"));
        if (sellOrder.archived) {
            intent.putExtra("favorite", favorite);
            intent.putExtra("favorite_id", sellOrder.selectedFavoriteId);
        }
        startActivity(intent);
    }

    /**
     * Selects the PBTC wallet for the sell order and submits the payment.
     */
    public final void submitPayment() {
        // The slide control, the error dialog's retry and TFA_SUCCESS all submit through here. The
        // view model's results return as state events to the observer in initListeners.
        payViewModel.selectAccount(sellOrder, "PBTC");
        payViewModel.loadCashOut(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_load_pay);

        Analytics.with(this).screen(null, "JaldeTiaPayActivity", null, null);

        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        final String actionbarTitle = "Buy Load";
        SpannableString s = new SpannableString(actionbarTitle);
        // The font span covers the whole title, from 0 to its length.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionbar.setTitle(s);

        phoneToLoadView = findViewById(R.id.phoneToLoad);
        mobileText = (TextView) findViewById(R.id.mobile);
        telcoIcon = (ImageView) findViewById(R.id.telcoIcon);
        favoriteNameText = (TextView) findViewById(R.id.favoriteName);

        loadPackageContainer = findViewById(R.id.loadPackageContainer);
        promoNameText = (TextView) findViewById(R.id.loadPromoName);
        promoDescriptionText = (TextView) findViewById(R.id.loadPromoDescription);
        promoAmountText = (TextView) findViewById(R.id.loadPromoAmount);
        promoCurrencyText = (TextView) findViewById(R.id.loadPromoCurrency);

        denominationContainer = findViewById(R.id.loadDenominationContainer);
        denominationAmountText = (TextView) findViewById(R.id.loadDenominationAmount);
        denominationCurrencyText = (TextView) findViewById(R.id.loadDenominationCurrency);

        amountDueText = (TextView) findViewById(R.id.walletAmountDue);
        walletBalanceText = (WalletBalanceTextView) findViewById(R.id.walletDetails);

        disclaimerText = (TextView) findViewById(R.id.disclaimer);

        slideToUnlock = (SlideToUnlock) findViewById(R.id.slideToPay);
        rebateText = (TextView) findViewById(R.id.rebateText);

        promotionsPager = (ViewPager) findViewById(R.id.promotionsPager);

        // disable promotions
        promotionsPager.setVisibility(View.GONE);

        // The pager is still configured while hidden, so showing it again needs only a visibility
        // change.
        promotionsPager.setClipToPadding(false);
        promotionsPager.setOffscreenPageLimit(3);

        // Converts 12 dp to pixels for this screen's density; for example, at density 2.0 it
        // becomes 24 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        promotionsPager.setPageMargin(pixels);

        // product, sellOrder and operator are dereferenced below without null checks, so the
        // launching intent must supply them.
        product = (Transaction) getIntent().getSerializableExtra("product");
        sellOrder = (Order) getIntent().getSerializableExtra("sellorder");
        operator = getIntent().getStringExtra("operator");
        phoneNumber = getIntent().getStringExtra("number");
        favorite = getIntent().getStringExtra("favorite");

        if (getIntent().hasExtra("disclaimer")) {
            disclaimerText.setVisibility(View.VISIBLE);
            disclaimerText.setText(getIntent().getStringExtra("disclaimer"));
        }


        // Known operator ids get a telco logo. Any other id falls back to the flag for the
        // outlet's providerRegion, or to no image when the outlet or providerRegion is null.
        if (operator.equals("load-globe")) {
            telcoIcon.setImageResource(R.drawable.logo_telco_globe);
        } else if (operator.equals("load-smart")) {
            telcoIcon.setImageResource(R.drawable.logo_telco_smart);
        } else if (operator.equals("load-suncell")) {
            telcoIcon.setImageResource(R.drawable.logo_telco_sun);
        } else {
            if (sellOrder.outlet != null && sellOrder.outlet.providerRegion != null) {
                telcoIcon.setImageResource(AppUtils.getCountryFlag(sellOrder.outlet.providerRegion));
            }
        }

        mobileText.setText(phoneNumber);

        if (TextUtils.isEmpty(favorite)) {
            // INVISIBLE keeps the label's space in the layout, where GONE would collapse it.
            favoriteNameText.setVisibility(View.INVISIBLE);
        } else {
            favoriteNameText.setText(favorite);
            favoriteNameText.setVisibility(View.VISIBLE);
        }

        // Load products show the denomination block; other products show the package block with
        // productId, name, currency and amount.
        if (product.isLoad()) {
            loadPackageContainer.setVisibility(View.GONE);
            denominationContainer.setVisibility(View.VISIBLE);

            if (product.isLoad()) {
                // A non-empty status or description is used as the amount and currency labels.
                if (!TextUtils.isEmpty(product.status)) {
                    denominationAmountText.setText(product.status);
                }

                if (!TextUtils.isEmpty(product.description)) {
                    denominationCurrencyText.setText(product.description);
                }

                // Only when both status and description are empty does the raw amount show; for
                // example, 100.00 is shown as "100" next to the currency.
                if (product.amount != null && !TextUtils.isEmpty(product.currency) && TextUtils.isEmpty(product.status) && TextUtils.isEmpty(product.description)) {
                    denominationAmountText.setText(product.amount.stripTrailingZeros().toPlainString());
                    denominationCurrencyText.setText(product.currency);
                } else if (TextUtils.isEmpty(product.status) && TextUtils.isEmpty(product.description) && !TextUtils.isEmpty(product.name)) {
                    // Splits the name on spaces, so "100 PHP" fills "100" and "PHP". A name with
                    // one word leaves both labels unchanged.
                    final String[] components = product.name.split(" ");
                    if (components.length > 1) {
                        denominationAmountText.setText(components[0]);
                        denominationCurrencyText.setText(components[1]);
                    }
                }
            } else {
                denominationAmountText.setText(product.amount.stripTrailingZeros().toPlainString());
                denominationCurrencyText.setText(product.currency);
            }
        } else {
            denominationContainer.setVisibility(View.GONE);
            loadPackageContainer.setVisibility(View.VISIBLE);
            promoNameText.setText(product.productId);
            promoDescriptionText.setText(product.name);
            promoCurrencyText.setText(product.currency);
            // stripTrailingZeros with toPlainString turns 50.00 into "50", and 1E+2 into "100"
            // rather than exponent form.
            promoAmountText.setText(product.amount.stripTrailingZeros().toPlainString());
        }

        // Editing the number reopens the number screen with the current order and favorite, while
        // this screen stays on the back stack.
        phoneToLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(JaldeTiaPayActivity.this).track("Pay_User Edits Number", null, null);

                final Intent intent = new Intent(JaldeTiaPayActivity.this, JaldeTiaActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("sellorder", sellOrder);
                intent.putExtra("favorite", favorite);
                startActivity(intent);
            }
        });

        loadPackageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseAmountScreen();
            }
        });

        denominationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseAmountScreen();
            }
        });

        // Logs "Load_IC" with the order's amount and currency before submitting. reset returns the
        // slider to its start, so another slide is possible if the payment fails.
        slideToUnlock.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                AppEventsLogger loadLogger = AppEventsLogger.newLogger(JaldeTiaPayActivity.this);
                Bundle loadParams = new Bundle();
                loadParams.putString("usecase", "jaldetia");
                loadParams.putString("amount", sellOrder.currencyAmount);
                loadParams.putString("currency", sellOrder.currency);
                loadLogger.logEvent("Load_IC", loadParams);

                submitPayment();

                slideToUnlock.reset();
            }
        });

        final String userId = AppSession.getInstance().getUserId(this);

        // The show or hide preference is stored per user id, and a tap toggles the visibility of
        // the balance.
        walletBalanceText.setShowWalletBalance(DevicePrefs.isWalletBalanceShown(this, userId));
        walletBalanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletBalanceText.toggleShowWalletBalance();
            }
        });

        // The cached wallet is looked up under "PHP". When it is missing, loadWallet leads to the
        // wallet observer, which sets the field and recomputes the amount due.
        wallet = AppSession.getInstance().getWallet("PHP");
        if (wallet == null) {
            payViewModel.loadWallet();
        } else {
            updateAmountDue();
        }

        // Also rerun at the end of every updateAmountDue, so the rebate line follows each
        // recomputation.
        updateRebateText();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Home closes the screen with a slide animation, the opposite of the forward
                // transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the sheet when the screen leaves the foreground, so its animation does not keep
        // running.
        if (sentSheet != null && sentSheet.isVisible()) {
            sentSheet.stopAnimation();
            sentSheet.dismiss();
        }
    }

    /**
     * Only displays the message with an OK button; any logout is done by the caller.
     */
    public final void showLogoutDialog(String message) {
        AlertDialog.Builder builder
                = new AlertDialog.Builder(this, R.style.CoinsAlertDialogSameStyling);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> alertDialog.dismiss());
        builder.setMessage(message);

        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void updateRebateText() {
        // The rebate shows only when the outlet's region is "ph" (in any case) and the number
        // starts with "+63". The length check keeps substring from throwing on numbers shorter
        // than three characters.
        boolean isPH = sellOrder.outlet != null && "ph".equalsIgnoreCase(sellOrder.outlet.providerRegion);
        boolean phCountryCode = phoneNumber != null && phoneNumber.length() >= 3 && phoneNumber.substring(0, 3).equals("+63");

        if (isPH && phCountryCode) {
            if (getIntent().hasExtra("amount")) {
                // The "amount" extra is parsed as a BigDecimal, so a non-numeric value throws a
                // NumberFormatException here.
                final BigDecimal rebate = new BigDecimal(getIntent().getStringExtra("amount"));
                // compareTo returns 1 only for a value above zero, so a zero or negative rebate
                // leaves rebateAmount unchanged.
                if (rebate.compareTo(BigDecimal.ZERO) == 1) {
                    if (getIntent().getBooleanExtra("is_percent", false)) {
                        // Percent rebates print as parsed, for example "5" becomes "5%".
                        rebateAmount = rebate + "%";
                    } else {
                        final DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
                        // Fixed rebates get two decimals and grouping, for example "1.5" becomes
                        // "1.50 PHP" and "1234" becomes "1,234.00 PHP".
                        rebateAmount = formatter.format(rebate.stripTrailingZeros()) + " PHP";
                    }
                }
            }

            // rebateAmount is a field, so a value set by an earlier call is shown again on later
            // calls.
            if (!TextUtils.isEmpty(rebateAmount)) {
                String msg = "Get " + rebateAmount + " back after purchase!";

                // In "Get 5% back after purchase!" the span runs from index 4 to index 6, covering
                // "5%".
                int start = msg.indexOf(rebateAmount);
                int end = start + rebateAmount.length();

                // highlight the rebate amount in bold and colour
                SpannableString ss = new SpannableString(msg);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(this, R.color.story_color2));
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                ss.setSpan(foregroundColorSpan, start, end, 0);
                ss.setSpan(boldSpan, start, end, 0);

                rebateText.setText(ss);
                rebateText.setVisibility(View.VISIBLE);
            }
        } else {
            rebateText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the wallet balance label and the amount-due line. It needs a wallet and a nonzero
     * USD-PHP ask: without a wallet it only logs a debug event, and without the quote it requests
     * quotes and returns. The quote observer then calls this method again.
     */
    public final void updateAmountDue() {
        if (wallet == null) {
            Analytics analytics = Analytics.with(this);

            Properties params = new Properties();
            params.put("error", "no wallets available");

            analytics.track("debug_jaldetia_pay", params, null);
            return;
        }

        final DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");

        // The quote check runs even for PHP products, so nothing is shown until quotes are loaded.
        if (QuoteService.getQuote("USD-PHP") == null || QuoteService.getQuote("USD-PHP").ask == null || QuoteService.getQuote("USD-PHP").ask.compareTo(BigDecimal.ZERO) == 0) {
            payViewModel.loadCoinQuotes();
            return;
        }

        // PBTC wallets are labelled and priced as PHP.
        final String currency = wallet.currency.equals("PBTC") ? "PHP" : wallet.currency;
        final BigDecimal balance = wallet.getBalance(this);
        final String originalBalance = balance.stripTrailingZeros().toPlainString();
        // PHP balances are rounded half-up to two places, for example 1234.567 becomes "1,234.57".
        // Other currencies show their full plain value.
        final String truncatedBalance = currency.equals("PHP") ? decimalFormat.format(balance.setScale(2, RoundingMode.HALF_UP)) : originalBalance;

        final String walletDetails = currency + " Wallet (" + truncatedBalance + ")";
        walletBalanceText.setBalanceText(walletDetails);

        String amount = "";
        // Only PBTC and BTC wallets produce an amount. Any other wallet currency leaves the amount
        // empty, giving "Amount Due:  " followed by the currency.
        if (wallet.currency.equals("PBTC")) {

            BigDecimal amountValue = null;
            if (product.currency.equals("PHP")) {
                amountValue = product.amount;
            } else if (product.currency.equals("USD")) {
                // USD prices are converted at the USD-PHP ask: 5 USD at an ask of 56.12 gives
                // 280.60, shown as "280.60".
                amountValue = product.amount.multiply(QuoteService.getQuote("USD-PHP").ask).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            if (amountValue != null) {
                // The "#,###,##0.00" pattern always prints two decimals and at least one integer
                // digit. For example, 280.6 becomes "280.60" and 0.5 becomes "0.50".
                amount = decimalFormat.format(amountValue.stripTrailingZeros());
            }
        } else if (wallet.currency.equals("BTC")) {

            BigDecimal amountValue = null;
            if (product.currency.equals("PHP")) {
                // BTC prices divide by the bid to 8 places: 1000 PHP at a BTC-PHP bid of 2000000
                // gives 0.00050000, shown as "0.0005".
                amountValue = product.amount.divide(QuoteService.getQuote("BTC-PHP").bid, 8, BigDecimal.ROUND_HALF_UP);
            } else if (product.currency.equals("USD")) {
                amountValue = product.amount.divide(QuoteService.getQuote("BTC-USD").bid, 8, BigDecimal.ROUND_HALF_UP);
            }

            if (amountValue != null) {
                amount = amountValue.stripTrailingZeros().toPlainString();
            }
        }

        // A product currency other than PHP or USD leaves the amount empty, so the line still
        // shows the label and currency.
        final String amountDue = "Amount Due: " + amount + " " + currency;
        amountDueText.setText(amountDue);

        // Refreshes the rebate line whenever the amount due is recomputed.
        updateRebateText();
    }
}
