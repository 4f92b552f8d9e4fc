/*
 * Runs a two-step email change: checkEmail sends the new address through one use case and, on
 * success, remembers it; verifyEmail then sends that remembered address with the entered code
 * through the second use case. Each step publishes a LOADING state first and then a SUCCESS or
 * ERROR state, the error carrying the code and message from the result. The work runs on the io
 * scheduler and the results arrive on the Android main thread.
 */
package app.kyc.email;

import android.app.Application;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.settings.contact.UpdateEmailUseCase;
import app.settings.contact.UpdateEmailWithPasswordUseCase;

public class EmailUpdateViewModel extends StateViewModel<EmailUpdateViewModel.EmailUpdateState> {

    public final UpdateEmailUseCase checkRepository;
    public final UpdateEmailWithPasswordUseCase verifyRepository;
    /**
     * Set only by a successful check or by setEmail; verifyEmail and resendCheck both read it, so
     * it stays null until one of those has run.
     */
    public String email;

    public EmailUpdateViewModel(Application application, UpdateEmailUseCase checkRepository, UpdateEmailWithPasswordUseCase verifyRepository) {
        super(application);
        this.checkRepository = checkRepository;
        this.verifyRepository = verifyRepository;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void checkEmail(final String email) {
        setState(new AuthState<>(EmailUpdateState.UPDATE_EMAIL_CHECK_LOADING));
        // The use case takes its input from this field rather than from execute, so it must be
        // assigned before the call.
        checkRepository.email = email;
        checkRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                // Storing the address only here means a failed check leaves the previously checked
                // address in place for verifyEmail.
                setEmail(email);
                setState(new AuthState<>(EmailUpdateState.UPDATE_EMAIL_CHECK_SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(EmailUpdateState.UPDATE_EMAIL_CHECK_ERROR, error.getCode(), error.getMessage()));
            }
        });
    }

    public void verifyEmail(String code) {
        setState(new AuthState<>(EmailUpdateState.UPDATE_EMAIL_VERIFY_LOADING));
        verifyRepository.email = this.email;
        // The entered code travels in the use case's password field.
        verifyRepository.password = code;
        verifyRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                setState(new AuthState<>(EmailUpdateState.UPDATE_EMAIL_VERIFY_SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(EmailUpdateState.UPDATE_EMAIL_VERIFY_ERROR, error.getCode(), error.getMessage()));
            }
        });
    }

    public void resendCheck() {
        this.checkEmail(this.email);
    }

    @Override
    public void onCleared() {
        this.checkRepository.dispose();
        this.verifyRepository.dispose();
    }

    public String getEmail() {
        return email;
    }

    public enum EmailUpdateState {
        UPDATE_EMAIL_CHECK_LOADING,
        UPDATE_EMAIL_CHECK_SUCCESS,
        UPDATE_EMAIL_CHECK_ERROR,
        UPDATE_EMAIL_VERIFY_LOADING,
        UPDATE_EMAIL_VERIFY_SUCCESS,
        UPDATE_EMAIL_VERIFY_ERROR
    }
}
