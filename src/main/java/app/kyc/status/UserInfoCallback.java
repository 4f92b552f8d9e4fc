/*
 * First step of KycStatusViewModel.fetchIdVerification, reported through the GET_USER_INFO states.
 * On success the profile becomes currentUser before fetchIdStatus runs, so the ID result can be
 * merged with it. On failure the chain stops and currentUser stays null, so the next call asks for
 * the profile again.
 */
package app.kyc.status;

import app.auth.viewmodel.AuthState;
import app.auth.ApiErrorResponse;
import app.network.callback.Callbacks;
import app.verification.Profile;

public class UserInfoCallback implements Callbacks.Listener {

  public final KycStatusViewModel viewModel;

  public UserInfoCallback(KycStatusViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public void onStart() {
    viewModel.setState(new AuthState<>(KycStatusViewModel.StatusState.GET_USER_INFO_LOADING));
  }

  @Override
  public void onSuccess(Profile profile) {
    viewModel.setState(new AuthState<>(KycStatusViewModel.StatusState.GET_USER_INFO_SUCCESS));
    viewModel.currentUser = profile;
    viewModel.fetchIdStatus();
  }

  @Override
  public void onError(ApiErrorResponse errorResponse) {
    viewModel.setState(new AuthState<>(KycStatusViewModel.StatusState.GET_USER_INFO_FAILED, errorResponse.getFirstCode(), errorResponse.getFirstMessage()));
  }

}
