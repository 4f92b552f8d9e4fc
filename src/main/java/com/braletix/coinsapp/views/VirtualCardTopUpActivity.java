/*
 * Android screen that loads the session's virtual card with a USD amount, paid from either the
 * peso wallet or the bitcoin wallet. onCreate builds the top-up order from the session card and
 * its outlet, wires the wallet radios, the preset and custom amount controls and the slide-to-pay
 * control, then starts LoadFeesTask. That task refetches the outlet, market rates and fee tiers,
 * recalculates, and chains ReselectWalletTask to refresh balances. Each amount edit recomputes the
 * fee, the due amount and the approximate BTC or PHP deduction into shared fields, and also posts
 * a delayed validation message. Sliding submits through SubmitOrderTask, first asking for a
 * two-factor code when the session reports a two-factor type.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.MarketData;
import app.account.Wallet;
import app.model.outlet.FeeSchedule;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletField;
import com.braletix.asia.coinslibrary.outlets.OutletService;
import app.wallet.account.WalletUpdater;
import com.braletix.asia.coinslibrary.virtualcards.VirtualCardTopUpOrder;
import app.ui.BaseActivity;
import com.braletix.coinsapp.views.viewtools.ClickableTextHelper;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

@SuppressWarnings("ALL")
public class VirtualCardTopUpActivity extends BaseActivity {
    /**
     * Wallet whose currency is passed to the order on submit; it starts as the peso wallet and the
     * radio listener swaps it.
     */
    private Wallet selectedWallet;
    /**
     * Order being built: it carries the amount, the outlet (replaced by LoadFeesTask), the
     * transaction's useBaseAmount flag and any errorMessage set by a failed submit.
     */
    private VirtualCardTopUpOrder topUpOrder;
    /**
     * Fee tiers are filled in by loadTiers inside LoadFeesTask; calculateFee turns an amount into
     * its fee.
     */
    private FeeSchedule feeCalculator;
    /**
     * These stay null until a valid amount has first been priced; the radio listener reads them to
     * refresh the deduction label and skips the label while they are null.
     */
    private BigDecimal pesoAmount, btcAmount, dueAmount;
    private EditText amountInput;
    private TextView feeLabel;
    private TextView dueLabel;
    private TextView deductLabel;
    private TextView balanceLabel;
    private RadioButton currencyRadio;
    private RadioButton btcRadio;
    private SlideToUnlock slideToPay;
    private MessageBar messageBar;
    private Button otherAmountButton;
    private TextView fivePresetButton;
    private TextView tenPresetButton;
    private TextView twentyFivePresetButton;

    /**
     * Groups thousands and always shows two decimals, so 1234.5 prints as "1,234.50".
     */
    private static final DecimalFormat pesoFormat = new DecimalFormat("#,###,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_card_top_up);

        // Records a screen-view event under the activity name.
        Analytics.with(this).track("VirtualCardTopUpActivity");

        //set action bar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        //set title for activity
        SpannableString activityTitle= new SpannableString("Load your Virtual Card");
        // The font span covers the whole title, from index 0 to its length.
        activityTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, activityTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(activityTitle);

        //pre-fill absolute fields
        topUpOrder = new VirtualCardTopUpOrder(this, AppSession.getInstance().virtualCard.cardId, AppSession.getInstance().virtualCard.topUpPaymentOutlet);
        // The peso wallet is the payment source until a radio click changes it.
        selectedWallet = AppSession.getInstance().getPbtcWallet();

        //create fee calculator
        feeCalculator = new FeeSchedule(topUpOrder.outlet.id, 1);

        // Associate views
        amountInput = (EditText) findViewById(R.id.amountText);
        feeLabel = (TextView) findViewById(R.id.feeText);
        dueLabel = (TextView) findViewById(R.id.dueText);
        currencyRadio = (RadioButton) findViewById(R.id.currencyWalletRadio);
        btcRadio = (RadioButton) findViewById(R.id.btcWalletRadio);
        slideToPay = (SlideToUnlock) findViewById(R.id.slideToPay);
        balanceLabel = (TextView) findViewById(R.id.balanceText);
        deductLabel = (TextView) findViewById(R.id.deductText);

        // Show balance
        BigDecimal balance;
        // A zero balance is written out by hand as "0".
        if(AppSession.getInstance().getPbtcWallet().getBalance(VirtualCardTopUpActivity.this).compareTo(BigDecimal.ZERO) == 0){
            balanceLabel.setText("Balance: \u20B1 0");
        }else{
            // The balance is cut, not rounded, to two places: 1234.567 becomes 1234.56 and prints
            // as "1,234.56".
            balance = AppSession.getInstance().getPbtcWallet().getBalance(VirtualCardTopUpActivity.this).stripTrailingZeros();
            balance = balance.setScale(2, RoundingMode.DOWN);
            String bal = pesoFormat.format(balance);
            balanceLabel.setText("Balance: \u20B1 " +  bal);
        }

        // Set currency picker up
        View.OnClickListener radioClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // One listener serves both radios; it acts only when the clicked radio ends up
                // checked, then redraws the balance and the deduction for that wallet.
                boolean checked = ((RadioButton) view).isChecked();
                switch(view.getId()){
                    case R.id.currencyWalletRadio:
                        if (checked) {
                            // The peso branch re-reads the balance and repeats the onCreate
                            // formatting, so the label reflects any balance refresh since then.
                            selectedWallet = AppSession.getInstance().getPbtcWallet();

                            if(AppSession.getInstance().getPbtcWallet().getBalance(VirtualCardTopUpActivity.this).compareTo(BigDecimal.ZERO) == 0){
                                balanceLabel.setText("Balance: \u20B1 0");
                            }else{
                                BigDecimal balance = AppSession.getInstance().getPbtcWallet().getBalance(VirtualCardTopUpActivity.this).stripTrailingZeros();
                                balance = balance.setScale(2, RoundingMode.DOWN);
                                DecimalFormat df = new DecimalFormat("#,###,##0.00"); //use commas
                                String bal = df.format(balance);
                                balanceLabel.setText("Balance: \u20B1 " +  bal);
                            }

                            // Deduction text is redrawn only once a peso amount has been computed
                            // by the text watcher or the fee task.
                            if (pesoAmount != null) {
                                deductLabel.setText("\u2248PHP " + pesoFormat.format(pesoAmount.stripTrailingZeros()));
                            }
                        }
                        break;
                    case R.id.btcWalletRadio:
                        if (checked) {
                            selectedWallet = AppSession.getInstance().getBtcWallet();

                            if(AppSession.getInstance().getBtcWallet().getBalance(VirtualCardTopUpActivity.this).compareTo(BigDecimal.ZERO) == 0){
                                balanceLabel.setText("(Balance: BTC 0)");
                            }else {
                                BigDecimal balance = AppSession.getInstance().getBtcWallet().getBalance(VirtualCardTopUpActivity.this);
                                // The BTC balance is shown with its peso value at the current
                                // BTC-PHP rate; this pattern drops trailing fraction zeros, so
                                // 0.01 BTC at 3,000,000 gives 30000.00, which prints as "30,000".
                                BigDecimal balancePesos = balance.multiply(MarketData.getBtcPhpRate());
                                DecimalFormat df = new DecimalFormat("#,###,###.##"); //use commas
                                balancePesos = balancePesos.setScale(2, RoundingMode.HALF_UP);
                                String balPesos = df.format(balancePesos);
                                balanceLabel.setText("Balance: BTC " + balance.stripTrailingZeros().toPlainString() + " \u2248 \u20B1 " + balPesos);
                            }
                        }

                        // This sits outside the checked test, so any click on the BTC radio
                        // redraws the BTC deduction when one has been computed.
                        if (btcAmount != null) {
                            deductLabel.setText("\u2248BTC " + btcAmount.stripTrailingZeros().toPlainString());
                        }
                        break;
                }
            }
        };
        // ReselectWalletTask also calls this listener through callOnClick to redraw the balance
        // after wallets update.
        currencyRadio.setOnClickListener(radioClickListener);
        btcRadio.setOnClickListener(radioClickListener);

        // Slide to pay
        slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // Reset slider
                slideToPay.reset();

                // Do not allow empty and dot value
                if (!amountInput.getText().toString().trim().isEmpty() && ! amountInput.getText().toString().trim().equals(".")) {
                    // Set amount on order
                    topUpOrder.amount = new BigDecimal(amountInput.getText().toString());

                    // Two-factor is required when the session type is neither null nor the text
                    // "null". In that case the PIN dialog collects a code and passes it as
                    // SubmitOrderTask's only argument; otherwise the task runs with no arguments
                    // and submits with a null code.
                    if (AppSession.getInstance().getTwoFactorType(VirtualCardTopUpActivity.this) != null && !AppSession.getInstance().getTwoFactorType(VirtualCardTopUpActivity.this).equals("null")) {
                        // If 2Factor, submit with code
                        PinDialogFragment f = new PinDialogFragment();
                        // The listener is attached before the dialog is shown, so the entered code
                        // always reaches it.
                        f.listener = new PinDialogFragment.TwoFactorListener() {
                            @Override
                            public void onCodeEntered(String code) {
                                // Show progress dialog
                                new SubmitOrderTask().execute(code);

                            }
                        };
                        f.show(getSupportFragmentManager(), "Enter 2 Factor");
                    } else {
                        // Show progress dialog
                        new SubmitOrderTask().execute();
                    }
                }
            }
        });

        // Load fees
        loadFees();

        // Only afterTextChanged does work: it starts a delayed validation and immediately reprices
        // the amount.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //validate the amount after a 3 second delay
                new Handler().postDelayed(
                        new Runnable() {
                            // Runs 3000 ms after the edit that posted it and reads the field as it
                            // is then. Each edit posts its own runnable, so fast typing queues
                            // several checks, and showMessage reuses one bar for them.
                            public void run() {
                                String strAmount = amountInput.getText().toString();
                                BigDecimal minAmount = topUpOrder.outlet.minimumAmount;
                                if(strAmount.equals("") || strAmount.equals(".")) {
                                    // The minimum is rounded up to a whole number for the message,
                                    // so a 4.5 minimum reads as 5.
                                    showMessage("Amount must be at least " + minAmount.setScale(0, RoundingMode.CEILING));
                                }else {
                                    BigDecimal amount = new BigDecimal(strAmount);
                                    // Checks run in order minimum, maximum, increment, and only
                                    // the first failure is shown; with an increment of 5, an
                                    // amount of 12 leaves remainder 2 and triggers the
                                    // divisibility message.
                                    if(amount.compareTo(minAmount) == -1) { //amount cannot be less than min amount
                                        showMessage("Amount must be at least ₱" + minAmount.setScale(0, RoundingMode.CEILING));
                                    }else if(amount.compareTo(topUpOrder.outlet.maximumAmount) == 1){
                                        showMessage("Maximum amount allowed for this outlet is ₱" + topUpOrder.outlet.maximumAmount.toPlainString());
                                    }else if(amount.remainder(topUpOrder.outlet.incrementAmount).compareTo(BigDecimal.ZERO) != 0){
                                        showMessage("amount must be divisible by ₱" + topUpOrder.outlet.incrementAmount.toPlainString());
                                    }
                                }
                            }
                        }, 3000);

                // Immediate repricing returns silently for empty text, "." or an amount under the
                // minimum, which leaves the labels and shared amounts from the last valid value.
                String strAmount = amountInput.getText().toString();
                BigDecimal minAmount = topUpOrder.outlet.minimumAmount;
                if(strAmount.equals("") || strAmount.equals("."))
                    return;

                BigDecimal amount = new BigDecimal(strAmount);
                if(amount.compareTo(minAmount) == -1)
                    return;

                // Fee comes from the tiers loaded by LoadFeesTask.
                BigDecimal fee = feeCalculator.calculateFee(amount);

                feeLabel.setText("USD " + fee.stripTrailingZeros().toPlainString());

                // When useBaseAmount is true the fee is added, so amount 10 with fee 1.5 gives
                // 11.5 due; otherwise it is taken off, giving 8.5.
                boolean apply_fee_forward = topUpOrder.transaction.useBaseAmount;

                if(apply_fee_forward)
                    dueAmount = amount.add(fee);
                else
                    dueAmount = amount.subtract(fee);

                dueLabel.setText("USD " + dueAmount.stripTrailingZeros().toPlainString());

                // dueAmount has just been assigned on both branches, so this block always runs
                // here.
                if(dueAmount != null){
                    // BTC is due divided by the BTC-USD ask, kept to 8 places, and PHP is due
                    // times the USD-PHP bid, kept to 2 places; 11.5 due at an ask of 50000 gives
                    // 0.00023000, shown as "0.00023".
                    btcAmount = dueAmount.divide(MarketData.getTicker("BTC-USD").ask, 8, BigDecimal.ROUND_HALF_UP);
                    pesoAmount = (dueAmount.multiply(MarketData.getTicker("USD-PHP").bid)).setScale(2, BigDecimal.ROUND_HALF_UP);


                    // The deduction is shown in the currency of the checked radio, matching the
                    // wallet submit will charge.
                    if(btcRadio.isChecked())
                        deductLabel.setText("\u2248BTC " + btcAmount.stripTrailingZeros().toPlainString());
                    else
                        deductLabel.setText("\u2248PHP " + pesoFormat.format(pesoAmount.stripTrailingZeros()));
                }
            }
        });

        //preset input amount view
        fivePresetButton  = (TextView) findViewById(R.id.loadButton1);
        tenPresetButton   = (TextView) findViewById(R.id.loadButton2);
        twentyFivePresetButton = (TextView) findViewById(R.id.loadButton3);

        // The labels are set in code; the click handler below maps each button to its amount.
        fivePresetButton.setText("$5");
        tenPresetButton.setText("$10");
        twentyFivePresetButton.setText("$25");


        //preset (5, 10, 25) onclick listener
        View.OnClickListener onPresetSelectedListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each preset fills its own button (border_fill, white text), resets the other two
                // to the outline style, then sets the amount text, which fires the text watcher to
                // validate and reprice.
                switch (v.getId()) {

                    case R.id.loadButton1 :

                        fivePresetButton.setBackgroundResource(R.drawable.border_fill);
                        fivePresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.white));

                        tenPresetButton.setBackgroundResource(R.drawable.border_load_amount);
                        tenPresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.border));

                        twentyFivePresetButton.setBackgroundResource(R.drawable.border_load_amount);
                        twentyFivePresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.border));

                        amountInput.setText("5");

                        break;
                    case R.id.loadButton2 :

                        fivePresetButton.setBackgroundResource(R.drawable.border_load_amount);
                        fivePresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.border));

                        tenPresetButton.setBackgroundResource(R.drawable.border_fill);
                        tenPresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.white));

                        twentyFivePresetButton.setBackgroundResource(R.drawable.border_load_amount);
                        twentyFivePresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.border));

                        amountInput.setText("10");

                        break;
                    case R.id.loadButton3 :

                        fivePresetButton.setBackgroundResource(R.drawable.border_load_amount);
                        fivePresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.border));

                        tenPresetButton.setBackgroundResource(R.drawable.border_load_amount);
                        tenPresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.border));

                        twentyFivePresetButton.setBackgroundResource(R.drawable.border_fill);
                        twentyFivePresetButton.setTextColor(ContextCompat.getColor(VirtualCardTopUpActivity.this, R.color.white));

                        amountInput.setText("25");

                        break;
                }
            }
        };

        fivePresetButton.setOnClickListener(onPresetSelectedListener);
        tenPresetButton.setOnClickListener(onPresetSelectedListener);
        twentyFivePresetButton.setOnClickListener(onPresetSelectedListener);


        // On other amount button click
        otherAmountButton = (Button) findViewById(R.id.otherAmountButton);
        otherAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "1" fires the text watcher; the view then swaps the preset row for free
                // entry and hides this button, and nothing in this activity shows them again.
                amountInput.setText("1");

                findViewById(R.id.amountView).setVisibility(View.VISIBLE);
                findViewById(R.id.amountButtonsView).setVisibility(View.GONE);
                otherAmountButton.setVisibility(View.GONE);
            }
        });
    }

    //------------- load fees -------------
    final class LoadFeesTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Shown from onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;

        /**
         * Runs off the UI thread; the result decides between recalculating and the retry dialog.
         */
        protected Boolean doInBackground(Integer... accounts) {
            // Refresh the outlet and market rates before loading the fees
            VirtualCardTopUpOrder order = topUpOrder;
            // The outlet is fetched again, replacing the one the order was created with; a null
            // result keeps the previous outlet and ends the load as a failure before rates are requested.
            Outlet outlet = OutletService.getOutlet(order.outlet.id);
            if (outlet != null) {
                order.outlet = outlet;
                // The fresh outlet gets a bank_card_uuid field holding the card id, and the
                // transaction is pointed at it so a later submit uses the refreshed outlet.
                order.outlet.addField(OutletField.create("bank_card_uuid", order.cardUuid));
                order.transaction.outlet = order.outlet;
            }
            // Because of short-circuiting, rates are requested only when the outlet came back; a
            // failed rate load also ends as a failure, and only then are fee tiers loaded.
            if (outlet == null || !MarketData.loadRates()) {
                return false;
            }
            return feeCalculator.loadTiers(getApplicationContext());
        }

        /**
         * Runs on the UI thread after loading, so views and shared fields can be touched here.
         */
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (status) {
                // Simulate to trigger re-calculation
                String strAmount = amountInput.getText().toString();
                BigDecimal minAmount = topUpOrder.outlet.minimumAmount;
                // This repeats the text watcher's pricing now that tiers and rates are present,
                // with the same empty, "." and minimum guards.
                if(!strAmount.equals("") && !strAmount.equals(".")) {
                    BigDecimal amount = new BigDecimal(strAmount);
                    if(amount.compareTo(minAmount) != -1) {
                        BigDecimal fee = feeCalculator.calculateFee(amount);

                        feeLabel.setText("USD " + fee.stripTrailingZeros().toPlainString());

                        boolean apply_fee_forward = topUpOrder.transaction.useBaseAmount;

                        if(apply_fee_forward)
                            dueAmount = amount.add(fee);
                        else
                            dueAmount = amount.subtract(fee);

                        dueLabel.setText("USD " + dueAmount.stripTrailingZeros().toPlainString());

                        if(dueAmount != null){
                            btcAmount = dueAmount.divide(MarketData.getTicker("BTC-USD").ask, 8, BigDecimal.ROUND_HALF_UP);
                            pesoAmount = (dueAmount.multiply(MarketData.getTicker("USD-PHP").bid)).setScale(2, BigDecimal.ROUND_HALF_UP);


                            if(btcRadio.isChecked())
                                deductLabel.setText("\u2248BTC " + btcAmount.stripTrailingZeros().toPlainString());
                            else
                                deductLabel.setText("\u2248PHP " + pesoFormat.format(pesoAmount.stripTrailingZeros()));
                        }
                    }
                }

                // Balances are refreshed in parallel on the thread pool; on success that task
                // re-clicks the checked radio to redraw them.
                new ReselectWalletTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Setting "5" fires the text watcher again, repricing with the fresh tiers and
                // posting a delayed validation; the preset buttons keep their current styling.
                amountInput.setText("5");

            } else {
                // On failure, Retry starts a new LoadFeesTask through loadFees, because an
                // AsyncTask instance runs only once, and Cancel closes the screen with a
                // slide-out.
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualCardTopUpActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadFees();
                        // The dialog is held in errorDialog so these listeners can dismiss it
                        // after create.
                        errorDialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog.dismiss();
                        finish();
                        overridePendingTransition(0, R.animator.slide_out_right);
                    }
                });
                builder.setMessage("Connection Error.");
                errorDialog = builder.create();
                errorDialog.show();
            }
        }

        protected void onPreExecute() {
            // Shown before doInBackground starts, blocking the screen while fees load.
            this.progressDialog = ProgressDialog.show(VirtualCardTopUpActivity.this, null, "Loading fees...");
        }
    }

    //------------- reselect wallet -------------
    final class ReselectWalletTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(Void... params) {
            // The result tells onPostExecute whether the wallet balances were updated.
            return WalletUpdater.update(VirtualCardTopUpActivity.this);
        }

        protected void onPostExecute(Boolean data) {
            // Only after a successful update; clicking the checked radio runs the listener's
            // checked branch to redraw its balance.
            if (data) {
                if (currencyRadio.isChecked())
                    currencyRadio.callOnClick();
                else
                    btcRadio.callOnClick();
            }
        }

        protected void onPreExecute() {
        }
    }

    /**
     * Set when the load-failure dialog is built and read by its buttons.
     */
    AlertDialog errorDialog;

    final void loadFees() {
        // Each call builds a new task and runs it on the thread pool so it is not queued behind
        // other tasks.
        new LoadFeesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    //------------- submit order -------------
    final class SubmitOrderTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;

        protected Boolean doInBackground(String... code) {
            // A PIN entry passes one code; a plain submit passes none, and then null is sent as
            // the code.
            if (code != null && code.length > 0) {
                // Submit with 2Factor Authentication
                return topUpOrder.submit(selectedWallet.currency, code[0]);
            } else {
                // Submit
                return topUpOrder.submit(selectedWallet.currency, null);
            }

        }

        /**
         * On success a success dialog shows the amount; on failure a message bar shows the order's
         * error or a default text.
         */
        protected void onPostExecute(Boolean success) {
            // Dismiss progress dialog
            if (progressDialog != null)
                progressDialog.dismiss();

            if (success) {

                // Clears ClickableTextHelper state for this activity before the success dialog.
                ClickableTextHelper.clear(VirtualCardTopUpActivity.this);

                //format amount
                DecimalFormat df = new DecimalFormat("#,###,###"); //use commas

                // This pattern has no decimals, so DecimalFormat's default half-even rounding
                // applies; 1234.5 prints as "USD 1,234".
                String formattedAmount = "USD " + df.format(topUpOrder.amount);

                // Create bundle
                Bundle bundle = new Bundle();
                //amount
                bundle.putString("amount", formattedAmount);

                // Create dialog and attach bundle
                SuccessDialogFragment successDialog = new SuccessDialogFragment();
                successDialog.setArguments(bundle);
                // commitAllowingStateLoss lets the dialog be added even if the activity has
                // already saved its state, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().add(successDialog, "Success").commitAllowingStateLoss();
            } else {
                VirtualCardTopUpActivity activity = VirtualCardTopUpActivity.this;
                // The default text is stored on the order too, so the bar never shows a null
                // message.
                if (topUpOrder.errorMessage == null) {
                    topUpOrder.errorMessage = "An error occurred while trying to submit your order";
                }
                MessageBar.make(activity, topUpOrder.errorMessage, MessageBar.ALERT).show();
            }
        }

        protected void onPreExecute() {
            // Blocks the screen while the order is sent.
            progressDialog = ProgressDialog.show(VirtualCardTopUpActivity.this, null, "Sending order...");
        }
    }

    // ---------------------- Toolbar: Handle actions and clicks -----------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;

        // Only the up arrow is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            // Respond to click on app icon
            case android.R.id.home:
                finish();
                // Closes with a slide that matches going back.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }


    /**
     * show a warning message
     *
     * @param message the text to show
     */
    private void showMessage(String message) {
        // One bar is created on first use and reused afterwards: later calls only replace its
        // text.
        if (messageBar != null) {
            messageBar.setText(message);
        } else {
            messageBar = MessageBar.make(this, message, MessageBar.ALERT);
            messageBar.duration = MessageBar.LENGTH_SHORT;
        }

        // Showing only when hidden keeps queued validation messages from stacking bars.
        if (!messageBar.isShowing()) {
            messageBar.show();
        }
    }
}
