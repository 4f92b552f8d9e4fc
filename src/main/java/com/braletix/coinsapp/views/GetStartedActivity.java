/*
 * Builds an onboarding checklist screen from the account state held in AppSession: email, phone,
 * ID verification, Facebook link, a positive wallet balance, and a refer-a-friend task. Each task
 * is a TaskItemView. When its check passes, the view goes in the completed container and adds to a
 * percentage score. Otherwise it goes in the open container with a click handler that, 100 ms
 * later, opens the matching screen with the session pin and finishes this one. Facebook linking
 * works differently: the click registers a fresh CallbackManager and starts a login,
 * onActivityResult forwards the result to it, and on success FacebookConnectTask sends the token
 * in the background and updates the screen.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.SocialLoginUtils;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.AppContactStore;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.braletix.coinsapp.views.viewtools.TaskItemView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.util.Arrays;

public class GetStartedActivity extends BaseActivity {

	/**
	 * Kept in a field, unlike the other task views, so FacebookConnectTask can hide it once
	 * linking succeeds.
	 */
	private View facebookButton;

	private ProgressBar progressBar;

	private TextView progressText;

	/**
	 * Null until the Facebook task is clicked and replaced on each click; onActivityResult hands
	 * results to whatever manager is current.
	 */
	CallbackManager callbackManager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);

        Analytics analytics = Analytics.with(this);
        analytics.track("ExchangeDetailsActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Get Started");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0,
                s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        ViewGroup taskContainer = (ViewGroup) findViewById(R.id.taskContainer);
        ViewGroup completedTaskContainer = (ViewGroup) findViewById(R.id.completedTaskContainer);

        // 12 dp converted to pixels for the current screen density and truncated by the cast; at
        // density 2.0 this gives 24.
        int marginAbove = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12,
                this.getResources().getDisplayMetrics());

        // Points are email 10, phone 10, ID 20, Facebook 20 and balance 20, so at most 80; the
        // refer task adds nothing.
        int score = 0;

        AppSession apiSession = AppSession.getInstance();

        boolean isVerifiedPhone = true;
        String phoneNumber = apiSession.getPhone(this);
        // A null, a blank string or the literal text "null" all count as no phone; the email check
        // below applies the same three cases.
        if (phoneNumber == null || phoneNumber.equals("null") || phoneNumber.trim().isEmpty())
            isVerifiedPhone = false;

        boolean isVerifiedEmail = true;
        String email = apiSession.getStoredEmail(this);
        if (email == null || email.equals("null") || email.trim().isEmpty())
            isVerifiedEmail = false;

        final View emailVerificationView = new TaskItemView(this, R.drawable.icon_mail_small, "Verify your email address", isVerifiedEmail).view;

        if (isVerifiedEmail) {
            score += 10;
            completedTaskContainer.addView(emailVerificationView);
        }
        else {
            taskContainer.addView(emailVerificationView);

            RippleUtils.apply(emailVerificationView,
                    getResources().getColor(R.color.ripple));
            emailVerificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The launch does not happen at once: a Handler on the main thread runs it 100
                    // ms later, and finish() then removes this screen from the back stack.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The pin is read from the session when the runnable runs, not when
                            // the view was built, and is passed on as the "pin" extra.
                            String pin = AppSession.getInstance().pin;
                            Intent toVerifyEmail = new Intent(
                                    GetStartedActivity.this,
                                    VerifyEmailActivity.class);
                            toVerifyEmail.putExtra("pin", pin);
                            startActivityForResult(toVerifyEmail, 0);
                            finish();
                        }
                    }, 100);

                }
            });
        }

        View verifyPhoneView = new TaskItemView(this, R.drawable.icon_phone_check_small, getString(R.string.ot_verify_phone), isVerifiedPhone).view;
        if (isVerifiedPhone) {
            score += 10;
            completedTaskContainer.addView(verifyPhoneView);
        }
        else {
            taskContainer.addView(verifyPhoneView);

            RippleUtils.apply(verifyPhoneView,
                    getResources().getColor(R.color.ripple));
            verifyPhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            String pin = AppSession.getInstance().pin;
                            Intent toVerifyPhone = new Intent(
                                    GetStartedActivity.this,
                                    PhoneVerificationActivity.class);
                            toVerifyPhone.putExtra("pin", pin);
                            startActivityForResult(toVerifyPhone, 0);
                            finish();
                        }
                    }, 100);

                }
            });
        }

        // Applied after the view is added, so it acts on the layout params the container assigned;
        // the email task above gets no top margin.
        setTopMargin(verifyPhoneView, marginAbove);

        boolean isVerifiedId = false;
        int count = apiSession.getVerificationLevel(this);
        // Only a level above 1 counts: level 2 marks ID as verified, while level 1 or 0 leaves the
        // task open.
        if (count > 1) isVerifiedId = true;
        View verifyIdView = new TaskItemView(this, R.drawable.icon_id, getString(R.string.ot_verify_id), isVerifiedId).view;

        if (isVerifiedId) {
            score += 20;
            completedTaskContainer.addView(verifyIdView);
        }
        else {
            taskContainer.addView(verifyIdView);

            RippleUtils.apply(verifyIdView,
                            getResources().getColor(R.color.ripple));
            verifyIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new Handler().postDelayed(new Runnable() {
                                                  public void run() {
                                                      String pin = AppSession.getInstance().pin;
                                                      Intent toVerifyId = new Intent(
                                                              GetStartedActivity.this,
                                                              VerificationActivity.class);
                                                      toVerifyId.putExtra("pin", pin);
                                                      startActivityForResult(toVerifyId, 0);
                                                      finish();
                                                  }
                                              }, 100);

                }
            });
        }

        setTopMargin(verifyIdView, marginAbove);

        boolean isFacebookConnected = false;
        String facebookToken = apiSession.getFacebookId(this);
        // Any stored Facebook id that is not blank counts as connected.
        if (facebookToken != null && !facebookToken.trim().equals(""))
            isFacebookConnected = true;

        facebookButton = new TaskItemView(this, R.drawable.icon_facebook, getString(R.string.ot_connect_fb), isFacebookConnected).view;

        if (isFacebookConnected) {
            score += 20;
            completedTaskContainer.addView(facebookButton);
        }
        else {
            taskContainer.addView(facebookButton);

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(
                        final View v) {
                    // A new manager is made per click, and the callback below is registered on the
                    // shared LoginManager against it.
                    callbackManager = new CallbackManagerImpl();
                    LoginManager.getInstance().registerCallback(
                            callbackManager,
                            new FacebookCallback<LoginResult>() {

                                // The connect task starts only from onSuccess. The other two overrides
                                // only log or do nothing.
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    new FacebookConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                                }

                                @Override
                                public void onError(
                                        FacebookException exception) {
                                    exception.printStackTrace();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                    // request permissions
                    LoginManager.getInstance().logInWithReadPermissions(GetStartedActivity.this,
                            Arrays.asList("public_profile", "user_friends", "email"));

                }
            });
        }

        setTopMargin(facebookButton, marginAbove);

        boolean isReceivedCoins = false;
        BigDecimal coins = AppSession.getInstance().getPbtcWallet().getBalance(this);
        // Here compareTo returns 1 only when the balance is above zero, so a zero balance leaves
        // the cash-in task open.
        if (coins.compareTo(BigDecimal.ZERO) == 1)
            isReceivedCoins = true;

        View receivedCoinsView = new TaskItemView(this, R.drawable.icon_cash, getString(R.string.ot_cash_in), isReceivedCoins).view;

        if (isReceivedCoins) {
            score += 20;
            completedTaskContainer.addView(receivedCoinsView);
        }
        else {
            RippleUtils.apply(receivedCoinsView,
                    getResources().getColor(R.color.ripple));
            receivedCoinsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            String pin = AppSession.getInstance().pin;
                            Intent cashInIntent = new Intent(GetStartedActivity.this, CashInCategoriesActivity.class);
                            cashInIntent.putExtra("pin", pin);
                            startActivityForResult(cashInIntent, 0);
                            finish();
                        }
                    }, 100);

                }
            });
            // This view is added after its click handler is set, unlike the other tasks; the order
            // does not change the outcome.
            taskContainer.addView(receivedCoinsView);
        }

        setTopMargin(receivedCoinsView, marginAbove);

        boolean isReferredFriend = false;
        // Always built as not done and always placed in the open container, whatever the account
        // state.
        View referFriendView = new TaskItemView(this, R.drawable.icon_gift, getString(R.string.ot_refer_friend), isReferredFriend).view;
        RippleUtils.apply(referFriendView,
                getResources().getColor(R.color.ripple));
        referFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        String pin = AppSession.getInstance().pin;
                        Intent referFriendIntent = new Intent(GetStartedActivity.this, MissionsActivity.class);
                        referFriendIntent.putExtra("pin", pin);
                        startActivityForResult(referFriendIntent, 0);
                        finish();
                    }
                }, 100);

            }
        });

        taskContainer.addView(referFriendView);
        setTopMargin(referFriendView, marginAbove);

        // A score of zero is shown as 10, so with no task done the screen reads "Progress: 10%".
        if (score == 0) score = 10;

        progressBar = (ProgressBar) findViewById(R.id.onboardingProgress);
        progressText = (TextView) findViewById(R.id.onboardingText);

        progressBar.setProgress(score);
        progressText.setText("Progress: " + score + "%");
    }

    /**
     * The action bar up arrow closes this screen; any other item goes to the base class.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Does nothing when the view's params are not margin params; otherwise it replaces all four
     * margins, setting left, right and bottom to zero.
     */
    private static void setTopMargin(View view, int topMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(0, topMargin, 0, 0);
            // Changing the params object in place does not by itself trigger a new layout pass, so
            // one is requested here.
            view.requestLayout();
        }
    }

    /**
     * Runs after a Facebook login succeeds. It shows a dialog, sends the current access token off
     * the main thread under the "facebook" provider, and then reports the outcome on the main
     * thread.
     */
    final class FacebookConnectTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(
                Object... params) {

            // A null token string yields false, which onPostExecute shows using the message from
            // SocialLoginUtils.getLastError().
            String accessToken = AccessToken.getCurrentAccessToken().getToken();
            if (accessToken == null)
                return false;
            else
                return SocialLoginUtils.connect("facebook",
                        accessToken);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog
                    .show(GetStartedActivity.this, null,
                            "Connecting Facebook account...");
        }

        @Override
        protected void onPostExecute(Object object) {
            // Both paths in doInBackground return a Boolean, so this cast holds.
            Boolean success = (Boolean) object;

            if (progressDialog != null)
                progressDialog.dismiss();

            if (success) {
                MessageBar msgBar = MessageBar.make(
                        GetStartedActivity.this,
                        "Facebook successfully connected!",
                        MessageBar.SUCCESS);
                msgBar.prepare();
                msgBar.show();

                // The cached contacts are cleared only after linking succeeds.
                AppContactStore.getInstance().clear();

                // Hiding the button prevents a second link attempt from this screen; the score and
                // progress bar are not recalculated.
                facebookButton.setVisibility(View.GONE);
            }
            else {
                MessageBar msgBar = MessageBar.make(
                        GetStartedActivity.this,
                        SocialLoginUtils.getLastError(),
                        MessageBar.ERROR);
                msgBar.prepare();
                msgBar.show();
            }
        }
    }

    /**
     * Needed for Facebook login: the SDK result arrives here and is handed to callbackManager.
     * When no manager exists yet, the result gets no further handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            if (callbackManager.onActivityResult(requestCode, resultCode, data))
                return;
        }
    }
}
