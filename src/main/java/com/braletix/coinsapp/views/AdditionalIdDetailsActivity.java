/*
 * Collects extra details for an identity document chosen earlier in the KYC flow: an issuance
 * date, an expiry date and an issuing country, then submits them. The KycVerification from the
 * intent drives everything: its document type decides which date sections and sample image show,
 * both date pickers write straight into it, and the submit handler validates it and copies its
 * dates into request fields. A presenter then submits it and, on success, loads again before a
 * success dialog sends the user to the main screen. A separate link abandons this flow and
 * restarts ID verification.
 */
package com.braletix.coinsapp.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.hbb20.CountryCodePicker;

import app.mobile.core.account.AppSession;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;
import app.auth.ApiErrorResponse;
import app.ui.BaseActivity;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;

import com.braletix.coinsapp.kyc.idverif.IdentityVerificationPresenter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import wallet.util.WalletUtils;
import com.devspark.appmsg.AppMsg;

public class AdditionalIdDetailsActivity extends BaseActivity {

    public DatePickerDialog issuanceDatePicker;
    public DatePickerDialog expiryDatePicker;

    public TextView existingIdDetails, issuanceText, issuanceLabel, issuanceSelectLabel, issuanceTip, expiryText,
            expiryLabel, expirySelectLabel;
    public ImageView idSampleImage;
    public View uploadOtherView, issuanceDateContainer, expiryDateContainer;
    /**
     * Shared mutable request object: the date listeners write into it, and the submit handler
     * reads, converts and sends it.
     */
    public KycVerification verification;

    /**
     * Adapter over the VerificationViewModel; `submit` is called first, and `load` only from
     * within submit's success callback.
     */
    public RequestCallbacks presenter;
    public String idType;
    public ProgressDialog progressDialog;
    public CountryCodePicker issuanceCountryPicker;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_additional_id);
        com.segment.analytics.Analytics.with(this).screen(null, "AdditionalIdDetails", null, null);

        showTitle("Additional ID Details");

        // If the extra is absent, `verification` stays null and the read of `documentType` below
        // fails, so callers must always pass it.
        if (getIntent() != null) {
            verification = (KycVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
        }

        VerificationViewModel model =
                new ViewModelProvider(this, new SelfieViewModelFactory(getApplication()))
                        .get(VerificationViewModel.class);

        presenter = new VerificationRepositoryAdapter(model);

        issuanceDateContainer = findViewById(R.id.issuanceDate);
        issuanceLabel = findViewById(R.id.issuanceLabel);
        issuanceSelectLabel = findViewById(R.id.issuanceSelectLabel);
        issuanceText = findViewById(R.id.issuanceText);
        existingIdDetails = findViewById(R.id.existingIdDetails);
        issuanceTip = findViewById(R.id.issuanceTip);
        idSampleImage = findViewById(R.id.idSampleImage);
        uploadOtherView = findViewById(R.id.uploadOther);
        issuanceCountryPicker = findViewById(R.id.issuanceCountry);

        expiryLabel = findViewById(R.id.expiryLabel);
        expiryDateContainer = findViewById(R.id.expiryDate);
        expiryText = findViewById(R.id.expiryText);
        expirySelectLabel = findViewById(R.id.expirySelectLabel);

        // Removing the movement method and key listener makes the date fields non-editable; their
        // text changes only through the date pickers.
        issuanceText.setMovementMethod(null);
        issuanceText.setKeyListener(null);

        expiryText.setMovementMethod(null);
        expiryText.setKeyListener(null);

        idType = verification.documentType;

        // Display names of the ID type codes, built on first use
        if (KycVerification.idTypeLabels == null) {
            // The map is static on KycVerification, so it is filled once per process and shared by
            // every instance. Two labels map to "gsis_ecard"; insertion order makes the reverse
            // lookup return "GSIS e-Card Plus2" for it. Values ending in ".png" change how the
            // sample image path is built below.
            KycVerification.idTypeLabels = new LinkedHashMap<>();
            KycVerification.idTypeLabels.put("Passport", "passport");
            KycVerification.idTypeLabels.put("Driver's License", "drivers_license");
            KycVerification.idTypeLabels.put("SSS Card", "ssn");
            KycVerification.idTypeLabels.put("Professional Regulation Commission (PRC ID)", "prc");
            KycVerification.idTypeLabels.put("GSIS e-Card Plus2", "gsis_ecard");
            KycVerification.idTypeLabels.put("Postal ID", "postal");
            KycVerification.idTypeLabels.put("Voter's ID", "voter");
            KycVerification.idTypeLabels.put("Unified Multi-Purpose ID", "umid");
            KycVerification.idTypeLabels.put("NBI Clearance", "nbi");
            KycVerification.idTypeLabels.put("AFP ID", "afp");
            KycVerification.idTypeLabels.put("NCWDP Certificate", "ncwdp");
            KycVerification.idTypeLabels.put("GSIS e-Card", "gsis_ecard");
            KycVerification.idTypeLabels.put("IBP ID", "integration_bar");
            KycVerification.idTypeLabels.put("OFW ID", "ofw");
            KycVerification.idTypeLabels.put("OWWA ID", "owwa");
            KycVerification.idTypeLabels.put("Police Clearance Certificate", "police");
            KycVerification.idTypeLabels.put("Seaman's Book", "seaman");
            KycVerification.idTypeLabels.put("Valid School ID (Only for users aged 14-17)", "student");
            KycVerification.idTypeLabels.put("DSWD Certification (Only for users aged 14-17)", "dswd_certificate");
            KycVerification.idTypeLabels.put("Alien Certificate of Registration", "alien.png");
            KycVerification.idTypeLabels.put("Bureau of Fire Protection ID", "bureau_of_fire_protection.png");
            KycVerification.idTypeLabels.put("Integrated Bar of the Philippines ID", "integrated_bar.png");
            KycVerification.idTypeLabels.put("Philippine National Police ID", "pnp.png");
        }

        // Reverse lookup from the type code to its display label; yields null when the code is not
        // in the map.
        String existingIdDetailsText = findKeyByValue(
                KycVerification.idTypeLabels,
                idType
        );

        // Only the year is shown. For example, label "Passport" with a date in 2027 gives
        // "Passport expiring in 2027"; with no label it gives "Expiring in 2027".
        if (verification.submittedDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(verification.submittedDate);
            int year = calendar.get(Calendar.YEAR);
            existingIdDetailsText = (existingIdDetailsText != null ? existingIdDetailsText + " expiring in " : "Expiring in ")
                    + String.valueOf(year);
        }

        existingIdDetails.setText(existingIdDetailsText);

        // Source-of-funds document types hide the issuance date, its label, tip and sample image;
        // the sample image is loaded only for other types.
        if (Arrays.asList(KycVerification.sourceOfFundsDocuments).contains(idType)) {
            setIssuanceSectionVisible(false);
        } else {
            // Codes already containing ".png" are used as the file name as-is; any other code gets
            // ".jpg" appended to the same sample path.
            String sampleUrl = idType != null && idType.contains(".png") ?
                    "https://cdn.example/app-assets/samples/ph/" + idType :
                    "https://cdn.example/app-assets/samples/ph/" + idType + ".jpg";
            WalletUtils.getSessionComponent(idSampleImage.getContext())
                    .loadDrawableUrl(sampleUrl)
                    .placeholder(R.drawable.icon_id)
                    .into(idSampleImage);
            setIssuanceSectionVisible(true);
        }

        // The expiry section is shown only for ID document types whose `tier` is still null;
        // submit later fills `tier`, so this check reflects the state on arrival.
        if (KycVerification.isIdDocumentType(idType) && verification.tier == null) {
            setExpirySectionVisible(true);
        } else {
            setExpirySectionVisible(false);
        }

        //ISSUANCE DATE
        Calendar calendar = Calendar.getInstance();
        // The picked issuance date is stored in `verification.expiryDate`; submit reads that field
        // for both the required-date check and `issueDate`.
        DatePickerDialog.OnDateSetListener issuanceDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar mycal = Calendar.getInstance();
                mycal.set(year, month, dayOfMonth);
                Date date = mycal.getTime();
                verification.expiryDate = date;
                issuanceText.setText(formatDate(date, "MMM d, yyyy"));
                issuanceText.setError(null);
                issuanceSelectLabel.setVisibility(View.GONE);
            }
        };

        issuanceDatePicker = new DatePickerDialog(this, issuanceDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
        // Caps the issuance date at the current moment, so no future date can be picked.
        issuanceDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());

        issuanceDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                issuanceDatePicker.setTitle(getString(R.string.issuance_date));
                issuanceDatePicker.show();
            }
        });

        //EXPIRY DATE
        DatePickerDialog.OnDateSetListener expiryDateSetListener = new DatePickerDialog.OnDateSetListener() {
            // The picked expiry date is stored in `verification.submittedDate`; submit reads that
            // field for its check and converts it into `tier`.
            @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar mycal = Calendar.getInstance();
                mycal.set(year, month, dayOfMonth);
                Date date = mycal.getTime();
                verification.submittedDate = date;
                expiryText.setText(formatDate(date, "MMM d, yyyy"));
                expiryText.setError(null);
                expirySelectLabel.setVisibility(View.GONE);
            }
        };

        expiryDatePicker = new DatePickerDialog(this, expiryDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
        // The minimum is 86,400,000 ms (one day) before now, so today stays selectable while
        // earlier days are blocked.
        expiryDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24);

        expiryDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                expiryDatePicker.setTitle(getString(R.string.id_expiration_date));
                expiryDatePicker.show();
            }
        });

        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Local copy of the activity field, used by the first check; the second check
                // reads the field directly.
                String idType = AdditionalIdDetailsActivity.this.idType;
                // Checks run in order and each returns early, so only the first missing date is
                // flagged: government IDs need an issuance date, then ID document types need an
                // expiry date.
                if (Arrays.asList(KycVerification.governmentIdDocuments)
                        .contains(idType) && verification.expiryDate == null) {
                    issuanceText.setError("Issuance Date is required");
                    AppMsg.makeText(
                            AdditionalIdDetailsActivity.this,
                            "Issuance Date is required",
                            AppMsg.STYLE_ALERT
                    ).show();
                    return;
                }
                if (KycVerification.isIdDocumentType(
                        AdditionalIdDetailsActivity.this.idType
                ) && verification.submittedDate == null) {
                    expiryText.setError("Expiry Date is required");
                    AppMsg.makeText(AdditionalIdDetailsActivity.this, "Expiry Date is required",
                            AppMsg.STYLE_ALERT
                    ).show();
                    return;
                }

                // These assignments happen before the request, so a failed submit still leaves
                // them set on the shared object.
                verification.attempts = 3;
                // The issuing country's name code from the picker is sent in `documentNumber`.
                verification.documentNumber = issuanceCountryPicker.getSelectedCountryNameCode();
                // Each date is formatted as yyyy-MM-dd, or sent as null when it was not picked.
                verification.issueDate = verification.expiryDate == null ?
                        null :
                        IdentityVerificationPresenter.formatDate(verification.expiryDate, "yyyy-MM-dd");
                verification.tier = verification.submittedDate == null ?
                        null :
                        IdentityVerificationPresenter.formatDate(verification.submittedDate, "yyyy-MM-dd");

                // Two-stage callback: submit shows the progress dialog on start; its success then
                // triggers `load`, whose callbacks dismiss the dialog.
                RequestCallbacks.ErrorListener errorListener = new RequestCallbacks.ErrorListener() {
                    @Override public void onStart() {
                        AdditionalIdDetailsActivity.this.progressDialog =
                                ProgressDialog.show(AdditionalIdDetailsActivity.this, null, "Loading...");
                    }

                    @Override public void onSuccess(KycVerification aVerification) {
                        RequestCallbacks.SuccessListener successListener = new RequestCallbacks.SuccessListener() {
                            @Override public void onStart() {
                                // Dismissal is guarded so a dialog that is gone or an activity
                                // that is finishing is not touched.
                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            // Reached only after both submit and the follow-up load succeed.
                            @Override public void onSuccess() {
                                showSuccessScreen(AdditionalIdDetailsActivity.this);
                            }

                            @Override public void onError(ApiErrorResponse error) {
                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                AppMsg.makeText(AdditionalIdDetailsActivity.this, error.getFirstMessage(),
                                        AppMsg.STYLE_ALERT).show();
                            }
                        };

                        presenter.load(successListener);
                    }

                    // A submit failure dismisses the progress dialog and shows the first server
                    // message; no data is reloaded.
                    @Override public void onError(ApiErrorResponse error) {
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                        AppMsg.makeText(AdditionalIdDetailsActivity.this, error.getFirstMessage(),
                                AppMsg.STYLE_ALERT).show();
                    }
                };

                presenter.submit(verification, errorListener);
            }
        });

        // Restarts ID verification from the beginning, passing the session PIN, and finishes this
        // screen so Back does not return here.
        uploadOtherView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(AdditionalIdDetailsActivity.this, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("startIdVerificationOnCreate", true);
                intent.putExtra("EXTRA_START_NEW_OR_DRAFT_ID_VERIF", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The toolbar home button closes the screen with a left-to-right slide; other items go to the
     * base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Linear scan in the map's iteration order, returning the first key whose value matches, or
     * null if none does. `value` must be non-null, because `equals` is called on it.
     */
    public String findKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Hides or shows the issuance date row, its label, its tip and the sample image together; the
     * select label and text are left alone.
     */
    public void setIssuanceSectionVisible(boolean visible) {
        issuanceDateContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        issuanceLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        issuanceTip.setVisibility(visible ? View.VISIBLE : View.GONE);
        idSampleImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles only the expiry row and its label; the error and select label state are left as they
     * were.
     */
    public void setExpirySectionVisible(boolean visible) {
        expiryDateContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        expiryLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty string for a null date; it builds a new SimpleDateFormat on each call with
     * the default locale.
     */
    public final String formatDate(Date date, String format) {
        SimpleDateFormat dateFormat;
        return date != null ? (dateFormat = new SimpleDateFormat(format)).format(date) : "";
    }

    /**
     * Static entry points called from the anonymous callbacks; each forwards to the instance
     * method.
     */
    public static void showSuccessScreen(AdditionalIdDetailsActivity activity) {
        activity.showSuccessFragment();
    }

    public static void onSuccessDismissed(AdditionalIdDetailsActivity activity) {
        activity.navigateToMain();
    }

    /**
     * Shows the success dialog; confirming it navigates to the main screen, while dismissing it
     * does nothing, leaving the user here.
     */
    public final void showSuccessFragment() {
        String successTag = "short-idverif-additional-success";
        ResultPromptDialog dialog = ResultPromptDialog.newInstance(R.layout.fragment_short_idverif_additional_success);
        dialog.setListener(new ResultPromptDialog.ResultPromptListener() {
            @Override public void onConfirm() {
                onSuccessDismissed(AdditionalIdDetailsActivity.this);
            }

            @Override public void onDismiss() {

            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, successTag);
        // Committing with state loss lets the dialog be added even if the activity already saved
        // its state, such as when the callback arrives while the app is in the background.
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the main screen with the session PIN; CLEAR_TOP clears activities above an existing
     * MainActivity in the task, and this screen does not call finish itself.
     */
    public final void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
