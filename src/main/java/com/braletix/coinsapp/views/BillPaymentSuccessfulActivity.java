/*
 * Shows the receipt after a sell order, as a cash-out or a bills payment depending on whether the
 * outlet id starts with "bills_payment". onCreate reads the SellOrderTransaction from the
 * "sellOrder" intent extra and builds the screen from it: the header, the field rows, the
 * settlement and payment-detail panels and the progress circles. It may then start one of two
 * AsyncTask pollers, which call sellOrder.refreshOrder() in the background and redraw through
 * updateStatusViews and populateSettlementDetails on the UI thread. The favorite tasks also change
 * the shared sellOrder and switch the star between adding and removing. onStop cancels the
 * pollers, and onRestart may resume the settlement poll.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.favorites.FavoriteSellOrder;
import com.braletix.asia.coinslibrary.favorites.FavoritesApi;
import com.braletix.asia.coinslibrary.outlets.OutletField;
import com.braletix.asia.coinslibrary.zendesk.ZendeskContext;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.braletix.coinsapp.zendesk.TransactionDetails;
import com.braletix.coinsapp.zendesk.ZendeskHelpConfig;
import com.braletix.coinsapp.zendesk.ZendeskHelpView;
import com.segment.analytics.Analytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

public class BillPaymentSuccessfulActivity extends BaseActivity {

    /**
     * The order shown on this receipt. It is set once in onCreate, refreshed in place by the poll
     * tasks and marked as a favorite by AddFavoriteTask.
     */
    SellOrderTransaction sellOrder;
    private ImageView favoriteIcon;
    private TextView favoritesText, errorText, settlementLink, orderNumberText, createdAtText, estimatedText,
            emphasizedEstimatedText, estimatedLabel, detailsLink;
    private TextView statusText;
    private ViewGroup settlementView;
    private ProgressBar settlementProgress;
    /**
     * An AsyncTask can be executed only once, so onRestart replaces settlementTask with a new
     * instance instead of running the old one again.
     */
    private SettlementPollTask settlementTask;
    private StatusPollTask statusTask;
    private ViewGroup settlementContainer;
    private LayoutInflater layoutInflater;
    private DateFormat dateFormat;
    private View estimateView, paymentDetailsView;
    /**
     * Kept in a field so that the Yes and Cancel listeners can dismiss the dialog they belong to.
     */
    AlertDialog confirmDialog;
    private ImageView paymentReceivedIndicator, payoutSentIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_payment_successful);

        Analytics.with(this).track("BillPaymentSuccessfulActivity");

        // onCreate assumes this extra is present, because sellOrder is dereferenced right after
        // without a null check.
        sellOrder = (SellOrderTransaction) getIntent().getSerializableExtra("sellOrder");

        TextView header = (TextView) findViewById(R.id.billHeader);
        String titleText = null;
        favoriteIcon = (ImageView) findViewById(R.id.favoriteIcon);

        // cash out receipt
        if (TextUtils.isEmpty(sellOrder.outlet.id) || !sellOrder.outlet.id.startsWith("bills_payment")) {
            // Null or empty outlet ids, and any id not starting with "bills_payment", take this
            // branch. The header uses the net amount: currencyNet 500 with currency PHP gives "500
            // PHP".
            header.setText(String.format(getString(R.string.cashout_success_header),
                    sellOrder.currencyNet + " " + sellOrder.currency, sellOrder.outlet.name));
            // INVISIBLE hides the star but keeps its layout space. The click listener set later
            // stays attached but cannot be reached.
            favoriteIcon.setVisibility(View.INVISIBLE);

            View lowerBoxPointer = findViewById(R.id.lowerBoxPointer);
            View lowerBox = findViewById(R.id.lowerBox);
            lowerBoxPointer.setVisibility(View.GONE);
            lowerBox.setVisibility(View.GONE);
            titleText = "Cash-out";

            // bills payment receipt
        } else {
            header.setText(String.format(getString(R.string.bill_success_header), sellOrder.outlet.name));
            titleText = "Bills payment";
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString title = new SpannableString(titleText);
        title.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);

        ImageView receiptBottom = (ImageView) findViewById(R.id.receiptBottom);
        // Tiles the triangle bitmap only horizontally, so one small image repeats across the full
        // width of the receipt's bottom edge.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.triangle_white_image);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        receiptBottom.setBackgroundDrawable(drawable);

        ViewGroup fieldContainer = (ViewGroup) findViewById(R.id.fieldContainer);

        layoutInflater = getLayoutInflater();

        // Each row inflates item_bill_field and adds its fieldText to fieldContainer. The order is
        // amount due, then status, then the sorted outlet fields. Amount due uses currencyAmount,
        // not the net amount shown in the cash-out header.
        View container = layoutInflater.inflate(R.layout.item_bill_field, null);
        TextView fieldText = (TextView) container.findViewById(R.id.fieldText);
        fieldText.setText("Amount Due: " + sellOrder.currencyAmount + " " + sellOrder.currency);
        fieldContainer.addView(fieldText);

        container = layoutInflater.inflate(R.layout.item_bill_field, null);
        fieldText = (TextView) container.findViewById(R.id.fieldText);
        fieldText.setText("Status: " + sellOrder.getStatusText());
        // Keeps a reference to the status row so that StatusPollTask can rewrite its text after
        // each refresh.
        statusText = fieldText;
        fieldContainer.addView(fieldText);

        // Fields with a null value get no row. The label is the pattern when one is set, otherwise
        // the key with underscores turned into spaces. For example, key "account_number" with no
        // pattern becomes "account number" before it goes through ContactValidator.capitalize.
        for (OutletField field : sellOrder.outlet.getSortedFields()) {
            container = layoutInflater.inflate(R.layout.item_bill_field, null);
            fieldText = (TextView) container.findViewById(R.id.fieldText);
            if (field.value != null) {
                String fieldName;
                if (field.pattern != null) {
                    fieldName = field.pattern;
                } else {
                    fieldName = field.key.replace("_", " ");
                }
                fieldText.setText(ContactValidator.capitalize(fieldName) + ": " + field.value);
                fieldContainer.addView(fieldText);
            }
        }

        favoritesText = (TextView) findViewById(R.id.favoritesText);

        RippleUtils.applyRipple(favoriteIcon, getResources().getColor(R.color.ripple));

        // The default listener adds the order to favorites. It is replaced just below when the
        // order is already a favorite.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddFavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // An order that is already a favorite gets the blue star and a listener that asks for
        // confirmation first. Only then does RemoveFavoriteTask run, with redirectUrl as its
        // argument.
        if (sellOrder.favorite) {
            favoriteIcon.setImageResource(R.drawable.icon_star_blue);
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BillPaymentSuccessfulActivity.this);
                    dialogBuilder.setPositiveButton("Yes, I'm sure", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new RemoveFavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sellOrder.redirectUrl);
                            confirmDialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDialog.dismiss();
                        }
                    });
                    dialogBuilder.setMessage("Are you sure you want to remove this bill from your favorites?");
                    confirmDialog = dialogBuilder.create();
                    confirmDialog.show();
                }
            });
            favoritesText.setText(sellOrder.outlet.name + " added to your Favorites!");
        }

        settlementView = (ViewGroup) findViewById(R.id.settlementView);
        settlementProgress = (ProgressBar) findViewById(R.id.settlementProgress);
        errorText = (TextView) findViewById(R.id.errorText);
        settlementContainer = (ViewGroup) findViewById(R.id.settlementContainer);
        settlementLink = (TextView) findViewById(R.id.settlementLink);
        orderNumberText = (TextView) findViewById(R.id.orderNumberText);
        createdAtText = (TextView) findViewById(R.id.createdAtText);
        emphasizedEstimatedText = (TextView) findViewById(R.id.emphasizedEstimatedText);
        estimatedText = (TextView) findViewById(R.id.estimatedText);
        estimatedLabel = (TextView) findViewById(R.id.estimatedLabel);
        estimateView = findViewById(R.id.estimateView);
        paymentReceivedIndicator = (ImageView) findViewById(R.id.paymentReceivedIndicator);
        payoutSentIndicator = (ImageView) findViewById(R.id.payoutSentIndicator);
        detailsLink = (TextView) findViewById(R.id.detailsLink);
        paymentDetailsView = findViewById(R.id.paymentDetailsView);

        // Both links switch their panel between GONE and VISIBLE. They swap the link text between
        // the show and hide strings, which are parsed as HTML.
        settlementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (settlementContainer.getVisibility() == View.GONE) {
                    settlementContainer.setVisibility(View.VISIBLE);
                    settlementLink.setText(Html.fromHtml(getResources().getString(R.string.hide_settlement_details)));

                } else {
                    settlementContainer.setVisibility(View.GONE);
                    settlementLink.setText(Html.fromHtml(getResources().getString(R.string.show_settlement_details)));
                }
            }
        });

        detailsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (paymentDetailsView.getVisibility() == View.GONE) {
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    detailsLink.setText(Html.fromHtml(getResources().getString(R.string.hide_payment_details)));

                } else {
                    paymentDetailsView.setVisibility(View.GONE);
                    detailsLink.setText(Html.fromHtml(getResources().getString(R.string.show_payment_details)));
                }
            }
        });

        // Needs layoutInflater, which is assigned above. When no settlement is attached yet, it
        // only hides settlementView.
        populateSettlementDetails();

        orderNumberText.setText("Order number: " + sellOrder.confirmationCode);
        // Uses the device's default time zone. updateStatusViews reuses the same dateFormat for
        // the estimated time, so this must be set before the call to updateStatusViews below.
        dateFormat = new SimpleDateFormat("h:mma MMMM dd, yyyy");
        dateFormat.setTimeZone(TimeZone.getDefault());
        createdAtText.setText(dateFormat.format(sellOrder.createdTime));

        updateStatusViews();


        // Both tasks are always created, but at most one of them is executed here. onStop and
        // onRestart rely on these fields being non-null.
        settlementTask = new SettlementPollTask();
        statusTask = new StatusPollTask();

        // poll settlement if bills pay
        if (sellOrder.outlet.id != null && (sellOrder.outlet.id.contains("meralco") || sellOrder.outlet.id.contains("bills_payment_bayad"))) {
            // Meralco and Bayad outlets show the partner image and poll for a settlement only when
            // none is attached yet. They never start the status poll, even while their status is
            // pending.
            ImageView partnerImage = (ImageView) findViewById(R.id.settlementPartnerImage);
            partnerImage.setVisibility(View.VISIBLE);

            // poll until the settlement is available
            if (sellOrder.settlement == null) {
                settlementTask.execute();
            }
        } else if (sellOrder.getStatusText().equals("Waiting for your payment") || sellOrder.getStatusText().equals("Processing")) {
            // Reached only for outlets outside the Meralco/Bayad check. The match is exact and
            // case-sensitive, unlike the case-insensitive checks in updateStatusViews.
            statusTask.execute();
        }

        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.container);

        // The help panel is added only when the intent carries zd_show_contextual_key as true. A
        // missing extra defaults to false.
        boolean showContextualKey = getIntent() != null && getIntent().getBooleanExtra("zd_show_contextual_key", false);

        if (showContextualKey) {
            ZendeskHelpView zView = new ZendeskHelpView(this);
            ZendeskHelpConfig helpConfig = new ZendeskHelpConfig(zView, new ZendeskContext(this));
            helpConfig.transactionDetails = TransactionDetails.fromSellOrder(sellOrder);

            // Uses the same "bills_payment" prefix test as the header to choose the help topic.
            if (sellOrder != null && !TextUtils.isEmpty(sellOrder.outlet.id) && sellOrder.outlet.id.startsWith("bills_payment")) {
                helpConfig.setTopic("Pay Bills");
            } else {
                helpConfig.setTopic("Cash Out");
            }

            rootContainer.addView(zView);
        }
    }

    /**
     * Redraws the estimated-delivery texts and the two progress circles from sellOrder's current
     * state. It is called from onCreate and from both pollers on the UI thread. The estimate is
     * shown only for a non-null time later than 1 ms past the epoch. Statuses other than the four
     * checked below leave both circle images as they were, since no branch resets them.
     */
    private void updateStatusViews() {
        if (sellOrder.estimatedDeliveryTime != null && sellOrder.estimatedDeliveryTime.getTime() > 1) {
            estimatedText.setVisibility(View.VISIBLE);
            estimatedLabel.setVisibility(View.VISIBLE);
            emphasizedEstimatedText.setVisibility(View.VISIBLE);
            estimatedText.setText(dateFormat.format(sellOrder.estimatedDeliveryTime));

            StringBuilder builder = new StringBuilder();
            // Always true here, because the outer condition already requires a non-null time.
            if (sellOrder.estimatedDeliveryTime != null) {
                // Outlet ids in this list get the pickup wording and all other ids the delivery
                // wording. The list is matched with equals, so ids must match exactly. The text
                // reads: the chosen string, the formatDate output, "at", and then an h:mma time
                // such as "9:30AM" in the default time zone.
                String outletCode = sellOrder.outlet.id;
                // outlets where the cash is picked up rather than delivered
                builder.append(Arrays.asList(new String[]{"egivecash", "cebuana_lhuillier_instantpadala",
                        "mlhuillier_kwartapadala", "palawan_pawnshop", "lbc_pesopadala", "rd_pawnshop", "tambunting",
                        "sendah_remit"}).contains(outletCode) ? getString(R.string.cashout_success_pickup_by)
                        : getString(R.string.cashout_success_delivered_by));
                builder.append(" ");
                builder.append(ContactValidator.formatDate(this, sellOrder.estimatedDeliveryTime));
                builder.append(" at ");
                builder.append(new SimpleDateFormat("h:mma").format(sellOrder.estimatedDeliveryTime));
            }
            emphasizedEstimatedText.setText(builder.toString());

        } else {
            estimatedText.setVisibility(View.GONE);
            estimatedLabel.setVisibility(View.GONE);
            emphasizedEstimatedText.setVisibility(View.GONE);
        }

        // if processing, set 1st circle blue
        if (sellOrder.getStatusText().equalsIgnoreCase("Processing")) {
            paymentReceivedIndicator.setImageResource(R.drawable.bg_circle_peacock_blue);

            // if pay-out sent, set 1st and 2nd circle blue
        } else if (sellOrder.getStatusText().equalsIgnoreCase("Pay-out sent")) {
            paymentReceivedIndicator.setImageResource(R.drawable.bg_circle_peacock_blue);
            payoutSentIndicator.setImageResource(R.drawable.bg_circle_peacock_blue);

            // if failed, set 1st circle blue & 2nd circle red
        } else if (sellOrder.getStatusText().equalsIgnoreCase("Order expired")
                || sellOrder.getStatusText().equalsIgnoreCase("Refunded")) {
            paymentReceivedIndicator.setImageResource(R.drawable.bg_circle_peacock_blue);
            payoutSentIndicator.setImageResource(R.drawable.bg_circle_red);

            // A failed or refunded order also renames the second step and shows the failure text
            // in red in the estimate label. estimatedText is hidden, while emphasizedEstimatedText
            // keeps whatever the first block set.
            TextView payOutSentLabel = (TextView) findViewById(R.id.payoutSentLabel);
            payOutSentLabel.setText(getString(R.string.pay_out_failed));

            estimatedText.setVisibility(View.GONE);
            estimatedLabel.setTextColor(getResources().getColor(R.color.red));
            estimatedLabel.setText(getString(R.string.sellorder_failed));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the screen with a slide-left/right animation instead of the
        // default transition.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Draws the settlement state. A null settlement hides the panel. A failed or refunded
     * settlement shows errorText and leaves settlementView's visibility unchanged. Non-empty
     * confirmationData shows the panel with one label/value row per entry. Rows are added to
     * settlementContainer without clearing it first.
     */
    private void populateSettlementDetails() {

        if (sellOrder.settlement == null) {
            settlementView.setVisibility(View.GONE);

        } else if (sellOrder.settlement.status.equals("failed") || sellOrder.settlement.status.equals("refunded")) {
            // A reason that is null, the literal text "null" or empty falls back to "Settlement
            // Failed". Any other reason is shown as given.
            if (sellOrder.settlement.failureReason != null && !sellOrder.settlement.failureReason.equals("null") && !sellOrder.settlement.failureReason.isEmpty()) {
                errorText.setText(sellOrder.settlement.failureReason);
            } else {
                errorText.setText("Settlement Failed");
            }

            errorText.setVisibility(View.VISIBLE);

        } else if (sellOrder.settlement.confirmationData != null && !sellOrder.settlement.confirmationData.isEmpty()) {

            settlementView.setVisibility(View.VISIBLE);

            // Rows follow the map's keySet iteration order. For example, key "reference_no" is
            // labelled from "reference no" and shows its mapped value.
            for (String key : sellOrder.settlement.confirmationData.keySet()) {
                View container = layoutInflater.inflate(R.layout.detail_table_row, null);

                TextView detailLabel = (TextView) container.findViewById(R.id.detailLabel);
                TextView detailText = (TextView) container.findViewById(R.id.detailText);

                detailLabel.setText(ContactValidator.capitalize(key.replace("_", " ")));
                detailText.setText(sellOrder.settlement.confirmationData.get(key));

                settlementContainer.addView(container);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancel(true) interrupts the running background thread. The status poll's sleep then ends
        // early, and its loop stops at the isCancelled check. Both tasks' callbacks check
        // isCancelled, so nothing is redrawn after the stop.
        if (settlementTask != null) {
            settlementTask.cancel(true);
        }

        if (statusTask != null) {
            statusTask.cancel(true);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Resume the settlement poll if it was started but stopped before it delivered a result.
        if (settlementTask != null && settlementTask.getStatus() != AsyncTask.Status.PENDING
                && settlementProgress.getVisibility() == View.VISIBLE) {
            // PENDING means the task was never executed. A progress bar that is still visible
            // means onPostExecute never hid it, so the poll had not finished. The status poll is
            // not resumed here.
            settlementTask = new SettlementPollTask();
            settlementTask.execute();
        }
    }

    /**
     * Calls refreshOrder in a loop until the settlement is failed or refunded, has confirmation
     * data, or the task is cancelled. onPostExecute does not read the returned value.
     */
    final class SettlementPollTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            settlementProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            while (!isCancelled()) {
                sellOrder.refreshOrder();
                if (sellOrder.settlement != null) {
                    if (sellOrder.settlement.status.equals("failed") || sellOrder.settlement.status.equals("refunded")) {
                        return false;
                    } else if (sellOrder.settlement.confirmationData != null && !sellOrder.settlement.confirmationData.isEmpty()) {
                        return true;
                    }
                }

                // Every round that has not finished publishes progress, so the UI thread redraws
                // the status views while polling goes on.
                publishProgress(0);
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Object[] p) {
            if (!isCancelled()) {
                updateStatusViews();
            }
        }

        @Override
        protected void onPostExecute(Object transactionObject) {
            if (!isCancelled()) {
                // Runs only when the task was not cancelled. A cancelled task leaves the progress
                // bar visible, which onRestart uses to detect an unfinished poll.
                settlementProgress.setVisibility(View.GONE);
                updateStatusViews();
                populateSettlementDetails();
            }
        }
    }

    /**
     * Refreshes the order five times, three seconds apart, and publishes after each refresh. It
     * runs for about 15 seconds and ends after the fifth round whatever the status is.
     */
    final class StatusPollTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objs) {
            return pollStatus();
        }

        @Override
        protected void onProgressUpdate(Object[] p) {
            if (!isCancelled()) {
                updateStatusViews();
                // Refreshes the status row created in onCreate, along with the circles and
                // estimate.
                statusText.setText("Status: " + sellOrder.getStatusText());
            }
        }

        private Boolean pollStatus() {
            for (int i = 0; i < 5; i++) {
                if (isCancelled()) {
                    break;
                }
                sellOrder.refreshOrder();
                publishProgress();

                try {
                    Thread.sleep(3 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

    }

    /**
     * params[0] is the favorite id taken from sellOrder.redirectUrl. The result of
     * FavoritesApi.removeFavorite is cast to Boolean in onPostExecute.
     */
    final class RemoveFavoriteTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return FavoritesApi.removeFavorite(BillPaymentSuccessfulActivity.this, (String) params[0]);
        }

        @Override
        protected void onPreExecute() {
            // This modal dialog blocks further taps while the request runs. onPostExecute
            // dismisses it before acting on the result.
            progressDialog = ProgressDialog.show(BillPaymentSuccessfulActivity.this, null, "Loading...");
        }

        @Override
        protected void onPostExecute(Object result) {

            boolean success = (Boolean) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On success the star turns gray and the next tap adds the favorite again. On failure
            // the static FavoritesApi.errorMessage is shown in an alert bar.
            if (success) {
                favoriteIcon.setImageResource(R.drawable.icon_star_gray);
                favoriteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AddFavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

            } else {
                com.messagebar.widget.MessageBar.make(BillPaymentSuccessfulActivity.this, FavoritesApi.errorMessage, com.messagebar.widget.MessageBar.ALERT).show();
            }
        }
    }

    final class AddFavoriteTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns a FavoriteSellOrder on success or null on failure, and onPostExecute
            // branches on that.
            return FavoritesApi.addFavorite(BillPaymentSuccessfulActivity.this, sellOrder.orderId, null);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BillPaymentSuccessfulActivity.this, null, "Adding to favorites...");
        }

        @Override
        protected void onPostExecute(Object result) {

            final FavoriteSellOrder favorite = (FavoriteSellOrder) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (favorite != null) {
                sellOrder.favorite = true;
                // Stores favoriteId in redirectUrl, which the remove confirmation later passes to
                // RemoveFavoriteTask.
                sellOrder.redirectUrl = favorite.favoriteId;
                favoriteIcon.setImageResource(R.drawable.icon_star_blue);
                favoriteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BillPaymentSuccessfulActivity.this);
                        dialogBuilder.setPositiveButton("Yes, I'm sure", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new RemoveFavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sellOrder.redirectUrl);
                                confirmDialog.dismiss();
                            }
                        });
                        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                            }
                        });
                        dialogBuilder.setMessage("Are you sure you want to remove this bill from your favorites?");
                        confirmDialog = dialogBuilder.create();
                        confirmDialog.show();
                    }
                });

                favoritesText.setText(sellOrder.outlet.name + " added to your Favorites!");

                // After 1000 ms, opens FavoriteReminderFrequencyActivity with the new favorite as
                // an extra and request code 0. The Handler posts to the UI thread, where
                // onPostExecute runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BillPaymentSuccessfulActivity.this, FavoriteReminderFrequencyActivity.class);
                        intent.putExtra("favoriteSellOrder", favorite);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                }, 1000);

            } else {
                com.messagebar.widget.MessageBar.make(BillPaymentSuccessfulActivity.this, FavoritesApi.errorMessage, com.messagebar.widget.MessageBar.ALERT).show();
            }
        }
    }
}
