/*
 * Lets the user rate a finished teller exchange and leave a comment. onCreate reads the
 * TellerExchange and a role number from the launching intent and fills the header from one of two
 * sources, depending on the role. The submit button starts SubmitRatingTask, which sends the star
 * rating and trimmed comment through exchange.submitFeedback in the background. On success the
 * screen closes, first opening AgentMapActivity when the role is 0; on failure it stays open and
 * shows the exchange's error message.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.teller.TellerExchange;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;

import java.text.DecimalFormat;

public class RateTransactionActivity extends AppCompatActivity {

    private TellerExchange exchange;
    private RoundedImageView profileImage;
    private TextView nameText;
    private EditText commentsText;
    private Button submitButton;
    private RatingBar ratingBar;
    private TextView releaseText;
    /**
     * Read from the "role" extra and defaults to 0. A value of 1 selects the first header layout
     * and any other value the offer-based one; only 0 leads on to the agent map after submitting.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_transaction);

        Analytics.with(this).track("RateTransactionActivity");

        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Leave a Review");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        // The launching intent carries the exchange under the "exchange" key, and it is read back
        // as a Serializable.
        exchange = (TellerExchange) getIntent().getSerializableExtra("exchange");
        role = getIntent().getIntExtra("role", 0);

        profileImage = (RoundedImageView) findViewById(R.id.profileImage);
        nameText = (TextView) findViewById(R.id.nameText);
        commentsText = (EditText) findViewById(R.id.commentsText);
        submitButton = (Button) findViewById(R.id.submitButton);
        ratingBar = (RatingBar) findViewById(R.id.rateTransBar);
        releaseText = (TextView) findViewById(R.id.releaseText);

        if (role == 1) {
            // For role 1 the expiresAt value is used as the id in the profile picture URL and
            // updatedAt as the displayed name; a missing id or the literal "null" keeps the
            // default profile image.
            if (exchange.expiresAt != null && !exchange.expiresAt.equals("null")) {
                new ImageLoader(this)
                        .load("https://graph.facebook.com/"
                        + exchange.expiresAt + "/picture/?height=300&width=300",
                        profileImage, R.drawable.profile);
            }
            nameText.setText(exchange.updatedAt);
            releaseText.setText(getString(R.string.teller_order_released));
        } else {
            if (exchange.offer.facebookId != null && !exchange.offer.facebookId.equals("null")) {
                new ImageLoader(this)
                        .load("https://graph.facebook.com/"
                        + exchange.offer.facebookId + "/picture/?height=300&width=300",
                        profileImage, R.drawable.profile);
            }
            nameText.setText(exchange.offer.name);

            // Groups thousands and shows at most two decimals without trailing zeros: 1234567.891
            // becomes "1,234,567.89" and 1500.5 becomes "1,500.5".
            DecimalFormat df = new DecimalFormat("#,###,###.##");
            releaseText.setText(df.format(exchange.digitalAmount) + " "
                    + exchange.digitalCurrency + " successfully credited to your peso wallet");
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SubmitRatingTask().execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    final class SubmitRatingTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(RateTransactionActivity.this,
                    null, "Submitting rating...");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Reads the bar's float rating and the comment with surrounding whitespace removed;
            // the returned flag drives onPostExecute.
            return exchange.submitFeedback(ratingBar.getRating(), commentsText.getText().toString().trim());
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                Toast.makeText(RateTransactionActivity.this, "Rating submitted",
                        Toast.LENGTH_SHORT).show();

                // Role 0 goes on to AgentMapActivity with the session PIN before this screen
                // finishes.
                if (role == 0) {
                    Intent intent = new Intent(RateTransactionActivity.this, AgentMapActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    startActivityForResult(intent, 0);
                }

                finish();
            } else {
                // On failure the screen stays open so the user can submit again; the message text
                // comes from the exchange after the failed call.
                MessageBar.make(RateTransactionActivity.this, exchange.errorMessage, MessageBar.ALERT).show();
            }
        }
    }

}
