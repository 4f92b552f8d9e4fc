/*
 * Presents a screen of three international cash-in choices (Hong Kong, Taiwan, and a Bitcoin ATM
 * map for everywhere else) and routes each tap to the matching screen, each launch carrying the
 * session pin. Every tap posts its navigation 100 ms later on a Handler. The Taiwan path and the
 * teller order check first require a verification level above 1. The ATM path first needs fine
 * location permission, and onRequestPermissionsResult continues it using the mapType field stored
 * before the request. TellerOrderCheckTask runs the existing-order lookup off the main thread and
 * then picks the rating, order-detail or agent-map screen, or offers a retry dialog on failure.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.teller.TellerExchange;
import com.braletix.asia.coinslibrary.teller.TellerManager;
import app.ui.BaseActivity;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

public class CashInOptionsActivity extends BaseActivity {

    /**
     * Parent layout that receives the option views, so the order of addView calls below is the
     * order shown on screen.
     */
    private LinearLayout container;
    /**
     * Kept in a field so the dialog's own button listeners can cancel it; each call to
     * showVerificationDialog replaces it.
     */
    private AlertDialog verificationDialog;
    /**
     * Assigned only when an order check fails; its Retry and Cancel listeners read this field, so
     * it must be set before the dialog is shown.
     */
    AlertDialog retryDialog;
    // 0 = agent map, 1 = ATM map
    private int mapType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_options);
        Analytics.with(this).track("CashInOptionsActivity");

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The font span covers the whole title, from index 0 to its length.
        SpannableString s = new SpannableString("Choose International Cash In");
        s.setSpan(
            new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportActionBar.setTitle(s);

        container = (LinearLayout) findViewById(R.id.cashInContainer);

        Resources resources = getResources();
        // Each CashInOptionView builds its own view; only its optionView is added to the
        // container, while the click listener is set on the wrapper.
        CashInOptionView hkDeposit = new CashInOptionView(
                this,
                "Hong Kong",
                R.drawable.icon_cash_pickup,
                resources.getString(R.string.cashin_bitfx),
                "Powered by BitFX");

        container.addView(hkDeposit.optionView);
        hkDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.with(CashInOptionsActivity.this)
                        .track(
                                "CashIn International click HongKong",
                                null);
                // A Handler created on the main thread during onClick runs this Runnable on that
                // thread after a 100 ms delay, so starting an activity from it is allowed.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(
                                        CashInOptionsActivity.this,
                                        BitFxDepositActivity.class);
                                // Every screen launched from here receives the session pin under
                                // the "pin" key.
                                i.putExtra("pin", AppSession.getInstance().pin);
                                startActivityForResult(i, 0);
                            }
                        },
                        100);
            }
        });

        CashInOptionView twDeposit = new CashInOptionView(
                this,
                "Taiwan",
                R.drawable.icon_cash_pickup,
                resources.getString(R.string.cashin_maicoin),
                "Powered by MaiCoin");
        container.addView(twDeposit.optionView);

        twDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.with(CashInOptionsActivity.this)
                        .track(
                                "CashIn International click Taiwan",
                                null);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A level of 2 or more opens the Taiwan deposit screen; levels 0
                                // and 1 get the verification prompt instead.
                                if (AppSession.getInstance().verificationLevel > 1) {
                                    Intent i = new Intent(
                                            CashInOptionsActivity.this,
                                            MaiCoinDepositActivity.class);
                                    i.putExtra("pin", AppSession.getInstance().pin);
                                    startActivityForResult(i, 0);
                                } else {
                                    showVerificationDialog();
                                }
                            }
                        },
                        100);
            }
        });

        CashInOptionView cashInPickup = new CashInOptionView(
                this,
                "Everywhere else",
                R.drawable.icon_bitcoin_atm,
                resources.getString(R.string.cashin_atm),
                "Bitcoin ATM Map");
        container.addView(cashInPickup.optionView);

        cashInPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.with(CashInOptionsActivity.this)
                    .track(
                        "CashIn International click Bitcoin ATM Map",
                        null);

                new Handler()
                    .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                // Stored before the permission check so that, if a request is
                                // made, the later permission callback opens the ATM map.
                                mapType = 1;// ATM map
                                if (ContextCompat.checkSelfPermission(CashInOptionsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                    // Both branches request the same permission with request code
                                    // 1, which is the only code onRequestPermissionsResult
                                    // handles. The rationale case only adds an info bar first.
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(CashInOptionsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        MessageBar.make(CashInOptionsActivity.this,
                                                getString(R.string.permission_location),
                                                MessageBar.STYLE_INFO).show();
                                        ActivityCompat.requestPermissions(CashInOptionsActivity.this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                1);
                                    } else {
                                        ActivityCompat.requestPermissions(CashInOptionsActivity.this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                1);
                                    }
                                } else {
                                    // With permission already granted, routing happens here
                                    // directly. mapType 0 goes to the agent map, unless the user
                                    // is above level 1 and has a non-empty stored teller order id,
                                    // in which case the existing order is checked first.
                                    if (mapType == 0) {
                                        if (AppSession.getInstance().verificationLevel > 1
                                            && !AppSession.getInstance()
                                            .getTellerOrderId(CashInOptionsActivity.this).equals("")) {
                                            startOrderCheck();
                                        } else {
                                            Intent i =
                                                    new Intent(
                                                            CashInOptionsActivity.this,
                                                            AgentMapActivity.class);
                                            i.putExtra("pin", AppSession.getInstance().pin);
                                            startActivityForResult(
                                                    i,
                                                    0);
                                        }
                                    } else if (mapType
                                               == 1) {
                                        Intent i =
                                                new Intent(
                                                        CashInOptionsActivity.this,
                                                        AtmMapActivity.class);
                                        i.putExtra("pin", AppSession.getInstance().pin);
                                        startActivityForResult(i,0);
                                    }
                                }
                            }
                        },
                        100);

            }
        });

        // A caller can open this screen with checkTellerOrder set to true to start the order check
        // immediately, gated by the same level-above-1 rule.
        boolean checkTellerOrder =
                getIntent().getBooleanExtra("checkTellerOrder", false);
        if (checkTellerOrder) {
            if (AppSession.getInstance().verificationLevel > 1) {
                startOrderCheck();
            } else {
                showVerificationDialog();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The Up button closes this screen. Other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Builds a new dialog on every call. The field is assigned before show(), and the listeners
     * only read it when a button is pressed, so they always cancel the dialog they belong to.
     */
    private void showVerificationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                CashInOptionsActivity.this);

        alert.setPositiveButton(
                "Verify",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        // The dialog is cancelled before VerificationActivity starts, so it is not
                        // left open behind the new screen.
                        verificationDialog.cancel();
                        Intent i = new Intent(
                                CashInOptionsActivity.this,
                                VerificationActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(i, 0);
                    }
                });

        alert.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        verificationDialog.cancel();
                    }
                });
        alert.setMessage(
                getResources()
                        .getString(R.string.verification_required));
        verificationDialog = alert.create();

        verificationDialog.show();
    }

    /**
     * TargetApi only silences the lint check for executeOnExecutor. The runtime SDK check below
     * keeps devices older than Honeycomb on plain execute().
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void startOrderCheck() {
        // A new task is created for each check because an AsyncTask instance can be executed only
        // once; this is also what lets Retry call this method again.
        TellerOrderCheckTask mCheckOrderctask =
                new TellerOrderCheckTask();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On the thread-pool executor, the check does not wait behind other AsyncTasks queued
            // on the serial default. The 0 argument is ignored by doInBackground.
            mCheckOrderctask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    0);
        } else {
            mCheckOrderctask.execute();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground. That is why the
     * progress dialog and all navigation sit in those two methods.
     */
    final class TellerOrderCheckTask extends AsyncTask<Integer, Integer, Boolean> {
        ProgressDialog progressDialog;

        protected final void onPreExecute() {
            progressDialog = ProgressDialog.show(CashInOptionsActivity.this,
                    null, "Checking for existing orders...");
        }

        /**
         * Only a success flag is returned. The order details are read afterwards from
         * TellerManager's currentExchange, and the failure text from its errorMessage.
         */
        protected final Boolean doInBackground(Integer[] params) {
            return TellerManager.getInstance().checkExistingOrder();
        }

        protected final void onPostExecute(Boolean result) {
            boolean success = result;
            // The progress dialog is dismissed before any navigation or retry prompt, so it never
            // stays over the next screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                // A success has three outcomes: a released exchange with no timezone opens the
                // rating screen, any other existing exchange opens its detail screen, and no
                // exchange opens the agent map.
                if (TellerManager.getInstance().currentExchange != null) {
                    TellerExchange exchange = TellerManager.getInstance().currentExchange;
                    // The status must equal "released" exactly, matching case. The timezone counts
                    // as absent when it is null or its trimmed text is the literal "null"; for
                    // example, " null " matches.
                    if (exchange.status.equals("released") && (
                        exchange.timezone == null
                            || exchange.timezone.trim().equals("null"))) {
                        Intent i = new Intent(
                            CashInOptionsActivity.this,
                            RateTransactionActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra("exchange", exchange);
                        // Role 0 is passed to the rating screen together with the exchange object.
                        i.putExtra("role", 0);
                        startActivityForResult(i, 0);
                    } else {
                        Intent i = new Intent(
                            CashInOptionsActivity.this,
                            CustomerOrderDetailActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra(
                            "exchange",
                            TellerManager.getInstance().currentExchange);
                        startActivityForResult(i, 0);
                    }
                } else {
                    Intent i = new Intent(
                        CashInOptionsActivity.this,
                        AgentMapActivity.class);
                    i.putExtra("pin", AppSession.getInstance().pin);
                    startActivityForResult(i, 0);
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                    CashInOptionsActivity.this);

                // Retry starts a fresh task and then cancels this dialog. A second failure creates
                // a new dialog and overwrites the retryDialog field.
                alert.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            startOrderCheck();
                            retryDialog.cancel();
                        }
                    });

                alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            retryDialog.cancel();
                        }
                    });
                // The message is the manager's errorMessage with an "Error :" prefix.
                alert.setMessage("Error :"
                    + TellerManager.getInstance().errorMessage);
                retryDialog = alert.create();

                retryDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the location request made by the ATM option, is handled here; other
        // codes are ignored.
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, which can happen when the prompt is interrupted, is
                // treated the same as a denial and shows the alert-style message bar.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the routing of the granted branch in the tap handler, using the
                    // mapType saved before the prompt.
                    if (mapType == 0) {
                        if (AppSession.getInstance().verificationLevel > 1
                            && !AppSession.getInstance().getTellerOrderId(CashInOptionsActivity.this)
                            .equals("")) {
                            startOrderCheck();
                        } else {
                            Intent i =
                                new Intent(CashInOptionsActivity.this,
                                    AgentMapActivity.class);
                            i.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(i, 0);
                        }
                    } else if (mapType == 1) {
                        Intent i =
                                new Intent(CashInOptionsActivity.this,
                                        AtmMapActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(i,0);
                    }
                } else {
                    MessageBar.make(CashInOptionsActivity.this,
                        getString(R.string.permission_location),
                            MessageBar.STYLE_ALERT).show();
                }
                return;
            }
        }
    }
}
