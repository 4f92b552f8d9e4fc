/*
 * Validates and submits the fund-source step. submit checks that a source was chosen and, for
 * "other", that a description was given, writes both into the shared KycVerification and sends it
 * through the verifier. On success it either shows the profile or, when ID verification is needed,
 * starts a second request that FundSourceVerifyCallback finishes. showFundSource restores a saved
 * choice and description onto the view, and LoaderCallback calls it once the option list has
 * loaded.
 */
package app.kyc.flow;

import android.text.TextUtils;

import app.auth.ApiErrorResponse;
import app.kyc.userinfo.StringResolver;
import app.network.callback.LoadCallbacks;
import app.network.callback.RequestCallbacks;
import app.config.AppUtils;
import app.verification.KycVerification;

import asia.coins.mobile.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class FundSourceStep implements FundSourceSubmitter {

    /**
     * Set at construction; when true, a successful submit is followed by verifier.load, and the
     * profile is shown only after that second call succeeds.
     */
    public final boolean needsIdVerification;
    public RequestCallbacks verifier;
    public LoadCallbacks fetcher;
    public final StringResolver strings;
    public FundSourceView view;

    public FundSourceStep(FundSourceView view, StringResolver resolver, RequestCallbacks verifier, LoadCallbacks fetcher, boolean needsIdVerification) {
        this.view = view;
        this.verifier = verifier;
        this.fetcher = fetcher;
        this.needsIdVerification = needsIdVerification;
        this.strings = resolver;
    }

    @Override
    public void submit(Map<String, String> params, final KycVerification identityVerification) {
        // A missing or empty fund_source shows the required error and returns before the record is
        // changed or any request is sent.
        if (TextUtils.isEmpty(params.get("fund_source"))) {
            this.view.showError(this.strings.getString(R.string.kyc_required_fund_source));
            return;
        }

        // Only "other" needs a description, stored in `sourceOfFundsDescription`. Any other choice clears it,
        // so an old description is not submitted with a new source.
        if (params.get("fund_source").equals("other")) {
            // Returning here leaves sourceOfFunds and the description as they were before this
            // submit.
            if (TextUtils.isEmpty(params.get("fund_source_description"))) {
                this.view.showDescriptionError(this.strings.getString(R.string.kyc_required_field));
                return;
            } else {
                identityVerification.sourceOfFundsDescription = params.get("fund_source_description");
            }
        } else {
            identityVerification.sourceOfFundsDescription = null;
        }

        // The fund source itself is stored in `sourceOfFunds`.
        identityVerification.sourceOfFunds = params.get("fund_source");

        RequestCallbacks.ErrorListener callback = new RequestCallbacks.ErrorListener() {
            @Override
            public void onStart() {
                view.setLoading(true);
            }

            @Override
            public void onSuccess(KycVerification identity) {
                // Loading stays on here; FundSourceVerifyCallback turns it off when the second
                // request ends and shows the identity from this response.
                if (needsIdVerification) {
                    // Verify ID number
                    FundSourceVerifyCallback callback = new FundSourceVerifyCallback(FundSourceStep.this, identity);
                    verifier.load(callback);
                } else {
                    view.setLoading(false);
                    view.showProfile(identity);
                }
            }

            @Override
            public void onError(ApiErrorResponse response) {
                view.setLoading(false);
                final Map<String, String> messageMap = KycVerification.occupationOptions();
                String message = AppUtils.formatValidationMessage(response, messageMap);
                view.showError(message);
            }
        };

        verifier.submit(identityVerification, callback);
    }

    /**
     * The description field's visibility is set only when a source is saved; restoreFormState runs
     * last, after both values are on the view.
     */
    public void showFundSource(KycVerification identity) {
        if (!TextUtils.isEmpty(identity.sourceOfFunds)) {
            this.view.selectFundSource(identity.sourceOfFunds);
            this.view.setDescriptionVisible(identity.sourceOfFunds.equals("other"));
        }

        if (!TextUtils.isEmpty(identity.sourceOfFundsDescription)) {
            this.view.setDescription(identity.sourceOfFundsDescription);
        }

        this.view.restoreFormState();
    }
}
