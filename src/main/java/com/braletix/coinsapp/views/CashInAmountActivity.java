/*
 * Lets the user enter a cash-in amount for the outlet passed in the intent, shows the fees and
 * total to pay, and submits a deposit check. initListeners builds the fee schedules and the fee
 * loader from the "outlet" extra, and onCreate then wires the views and starts loadFees. Each text
 * change, whether typed, converted by a currency radio button or set by the denomination spinner,
 * reruns calculate, which fills the fee table. The Next button checks the amount against the
 * outlet's minimum, maximum and increment in pesos before it sends the deposit check. Choosing BTC
 * starts a timer that reloads quotes every 15 seconds until onDestroy cancels it.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.torbetia.TorbeTiaReceiveActivity;

import app.feed.DenominationAdapter;
import app.auth.tasks.AccessConditionTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.base.MessageActivity;
import app.cashout.network.CashOutApi;
import app.cashout.sources.CategoryIconMapper;
import app.cashout.sources.ValidateActivityUseCase;
import app.ui.handlers.CashInCallback;
import app.ui.handlers.CashInFocusRunnable;
import app.config.AppUtils;
import app.account.BuyOrder;
import app.account.QuoteService;
import app.mobile.core.account.AppSession;
import app.model.outlet.Denomination;
import app.model.outlet.FeeSchedule;
import app.model.outlet.Outlet;

import wallet.util.WalletUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import com.devspark.appmsg.AppMsg;

public class CashInAmountActivity extends MessageActivity {
    public LinearLayout amountView;
    public EditText amountInput;
    public RadioButton currencyWalletRadio;
    public RadioButton btcWalletRadio;
    public TextView currencyLabel;
    public Button nextButton;
    public TextView outletName;
    public TextView outletCategory;
    public ImageView outletLogo;
    public LinearLayout processingTimeContainer;
    public FrameLayout errorContainer;
    public TextView learnMore;
    public TextView processingTime;
    public TableLayout feesTable;
    public TextView total;
    public Outlet outlet;
    public FeeSchedule outletFee;
    /**
     * Default service-fee schedules; loadFees swaps each for the matching outlet-specific schedule
     * when that one has any tiers.
     */
    public FeeSchedule depositPhpFee;
    public FeeSchedule depositBtcFee;
    public FeeSchedule outletBtcFee;
    public FeeSchedule outletPhpFee;
    /**
     * Order built on this screen; its unit ("PHP" or "BTC") decides whether amountInput holds
     * pesos or bitcoin, and calculate and the validators read it.
     */
    public BuyOrder order;
    public ValidateActivityUseCase depositRequest;
    public ProgressDialog progressDialog;
    public ProgressDialog loadingDialog;
    public AccessConditionTask feeLoader;
    public AlertDialog alertDialog;
    /**
     * Corner radius in pixels for the fee table rows; labelPadding is twice this value.
     */
    public int cornerRadius;
    public int labelPadding;
    public AppMsg appMsg;
    public CategoryIconMapper imageUrlBuilder;
    public TimerTask priceRefreshTask;
    /**
     * At most one timer runs; the BTC radio cancels the old one before it makes a new one, and
     * onDestroy cancels it.
     */
    public Timer priceRefreshTimer;
    public Spinner denomSpinner;

    /**
     * Formats peso amounts with thousands grouping and at most two decimal places.
     */
    public DecimalFormat amountFormat;

    /**
     * Runs on the Timer's own thread, not the UI thread, and refreshes the shared quote so that
     * QuoteService.btcAsk stays current for BTC conversions.
     */
    private class PriceRefreshTask extends TimerTask {

        @Override
        public void run() {
            QuoteService.loadQuotes();
        }
    }

    @Override
    public void initListeners() {
        // Builds the deposit-check use case and the fee schedules before onCreate uses them; the
        // outlet is read from the intent's serializable "outlet" extra.
        CashOutApi api = getAppInstance().getComponent().getArticleService();

        depositRequest = new ValidateActivityUseCase(api);

        outlet = (Outlet) getIntent().getSerializableExtra("outlet");

        // Five schedules are loaded together: the outlet's own fee, per-outlet BTC and PHP service
        // fees keyed by the outlet id, and the default deposit service fees for each currency.
        outletFee = new FeeSchedule(outlet.id, 2);
        outletBtcFee = new FeeSchedule("coins_" + outlet.id + "_btc", 2);
        outletPhpFee = new FeeSchedule("coins_" + outlet.id + "_php", 2);

        depositPhpFee = new FeeSchedule("coins_deposit_php", 2);
        depositBtcFee = new FeeSchedule("coins_deposit_btc", 2);

        // The loader is handed every schedule, so a single subscribe in loadFees fills them all.
        feeLoader = new AccessConditionTask(this, outletFee, depositPhpFee, depositBtcFee, outletPhpFee, outletBtcFee);
    }

    @Override
    public void initViews() {
        // Intentionally left blank
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_amount);

        String screenName = "CashInAmountActivity";

        Analytics.with(this).screen(null, screenName, null, null);

        showTitleRes(R.string.cashout_enter_amount);

        // Used by formatPeso; for example 1025.5 formats as "1,025.5".
        amountFormat = new DecimalFormat("#,###,###.##");

        // if the outlet is western union, be sure to redirect to the WU activities
        if (outlet != null && outlet.isWuDeposit()) {
            // The flagged outlet is handed to TorbeTiaReceiveActivity with type 1 and the session
            // PIN, and this screen finishes before any view is bound.
            WalletUtils.reportMessage("CashInAmountActivity: Western Union Outlet Redirect");
            Intent wuIntent = new Intent(this, TorbeTiaReceiveActivity.class);
            wuIntent.putExtra("extra_type", 1);
            wuIntent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(wuIntent);
            finish();
            return;
        }

        amountView = (LinearLayout) findViewById(R.id.amountView);
        amountInput = (EditText) findViewById(R.id.amountText);
        nextButton = (Button) findViewById(R.id.nextButton);
        currencyLabel = (TextView) findViewById(R.id.currencyLabel);
        denomSpinner = (Spinner) findViewById(R.id.denomSpinner);
        outletName = (TextView) findViewById(R.id.outletName);
        outletCategory = (TextView) findViewById(R.id.outletCategory);
        outletLogo = (ImageView) findViewById(R.id.outletLogo);
        processingTimeContainer = (LinearLayout) findViewById(R.id.processingTimeContainer);
        outletCategory = (TextView) findViewById(R.id.outletCategory);
        errorContainer = (FrameLayout) findViewById(R.id.errorContainer);
        learnMore = (TextView) findViewById(R.id.learnMore);
        final LinearLayout fees = (LinearLayout) findViewById(R.id.fees);
        feesTable = (TableLayout) findViewById(R.id.feesTable);
        processingTime = (TextView) findViewById(R.id.processingTime);
        total = (TextView) findViewById(R.id.total);
        // Converts 4 dp to pixels; at density 2.0 this gives 8 px, and labelPadding becomes 16 px.
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        labelPadding = cornerRadius * 2;

        imageUrlBuilder = new CategoryIconMapper();

        order = new BuyOrder();
        // calculate and total label read the outlet name back through paymentMethodInfo.
        order.paymentMethodInfo = outlet;

        // Fee loading starts here, but its callback is delivered on the main thread, so it runs
        // after onCreate has set order.unit below.
        loadFees();

        amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the outlet uses fixed denominations the text field is hidden, so a tap on
                // the amount area does not focus it.
                if (amountInput.isEnabled() && !(outlet.denominations != null && outlet.denominations.size() > 0)) {
                    amountInput.post(new CashInFocusRunnable(CashInAmountActivity.this));
                }
            }
        });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY
                    );
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit schedules its own check three seconds later; the check reads the text
                // as it is then, not as it was at the edit, so a message shows only after the
                // typing has paused.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String inputPhp = amountInput.getText().toString();
                        BigDecimal minimumAmount = BigDecimal.ZERO;
                        if (outlet.minimumAmount != null) {
                            minimumAmount = outlet.minimumAmount;
                        }

                        if (!(inputPhp.equals("") || inputPhp.equals("."))) {
                            BigDecimal enteredPhpAmount = BigDecimal.ZERO;

                            // BTC input is turned into whole pesos at the current ask price; for
                            // example 0.0005 BTC at an ask of 2,000,000 gives 1000 PHP, rounded
                            // half up.
                            if (order.unit.equals("BTC")) {
                                enteredPhpAmount = new BigDecimal(inputPhp).multiply(QuoteService.btcAsk);
                                enteredPhpAmount = enteredPhpAmount.setScale(0, RoundingMode.HALF_UP);
                            } else {
                                enteredPhpAmount = new BigDecimal(inputPhp);
                            }

                            if (enteredPhpAmount.compareTo(minimumAmount) < 0){
                                showAppMsg("Amount must be at least ₱" + minimumAmount.setScale(0, RoundingMode.CEILING));
                            } else if (outlet.maximumAmount != null && enteredPhpAmount.compareTo(outlet.maximumAmount) > 0) {
                                showAppMsg("Maximum amount allowed for this outlet is ₱" + new DecimalFormat("#,###,###").format(outlet.maximumAmount));
                            } else if (outlet.increment != null &&
                                    outlet.increment.compareTo(BigDecimal.ONE) >= 1
                                    && enteredPhpAmount.remainder(outlet.increment).compareTo(BigDecimal.ZERO) != 0) {
                                showAppMsg("amount must be divisible by ₱" + outlet.increment.toPlainString());
                            }
                        } else {
                            // An empty field or a lone "." counts as below the minimum.
                            showAppMsg("Amount must be at least ₱" + minimumAmount.setScale(0, RoundingMode.CEILING));
                        }
                    }
                }, 3000);

                // Fees are recalculated at once on every change, unlike the delayed message.
                calculate();
            }
        });

        currencyWalletRadio = (RadioButton) findViewById(R.id.currencyWalletRadio);
        // Defaults must be set before any text change, because calculate and the validators
        // dereference order.unit.
        order.orderType = "PBTC";
        order.unit = "PHP";
        order.currency = "PHP";
        currencyWalletRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The unit changes before setText, so the TextWatcher that setText triggers
                    // reads the converted text as pesos.
                    order.orderType = "PBTC";
                    order.unit = "PHP";
                    currencyLabel.setText("PHP");

                    String pesoAmount = amountInput.getText().toString();
                    if (!(pesoAmount.trim().equals("") || pesoAmount.trim().equals("."))) {
                        BigDecimal enteredPeso = new BigDecimal(pesoAmount);

                        // convert the entered BTC amount back to PHP
                        enteredPeso = enteredPeso.multiply(QuoteService.btcAsk);
                        // The amount is rounded up to whole pesos; 0.0005 BTC at 2,000,000 gives
                        // 1000.
                        enteredPeso = enteredPeso.setScale(0, RoundingMode.UP);
                        amountInput.setText(enteredPeso.stripTrailingZeros().toPlainString());
                    }
                }
            }
        });

        btcWalletRadio = (RadioButton) findViewById(R.id.btcWalletRadio);
        btcWalletRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    order.orderType = "BTC";
                    order.unit = "BTC";
                    currencyLabel.setText("BTC");

                    AppSession session = AppSession.getInstance();
                    // BTC orders carry the session's wallet address as the destination.
                    String btcAddress = session.getBtcWallet().getAddress(CashInAmountActivity.this) ;

                    order.walletAddress = btcAddress;

                    // make sure we have the correct amount in BTC
                    String pesoAmount = amountInput.getText().toString();
                    if (!(pesoAmount.trim().equals("") || pesoAmount.trim().equals("."))) {
                        // Conversion is skipped when no positive quote is loaded yet, which also
                        // avoids dividing by zero.
                        if (QuoteService.btcAsk.compareTo(BigDecimal.ZERO) > 0) {
                            BigDecimal enteredPeso = new BigDecimal(pesoAmount);
                            // Pesos are divided by the ask to 8 decimal places, rounded up; 1000 /
                            // 2,000,000 gives 0.00050000, shown as 0.0005.
                            BigDecimal enteredBtc = enteredPeso.divide(QuoteService.btcAsk, 8, RoundingMode.UP);
                            amountInput.setText(enteredBtc.stripTrailingZeros().toPlainString());
                        }
                    }

                    if (priceRefreshTimer != null) {
                        priceRefreshTimer.cancel();
                    }
                    priceRefreshTimer = new Timer();
                    priceRefreshTask = new PriceRefreshTask();
                    // The first run is immediate, and then the quote is reloaded every 15 seconds.
                    priceRefreshTimer.schedule(priceRefreshTask, 0, 15000);
                }
            }
        });

        if (getIntent().getBooleanExtra("preselectBTCCurrency", false)) {
            // setChecked fires the listener above, so a preselected BTC order also gets its wallet
            // address and quote timer.
            btcWalletRadio.setChecked(true);
        }

        // For denomination outlets the free-text field is hidden but still holds the value, so the
        // spinner writes into it and the TextWatcher and Next button keep working the same way.
        if (outlet.denominations != null && outlet.denominations.size() > 0) {
            currencyLabel.setVisibility(View.GONE);
            amountInput.setVisibility(View.GONE);
            denomSpinner.setVisibility(View.VISIBLE);

            final DenominationAdapter adapter = new DenominationAdapter(this, outlet.denominations);
            denomSpinner.setAdapter(adapter);
            denomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    amountInput.setText(((Denomination)adapter.getItem(position)).amount.stripTrailingZeros().toPlainString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    amountInput.setText("0");
                }
            });

            // Selecting the first entry fills amountInput at once, so the fee table shows a real
            // amount at startup.
            denomSpinner.setSelection(0);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // analytics hook
                Analytics tracker = Analytics.with(CashInAmountActivity.this);

                Properties params = new Properties();
                String outletId = "";
                if (outlet != null) {
                    outletId = outlet.id;
                }
                params.put("outlet_id", outletId);

                String amountValue = amountInput.getText().toString();
                params.put("amount", amountValue);

                tracker.track("Cash In Enter Amount", params, null);

                // The log uses order.currency, which stays "PHP" even when the unit is BTC.
                WalletUtils.logCashIn(CashInAmountActivity.this,
                        amountInput.getText().toString(),
                        order.currency,
                        outlet != null ? outlet.id : "",
                        outlet != null ? outlet.name : "");

                String inputPhp = amountInput.getText().toString();
                BigDecimal minimumAmount = BigDecimal.ZERO;
                if (outlet.minimumAmount != null) {
                    minimumAmount = outlet.minimumAmount;
                }

                if (!(inputPhp.equals("") || inputPhp.equals("."))) {
                    BigDecimal enteredPhpAmount;

                    // Only the field that matches the entered unit is set on the order and the
                    // other is cleared, so the later screens see one amount.
                    if (order.unit.equals("BTC")) {
                        enteredPhpAmount = new BigDecimal(inputPhp).multiply(QuoteService.btcAsk);
                        enteredPhpAmount = enteredPhpAmount.setScale(0,RoundingMode.HALF_UP);

                        order.btcAmount = inputPhp;
                        order.currencyAmount = null;
                    } else {
                        enteredPhpAmount = new BigDecimal(inputPhp);

                        order.currencyAmount = inputPhp;
                        order.btcAmount = null;
                    }

                    if (enteredPhpAmount.compareTo(minimumAmount) < 0){
                        showAppMsg("Amount must be at least ₱" + minimumAmount.setScale(0, RoundingMode.CEILING));
                    } else if (outlet.maximumAmount != null && enteredPhpAmount.compareTo(outlet.maximumAmount) > 0) {
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        String maximum = formatter.format(outlet.maximumAmount);
                        showAppMsg("Maximum amount allowed for this outlet is ₱" + maximum);
                    } else if (outlet.increment != null &&
                            outlet.increment.compareTo(BigDecimal.ONE) >= 1
                            && enteredPhpAmount.remainder(outlet.increment).compareTo(BigDecimal.ZERO) != 0) {
                        showAppMsg("amount must be divisible by ₱" + outlet.increment.toPlainString());
                    } else {
                        // Any earlier progress dialog is dismissed before a new one is shown, so
                        // repeated taps do not stack dialogs.
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        progressDialog = ProgressDialog.show(CashInAmountActivity.this, null, "Loading...");

                        depositRequest.setActivity("fiat_deposit");
                        // The check is always sent in pesos, using the converted amount even for
                        // BTC input, with the "fiat_deposit" activity and the "PH" region.
                        depositRequest.setAmount(enteredPhpAmount.toPlainString());
                        depositRequest.setCurrency(order.currency);
                        AppSession.getInstance().getCountryCode();
                        depositRequest.setRegion("PH");
                        // The callback receives the peso amount that was validated here.
                        depositRequest.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new CashInCallback(CashInAmountActivity.this, enteredPhpAmount));
                    }
                }else{
                    showAppMsg("Amount must be at least " + minimumAmount.setScale(0, RoundingMode.CEILING));
                }
            }

        });

        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(v.getContext(), "https://help.example/hc/en-us/articles/201667754-What-fees-are-charged-on-cash-in-orders-");
            }
        });

        // determine how long it takes us to process cash in requests to this outlet
        Date outletUpdateTime = outlet.lastUpdated;
        // The processing-time row shows only when the outlet reports a last-updated time.
        if (null != outletUpdateTime) {
            processingTimeContainer.setVisibility(View.VISIBLE);

            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Express outlets are shown as instant; the others get an estimate from how long ago
            // the outlet was updated.
            if (outlet.express) {
                String instant = "Instant";
                SpannableString ss = new SpannableString(instant);
                sb.append(ss);
            } else {
                String hours1 = "24 hours";
                String hours2 = "48 hours";

                Calendar c = Calendar.getInstance();
                long currentTime = c.getTime().getTime();
                long updateTime = outletUpdateTime.getTime();
                long diffSecs = (currentTime - updateTime) / 1000;

                String selectedHours = hours2;
                // Whole hours are used, from integer division; an update 30 hours ago gives 30 and
                // "48 hours", while 24 h 59 min gives 24 and "24 hours".
                if (diffSecs / 3600 <= 24) {
                    selectedHours = hours1;

                }
                sb.append("Within ");
                SpannableString ss = new SpannableString(selectedHours);
                sb.append(ss);
            }
            processingTime.setText(sb);
        } else {
            processingTimeContainer.setVisibility(View.GONE);
        }

        outletName.setText(outlet.name);
        outletCategory.setText("Cash In");

        String outletLogoUrl = "";
        // A missing logo URL becomes an empty string, so the image loader falls back to the
        // category placeholder icon.
        if (!TextUtils.isEmpty(outlet.logoUrl)) {
            outletLogoUrl = outlet.logoUrl;
        }

        WalletUtils.getComponentFromFragment(this).load(outletLogoUrl)
                .placeholder(imageUrlBuilder.iconFor(outlet.categoryId))
                .into(outletLogo);

        // A disabled notice wins over a disclaimer and blocks input and submission; a disclaimer
        // only warns, and the amount field still gets focus.
        if (outlet.disabledNotice != null && !outlet.disabledNotice.trim().isEmpty()) {
            showErrorCard(Html.fromHtml(outlet.disabledNotice), errorContainer);
            nextButton.setEnabled(false);
            amountInput.setEnabled(false);
        } else if (outlet.disclaimerNotice != null && !outlet.disclaimerNotice.trim().isEmpty()) {
            showWarningCard(Html.fromHtml(outlet.disclaimerNotice), errorContainer);
            amountInput.requestFocus();
        } else {
            amountInput.requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the background quote refresh so that it does not outlive the screen.
        if (priceRefreshTimer != null) {
            priceRefreshTimer.cancel();
            priceRefreshTimer.purge();
        }

        if (depositRequest != null) {
            depositRequest.dispose();
        }

        dismissLoadingDialog();
    }

    public final void loadFees() {
        // Any earlier fee dialog is closed first, so a retry does not leave two dialogs showing.
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(this, null, "Loading fees...");

        feeLoader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                dismissLoadingDialog();
                // A false result is treated like a network error and offers a retry.
                if (result.value) {
                    // Outlet-specific service fees replace the defaults only when they loaded with
                    // at least one tier; otherwise the default deposit schedules stay in use.
                    if (outletPhpFee != null && outletPhpFee.getTierCount() > 0) {
                        depositPhpFee = outletPhpFee;
                    }

                    if (outletBtcFee != null && outletBtcFee.getTierCount() > 0) {
                        depositBtcFee = outletBtcFee;
                    }

                    // Recalculates so that the table reflects the loaded fees for any amount
                    // already entered.
                    calculate();
                } else {
                    showFeeLoadError();
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                dismissLoadingDialog();
                showFeeLoadError();
            }
        });
    }

    private void calculate() {
        String inputAmount = amountInput.getText().toString();
        BigDecimal minimumAmount = BigDecimal.ZERO;
        if (outlet.minimumAmount != null) {
            minimumAmount = outlet.minimumAmount;
        }

        // The service fee and amount due are applied only when the text is a number and its peso
        // value meets the outlet minimum; below that both stay zero.
        boolean addTmxFee = !(inputAmount.equals("") || inputAmount.equals("."));
        BigDecimal enteredPhpAmount = BigDecimal.ZERO;

        if (addTmxFee) {
            if (order.unit.equals("BTC")) {
                enteredPhpAmount = new BigDecimal(inputAmount).multiply(QuoteService.btcAsk);
                enteredPhpAmount = enteredPhpAmount.setScale(0,RoundingMode.HALF_UP);
            } else {
                enteredPhpAmount = new BigDecimal(inputAmount);
            }

            addTmxFee = enteredPhpAmount.compareTo(minimumAmount) >= 0;
        }

        // The outlet fee is always computed, even for a zero or below-minimum amount.
        BigDecimal outletFeeAmount = outletFee.calculateFee(enteredPhpAmount);

        BigDecimal tmxFeeAmount = BigDecimal.ZERO;
        BigDecimal amountDue = BigDecimal.ZERO;

        if (addTmxFee) {
        	 // The service-fee schedule follows the input unit, but it is always applied to the
        	 // peso amount.
        	 if (order.unit.equals("BTC")) {
                 tmxFeeAmount = depositBtcFee.calculateFee(enteredPhpAmount);
             } else {
            	 tmxFeeAmount = depositPhpFee.calculateFee(enteredPhpAmount);
             }
            amountDue = enteredPhpAmount.add(outletFeeAmount).add(tmxFeeAmount);
            // For example 1000 PHP with a 10 outlet fee and a 15 service fee gives 1025.00, shown
            // as "₱ 1,025".
            amountDue = amountDue.setScale(2, RoundingMode.HALF_UP);
        }

        // update the outlet
        outlet.maxFee = tmxFeeAmount;
        outlet.minFee = outletFeeAmount;
        outlet.fixedFee = enteredPhpAmount;
        outlet.percentFee = amountDue;

        // update details
        feesTable.removeAllViews();
        TableRow row;

        row = buildFeeRow(createLabelView(String.format("%s %s", order.paymentMethodInfo.name, getString(R.string.fee))), createValueView(formatPeso(outletFeeAmount.stripTrailingZeros().toPlainString())));
        // The first four radii are the top-left and top-right corners, so only the top row is
        // rounded on top.
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 }, null, null));
        sd.getPaint().setColor(ContextCompat.getColor(this, R.color.neutral_10));
        row.setBackgroundDrawable(sd);
        feesTable.addView(row);

        row = buildFeeRow(createLabelView(String.format("%s %s", "Acme", getString(R.string.fee))), createValueView(formatPeso(tmxFeeAmount.stripTrailingZeros().toPlainString())));
        row.setBackgroundColor(ContextCompat.getColor(this, R.color.neutral_10));
        feesTable.addView(row);

        row = buildFeeRow(createLabelView(getString(R.string.amount_due1)), createValueView(formatPeso(amountDue.stripTrailingZeros().toPlainString())));
        // The last four radii round only the bottom corners of the amount-due row.
        sd = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius }, null, null));
        sd.getPaint().setColor(ContextCompat.getColor(this, R.color.neutral_30));
        row.setBackgroundDrawable(sd);
        // Alpha is on a 0–255 scale, so 127 is about half.
        row.getBackground().setAlpha(127); // 50%
        feesTable.addView(row);

        total.setText(String.format("Pay %s to %s", formatPeso(amountDue.stripTrailingZeros().toPlainString()), order.paymentMethodInfo.name));
    }

    public final void showFeeLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reloading shows its own dialog before this alert closes.
                loadFees();
                alertDialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Cancel leaves the screen, because the amounts cannot be priced without fees.
                finish();
                overridePendingTransition(0, R.animator.slide_out_right);
            }
        });

        builder.setMessage("Connection Error.");
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The screen is finished explicitly so that the slide-out transition can be applied.
        super.onBackPressed();

        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openOrderSent; a successful order screen closes this one and
        // passes RESULT_OK up to the caller.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    /**
     * Opens the order-sent screen with the built order and the session PIN; its result arrives in
     * onActivityResult under request code 1.
     */
    public final void openOrderSent() {
        Intent intent = new Intent(this, BuyOrderSentActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivityForResult(intent, 1);
    }

    public final TextView createLabelView(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);

        // The single-argument setTextAppearance exists only from API 23, so older devices use the
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setTextAppearance(this, R.style.OrderSummaryLabel);
        } else {
            view.setTextAppearance(R.style.OrderSummaryLabel);
        }

        return view;
    }

    /**
     * Same as createLabelView, but right-aligned and with the value style, for the amounts column.
     */
    public final TextView createValueView(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.RIGHT);
        view.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setTextAppearance(this, R.style.OrderSummaryValue);
        } else {
            view.setTextAppearance(R.style.OrderSummaryValue);
        }

        return view;
    }

    /**
     * Column indices start at zero, so column 0 of every fee row stays empty.
     */
    public final TableRow buildFeeRow(View label, View value) {
        TableRow row = new TableRow(this);

        // label in column 1, value in column 2
        TableRow.LayoutParams labelParams = new TableRow.LayoutParams(1);
        row.addView(label, labelParams);

        TableRow.LayoutParams feeParams = new TableRow.LayoutParams(2);
        row.addView(value, feeParams);

        return row;
    }

    public final String formatPeso(String amount) {
        // Takes a plain decimal string, such as the output of toPlainString; for example "1025.5"
        // gives "₱ 1,025.5".
        return "₱ " + amountFormat.format(new BigDecimal(amount));
    }

    public final void dismissLoadingDialog() {
        // Skips dismissal while the activity is finishing, and also when no dialog was shown yet.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public final void showAppMsg(String msg) {

        // One message is reused: later calls replace its text instead of queueing new messages,
        // and show it again only if it is not already visible.
        if (appMsg != null) {
            View view = appMsg.getView();
            if (view == null) {
                throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
            }

            TextView tv = (TextView) view.findViewById(android.R.id.message);
            if (tv == null) {
                throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
            }

            tv.setText(msg);
        } else {
            appMsg = AppMsg.makeText(this, msg, AppMsg.STYLE_ALERT);
            appMsg.setDuration(AppMsg.LENGTH_SHORT);
        }
        if (!appMsg.isShowing()) {
            appMsg.show();
        }
    }

    @Override
    public void showErrorCard(CharSequence text, ViewGroup container) {
        // Any existing popupContainer view is removed from the container first, so a new card
        // replaces it instead of stacking.
        errorContainer.setVisibility(View.VISIBLE);

        View popupContainer = findViewById(R.id.popupContainer);
        if (popupContainer != null) {
            container.removeView(popupContainer);
        }

        // With a root given, inflate attaches the card and returns the container, so the message
        // lookup searches the whole container.
        View view = LayoutInflater.from(this).inflate(R.layout.card_error_anywhere, container);
        TextView messageText = (TextView) view.findViewById(com.appsflyer.R.id.message);
        messageText.setText(text);
        // Lets the links in the HTML notice be tapped.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showWarningCard(CharSequence text, ViewGroup container) {
        errorContainer.setVisibility(View.VISIBLE);

        View popupContainer = findViewById(R.id.popupContainer);
        if (popupContainer != null) {
            container.removeView(popupContainer);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.card_warning_anywhere, container);
        TextView messageText = (TextView) view.findViewById(com.appsflyer.R.id.message);
        messageText.setText(text);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
