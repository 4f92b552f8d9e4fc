/*
 * Displays one wallet entry, passed as a Serializable extra under "entry", as a details screen.
 * onCreate does all the work in one pass. It first lets a payment request overwrite the entry's
 * sender or target address. It then resolves the counterparty's name and photo through the
 * ContactLookup cache when contacts permission is granted, and builds the signed amount text, the
 * incoming fee breakdown, a reference ID and a block-explorer link. When the entry has no txId but
 * carries a routed or transfer payment id, BlockchainLinkTask fetches that entry in the background
 * and updates the link views from onPostExecute. The click listener, the task and onCreate share
 * blockchainUrl, explorerBaseUrl and the link views.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.WalletEntry;
import com.braletix.asia.coinslibrary.zendesk.ZendeskContext;
import app.ui.BaseActivity;
import app.config.ContactLookup;
import app.config.ContactInfo;
import app.config.ImageUtils;
import com.braletix.coinsapp.views.viewtools.ExpandableTextView;
import com.braletix.coinsapp.zendesk.TransactionDetails;
import com.braletix.coinsapp.zendesk.ZendeskHelpConfig;
import com.braletix.coinsapp.zendesk.ZendeskHelpView;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Only reads the intent and builds views. Beyond writing the payment request's party into the
 * entry's address fields, it changes nothing about the entry.
 */
public class PaymentDetailsActivity extends BaseActivity {

    /**
     * Always prints two decimals with comma grouping, e.g. 1234.5 gives "1,234.50". The integer
     * part keeps one digit, so 0.5 gives "0.50".
     */
    private static final DecimalFormat amountFormat = new DecimalFormat("#,###,##0.00");

    /**
     * Set once in onCreate from the currency and prefixed to a txId. It stays empty for currencies
     * other than BTC and ETH, so the link is then the bare txId, which the final check in onCreate
     * does not hide.
     */
    private String explorerBaseUrl;

    /**
     * A single column, so loadContactPhoto reads the photo blob at index 0.
     */
    private static final String[] photoProjection = { ContactsContract.CommonDataKinds.Photo.PHOTO };

    private WalletEntry entry;
    /**
     * Stays null until a txId or external URL is known; the click listener ignores taps while it
     * is null. It is written on the UI thread only, in onCreate and in
     * BlockchainLinkTask.onPostExecute.
     */
    private String blockchainUrl;
    private TextView blockchainLinkView;
    private TextView blockchainLinkPendingView;
    /**
     * Visible only between BlockchainLinkTask's onPreExecute and onPostExecute.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        Analytics.with(this).screen("PaymentDetailsActivity");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Transaction Details");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Update the action bar title with the Typeface
        actionBar.setTitle(s);

        // The extra must be present; the very next statements dereference entry without a null
        // check.
        entry = (WalletEntry) getIntent().getSerializableExtra("entry");

        // Starts empty so any currency without a known explorer still yields a non-null prefix.
        explorerBaseUrl = "";
        if (entry.currency.equals("BTC")) {
            explorerBaseUrl = "https://blockchain.info/tx/";
        }
        else if (entry.currency.equals("ETH")) {
            explorerBaseUrl = "https://etherscan.io/tx/";
        }

        // Formats the entry date as month/day/two-digit year in the device time zone, e.g. 5 March
        // 2021 gives "03/05/21".
        SimpleDateFormat standardFormat = new SimpleDateFormat("MM/dd/yy");
        standardFormat.setTimeZone(TimeZone.getDefault());

        // The circular placeholder is reused by every branch that has no contact photo or when a
        // photo fails to load.
        Bitmap emptyProfile = BitmapFactory.decodeResource(getResources(), R.drawable.empty_profile);
        emptyProfile = ImageUtils.toCircle(emptyProfile);

        LinearLayout container = (LinearLayout)findViewById(R.id.container);

        TextView dateText = (TextView)findViewById(R.id.dateText);

        ExpandableTextView amountText = (ExpandableTextView)findViewById(R.id.amountText);

        View incomingWithFeeView = findViewById(R.id.incomingWithFee);

        TextView transferredAmountText = (TextView)findViewById(R.id.transferredAmountText);
        TextView transactionFeesText = (TextView)findViewById(R.id.transactionFeesText);
        TextView postedAmountText = (TextView)findViewById(R.id.postedAmountText);

        TextView actionText = (TextView)findViewById(R.id.actionText);
        QuickContactBadge contactImage = (QuickContactBadge)findViewById(R.id.contactImage);
        TextView messageText = (TextView)findViewById(R.id.messageText);
        TextView statusText = (TextView) findViewById(R.id.statusText);

        blockchainLinkView = (TextView)findViewById(R.id.blockchainLink);
        blockchainLinkPendingView = (TextView)findViewById(R.id.blockchainLinkPending);
        progressBar = (ProgressBar) findViewById(R.id.blockchainProgress);

        // Opens the URL in whatever app handles ACTION_VIEW. Any exception from the launch, such
        // as no app being able to handle it, is caught and printed, so a tap never crashes the
        // screen.
        blockchainLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockchainUrl != null) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(blockchainUrl));
                        startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        boolean showHelp = getIntent() != null && getIntent().getBooleanExtra("zd_show_contextual_key", false);
        if (showHelp) {
            // show Zendesk help
            ZendeskHelpView helpView = new ZendeskHelpView(this);

            // The help view gets its transaction details and topic before it is appended to the
            // end of the container.
            ZendeskHelpConfig helpConfig = new ZendeskHelpConfig(helpView, new ZendeskContext(this));
            helpConfig.transactionDetails = TransactionDetails.fromWalletEntry(entry);
            helpConfig.setTopic("Wallet Transfer");

            container.addView(helpView);
        }

        // A blank or whitespace-only message hides the view with INVISIBLE, so its layout space is
        // kept.
        if (entry.message != null && !entry.message.trim().isEmpty()) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(entry.message);
        }
        else {
            messageText.setVisibility(View.INVISIBLE);
        }

        // Maps the three known status codes to fixed text; any other status string is shown as it
        // is.
        if (entry.status.equals("success")) {
            statusText.setText("Payment successful");
        }
        else if (entry.status.equals("pending")) {
            statusText.setText("Waiting for confirmations");
        }
        else if (entry.status.equals("failed")) {
            statusText.setText("Payment failed");
        }
        else {
            statusText.setText(entry.status);
        }

        // Decides the wording in the incoming contact branches ("You charged" rather than "paid
        // you"). In the outgoing fallback branch it stops targetName from replacing the address
        // the payment request wrote.
        boolean hasPaymentRequest = false;
        contactImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (entry.paymentRequest != null) {
            hasPaymentRequest = true;
        }

        // Overwrites the entry's address fields so the counterparty branches below work on the
        // payment request's party. Outgoing entries take the request's requesterName as
        // targetAddress. Incoming ones take targetName when the request's senderAddress is
        // "facebook", else its targetAddress. This must run before those branches read the fields.
        if (entry.paymentRequest != null) {
            if (entry.entryType.equals("outgoing")) {
                entry.targetAddress = entry.paymentRequest.requesterName;
            }
            else {
                if (entry.paymentRequest.payerContactInfoType.equals("facebook")) {
                    entry.senderAddress = entry.paymentRequest.senderName;
                }
                else {
                    entry.senderAddress = entry.paymentRequest.payerContactInfo;
                }
            }
        }

        // Holds a char in an int; the amount lines cast it back with (char). It ends as '-' for
        // every outgoing entry and '+' otherwise.
        int signChar = '+';
        // Without READ_CONTACTS no lookup is attempted. The entry's own HTML description and the
        // placeholder avatar are used instead.
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            actionText.setText(Html.fromHtml(entry.getDescription()));
            contactImage.setImageBitmap(emptyProfile);

            if (entry.entryType.equals("outgoing")) {
                signChar = '-';
                // Same colour choice as the permitted branches below: button_receive for outgoing,
                // button_send for incoming.
                amountText.setTextColor(getResources().getColor(R.color.button_receive));
            }
            else {
                signChar = '+';
                amountText.setTextColor(getResources().getColor(R.color.button_send));
            }
        }
        else if (entry.entryType.equals("outgoing")) {
            amountText.setTextColor(getResources().getColor(R.color.button_receive));

            // Clears any contact binding so the badge is linked only when a branch below assigns a
            // contact.
            contactImage.assignContactUri(null);

            // The fixed platform account address gets the app icon and a fixed name instead of a
            // contact lookup.
            if (entry.targetAddress != null && entry.targetAddress.equals("ops@payhub.example")) {
                signChar = '-';
                actionText.setText(Html.fromHtml("You paid <b>PayHub</b>"));
                contactImage.setImageResource(R.drawable.app_icon);
            }
            else if (entry.targetAddress != null && entry.targetAddress.contains("@")){
                // Fills the shared cache on a miss. The get that follows depends on
                // loadEmailContact having stored an entry for the address, because info is used
                // without a null check.
                if (!ContactLookup.getInstance(this).contacts.containsKey(entry.targetAddress)) {
                    ContactLookup.getInstance(this).loadEmailContact(entry.targetAddress);
                }
                ContactInfo info = ContactLookup.getInstance(this).contacts.get(entry.targetAddress);

                actionText.setText(Html.fromHtml("You paid <b>" + info.displayName + "</b>"));

                // A stored lookup URI binds the badge directly. Otherwise the badge resolves the
                // contact from the email address when tapped, because lazy lookup is true.
                if (info.lookupUri != null) {
                    contactImage.assignContactUri(info.lookupUri);
                }
                else {
                    contactImage.assignContactFromEmail(entry.targetAddress, true);
                }

                // A photoId of -1 means the contact has no photo. A failed load also falls back to
                // the placeholder.
                if (info.photoId != -1) {
                    Bitmap photo = loadContactPhoto(info.photoId);
                    if (photo != null) {
                        contactImage.setImageBitmap(photo);
                    } else {
                        contactImage.setImageBitmap(emptyProfile);
                    }
                }
                else {
                    contactImage.setImageBitmap(emptyProfile);
                }
            }
            else if(entry.targetAddress != null && entry.targetAddress.length() > 1 && entry.targetAddress.substring(1)
                .matches("-?\\d+(\\.\\d+)?")) {
                // Same cache-then-get rule as the email branch, using loadPhoneContact.
                if (!ContactLookup.getInstance(this).contacts.containsKey(entry.targetAddress)) {
                    ContactLookup.getInstance(this).loadPhoneContact(entry.targetAddress);
                }
                ContactInfo info = ContactLookup.getInstance(this).contacts.get(entry.targetAddress);

                actionText.setText(Html.fromHtml("You paid <b>" + info.displayName + "</b>"));

                if (info.lookupUri != null) {
                    contactImage.assignContactUri(info.lookupUri);
                }
                else {
                    contactImage.assignContactFromPhone(entry.targetAddress, true);
                }

                if (info.photoId != -1) {
                    Bitmap photo = loadContactPhoto(info.photoId);
                    if (photo != null) {
                        contactImage.setImageBitmap(photo);
                    } else {
                        contactImage.setImageBitmap(emptyProfile);
                    }
                }
                else {
                    contactImage.setImageBitmap(emptyProfile);
                }
            }
            else {
                // Shows the raw address. A stored targetName replaces it only when there is no
                // payment request, since with a request the address already holds the requester's
                // name.
                String address = entry.targetAddress;

                if (!TextUtils.isEmpty(entry.targetName) && !hasPaymentRequest) {
                    address = entry.targetName;
                }

                actionText.setText(Html.fromHtml("You paid <b>" + address + "</b>"));
                contactImage.setImageBitmap(emptyProfile);
            }

            // Forces the minus sign for every outgoing entry, whatever the branch above chose.
            signChar = '-';
        }
        else {
            amountText.setTextColor(getResources().getColor(R.color.button_send));

            contactImage.assignContactUri(null);

            // A null or blank sender is shown as an external account deposit with the placeholder
            // avatar.
            if (entry.senderAddress == null || entry.senderAddress.trim().equals("")) {
                signChar = '+';
                actionText.setText("Received money from External Account");
                contactImage.setImageBitmap(emptyProfile);
            }
            else if (entry.senderAddress != null && entry.senderAddress.equals("ops@payhub.example")) {
                signChar = '+';
                actionText.setText(Html.fromHtml("<b>PayHub</b> paid you"));
                contactImage.setImageResource(R.drawable.app_icon);
            }
            else if (entry.senderAddress != null && entry.senderAddress.contains("@")) {
                // Same lookup rule as the outgoing email branch. With a payment request the
                // wording becomes "You charged", because the user was the requester.
                if (!ContactLookup.getInstance(this).contacts.containsKey(entry.senderAddress)) {
                    ContactLookup.getInstance(this).loadEmailContact(entry.senderAddress);
                }
                ContactInfo info = ContactLookup.getInstance(this).contacts.get(entry.senderAddress);

                if (hasPaymentRequest) {
                    actionText.setText(Html.fromHtml("You charged <b>" + info.displayName + "</b>"));
                }
                else {
                    actionText.setText(Html.fromHtml("<b>" + info.displayName + "</b> paid you"));
                }

                signChar = '+';

                if (info.lookupUri != null) {
                    contactImage.assignContactUri(info.lookupUri);
                }
                else {
                    contactImage.assignContactFromEmail(entry.senderAddress, true);
                }

                if (info.photoId != -1) {
                    Bitmap photo = loadContactPhoto(info.photoId);
                    if (photo != null) {
                        contactImage.setImageBitmap(photo);
                    } else {
                        contactImage.setImageBitmap(emptyProfile);
                    }
                }
                else {
                    contactImage.setImageBitmap(emptyProfile);
                }
            }
            else if (entry.senderAddress != null && entry.senderAddress.substring(1)
                .matches("-?\\d+(\\.\\d+)?")) {
                if (!ContactLookup.getInstance(this).contacts.containsKey(entry.senderAddress)) {
                    ContactLookup.getInstance(this).loadPhoneContact(entry.senderAddress);
                }
                ContactInfo info = ContactLookup.getInstance(this).contacts.get(entry.senderAddress);

                if (hasPaymentRequest) {
                    actionText.setText(Html.fromHtml("You charged <b>" + info.displayName + "</b>"));
                }
                else {
                    actionText.setText(Html.fromHtml("<b>" + info.displayName + "</b> paid you"));
                }

                signChar = '+';

                if (info.lookupUri != null) {
                    contactImage.assignContactUri(info.lookupUri);
                }
                else {
                    contactImage.assignContactFromPhone(entry.senderAddress, true);
                }

                if (info.photoId != -1) {
                    Bitmap photo = loadContactPhoto(info.photoId);
                    if (photo != null) {
                        contactImage.setImageBitmap(photo);
                    } else {
                        contactImage.setImageBitmap(emptyProfile);
                    }
                }
                else {
                    contactImage.setImageBitmap(emptyProfile);
                }
            }
            else {
                // Any other sender, such as a crypto address, is shown raw in bold.
                signChar = '+';
                actionText.setText(Html.fromHtml("<b>" + entry.senderAddress + "</b> paid you"));
                contactImage.setImageBitmap(emptyProfile);
            }
        }

        // Any exception while formatting the date shows "-" instead.
        try {
            dateText.setText(standardFormat.format((entry.date)));
        }
        catch (Exception e1) {
            dateText.setText("-");
        }
        // The PHP wallet amount is floored to three decimals, then amountFormat rounds it to two.
        // For example, 1234.5678 becomes 1234.567, then "1,234.57", giving "+ PHP 1,234.57".
        if (entry.account.equals(AppSession.getInstance().getPbtcWallet().getId(this))) {
            BigDecimal amount = entry.amount.setScale(3, RoundingMode.FLOOR);
            amountText.setOriginalText(((char)signChar) + " PHP " + amountFormat.format(amount));
        }
        else if (entry.account.equals(AppSession.getInstance().getBtcWallet().getId(this))) {
            // toPlainString avoids exponent notation, so 1E-8 prints as "0.00000001".
            amountText.setOriginalText(((char)signChar) + " BTC " + entry.amount.toPlainString());
        }
        else {
            amountText.setOriginalText(((char)signChar) + " " + entry.currency + " " + entry.amount.toPlainString());
        }

        // The fee breakdown appears only for a non-internal incoming entry on the BTC wallet with
        // a non-zero fee and a posted amount. compareTo treats 0 and 0.000 alike as zero.
        if (!entry.entryType.equals("incoming") ||
            !entry.account.equals(AppSession.getInstance().getBtcWallet().getId(this)) ||
            entry.feeAmount == null ||
            entry.feeAmount.compareTo(BigDecimal.ZERO) == 0 ||
            entry.postedAmount == null ||
            entry.internal) {
            incomingWithFeeView.setVisibility(View.GONE);
        }
        else {
            incomingWithFeeView.setVisibility(View.VISIBLE);
            // Replaces the header amount with the amount actually credited. For example, amount
            // 0.0105, fee 0.0005 and posted 0.0100 give "+ BTC 0.0100" above the rows "0.0105
            // BTC", "- 0.0005 BTC" and "0.0100 BTC".
            amountText.setOriginalText(((char)signChar) + " BTC " + entry.postedAmount.toPlainString());

            String amountStr = entry.amount.toPlainString() + " " + entry.currency;
            String feeStr = "- " + entry.feeAmount.toPlainString() + " " + entry.currency;
            String postedStr = entry.postedAmount.toPlainString() + " " + entry.currency;

            transferredAmountText.setText(amountStr);
            transactionFeesText.setText(feeStr);
            postedAmountText.setText(postedStr);
        }

        // Opens the large quick-contact window when the badge is tapped.
        contactImage.setMode(ContactsContract.QuickContact.MODE_LARGE);

        TextView refNoText = (TextView)findViewById(R.id.refNoText);
        // Shows the first eight characters of the request id, or of the currency transaction id.
        // Whichever id is used must be at least eight characters long, or substring throws.
        if (entry.paymentRequest != null) {
            refNoText.setText("Reference ID: " + entry.paymentRequest.id.substring(0, 8));
        }
        else {
            refNoText.setText("Reference ID: " + entry.currencyTransactionId.substring(0, 8));
        }

        // Link sources are tried in this order: a txId (blank and the literal "null" are skipped),
        // then a routed payment id, then a transfer payment id, then an external URL, then a
        // pending hint for outgoing non-internal BTC.
        if (entry.txId != null && !entry.txId.trim().isEmpty() && !entry.txId.equalsIgnoreCase("null")) {
            // if we have TxId, show the Blockchain link
            blockchainUrl = explorerBaseUrl + entry.txId;
            blockchainLinkView.setVisibility(View.VISIBLE);
        }
        else if (entry.routedPayment != null) {
            // THREAD_POOL_EXECUTOR runs the fetch in parallel instead of on AsyncTask's default
            // serial executor.
            new BlockchainLinkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.routedPayment);
        }
        else if (entry.transferPayment != null) {
            new BlockchainLinkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.transferPayment);
        }
        else if (entry.externalTxUrl != null && !entry.externalTxUrl.trim().isEmpty()) {
            // If we have URL, link to that URL
            blockchainUrl = entry.externalTxUrl;
            // External URLs get a different link label from explorer links.
            blockchainLinkView.setText(getString(R.string.show_transaction_reference));
            blockchainLinkView.setVisibility(View.VISIBLE);
        }
        else if (entry.status.equals("pending") && !entry.internal &&
            entry.currency.equals("BTC") && entry.entryType.equals("outgoing")) {
            // show pending status
            blockchainLinkPendingView.setVisibility(View.VISIBLE);
        }

        // In the async cases blockchainUrl is still null here, so the link starts hidden until
        // onPostExecute shows it.
        if (blockchainUrl == null || blockchainUrl.trim().equals("")) {
            blockchainLinkView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button just closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads a contact photo by data-row id and returns it circle-cropped. It returns null when
     * there is no row, the blob is null, or the bytes do not decode. The cursor is closed in
     * finally on every path.
     */
    private Bitmap loadContactPhoto(long photoId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
        Cursor cursor = getContentResolver().query(uri, photoProjection, null, null, null);
        try {
            Bitmap photo = null;
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            if (photo == null) {
                return null;
            } else {
                photo = ImageUtils.toCircle(photo);
                return photo;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Takes one payment id, fetches its wallet entry off the UI thread, and uses the fetched txId
     * to fill in the explorer link. It relies on explorerBaseUrl having been set in onCreate
     * before it was started.
     */
    final class BlockchainLinkTask extends AsyncTask<String, Integer, WalletEntry> {

        @Override
        protected WalletEntry doInBackground(String... params) {
            // This local entry shadows the activity's field; the displayed entry is not replaced.
            WalletEntry entry = WalletEntry.fetchEntry(params[0], PaymentDetailsActivity.this);

            return entry;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final WalletEntry result) {
            progressBar.setVisibility(View.GONE);

            // A null result is reported as a connectivity failure.
            if (result != null) {
                if (!TextUtils.isEmpty(result.txId)) {
                    // Builds the link from the same currency-based prefix as onCreate and hides
                    // any pending hint.
                    blockchainUrl = explorerBaseUrl + result.txId;
                    blockchainLinkView.setVisibility(View.VISIBLE);
                    blockchainLinkPendingView.setVisibility(View.GONE);
                }
                else {
                    blockchainLinkView.setVisibility(View.GONE);
                    // if it is NOT an internal transfer,
                    // we need to show that the transfer is still pending

                    if (!result.internal) {
                        blockchainLinkPendingView.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {
                MessageBar messageBar = MessageBar.make(PaymentDetailsActivity.this, "Failed to get Blockchain link, please check your internet connection.", MessageBar.STYLE_DEFAULT);
                messageBar.setDuration().show();
            }
        }
    }

}
