/*
 * Prompts for a selfie during signup or during a KYC refresher, then lets a presenter decide which
 * screen comes next. Tapping the selfie button goes through a PermissionController that requests
 * the camera permission with request code 1. Once the permission is granted, it starts
 * SelfieVerificationActivity for a result with request code 2. A successful result, or the skip
 * link, calls AddressPresenter.loadVerification, and the presenter answers through the AddressView
 * callbacks at the bottom, each of which starts the next activity and finishes this one. In
 * refresher mode a successful selfie instead returns straight to KycRefresherHomeActivity.
 */
package com.braletix.coinsapp.kyc.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import app.mobile.core.account.AppSession;
import app.kyc.userinfo.AddressPresenter;
import app.kyc.userinfo.AddressView;
import app.kyc.userinfo.BasicUserInfoPresenter;
import app.kyc.userinfo.BasicUserInfoViewModel;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.ui.base.LanguageActivity;
import app.verification.Profile;
import app.verification.dialogs.SelfieViewModelFactory;

import asia.coins.mobile.R;

import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.SelfieVerificationActivity;
import com.braletix.coinsapp.views.viewtools.KycPageIndicator;

import com.segment.analytics.Analytics;

import wallet.util.WalletUtils;

public class SelfiePromptActivity extends LanguageActivity implements AddressView {

  public ProgressBar progressBar;
  public Button selfieButton;
  public AddressPresenter presenter;
  public PermissionController selfieCaptureHelper;
  /**
   * Read from IS_KYC_REFRESHER in onCreate. It hides the page indicator and skip link, changes
   * which analytics call is made, and is passed on to the selfie camera and to any restarted copy
   * of this screen.
   */
  public boolean kycRefresher;

  /**
   * Static entry used by the permission handler's onGranted callback to open the camera screen.
   */
  public static void launchSelfieVerification(SelfiePromptActivity activity) {
    activity.openSelfieCamera();
  }

  public final void openSelfieCamera() {
    Intent intent = new Intent(this, SelfieVerificationActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("show_instruction_dialog", true);
    intent.putExtra("IS_KYC_REFRESHER", kycRefresher);
    // Request code 2 is the only one onActivityResult acts on.
    startActivityForResult(intent, 2);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case 2:
        if (resultCode == Activity.RESULT_OK) {
          // Marks the selfie as pending in the shared session before either path continues.
          AppSession.getInstance().selfiePending = true;
          if (kycRefresher) {
            setResult(Activity.RESULT_OK);
            Intent refresherIntent = KycRefresherHomeActivity.createIntent(this, true);
            // If a refresher home instance is already in the task, CLEAR_TOP removes the screens
            // above it instead of stacking a new one.
            refresherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refresherIntent);
            finish();
          } else {
            // isSubmitting is set before loadVerification, the same order the skip link uses. The
            // presenter's reply arrives through one of the AddressView callbacks below.
            presenter.isSubmitting = true;
            presenter.loadVerification(false);
          }
        } else {
          // Any non-OK result, including the user backing out of the camera screen, ends here with
          // a toast and leaves this screen open for another attempt.
          Toast.makeText(this, "Oops! We couldn't upload your selfie. Please try again.", Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_selfie_prompt);
    Analytics.with(this)
        .screen(null, SelfiePromptActivity.class.getSimpleName(), null, null);
    showTitle("Selfie Verification");
    KycPageIndicator pageIndicator = findViewById(R.id.pageIndicator);
    // This screen is fixed at page 5 of the signup page indicator.
    pageIndicator.setPage(5);
    TextView skipSelfie = findViewById(R.id.skipSelfie);
    selfieButton = findViewById(R.id.takeSelfieButton);
    progressBar = findViewById(R.id.pbar);

    if (getIntent() != null) {
      getIntent().getBooleanExtra("IS_FACEBOOK_CONNECTED", false);
      kycRefresher = getIntent().getBooleanExtra("IS_KYC_REFRESHER", false);
    }

    if (kycRefresher) {
      pageIndicator.setVisibility(View.GONE);
      skipSelfie.setVisibility(View.GONE);
    }

    // The view model is scoped to this activity's ViewModelStore and feeds a
    // BasicUserInfoPresenter. AddressPresenter wraps that presenter along with this activity as
    // its view.
    ViewModelProvider.Factory vmFactory = new SelfieViewModelFactory(getApplication());
    BasicUserInfoViewModel viewModel =
        new ViewModelProvider(getViewModelStore(), vmFactory).get(BasicUserInfoViewModel.class);

    BasicUserInfoPresenter basicUserInfoPresenter = new BasicUserInfoPresenter(viewModel);
    presenter = new AddressPresenter(this, basicUserInfoPresenter);

    selfieButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (kycRefresher) {
          WalletUtils.logEvent(view.getContext(), "KYC Refresher", new Pair<String, String>("type", "Selfie"),
              new Pair<String, String>("action", "User Clicks Take Selfie"));
        } else {
          Analytics.with(SelfiePromptActivity.this)
              .track("Signup_User Clicks Take Selfie", null, null);
        }
        // The camera is opened only from the handler's onGranted callback below, which is reached
        // through this permission check.
        selfieCaptureHelper.checkPermission();
      }
    });

    skipSelfie.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Skipping submits the verification the same way a successful selfie does in the
        // non-refresher path, but without setting selfiePending.
        presenter.isSubmitting = true;
        presenter.loadVerification(false);
      }
    });

    selfieCaptureHelper = new PermissionController(new CameraPermissionRationale(selfieButton),
        new PermissionHandler() {
          @Override public void requestPermission() {
            WalletUtils.requestCameraPermission(SelfiePromptActivity.this, 1);
          }

          @Override public void onGranted() {
            launchSelfieVerification(SelfiePromptActivity.this);
          }

          @Override public PermissionState getPermissionState() {
            return WalletUtils.checkCameraPermission((Activity) SelfiePromptActivity.this);
          }
        });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Request code 1 matches the camera permission request below, so the controller re-evaluates
    // the permission state after the system dialog closes.
    if (requestCode == 1) {
      selfieCaptureHelper.ensureGranted();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // selfieCaptureHelper is created in onCreate, so it exists by onStart. The listener is removed
    // again in onStop, so a stopped screen receives no permission updates.
    selfieCaptureHelper.permissions.addListener(selfieCaptureHelper);
  }

  @Override
  public void onStop() {
    super.onStop();
    selfieCaptureHelper.permissions.removeListener(selfieCaptureHelper);
  }

  @Override
  public void showProgress(boolean show) {
    // The selfie button stays disabled while the presenter reports progress, which prevents a
    // second camera launch during submission.
    selfieButton.setEnabled(!show);
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Sends the user back to the form page the presenter flagged, with the returned profile and
   * message. Unlike the prompt's complete button, this passes no page count.
   */
  @Override
  public void showFieldError(int page, Profile profile, String message) {
    Intent intent = new Intent(this, BasicUserInfoActivity.class);
    intent.putExtra("SIGNUP_VERIFICATION", profile);
    intent.putExtra("pin", AppSession.getInstance().pin);
    if (!TextUtils.isEmpty(message)) {
      intent.putExtra("EXTRA_ERROR_MESSAGE", message);
    }
    intent.putExtra("EXTRA_PAGE_NUMBER", page);
    startActivity(intent);
    finish();
  }

  @Override
  public void setSubmitEnabled(boolean isDueDiligence) {
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    if (isDueDiligence) {
      intent.putExtra("from-long-kyc", true);
    }
    startActivity(intent);
    finish();
  }

  @Override
  public void setFormEnabled(boolean facebookConnected) {
    // Restarts this same screen with a fresh intent, carrying the Facebook flag and the current
    // refresher flag so refresher mode survives the restart.
    Intent intent = new Intent(this, SelfiePromptActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("IS_FACEBOOK_CONNECTED", facebookConnected);
    intent.putExtra("IS_KYC_REFRESHER", kycRefresher);
    startActivity(intent);
    finish();
  }

  @Override
  public void showContinuePrompt(boolean kycRequired,
                                 String date,
                                 int page,
                                 Profile profile,
                                 String errorMessage) {
    // Hands off to KycRequiredPromptActivity with every value it reads except the page count,
    // which that screen then defaults to 5.
    Intent intent = new Intent(this, KycRequiredPromptActivity.class);
    intent.putExtra("SIGNUP_VERIFICATION", profile);
    intent.putExtra("pin", AppSession.getInstance().pin);
    if (!TextUtils.isEmpty(errorMessage)) {
      intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
    }
    intent.putExtra("EXTRA_PAGE_NUMBER", page);
    intent.putExtra("IS_KYC_REQUIRED", kycRequired);
    intent.putExtra("KYC_REQUIRED_DEADLINE", date);
    startActivity(intent);
    finish();
  }

  @Override
  public void showStep(int page) { }

  @Override
  public void initListeners() { }

  @Override
  public void initViews() { }
}
