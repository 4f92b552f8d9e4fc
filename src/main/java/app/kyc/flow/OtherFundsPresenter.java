/*
 * Validates the other-funds form and submits it. The fund source may be "other" with a free-text
 * description. A valid form is copied onto the KycVerification and sent through
 * requestCallbacks.submit. On success the profile is shown at once, or, with needsVerification
 * set, a load is started whose OtherFundsSubmitCallback shows it. Submit errors are turned into
 * text by WalletUtils.formatValidationMessage with KycVerification.occupationOptions().
 * FundSourceCallback calls populateForm once the options load; it toggles the description field
 * and ends by calling onLoadFinished.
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
import wallet.util.WalletUtils;

public class OtherFundsPresenter implements OtherFundsStep {
    public LoadCallbacks loadCallbacks;
    /**
     * When set, a successful submit waits for a follow-up load before the profile is shown.
     */
    public final boolean needsVerification;
    public final StringResolver resources;
    public RequestCallbacks requestCallbacks;
    public OtherFundsView view;

    public OtherFundsPresenter(OtherFundsView view, StringResolver resources, RequestCallbacks repository, LoadCallbacks loadCallbacks, boolean needsVerification) {
        this.view = view;
        this.requestCallbacks = repository;
        this.loadCallbacks = loadCallbacks;
        this.needsVerification = needsVerification;
        this.resources = resources;
    }

    @Override
    public void submit(Map<String, String> data, KycVerification state) {
        // A missing fund source stops the submit with a general error rather than a field error.
        if (TextUtils.isEmpty(data.get("fund_source"))) {
            this.view.showError(this.resources.getString(R.string.kyc_required_fund_source));
            return;
        }
        // Only "other" needs a description, which is stored in sourceOfFundsDescription. Any other
        // source clears it so an old description is not kept.
        if (data.get("fund_source").equals("other")) {
            if (TextUtils.isEmpty(data.get("fund_source_description"))) {
                this.view.showFundSourceDescriptionError(this.resources.getString(R.string.kyc_required_field));
                return;
            }
            state.sourceOfFundsDescription = data.get("fund_source_description");
        } else {
            state.sourceOfFundsDescription = null;
        }
        // The fund source is stored in sourceOfFunds, which populateForm reads back.
        state.sourceOfFunds = data.get("fund_source");
        // Loading turns on in onStart and stays on through the follow-up load when
        // needsVerification is set.
        this.requestCallbacks.submit(state, new RequestCallbacks.ErrorListener() {
            @Override
            public void onStart() {
                OtherFundsPresenter.this.view.setLoading(true);
            }

            @Override
            public void onSuccess(KycVerification request) {
                // request is the state returned by the server, not the locally edited state.
                if (OtherFundsPresenter.this.needsVerification) {
                    OtherFundsPresenter.this.requestCallbacks.load(new OtherFundsSubmitCallback(OtherFundsPresenter.this, request));
                } else {
                    OtherFundsPresenter.this.view.setLoading(false);
                    OtherFundsPresenter.this.view.showProfile(request);
                }
            }

            @Override
            public void onError(ApiErrorResponse errorResponse) {
                OtherFundsPresenter.this.view.setLoading(false);
                OtherFundsPresenter.this.view.showError(WalletUtils.formatValidationMessage(errorResponse, KycVerification.occupationOptions()));
            }
        });
    }

    public void populateForm(KycVerification request) {
        // The description field is shown only when the stored source is exactly "other", and its
        // text is then written even if null. A null source hides it.
        if (request.sourceOfFunds == null || !request.sourceOfFunds.equals("other")) {
            this.view.setDescriptionVisible(false);
        } else {
            this.view.setDescriptionVisible(true);
            this.view.setFundSourceDescription(request.sourceOfFundsDescription);
        }
        // An empty stored source leaves the view's current choice unchanged.
        if (!TextUtils.isEmpty(request.sourceOfFunds)) {
            this.view.setFundSource(request.sourceOfFunds);
        }
        // onLoadFinished is called here rather than in FundSourceCallback, so it runs on every
        // populateForm call.
        this.view.onLoadFinished();
    }
}
