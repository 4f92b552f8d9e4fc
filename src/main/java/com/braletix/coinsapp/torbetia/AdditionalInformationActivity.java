/*
 * Collects the answers a cash-in claim needs and submits them as one request. The answers are the
 * transaction reason, source of funds, relationship to the sender, employment status, occupation,
 * employer and position level. onCreate passes each question's layout container to an init method,
 * which fills that container's spinner with key/label pairs and stores the spinner in a field. The
 * employment-status listener shows, hides and resets the occupation, employer and position-level
 * sections. The next button reads the selected keys, derives and checks the employment fields, and
 * builds a CashInClaimRequest carrying the session token. submitRequest runs that request off the
 * main thread behind a progress dialog. If a cash-in comes back, it opens the transaction details
 * screen and finishes with RESULT_OK.
 */
package com.braletix.coinsapp.torbetia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import app.torbetia.CashInClaimDetails;
import app.torbetia.CashInClaimRequest;
import app.torbetia.CashInResult;
import app.torbetia.SpinnerOptionAdapter;
import app.torbetia.ValueProvider;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.tasks.ProviderValueTask;

import java.util.LinkedHashMap;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

public class AdditionalInformationActivity extends BaseActivity {

	public Spinner fundsSourceSpinner;
	public Spinner employmentStatusSpinner;
	public Spinner occupationSpinner;

	/**
	 * Container for the occupation question; it is visible only while the status is "employed".
	 */
	public View occupationView;
	public Spinner relationshipSpinner;
	public Spinner employmentPositionLevelSpinner;
	/**
	 * Container for the position-level question; it is visible only while the status is
	 * "employed".
	 */
	public View employmentPositionLevelView;

	/**
	 * Employer/company/school section; the status listener changes its header and hint for each
	 * status that uses it.
	 */
	public View employerContainer;
	public TextView employerHeader;
	public TextView employerValue;

	public Button nextButton;
	/**
	 * Id of the claim being completed, read from the launching intent; it is null if the extra is
	 * absent.
	 */
	public String cashInId;
	public Spinner transactionReasonSpinner;

	/**
	 * Each init method expects a container holding a TextView with id header and a Spinner with id
	 * spinner, and sets the question text on the header.
	 */
	public void initTransactionReason(View view) {

		TextView header = (TextView)view.findViewById(R.id.header);
		header.setText("What is the purpose of this transaction?");

		// Keys are what getSelectedValue returns and what is submitted; the values are the labels.
		// A LinkedHashMap keeps the keys in insertion order.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();

		options.put("family","Family Support/Living Expenses");
		options.put("saving","Saving/Investments");
		options.put("gift","Gift");
		options.put("payment","Goods & Services payment/Commercial Transaction");
		options.put("travel","Travel expenses");
		options.put("education","Education/School Fee");
		options.put("rent","Rent/Mortgage");
		options.put("emergency","Emergency/Medical Aid");
		options.put("charity","Charity/Aid Payment");
		options.put("employee","Employee Payroll/Employee Expense");
		options.put("tax","Prize or Lottery Fees/Taxes");

		final SpinnerOptionAdapter adapter = new SpinnerOptionAdapter(this, options);
		transactionReasonSpinner = (Spinner) view.findViewById(R.id.spinner);
		transactionReasonSpinner.setAdapter(adapter);

		// The choice is only read when next is clicked, so selection needs no handling here.
		transactionReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void initFundsSource(View view) {
		 
		TextView header = (TextView)view.findViewById(R.id.header);
		header.setText("What is your source of funds?");

		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();


		options.put("salary","Salary/Income");
		options.put("savings","Savings");
		options.put("borrowed","Borrowed Funds/Loan");
		options.put("gift","Gift");
		options.put("pension","Pension/Government/Welfare");
		options.put("inheritance","Inheritance");
		options.put("charity","Charitable Donations");

		final SpinnerOptionAdapter adapter = new SpinnerOptionAdapter(this, options);
		fundsSourceSpinner = (Spinner) view.findViewById(R.id.spinner);
		fundsSourceSpinner.setAdapter(adapter);

		fundsSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void initRelationshipToSender(View view) {

		TextView header = (TextView)view.findViewById(R.id.header);
		header.setText("What is your relationship to the sender?");
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();

		options.put("family","Family");
		options.put("friend","Friend");
		options.put("trade","Trade/BusinesPartner");
		options.put("employee_employer","Employee/Employer");
		options.put("donor_receiver","Donor/Receiver of Charitable Funds");
		options.put("purchaser_seller","Purchaser/Seller");

		final SpinnerOptionAdapter adapter = new SpinnerOptionAdapter(this, options);
		relationshipSpinner = (Spinner) view.findViewById(R.id.spinner);
		relationshipSpinner.setAdapter(adapter);

		relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Besides filling the spinner, this installs the listener that drives which follow-up
	 * questions are shown.
	 */
	public void initEmploymentStatus(View view) {
		 
		TextView header = (TextView)view.findViewById(R.id.header);
		header.setText("What is your employment status?");
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();

		options.put("employed","Employed");
		options.put("self_employed", "Self-Employed");
		options.put("student", "Student");
		options.put("unemployed", "Unemployed");
		options.put("retired", "Retired");


		final SpinnerOptionAdapter adapter = new SpinnerOptionAdapter(this, options);
		employmentStatusSpinner = (Spinner) view.findViewById(R.id.spinner);
		employmentStatusSpinner.setAdapter(adapter);

		employmentStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every selection first hides and clears the dependent inputs, so answers from a
				// previous status never carry over. For example, switching from employed to
				// student hides occupation and level, resets occupation to position 0 and empties
				// the employer text. These fields are assigned in onCreate after this method
				// returns; Spinner delivers its first selection during layout, after onCreate has
				// finished.
				occupationView.setVisibility(View.GONE);
				employerContainer.setVisibility(View.GONE);
				employmentPositionLevelView.setVisibility(View.GONE);
				occupationSpinner.setSelection(0);
				employerValue.setText("");

				// Employed is the only status that shows all three follow-ups: occupation,
				// employer and position level.
				if  (adapter.getOptionKey(position).equals("employed")) {
					occupationView.setVisibility(View.VISIBLE);
					employerContainer.setVisibility(View.VISIBLE);
					employerHeader.setText("What is the name of your employer or company?");
					employerValue.setHint("EMPLOYER OR COMPANY NAME");
					employmentPositionLevelView.setVisibility(View.VISIBLE);
				}
				else if (adapter.getOptionKey(position).equals("self_employed")) {
					employerContainer.setVisibility(View.VISIBLE);
					employerHeader.setText("What is the name of your company?");
					employerValue.setHint("COMPANY NAME");

				}
				else if  (adapter.getOptionKey(position).equals("student")) {
					employerContainer.setVisibility(View.VISIBLE);
					employerHeader.setText("What is the name of your school?");
					employerValue.setHint("SCHOOL NAME");
				}
				else if (adapter.getOptionKey(position).equals("retired")) {
					
				}
				else if (adapter.getOptionKey(position).equals("unemployed")) {

				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void initEmploymentPositionLevel(View view) {

		TextView header = (TextView)view.findViewById(R.id.header);
		header.setText("What is your employment level?");
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();

		options.put("entry","Entry Level");
		options.put("mid","Mid-Level/Supervisory/Management");
		options.put("senior","Senior Level/Executive");
		options.put("owner","Owner");

		final SpinnerOptionAdapter adapter = new SpinnerOptionAdapter(this, options);
		employmentPositionLevelSpinner = (Spinner) view.findViewById(R.id.spinner);
		employmentPositionLevelSpinner.setAdapter(adapter);

		employmentPositionLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Only the keys are sent, so trailing spaces in the labels affect display only.
	 */
	public void initOccupation(View view) {

		TextView header = (TextView)view.findViewById(R.id.header);
		header.setText("What is your occupation?");
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();

		options.put("airline", "Airline/Maritime Employee");
		options.put("art_and_entertainment", "Art/Entertainment/Media ");
		options.put("civil", "Civil/Government Employee ");
		options.put("domestic_helper", "Domestic Helper ");
		options.put("driver", "Driver ");
		options.put("teacher", "Teacher/Educator");
		options.put("hotel", "Hotel/Restaurant/Leisure ");
		options.put("housewife", "Housewife/Child Care");
		options.put("it_and_tech", "IT and Tech Professional");
		options.put("laborer_agriculture", "Laborer-Agriculture");
		options.put("laborer_construction", "Laborer-Construction");
		options.put("laborer_manufacturing", "Laborer-Manufacturing ");
		options.put("laborer_oil", "Laborer- Oil/Gas/Mining");
		options.put("laborer_medical", "Medical/Health Care  ");
		options.put("nonprofit", "Non-profit, Volunteer");
		options.put("cosmetic", "Cosmetic/Personal Care  ");
		options.put("law_and_military", "Law Enforcement/Military ");
		options.put("office_professional", "Office Professional ");
		options.put("religious", "Religious/Church Servant");
		options.put("retail", "Retail Sales ");
		options.put("retired", "Retired");
		options.put("sales", "Sales/Insurance/Real Estate ");
		options.put("science", "Science/Research Professional");
		options.put("security", "Security Guard");
		options.put("self_employed", "Self-Employed");
		options.put("skilled", "Skilled Trade/Specialist");
		options.put("student", "Student");
		options.put("unemployed", "Unemployed");

		final SpinnerOptionAdapter adapter = new SpinnerOptionAdapter(this, options);
		occupationSpinner = (Spinner) view.findViewById(R.id.spinner);
		occupationSpinner.setAdapter(adapter);

		occupationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard from opening when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_western_union_additional);

		com.segment.analytics.Analytics.with(this).screen(
				null,
				"AdditionalInformationActivity", null, null);
		setColoredTitle("Additional Information", R.color.sunflower_yellow);

		// Tinting the back arrow is cosmetic. Any exception, such as a null drawable or action
		// bar, is printed and skipped so the screen still loads.
		try {
			Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_ab_back_arrow);
			upArrow.setColorFilter(getResources().getColor(R.color.sunflower_yellow), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		cashInId = getIntent().getStringExtra("EXTRA_CASH_IN_ID");

		// The employer views must be assigned before the status spinner starts delivering
		// selections, because its listener writes to them.
		employerContainer = findViewById(R.id.employerContainer);
		employerHeader = (TextView)findViewById(R.id.employerHeader);
		employerValue = (TextView)findViewById(R.id.employerValue);

		nextButton = (Button)findViewById(R.id.next);

		initTransactionReason(findViewById(R.id.transactionReason));		
		initFundsSource(findViewById(R.id.fundsSource));
		initRelationshipToSender(findViewById(R.id.relationshipToSender));		
		initEmploymentStatus(findViewById(R.id.employmentStatus));

		// The occupation and position-level containers are kept in fields so the status listener
		// can toggle their visibility.
		occupationView = findViewById(R.id.occupation);
		initOccupation(occupationView);

		employmentPositionLevelView = findViewById(R.id.employmentPositionLevel);
		initEmploymentPositionLevel(employmentPositionLevelView);

		// Validation runs in a fixed order: the four always-required answers, then the
		// status-derived occupation, employer and level. Only the first failing check is reported.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String transactionReason =  getSelectedValue(transactionReasonSpinner);
				String fundsSource =  getSelectedValue(fundsSourceSpinner);
				String relationship =  getSelectedValue(relationshipSpinner);
				String status = getSelectedValue(employmentStatusSpinner);

				

				// TextUtils.isEmpty treats both null and "" as missing, so a null key from
				// getSelectedValue also blocks submission.
				if(TextUtils.isEmpty(transactionReason)|| TextUtils.isEmpty(fundsSource) || TextUtils.isEmpty(relationship) || TextUtils.isEmpty(status) )
				{
					AppMsg.makeText(AdditionalInformationActivity.this, "Please fill in required fields", AppMsg.STYLE_ALERT).show();
					return;
				}
				// All three start empty, so a status matching none of the branches below fails the
				// occupation check.
				String employer = "";
				String occupation = "";
				String employmentPositionLevel = "";

				// For example, self_employed with employer text "Bakery" yields occupation
				// "self_employed", employer "Bakery" and level "owner". Retired yields occupation
				// and employer "retired" with an empty level.
				if(status.equals("employed")) {
					occupation = getSelectedValue(occupationSpinner);
					employer = employerValue.getText().toString();
					employmentPositionLevel = getSelectedValue(employmentPositionLevelSpinner);
				}
				else if(status.equals("self_employed")) {
					occupation = "self_employed";
					employer = employerValue.getText().toString();
					employmentPositionLevel = "owner";

				}
				else if(status.equals("student")) {
					occupation = "student";
					employer = employerValue.getText().toString();
				}
				else if(status.equals("retired")) {
					occupation = "retired";
					employer = "retired";
				}
				else if(status.equals("unemployed")) {
					occupation = "unemployed";
					employer = "unemployed";
				}
					
				if(TextUtils.isEmpty(occupation))
				{
					AppMsg.makeText(AdditionalInformationActivity.this, "Occupation is required", AppMsg.STYLE_ALERT).show();
					return;
				}
				
				// For employed, self-employed and student, this is whatever the user typed into
				// the employer field.
				if(TextUtils.isEmpty(employer))
				{
					AppMsg.makeText(AdditionalInformationActivity.this, "Employer is required", AppMsg.STYLE_ALERT).show();
					return;
				}

				// Position level is required only for employed. Retired, unemployed and student
				// pass with an empty level, and self-employed is preset to "owner".
				if(status.equals("employed") && TextUtils.isEmpty(employmentPositionLevel))
				{
					AppMsg.makeText(AdditionalInformationActivity.this, "Employment position level is required", AppMsg.STYLE_ALERT).show();
					return;
				}
	
				CashInClaimDetails info = new CashInClaimDetails();
				info.id = cashInId;
				info.transactionReason = transactionReason;
				info.relationshipToSender = relationship;
				info.occupation = occupation;
				info.fundsSource = fundsSource;
				info.employer = employer;
				info.employmentPositionLevel = employmentPositionLevel;

				// The session token is attached here, so the request carries the current user's
				// session.
				CashInClaimRequest request = new CashInClaimRequest(info, AppSession.getInstance().getToken(AdditionalInformationActivity.this));

				submitRequest(request);
			}
		});
	}

	/**
	 * Held in a field so hideProgressDialog can dismiss it from the callback.
	 */
	public ProgressDialog progressDialog;

	/**
	 * ProviderValueTask runs the request on the IO scheduler and delivers the callback on the
	 * Android main thread. This is why the callback can touch views and start activities. Each
	 * call shows a new dialog and replaces the field.
	 */
	public final void submitRequest(ValueProvider request) {
		progressDialog = ProgressDialog.show(AdditionalInformationActivity.this, null, "Loading");
		new ProviderValueTask(request).subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<CashInResult>() {
			@Override
			public void onSuccess(Result.SuccessResult<CashInResult> result) {
				hideProgressDialog(AdditionalInformationActivity.this);

				// A non-null cashIn means the claim went through; the details screen gets the
				// cash-in, an additional-info flag and the session pin.
				if(result.value.cashIn != null)
				{
					Intent intent = new Intent(AdditionalInformationActivity.this, TorbeTiaTransactionDetails.class);
					intent.putExtra("EXTRA_CASH_IN", result.value.cashIn);
					intent.putExtra("EXTRA_ADDITIONAL_INFO", true);
					intent.putExtra("pin", AppSession.getInstance().pin);
					startActivity(intent);

					// The result is set before finish, so the activity that launched this one
					// receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
				else {
					if(result.value.error != null) {

						// A "parse_exception" code gets a generic string resource instead of the
						// server's message; any other code shows the first error message as given.
						if (result.value.error.getFirstCode() != null && result.value.error.getFirstCode().equals("parse_exception")) {
							AppMsg.makeText(AdditionalInformationActivity.this, getString(R.string.western_union_error_message_generic), AppMsg.STYLE_ALERT).show();

						} else {
							AppMsg.makeText(AdditionalInformationActivity.this,result.value.error.getFirstMessage(), AppMsg.STYLE_ALERT).show();

						}
					}
					else {
						AppMsg.makeText(AdditionalInformationActivity.this,"Unexpected Error", AppMsg.STYLE_ALERT).show();

					}
				}
			}
			@Override
			public void onError(Result.ErrorResult errorResult) {
				hideProgressDialog(AdditionalInformationActivity.this);
				AppMsg.makeText(AdditionalInformationActivity.this,"Unexpected Error", AppMsg.STYLE_ALERT).show();
			}
		});
	}

	/**
	 * The up arrow finishes without setResult, so the caller receives the default RESULT_CANCELED.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Maps the spinner's selected position back to the option key through its
	 * SpinnerOptionAdapter. The cast assumes the spinner was filled by one of the init methods
	 * above.
	 */
	public String getSelectedValue(Spinner spinner)
	{
		SpinnerOptionAdapter adapter = (SpinnerOptionAdapter)spinner.getAdapter();

		return adapter.getOptionKey(spinner.getSelectedItemPosition());
	}

	/**
	 * Static so the callbacks can pass the activity explicitly. It dismisses only a created,
	 * showing dialog and skips dismissal once the activity is finishing.
	 */
	public static void hideProgressDialog(AdditionalInformationActivity activity) {
		if (activity.progressDialog != null) {
			if (activity.progressDialog.isShowing() && !activity.isFinishing()) {
				activity.progressDialog.dismiss();
			}
		}
	}
}
