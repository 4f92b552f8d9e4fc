/*
 * Holds the collaborators that VerificationCallback and VerificationStatusCallback share: the
 * navigator, both repositories and pendingRequest, which VerificationCallback merges into each
 * successful result.
 */
package app.kyc.flow;

import app.kyc.domain.VerificationStatusRepository;
import app.network.callback.RequestCallbacks;
import app.verification.Profile;

public class VerificationPresenter implements KycProcessor {
    public final KycNavigator navigator;
    public Profile pendingRequest;
    public final VerificationStatusRepository profileRepository;
    public final RequestCallbacks repository;

    public VerificationPresenter(KycNavigator navigator, RequestCallbacks repository, VerificationStatusRepository profileRepository) {
        this.navigator = navigator;
        this.repository = repository;
        this.profileRepository = profileRepository;
    }
}
