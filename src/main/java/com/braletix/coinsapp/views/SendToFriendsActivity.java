/*
 * Lets the user pick a recipient to send funds to or request funds from, in a given currency. Mode
 * 1 means request, and a blank currency falls back to BTC. There are three ways to continue:
 * tapping an autocomplete suggestion, the next button, or the keyboard's next action. Typed text
 * must first pass the email or phone check. Each way starts EnterSendAmountActivity with request
 * code 3; an OK result from there finishes this screen with OK too, while any non-OK result clears
 * the input. Without the friends permission, a card offers Facebook login, whose result goes
 * through callbackManager. ContactLoadTask loads contacts in the background behind a progress bar.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.contacts.AppContact;
import com.braletix.asia.coinslibrary.contacts.RecentContact;
import com.braletix.asia.coinslibrary.utils.SocialLoginUtils;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.AppContactStore;
import app.config.ContactLookup;
import com.braletix.coinsapp.util.ContactValidator;
import fingerprint.cookie.ErrorLogger;
import com.braletix.coinsapp.model.FBFriend;
import com.braletix.coinsapp.model.People;
import com.braletix.coinsapp.views.viewtools.AutoCompleteContactTextView;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.segment.analytics.Analytics;

import java.util.Arrays;

public class SendToFriendsActivity extends BaseActivity {

    /**
     * Created only when the Facebook card is tapped; while null, onActivityResult skips it.
     */
    CallbackManager callbackManager;
    private AutoCompleteContactTextView contactInput;
    private ImageView nextButton;
    private ProgressBar recentContactProgress;
    private String currency;
    private View fbConnectView;
    private View fbConnectCard;
    /**
     * Read from the "mode" extra, where 1 means request and any other value means send; forwarded
     * unchanged to the amount screen.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_to_friends);
        Analytics.with(this).track("SendToFriendsActivity");

        // Defaults to 0, the send mode, when the extra is missing.
        mode = getIntent().getIntExtra("mode", 0);
        String title = (mode == 1) ? "Request from Friends" : "Send to Friends";
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString(title);
        // Applies the light font across the whole title.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        currency = getIntent().getExtras().getString("currency");
        // A missing, empty or whitespace-only currency, such as "  ", becomes "BTC".
        if (currency == null || currency.trim().equals("")) {
            currency = "BTC";
        }

        contactInput = (AutoCompleteContactTextView) findViewById(R.id.autoCompleteContactTextView);
        contactInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type of the picked item decides which extra names the recipient.
                AppContact contact = (AppContact) parent.getItemAtPosition(position);
                if (contact instanceof People) {
                    Intent intent = new Intent(SendToFriendsActivity.this, EnterSendAmountActivity.class);
                    // For People entries the subtitle text is used as the address.
                    intent.putExtra("address", ((People) contact).subtitle.toString());
                    intent.putExtra("currency", currency);
                    intent.putExtra("mode", mode);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else if (contact instanceof RecentContact) {
                    Intent intent = new Intent(SendToFriendsActivity.this, EnterSendAmountActivity.class);
                    // For recent contacts the phoneNumber field is the address, and photoUrl marks
                    // the source; for example, photoUrl "facebook" with number "12345" gives
                    // "fb:12345".
                    String address = ((RecentContact) contact).phoneNumber;
                    // Facebook contacts are addressed with an "fb:" prefix
                    if (((RecentContact) contact).photoUrl.equals("facebook")) {
                        address = "fb:" + address;
                    }
                    intent.putExtra("address", address);
                    intent.putExtra("currency", currency);
                    intent.putExtra("mode", mode);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(SendToFriendsActivity.this, EnterSendAmountActivity.class);
                    intent.putExtra("fbFriend", ((FBFriend) contact));
                    intent.putExtra("currency", currency);
                    intent.putExtra("mode", mode);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }

            }
        });

        nextButton = (ImageView) findViewById(R.id.nextButton);
        RippleUtils.applyRipple(nextButton, getResources().getColor(R.color.ripple));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then reads and checks the input 100 ms later on the main
                // thread.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contactInput.getWindowToken(), 0);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String address = contactInput.getText().toString();
                        // Accepts text that is either a valid email or a valid phone number, and
                        // sends it on as typed.
                        if (ContactValidator.isValidEmail(address) || ContactValidator.isValidPhoneNumber(address)) {
                            Intent intent = new Intent(SendToFriendsActivity.this, EnterSendAmountActivity.class);
                            intent.putExtra("address", address);
                            intent.putExtra("currency", currency);
                            intent.putExtra("mode", mode);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(intent, 3);
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        } else {
                            // Shows the same alert as the keyboard path when validation fails.
                            MessageBar messageBar = MessageBar.make(SendToFriendsActivity.this, "Invalid email or phone #", MessageBar.STYLE_ALERT);
                            messageBar.prepare();
                            messageBar.show();
                        }
                    }
                }, 100);

            }
        });

        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts only to the keyboard's next action; other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String address = contactInput.getText().toString();
                    if (ContactValidator.isValidEmail(address) || ContactValidator.isValidPhoneNumber(address)) {
                        Intent intent = new Intent(SendToFriendsActivity.this, EnterSendAmountActivity.class);
                        intent.putExtra("address", address);
                        intent.putExtra("currency", currency);
                        intent.putExtra("mode", mode);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(intent, 3);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    } else {
                        MessageBar messageBar = MessageBar.make(SendToFriendsActivity.this, "Invalid email or phone #", MessageBar.STYLE_ALERT);
                        messageBar.prepare();
                        messageBar.show();
                    }
                }

                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false;
            }
        });

        fbConnectView = findViewById(R.id.connectFbView);
        fbConnectCard = findViewById(R.id.connectFbCard);

        // With the friends permission held, contacts load only when the store is empty, so a store
        // that already has contacts is reused.
        if (ErrorLogger.hasFriendsPermission(this)) {
            if (AppContactStore.getInstance().getContacts().isEmpty()) {
                AppContactStore.getInstance().loadContacts();
            }
        } else {
            // Without the permission, the connect card is shown and wired to start Facebook login.
            fbConnectView.setVisibility(View.VISIBLE);
            RippleUtils.applyRipple(fbConnectCard, getResources().getColor(R.color.ripple));
            fbConnectCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new callback manager on each tap; onActivityResult later passes the login
                    // result to it.
                    callbackManager = new CallbackManagerImpl();
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
                        @Override
                        public void onSuccess(com.facebook.login.LoginResult loginResult) {
                            // Link the Facebook account with the server unless it is linked already
                            if (AppSession.getInstance().getFacebookId(SendToFriendsActivity.this).equals("")) {
                                // FacebookConnectTask reloads contacts and hides the card itself,
                                // but only on success.
                                new FacebookConnectTask().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, 0);
                            } else {
                                // If the account is already linked, contacts reload and the card
                                // is hidden right away.
                                AppContactStore.getInstance().loadContacts();
                                fbConnectView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException e) {
                            // Login errors are only printed; the card stays visible.
                            e.printStackTrace();
                        }
                    });

                    // Requests profile, friends and email read permissions; the answer comes back
                    // through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(SendToFriendsActivity.this, Arrays.asList("public_profile", "user_friends", "email"));
                }
            });
        }

        recentContactProgress = (ProgressBar) findViewById(R.id.recentContactProgress);

        // Runs on every creation, whether or not the friends permission is held.
        new ContactLoadTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the slide-back animation when leaving by the back key.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK gets the result first, and a result it handles stops here.
        if (callbackManager != null) {
            if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 3 is the amount screen; its OK result is passed up and this screen
                // closes.
                case 3:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        } else {
            // Any non-OK result clears the input so the user picks a recipient again.
            contactInput.setText("");
        }
    }

    final class FacebookConnectTask extends AsyncTask<Integer, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Takes the token of the SDK's current login; a null token returns false without
            // calling the server.
            String fbToken = com.facebook.AccessToken.getCurrentAccessToken().getToken();
            if (fbToken != null) {
                // Links the account on the server under the "facebook" provider and returns
                // whether that worked.
                return SocialLoginUtils.connect("facebook", fbToken);
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SendToFriendsActivity.this, null,
                    "Connecting Facebook account...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                MessageBar messageBar = MessageBar.make(SendToFriendsActivity.this, "Facebook successfully connected!", MessageBar
                        .CONFIRM);
                messageBar.prepare();
                messageBar.show();
                // On success, contacts reload and the connect card is hidden, as in the
                // already-linked path.
                AppContactStore.getInstance().loadContacts();
                fbConnectView.setVisibility(View.GONE);
            } else {
                // On failure, shows SocialLoginUtils' last recorded error.
                MessageBar messageBar = MessageBar.make(SendToFriendsActivity.this, SocialLoginUtils.getLastError(), MessageBar.STYLE_ALERT);
                messageBar.prepare();
                messageBar.show();
            }
        }
    }

    /**
     * Shows the progress bar while ContactLookup loads contacts in the background.
     */
    final class ContactLoadTask extends AsyncTask<Integer, Void, Object> {

        @Override
        protected Object doInBackground(Integer... params) {
            // The loaded result is not used by onPostExecute.
            return ContactLookup.getInstance(SendToFriendsActivity.this).loadContacts();
        }

        @Override
        protected void onPostExecute(Object result) {
            recentContactProgress.setVisibility(View.GONE);
            // Clears the input once loading ends and hides the progress bar.
            contactInput.setText("");
        }

        @Override
        protected void onPreExecute() {
            recentContactProgress.setVisibility(View.VISIBLE);
        }
    }
}
