/*
 * Verifies the user's phone number in two steps that share the same screen. The user picks a
 * country and enters a number, and RequestCodeTask asks PhoneApi to send an SMS code; on success
 * the request layout is swapped for the code layout. The code is then either typed in or read from
 * an incoming SMS by the listener registered in onResume, and VerifyCodeTask submits it. Both
 * tasks treat the result string "SUCCESS" as success and show any other string to the user as an
 * error message; a verified number ends with a dialog that finishes the activity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import com.braletix.asia.coinslibrary.PhoneApi;
import app.auth.CountryCodes;
import app.ui.BaseActivity;
import com.braletix.coinsapp.receivers.SMSReceiver;
import com.segment.analytics.Analytics;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneVerificationActivity extends BaseActivity {

    private Spinner countrySpinner;
    private TextView countryCodeText;
    private EditText phoneInput;

    private EditText codeInput;

    private Button requestCodeButton;
    private Button sendCodeButton;
    /**
     * Country names in the map's iteration order, so spinner positions index straight into this
     * array.
     */
    private Object[] countryNames;

    private View requestCodeLayout;
    private View sendCodeLayout;
    private TextView sentText;

    /**
     * Maps a country name to its dialing code without the leading '+'.
     */
    private LinkedHashMap<String, String> countryCodes;

    /**
     * Kept in a field so the Done button's listener can cancel it.
     */
    AlertDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.with(this).screen("PhoneVerificationActivity");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Phone Verification");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Update the action bar title with the Typeface
        actionBar.setTitle(s);

        setContentView(R.layout.activity_phone_verification);

        countryCodes = CountryCodes.getCountryCodes();

        countrySpinner = (Spinner)findViewById(R.id.countrySpinner);
        countryCodeText = (TextView)findViewById(R.id.countryCode);
        phoneInput = (EditText)findViewById(R.id.phoneText);

        // The keys of a LinkedHashMap keep insertion order, so the array lines up with the adapter
        // and the map.
        countryNames = countryCodes.keySet().toArray();

        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, countryNames);
        countrySpinner.setAdapter(adapter);
        // Preselects CountryCodes.lastIndex. The listener then fills in the code label for that
        // selection.
        countrySpinner.setSelection(CountryCodes.lastIndex);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, a map value of "63" shows "+63" next to the number field.
                countryCodeText.setText("+" + countryCodes.get(countryNames[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        requestCodeButton = (Button)findViewById(R.id.requestCodeButton);
        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the '+' from the label and appends the typed digits, so "+63" and
                // "9171234567" send "639171234567". The number is not checked locally before
                // sending.
                new RequestCodeTask().execute(countryCodeText.getText().toString().substring(1) + phoneInput.getText().toString());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            }
        });

        requestCodeLayout = findViewById(R.id.requestCodeView);
        sendCodeLayout = findViewById(R.id.sendCodeView);

        sentText = (TextView)findViewById(R.id.sentText);

        codeInput = (EditText)findViewById(R.id.codeText);
        sendCodeButton = (Button)findViewById(R.id.sendCodeButton);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VerifyCodeTask().execute(codeInput.getText().toString());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
            }
        });

        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the code label opens the country picker.
                countrySpinner.performClick();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: the SMS listener is active only while the screen is in the
        // foreground.
        SMSReceiver.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        SMSReceiver.setListener(new SMSReceiver.SmsCodeListener() {
            @Override
            public void onSmsReceived(String messageBody) {
                // Only messages starting with "Coins" are used. The pattern takes the first run of
                // exactly six digits with no digit on either side. For example, "Coins code
                // 123456." gives "123456", while "1234567" gives no match. With no match an empty
                // code is still submitted.
                if (messageBody.startsWith("Coins")) {

                    // parse out the verification code
                    String verificationCode = "";

                    Pattern p = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
                    Matcher m = p.matcher(messageBody);
                    if (m.find()) {
                        verificationCode = m.group();
                    }

                    codeInput.setText(verificationCode);

                    // The read code is submitted at once, as if the send button had been tapped.
                    new VerifyCodeTask().execute(codeInput.getText().toString());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests an SMS code for the full number. It keeps the number in a field set in
     * doInBackground so onPostExecute can show it; AsyncTask makes that field visible to
     * onPostExecute.
     */
    final class RequestCodeTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        String phoneNumber;

        @Override
        protected String doInBackground(String... params) {
            phoneNumber = params[0];

            return PhoneApi.requestCode(params[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PhoneVerificationActivity.this, null, "Loading...");
        }

        @Override
        protected void onPostExecute(final String result) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // A non-null result is required. "SUCCESS" switches to the code-entry layout; any
            // other string is shown as the error text.
            if (result.equals("SUCCESS")) {
                sentText.setText(Html.fromHtml("Verification code was sent to <b>+" + phoneNumber + "</b> via SMS"));
                requestCodeLayout.setVisibility(View.GONE);
                sendCodeLayout.setVisibility(View.VISIBLE);
            }
            else {
                MessageBar messageBar = MessageBar.make(PhoneVerificationActivity.this, result, MessageBar.STYLE_DEFAULT);
                messageBar.show();
            }
        }
    }

    /**
     * Submits the entered code to PhoneApi off the UI thread and reports the result.
     */
    final class VerifyCodeTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return PhoneApi.verifyCode(params[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PhoneVerificationActivity.this, null, "Loading...");
        }

        @Override
        protected void onPostExecute(final String result) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // On success, a dialog confirms the verification; its Done button closes both the
            // dialog and the screen.
            if (result.equals("SUCCESS")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneVerificationActivity.this);
                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels the dialog through the field set just before show().
                        successDialog.cancel();
                        finish();
                    }
                });
                builder.setMessage("Phone number successfully verified!");
                successDialog = builder.create();
                successDialog.show();
            }
            else {
                MessageBar messageBar = MessageBar.make(PhoneVerificationActivity.this, result, MessageBar.STYLE_DEFAULT);
                messageBar.show();
            }
        }
    }
}
