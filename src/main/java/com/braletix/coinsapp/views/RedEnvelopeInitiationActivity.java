/*
 * Starting screen for making a red envelope, where the user picks random or equal distribution.
 * Either button opens the creation screen with that choice as the "distributionMethod" extra. When
 * the creation screen reports RESULT_OK, this screen passes RESULT_OK back to its own caller and
 * closes, so the whole flow unwinds at once.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.segment.analytics.Analytics;

public class RedEnvelopeInitiationActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_red_envelope_initiation);

    Analytics.with(this).track("RedEnvelopeInitiationActivity");

    final ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setDisplayHomeAsUpEnabled(true);

    SpannableString s = new SpannableString("Create your Red Envelope");
    s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    supportActionBar.setTitle(s);

    Button randomButton = (Button) findViewById(R.id.randomButton);
    Button equalButton = (Button) findViewById(R.id.equalButton);

    RippleUtils.setRippleColor(randomButton, getResources().getColor(R.color.white));
    // The launch runs 100 ms after the tap. It passes the session PIN and "random" to the creation
    // screen.
    randomButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            Intent intent = new Intent(RedEnvelopeInitiationActivity.this, RedEnvelopeCreationActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("distributionMethod", "random");
            // The result arrives in onActivityResult, which ignores the request code.
            startActivityForResult(intent, 1);
          }
        }, 100);
      }
    });

    RippleUtils.setRippleColor(equalButton, getResources().getColor(R.color.white));
    // Same as the random button, but the creation screen opens with "equal" preselected.
    equalButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            Intent intent = new Intent(RedEnvelopeInitiationActivity.this, RedEnvelopeCreationActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("distributionMethod", "equal");
            startActivityForResult(intent, 1);
          }
        }, 100);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK, such as backing out of creation, leaves this screen open so
    // the user can pick again.
    if (resultCode == Activity.RESULT_OK) {
      RedEnvelopeInitiationActivity.this.setResult(Activity.RESULT_OK);
      RedEnvelopeInitiationActivity.this.finish();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      // Up navigation closes with a slide-right transition and does not set a result.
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
}
