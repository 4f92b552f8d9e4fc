/*
 * Lets a signup user link a Facebook account, or choose to take a selfie instead. The connect
 * button and both PermissionController handler methods call requestFacebookPermissions through
 * startFacebookLogin; the SDK login result comes back through onActivityResult to callbackManager,
 * and its success callback calls connectFacebookAccount. That method sends the current access
 * token through SocialConnectTask, and a successful link runs AddressPresenter.loadVerification,
 * whose AddressView callbacks each open the next screen and finish this one. facebookConnector is
 * assigned only in initListeners, which must have run before connectFacebookAccount uses it.
 */
package com.braletix.coinsapp.kyc.userinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.auth4.LoginPermissions;
import app.ui.base.MessageActivity;
import app.base.task.Result;
import app.base.task.ResultCallback;
import fingerprint.cookie.ErrorLogger;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.userinfo.AddressPresenter;
import app.kyc.userinfo.AddressView;
import app.kyc.userinfo.BasicUserInfoPresenter;
import app.kyc.userinfo.BasicUserInfoViewModel;
import app.auth.tasks.SocialConnectTask;
import app.permission.ui.FacebookPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.mobile.core.account.AppSession;
import app.auth.SocialErrorMessages;
import app.verification.Profile;
import asia.coins.mobile.R;
import com.braletix.coinsapp.views.MainActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import wallet.util.WalletUtils;

import java.util.Arrays;
import com.devspark.appmsg.AppMsg;

public class ConnectFacebookActivity extends MessageActivity implements AddressView {
    /**
     * Receives results forwarded from onActivityResult; the login callbacks registered on it fire
     * only after that forwarding.
     */
    public CallbackManager callbackManager;
    public Button connectButton;
    public ProgressBar progressBar;
    public AddressPresenter submitController;
    /**
     * Listens to its own permissions only between onStart and onStop.
     */
    public PermissionController permissionHelper;
    /**
     * At most one dialog is tracked; it is dismissed before a new one is shown, when the connect
     * request returns, and in onDestroy.
     */
    public ProgressDialog progressDialog;
    public SocialConnectTask facebookConnector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_facebook);
        com.segment.analytics.Analytics.with(this).screen(null, ConnectFacebookActivity.class.getSimpleName(), null, null);
        showTitle("Connect Facebook");

        TextView takeSelfieIntead = findViewById(R.id.takeSelfieInstead);
        connectButton = findViewById(R.id.connectFacebookButton);
        progressBar = findViewById(R.id.pbar);

        ViewModelProvider.Factory factory = new SelfieViewModelFactory(getApplication());
        BasicUserInfoViewModel basicViewModel = new ViewModelProvider(getViewModelStore(), factory)
                .get(BasicUserInfoViewModel.class);

        // Wraps a new BasicUserInfoPresenter over the activity-scoped view model; this activity
        // receives the results as the AddressView.
        submitController = new AddressPresenter(this, new BasicUserInfoPresenter(basicViewModel));

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.segment.analytics.Analytics.with(ConnectFacebookActivity.this)
                        .track("Signup_User Clicks Connect Facebook", null, null);
                startFacebookLogin(ConnectFacebookActivity.this);
            }
        });

        callbackManager = new CallbackManagerImpl();
        // Registered on the shared LoginManager instance, so login results reach these callbacks
        // only through callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                // Cancelling only re-enables the button and hides the progress bar.
                setLoadingState(ConnectFacebookActivity.this, false);
            }

            @Override
            public void onError(FacebookException error) {
                setLoadingState(ConnectFacebookActivity.this, false);
                // The error is reported and printed, then a generic alert is shown instead of the
                // SDK's message.
                WalletUtils.reportException(error);
                error.printStackTrace();
                AppMsg.makeText(ConnectFacebookActivity.this,
                        "An error occurred while trying to connect to Facebook",
                        AppMsg.STYLE_ALERT).show();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is not taken from loginResult; connectFacebookAccount reads the SDK's
                // current access token.
                retryConnectFacebook(ConnectFacebookActivity.this);
            }
        });

        takeSelfieIntead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.segment.analytics.Analytics.with(ConnectFacebookActivity.this)
                        .track("Signup_Facebook_User Clicks Take Selfie", null, null);
                // Opens the selfie prompt without finishing, so back returns to this screen.
                Intent intent = new Intent(ConnectFacebookActivity.this, SelfiePromptActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });

        // The rationale is anchored on the connect button; requestPermission and onGranted both
        // start the login, and getPermissionState reports granted when ErrorLogger.hasPermission
        // is true, otherwise the rationale state, never a denied state.
        permissionHelper = new PermissionController(
                new FacebookPermissionRationale(connectButton),
                new PermissionHandler() {
                    @Override
                    public void requestPermission() {
                        startFacebookLogin(ConnectFacebookActivity.this);
                    }

                    @Override
                    public void onGranted() {
                        startFacebookLogin(ConnectFacebookActivity.this);
                    }

                    @Override
                    public PermissionState getPermissionState() {
                        return ErrorLogger.hasPermission(ConnectFacebookActivity.this) ?
                                PermissionState.PERMISSION_GRANTED : PermissionState.SHOULD_SHOW_PERMISSION_RATIONALE;
                    }
                });
    }

    /**
     * These static helpers only forward to instance methods of the given activity.
     */
    public static void startFacebookLogin(ConnectFacebookActivity activity) {
        activity.requestFacebookPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check because the task exists only after initListeners has run.
        if (facebookConnector != null) {
            facebookConnector.dispose();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void initViews() { }

    @Override
    public void initListeners() {
        // Each call replaces the task with a new SocialConnectTask.
        this.facebookConnector = new SocialConnectTask();
    }

    /**
     * Same effect as showProgress, reachable from the anonymous login callbacks through the
     * activity argument.
     */
    public static void setLoadingState(ConnectFacebookActivity activity, boolean loading) {
        activity.connectButton.setEnabled(!loading);
        activity.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public static void retryConnectFacebook(ConnectFacebookActivity activity) {
        activity.connectFacebookAccount();
    }

    @Override
    public void showProgress(boolean loading) {
        connectButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubmitEnabled(boolean kycRequired) {
        Intent intent = new Intent(ConnectFacebookActivity.this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        if (kycRequired) {
            intent.putExtra("from-long-kyc", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void setFormEnabled(boolean kycRequired) {
        Intent intent = new Intent(ConnectFacebookActivity.this, SelfiePromptActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("IS_FACEBOOK_CONNECTED", kycRequired);
        startActivity(intent);
        finish();
    }

    public final void connectFacebookAccount() {
        String accessToken = com.facebook.AccessToken.getCurrentAccessToken().getToken();
        // With no token, an alert is shown at the bottom of the screen and no request is sent.
        if (accessToken == null) {
            AppMsg alertBuilder = AppMsg.makeText(this, SocialErrorMessages.getSocialErrorMessage(), AppMsg.STYLE_ALERT);
            alertBuilder.setLayoutGravity(Gravity.BOTTOM);
            alertBuilder.show();
        } else {
            // A dialog still showing from an earlier attempt is dismissed before a new one
            // replaces the reference.
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, null, "Connecting Facebook account...");
            // The token must be set before subscribe; the work runs on the io scheduler and the
            // callbacks on the main thread.
            facebookConnector.accessToken = accessToken;
            facebookConnector.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Result.SuccessResult<Boolean> result) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppMsg.makeText(ConnectFacebookActivity.this, "Facebook successfully connected!", AppMsg.STYLE_INFO).show();
                    // Both presenter flags are set before loadVerification(false); what they
                    // change is decided inside AddressPresenter.
                    submitController.hasSubmitted = true;
                    submitController.isSubmitting = true;
                    submitController.loadVerification(false);
                }

                @Override
                public void onError(Result.ErrorResult error) {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On failure the dialog closes and a generic social error alert is shown; the
                    // user can tap connect again.
                    AppMsg.makeText(ConnectFacebookActivity.this, SocialErrorMessages.getSocialErrorMessage(), AppMsg.STYLE_ALERT).show();
                }
            });
        }
    }

    public final void requestFacebookPermissions() {
        // Requests the read permissions listed in LoginPermissions.PERMISSIONS; the outcome
        // returns through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(LoginPermissions.PERMISSIONS));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the login callbacks registered in onCreate run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the removal in onStop, so the controller is notified only while the screen is
        // started.
        permissionHelper.permissions.addListener(permissionHelper);
    }

    @Override
    public void onStop() {
        super.onStop();
        permissionHelper.permissions.removeListener(permissionHelper);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen directly.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showStep(int view) { }

    @Override
    public void showFieldError(int step, Profile verificationResponse, String errorMessage) {
        // Opens the form at the failing step with the returned Profile; no EXTRA_NUM_PAGES is
        // sent, so that screen falls back to five pages.
        Intent intent = new Intent(ConnectFacebookActivity.this, BasicUserInfoActivity.class);
        intent.putExtra("SIGNUP_VERIFICATION", verificationResponse);
        intent.putExtra("pin", AppSession.getInstance().pin);

        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
        }
        intent.putExtra("EXTRA_PAGE_NUMBER", step);
        startActivity(intent);
        finish();
    }

    @Override
    public void showContinuePrompt(boolean isAtScanner, String kycRequiredDeadline, int step, Profile verificationResponse, String errorMessage) {
        // Sends the Profile, PIN, message and step to KycRequiredPromptActivity, with isAtScanner
        // as IS_KYC_REQUIRED and the deadline string, then finishes.
        Intent intent = new Intent(ConnectFacebookActivity.this, KycRequiredPromptActivity.class);
        intent.putExtra("SIGNUP_VERIFICATION", verificationResponse);
        intent.putExtra("pin", AppSession.getInstance().pin);

        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
        }
        intent.putExtra("EXTRA_PAGE_NUMBER", step);
        intent.putExtra("IS_KYC_REQUIRED", isAtScanner);
        intent.putExtra("KYC_REQUIRED_DEADLINE", kycRequiredDeadline);
        startActivity(intent);
        finish();
    }
}
