/*
 * Shows the completion screen for a mobile load order, which the launching intent passes as a
 * serialized SellOrderTransaction under "sellorder". onCreate reads the order, the optional
 * product and the "from_transaction_history" flag, then fills every view in one pass: status
 * title, SMS notice, bold details sentence, favourite star, copyable transaction ID,
 * back-to-wallet button, status icon and an optional Zendesk help link. The history flag splits
 * two flows. After a fresh purchase the screen thanks the user and offers favourites and a return
 * to MainActivity through goToMainScreen. From the history it shows the settlement status, and
 * back or up simply finishes to the caller.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.outlets.Product;
import com.braletix.asia.coinslibrary.zendesk.ZendeskContext;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.ConfigStore;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.model.ConfigEntry;
import com.braletix.coinsapp.views.viewtools.ClickableTextHelper;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.braletix.coinsapp.zendesk.TransactionDetails;
import com.braletix.coinsapp.zendesk.ZendeskHelpConfig;
import com.braletix.coinsapp.zendesk.ZendeskHelpView;
import com.segment.analytics.Analytics;

import java.util.HashMap;

/**
 * Activity to display Load Complete page for a Load Order
 */
public class JaldeTiaCompleteActivity extends BaseActivity {

    private TextView statusText;
    private TextView referenceIdText;
    private TextView detailsText;
    private TextView pendingStatusInfo;
    private TextView backToWallet;

    private long delayMillis;
    private int pollAttempts;
    /**
     * Read from the intent in onCreate and dereferenced there without a null check, so the
     * launching intent has to carry it; its settlement status is compared against "pending",
     * "new", "success", "failed" and "refunded".
     */
    SellOrderTransaction sellOrder;
    ImageView favoriteIcon;
    private TextView favoriteText;
    private View favoriteContainer;

    /**
     * Chooses between the fresh-purchase flow (false, the default when the extra is absent) and
     * the history flow, and is consulted again by back and up navigation.
     */
    private boolean fromTransactionHistory;
    private Product product;
    private ImageView statusIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_load_complete);

        // Records a screen view with Segment under the activity's name.
        Analytics.with(this).track("JaldeTiaCompleteActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The title is wrapped in a span so FontSpan applies the Roboto-Light font to the whole
        // string; EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at either
        // edge.
        SpannableString s = new SpannableString("Load Transaction Complete");
        s.setSpan(new FontSpan(this,"Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        pollAttempts = 0;
        delayMillis = 1000L;

        sellOrder = (SellOrderTransaction) getIntent().getSerializableExtra("sellorder");
        product = (Product) getIntent().getSerializableExtra("product");
        if (getIntent() != null) {
            fromTransactionHistory = getIntent().getBooleanExtra("from_transaction_history", false);
        }

        // Setting up views, etc.
        statusText = (TextView) findViewById(R.id.status);
        detailsText = (TextView) findViewById(R.id.details);
        backToWallet = (TextView) findViewById(R.id.backToWallet);

        favoriteIcon = (ImageView) findViewById(R.id.favoriteIcon);
        favoriteText = (TextView) findViewById(R.id.favoriteText);
        referenceIdText = (TextView) findViewById(R.id.referenceId);
        favoriteContainer = findViewById(R.id.favoriteContainer);

        pendingStatusInfo = (TextView) findViewById(R.id.pendingStatusInfo);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        // The SMS notice is hidden only for settled orders opened from the transaction history
        if(!(sellOrder.getSettlementStatus().equals("pending") || sellOrder.getSettlementStatus().equals("new")|| !fromTransactionHistory)){
            pendingStatusInfo.setVisibility(View.GONE);
        } else {
            // The bonus text is the value of the "buy_load" config entry and stays empty when the
            // config map or that entry is missing; a non-empty value both enables the bonus and is
            // inserted verbatim, e.g. "5%" gives "... You'll get 5% back too!".
            String mobileReloadBonusEnabled = "";
            HashMap<String, ConfigEntry> storeConfigs = ConfigStore.getConfigs();
            if (storeConfigs != null && storeConfigs.get("buy_load") != null) {
                mobileReloadBonusEnabled = storeConfigs.get("buy_load").value;
            }
            String statusText = "";
            boolean isBonusEnabled = !TextUtils.isEmpty(mobileReloadBonusEnabled);
            // The country check is case-insensitive, and a missing outlet or country code simply
            // means no bonus suffix.
            boolean isPhilippinesSellBank = sellOrder.outlet != null && sellOrder.outlet.countryCode != null && sellOrder.outlet.countryCode.equalsIgnoreCase("ph");
            if (isBonusEnabled && isPhilippinesSellBank) {
            String suffix = " You\'ll get " + mobileReloadBonusEnabled + " back too!";
            statusText = "The recipient will receive an SMS when the transfer is complete." + suffix;
            } else {
                statusText = "The recipient will receive an SMS when the transfer is complete.";
        }
            pendingStatusInfo.setText(statusText);
        pendingStatusInfo.setVisibility(View.VISIBLE);
        }

        // From the history the raw settlement status, e.g. "pending", becomes the title after
        // ContactValidator.format; otherwise the fixed "Thank You!" is used.
        if(fromTransactionHistory){
            setStatusMessage(sellOrder.getSettlementStatus());
        } else {
            setStatusMessage("Thank You!");
        }

        // Details are hidden only in the history flow when the status is none of pending, new or
        // success, e.g. "failed" or "refunded".
        if (fromTransactionHistory && !sellOrder.getSettlementStatus().equals("pending") && !sellOrder.getSettlementStatus().equals("new")
                && !sellOrder.getSettlementStatus().equals("pending") && !sellOrder.getSettlementStatus().equals("success")) {
            detailsText.setVisibility(View.GONE);
        } else {
            final SpannableStringBuilder detailsTextBuilder = new SpannableStringBuilder();

            // Underscores in the product code become spaces, e.g. "LOAD_100" shows as "LOAD 100";
            // with no product code the net amount and currency are shown instead, e.g. "100 PHP".
            final String productName = TextUtils.isEmpty(sellOrder.productCode) ? "":  sellOrder.productCode.replace("_"," ");
            final String amountString = TextUtils.isEmpty(productName) ?  sellOrder.currencyNet + " " + sellOrder.currency : productName;

            SpannableString amount = new SpannableString(amountString);
            amount.setSpan(new StyleSpan(Typeface.BOLD), 0, amount.length(), 0);
            detailsTextBuilder.append(amount);

            // Future tense is used after a fresh purchase or while settlement is pending or new;
            // given the gate above, the else branch is reached only from the history with status
            // success.
            if(!fromTransactionHistory || sellOrder.getSettlementStatus().equals("pending") || sellOrder.getSettlementStatus().equals("new")){
                SpannableString willBeCreditedTo = new SpannableString(" will be credited to ");
                detailsTextBuilder.append(willBeCreditedTo);
            } else {
                if(sellOrder.getSettlementStatus().equals("success")){
                    SpannableString hasBeenCreditedTo = new SpannableString(" has been credited to ");
                    detailsTextBuilder.append(hasBeenCreditedTo);
                }
            }

            // The recipient number comes from the outlet's "phone_number_load" field and is bolded
            // like the amount, giving e.g. "LOAD 100 will be credited to <number> within 10
            // minutes".
            SpannableString phoneNumberLoad = new SpannableString(sellOrder.outlet.getFieldValue("phone_number_load"));
            phoneNumberLoad.setSpan(new StyleSpan(Typeface.BOLD), 0, phoneNumberLoad.length(), 0);
            detailsTextBuilder.append(phoneNumberLoad);

            // no need to show the message below if is the history flow
            if(!fromTransactionHistory || sellOrder.getSettlementStatus().equals("pending") || sellOrder.getSettlementStatus().equals("new")){
                SpannableString within10Minutes = new SpannableString(" within 10 minutes");
                detailsTextBuilder.append(within10Minutes);
            }

            detailsText.setText(detailsTextBuilder, TextView.BufferType.SPANNABLE);
            detailsText.setVisibility(View.VISIBLE);
        }

        // An existing favourite shows the filled star with no click listener; otherwise tapping
        // fills the star and, after 100 ms on a Handler of the UI thread, opens
        // JaldeTiaFavoriteActivity with the session pin and this order.
        if (sellOrder.favorite) {
            favoriteIcon.setImageResource(R.drawable.icon_star_blue_big);
            favoriteText.setText("This number is already a favorite!");
        } else {
            favoriteIcon.setImageResource(R.drawable.icon_star_outline_big);
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteIcon.setImageResource(R.drawable.icon_star_blue_big);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Analytics.with(JaldeTiaCompleteActivity.this).track("Load_User Adds Favorite", null);
                            Intent i = new Intent(JaldeTiaCompleteActivity.this, JaldeTiaFavoriteActivity.class);
                            i.putExtra("pin", AppSession.getInstance().pin);
                            i.putExtra("sellorder", sellOrder);
                            startActivity(i);
                        }
                    }, 100);
                }
            });

            // ClickableTextHelper.highlight marks the "Add to Favorites" part of the sentence.
            favoriteText.setText(ClickableTextHelper.highlight(
                    "Tap the star to Add to Favorites", "Add to Favorites", JaldeTiaCompleteActivity.this));
        }

        if (!TextUtils.isEmpty(sellOrder.orderId)) {
            // Only the first seven characters are shown and copied, e.g. "abcdef123456" becomes
            // "abcdef1"; substring throws if the ID is shorter than seven characters.
            final String orderId = sellOrder.orderId.substring(0,7);
            final String referenceText = "Transaction ID: " + orderId;
            referenceIdText.setText(ClickableTextHelper.highlight(referenceText, orderId, JaldeTiaCompleteActivity.this));
            // Tapping the ID copies it to the clipboard
            RippleUtils.applyRipple(referenceIdText, getResources().getColor(R.color.ripple));
            referenceIdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ClipboardManager clipboard = (ClipboardManager) JaldeTiaCompleteActivity.this.getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Transaction ID", orderId);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(JaldeTiaCompleteActivity.this, "Transaction ID Copied", Toast.LENGTH_LONG).show();
                }
            });
            referenceIdText.setVisibility(View.VISIBLE);
        } else {
            referenceIdText.setVisibility(View.GONE);
        }

        // The history flow drops the wallet button and the favourites row, leaving back and up as
        // the ways out.
        if (fromTransactionHistory) {
            backToWallet.setVisibility(View.GONE);
            favoriteContainer.setVisibility(View.GONE);
        }

        // The ripple and listener are attached in both flows; in the history flow the button is
        // hidden, so they are not reachable.
        RippleUtils.applyRipple(backToWallet, getResources().getColor(R.color.ripple));
        backToWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(JaldeTiaCompleteActivity.this).track("Load_User Clicks Back to Wallet", null);
                goToMainScreen();
            }
        });

        // The status icon reflects the settlement status when opened from the history
        if(sellOrder.getSettlementStatus().equals("success") || !fromTransactionHistory){
            statusIcon.setImageResource(R.drawable.icon_kyc_prompt_mobile);
        } else {
            // Pending and new share one icon; any status outside the ones checked here keeps
            // whatever icon the layout declares.
            if (sellOrder.getSettlementStatus().equals("pending") || sellOrder.getSettlementStatus().equals("new")) {
                statusIcon.setImageResource(R.drawable.icon_load_status_pending);
            } else {
                if (sellOrder.getSettlementStatus().equals("failed")) {
                statusIcon.setImageResource(R.drawable.icon_load_status_failed);
                } else {
                    if (sellOrder.getSettlementStatus().equals("refunded")) {
                         statusIcon.setImageResource(R.drawable.icon_load_status_refunded);

                    }

                }
            }

        }

        LinearLayout container = (LinearLayout)findViewById(R.id.container);
        // The help link is added only when the intent sets "zd_show_contextual_key" to true.
        boolean zdShowContextualHelp = getIntent() != null && getIntent().getBooleanExtra("zd_show_contextual_key", false);
        if (zdShowContextualHelp) {
            // contextual help is enabled for this page, so add a clickable link to Zendesk
            ZendeskHelpView zendeskHelpView = new ZendeskHelpView(this);
            // The config gets the help view, a Zendesk context, the order's transaction details
            // and the "Buy Load" topic before the view is appended to the page container.
            ZendeskHelpConfig config = new ZendeskHelpConfig(zendeskHelpView, new ZendeskContext(this));
            config.transactionDetails = TransactionDetails.fromSellOrder(sellOrder);
            config.setTopic("Buy Load");
            container.addView(zendeskHelpView);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call runs first, then the flow decides the exit: the history flow
        // finishes, while the purchase flow also opens MainActivity.
        super.onBackPressed();
        if (fromTransactionHistory) {
            finish();
        } else {
            goToMainScreen();
        }
    }

    /**
     * Passes the session pin along; FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
     * existing MainActivity, and finish() removes this screen, so back from the main screen does
     * not return into the purchase flow.
     */
    private void goToMainScreen() {
        Intent i = new Intent(JaldeTiaCompleteActivity.this, MainActivity.class);
        i.putExtra("pin", AppSession.getInstance().pin);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Update UI with message for current status
     * @param statusMessage
     */
    private void setStatusMessage(String statusMessage) {
        // TextUtils.isEmpty also covers null, so a missing status leaves the title as laid out.
        if (!TextUtils.isEmpty(statusMessage)) {
            statusText.setText(ContactValidator.format(statusMessage));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up from the history finishes with a slide-left/slide-right transition; in the
                // purchase flow it goes to the main screen like back, and the item is reported as
                // consumed.
                if (fromTransactionHistory) {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    goToMainScreen();
                }

                return true;

        }
        // Any other menu item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
