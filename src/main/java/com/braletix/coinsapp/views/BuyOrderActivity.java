/*
 * Runs a cash-in screen. The user enters an amount in BTC or PHP, picks an outlet and a target
 * wallet, then opens a confirmation fragment. Each amount field has a text watcher that is
 * attached only while that field has focus, so when one watcher writes into the other field, the
 * other watcher does not fire back. Valid amounts, wallet radio changes and a cancelled result for
 * request 1 all call refreshQuote, which does nothing until OutletLoadTask's list fragment has
 * reported an outlet through onOutletSelected. The shared BuyOrderTransaction carries the outlet,
 * currency pair, rate and wallet address through every step.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.BuyOrderTransaction;
import com.braletix.asia.coinslibrary.MarketData;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import app.ui.BaseActivity;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/*
 * BUY ORDER ACTIVITY.
 */

public class BuyOrderActivity extends BaseActivity implements OutletListFragment.OutletSelectListener {

    /**
     * The two amount fields are kept in step by btcWatcher and phpWatcher, declared near the end
     * of the class.
     */
    EditText btcAmountEdit;
    EditText phpAmountEdit;
    BuyOrderTransaction transaction;

    private Button sendButton;
    private ProgressBar paymentMethodProgress;
    private TextView rateText;
    private TextView outletText;
    /**
     * fee and coinsFee are copied from the selected outlet's exchangeRate and commission, and are
     * shown in feeText and coinsFeeText.
     */
    private BigDecimal fee;
    private BigDecimal coinsFee;
    private TextView feeText;
    private TextView coinsFeeText;
    private TextView totalText;
    private TextView subTotalText;
    private DecimalFormat decimalFormat;
    /**
     * Minimum order size in BTC, read once in onCreate. Both watchers, the send button and
     * loadOutlets check amounts against it.
     */
    BigDecimal minimumBuy;
    /**
     * Created in onCreate without running, so refreshQuote can always call cancel on it. Each
     * refresh replaces it, because an AsyncTask can execute only once.
     */
    private QuoteRefreshTask quoteTask;
    AlertDialog alertDialog;
    private View methodCard;
    private RadioButton currencyWalletRadio;
    private RadioButton btcWalletRadio;

    /**
     * One MessageBar shared by every minimum-order warning. It is created the first time one is
     * needed, and after that only its text, duration and visibility change.
     */
    MessageBar toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.with(this).track("BuyOrderActivity");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The span covers the whole title, from 0 to its length, so every character uses the light
        // font.
        SpannableString s = new SpannableString("Cash-in");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        transaction = new BuyOrderTransaction();
        decimalFormat = new DecimalFormat("#,###,###.##");
        // The minimum_buy resource must be a plain decimal string, or the BigDecimal constructor
        // throws here and onCreate fails.
        minimumBuy = new BigDecimal(getResources().getString(R.string.minimum_buy));

        // Must run before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_buy_order2);

        btcAmountEdit = ((EditText) findViewById(R.id.btcAmount));
        phpAmountEdit = ((EditText) findViewById(R.id.phpAmount));

        feeText = (TextView) findViewById(R.id.feeText);
        coinsFeeText = (TextView) findViewById(R.id.coinsFeeText);
        totalText = (TextView) findViewById(R.id.totalText);
        subTotalText = (TextView) findViewById(R.id.subTotalText);
        paymentMethodProgress = (ProgressBar) findViewById(R.id.paymentMethodProgress);
        sendButton = (Button) findViewById(R.id.sendButton);
        outletText = (TextView) findViewById(R.id.outletText);
        // Hides the keyboard and then loads outlets for the BTC amount as typed, priced in PHP.
        // loadOutlets decides whether that amount is large enough to show the list.
        outletText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btcAmountEdit.getWindowToken(), 0);

                new OutletLoadTask().execute(btcAmountEdit.getText().toString(), "PHP");
            }
        });

        methodCard = findViewById(R.id.methodCard);
        // Does the same as tapping the outlet text, so either view opens the outlet list.
        methodCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btcAmountEdit.getWindowToken(), 0);
                new OutletLoadTask().execute(btcAmountEdit.getText().toString(), "PHP");
            }
        });

        btcWatcher = new TextWatcher() {
            // Shared between onTextChanged and afterTextChanged. An empty field or a lone "." sets
            // it to minimumBuy, so in that case only the empty-text test in afterTextChanged can
            // trigger the warning.
            BigDecimal parsedAmount = new BigDecimal("0");

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (cs.toString().equals("") || cs.toString().equals(".")) {
                    parsedAmount = minimumBuy;
                } else {
                    parsedAmount = new BigDecimal(cs.toString());
                }

                // Separate value for the PHP conversion. It falls back to zero for empty text,
                // ".", or anything BigDecimal cannot parse.
                BigDecimal amount;
                if (cs.toString().equals("") || cs.toString().equals(".")) {
                    amount = new BigDecimal("0");
                } else {
                    try {
                        amount = new BigDecimal(cs.toString());
                    } catch (Exception e) {
                        amount = new BigDecimal("0");
                    }
                }
                // The guard tests the quote rate, but the product uses getRate. Rounding with
                // CEILING gives whole pesos, so 0.0012345 BTC at a rate of 2,500,000 gives
                // 3086.25, shown as 3087.
                if (MarketData.getQuoteRate().compareTo(BigDecimal.ZERO) == 1) {
                    phpAmountEdit.setText(amount.multiply(MarketData.getRate()).setScale(0, RoundingMode.CEILING).toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field or an amount below the minimum posts a check to run after 3
                // seconds. Any other amount refreshes the quote at once.
                if (editable.toString().equals("") || parsedAmount.compareTo(minimumBuy) == -1) {

                    // Every keystroke posts its own runnable. Each one re-reads the current field
                    // text and the latest parsedAmount when it runs, so the warning shows only if
                    // the field is still empty or too small once the delay ends.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (btcAmountEdit.getText().toString().equals("") || parsedAmount.compareTo(minimumBuy) == -1) {
                                if (toast != null) {
                                    toast.setText("Minimum order is " + minimumBuy + " BTC");
                                } else {
                                    toast = MessageBar.make(BuyOrderActivity.this, "Minimum order is " + minimumBuy + " BTC", MessageBar.DEFAULT_STYLE);

                                }
                                toast.duration = MessageBar.LENGTH_SHORT;
                                toast.show();
                            }
                        }
                    }, 3000);

                } else {
                    refreshQuote();
                }

            }
        };
        // The watcher exists only while this field has focus, so text written here by phpWatcher
        // does not start a BTC-to-PHP conversion.
        btcAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    btcAmountEdit.addTextChangedListener(btcWatcher);
                } else {
                    btcAmountEdit.removeTextChangedListener(btcWatcher);
                }
            }
        });

        phpWatcher = new TextWatcher() {
            // Holds the BTC equivalent of the PHP text. It is null until the first onTextChanged,
            // which the framework always calls before afterTextChanged.
            BigDecimal parsedAmount;

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // A zero rate leads to this branch, which avoids dividing by zero and yields a
                // zero BTC equivalent.
                if (cs.toString().equals("") || cs.toString().equals(".")
                        || MarketData.getRate().compareTo(BigDecimal.ZERO) == 0) {
                    parsedAmount = BigDecimal.ZERO;
                } else {
                    // Non-numeric text is not caught here, unlike the BTC watcher's separate
                    // amount parse.
                    parsedAmount = new BigDecimal(cs.toString());

                    // Convert the PHP amount to BTC at the current rate
                    parsedAmount = parsedAmount.divide(MarketData.getRate(), 8, RoundingMode.HALF_UP);
                }

                // With a zero rate, the BTC field is left unchanged.
                if (MarketData.getRate().compareTo(BigDecimal.ZERO) != 0) {
                    // Trailing zeros are stripped from the 8-digit quotient. 1000 PHP at 2,500,000
                    // gives 0.00040000, which is shown as "0.0004".
                    btcAmountEdit.setText(parsedAmount.stripTrailingZeros().toPlainString());
                }
            }


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares the converted BTC amount, not the PHP text, against minimumBuy.
                if (editable.toString().equals("") || parsedAmount.compareTo(minimumBuy) == -1) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (phpAmountEdit.getText().toString().equals("") || parsedAmount.compareTo(minimumBuy) == -1) {
                                if (toast != null) {
                                    toast.setText("Minimum order is " + minimumBuy + " BTC");
                                } else {
                                    toast = MessageBar.make(BuyOrderActivity.this, "Minimum order is " + minimumBuy + " BTC", MessageBar.DEFAULT_STYLE);

                                }
                                toast.duration = MessageBar.LENGTH_SHORT;
                                toast.show();
                            }
                        }
                    }, 3000);

                } else {
                    refreshQuote();
                }

            }
        };
        phpAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phpAmountEdit.addTextChangedListener(phpWatcher);
                } else {
                    phpAmountEdit.removeTextChangedListener(phpWatcher);
                }
            }
        });

        // The default pair is PBTC/PHP, the same pair the currency-wallet radio sets when checked.
        currencyWalletRadio = (RadioButton) findViewById(R.id.currencyWalletRadio);
        transaction.currencyCode = "PBTC";
        transaction.targetCurrency = "PHP";

        currencyWalletRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                // Acts only on the checked event. The radio being unchecked is ignored, so
                // switching wallets causes one refresh, not two.
                if (b) {
                    transaction.currencyCode = "PBTC";
                    transaction.targetCurrency = "PHP";
                    refreshQuote();
                }
            }
        });

        btcWalletRadio = (RadioButton) findViewById(R.id.btcWalletRadio);

        btcWalletRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                if (b) {
                    transaction.currencyCode = "BTC";
                    transaction.targetCurrency = "BTC";
                    refreshQuote();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sending needs a selected outlet and a BTC amount that is neither empty nor "."
                // and is at least minimumBuy. Failing either amount check shows the minimum-order
                // message.
                if (transaction.selectedOutlet != null) {

                    if (btcAmountEdit.getText().toString().equals("") || btcAmountEdit.getText().toString().equals(".")) {
                        if (toast != null) {
                            toast.setText("Minimum order is " + minimumBuy + " BTC");
                        } else {
                            toast = MessageBar.make(BuyOrderActivity.this, "Minimum order is " + minimumBuy + " BTC", MessageBar.DEFAULT_STYLE);

                        }
                        toast.duration = MessageBar.LENGTH_SHORT;
                        toast.show();

                    } else {
                        // compareTo returns -1 only when the amount is strictly less, so an amount
                        // equal to minimumBuy goes through to confirmation.
                        if (new BigDecimal(btcAmountEdit.getText().toString()).compareTo(minimumBuy) == -1) {
                            if (toast != null) {
                                toast.setText("Minimum order is " + minimumBuy + " BTC");
                            } else {
                                toast = MessageBar.make(BuyOrderActivity.this, "Minimum order is " + minimumBuy + " BTC", MessageBar.DEFAULT_STYLE);

                            }
                            toast.duration = MessageBar.LENGTH_SHORT;
                            toast.show();

                        } else {

                            // The address comes from the session's BTC wallet whichever wallet
                            // radio is checked, and is stored on the transaction before it is
                            // serialized.
                            String address = AppSession.getInstance().getBtcWallet().getAddress(BuyOrderActivity.this);
                            transaction.walletAddress = address;

                            ConfirmOrderFragment confirm = new ConfirmOrderFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("btcAmount", btcAmountEdit.getText().toString());

                            // The confirmation fragment gets both the raw BTC text and the whole
                            // transaction. commitAllowingStateLoss lets the add go through even
                            // after the state has been saved.
                            bundle.putSerializable("buyOrder", transaction);
                            confirm.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(confirm, "confirm").commitAllowingStateLoss();
                        }
                    }

                } else {
                    // With no outlet chosen, a plain dialog asks the user to pick a payment
                    // method, and its OK button just cancels it.
                    alertDialog = new AlertDialog.Builder(BuyOrderActivity.this).create();
                    alertDialog.setMessage("Select Payment Method");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        rateText = (TextView) findViewById(R.id.rateText);


        // DecimalFormat "#,###,###.##" groups thousands and keeps at most two decimals, so
        // 2500000.456 is shown as "2,500,000.46".
        if (MarketData.getRate().compareTo(BigDecimal.ZERO) != 0) {
            rateText.setText("1 BTC = " + "\u20b1 " + decimalFormat.format(MarketData.getRate()));
        } else {
            rateText.setText("");
        }

        // Focus comes first so that phpWatcher is attached. Setting "1000" then fills the BTC
        // field through the conversion. refreshQuote does nothing yet because no outlet has been
        // chosen.
        phpAmountEdit.requestFocus();
        phpAmountEdit.setText("1000");
        quoteTask = new QuoteRefreshTask();
    }


    @Override
    public void onOutletSelected(Outlet outlet) {
        // Stores the chosen outlet and fills the cost lines: feeText gets exchangeRate,
        // coinsFeeText gets commission, totalText gets surcharge and subTotalText gets fee. The
        // rate line switches from MarketData to transaction.rate.
        transaction.selectedOutlet = outlet;
        outletText.setText(outlet.name);

        fee = outlet.exchangeRate;
        coinsFee = outlet.commission;

        feeText.setText("\u20b1 " + decimalFormat.format(fee));
        coinsFeeText.setText("\u20b1 " + decimalFormat.format(coinsFee));
        BigDecimal total = outlet.surcharge;
        BigDecimal subTotal = outlet.fee;

        totalText.setText("\u20b1 " + decimalFormat.format(total));
        subTotalText.setText("\u20b1 " + decimalFormat.format(subTotal));
        rateText.setText("1 BTC = " + "\u20b1 " + decimalFormat.format(new BigDecimal(transaction.rate)));


    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar's up button closes the screen. Other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Without an outlet there is nothing to quote. Otherwise the running task is cancelled with
     * interruption and a fresh one starts, so only the latest request updates the screen.
     */
    final void refreshQuote() {
        if (transaction.selectedOutlet != null) {
            quoteTask.cancel(true);
            quoteTask = new QuoteRefreshTask();
            quoteTask.execute(0);
        }
    }

    /**
     * Shows a loading dialog, fetches outlets in the background through transaction.fetchQuote,
     * then on success opens OutletListFragment in mode 0 with transaction.outlets and this
     * activity as its listener.
     */
    final class OutletLoadTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog dialog;

        @Override
        protected final void onPreExecute() {
            // If ProgressDialog.show throws, the exception is ignored and dialog stays null, which
            // onPostExecute checks before cancelling it.
            try {
                dialog = ProgressDialog.show(BuyOrderActivity.this, null, "Loading");
            } catch (Exception e) {
            }
        }

        @Override
        protected final Boolean doInBackground(final String... params) {
            return loadOutlets(params);
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            if (dialog != null) {
                dialog.cancel();
            }


            // A false result adds no fragment. The minimum-order message, if any, was already
            // posted from the background thread.
            if (result) {

                OutletListFragment outletList = new OutletListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 0);
                bundle.putSerializable("outlets", transaction.outlets);
                outletList.setArguments(bundle);
                outletList.selectListener = BuyOrderActivity.this;
                getSupportFragmentManager().beginTransaction().add(outletList, "Outlets").commitAllowingStateLoss();

            }
        }

        private Boolean loadOutlets(String... args) {
            getResources().getString(R.string.minimum_buy);

            final String amount;
            // This local variable hides the field of the same name, so the activity's minimum is
            // reached through BuyOrderActivity.this.
            BigDecimal minimumBuy;
            try {
                minimumBuy = new BigDecimal(args[0]);
                if (minimumBuy.compareTo(BuyOrderActivity.this.minimumBuy) == -1) {
                    // This code runs off the main thread, so the shared MessageBar is only touched
                    // inside runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (toast != null) {
                                toast.setText("Minimum order is " + BuyOrderActivity.this.minimumBuy + " BTC");
                            } else {
                                toast = MessageBar.make(BuyOrderActivity.this, "Minimum order is " + BuyOrderActivity.this.minimumBuy + " BTC", MessageBar.DEFAULT_STYLE);

                            }
                            toast.duration = MessageBar.LENGTH_SHORT;
                            toast.show();
                        }
                    });
                    return false;
                } else {
                    amount = args[0];
                }
            } catch (Exception e) {
                // Text that cannot be parsed, such as "" or ".", gets the same minimum-order
                // message and false.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            toast.setText("Minimum order is " + BuyOrderActivity.this.minimumBuy + " BTC");
                        } else {
                            toast = MessageBar.make(BuyOrderActivity.this, "Minimum order is " + BuyOrderActivity.this.minimumBuy + " BTC", MessageBar.DEFAULT_STYLE);

                        }
                        toast.duration = MessageBar.LENGTH_SHORT;
                        toast.show();
                    }
                });
                return false;
            }

            // Reached only with an amount at or above the minimum, and returns whatever
            // transaction.fetchQuote reports.
            return transaction.fetchQuote(amount, args[1]);
        }
    }

    /**
     * Disables sending and shows the progress bar while an outlet quote is fetched, then redraws
     * the cost and rate lines from the refreshed outlet.
     */
    final class QuoteRefreshTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(final Integer... objects) {
            return fetchQuote();
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            // The button and progress bar are restored even when the fetch failed, which leaves
            // the old figures on screen.
            sendButton.setEnabled(true);
            paymentMethodProgress.setVisibility(View.INVISIBLE);

            if (result && !isCancelled()) {
                fee = transaction.selectedOutlet.exchangeRate;
                coinsFee = transaction.selectedOutlet.commission;
                feeText.setText("\u20b1 " + decimalFormat.format(fee));
                coinsFeeText.setText("\u20b1 " + decimalFormat.format(coinsFee));

                BigDecimal total = transaction.selectedOutlet.surcharge;
                BigDecimal subTotal = transaction.selectedOutlet.fee;

                totalText.setText("\u20b1 " + decimalFormat.format(total));
                subTotalText.setText("\u20b1 " + decimalFormat.format(subTotal));
                rateText.setText("1 BTC = " + "\u20b1 " + decimalFormat.format(new BigDecimal(transaction.rate)));
            }
        }

        @Override
        protected final void onPreExecute() {
            sendButton.setEnabled(false);
            paymentMethodProgress.setVisibility(View.VISIBLE);
        }

        private Boolean fetchQuote() {
            BigDecimal amount;
            // The field's text replaces the "0.001" default only when it is strictly greater than
            // minimumBuy, so an amount equal to the minimum is quoted as "0.001".
            String calculatedAmount = "0.001";
            try {
                amount = new BigDecimal(btcAmountEdit.getText().toString());
                if (minimumBuy.compareTo(amount) == -1) {
                    calculatedAmount = btcAmountEdit.getText().toString();
                }
            } catch (Exception e) {
                // Unparsable BTC text makes the refresh report false without contacting the
                // transaction.
                return false;
            }

            return transaction.fetchOutletQuote(calculatedAmount, "PHP");
        }
    }

    /**
     * Assigned in onCreate and added or removed by the focus listeners. They are fields so that
     * the same instances can be removed again.
     */
    TextWatcher btcWatcher;
    TextWatcher phpWatcher;


    @Override
    public void onBackPressed() {
        // Finishes without calling super, so the back button never goes through the base class's
        // default handling.
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        // Only request code 1 is handled here. Results for any other request have no effect beyond
        // the call to super.
        if (requestCode == 1) {
            // A cancelled result keeps the screen open and refreshes the quote. Any other code
            // for request 1, including RESULT_OK, closes the screen.
            if (resultCode != RESULT_CANCELED) {
                finish();
            } else {

                refreshQuote();
            }
        }
    }

    /**
     * This and the other lifecycle overrides below only call super.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
