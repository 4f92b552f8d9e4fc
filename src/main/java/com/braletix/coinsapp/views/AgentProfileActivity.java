/*
 * Shows a teller offer received as the "offer" intent extra and lets the user place an order
 * against it. onCreate fills the agent's name, amount range, fees, description, rating, response
 * time, last-active date and picture from the offer. A text watcher turns the typed amount into a
 * converted credit stored in convertedAmount. The order button requires that value and then runs
 * PlaceOrderTask, which builds a TellerExchange from the raw text and the offer and creates it in
 * the background. On success the order-detail screen opens and this screen finishes; on failure
 * the exchange's error message is shown.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.teller.TellerExchange;
import com.braletix.asia.coinslibrary.teller.TellerOffer;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AgentProfileActivity extends BaseActivity {

    private TellerOffer offer;
    private TextView agentNameText, minMaxText, feeAmountText, descriptionText, ratingCount, responseText, lastActiveText, creditText;
    private RatingBar ratingBar;
    private RoundedImageView profileImage;
    private EditText amountText;
    private Button placeOrderButton;
    /**
     * Non-null only while the amount field holds something other than empty text or a lone ".";
     * the order button checks it before placing an order.
     */
    private BigDecimal convertedAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_profile);

        Analytics.with(this).track("AgentProfileActivity");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Place Order");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        // The pattern groups thousands and keeps at most two fraction digits without trailing
        // zeros, so 1234567.5 formats as "1,234,567.5".
        DecimalFormat df = new DecimalFormat("#,###,###.##");

        offer = (TellerOffer) getIntent().getSerializableExtra("offer");

        agentNameText = (TextView) findViewById(R.id.agentNameText);
        minMaxText = (TextView) findViewById(R.id.minMaxText);
        feeAmountText = (TextView) findViewById(R.id.feeAmountText);
        descriptionText = (TextView) findViewById(R.id.descriptionText);
        responseText = (TextView) findViewById(R.id.responseText);
        lastActiveText = (TextView) findViewById(R.id.lastActiveText);

        // responseTimeInSeconds is turned into display text by ContactValidator before being
        // labelled.
        String timeText = ContactValidator.formatResponseTime(offer.responseTimeInSeconds);
        responseText.setText("Response Time: " + timeText);

        try {
            SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd");
            ddf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // offer.address is parsed as a yyyy-MM-dd date in UTC, and the last-active text is
            // made from that date.
            Date date = ddf.parse(offer.address);
            ddf.setTimeZone(TimeZone.getDefault());
            String relativeTime = "" + DateUtils.getRelativeDateTimeString(this, date.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            // Only the text before the first comma is kept, so a result shaped like "3 days ago,
            // 10:00" shows as "3 days ago".
            if (relativeTime.contains(",")) {
                String[] array = relativeTime.split(",");
                relativeTime = array[0];
            }
            lastActiveText.setText("Last Active: " + relativeTime);
        } catch (Exception e) {
            // Any exception here, including an unparsable or null address, shows a dash instead of
            // a date.
            lastActiveText.setText("Last Active: -");
        }

        agentNameText.setText(offer.name);
        // Both bounds have trailing zeros removed before formatting, so a minimum of 500.00 and a
        // maximum of 10000.00 show as "500 PHP to 10,000 PHP" when cashCurrency is PHP.
        minMaxText.setText("Range: " + df.format(offer.minimumAmount.stripTrailingZeros()) + " " + offer.cashCurrency + " to " + df.format(offer.maximumAmount.stripTrailingZeros()) + " " + offer.cashCurrency);
        // The four branches cover each mix of a zero or non-zero percentage and flat fee; for
        // example, a fee of 20 and a percentage of 0.015 show "20 PHP + 1.5%".
        if (offer.feePercentage.compareTo(BigDecimal.ZERO) != 0) {
            if (offer.feeAmount.compareTo(BigDecimal.ZERO) != 0) {
                String feeAmountString = df.format(offer.feeAmount.stripTrailingZeros());
                feeAmountText.setText("Fees: " + feeAmountString + " " + offer.cashCurrency + " + " +
                        offer.feePercentage.multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%");
            } else {
                // feePercentage is stored as a fraction, so it is multiplied by 100 and printed
                // with toPlainString; 0.015 becomes "1.5%".
                feeAmountText.setText("Fees: " + offer.feePercentage.multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%");
            }
        } else {
            if (offer.feeAmount.compareTo(BigDecimal.ZERO) == 0) {
                // With both fees at zero, the label shows just "Fees: 0" without a currency.
                feeAmountText.setText("Fees: 0");
            } else {
                String feeAmountString = df.format(offer.feeAmount.stripTrailingZeros());
                feeAmountText.setText("Fees: " + feeAmountString + " " + offer.cashCurrency);
            }
        }
        descriptionText.setText(offer.description);

        TextView currencyText = (TextView) findViewById(R.id.sourceCurrencyLabel);
        currencyText.setText(offer.cashCurrency);

        amountText = (EditText) findViewById(R.id.amountText);
        creditText = (TextView) findViewById(R.id.creditText);

        placeOrderButton = (Button) findViewById(R.id.placeOrderButton);
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // convertedAmount is reset when the field is cleared or holds only a decimal point,
                // and the blank-text check is kept as well.
                if (amountText.getText().toString().trim().equals("") || convertedAmount == null) {
                    MessageBar.makeText(AgentProfileActivity.this, "Please enter an amount", MessageBar.ALERT).show();
                } else {
                    // The raw field text, not convertedAmount, is read again in the task's
                    // onPreExecute.
                    new PlaceOrderTask().execute();
                }
            }
        });

        TextWatcher addTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                DecimalFormat df = new DecimalFormat("#,###,###.##");
                // Empty text and a lone "." cannot be parsed as a BigDecimal, so they reset the
                // converted amount instead.
                if (!s.toString().equals("") && !s.toString().equals(".")) {
                    BigDecimal val = new BigDecimal(s.toString());
                    // The percentage fee is added, then the flat fee, then the total is divided by
                    // rate and rounded half-up to a whole number. For example, 1000 with 0.01, 50
                    // and rate 50 gives (1000 + 10 + 50) / 50 = 21.2, which rounds to 21.
                    convertedAmount = val.add(val.multiply(offer.feePercentage));
                    convertedAmount = convertedAmount.add(offer.feeAmount);
                    convertedAmount = convertedAmount.divide(offer.rate, 0, RoundingMode.HALF_UP);
                    creditText.setText("\u20b1 " + df.format(convertedAmount.stripTrailingZeros()));
                } else {
                    // Clearing the value here is what makes the order button refuse an empty or
                    // "." field.
                    convertedAmount = null;
                    creditText.setText("\u20b1 0");
                }
            }
        };

        amountText.addTextChangedListener(addTextWatcher);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // offer.rating is cast to float because RatingBar takes a float.
        ratingBar.setRating((float) offer.rating);

        ratingCount = (TextView) findViewById(R.id.ratingCount);
        ratingCount.setText("(" + offer.feedbackCount + ")");

        profileImage = (RoundedImageView) findViewById(R.id.profileImage);

        // Both a null type and the literal text "null" skip the image load, leaving the layout's
        // default image.
        if (offer.type != null && !offer.type.equals("null")) {
            ImageLoader loader = new ImageLoader(this);
            // offer.type is used as the Facebook Graph id in a 300 by 300 profile-picture request,
            // and R.drawable.profile is passed along as well.
            loader.loadImage("https://graph.facebook.com/" + offer.type + "/picture/?height=300&width=300", profileImage, R.drawable.profile);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    /**
     * These four lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The dialog and amount are set in onPreExecute on the UI thread, and the exchange is set in
     * doInBackground, so onPostExecute can use all three.
     */
    final class PlaceOrderTask extends AsyncTask<Object, Void, Boolean> {
        ProgressDialog progressDialog;
        String amount;
        TellerExchange exchange;

        @Override
        protected final Boolean doInBackground(Object... params) {
            exchange = new TellerExchange();
            // The base amount is the typed text before fees; fees and rate are copied from the
            // offer, so the exchange carries the inputs rather than convertedAmount.
            exchange.baseAmount = new BigDecimal(amount);
            exchange.feeAmount = offer.feeAmount;
            exchange.rate = offer.rate;
            exchange.feePercentage = offer.feePercentage;
            exchange.offer = offer;
            // The Boolean from create() decides which branch onPostExecute takes.
            return exchange.create();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result) {
                Intent i = new Intent(AgentProfileActivity.this, CustomerOrderDetailActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                i.putExtra("exchange", exchange);
                startActivityForResult(i, 0);
                // RESULT_OK is set before finish(), so the screen that opened this one sees a
                // success result once the detail screen has been started.
                setResult(RESULT_OK, null);
                finish();
            } else {
                // On failure the message shown is the one carried on the exchange itself.
                MessageBar.makeText(AgentProfileActivity.this, exchange.errorMessage, MessageBar.ALERT).show();
            }
        }

        @Override
        protected final void onPreExecute() {
            // The amount is read here on the UI thread before the background step, which must not
            // touch views.
            progressDialog = ProgressDialog.show(AgentProfileActivity.this, null, "Placing order...");
            amount = amountText.getText().toString();
        }
    }
}
