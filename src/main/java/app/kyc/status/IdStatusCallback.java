/*
 * Receives the ID verification status for KycStatusViewModel and turns request start, success and
 * failure into the matching GET_ID_VERIFICATION_STATUS states. On success the result is marked
 * rejected from the session's KYC status. It is then merged with the view model's current profile
 * and published through the view model's ID verification LiveData.
 */
package app.kyc.status;

import app.auth.viewmodel.AuthState;
import app.kyc.domain.KycStatus;
import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

public class IdStatusCallback implements RequestCallbacks.ErrorListener {

  public final KycStatusViewModel viewModel;

  public IdStatusCallback(KycStatusViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public void onStart() {
    viewModel.setState(new AuthState<>(KycStatusViewModel.StatusState.GET_ID_VERIFICATION_STATUS_LOADING));
  }

  @Override
  public void onSuccess(KycVerification kycVerification) {
    viewModel.setState(new AuthState<>(KycStatusViewModel.StatusState.GET_ID_VERIFICATION_STATUS_SUCCESS));

    kycVerification.isRejected = new KycStatus(AppSession.getInstance()).needsIdentityUpdate();

    // A verification that has to be redone is shown without its old tier and submission date.
    if (kycVerification.refreshNeeded) {
      kycVerification.tier = null;
      kycVerification.submittedDate = null;
    }
    // currentUser is the profile that UserInfoCallback stored when fetchIdVerification took that
    // path, and the merge runs after the tier and date are cleared.
    kycVerification.merge(viewModel.currentUser);

    viewModel.getIdVerifLiveData().setValue(kycVerification);
  }

  @Override
  public void onError(ApiErrorResponse errorResponse) {
    viewModel.setState(new AuthState<>(KycStatusViewModel.StatusState.GET_ID_VERIFICATION_STATUS_FAILED, errorResponse.getFirstCode(), errorResponse.getFirstMessage()));
  }

}
