/*
 * Verifies an email address in two stages. The user submits an address, and SubmitEmailTask asks
 * the API client to send a code to it; on success the layout swaps from requestCodeView to
 * sendCodeView, where the code is entered. VerifyEmailTask then sends the stored address together
 * with that code, and on success it shows a dialog whose button closes the screen. submittedEmail
 * links the two stages: it is captured when the first request is made.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

public class VerifyEmailActivity extends BaseActivity {
    private EditText emailInput;
    private Button submitButton;
    EditText codeInput;
    private Button sendCodeButton;
    private TextView sentText;
    /**
     * Set when the submit button is clicked and read by VerifyEmailTask. Verification therefore
     * uses the address that was requested, even if the field is edited afterwards.
     */
    private String submittedEmail;
    /**
     * Kept in a field so that its own button listener can cancel it.
     */
    AlertDialog successDialog;

    private View requestCodeView;
    private View sendCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        Analytics.with(this).track("VerifyEmailActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString spannableTitle= new SpannableString("Email Verification");
        // Applies the custom font span over the whole title, from index 0 to its length.
        spannableTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableTitle);

        emailInput = (EditText) findViewById(R.id.emailText);
        submitButton = (Button) findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the task starts so that the second stage has the address. The
                // keyboard is hidden after the request is under way.
                submittedEmail = emailInput.getText().toString();
                new SubmitEmailTask().execute(emailInput.getText().toString());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
            }
        });

        requestCodeView = findViewById(R.id.requestCodeView);
        sendCodeView = findViewById(R.id.sendCodeView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    final class SubmitEmailTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        /**
         * Kept in a field so that onPostExecute reads errorMessage from the same instance that
         * made the call in doInBackground.
         */
        com.braletix.asia.coinslibrary.ApiClient client;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(VerifyEmailActivity.this, null, "Submitting details...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            client = new com.braletix.asia.coinslibrary.ApiClient();
            return client.requestEmailCode(VerifyEmailActivity.this, params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            if(result){
                // The second-stage views are looked up and the send button's listener is attached
                // only after a successful request, so the button does nothing before a code has
                // been sent.
                sentText = (TextView) findViewById(R.id.sentText);
                codeInput = (EditText)findViewById(R.id.codeText);
                sendCodeButton = (Button) findViewById(R.id.sendCodeButton);

                // The submitted address is put inside bold HTML markup and rendered through
                // Html.fromHtml.
                sentText.setText(Html.fromHtml("Thanks! we sent a verification code to:\n<b>" + submittedEmail + "</b>"));

                requestCodeView.setVisibility(View.GONE);
                sendCodeView.setVisibility(View.VISIBLE);


                sendCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // executeOnExecutor runs this task on the shared thread pool, in parallel,
                        // instead of queuing it on AsyncTask's default serial executor.
                        new VerifyEmailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codeInput.getText().toString());

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    }
                });
            }else{
                MessageBar.make(VerifyEmailActivity.this, client.errorMessage, MessageBar.TYPE_ERROR).show();
            }
        }
    }

    final class VerifyEmailTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        com.braletix.asia.coinslibrary.ApiClient client;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(VerifyEmailActivity.this, null, "Verifying email address...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            client = new com.braletix.asia.coinslibrary.ApiClient();
            // Sends the address stored at submit time, not the current field content, along with
            // the entered code.
            return client.verifyEmail(VerifyEmailActivity.this, submittedEmail, params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(progressDialog!=null) {
                // cancel also dismisses the dialog, and it fires any cancel listener, though none
                // is set here.
                progressDialog.cancel();
            }
            if(result){
                AlertDialog.Builder builder = new AlertDialog.Builder(VerifyEmailActivity.this);
                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the success dialog and then the screen, returning to whatever
                        // launched verification.
                        successDialog.cancel();
                        finish();
                    }
                });
                builder.setMessage("Email address successfully verified!");
                successDialog = builder.create();
                successDialog.show();
            }else{
                MessageBar.make(VerifyEmailActivity.this, client.errorMessage, MessageBar.TYPE_ERROR).show();
            }
        }
    }
}
