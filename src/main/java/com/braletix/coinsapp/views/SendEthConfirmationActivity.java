/*
 * Shows the last step before an ether transfer and sends it once the user has ticked all three
 * confirmation boxes. The recipient, amount, fee, priority, privacy mode and message come from the
 * launching intent. Three texts get their colored HTML parts turned into bold links that open help
 * pages in a browser. Sending either builds a Transfer at once or opens PinDialogFragment, whose
 * onCodeEntered callback builds the same Transfer with the code added. TransferTask posts it off
 * the main thread behind a progress dialog, then opens TransactionCompleteActivity on success or
 * finishes with RESULT_CANCELED and the error details on failure.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.Transfer;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;

/**
 * Implements the two-factor listener so the PIN dialog can hand its code back to onCodeEntered.
 */
public class SendEthConfirmationActivity extends BaseActivity implements PinDialogFragment.TwoFactorListener {

    private CheckBox protectionCheckBox;
    private CheckBox recipientCheckBox;
    private CheckBox tokensCheckBox;
    private TextView faqView;
    private Button sendButton;
    private TextView cancelView;
    private String address;
    private String amount;
    /**
     * Read from a serialized extra; it is copied into the Transfer only inside TransferTask, not
     * where the Transfer is built.
     */
    private BigDecimal transferFee;
    /**
     * Creation time in epoch milliseconds, sent as a decimal string with each transfer and reset
     * when a failure flags a field error.
     */
    private long startTime;
    private String message;
    private String priorityName;
    private String privacyMode;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ethereum_confirmation);
        setToolbarTitle("Send ETH");
        // Taken once per screen, so every send from this screen carries the same value.
        startTime = System.currentTimeMillis();

        protectionCheckBox = (CheckBox) findViewById(R.id.protectionLink);
        recipientCheckBox = (CheckBox) findViewById(R.id.confirmRecipient);
        tokensCheckBox = (CheckBox) findViewById(R.id.confirmTokens);

        faqView = (TextView) findViewById(R.id.faq);
        sendButton = (Button) findViewById(R.id.send);
        cancelView = (TextView) findViewById(R.id.cancel);
        if (getIntent() != null) {
            address = getIntent().getStringExtra("ETH_ADDRESS");
            // Lowercased only when present, so a missing extra stays null instead of throwing; for
            // example "0xAbC1" becomes "0xabc1".
            if (!TextUtils.isEmpty(address)) {
                address = address.toLowerCase();
            }
            privacyMode = getIntent().getStringExtra("PRIVACY_MODE");
            priorityName = getIntent().getStringExtra("PRIORITY_NAME");
            // A missing extra gives null, and casting null succeeds, so transferFee can be null
            // here.
            transferFee = (BigDecimal) getIntent().getSerializableExtra("TRANSFER_FEE");
            // Kept as a string and parsed with new BigDecimal at send time, so a null or
            // non-numeric value throws there rather than here.
            amount = getIntent().getStringExtra("AMOUNT");
            message = getIntent().getStringExtra("MESSAGE");
        }

        // Shared color and bold styles; the first text copies their values into new span objects,
        // while the other two texts apply these instances directly.
        final ForegroundColorSpan FCS = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.estimate_delivery));
        final StyleSpan SS = new StyleSpan(Typeface.BOLD);

        // Opens the advisory page with ACTION_VIEW, and draws in the paint's link color with no
        // underline.
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent customerProtectionIntent = new Intent(Intent.ACTION_VIEW);
                customerProtectionIntent.setData(Uri.parse("https://www.wallet.example/blog/general-advisory-exercise-vigilance-regarding-investment/"));
                startActivity(customerProtectionIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        String text = getString(R.string.agree_customer_protection);
        // Html.fromHtml returns colored runs of the string resource as ForegroundColorSpan, and
        // those ranges are the ones made clickable.
        SpannableString spanText = new SpannableString(Html.fromHtml(text));
        ForegroundColorSpan[] spans = spanText.getSpans(0, spanText.length(), ForegroundColorSpan.class);

        // Turn every colored part of the HTML text into a bold link
        for (ForegroundColorSpan span : spans) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            // A new span object for each range, delegating click and drawing to clickableSpan1, so
            // several colored ranges can each carry their own link.
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    clickableSpan1.onClick(textView);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    clickableSpan1.updateDrawState(ds);
                }
            }, start, end, 0);
            // Fresh color and bold spans per range, built from the shared instances' values.
            spanText.setSpan(new ForegroundColorSpan(FCS.getForegroundColor()), start, end, 0);
            spanText.setSpan(new StyleSpan(SS.getStyle()), start, end, 0);
        }
        // LinkMovementMethod is what passes taps on the checkbox text to its ClickableSpans.
        protectionCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        protectionCheckBox.setText(spanText);

        protectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            }
        });

        // Opens the help article about which wallet types can receive ether, styled like the other
        // links.
        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent customerProtectionIntent = new Intent(Intent.ACTION_VIEW);
                customerProtectionIntent.setData(Uri.parse("https://support.wallet.example/hc/en-us/articles/360000008982-What-types-of-Ethereum-wallets-can-I-send-to-"));
                startActivity(customerProtectionIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        text = getString(R.string.eth_send_confirmation_smart_contract);
        spanText = new SpannableString(Html.fromHtml(text));
        spans = spanText.getSpans(0, spanText.length(), ForegroundColorSpan.class);

        for (ForegroundColorSpan span : spans) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            spanText.setSpan(clickableSpan2, start, end, 0);
            spanText.setSpan(FCS, start, end, 0);
            spanText.setSpan(SS, start, end, 0);
        }
        recipientCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        recipientCheckBox.setText(spanText);

        // Opens the FAQ section on sending and receiving ether.
        ClickableSpan clickableSpan3 = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent faqIntent = new Intent(Intent.ACTION_VIEW);
                faqIntent.setData(Uri.parse("https://support.wallet.example/hc/en-us/sections/360000002842-Sending-and-Receiving-Ether"));
                startActivity(faqIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        text = getString(R.string.eth_confirmation_faq);
        spanText = new SpannableString(Html.fromHtml(text));
        spans = spanText.getSpans(0, spanText.length(), ForegroundColorSpan.class);

        for (ForegroundColorSpan span : spans) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            spanText.setSpan(clickableSpan3, start, end, 0);
            spanText.setSpan(FCS, start, end, 0);
            spanText.setSpan(SS, start, end, 0);
        }
        faqView.setMovementMethod(LinkMovementMethod.getInstance());
        faqView.setText(spanText);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs all three boxes checked; otherwise only an alert bar is shown.
                if (protectionCheckBox.isChecked() && recipientCheckBox.isChecked() && tokensCheckBox.isChecked()) {
                    Analytics.with(SendEthConfirmationActivity.this).track("ETH Confirmation_User Clicks Send", null);
                    // Without two-factor the transfer is sent at once, otherwise the code is asked for first
                    if (AppSession.getInstance().getTwoFactorType(SendEthConfirmationActivity.this) == null || AppSession.getInstance().getTwoFactorType(SendEthConfirmationActivity.this).equals("null")) {
                        // Wallet id comes from the session's ETH wallet, and the amount is parsed
                        // here.
                        Transfer transfer = new Transfer(address,
                                AppSession.getInstance().getWallet("ETH").getId(SendEthConfirmationActivity.this), new BigDecimal(amount), "ETH");
                        // messageScope carries the privacy mode chosen earlier.
                        transfer.messageScope = privacyMode;
                        transfer.message = message;
                        new TransferTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, transfer);
                    } else {
                        PinDialogFragment dialogFragment = new PinDialogFragment();
                        // Setting the listener routes the entered code to onCodeEntered.
                        dialogFragment.listener = SendEthConfirmationActivity.this;
                        dialogFragment.show(getSupportFragmentManager(), "Enter 2 Factor");
                    }
                } else {
                    MessageBar.make(SendEthConfirmationActivity.this, "Please confirm that you understand all guidelines before sending", MessageBar.STYLE_ALERT).show();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the same Transfer as the branch without two-factor, adds the entered code and starts
     * TransferTask.
     */
    @Override
    public void onCodeEntered(String code) {
        Transfer transfer = new Transfer(address,
                AppSession.getInstance().getWallet("ETH").getId(SendEthConfirmationActivity.this), new BigDecimal(amount), "ETH");
        transfer.messageScope = privacyMode;
        transfer.message = message;
        transfer.code = code;
        new TransferTask().
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transfer);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar home arrow closes the screen with a slide-back animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the network send off the main thread and keeps the Transfer so onPostExecute can read
     * its result fields.
     */
    final class TransferTask extends AsyncTask<Transfer, Void, Boolean> {

        ProgressDialog progressDialog;
        Transfer transfer;

        protected Boolean doInBackground(
                Transfer... params) {
            Boolean success;
            // Only the first argument is used.
            transfer = params[0];
            // Priority and fee are attached here, so every path that builds a Transfer gets them.
            transfer.priority = priorityName;
            transfer.feeAmount = transferFee;
            // Returns whether the send succeeded; on failure the Transfer's hasFieldError,
            // errorMessage and errorField are read afterwards.
            success = transfer.sendTransfer(SendEthConfirmationActivity.this, String.valueOf(startTime));
            return success;
        }


        protected void onPostExecute(Boolean result) {
            // Dismisses only while the activity is alive, since its window may already be gone.
            if (progressDialog != null && !isDestroyed()) {
                progressDialog.dismiss();
            }
            if (result) {
                Analytics.with(SendEthConfirmationActivity.this).track("Send Funds Success", null);
                // Stores the privacy mode used as the session's payment privacy setting.
                AppSession.getInstance().setPaymentPrivacy(SendEthConfirmationActivity.this, privacyMode);
                Intent intent = new Intent(SendEthConfirmationActivity.this, TransactionCompleteActivity.class);
                intent.putExtra("transfer", transfer);
                // Forwards the session PIN and the sent Transfer to the completion screen.
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
                finish();
            } else {
                // A field error restarts the timestamp before the screen closes.
                if (transfer.hasFieldError) {
                    startTime = System.currentTimeMillis();
                }
                Intent errorIntent = new Intent();
                errorIntent.putExtra("ERROR_MESSAGE", transfer.errorMessage);
                errorIntent.putExtra("ERROR_FIELD", transfer.errorField);
                // The caller gets RESULT_CANCELED with ERROR_MESSAGE and ERROR_FIELD extras to
                // show the failure.
                setResult(Activity.RESULT_CANCELED, errorIntent);
                finish();
            }

        }


        /**
         * Runs on the main thread before doInBackground, so the dialog is up while the request is
         * in flight.
         */
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SendEthConfirmationActivity.this, null, "Sending...");
        }
    }
}
