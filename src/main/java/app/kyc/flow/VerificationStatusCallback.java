/*
 * Receives the verification statuses, caches them on the AppSession singleton and then navigates.
 * Statuses of type selfie, identity and address each write their status string, flag and
 * currently-due requirements into their own session fields. Other types, and entries with a null
 * type or status, are skipped. A KycStatus built from the updated session sets request.isRejected
 * through needsIdentityUpdate. Loading is then turned off and the navigator goes to the request's
 * verificationState. On error the network error is shown.
 */
package app.kyc.flow;

import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.kyc.domain.KycStatus;
import app.verification.KycVerification;

import java.util.List;

public class VerificationStatusCallback implements ResultCallback<List<VerificationStatus>> {
    public final VerificationPresenter presenter;
    public final KycVerification request;

    public VerificationStatusCallback(VerificationPresenter presenter, KycVerification request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public void onSuccess(Result.SuccessResult<List<VerificationStatus>> result) {
        AppSession session = AppSession.getInstance();
        for (VerificationStatus status : result.value) {
            String[] requirements;
            String type = status.getType();
            String state = status.getStatus();
            // requirements stays null when the status carries no requirements object.
            if (status.getRequirements() != null) {
                requirements = status.getRequirements().currentlyDue;
            } else {
                requirements = null;
            }
            if (!(type == null || state == null)) {
                // Each type has its own session fields; for example, an identity status goes to
                // cachedTransactions and cachedLimits, with its requirements in cachedIds.
                if (type.equals("selfie")) {
                    session.cachedHistory = state;
                    session.cachedRates = status.getFlag();
                    // A null requirements list keeps the previously cached one instead of clearing
                    // it.
                    if (requirements != null) {
                        session.cachedTags = requirements;
                    }
                } else if (type.equals("identity")) {
                    session.cachedTransactions = state;
                    session.cachedLimits = status.getFlag();
                    if (requirements != null) {
                        session.cachedIds = requirements;
                    }
                } else if (type.equals("address")) {
                    session.cachedBalances = state;
                    session.cachedMeta = status.getFlag();
                    if (requirements != null) {
                        session.cachedNames = requirements;
                    }
                }
            }
        }
        // The aggregator is built after the loop so that it sees every status cached above.
        KycStatus aggregator = new KycStatus(session);
        this.request.isRejected = aggregator.needsIdentityUpdate();
        this.presenter.navigator.setLoading(false);
        KycNavigator kycNavigator = this.presenter.navigator;
        KycVerification kycVerification = this.request;
        // The destination comes from the request's verificationState, not from the statuses just
        // received.
        kycNavigator.navigateTo(kycVerification.verificationState, kycVerification);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        this.presenter.navigator.showNetworkError();
    }
}
