/*
 * Shows a vertical list of exchange outlets fetched for the "bills_payment_exchange" category and
 * lets the user pick one to continue into the cash-out amount screen. loadCurrencies runs the
 * outlet source built in initListeners on the io scheduler and gets the result back on the main
 * thread. It swaps its progress dialog for either a fresh adapter or an error message followed by
 * a retry dialog. Picking an outlet that has a disabled notice shows that notice in a dialog whose
 * OK button closes this screen; any other pick opens CashOutAmountActivity. onDestroy dismisses
 * the progress dialog and disposes the source.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.feed.CurrencyAdapter;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.base.MessageActivity;
import app.bills.outlets.BillerOutletsSource;
import app.cashout.outlets.OutletGroup;
import app.pelbetec.mapper.ProductDtoMapper;
import app.mapper.OutletMapper;
import app.outlet.api.OutletApi;

import java.util.LinkedList;
import java.util.List;
import com.devspark.appmsg.AppMsg;

public class CoinsProSendFundsActivity extends MessageActivity {

    public RecyclerView recyclerView;
    /**
     * Built in initListeners; loadCurrencies sets its category before each run, and onDestroy
     * disposes it, so it must be non-null before loadCurrencies is called.
     */
    public BillerOutletsSource currencyRequest;
    /**
     * Replaced on every load; the previous dialog is dismissed first so that repeated retries do
     * not stack progress dialogs.
     */
    public ProgressDialog progressDialog;
    /**
     * Recreated on each successful load, so a retry replaces the list instead of appending to it.
     */
    public CurrencyAdapter adapter;

    @Override
    public void initViews(){

    }

    @Override
    public void initListeners(){
        // The outlet API taken from the app component feeds the source, whose results are mapped
        // to Outlet objects through the OutletMapper and ProductDtoMapper chain.
        OutletApi outletApi = getAppInstance().getAppComponent().getNotificationService();
        currencyRequest = new BillerOutletsSource(outletApi, new OutletMapper(new ProductDtoMapper()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_pro_send_funds);
        setToolbarTitle("Nova Trade");

        com.segment.analytics.Analytics.with(this).screen(null,"CoinsProSendFundsActivity",null,null);

        recyclerView = findViewById(R.id.screenContent);

        // Orientation 1 is vertical, and the list is not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, 1,false);
        recyclerView.setLayoutManager(layoutManager);

        // The default divider drawable is swapped for spacer_small, so the gaps between rows come
        // from that drawable.
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        ((DividerItemDecoration)dividerItemDecoration).setDrawable(ContextCompat.getDrawable(this, R.drawable.spacer_small));
        recyclerView.addItemDecoration(dividerItemDecoration);

        loadCurrencies();
    }

    public final void loadCurrencies(){
        // Skips dismissal while the activity is finishing; onDestroy handles that case.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(CoinsProSendFundsActivity.this, null, "Loading...");
        // Set before every execute, so each retry asks for the same category.
        currencyRequest.categoryId = "bills_payment_exchange";
        // Work subscribes on the io scheduler and results arrive on the main thread, which lets
        // both callbacks touch views and dialogs directly.
        currencyRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Outlet>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The result is copied into a LinkedList for the adapter; an empty result gives an
                // empty list with no message.
                LinkedList<Outlet> outlets = new LinkedList<>();
                outlets.addAll(result.value);
                adapter = new CurrencyAdapter(outlets, CoinsProSendFundsActivity.this);
                recyclerView.setAdapter(adapter);
                adapter.listener = outlet -> {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(CoinsProSendFundsActivity.this);
                    com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
                    // Tracked before the disabled check, so taps on disabled outlets are recorded
                    // too.
                    properties.put("currency", outlet.defaultCurrency);
                    tracker.track("Coins Pro_User Selects Currency", properties, null);

                    // A null or empty notice lets the pick go through; any other text blocks
                    // navigation and shows that text instead.
                    if (!TextUtils.isEmpty(outlet.disabledNotice)) {
                        showMessage(CoinsProSendFundsActivity.this, outlet.disabledNotice);
                    } else {
                        // The outlet is wrapped in an OutletGroup and passed along with the
                        // session pin, mode 3, and false favorite and national-QR flags.
                        OutletGroup group = new OutletGroup(outlet);
                        Intent thankYouActivity = new Intent(CoinsProSendFundsActivity.this, CashOutAmountActivity.class);
                        thankYouActivity.putExtra("pin", AppSession.getInstance().pin);
                        thankYouActivity.putExtra("mode", 3);
                        thankYouActivity.putExtra("outlet_group", group);
                        thankYouActivity.putExtra("isFavorite", false);
                        thankYouActivity.putExtra("isNationalQr", false);

                        startActivity(thankYouActivity);
                    }
                };
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The error text is shown first, and the retry dialog then offers another load or
                // leaving the screen.
                AppMsg.makeText(CoinsProSendFundsActivity.this, errorResult.getMessage(), AppMsg.STYLE_ALERT).show();
                showRetryDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unlike the other dismissals, this one has no isFinishing check, because the activity is
        // being torn down anyway.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        // The null check covers the case where initListeners never built the source.
        if(currencyRequest!=null){
            currencyRequest.dispose();
        }
    }

    public final void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(
                "Try Again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Goes through the static helper, which calls loadCurrencies, so a new
                        // progress dialog appears for the retry.
                        reloadCurrencies(CoinsProSendFundsActivity.this);
                    }
                });
        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Cancel closes the whole screen, because nothing has loaded to show.
                        finish();
                    }
                });

        builder.setMessage("We’re having some trouble loading Nova Trade currencies. Please check your internet connection and try again.");
        builder.show();
    }

    public static void reloadCurrencies(CoinsProSendFundsActivity activity){
        activity.loadCurrencies();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button finishes with a slide-left/slide-right transition; every
            // other item is left to the superclass.
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // OK closes the activity, not just the dialog, so a disabled notice ends
                        // this screen.
                        finish();
                    }
                });
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Forwards to the instance method so the adapter's click listener can open the dialog.
     */
    public static void showMessage(CoinsProSendFundsActivity activity,String message){
        activity.showMessageDialog(message);
    }
}
