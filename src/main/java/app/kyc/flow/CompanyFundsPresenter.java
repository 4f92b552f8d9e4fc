/*
 * Validates the company funds form and submits it: fund source, company name and occupation are
 * copied from the form map onto the KycVerification and sent through requestCallbacks.submit. The
 * submit listener turns loading on in onStart. On success the profile is shown at once, or, when
 * needsVerification is set, a load is started whose CompanyFundsSubmitCallback shows the profile
 * and turns loading off later. populateForm writes stored values back into the view, and
 * CompanyFundsCallback calls it after the fund-source options load.
 */
package app.kyc.flow;

import android.text.TextUtils;

import asia.coins.mobile.R;

import app.auth.ApiErrorResponse;
import app.kyc.userinfo.StringResolver;
import app.network.callback.LoadCallbacks;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import java.util.Map;

public class CompanyFundsPresenter implements FundsStep {
    public LoadCallbacks loadCallbacks;
    /**
     * When true, a successful submit is followed by a load, and the profile is shown only after
     * that load succeeds.
     */
    public final boolean needsVerification;
    public final StringResolver resources;
    public RequestCallbacks requestCallbacks;
    public CompanyFundsView view;

    public CompanyFundsPresenter(CompanyFundsView view, StringResolver resources, RequestCallbacks repository, LoadCallbacks loadCallbacks, boolean needsVerification) {
        this.view = view;
        this.requestCallbacks = repository;
        this.loadCallbacks = loadCallbacks;
        this.needsVerification = needsVerification;
        this.resources = resources;
    }

    @Override
    public void submit(Map<String, String> data, KycVerification state) {
        // Checks run in this order and stop at the first empty field, so a submit shows at most
        // one field error. TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(data.get("fund_source"))) {
            this.view.showFundSourceError(this.resources.getString(R.string.kyc_required_fund_source));
        } else if (TextUtils.isEmpty(data.get("company_name"))) {
            this.view.showCompanyNameError(this.resources.getString(R.string.kyc_required_company_name));
        } else if (TextUtils.isEmpty(data.get("occupation"))) {
            this.view.showOccupationError(this.resources.getString(R.string.kyc_required_occupation));
        } else {
            // The fund source is stored in sourceOfFunds, which populateForm reads back into the
            // fund source field.
            state.sourceOfFunds = data.get("fund_source");
            state.setOccupation(data.get("occupation"));
            state.setCompanyName(data.get("company_name"));
            // The anonymous listener reaches the presenter's view and fields through
            // CompanyFundsPresenter.this, so later changes to view or requestCallbacks affect
            // callbacks still pending.
            this.requestCallbacks.submit(state, new RequestCallbacks.ErrorListener() {
                @Override
                public void onStart() {
                    CompanyFundsPresenter.this.view.setLoading(true);
                }

                @Override
                public void onSuccess(KycVerification newRequest) {
                    // newRequest, the state returned by the server, is what gets shown or handed
                    // on, not the locally edited state.
                    if (CompanyFundsPresenter.this.needsVerification) {
                        CompanyFundsPresenter.this.requestCallbacks.load(new CompanyFundsSubmitCallback(CompanyFundsPresenter.this, newRequest));
                    } else {
                        CompanyFundsPresenter.this.view.setLoading(false);
                        CompanyFundsPresenter.this.view.showProfile(newRequest);
                    }
                }

                @Override
                public void onError(ApiErrorResponse errorResponse) {
                    CompanyFundsPresenter.this.view.setLoading(false);
                    CompanyFundsView formView = CompanyFundsPresenter.this.view;
                    String message;
                    // When no error response is given, the connection_error string is shown;
                    // otherwise only the first message of the response is shown.
                    if (errorResponse != null) {
                        message = errorResponse.getFirstMessage();
                    } else {
                        message = CompanyFundsPresenter.this.resources.getString(R.string.connection_error);
                    }
                    formView.showError(message);
                }
            });
        }
    }

    /**
     * Each field is written only when its stored value is non-empty, so a missing value leaves
     * whatever the view already holds.
     */
    public void populateForm(KycVerification request) {
        if (!TextUtils.isEmpty(request.occupation)) {
            this.view.setOccupation(request.occupation);
        }
        if (!TextUtils.isEmpty(request.companyName)) {
            this.view.setCompanyName(request.companyName);
        }
        if (!TextUtils.isEmpty(request.sourceOfFunds)) {
            this.view.setFundSource(request.sourceOfFunds);
        }
    }
}
