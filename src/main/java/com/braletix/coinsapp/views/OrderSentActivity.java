/*
 * Shows a single sell order. If the intent marks the order as new, the order is created on a
 * background thread first; otherwise the order passed in the intent is rendered at once. The
 * shared order field is changed inside doInBackground of the create, pay, refresh and
 * settlement-polling tasks, and each task then redraws the same cached views on the main thread.
 * setupViews must run before any rendering, because updateStatus, showSettlement and every task
 * callback use the view fields it assigns. Paying goes from wallet picker to a confirm dialog,
 * then an optional two-factor PIN, then PaymentTask, then a refresh, and for two bill-payment
 * outlet ids it also restarts settlement polling, which onStop cancels.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.utils.RegionHelper;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.views.viewtools.ClickableTextHelper;
import com.loopj.android.image.SmartImageView;
import com.segment.analytics.Analytics;

/**
 * Implements the two-factor listener so the PIN dialog can return the entered code through
 * onCodeEntered, which then starts the payment.
 */
public class OrderSentActivity extends BaseActivity implements PinDialogFragment.TwoFactorListener {

    /**
     * Read by the UI callbacks and changed by the background tasks (createOrder, refreshOrder,
     * submitPayment), so its fields can change between two redraws.
     */
    private SellOrderTransaction order;
    /**
     * Set when a wallet is picked and read later by both payment paths, so it must outlive the PIN
     * dialog. An index other than 0 or 1 leaves the previous value in place.
     */
    private String walletType;

    private SmartImageView expandedImage;
    private TextView sentHeader;
    private TextView currencyAmountText;
    private TextView methodText;
    private TextView statusText;

    private ViewGroup buttonsPanel;
    private TextView detailsLink;

    /**
     * Lets a back press hide the enlarged image first instead of leaving the screen.
     */
    private boolean expandedVisible;

    private ProgressBar settlementProgress;
    private TextView errorText;

    private AppSession session;
    /**
     * Holds whichever alert is open. Button handlers cancel it through this field rather than
     * their own dialog argument, so it must be assigned before show() is called.
     */
    AlertDialog dialog;

    /**
     * Read by OrderLoadTask, where null or an empty string means the order is created from its BTC
     * amount instead.
     */
    private String phpAmount;
    /**
     * When true, the order is treated as already paid: the pay buttons are hidden and the
     * checkout-step event is not tracked, even while the status says it is waiting for payment.
     */
    private boolean paidOrder;

    private View confirmationContainer;
    private ViewGroup recipientDetails;
    private ViewGroup detailsTable;
    private LayoutInflater layoutInflater;

    private View progressIndicator;
    private View paymentReceivedLine;
    private ImageView paymentReceivedIcon;

    private View payoutSentLine;
    private ImageView payoutSentIcon;

    private Button payButton;
    private TextView walletIntentButton;

    /**
     * Holds layout children plus the rows tagged "settlementRow" that showSettlement adds and
     * later replaces.
     */
    private ViewGroup settlementView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.with(this).track("OrderSentActivity");
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString title = new SpannableString("Sell Order");
        // Applies the font span across the whole title, from index 0 to its length.
        title.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(title);

        // The "order" extra must be a serialized SellOrderTransaction, or this cast throws.
        order = (SellOrderTransaction) getIntent().getExtras().getSerializable("order");
        paidOrder = getIntent().getBooleanExtra("paidOrder", false);

        // Defaults to true, so an intent without "new_order" creates a new order instead of
        // showing one.
        boolean createOrder = getIntent().getBooleanExtra("new_order", true);
        // Created up front so onStop and the payment callback always have an instance to cancel.
        // An AsyncTask can run only once, which is why later restarts build a new one.
        settlementPollTask = new SettlementPollTask();

        // For a new order no content view is set here; only OrderLoadTask's progress dialog shows
        // until creation succeeds.
        if (createOrder) {
            session = AppSession.getInstance();
            phpAmount = getIntent().getStringExtra("phpAmount");
            loadOrder();
        } else {


            // Must come before the text assignments below, since it sets the layout and fills the
            // view fields they use.
            setupViews();

            sentHeader.setText("Sell Order #"+order.confirmationCode);

            // PHP amounts get a peso sign; any other currency is prefixed with its code, e.g.
            // currency "USD" and net "12.50" show as "USD 12.50".
            if (order.currency.equals("PHP"))
                currencyAmountText.setText("₱ "+order.currencyNet);
            else
                currencyAmountText.setText(order.currency+" "+order.currencyNet);
            methodText.setText(order.outlet.name);
            statusText.setText(order.getStatusText());
            updateStatus();
            showSettlement();

            // Adds one beneficiary row per outlet field key. Underscores become spaces before
            // formatLabel, so "account_number" is passed as "account number". Row order follows
            // the map's key order.
            for (String s : order.outlet.fields.keySet()) {
                View detailRow = layoutInflater.inflate(R.layout.detail_table_row, null);

                TextView detailLabel = (TextView) detailRow.findViewById(R.id.detailLabel);
                TextView detailText = (TextView) detailRow.findViewById(R.id.detailText);
                detailLabel.setText(ContactValidator.formatLabel(s.replace("_", " ")));
                detailText.setText(order.outlet.getFieldValue(s));
                recipientDetails.addView(detailRow);
            }

            // setupViews hid the container; it becomes visible only once the rows are filled in.
            confirmationContainer.setVisibility(View.VISIBLE);

            // The pay buttons stay only when the status text is exactly "Waiting for your payment"
            // and the order is not marked paid; the checkout-step event is tracked only in that
            // case.
            if (order.getStatusText().equals("Waiting for your payment") && !paidOrder) {
                Analytics.with(this).track("Viewed Checkout Step",
                        new com.segment.analytics.Properties()
                                .putValue("User ID", AppSession.getInstance().getUserId(this))
                                .putValue("Category", "Cash Withdrawal")
                                .putValue("Label", "Viewed Order Detail Confirmation")
                                .putValue("Region", RegionHelper.getInstance().getRegion(this))
                                .putValue("Outlet Type",order.outlet.type)
                                .putValue("Outlet ID", order.outlet.id)
                                .putValue("id", order.outlet.id)
                                .putValue("sku", order.outlet.id)
                                .putValue("name", order.outlet.name)
                                .putValue("Currency", order.currency)
                                .putValue("price", order.currencyAmount)
                                .putValue("Order ID", order.orderId)
                                .putValue("Value", "5")
                                .putValue("Step", "3")
                );
            }
            else
                buttonsPanel.setVisibility(View.GONE);

            // These two outlet ids, matched as substrings, show the settlement partner image and
            // depend on settlement data.
            if (order.outlet.id.contains("meralco") || order.outlet.id.contains("bills_payment_bayad")) {
                ImageView settlementPartnerImage = (ImageView) findViewById(R.id.settlementPartnerImage);
                settlementPartnerImage.setVisibility(View.VISIBLE);
                // Polling starts only while no settlement exists; an existing one was already
                // drawn by showSettlement above.
                if (order.settlement == null)
                    settlementPollTask.execute();
            }
        }
    }

    /**
     * Sets the layout, caches every view the rest of the class uses, and wires the detail toggle,
     * image, pay and wallet-address listeners.
     */
    private void setupViews() {
        setContentView(R.layout.activity_sell_order_sent);

        confirmationContainer = findViewById(R.id.confirmationContainer);
        // Kept hidden until the caller has filled in the order details.
        confirmationContainer.setVisibility(View.INVISIBLE);
        detailsTable = (ViewGroup) findViewById(R.id.detailsTable);

        methodText = (TextView) findViewById(R.id.methodText);
        currencyAmountText = (TextView) findViewById(R.id.currencyAmountText);
        sentHeader = (TextView) findViewById(R.id.sentHeader);
        statusText = (TextView) findViewById(R.id.statusText);
        buttonsPanel = (ViewGroup) findViewById(R.id.buttonsPanel);

        recipientDetails = (ViewGroup) findViewById(R.id.recipientDetails);
        detailsLink = (TextView) findViewById(R.id.detailsLink);

        // Beneficiary rows start collapsed. The link below toggles them and swaps its own label
        // between the hide and review string resources, which are rendered as HTML.
        recipientDetails.setVisibility(View.GONE);

        detailsLink.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {
                if (recipientDetails.getVisibility() == View.GONE) {
                    recipientDetails.setVisibility(View.VISIBLE);
                    detailsLink.setText(Html.fromHtml(getResources().getString(R.string.hide_beneficiary_details)));
                }
                else {
                    recipientDetails.setVisibility(View.GONE);
                    detailsLink.setText(Html.fromHtml(getResources().getString(R.string.review_beneficiary_details)));
                }
            }
        });

        layoutInflater = getLayoutInflater();

        expandedImage = (SmartImageView) findViewById(R.id.expandedImage);
        expandedVisible = false;

        // Tapping the enlarged image hides it, the same as a back press does.
        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {
                expandedImage.setVisibility(View.GONE);
                expandedVisible = false;
            }
        });

        progressIndicator = findViewById(R.id.progressIndicator);
        paymentReceivedLine = findViewById(R.id.paymentReceivedLine);
        paymentReceivedIcon = (ImageView) findViewById(R.id.paymentReceivedIcon);

        payoutSentLine = findViewById(R.id.payoutSentLine);
        payoutSentIcon = (ImageView) findViewById(R.id.payoutSentIcon);

        settlementView = (ViewGroup) findViewById(R.id.settlementView);
        settlementProgress = (ProgressBar) findViewById(R.id.settlementProgress);
        errorText = (TextView) findViewById(R.id.errorText);

        payButton = (Button) findViewById(R.id.coinsPayButton);
        // Starts the in-app payment flow: the wallet picker receives the order, and its selection
        // opens a confirmation dialog.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {

                WalletPickerDialog walletPickerDialog = new WalletPickerDialog();

                Bundle args = new Bundle();
                args.putSerializable("sellOrder", order);
                walletPickerDialog.setArguments(args);

                walletPickerDialog.listener = new WalletPickerDialog.WalletSelectionListener() {

                    @Override
                    public final void onWalletSelected(int which) {

                        // The same index that chose walletType also picks the wallet name for the
                        // message, so which must be within this array.
                        String[] wallets = getResources().getStringArray(R.array.wallets_array);

                        // Index 0 maps to "BTC" and index 1 to "PBTC"; these codes are passed to
                        // submitPayment.
                        switch (which) {
                            case 0:
                                walletType = "BTC";
                                break;
                            case 1:
                                walletType = "PBTC";
                                break;
                            default:
                                break;
                        }

                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(OrderSentActivity.this);
                        alt_bld.setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This field holds the confirmation dialog, since it is assigned
                                // before show() further down.
                                OrderSentActivity.this.dialog.cancel();

                                // Ask for the two-factor code only when one is set up
                                if (AppSession.getInstance().getTwoFactorType(OrderSentActivity.this)==null ||
                                        AppSession.getInstance().getTwoFactorType(OrderSentActivity.this).equals("null")) {
                                    // Without two-factor the payment runs with a null auth code.
                                    // The literal string "null" is treated the same as no setting.
                                    new PaymentTask().execute(new String[]{null, walletType});
                                } else {
                                    PinDialogFragment pinDialog = new PinDialogFragment();
                                    // The PIN dialog calls back onCodeEntered, which runs the
                                    // payment with the entered code.
                                    pinDialog.listener = OrderSentActivity.this;
                                    pinDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
                                }

                            }
                        });

                        alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                OrderSentActivity.this.dialog.cancel();
                            }
                        });

                        alt_bld.setMessage("Are you sure you want to pay for this order using your "+wallets[which]+"?");

                        // Assigned before show() so the Pay and Cancel handlers can cancel it
                        // through the field.
                        dialog = alt_bld.create();
                        dialog.show();

                    }
                };
                walletPickerDialog.show(getSupportFragmentManager(), "Wallets");
            }
        });

        walletIntentButton = (TextView) findViewById(R.id.walletIntentButton);

        // Offers the order's wallet address and BTC amount for paying from an external wallet, as
        // an alternative to the in-app payment.
        walletIntentButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {

                WalletAddressDialog walletAddressDialog = new WalletAddressDialog();

                Bundle args = new Bundle();
                args.putString("walletAddress", order.walletAddress);
                args.putString("btcAmount", order.btcAmount);
                walletAddressDialog.setArguments(args);

                walletAddressDialog.show(getSupportFragmentManager(), "Pay");
            }
        });
    }

    /**
     * Used for the first load of a new order and again by the Try Again button after a failure.
     */
    final void loadOrder() {
        // Each call needs a fresh task, since an AsyncTask executes only once; the empty params
        // are not read.
        new OrderLoadTask().execute(new String[0]);
    }


    /**
     * Takes params as {authCode, walletType}, where authCode is null when no two-factor is set,
     * and returns the Boolean from submitPayment.
     */
    final class PaymentTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected final Object doInBackground(final Object[] params) {

            Boolean result;
            // Both callers pass a two-element String array.
            String[] p = (String[]) params;

            if (p == null || p.length == 0)
                result = order.submitPayment(null, p[1]);
            else
                result = order.submitPayment(p[0], p[1]);

            return result;
        }

        @Override
        protected final void onPreExecute() {
            // A modal progress dialog that onPostExecute dismisses whatever the outcome.
            progressDialog = ProgressDialog.show(OrderSentActivity.this, null, "Processing Payment");
        }

        @Override
        protected final void onPostExecute(final Object result) {
            Boolean paymentResult = (Boolean) result;
            progressDialog.cancel();

            // On success, shows a dialog whose OK button refreshes the order and tracks the
            // checkout-step and completed-order analytics events.
            if (paymentResult) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OrderSentActivity.this);

                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        OrderSentActivity.this.dialog.cancel();
                        // The refresh picks up the status after payment, so the pay buttons hide
                        // and the progress steps advance.
                        new OrderRefreshTask().execute();
                    }
                });

                dialogBuilder.setMessage("Payment Successful!");

                // Must be assigned before the OK handler runs, since that handler cancels through
                // the field.
                dialog = dialogBuilder.create();

                Analytics.with(OrderSentActivity.this).track("Completed Checkout Step",
                        new com.segment.analytics.Properties()
                                .putValue("User ID", AppSession.getInstance().getUserId(OrderSentActivity.this))
                                .putValue("Category", "Cash Withdrawal")
                                .putValue("Label", "Paid for Order")
                                .putValue("Revenue", order.currencyAmount)
                                .putValue("Region", RegionHelper.getInstance().getRegion(OrderSentActivity.this))
                                .putValue("Outlet Type",order.outlet.type)
                                .putValue("Outlet ID", order.outlet.id)
                                .putValue("id", order.outlet.id)
                                .putValue("sku", order.outlet.id)
                                .putValue("name", order.outlet.name)
                                .putValue("Currency", order.currency)
                                .putValue("price", order.currencyAmount)
                                .putValue("Order ID", order.orderId)
                                .putValue("Value", "5")
                                .putValue("Step", "3")
                );

                Analytics.with(OrderSentActivity.this).track("Completed Order",
                        new com.segment.analytics.Properties()
                                .putValue("User ID", AppSession.getInstance().getUserId(OrderSentActivity.this))
                                .putValue("Category", "Cash Withdrawal")
                                .putValue("Region", RegionHelper.getInstance().getRegion(OrderSentActivity.this))
                                .putValue("Revenue", order.currencyAmount)
                                .putValue("Outlet Type",order.outlet.type)
                                .putValue("Outlet ID", order.outlet.id)
                                .putValue("id", order.outlet.id)
                                .putValue("sku", order.outlet.id)
                                .putValue("name", order.outlet.name)
                                .putValue("Currency", order.currency)
                                .putValue("price", order.currencyAmount)
                                .putValue("Order ID", order.orderId)
                                .putValue("Shipping Method", order.outlet.id)
                                .putValue("Value", "10")
                );

                dialog.show();

                // For the two bill-payment outlets, any running poll is cancelled and a new
                // instance is started to wait for the settlement data created by the payment.
                if (order.outlet.id.contains("meralco") || order.outlet.id.contains("bills_payment_bayad")) {
                    if (settlementPollTask != null)
                        settlementPollTask.cancel(true);
                    settlementPollTask = new SettlementPollTask();
                    settlementPollTask.execute();
                }
            }
            else {
                // The server message is used unless it is null or blank after trimming; for
                // example, "  " falls back to the generic text.
                if (order.errorMessage != null && !order.errorMessage.trim().equals("")) {
                    MessageBar messageBar = MessageBar.make(OrderSentActivity.this, order.errorMessage, MessageBar.DURATION);
                    messageBar.show();
                }
                else {
                    MessageBar messageBar = MessageBar.make(OrderSentActivity.this, "An error occured while trying to process your payment", MessageBar.DURATION);
                    messageBar.show();
                }
            }
        }
    }


    /**
     * Refreshes the order in the background and, on success, redraws amount, status, progress
     * steps and settlement rows. On failure it only shows a toast.
     */
    final class OrderRefreshTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected final Object doInBackground(final Object[] params) {

            // Returns the Boolean from refreshOrder, which onPostExecute casts back.
            return order.refreshOrder();
        }

        @Override
        protected final void onPreExecute() {
            progressDialog = ProgressDialog.show(OrderSentActivity.this, null, "Updating Order Details");
        }

        @Override
        protected final void onPostExecute(final Object result) {

            Boolean updateSuccess = (Boolean) result;
            progressDialog.cancel();
            if (updateSuccess) {

                // Only hides the pay buttons; nothing here shows them again if the status returns
                // to waiting.
                if (!order.getStatusText().equals("Waiting for your payment"))
                    buttonsPanel.setVisibility(View.GONE);

                if (order.currency.equals("PHP"))
                    currencyAmountText.setText("₱ "+order.currencyNet);
                else
                    currencyAmountText.setText(order.currency+" "+order.currencyNet);
                statusText.setText(order.getStatusText());
                updateStatus();
                showSettlement();
            }
            else
                Toast.makeText(OrderSentActivity.this, "An error occured while trying to update order details", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the new order in the background, then builds and fills the whole screen on success
     * or offers retry and cancel on failure.
     */
    final class OrderLoadTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected final Object doInBackground(final Object[] params) {
            Boolean result;

            // A null or empty phpAmount creates the order from its BTC amount. Otherwise the PHP
            // amount is copied into currencyAmount before createOrder reads it.
            if (phpAmount == null || phpAmount.equals("")) {
                result = order.createOrderByBtc();
            }
            else {
                order.currencyAmount = phpAmount;
                result = order.createOrder();
            }
            return result;
        }

        @Override
        protected final void onPreExecute() {
            progressDialog = ProgressDialog.show(OrderSentActivity.this, null, "Loading");
        }

        @Override
        protected final void onPostExecute(final Object result) {

            Boolean orderSuccess = (Boolean) result;
            progressDialog.cancel();
            if (orderSuccess) {

                ClickableTextHelper.applyLinks(OrderSentActivity.this);
                // The layout is set only here for new orders, so everything below depends on this
                // call.
                setupViews();

                sentHeader.setText("Sell Order #"+order.confirmationCode);

                if (order.currency.equals("PHP"))
                    currencyAmountText.setText("₱ "+order.currencyNet);
                else
                    currencyAmountText.setText(order.currency+" "+order.currencyNet);
                statusText.setText(order.getStatusText());
                updateStatus();
                showSettlement();

                methodText.setText(order.outlet.name);

                for (String s : order.outlet.fields.keySet()) {
                    View detailRow = layoutInflater.inflate(R.layout.detail_table_row, null);

                    TextView detailLabel = (TextView) detailRow.findViewById(R.id.detailLabel);
                    TextView detailText = (TextView) detailRow.findViewById(R.id.detailText);
                    detailLabel.setText(ContactValidator.formatLabel(s.replace("_", " ")));
                    detailText.setText(order.outlet.getFieldValue(s));
                    recipientDetails.addView(detailRow);
                }
                confirmationContainer.setVisibility(View.VISIBLE);

            }
            else {
                // Read after creation failed; the background call leaves it on the order.
                String errorMessage = order.errorMessage;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OrderSentActivity.this);

                // Try Again calls loadOrder, which starts a new OrderLoadTask, so the cycle can
                // repeat until the user cancels.
                dialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        OrderSentActivity.this.dialog.cancel();
                        loadOrder();
                    }
                });

                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        OrderSentActivity.this.dialog.cancel();
                        // Cancel closes the screen, since there is no order to show.
                        finish();
                    }
                });

                // A non-blank server error is shown with an "Error: " prefix; otherwise a
                // connectivity message is shown.
                if (errorMessage != null && !errorMessage.trim().equals("")) {
                    dialogBuilder.setMessage("Error: "+errorMessage);
                }
                else {
                    dialogBuilder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
                }
                dialog = dialogBuilder.create();

                dialog.show();
            }
        }
    }


    /**
     * Keeps refreshing the order until its settlement has details
     * or has failed or been refunded.
     */
    final class SettlementPollTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object[] params) {

            // Stays true if the loop ends through cancellation; onPostExecute ignores the result
            // in that case.
            Boolean settled = true;

            // Each pass calls refreshOrder with no pause between passes. The loop ends only on
            // cancellation, a failed or refunded settlement, or non-empty confirmation data.
            while (!isCancelled()) {
                order.refreshOrder();
                if (order.settlement == null) {
                    // Publishing lets the main thread redraw status while waiting;
                    // onProgressUpdate ignores the value 0.
                    publishProgress(0);
                }
                else if (order.settlement.status.equals("failed") || order.settlement.status.equals("refunded")) {
                    // A failed or refunded settlement ends polling with false, and onPostExecute
                    // then shows the error through showSettlement.
                    settled = false;
                    break;
                }
                else if (order.settlement.confirmationData == null || order.settlement.confirmationData.isEmpty()) {
                    publishProgress(0);
                }
                else {
                    settled = true;
                    break;
                }
            }

            return settled;
        }

        @Override
        protected final void onPreExecute() {

            // The spinner stays visible until a poll that was not cancelled finishes.
            settlementProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected final void onProgressUpdate(final Object[] values) {

            // Redraws amount, status and progress steps on each pass, but not the settlement rows,
            // which are drawn once at the end.
            if (order.currency.equals("PHP"))
                currencyAmountText.setText("₱ "+order.currencyNet);
            else
                currencyAmountText.setText(order.currency+" "+order.currencyNet);
            statusText.setText(order.getStatusText());
            order.getStatusText();
            updateStatus();
            if (!order.getStatusText().equals("Waiting for your payment"))
                buttonsPanel.setVisibility(View.GONE);
        }

        @Override
        protected final void onPostExecute(final Object result) {

            // Leaves the views untouched when polling was cancelled, e.g. by onStop or by a
            // restart after payment.
            if (isCancelled())
                return;

            settlementProgress.setVisibility(View.GONE);

            if (order.currency.equals("PHP"))
                currencyAmountText.setText("₱ "+order.currencyNet);
            else
                currencyAmountText.setText(order.currency+" "+order.currencyNet);
            order.getStatusText();
            statusText.setText(order.getStatusText());
            updateStatus();

            if (!order.getStatusText().equals("Waiting for your payment"))
                buttonsPanel.setVisibility(View.GONE);
            // Draws either the confirmation rows or the failure text for the settlement that ended
            // the loop.
            showSettlement();
        }
    }

    /**
     * Replaced whenever polling restarts after a payment; onStop cancels whichever instance it
     * holds.
     */
    private SettlementPollTask settlementPollTask;

    /**
     * Each call replaces the settlement rows previously added to settlementView. A "failed" or "refunded"
     * settlement shows errorText, using the settlement message unless it is null, the literal text
     * "null" or empty.
     */
    private void showSettlement() {
        // With no settlement the view is hidden. The failure branch below only fills errorText and
        // leaves settlementView's visibility unchanged.
        if (order.settlement == null)
            settlementView.setVisibility(View.GONE);
        else if (order.settlement.status.equals("failed") || order.settlement.status.equals("refunded")) {
            if (order.settlement.failureReason != null && !order.settlement.failureReason.equals("null") && !order.settlement.failureReason.isEmpty()) {
                errorText.setText(order.settlement.failureReason);
                errorText.setVisibility(View.VISIBLE);
            }
            else {
                errorText.setText("Settlement Failed");
                errorText.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (order.settlement.confirmationData != null && !order.settlement.confirmationData.isEmpty()) {
                settlementView.setVisibility(View.VISIBLE);

                // Walks backwards so that removing a child does not shift the indexes still to be
                // visited. Only tagged rows go; for children [header, row, row], index 2 and then
                // index 1 are removed.
                for (int i = settlementView.getChildCount() - 1; i >= 0; i--) {
                    if ("settlementRow".equals(settlementView.getChildAt(i).getTag()))
                        settlementView.removeViewAt(i);
                }

                // One row per confirmation key, with underscores replaced by spaces before
                // formatLabel, in the map's key order.
                for (String s : order.settlement.confirmationData.keySet()) {
                    View detailRow = layoutInflater.inflate(R.layout.detail_table_row, null);

                    TextView detailLabel = (TextView) detailRow.findViewById(R.id.detailLabel);
                    TextView detailText = (TextView) detailRow.findViewById(R.id.detailText);
                    detailLabel.setText(ContactValidator.formatLabel(s.replace("_", " ")));
                    detailText.setText(order.settlement.confirmationData.get(s));
                    // The tag marks the row for removal on the next call, so repeated calls never
                    // stack duplicate rows.
                    detailRow.setTag("settlementRow");
                    settlementView.addView(detailRow);
                }

            }
        }
    }

    /**
     * Matches the status text case-insensitively to the progress steps. "Waiting for your payment"
     * shows the indicator, "Processing" turns the first step green, "Pay-out sent" turns both
     * steps green, and any other status hides the indicator. Steps are only ever set green, never
     * reset.
     */
    private void updateStatus() {

        if (order.getStatusText().equalsIgnoreCase("Waiting for your payment")) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
        else if(order.getStatusText().equalsIgnoreCase("Processing")) {
            paymentReceivedLine.setBackgroundColor(getResources().getColor(R.color.progress_green));
            // Padding is cleared so the confirmed icon fills its slot.
            paymentReceivedIcon.setPadding(0,0,0,0);
            paymentReceivedIcon.setImageResource(R.drawable.ic_confirmed);
        }
        else if(order.getStatusText().equalsIgnoreCase("Pay-out sent")) {
            paymentReceivedLine.setBackgroundColor(getResources().getColor(R.color.progress_green));
            paymentReceivedIcon.setPadding(0,0,0,0);
            paymentReceivedIcon.setImageResource(R.drawable.ic_confirmed);
            payoutSentLine.setBackgroundColor(getResources().getColor(R.color.progress_green));
            payoutSentIcon.setPadding(0,0,0,0);
            payoutSentIcon.setImageResource(R.drawable.ic_confirmed);
        }
        else {
            progressIndicator.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // A back press first closes the enlarged image and only leaves the screen when none is
        // showing.
        if (expandedVisible) {
            expandedImage.setVisibility(View.GONE);
            expandedVisible = false;
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;

        switch (item.getItemId()) {
            // The up arrow just finishes the activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                processed = true;
                break;
            default:
                processed =  super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Authorization state is saved into the bundle only while the session is authorizing.
        AppSession session = AppSession.getInstance();
        if (session.authorizing) {
            state.putBoolean("authorizing", session.authorizing);
            if (session.authenticator != null && session.authorizing)
                session.authenticator.saveState(state);
        }
    }

    @Override
    public final void onCodeEntered(final String authCode) {
        // Runs the payment with the entered code and the wallet picked earlier.
        new PaymentTask().execute(new String[]{authCode, walletType});
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancel(true) sets isCancelled, which ends the polling loop after its current refresh and
        // keeps onPostExecute from touching the views.
        if (settlementPollTask != null)
            settlementPollTask.cancel(true);
    }
}
