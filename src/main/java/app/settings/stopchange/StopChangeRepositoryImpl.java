/*
 * Clears the session's trusted devices, then runs UpdateRequestsChecker and writes its outcome
 * straight into the KycViewModel held by the callback. Success sets GET_STOP_CHANGE_SUCCESS and
 * publishes the session's next KYC prompt, and an error sets GET_STOP_CHANGE_ERROR.
 */
package app.settings.stopchange;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.auth.tasks.UpdateRequestsChecker;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.kyc.ui.KycViewModel;

public class StopChangeRepositoryImpl implements StopChangeContract {

    public final UpdateRequestsChecker service;

    public StopChangeRepositoryImpl(Context context) {
        this.service = new UpdateRequestsChecker();
    }

    public void loadStopChange(final StopChangeCallback callback) {

        // Trusted devices are cleared before the check starts, whether it later succeeds or fails.
        AppSession.getInstance().clearTrustedDevices();

        // The callback is taken to be the KYC view model's own callback.
        service.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            // The state is set before verificationStatusData gets the next prompt, which is
            // computed from the view model's Application.
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                ((KycViewModel.StopChangeCallbackImpl) callback).kycViewModel.setState(new AuthState<>(KycViewModel.KycState.GET_STOP_CHANGE_SUCCESS));
                ((KycViewModel.StopChangeCallbackImpl) callback).kycViewModel.verificationStatusData.setValue(AppSession.getInstance().getNextKycPrompt((((KycViewModel.StopChangeCallbackImpl) callback).kycViewModel.getApplication())));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                ((KycViewModel.StopChangeCallbackImpl) callback).kycViewModel.setState(new AuthState<>(KycViewModel.KycState.GET_STOP_CHANGE_ERROR));
            }
        });
    }
}
