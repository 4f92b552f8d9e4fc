/*
 * Handles the employment-status step of the verification form. submit writes the chosen status
 * into the shared KycVerification, resets answers that depended on the previous status, and sends
 * the record through the RequestCallbacks verifier, whose listener drives the view's loading,
 * profile and error display. proceedWithEmploymentStatus preselects a status on the view from a
 * saved record.
 */
package app.kyc.flow;

import android.text.TextUtils;

import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import java.util.Map;

/**
 * The KycVerification passed to submit is changed in place before the request is sent, so the
 * caller's object holds the new status even when the request fails.
 */
public class EmploymentStatusStep implements StepSubmitter {
    public EmploymentStatusView view;
    public RequestCallbacks verifier;

    public EmploymentStatusStep(EmploymentStatusView view, RequestCallbacks verifier) {
        this.view = view;
        this.verifier = verifier;
    }

    @Override
    public void submit(Map<String, String> params, final KycVerification identityVerification) {
        // The employment status is kept in `employmentStatus`. Changing it clears the fund source and
        // its description, company name, occupation and `documentType`, so answers given for the old
        // status are not submitted.
        // `params` must hold `employment_status`, or `.equals` throws a NullPointerException.
        if (!params.get("employment_status").equals(identityVerification.employmentStatus)) {
            identityVerification.employmentStatus = params.get("employment_status");
            identityVerification.sourceOfFunds = null;
            identityVerification.sourceOfFundsDescription = null;
            identityVerification.setCompanyName(null);
            identityVerification.setOccupation(null);
            identityVerification.documentType = null;
        }

        RequestCallbacks.ErrorListener callback = new RequestCallbacks.ErrorListener() {
            @Override
            public void onStart() {
                view.setLoading(true);
            }

            @Override
            public void onSuccess(KycVerification identity) {
                view.setLoading(false);
                view.showProfile(identity);
            }

            @Override
            public void onError(ApiErrorResponse response) {
                view.setLoading(false);
                // A null response is treated as a failed connection and shown with a fixed text;
                // otherwise only the first message is shown.
                view.showError(response != null ? response.getFirstMessage() : "Connection Error");
            }
        };

        verifier.submit(identityVerification, callback);
    }

    public void proceedWithEmploymentStatus(KycVerification identity) {
        String defaultEmploymentStatus = "employed";
        // TextUtils.isEmpty is true for both null and "", so a missing or blank saved status
        // preselects "employed".
        String employmentStatus = !TextUtils.isEmpty(identity.employmentStatus) ? identity.employmentStatus : defaultEmploymentStatus;
        this.view.selectEmploymentStatus(employmentStatus);
    }
}
