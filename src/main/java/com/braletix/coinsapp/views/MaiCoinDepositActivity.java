/*
 * Runs a screen for creating a TWD cash-in order. The user types a TWD amount and sees it
 * converted to BTC and to an approximate peso credit, then confirms, and an order is created.
 * Start-up follows a fixed order: a stored Taiwan ID, or the TaiwanIdFragment callback, leads to
 * PendingOrderCheckTask. That task either forwards an existing pending order to
 * MaiCoinOrderDetailsActivity or runs UpdateRatesTask to load TWD rates, while a separate task
 * fetches MarketData for the peso figures. The text watcher, the rate tasks and
 * CreateDepositOrderTask all read the rates from MaiCoinService and MarketData and share the
 * btcAmount and order fields.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.MarketData;
import com.braletix.asia.coinslibrary.external.MaiCoinOrder;
import com.braletix.asia.coinslibrary.external.MaiCoinService;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.NoSuchElementException;

public class MaiCoinDepositActivity extends BaseActivity {

    private TextView creditText;
    EditText amountInput;

    private TextView btcRateText;
    private Button submitButton;
    /**
     * Only the amount of this order is set here, in CreateDepositOrderTask before create(); the
     * same instance is then passed to the details screen.
     */
    private MaiCoinOrder order;

    private TextWatcher amountWatcher;
    
    /**
     * BTC equivalent of the typed TWD amount, at 8 decimals. It is zero when the field is empty,
     * holds only '.', or no TWD rate is known. The text watcher writes it on the UI thread and
     * CreateDepositOrderTask writes it in the background.
     */
    private BigDecimal btcAmount;
    private TextView phpRateText;
    /**
     * Created only when no usable Taiwan ID is stored; its submit callback resumes the start-up
     * flow.
     */
    TaiwanIdFragment taiwanIdFragment;

    /**
     * Kept in a field so that the Retry and Cancel handlers, which are built before the dialog
     * exists, can cancel it.
     */
    AlertDialog errorDialog;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mai_coin_deposit);
        Analytics.with(this).track("MaiCoinDepositActivity");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Set a custom font for the action bar title
        SpannableString spannableTitle = new SpannableString("MaiCoin Cash-in");
        // The span runs from 0 to the title's length, so every character gets the light font.
        spannableTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableTitle);
        
        order = new MaiCoinOrder();

        amountInput = (EditText) findViewById(R.id.twdAmountText);
        btcRateText = (TextView) findViewById(R.id.exchangeRateText);
        creditText = (TextView) findViewById(R.id.creditText);
        submitButton = (Button) findViewById(R.id.submitButton);
        
        phpRateText = (TextView) findViewById(R.id.phpExchangeRateText);
        btcAmount = BigDecimal.ZERO;
        
        amountWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                DecimalFormat df = new DecimalFormat("#,###,###.##");
                // A missing or zero TWD rate returns before any division, because dividing by zero
                // would throw ArithmeticException below. The labels keep their previous text.
                if (MaiCoinService.getTwdRate() == null || MaiCoinService.getTwdRate().compareTo(BigDecimal.ZERO) == 0) {
                    btcAmount = BigDecimal.ZERO;
                    return;
                }
                // An empty field or a lone '.' cannot be parsed as a BigDecimal, so these inputs
                // reset the amount and show the per-BTC rate instead.
                if (s.toString().equals("") || s.toString().equals(".")) {
                    btcAmount = BigDecimal.ZERO;
                    btcRateText.setText("1 BTC ≈ TWD " + df.format(MaiCoinService.getTwdRate()));
                } else {
                    BigDecimal twdAmountD = new BigDecimal(s.toString());
                    // Example: 1000 TWD at a rate of 300000 gives 0.0033333…, which rounds HALF_UP
                    // to 8 places as 0.00333333 and is shown as '≈ BTC 0.00333333'.
                    btcAmount = twdAmountD.divide(MaiCoinService.getTwdRate(), 8, RoundingMode.HALF_UP);
                    btcRateText.setText("≈ BTC " + btcAmount.stripTrailingZeros().toPlainString());
                }
                
                // Without a peso rate the BTC line is still updated, but the peso credit line
                // stays as it was.
                if (MarketData.getPhpRate() == null) {
                    return;
                }
                BigDecimal phpAmountD = btcAmount.multiply(MarketData.getPhpRate());
                // DOWN truncates rather than rounds. With a peso rate of 1800000, 0.00333333 BTC
                // gives 5999.994, which is shown as '≈ ₱ 5,999.99*'.
                creditText.setText("≈ ₱ " + df.format(phpAmountD.setScale(2, RoundingMode.DOWN)) + "*");

            }
        };

        amountInput.addTextChangedListener(amountWatcher);

        boolean submitted = false;
        
        // A stored ID counts only if it is non-null, not blank after trimming, and not the literal
        // text 'null'.
        if (AppSession.getInstance().taiwanId != null && !AppSession.getInstance().taiwanId.trim().equals("") && !AppSession.getInstance().taiwanId.trim().equals("null")) {
            submitted = true;
        }
        
        // With an ID on file the pending-order check starts right away; otherwise it waits until
        // the ID fragment reports a submission.
        if (submitted) {
            checkPendingOrders();
        } else {
            taiwanIdFragment = new TaiwanIdFragment();
            taiwanIdFragment.listener = new TaiwanIdFragment.Listener() {
                @Override
                public void onSubmitted() {
                    checkPendingOrders();
                }
            };
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // but the fragment may then be missing after a restore.
            getSupportFragmentManager().beginTransaction().add(taiwanIdFragment, "enter_taiwan_id").commitAllowingStateLoss();
        }

        // Market data loads on the default AsyncTask executor. Its return value is ignored; later
        // code reads only the rate exposed afterwards through MarketData.getPhpRate().
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return MarketData.fetchMarketData();
            }

            @Override
            protected void onPostExecute(Object result) {
                if ((MarketData.getPhpRate() == null) || ((MarketData.getPhpRate().compareTo(BigDecimal.ZERO) == 0))) {
                    return;
                }

                // The peso credit is refreshed here only if an amount has already been typed, and
                // it reuses the btcAmount computed by the watcher.
                String s = amountInput.getText().toString();
                
                if (s.equals("") || s.equals(".")) {
                    return;
                }
                
                BigDecimal phpAmountD = btcAmount.multiply(MarketData.getPhpRate());
                DecimalFormat df = new DecimalFormat("#,###,###.##");
                creditText.setText("≈ ₱ " + df.format(phpAmountD.setScale(2, RoundingMode.DOWN)) + "*");
                
                if (MaiCoinService.getTwdRate() == null || MaiCoinService.getTwdRate().compareTo(BigDecimal.ZERO) == 0) {
                    return;
                }

                // TWD 1 ≈ PHP X.XX

                BigDecimal php = BigDecimal.ONE.divide(MaiCoinService.getTwdRate(), 8, RoundingMode.HALF_UP);
                // One TWD in BTC at 8 places, multiplied by the peso rate and truncated to 2
                // places. Example: 1/300000 rounds to 0.00000333, times 1800000 gives 5.994, shown
                // as 'TWD 1 ≈ PHP 5.99'.
                BigDecimal phpTWD = php.multiply(MarketData.getPhpRate()).setScale(2, RoundingMode.DOWN);
                phpRateText.setText("TWD 1 ≈ PHP " + phpTWD.toPlainString());
                
            }
        }.execute();
        
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the confirmation dialog is added.
                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.listener = new ConfirmDialogFragment.Listener() {
                    @Override
                    public void onConfirm() {
                        // The text is read when the user confirms, so an empty or '.' amount is
                        // rejected here instead of reaching BigDecimal parsing in the order task.
                        // The error appears both as a toast and as a message bar.
                        if(amountInput.getText().toString().equals("") || amountInput.getText().toString().equals(".")) {
                            Toast.makeText(MaiCoinDepositActivity.this, "Invalid Amount", Toast.LENGTH_LONG).show();
                            com.messagebar.widget.MessageBar.make(MaiCoinDepositActivity.this, "Invalid Amount", com.messagebar.widget.MessageBar.ALERT).show();
                        } else {
                            (new CreateDepositOrderTask()).execute();
                        }
                    }
                };
                getSupportFragmentManager().beginTransaction().add(dialog, "confirm").commitAllowingStateLoss();
            }
        });
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // The action bar's up arrow finishes the screen, the same as back.
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void checkPendingOrders() {
        int sdkVersion = Build.VERSION.SDK_INT;
        PendingOrderCheckTask pendingOrderCheckTask = new PendingOrderCheckTask();

        // From Honeycomb on, plain execute() uses a serial executor. The thread-pool executor lets
        // this check run without queueing behind the market-data task started in onCreate. The
        // argument 0 is ignored by doInBackground.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            pendingOrderCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else {
            pendingOrderCheckTask.execute();
        }
    }

    final class PendingOrderCheckTask extends AsyncTask {

        ProgressDialog progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute to tell "not logged in" apart from "no
         * pending order", since both cases return null.
         */
        boolean sessionMissing;

        @Override
        protected Object doInBackground(Object[] objects) {
            return findPendingOrder();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MaiCoinDepositActivity.this, null, "Checking for pending orders...");
        }

        @Override
        protected void onPostExecute(Object result) {

            MaiCoinOrder order = (MaiCoinOrder) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // If there is no pending order and the session is live, the flow moves on to loading
            // TWD rates. If the session is missing, a dialog offers Retry, which reruns the whole
            // check, or Cancel, which closes the screen.
            if (order == null) {
                if (!sessionMissing) {
                    (new UpdateRatesTask()).execute();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MaiCoinDepositActivity.this);
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkPendingOrders();
                            errorDialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            errorDialog.cancel();
                            finish();
                        }
                    });
                    builder.setMessage("An error occurred while trying to check for pending orders.");
                    errorDialog = builder.create();
                    errorDialog.show();
                }
            } else {
                // A pending order takes over: the details screen opens with that order and the
                // session PIN, and this screen finishes, so the deposit form is not used.
                Intent detailsIntent = new Intent(MaiCoinDepositActivity.this, MaiCoinOrderDetailsActivity.class);
                detailsIntent.putExtra("pin", AppSession.getInstance().pin);
                detailsIntent.putExtra("order", order);
                startActivityForResult(detailsIntent, 0);
                finish();
            }
        }

        private MaiCoinOrder findPendingOrder() {
            MaiCoinOrder firstOrder = null;

            // An empty order list makes getFirst throw NoSuchElementException, which is caught and
            // treated as no pending order. sessionMissing is already false at that point.
            try {
                if (MaiCoinService.isLoggedIn()) {
                    sessionMissing = false;
                    // Only the first order in the list is inspected. If its status is anything
                    // other than 'pending', the result is null, as if there were no orders.
                    firstOrder = MaiCoinService.getPendingOrders().getFirst();
                    if (firstOrder != null) {
                        if (!firstOrder.status.equals("pending")) {
                            firstOrder = null;
                        }
                    }
                } else {
                    sessionMissing = true;
                }
            } catch (NoSuchElementException e) {
                // No orders at all
                firstOrder = null;
            }

            return firstOrder;
        }
    }

    final class UpdateRatesTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] objects) {
            // Rates are not fetched when no Taiwan ID is stored and the session is not verified.
            // The resulting false is reported the same way as a failed refresh.
            if(android.text.TextUtils.isEmpty(AppSession.getInstance().taiwanId) && !AppSession.getInstance().isVerified(MaiCoinDepositActivity.this)) {
                return false;
            }
            
            return MaiCoinService.refreshRates();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MaiCoinDepositActivity.this, null, "Updating exchange rates...");
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean refreshSuccess = (Boolean) result;

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // On success the per-BTC line uses '=' instead of '≈'. The TWD-to-peso line is
            // computed as in the market-data task and is skipped if the peso rate has not arrived
            // yet.
            if (refreshSuccess) {
                DecimalFormat df = new DecimalFormat("#,###,###.##");
                btcRateText.setText("1 BTC = TWD " + df.format(MaiCoinService.getTwdRate()));
                if (MarketData.getPhpRate() == null) {
                    return;
                }
                

                BigDecimal php = BigDecimal.ONE.divide(MaiCoinService.getTwdRate(), 8, RoundingMode.HALF_UP);
                BigDecimal phpTWD = php.multiply(MarketData.getPhpRate()).setScale(2, RoundingMode.DOWN);
                phpRateText.setText("TWD 1 ≈ PHP " + phpTWD.toPlainString());
            } else {
                com.messagebar.widget.MessageBar.make(MaiCoinDepositActivity.this, "Connection Error", com.messagebar.widget.MessageBar.ALERT).show();
            }
        }
    }

    final class CreateDepositOrderTask extends AsyncTask {
        
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] objects) {
            // Rates are refreshed just before ordering, and btcAmount is recomputed from the fresh
            // TWD rate, so the amount sent can differ from the figure last shown. The refresh
            // result itself is not checked.
            MaiCoinService.refreshRates();
            String s = amountInput.getText().toString();
            BigDecimal twdAmountD = new BigDecimal(s.toString());
            btcAmount = twdAmountD.divide(MaiCoinService.getTwdRate(), 8, RoundingMode.HALF_UP);
            
            // toPlainString keeps exponent notation out of the amount, so it is sent as 0.00000001
            // rather than 1E-8.
            order.amount = btcAmount.toPlainString();
            return order.create();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MaiCoinDepositActivity.this, null, "Creating Deposit Order...");
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On success the order goes to the details screen and this screen finishes. On failure
            // the form stays open and shows the order's errorMessage.
            if (success) {
                Intent pinIntent = new Intent(MaiCoinDepositActivity.this, MaiCoinOrderDetailsActivity.class);
                pinIntent.putExtra("pin", AppSession.getInstance().pin);
                pinIntent.putExtra("order", order);
                startActivityForResult(pinIntent, 0);
                finish();
            } else {
                com.messagebar.widget.MessageBar.make(MaiCoinDepositActivity.this, order.errorMessage, com.messagebar.widget.MessageBar.ALERT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly.
        finish();
    }
}
