/*
 * Drives the KYC status screen with two requests, each reporting through StatusState values and a
 * LiveData. fetchVerificationStatus loads the status list. fetchIdVerification first loads the
 * profile through UserInfoCallback when none is cached; that callback stores it and calls
 * fetchIdStatus, whose IdStatusCallback merges the ID result with that profile before publishing.
 * refresh picks between the two using the loaded flag.
 */
package app.kyc.status;

import android.app.Application;

import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import androidx.lifecycle.MutableLiveData;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.kyc.domain.VerificationStatusRepository;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.userinfo.BasicUserInfoPresenter;
import app.verification.KycVerification;
import app.verification.Profile;

import java.util.List;

public class KycStatusViewModel extends StateViewModel<KycStatusViewModel.StatusState> {

  /**
   * Three request groups, each with loading, success and failed values; IdStatusCallback and
   * UserInfoCallback set the ID and user info ones.
   */
  public enum StatusState {

    GET_VERIFICATION_STATUS_LOADING,
    GET_VERIFICATION_STATUS_SUCCESS,
    GET_VERIFICATION_STATUS_FAILED,

    GET_USER_INFO_LOADING,
    GET_USER_INFO_SUCCESS,
    GET_USER_INFO_FAILED,

    GET_ID_VERIFICATION_STATUS_LOADING,
    GET_ID_VERIFICATION_STATUS_SUCCESS,
    GET_ID_VERIFICATION_STATUS_FAILED

  }

  public final BasicUserInfoPresenter statusRepository;
  public final VerificationRepositoryAdapter idVerifRepository;
  public final VerificationStatusRepository kycRepository;

  public MutableLiveData<List<VerificationStatus>> verificationStatusLiveData;
  public MutableLiveData<KycVerification> idVerifLiveData;
  /**
   * Written by UserInfoCallback on success; once it is set, fetchIdVerification skips the profile
   * request.
   */
  public Profile currentUser;
  /**
   * Set only when the status list arrives and never reset, so after a failed first load refresh
   * keeps retrying the list.
   */
  public boolean loaded;

  public KycStatusViewModel(
      Application application,
      BasicUserInfoPresenter statusRepository,
      VerificationRepositoryAdapter idVerifRepository,
      VerificationStatusRepository kycRepository) {
    super(application);
    this.statusRepository = statusRepository;
    this.idVerifRepository = idVerifRepository;
    this.kycRepository = kycRepository;

    verificationStatusLiveData = new MutableLiveData<>();
    idVerifLiveData = new MutableLiveData<>();
  }

  // The user info is loaded first, since the ID verification result is merged with it.
  public void fetchIdVerification() {
    if (currentUser == null) {
      statusRepository.getBasicUserInfo(new UserInfoCallback(this));
    } else {
      fetchIdStatus();
    }
  }

  public MutableLiveData<KycVerification> getIdVerifLiveData() {
    return idVerifLiveData;
  }

  /**
   * Public so UserInfoCallback can continue the chain once the profile is stored.
   */
  public final void fetchIdStatus() {
    idVerifRepository.observeStatus(new IdStatusCallback(this));
  }

  public void fetchVerificationStatus() {
    setState(new AuthState<>(StatusState.GET_VERIFICATION_STATUS_LOADING));
    // Work runs on the io scheduler and results come back on the main thread, where
    // MutableLiveData.setValue must be called.
    kycRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<VerificationStatus>>() {
      @Override
      public void onSuccess(Result.SuccessResult<List<VerificationStatus>> successResult) {
        // loaded is raised before the success state, so a refresh started from that state goes to
        // the ID verification path.
        loaded = true;
        setState(new AuthState<>(StatusState.GET_VERIFICATION_STATUS_SUCCESS));
        verificationStatusLiveData.setValue(successResult.value);
      }

      @Override
      public void onError(Result.ErrorResult errorResult) {
        setState(new AuthState<>(StatusState.GET_VERIFICATION_STATUS_FAILED, errorResult.getCode(), errorResult.getMessage()));
      }
    });
  }

  public MutableLiveData<List<VerificationStatus>> getVerificationStatusLiveData() {
    return verificationStatusLiveData;
  }

  // Until the verification statuses have loaded once, refreshing reloads them instead.
  public void refresh() {
    if (!loaded) {
      fetchVerificationStatus();
    } else {
      fetchIdVerification();
    }
  }

  @Override
  public void onCleared() {
    kycRepository.cancel();
  }

}
