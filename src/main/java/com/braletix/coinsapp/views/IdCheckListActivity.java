/*
 * Shows a four-checkbox submission checklist for an identity verification passed in as the
 * "idVerifier" extra, and submits it in the background only when every box is checked. The birth
 * date changes the first checkbox's wording for users under 18. SubmitVerificationTask shows a
 * dialog and calls submit. On success it returns RESULT_OK and closes the screen; on failure it
 * shows the verifier's error. onDestroy cancels a running task and dismisses its dialog.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import com.braletix.asia.coinslibrary.LongIdentityVerification;
import com.braletix.asia.coinslibrary.utils.DateParser;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

public class IdCheckListActivity extends BaseActivity {

	private CheckBox firstCheckBox;
	private CheckBox secondCheckBox;
	private CheckBox thirdCheckBox;
	private CheckBox fourthCheckBox;

	/**
	 * Must be present in the launching intent, because onCreate reads its birthDate straight away.
	 */
	LongIdentityVerification identityVerification;

	/**
	 * Held so onDestroy can cancel it; each tap that passes the checks replaces it with a new
	 * task.
	 */
	private SubmitVerificationTask submitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id_check_list);
		
		Analytics analytics = Analytics.with(this);
		analytics.track("IdCheckListActivity");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		SpannableString s = new SpannableString("Submission checklist");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0,
                s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

		Intent intent = getIntent();
		identityVerification = (LongIdentityVerification) intent
				.getSerializableExtra("idVerifier");

		firstCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		secondCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		thirdCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		fourthCheckBox = (CheckBox) findViewById(R.id.checkBox4);

		Button submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (firstCheckBox.isChecked() && secondCheckBox.isChecked()
						&& thirdCheckBox.isChecked()
						&& fourthCheckBox.isChecked()) {
					submitTask = new SubmitVerificationTask();
					submitTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, 0);
				} else {
					MessageBar bar = MessageBar.make(IdCheckListActivity.this,
							"Please check all the boxes before submitting",
							MessageBar.ERROR);
					bar.show();
				}
			}
		});

		// birthDate is expected as year-month-day; for example "2008-03-15" gives year 2008, month
		// index 2 and day 15.
		String[] bDay = identityVerification.birthDate.split("-");

        int year = Integer.parseInt(bDay[0]);
        // Because January is zero.
        int month = Integer.parseInt(bDay[1]) - 1;
        int day = Integer.parseInt(bDay[2]);
        int age = DateParser.getAge(year, month, day);

        // Under 18, the first checkbox text is replaced with an HTML string resource.
        if (age < 18)
            firstCheckBox.setText(Html.fromHtml(getString(R.string.check_id_govt2)));
	}

	@Override
	protected void onDestroy() {
		if (submitTask != null) {
			// cancel(false) does not interrupt submit. A cancelled AsyncTask skips onPostExecute,
			// so the dialog is dismissed here instead.
			submitTask.cancel(false);
			if (submitTask.progressDialog != null)
				submitTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	final class SubmitVerificationTask extends AsyncTask {

		ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object... params) {

			return identityVerification
					.submit(IdCheckListActivity.this);
		}

		@Override
		protected void onPostExecute(Object object) {
			Boolean success = (Boolean) object;

			if (progressDialog != null)
				progressDialog.cancel();

			if (success) {
				Toast.makeText(getApplicationContext(),
						"Identity Verification Request Submitted",
						Toast.LENGTH_LONG).show();

				// RESULT_OK tells the launching screen that the request went through.
				setResult(RESULT_OK);

				IdCheckListActivity.this.finish();
			}
			else {
                // A non-empty message from the verifier is shown in place of the generic failure
                // text.
                if(identityVerification.errorMessage != null && !identityVerification.errorMessage.isEmpty()){
                    MessageBar msgBar = MessageBar.make(IdCheckListActivity.this, identityVerification.errorMessage, MessageBar.ERROR);
                    msgBar.show();
                }
                else{
                    MessageBar msgBar = MessageBar.make(IdCheckListActivity.this,
                        "Failed to Submit ID Verification Request", MessageBar.ERROR);
                    msgBar.show();
                }
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(IdCheckListActivity.this,
					null, "Loading...");
		}
	}

}
