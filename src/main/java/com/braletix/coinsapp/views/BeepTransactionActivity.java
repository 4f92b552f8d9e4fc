/*
 * Shows the status of one cash-out order, passed in the intent as "sellOrder", and offers the
 * follow-up action that the status allows. onCreate wraps the order in a PaymentRequest and calls
 * loadTransaction, which asks CheckBeepSellOrderUseCase for the status; the success callback then
 * sets the icon, texts and buttons from that status string. A pending order can be refunded
 * through RefundOrderUseCase, and an unconfirmed one can be reported through ReportIssueHelper. A
 * failed load opens showError, whose "Try Again" runs loadTransaction again. The single
 * progressDialog is shared by loading and refunding, and onDestroy dismisses it and disposes the
 * three use cases.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.account.Order;
import app.nfc.card.PaymentRequest;
import app.tree.TreeCallbacks;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.base.MessageActivity;
import app.support.api.ZendeskApi;
import app.support.ticket.TicketFieldsRepository;
import app.support.ticket.ZendeskTokenLoader;
import app.cashout.network.CashOutApi;
import app.cashout.sources.CheckBeepSellOrderUseCase;
import app.cashout.sources.RefundOrderUseCase;
import helpcenter.issues.contextual.ContextualIssuesCallback;
import helpcenter.issues.contextual.ContextualIssuesState;
import helpcenter.issues.contextual.ContextualIssuesView;
import helpcenter.issues.report.ReportIssueHelper;
import app.helpcenter.model.TicketSummary;
import app.ui.handlers.FontSpan;
import app.ui.handlers.RefundCallback;
import app.ui.handlers.TransactionProgressCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BeepTransactionActivity extends MessageActivity {

    /**
     * Holds the order as options, its net amount as amount, and the last status string as
     * description. The status branches in loadTransaction and the refund click read it.
     */
    public PaymentRequest viewModel;
    /**
     * Both the loading spinner and the refund spinner use this one dialog. Each place that shows a
     * new one first dismisses any old one that is still showing.
     */
    public ProgressDialog progressDialog;

    /**
     * Set by showError to the dialog it last built, so that the button listeners can close it
     * through this field.
     */
    public AlertDialog errorDialog;
    /**
     * Despite its name, this is the token loader. The report-issue helper and the contextual
     * issues state both use it.
     */
    public ZendeskTokenLoader paymentRequest;
    public CheckBeepSellOrderUseCase statusRequest;
    public RefundOrderUseCase refundRequest;
    public ProgressDialog refundDialog;

    /**
     * The pattern keeps the leading zero for values below one, so 0.5 becomes "0.50"; 1234.5
     * becomes "1,234.50".
     */
    public static final DecimalFormat amountFormat = new DecimalFormat("#,###,##0.00");

    /**
     * Builds the three use cases. loadTransaction dereferences statusRequest, so this must have
     * run before onCreate calls it. The two order use cases share the article-service API.
     */
    @Override
    public void initListeners() {
        ZendeskApi zendeskApi = getAppInstance().getApiProvider().getConfigService();
        CashOutApi cashOutApi = getAppInstance().getApiProvider().getArticleService();
        paymentRequest = new ZendeskTokenLoader(zendeskApi);
        statusRequest = new CheckBeepSellOrderUseCase(cashOutApi);
        refundRequest = new RefundOrderUseCase(cashOutApi);
    }

    @Override
    public void initViews() {
    }

    /**
     * Runs on every screen start and again from "Try Again". Results arrive on the main thread, so
     * the view updates in the callback can touch widgets directly.
     */
    public final void loadTransaction() {
        // Dismissing the old spinner first means repeated calls never leave two spinners stacked.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null, "Loading");
        // The use case reads the order id from its own field, so the id must be set before
        // execute.
        statusRequest.orderId = viewModel.options.orderId;
        statusRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ReportIssueHandler(this) {
                    @Override
                    public void onSuccess(Result.SuccessResult<Pair<String, String>> successResult) {
                        if(progressDialog != null && !isFinishing() && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // Only the second value of the pair, the status string, is used. The first
                        // value is not read.
                        String description = successResult.value.second;
                        viewModel.description = description;
                        // A "pending" status also puts the view model into test mode. The same
                        // string selects the refund branch below.
                        if(!TextUtils.isEmpty(description) && description.equals("pending")){
                            viewModel.setTestMode(true);
                        }
                        ImageView statusIcon = (ImageView) findViewById(R.id.statusIcon);
                        TextView statusText = (TextView) findViewById(R.id.statusText);
                        TextView statusDetailsText = (TextView) findViewById(R.id.statusDetailsText);
                        TextView transactionIdText = (TextView) findViewById(R.id.transactionIdText);
                        Button contactButton = (Button) findViewById(R.id.contactButton);
                        Button refundButton = (Button) findViewById(R.id.refundButton);
                        // Only the first six characters of the order id are shown and copied, so
                        // orderId needs at least six characters or substring throws.
                        transactionIdText.setText(Html.fromHtml("Transaction ID: <b><font color=\"#274e9b\">"+viewModel.options.orderId.substring(0, 6)+"</b></font>"));
                        transactionIdText.setOnClickListener(v -> {
                            // NoClassDefFoundError is an Error, not an Exception, so it needs its
                            // own catch. Both failure paths end in the same short toast.
                            try {
                                ClipboardManager clipboard = (ClipboardManager) BeepTransactionActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(viewModel.options.orderId.substring(0, 6));
                                Toast.makeText(BeepTransactionActivity.this, "Copied!", Toast.LENGTH_LONG).show();
                            } catch (NoClassDefFoundError e) {
                                Toast.makeText(BeepTransactionActivity.this, "Text not copied", Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                Toast.makeText(BeepTransactionActivity.this, "Text not copied", Toast.LENGTH_SHORT).show();
                            }

                        });

                        // Each status enables at most one action: contact only for
                        // success_unconfirmed, refund only for pending. An unknown status leaves
                        // the layout's defaults, as does a null description.
                        if ("success_confirmed".equals(viewModel.description)) {
                            statusIcon.setImageResource(R.drawable.icon_beep_success);
                            statusText.setText(R.string.success);
                            // The amount goes into the string resource as a single argument, for
                            // example "1,234.50 PHP".
                            statusDetailsText.setText(getString(R.string.beep_tx_confirmed, amountFormat.format(viewModel.amount) +" PHP"));
                            refundButton.setVisibility(View.GONE);
                            contactButton.setVisibility(View.GONE);
                        } else if ("success_unconfirmed".equals(viewModel.description)) {
                            statusIcon.setImageResource(R.drawable.icon_beep_unconfirmed);
                            statusText.setText(R.string.unconfirmed);
                            statusDetailsText.setText(getString(R.string.beep_tx_unconfirmed, amountFormat.format(viewModel.amount) +" PHP"));
                            refundButton.setVisibility(View.GONE);
                            contactButton.setVisibility(View.VISIBLE);
                            // Inside this lambda, "this" is the anonymous ReportIssueHandler, not
                            // the activity. The TransactionProgressCallback therefore receives the
                            // handler and reaches the screen through its activity field.
                            contactButton.setOnClickListener(v -> {
                                ReportIssueHelper helper = new ReportIssueHelper(BeepTransactionActivity.this,
                                        BeepTransactionActivity.this.paymentRequest);
                                helper.load("beep™", "", null, new TransactionProgressCallback(this),
                                        null);
                            });
                        } else if ("failed".equals(viewModel.description)) {
                            statusIcon.setImageResource(R.drawable.icon_beep_failed);
                            statusText.setText(R.string.failed);
                            statusDetailsText.setText(getString(R.string.beep_tx_failed));
                            refundButton.setVisibility(View.GONE);
                            contactButton.setVisibility(View.GONE);
                        } else if ("refunded".equals(viewModel.description)) {
                            statusIcon.setImageResource(R.drawable.icon_beep_refunded);
                            statusText.setText(R.string.refunded);
                            statusDetailsText.setText(getString(R.string.beep_tx_refunded, amountFormat.format(viewModel.amount) +" PHP"));
                            refundButton.setVisibility(View.GONE);
                            contactButton.setVisibility(View.GONE);
                        } else if ("pending".equals(viewModel.description)) {
                            statusIcon.setImageResource(R.drawable.icon_beep_pending);
                            statusText.setText(R.string.pending);
                            statusDetailsText.setText(getString(R.string.beep_tx_pending, amountFormat.format(viewModel.amount) +" PHP"));
                            contactButton.setVisibility(View.GONE);
                            refundButton.setVisibility(View.VISIBLE);
                            refundButton.setOnClickListener(v -> {
                                // The view model is read when the button is clicked, not when the
                                // listener is set, and a null one makes the click do nothing.
                                PaymentRequest request = viewModel;
                                if (request != null) {
                                    // The refund uses the full order id, unlike the six-character
                                    // form shown above.
                                    String referenceNumber = request.options.orderId;
                                    if (progressDialog != null && !isFinishing() &&
                                            progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // This replaces the shared spinner, so a later loadTransaction
                                    // or onDestroy dismisses this refund spinner.
                                    progressDialog = ProgressDialog.show(BeepTransactionActivity.this,
                                            null, "Processing refund...");
                                    refundRequest.setOrderId(referenceNumber);
                                    refundRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                            new RefundCallback(BeepTransactionActivity.this));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Result.ErrorResult errorResult) {
                        if(progressDialog != null && !isFinishing() && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        showError("Connection error");
                    }
                });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The sellOrder extra is required. A missing extra makes sellOrder null and fails at
        // currencyNet.
        super.onCreate(bundle);
        setContentView(R.layout.activity_beep_transaction);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Transaction Details");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        Order sellOrder = (Order)getIntent().getSerializableExtra("sellOrder");
        viewModel = new PaymentRequest();
        // currencyNet must be numeric text, because the BigDecimal constructor throws
        // NumberFormatException otherwise.
        viewModel.amount = new BigDecimal(sellOrder.currencyNet);
        viewModel.options = sellOrder;
        // The order is the same object as options, so the plain form is written back into it. For
        // example, "1E+3" becomes "1000".
        viewModel.options.currencyAmount = viewModel.amount.toPlainString();

        // The status request is only started here. Its result is applied later, after the
        // contextual section below is built.
        loadTransaction();

        boolean showContextualKey = getIntent() != null &&
                getIntent().getBooleanExtra("zd_show_contextual_key", false);

        // With the contextual extra set, the content is pinned to the top and an issues view is
        // appended below it. That view draws its ticket fields from TicketFieldsRepository and its
        // transaction summary from the order.
        if (showContextualKey) {
            LinearLayout container = findViewById(R.id.container);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            container.setLayoutParams(layoutParams);

            // Converts dp to pixels for the screen density. At density 2.0, 8dp becomes 16 px and
            // 32dp becomes 64 px.
            int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            int topPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            container.setPadding(padding, topPadding, padding, padding);

            ContextualIssuesView contextualIssuesView = new ContextualIssuesView(this, false);
            ContextualIssuesState contextualIssuesState = new ContextualIssuesState(contextualIssuesView, new TicketFieldsRepository(this), paymentRequest);
            contextualIssuesState.transaction = TicketSummary.fromUpdate(sellOrder);
            // issueLoader is typed as TreeCallbacks, and the cast below throws ClassCastException
            // if it holds anything other than a TicketFieldsRepository.
            TreeCallbacks ticketFields = contextualIssuesState.issueLoader;
            ContextualIssuesCallback callback = new ContextualIssuesCallback(contextualIssuesState, "Cash Out", this);
            ((TicketFieldsRepository) ticketFields).loadTree(callback);
            container.addView(contextualIssuesView);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the spinner before the window goes away. Each use case is disposed only if it
        // is not null, which it is when initListeners never ran.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if(paymentRequest != null){
            paymentRequest.dispose();
        }
        if(statusRequest != null){
            statusRequest.dispose();
        }
        if(refundRequest != null){
            refundRequest.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action-bar Up arrow behaves like the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call builds a fresh dialog and stores it in errorDialog for its buttons. "Try Again"
     * closes it and reloads, and "Cancel" closes the screen. A null or blank message gets the
     * generic text; any other message gets an "Error: " prefix.
     */
    public final void showError(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                errorDialog.cancel();
                loadTransaction();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                errorDialog.dismiss();
                finish();
            }
        });
        if ((errorMessage == null) || (errorMessage.trim().equals(""))) {
            builder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
        } else {
            builder.setMessage("Error: " + errorMessage);
        }
        errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * The status request's callback. Its "contact us" action reports the issue through
     * ReportIssueHelper, whose TransactionProgressCallback reaches this screen through activity.
     */
    public abstract static class ReportIssueHandler implements ResultCallback<Pair<String, String>> {
        /**
         * The activity handed in at construction, which loadTransaction's handler and the progress
         * callback reach through this field.
         */
        public final BeepTransactionActivity activity;

        public ReportIssueHandler(BeepTransactionActivity activity) {
            this.activity = activity;
        }
    }
}
