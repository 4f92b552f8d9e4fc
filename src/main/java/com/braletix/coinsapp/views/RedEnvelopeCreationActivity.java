/*
 * Collects a red envelope's recipient count, total, message and distribution method, checks the
 * inputs and sends the envelope on a background task. Each run of CreateEnvelopeTask fills the
 * shared envelope field from the current inputs. If the session holds a PIN, a PIN dialog runs
 * first and its code is passed to the task. On success the task opens the transaction screen and
 * finishes this one with RESULT_OK, which lets the screen that launched it close as well. On
 * failure it shows the envelope's error message.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelope;
import app.redenvelope.RedEnvelopeRequest;
import app.ui.BaseActivity;
import com.braletix.coinsapp.views.viewtools.ClickableTextHelper;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;

public class RedEnvelopeCreationActivity extends BaseActivity {

  private EditText totalInput;
  private EditText quantityInput;
  private TextView membersText;
  private TextView distributionText;
  private TextView amountText;
  private EditText messageInput;
  private Button createButton;
  /**
   * Starts as the intent extra "distributionMethod" and flips between "random" and "equal" each
   * time the distribution text is tapped. The task copies it into the envelope at send time.
   */
  private String distributionMethod;
  /**
   * Created once in onCreate and reused by every send attempt. onPostExecute reads the
   * transactionId or errorMessage that send left on it.
   */
  private RedEnvelope envelope;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_red_envelope_creation);

    Analytics.with(this).track("RedEnvelopeCreationActivity");

    final ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setDisplayHomeAsUpEnabled(true);

    SpannableString s = new SpannableString("Create your Red Envelope");
    s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    supportActionBar.setTitle(s);

    envelope = new RedEnvelope();

    quantityInput = (EditText) findViewById(R.id.quantityText);
    totalInput = (EditText) findViewById(R.id.totalText);
    messageInput = (EditText) findViewById(R.id.messageText);
    createButton = (Button) findViewById(R.id.createButton);
    membersText = (TextView) findViewById(R.id.membersText);
    distributionText = (TextView) findViewById(R.id.distributionText);
    amountText = (TextView) findViewById(R.id.amountText);

    RippleUtils.setRippleColor(createButton, getResources().getColor(R.color.white));
    createButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        new Handler().postDelayed(new Runnable() {
          // Checks run in order: a quantity of exactly "0" is rejected before the total is looked
          // at. Blank fields get defaults, so sending with both left empty uses 4 recipients and a
          // total of 200.
          @Override public void run() {

            //Validate entries
            if (quantityInput.getText().toString().trim().equals("0")) {
              MessageBar.make(RedEnvelopeCreationActivity.this, "Quantity cannot be 0", MessageBar.DEFAULT_DURATION).show();
            } else {
              if (quantityInput.getText().toString().trim().isEmpty()) {
                // Setting the text fires the quantity watcher below, so the label also updates to
                // "4 members".
                quantityInput.setText("4");
              }

              if (totalInput.getText().toString().trim().equals("0")) {
                MessageBar.make(RedEnvelopeCreationActivity.this, "Total cannot be 0", MessageBar.DEFAULT_DURATION).show();
              } else {
                if (totalInput.getText().toString().trim().isEmpty()) {
                  // This also fires the total watcher, so the amount label becomes "₱ 200".
                  totalInput.setText("200");
                }

                //if PIN exists
                String pinToken = AppSession.getInstance().getPin(RedEnvelopeCreationActivity.this);
                // A PIN is used only when the stored value is neither null nor the literal text
                // "null".
                if (pinToken != null && !pinToken.equals("null")) {
                  PinDialogFragment dialog = new PinDialogFragment();
                  dialog.listener = new PinDialogFragment.TwoFactorListener() {
                    @Override public void onCodeEntered(String code) {
                      // The entered code reaches doInBackground as pin[0].
                      new CreateEnvelopeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
                    }
                  };
                  dialog.show(getSupportFragmentManager(), "Enter 2 Factor");
                } else {
                  // No argument is passed, so pin.length is 0 and send receives a null PIN.
                  new CreateEnvelopeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
              }
            }
          }
        }, 100);
      }
    });

    quantityInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Keeps the members label in step with the quantity field, using the singular only for 1.
        // For example "1" gives "1 member" and "3" gives "3 members".
        if (quantityInput.getText().toString().trim().isEmpty()) {
          membersText.setText("0 members");
        } else {
          int quantity = Integer.parseInt(quantityInput.getText().toString());

          if (quantity == 1) {
            membersText.setText(quantity + " member");
          } else {
            membersText.setText(quantity + " members");
          }
        }
      }
    });

    totalInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        if (totalInput.getText().toString().trim().isEmpty()) {
          // The label shows the typed total as entered, with no number formatting, after the ₱
          // sign.
          amountText.setText("\u20b1" + " 0");
        } else {
          String total = totalInput.getText().toString();
          amountText.setText("\u20b1" + " " + total);
        }
      }
    });

    //Change distribution method
    distributionMethod = getIntent().getStringExtra("distributionMethod");
    // Any extra value other than "random" is shown as equal distribution. Each label names the
    // current method and offers the other one as an underlined link.
    if (distributionMethod.equals("random")) {
      distributionText.setText(Html.fromHtml("Random amount. <u><font color=\"blue\">Change to equal amount.</font></u>"));
    } else {
      distributionText.setText(Html.fromHtml("Equal amount. <u><font color=\"blue\">Change to random amount.</font></u>"));
    }
    distributionText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        if (distributionMethod.equals("random")) {
          distributionText.setText(Html.fromHtml("Equal amount. <u><font color=\"blue\">Change to random amount.</font></u>"));
          distributionMethod = "equal";
        } else {
          distributionText.setText(Html.fromHtml("Random amount. <u><font color=\"blue\">Change to equal amount.</font></u>"));
          distributionMethod = "random";
        }
      }
    });
  }

  /**
   * Up navigation closes the screen with a slide-right transition. Other items go to the base
   * class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  /**
   * onPreExecute shows a loading dialog, doInBackground builds and sends the envelope, and
   * onPostExecute dismisses the dialog and handles the result on the UI thread.
   */
  final class CreateEnvelopeTask extends AsyncTask<String, Integer, Boolean> {
    ProgressDialog progressDialog;

    @Override
    protected final Boolean doInBackground(String... pin) {
      // The total is parsed as a BigDecimal, the currency is fixed to PHP, and the envelope is
      // always sent from the "PBTC" wallet.
      envelope.amount = new BigDecimal(totalInput.getText().toString());
      envelope.distributionMethod = distributionMethod;
      envelope.currency = "PHP";
      envelope.recipientCount = Integer.parseInt(quantityInput.getText().toString());
      envelope.message = messageInput.getText().toString();

      boolean result;

      if (pin.length == 0) {
        result = envelope.send(new com.braletix.asia.coinslibrary.Wallet("PBTC"), null);
      } else {
        result = envelope.send(new com.braletix.asia.coinslibrary.Wallet("PBTC"), pin[0]);
      }
      return result;
    }

    @Override
    protected final void onPostExecute(Boolean success) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if (success) {
        ClickableTextHelper.dismissKeyboard(RedEnvelopeCreationActivity.this);
        Intent intent = new Intent(RedEnvelopeCreationActivity.this, RedEnvelopeTransactionActivity.class);
        // The next screen gets only the new transaction id, wrapped as the reference of a
        // RedEnvelopeRequest, together with the session PIN.
        intent.putExtra("pin", AppSession.getInstance().pin);
        RedEnvelopeRequest created = new RedEnvelopeRequest();
        created.reference = envelope.transactionId;
        intent.putExtra("redEnvelope", created);
        startActivityForResult(intent, 0);
        // Returning RESULT_OK lets the initiation screen that started this one finish too.
        RedEnvelopeCreationActivity.this.setResult(Activity.RESULT_OK);
        RedEnvelopeCreationActivity.this.finish();
      } else {
        // A generic connection message fills in when send left no error text.
        if (envelope.errorMessage == null) {
          envelope.errorMessage = "Oops. Something went wrong. Please check your internet connection and try again.";
        }
        MessageBar.make(RedEnvelopeCreationActivity.this, envelope.errorMessage, MessageBar.DEFAULT_DURATION).show();
      }
    }

    @Override
    protected final void onPreExecute() {
      progressDialog = ProgressDialog.show(RedEnvelopeCreationActivity.this, null, "Loading...");
    }
  }

}
