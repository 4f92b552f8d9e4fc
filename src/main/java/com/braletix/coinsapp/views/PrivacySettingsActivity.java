/*
 * Shows the user's wallet verification profile and lets them switch the wallet between public and
 * private. onCreate renders the profile straight from the AppSession singleton when it is already
 * loaded; otherwise LoadPrivacyTask fetches user info first and then renders it or offers a retry.
 * updateProfileView styles the card by account type and, except for unverified accounts, wires the
 * two options to UpdatePrivacyTask. That task writes the new setting to the session and shared
 * preferences, sends it to the server, reverts both if the request throws, and then redraws the
 * option highlight.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.segment.analytics.Analytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;

public class PrivacySettingsActivity extends BaseActivity {

    private TextView nameText;
    private TextView typeText;
    private TextView sinceText;
    private ImageView avatarView;
    private View privateOption;
    private View publicOption;
    private Button verifyButton;
    private TextView secondaryText;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_settings);
		
		Analytics.with(this).track("PrivacySettingsActivity");
		
		ActionBar ab = this.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		SpannableString s = new SpannableString("Privacy Settings");
		s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);

        nameText = (TextView) findViewById(R.id.verifName);
        typeText = (TextView) findViewById(R.id.verifType);
        sinceText = (TextView) findViewById(R.id.verifSince);
        avatarView = (ImageView) findViewById(com.zendesk.sdk.R.id.image);
        privateOption = findViewById(R.id.privacyPrivate);
        publicOption = findViewById(R.id.privacyPublic);
        verifyButton = (Button) findViewById(R.id.verifyAccount);
        secondaryText = (TextView) findViewById(R.id.secondaryInfo);

        // Rendering reads session fields, so when the session has not loaded yet the view is drawn
        // only after LoadPrivacyTask completes.
        if (AppSession.getInstance().loaded) {
            updateProfileView();
        } else {
            // THREAD_POOL_EXECUTOR lets this run in parallel with other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new LoadPrivacyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

    /**
     * Reads its values from the AppSession singleton, so it runs after the session has loaded; it
     * is called from onCreate or from LoadPrivacyTask.onPostExecute.
     */
    private void updateProfileView() {
        AppSession session = AppSession.getInstance();
        String walletType = session.getVerifiedAs(this);
        // Only the currently selected option gets the highlight border here; the other keeps its
        // layout background until UpdatePrivacyTask resets it.
        if (session.isWalletPublic(this)) {
            publicOption.setBackgroundResource(R.drawable.border_limits_toggle_default2);
        } else {
            privateOption.setBackgroundResource(R.drawable.border_limits_toggle_default2);
        }
        typeText.setText(ContactValidator.formatAccountType(this, walletType));

        // Zero means not set: a type that matches none of the three branches leaves all three at
        // zero, so the frame, text color and placeholder avatar are skipped below.
        int emptyAvatarId = 0;
        int color = 0;
        int background = 0;

        // A null first or last name becomes empty, so the join below never contains the word null.
        String firstName = session.getFirstName(this) != null ? session.getFirstName(this) : "";
        String lastName = session.getLastName(this) != null ? session.getLastName(this) : "";
        // trim drops the joining space when a part is missing: first name "Ana" with no last name
        // gives "Ana", and with neither name the result is an empty string.
        String fullName = (firstName + " " + lastName).trim();

        if (walletType.equals("individual")) {
            if (!TextUtils.isEmpty(fullName)) {
                nameText.setText(fullName);
            }
            avatarView.setImageResource(R.drawable.ic_vframe_individual);
            verifyButton.setVisibility(View.GONE);
            emptyAvatarId = R.drawable.ic_vframe_individual;
            color = R.color.vframe_individual;
            background = R.drawable.vframe_individual;
        } else if (walletType.equals("business")) {
            background = R.drawable.vframe_business;
            if (session.getBusinessName(this) != null) {
                nameText.setText(session.getBusinessName(this));
            }
            // The business name replaces the personal name when it is set
            if (session.getBusinessName(this) != null && !session.getBusinessName(this).equals("null")) {
                fullName = session.getBusinessName(this);
            }
            // When neither a personal name nor a usable business name exists, nameText keeps
            // whatever the earlier setText or the layout gave it.
            if (!TextUtils.isEmpty(fullName)) {
                nameText.setText(fullName);
            }

            avatarView.setImageResource(R.drawable.ic_vframe_business);
            verifyButton.setVisibility(View.GONE);
            emptyAvatarId = R.drawable.ic_vframe_business;
            color = R.color.vframe_business;
        } else if (walletType.equals("unverified")) {
            color = R.color.vframe_individual;
            avatarView.setImageResource(R.drawable.ic_vframe_individual);
            nameText.setText("Your Name");
            verifyButton.setVisibility(View.VISIBLE);
            // Dimmed to show that public mode is unavailable; no click listeners are attached to
            // the options for unverified accounts.
            publicOption.setAlpha(0.3f);

            secondaryText.setText("Verify your account to show your basic information. This way, people sending you funds will know it's you!");

            background = R.drawable.vframe_individual;
            emptyAvatarId = R.drawable.ic_vframe_individual;
        }

        if (background != 0) {
            avatarView.setBackgroundResource(background);
        }

        if (color != 0) {
            // The same color tints the name, type and since lines so the card text matches the
            // frame.
            nameText.setTextColor(ContextCompat.getColor(this, color));
            typeText.setTextColor(ContextCompat.getColor(this, color));
            sinceText.setTextColor(ContextCompat.getColor(this, color));
        }

        Date dateVerified = session.getVerifiedAt(this);

        // Without a verification date the current date is used, so the line shows the present
        // month and year.
        if (dateVerified == null) {
            dateVerified = Calendar.getInstance().getTime();
        }

        // This pattern gives an abbreviated month name and a four-digit year in the device's
        // default locale.
        SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
        sinceText.setText(String.format("Verified member since %1$s", df.format(dateVerified)));

        String facebookId = session.getFacebookId(this);
        // The photo is fetched only for a non-blank id; emptyAvatarId is handed to the loader as
        // the fallback image and is zero for an unknown account type.
        if (facebookId != null && !facebookId.trim().equals("")) {
            avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            new ImageLoader(this).load("https://graph.facebook.com/"
                    + facebookId + "/picture/?height=300&width=300",
                    avatarView, emptyAvatarId);
        }

        if (!walletType.equals("unverified")) {
            publicOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A request is sent only when the tapped option differs from the current
                    // setting, so tapping the highlighted option does nothing.
                    if (!AppSession.getInstance().isWalletPublic(PrivacySettingsActivity.this)) {
                        new UpdatePrivacyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    }
                }
            });

            privateOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppSession.getInstance().isWalletPublic(PrivacySettingsActivity.this)) {
                        new UpdatePrivacyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                }
            });
        }

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacySettingsActivity.this, VerificationActivity.class);
                // The session PIN is forwarded as the "pin" extra to the verification screen.
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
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

    /**
     * Shows a progress dialog while AppSession loads user info in the background; success is
     * judged by AppSession.loaded, not by the returned value.
     */
    final class LoadPrivacyTask extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = ProgressDialog.show(PrivacySettingsActivity.this,
                    null, "Loading privacy settings");
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on a worker thread; onPostExecute ignores the value returned here.
            return AppSession.getInstance().loadUserInfo(PrivacySettingsActivity.this);
        }

        @Override
        public final void onPostExecute(Object success) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (AppSession.getInstance().loaded) {
                updateProfileView();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrivacySettingsActivity.this);
                alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A new task is created because an AsyncTask instance can execute only
                        // once.
                        LoadPrivacyTask t = new LoadPrivacyTask();
                        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cancelling closes the screen, since the profile cannot be drawn without
                        // session data.
                        finish();
                    }
                });
                alertDialogBuilder.setMessage("Connection Error");
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Takes one Boolean, true for public and false for private, and returns nothing useful;
     * onPostExecute reads the resulting state back from the session.
     */
    final class UpdatePrivacyTask extends AsyncTask<Boolean,Object,Object> {
        ProgressDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = ProgressDialog.show(PrivacySettingsActivity.this,
                    null, "Changing privacy settings");
        }

        @Override
        protected final Object doInBackground(Boolean[] params) {
            AppSession session = AppSession.getInstance();
            // Unboxes the value that the option's click listener passed to executeOnExecutor.
            boolean isPublic = params[0];
            Context context = PrivacySettingsActivity.this;

            // Store the setting locally, then send it to the server
            session.walletPublic = isPublic;
            // apply writes the preference asynchronously; the same editor is reused below to write
            // the reverted value if the request fails.
            SharedPreferences.Editor editor = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("IS_WALLET_PUBLIC", session.walletPublic);
            editor.apply();

            LinkedList list = new LinkedList<>();
            // String.valueOf sends "true" or "false" as the form value.
            list.add(new BasicNameValuePair("is_wallet_public", String.valueOf(session.walletPublic)));
            try {
                ApiClient.sendRequest("https://api.wallet.example/v3/users/" + session.userId + "/", list,
                        AppSession.getInstance().getToken(context));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the request flips the session field and the stored preference
                // back to the old value, so the screen shows the setting that was in effect before
                // the tap.
                session.walletPublic = !isPublic;
                editor.putBoolean("IS_WALLET_PUBLIC", session.walletPublic);
                editor.apply();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object success) {
            // isShowing guards against dismissing a dialog that is no longer showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (AppSession.getInstance().isWalletPublic(PrivacySettingsActivity.this)) {
                publicOption.setBackgroundResource(R.drawable.border_limits_toggle_default2);
                // Resource id 0 removes the background, clearing the highlight that
                // updateProfileView or an earlier update put on the other option.
                privateOption.setBackgroundResource(0);
            } else {
                privateOption.setBackgroundResource(R.drawable.border_limits_toggle_default2);
                publicOption.setBackgroundResource(0);
            }
        }
    }
}
