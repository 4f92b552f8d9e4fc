/*
 * Shows one cash-in claim passed in the launching intent under "EXTRA_CASH_IN" and fills the
 * amount, fee, status and sender views from it. If the claim has no status, is pending or has no
 * MTCN, onCreate shows a loading dialog and starts a claim request. The request runs on an IO
 * scheduler, and its result goes on the main thread to a CashInCallback that holds this activity.
 * bindTransaction renders the claim whenever it has an MTCN, and showPendingCashIn renders it
 * after a load. When the intent asks for contextual support and carries an order, the action
 * buttons are hidden and an issues view is added below the details.
 */
package com.braletix.coinsapp.torbetia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.MainActivity;

import app.account.BuyOrder;
import app.account.BuyOrderRequest;
import app.mobile.core.account.AppSession;
import app.auth.tasks.ProviderValueTask;
import app.ui.base.MessageActivity;
import helpcenter.issues.contextual.ContextualIssuesCallback;
import helpcenter.issues.contextual.ContextualIssuesState;
import helpcenter.issues.contextual.ContextualIssuesView;
import app.helpcenter.model.TicketSummary;
import app.support.api.ZendeskApi;
import app.support.ticket.TicketFieldsRepository;
import app.support.ticket.ZendeskTokenLoader;
import app.torbetia.CancelClickListener;
import app.torbetia.CashInCallback;
import app.torbetia.CashInClaimRequest;
import app.torbetia.CopyClickListener;
import app.torbetia.ShareClickListener;

import androidx.core.content.ContextCompat;
import com.segment.analytics.Analytics;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Activity whose fields are public so the listener and callback classes built with "this" can
 * reach them; every view field is null until onCreate runs findViewById.
 */
public class TorbeTiaTransactionDetails extends MessageActivity {
    public ProgressDialog progressDialog;
    public LinearLayout screenLayout;

    /**
     * Claim shown on screen; bindTransaction may write a derived amountToBeReceived back into it.
     */
    public BuyOrderRequest transaction;
    /**
     * Only set when onCreate starts a load, so it stays null for claims that arrive complete.
     */
    public ProviderValueTask transactionLoader;
    public TextView headerText;
    public TextView mtcnText;
    public TextView receiverNameText;
    public TextView senderCountryText;
    public TextView senderNameText;
    public TextView amountTransferredText;
    public TextView serviceFeeText;
    public TextView amountToBeReceivedText;
    public Button useFundsButton;
    public View receiveAnotherButton;
    public View amountTransferredContainer;
    public View serviceFeeContainer;
    public View amountToBeReceivedContainer;

    /**
     * hasAdditionalInfo comes from "EXTRA_ADDITIONAL_INFO" and changes the back behaviour;
     * showContextualOrder comes from "zd_show_contextual_key".
     */
    public boolean hasAdditionalInfo, showContextualOrder;

    public ImageView statusIcon;
    /**
     * Read by onCreate's contextual-support branch, so it has to be set before that branch runs.
     */
    public ZendeskTokenLoader zendeskTokenLoader;

    // Entry points for the button listeners and the loading callback.
    public static void launchReceive(TorbeTiaTransactionDetails details) {
        details.openReceiveActivity();
    }

    public static void launchAllServices(TorbeTiaTransactionDetails details) {
        details.openAllServices();
    }

    public static void launchMain(TorbeTiaTransactionDetails details) {
        details.openMainActivity();
    }

    public static void showError(TorbeTiaTransactionDetails details) {
        details.showConnectionError();
    }

    /**
     * The claim came back without an MTCN: the loading dialog closes and the stored claim is shown
     * with its (pending) status.
     */
    public void showPendingCashIn() {
        // Skipping the dismiss while the activity is finishing avoids touching a dialog whose
        // window may already be gone.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
        bindTransaction();
    }

    @Override
    public void initListeners() {
        // Builds the token loader from the app component's config service; ContextualIssuesState
        // gets it in onCreate.
        ZendeskApi api = getAppInstance().getAppComponent().getConfigService();
        zendeskTokenLoader = new ZendeskTokenLoader(api);
    }

    @Override
    public void initViews() {

    }

    /**
     * Hands the session pin to the all-services screen, clears activities above it and finishes
     * this one; the request code is 0.
     */
    public final void openAllServices(){
        Intent intent = new Intent(this, AllServicesActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * Same as openAllServices but goes to the main screen with a plain startActivity.
     */
    public final void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Also used by the "receive another" button and by back navigation when hasAdditionalInfo is
     * set.
     */
    public final void openReceiveActivity(){
        Intent intent = new Intent(this, TorbeTiaReceiveActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Tapping Ok closes the dialog, finishes the screen and plays the slide-out-right exit
     * animation.
     */
    public final void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
                overridePendingTransition(0, R.animator.slide_out_right);
            }
        });
        builder.setMessage("Connection Error.");
        builder.show();
    }

    public final void bindTransaction() {
        screenLayout.setVisibility(View.VISIBLE);
        // compareTo is used instead of equals so a fee of 0.00 counts as zero; a null or zero fee
        // shows only the transferred amount.
        if (transaction.serviceFee != null && transaction.serviceFee.compareTo(BigDecimal.ZERO) != 0) {
            serviceFeeContainer.setVisibility(View.VISIBLE);
            amountTransferredContainer.setVisibility(View.VISIBLE);
            amountToBeReceivedContainer.setVisibility(View.VISIBLE);
            // The amount is parsed into a BigDecimal so the fee can be subtracted exactly.
            BigDecimal transfer = new BigDecimal(transaction.amount);
            // Example: amount 100 and fee 2.50 give 97.50, which is rounded half-up to two places
            // and shown as "97.5" followed by the currency.
            BigDecimal receive = transfer.subtract(transaction.serviceFee).setScale(2, RoundingMode.HALF_UP);
            // stripTrailingZeros followed by toPlainString prints 100 as "100" and not "1E+2".
            amountTransferredText.setText(
                    transfer.stripTrailingZeros().toPlainString() + " " + transaction.currency);

            serviceFeeText.setText(
                    transaction.serviceFee.stripTrailingZeros().toPlainString() + " " + transaction.currency);

            amountToBeReceivedText.setText(
                    receive.stripTrailingZeros().toPlainString() + " " + transaction.currency);
        } else {
            amountTransferredContainer.setVisibility(View.VISIBLE);
            serviceFeeContainer.setVisibility(View.GONE);
            amountToBeReceivedContainer.setVisibility(View.GONE);
            BigDecimal amount = new BigDecimal(transaction.amount);
            amount.stripTrailingZeros().toPlainString();
            amountTransferredText.setText(
                    amount.stripTrailingZeros().toPlainString() + " " + transaction.currency);
        }

        StringBuilder receiveAmount = new StringBuilder();

        BigDecimal data;
        // Picks the header amount: a stored amountToBeReceived first, then amount minus a non-zero
        // fee, then the plain amount.
        if (transaction.amountToBeReceived != null) {
            data = transaction.amountToBeReceived;
        } else if (transaction.serviceFee != null && transaction.serviceFee.compareTo(BigDecimal.ZERO) != 0){
            // The derived value is cached on the claim, so later binds take the first branch.
            transaction.amountToBeReceived = new BigDecimal(transaction.amount).subtract(transaction.serviceFee).setScale(2, RoundingMode.HALF_UP);
            data = transaction.amountToBeReceived;


        } else {
            data = new BigDecimal(transaction.amount);
        }
        receiveAmount.append(data.stripTrailingZeros().toPlainString());
        receiveAmount.append(" ");
        receiveAmount.append(transaction.currency);

        // Only "success", "pending" and "failed" change the header, icon and main button; any
        // other status keeps what the layout defines.
        if ("success".equals(transaction.status)) {
            headerText.setText("Success! " + receiveAmount.toString() + " was transferred to your Peso Wallet");
            statusIcon.setImageResource(R.drawable.ic_wu_receive_success);
            receiveAnotherButton.setVisibility(View.VISIBLE);
            useFundsButton.setText("USE MY FUNDS");
            // On success the header reads, for example, "Success! 97.5 PHP was transferred to your
            // Peso Wallet", and the main button gets the share listener.
            useFundsButton.setOnClickListener(new ShareClickListener(this));

        } else if ("pending".equals(transaction.status)) {
            headerText.setText("Your fund transfer is currently being processed");
            statusIcon.setImageResource(R.drawable.ic_wu_receive_processing);
            receiveAnotherButton.setVisibility(View.GONE);
            useFundsButton.setText("BACK TO MY WALLET");

            useFundsButton.setOnClickListener(new CopyClickListener(this));

        } else if ("failed".equals(transaction.status)) {
            headerText.setText("We were unable to complete your fund transfer");
            statusIcon.setImageResource(R.drawable.ic_wu_receive_failed);
            receiveAnotherButton.setVisibility(View.VISIBLE);
            useFundsButton.setText("BACK TO MY WALLET");
            useFundsButton.setOnClickListener(new CancelClickListener(this));

        }

        // In onCreate this runs before showContextualOrder is read from the intent, so only later
        // binds see it; onCreate's order branch hides the button itself.
        if (showContextualOrder) {
            receiveAnotherButton.setVisibility(View.GONE);
        }

        // Identity fields are copied as they are; any null value shows as empty text.
        mtcnText.setText(transaction.mtcn);
        receiverNameText.setText(transaction.receiverName);
        senderCountryText.setText(transaction.senderCountry);
        senderNameText.setText(transaction.senderName);
    }

    @Override public void onBackPressed() {
        // With "EXTRA_ADDITIONAL_INFO" set, back goes to a fresh receive screen instead of the
        // previous activity.
        if (hasAdditionalInfo) {
            openReceiveActivity();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden, since this screen only displays data.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_western_union_transaction_details);

        Analytics.with(this).screen(null, "TorbeTiaReceiveFundsActviity", null, null);
        setColoredTitle("Transaction Details", R.color.sunflower_yellow);
        // Tinting the back arrow is cosmetic; if the drawable or the action bar is missing, the
        // exception is printed and the screen still builds.
        try {
            Drawable upArrow = ContextCompat.getDrawable(TorbeTiaTransactionDetails.this, R.drawable.ic_ab_back_arrow);
            upArrow.setColorFilter(getResources().getColor(R.color.sunflower_yellow), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }

        screenLayout = (LinearLayout)findViewById(R.id.screen);
        headerText = (TextView) findViewById(R.id.header);
        mtcnText = (TextView) findViewById(R.id.mtcn);
        amountTransferredText = (TextView) findViewById(R.id.amountTransferred);
        serviceFeeText = (TextView) findViewById(R.id.amountServiceFee);
        amountToBeReceivedText = (TextView) findViewById(R.id.amountToBeReceived);
        receiverNameText = (TextView) findViewById(R.id.receiverName);
        senderCountryText = (TextView) findViewById(R.id.senderCountry);
        senderNameText = (TextView) findViewById(R.id.senderName);
        useFundsButton = (Button) findViewById(R.id.useFunds);
        receiveAnotherButton = findViewById(R.id.receiveAnother);
        statusIcon = (ImageView) findViewById(R.id.status);
        amountTransferredContainer = findViewById(R.id.amountTransferredContainer);
        serviceFeeContainer = findViewById(R.id.serviceFeeContainer);
        amountToBeReceivedContainer = findViewById(R.id.amountToBeReceivedContainer);
        // The "receive another" row opens a fresh receive screen and finishes this one.
        receiveAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReceiveActivity();
            }
        });

        // The claim must be present in the intent; a missing extra makes the status check below
        // throw.
        transaction = (BuyOrderRequest)getIntent().getSerializableExtra("EXTRA_CASH_IN");
        hasAdditionalInfo = getIntent().getBooleanExtra("EXTRA_ADDITIONAL_INFO", false);

        // A claim is reloaded when its status is null, its status is "pending" or its MTCN is
        // empty.
        if (transaction.status == null || transaction.status.equals("pending") || TextUtils.isEmpty(transaction.mtcn)) {
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The dialog stays up until showPendingCashIn or another consumer of the callback
            // dismisses it.
            progressDialog = ProgressDialog.show(TorbeTiaTransactionDetails.this, null, "Loading...");

            // The request is keyed by the claim id and carries the current session token.
            CashInClaimRequest request = new CashInClaimRequest(transaction.id, AppSession.getInstance().getToken(this));
            transactionLoader = new ProviderValueTask(request);
            transactionLoader.execute(io.reactivex.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), new CashInCallback(this));
        }

        // A claim that already has an MTCN is drawn at once, even while a reload for a pending
        // status runs; one without an MTCN waits for the load.
        if (!TextUtils.isEmpty(transaction.mtcn)) {
            bindTransaction();
        }

        // getIntent is null-checked here, though the extras above already assume an intent.
        showContextualOrder = getIntent() != null && getIntent().getBooleanExtra("zd_show_contextual_key", false);

        if (showContextualOrder) {
            BuyOrder order = (BuyOrder) getIntent().getSerializableExtra("order");

            // Without an order extra, the contextual flag still hides "receive another" on later
            // binds, but no issues view is added.
            if (order != null) {
                useFundsButton.setVisibility(View.GONE);
                receiveAnotherButton.setVisibility(View.GONE);

                ContextualIssuesView contextualIssues = new ContextualIssuesView(TorbeTiaTransactionDetails.this, false);
                // The state links the new view, a ticket-field repository for this activity and
                // the Zendesk token loader.
                ContextualIssuesState contextualIssuesState = new ContextualIssuesState(contextualIssues, new TicketFieldsRepository(TorbeTiaTransactionDetails.this), zendeskTokenLoader);
                contextualIssuesState.transaction = TicketSummary.fromComment(order);
                ((TicketFieldsRepository) contextualIssuesState.issueLoader).loadTree(new ContextualIssuesCallback(contextualIssuesState, "Cash In", TorbeTiaTransactionDetails.this));

                // The issues view is appended inside the scrolling screen layout, below the
                // transaction details.
                screenLayout.addView(contextualIssues);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow just finishes the screen, unlike back, which may route
            // through openReceiveActivity.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Disposing drops any pending claim result once the screen is destroyed. Only onCreate starts
     * the loader, so it keeps running while the screen is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (transactionLoader != null) {
            transactionLoader.dispose();
        }
    }
}
