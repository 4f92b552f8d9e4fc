/*
 * Shows a post-login prompt asking the user to finish outstanding KYC details, and sends them
 * either into the basic user info form or back to the main screen. onCreate reads the page
 * position, error text, serialized Profile and required flag from the launching intent, then sets
 * the buttons to match. The complete handler forwards that same state to BasicUserInfoActivity.
 * The skip handler drops it and opens MainActivity.
 */
package com.braletix.coinsapp.kyc.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.BaseActivity;
import app.config.AppUtils;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.verification.Profile;

import com.braletix.coinsapp.views.MainActivity;

import com.segment.analytics.Analytics;

/**
 * Screen prompting the user to provide any outstanding KYC information.
 */
public class KycRequiredPromptActivity extends BaseActivity {

  public TextView descriptionText;
  public Button completeButton;
  public TextView skipButton;
  /**
   * The form page to resume on and the total page count; both come from the launching intent and
   * are passed unchanged to BasicUserInfoActivity.
   */
  public int pageNumber;
  public int numPages;
  public String errorMessage;
  public Profile signupVerification;
  public boolean kycRequired;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kyc_required_prompt);
    showTitle("Signup Information");
    Analytics.with(this)
        .screen(null, KycRequiredPromptActivity.class.getSimpleName(), null, null);

    descriptionText = findViewById(R.id.description1);
    completeButton = findViewById(R.id.completeKyc);
    skipButton = findViewById(R.id.skipKyc);

    ActionBar ab = getSupportActionBar();
    if(ab != null){
      ab.setDisplayHomeAsUpEnabled(false);
    }
    if (getIntent() != null) {
      // Defaults apply when an extra is absent: page 0 of 5, no error message, a null profile and
      // KYC not required.
      pageNumber = getIntent().getIntExtra("EXTRA_PAGE_NUMBER", 0);
      numPages = getIntent().getIntExtra("EXTRA_NUM_PAGES", 5);
      errorMessage = getIntent().getStringExtra("EXTRA_ERROR_MESSAGE");
      signupVerification = (Profile) getIntent().getSerializableExtra("SIGNUP_VERIFICATION");
      kycRequired = getIntent().getBooleanExtra("IS_KYC_REQUIRED", false);
      getIntent().getStringExtra("KYC_REQUIRED_DEADLINE");
    }

    // When KYC is required the skip control is removed, so completing is the only way forward from
    // this screen.
    if (kycRequired) {
      descriptionText.setText(R.string.kyc_required_welcome_back_description_required);
      skipButton.setVisibility(View.GONE);
      completeButton.setText(R.string.kyc_required_next);
    } else {
      descriptionText.setText(R.string.kyc_required_welcome_back_description_required);
      skipButton.setVisibility(View.VISIBLE);
      completeButton.setText(R.string.kyc_required_complete);
    }

    completeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.with(KycRequiredPromptActivity.this)
            .track("Post-Login KYC_User Clicks Complete", null, null);
        Intent intent = new Intent(KycRequiredPromptActivity.this, BasicUserInfoActivity.class);
        intent.putExtra("SIGNUP_VERIFICATION", signupVerification);
        intent.putExtra("pin", AppSession.getInstance().pin);
        // The error is forwarded only when it is non-null and non-empty, so otherwise the form
        // receives no error extra at all.
        if (!TextUtils.isEmpty(errorMessage)) {
          intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
        }
        intent.putExtra("EXTRA_PAGE_NUMBER", pageNumber);
        intent.putExtra("EXTRA_NUM_PAGES", numPages);
        // This activity is not finished here, so pressing back in the form returns to this prompt.
        startActivity(intent);
      }
    });

    getResources().getColor(R.color.ripple);
    AppUtils.applyRipple(skipButton);
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.with(KycRequiredPromptActivity.this)
            .track("Post-Login KYC_User Clicks Skip", null, null);

        Intent intent = new Intent(KycRequiredPromptActivity.this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        // Finishing here keeps back from MainActivity from returning to this prompt.
        finish();
      }
    });
  }
}
