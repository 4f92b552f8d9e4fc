/*
 * Lists the teller-role exchanges fetched from the server and lets the teller change an order's
 * status. LoadOrdersTask runs on every resume: it parses each item with
 * TellerManager.parseExchange into two lists kept index-aligned, one of exchanges and one of
 * display labels. The labels list backs the adapter, and a tapped row's position picks the
 * matching exchange. Tapping opens a dialog whose buttons depend on the order's status, and each
 * button starts UpdateOrderTask. On success that task reloads the whole list, and on failure it
 * shows the exchange's error message.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;

import com.braletix.asia.coinslibrary.teller.TellerExchange;
import com.braletix.asia.coinslibrary.teller.TellerManager;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The teller's side of teller exchanges: the orders customers placed with this teller, newest
 * first. Tapping a new order accepts or declines it; tapping an accepted one releases it with the
 * customer's verification code. Opened from the teller notifications.
 */
public class TellerOrderListActivity extends BaseActivity {

    /**
     * The query asks for the exchanges where the signed-in user acts as the teller.
     */
    static final String ORDERS_URL = "https://api.exchange.example/v1/teller-exchanges/?role=teller";

    public ListView orderList;
    public ProgressBar progressBar;
    public TextView emptyText;
    /**
     * exchanges and labels are parallel: labels.get(i) describes exchanges.get(i). They are only
     * replaced together, in LoadOrdersTask.onPostExecute.
     */
    public final List<TellerExchange> exchanges = new ArrayList<>();
    public final List<String> labels = new ArrayList<>();
    /**
     * The adapter wraps the labels list itself, so changes to labels must be followed by
     * notifyDataSetChanged.
     */
    public ArrayAdapter<String> adapter;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teller_order_list);
        Analytics.with(this).track("TellerOrderListActivity");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Teller Orders");
        }

        orderList = (ListView) findViewById(R.id.orderList);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        emptyText = (TextView) findViewById(R.id.emptyText);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        orderList.setAdapter(adapter);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is valid for exchanges because it indexes the labels list,
                // which is aligned with it.
                onOrderClicked(exchanges.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including after returning from another screen, so it
        // shows fresh statuses.
        new LoadOrdersTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** New orders can be accepted or declined, accepted ones released; others only show. */
    public void onOrderClicked(final TellerExchange exchange) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(exchange.cashAmount.toPlainString() + " " + exchange.cashCurrency);
        builder.setMessage(exchange.offer.description);
        // A customer_initiated order offers Accept or Decline. A teller_approved order offers
        // Release, with a code, or Cancel order. Any other status only shows its details with OK.
        if ("customer_initiated".equals(exchange.status)) {
            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new UpdateOrderTask(exchange, "teller_approved", null).execute();
                }
            });
            builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new UpdateOrderTask(exchange, "teller_declined", null).execute();
                }
            });
        } else if ("teller_approved".equals(exchange.status)) {
            // The code field takes numbers only. Its trimmed text is sent as typed, including when
            // it is empty.
            final EditText codeField = new EditText(this);
            codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeField.setHint("Verification code");
            builder.setView(codeField);
            builder.setPositiveButton("Release", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new UpdateOrderTask(exchange, "released", codeField.getText().toString().trim()).execute();
                }
            });
            builder.setNegativeButton("Cancel order", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new UpdateOrderTask(exchange, "teller_canceled", null).execute();
                }
            });
        } else {
            builder.setPositiveButton("OK", null);
        }
        builder.show();
    }

    /**
     * Any status other than the three named ones, such as teller_declined, is labelled "Canceled".
     */
    static String describe(TellerExchange exchange, String customerName) {
        String status;
        if ("customer_initiated".equals(exchange.status)) {
            status = "New order";
        } else if ("teller_approved".equals(exchange.status)) {
            status = "Accepted";
        } else if ("released".equals(exchange.status)) {
            status = "Released";
        } else {
            status = "Canceled";
        }
        // An empty customer name drops the prefix. For example, 500 PHP for 0.001 BTC with no name
        // gives "500 PHP for 0.001 BTC", then on a second line "New order " followed by createdAt.
        return (customerName.isEmpty() ? "" : customerName + " - ") + exchange.cashAmount.toPlainString() + " "
                + exchange.cashCurrency + " for " + exchange.digitalAmount.toPlainString() + " "
                + exchange.digitalCurrency + "\n" + status + " " + exchange.createdAt;
    }

    final class LoadOrdersTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Results are collected in task-local lists and published only on success, so a failed
         * load leaves the previous list on screen.
         */
        final List<TellerExchange> loaded = new ArrayList<>();
        final List<String> loadedLabels = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String json = ApiClient.get(ORDERS_URL, AppSession.getInstance().token);
                JSONArray items = new JSONObject(json).getJSONArray("teller-exchanges");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    TellerExchange exchange = TellerManager.parseExchange(item);
                    loaded.add(exchange);
                    // optString returns "" when customer_name is missing, which drops the name
                    // prefix.
                    loadedLabels.add(describe(exchange, item.optString("customer_name")));
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // When isActivityAlive reports false, the views are left untouched.
            if (!isActivityAlive()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            if (success) {
                exchanges.clear();
                exchanges.addAll(loaded);
                labels.clear();
                labels.addAll(loadedLabels);
                adapter.notifyDataSetChanged();
                // The empty notice appears only after a successful load that returned no items.
                emptyText.setVisibility(exchanges.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                MessageBar.make(TellerOrderListActivity.this, "Connection Error", MessageBar.STYLE_ALERT).show();
            }
        }
    }

    /** Moves one order to newStatus as the teller; "released" sends the verification code. */
    final class UpdateOrderTask extends AsyncTask<Void, Void, Boolean> {
        final TellerExchange exchange;
        final String newStatus;
        final String verificationCode;

        UpdateOrderTask(TellerExchange exchange, String newStatus, String verificationCode) {
            this.exchange = exchange;
            this.newStatus = newStatus;
            this.verificationCode = verificationCode;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TellerOrderListActivity.this, null, "Updating order...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only "released" uses release with the verification code. Every other status goes
            // through refresh with the role "teller".
            if ("released".equals(newStatus)) {
                return exchange.release(verificationCode);
            }
            return exchange.refresh(newStatus, "teller");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The progress dialog is dismissed before the alive check.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!isActivityAlive()) {
                return;
            }
            if (success) {
                // A full reload is used, instead of editing the one row, so every order's status
                // comes from the server.
                new LoadOrdersTask().execute();
            } else {
                // On failure, the message shown is the exchange's own errorMessage.
                MessageBar.make(TellerOrderListActivity.this, exchange.errorMessage, MessageBar.STYLE_ALERT).show();
            }
        }
    }
}
