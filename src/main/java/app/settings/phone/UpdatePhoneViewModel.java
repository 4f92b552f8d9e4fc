/*
 * Drives the phone change in two steps and reports each step as an UpdatePhoneState through
 * setState. checkPhone runs the update request, and only its success stores the number here and on
 * the verify use case, which verifyPhone then sends with the entered code. So verifyPhone must
 * follow a successful checkPhone or a direct setPhone call, or the verify request carries a null
 * phone. Both use cases live as long as the model, are reused across calls and are disposed in
 * onCleared.
 */
package app.settings.phone;

import android.app.Application;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.settings.contact.UpdatePhoneUseCase;
import app.settings.contact.VerifyPhoneUseCase;

public class UpdatePhoneViewModel extends StateViewModel<UpdatePhoneViewModel.UpdatePhoneState> {

    /**
     * Each step has loading, success and error values, and the error values are built with the
     * task's error code and message.
     */
    public enum UpdatePhoneState {
        UPDATE_PHONE_CHECK_LOADING,
        UPDATE_PHONE_CHECK_SUCCESS,
        UPDATE_PHONE_CHECK_ERROR,
        UPDATE_PHONE_VERIFY_LOADING,
        UPDATE_PHONE_VERIFY_SUCCESS,
        UPDATE_PHONE_VERIFY_ERROR,
    }

    /**
     * Holds the last number passed to setPhone. checkPhone sets it only after a successful check,
     * and retryCheckPhone resends the number last sent for checking.
     */
    public String phone;
    public final UpdatePhoneUseCase checkPhoneUseCase;
    public final VerifyPhoneUseCase verifyPhoneUseCase;

    public UpdatePhoneViewModel(Application application,
                                UpdatePhoneUseCase checkPhoneUseCase,
                                VerifyPhoneUseCase verifyPhoneUseCase) {
        super(application);
        this.checkPhoneUseCase = checkPhoneUseCase;
        this.verifyPhoneUseCase = verifyPhoneUseCase;
    }

    /**
     * Keeps this copy and the verify use case's phone in step, so getPhone shows the number
     * verifyPhone will send.
     */
    public void setPhone(String phone) {
        this.phone = phone;
        this.verifyPhoneUseCase.phone = phone;
    }

    public void checkPhone(final String phone) {
        setState(new AuthState<>(UpdatePhoneState.UPDATE_PHONE_CHECK_LOADING));

        checkPhoneUseCase.phone = phone;
        checkPhoneUseCase.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                // Example: checkPhone("A") succeeds, so verification targets A, and if a later
                // checkPhone("B") fails, verification still targets A.
                setPhone(phone);
                setState(new AuthState<>(UpdatePhoneState.UPDATE_PHONE_CHECK_SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(UpdatePhoneState.UPDATE_PHONE_CHECK_ERROR, error.getCode(), error.getMessage()));
            }
        });
    }

    public void verifyPhone(final String code) {
        setState(new AuthState<>(UpdatePhoneState.UPDATE_PHONE_VERIFY_LOADING));

        // Only the code changes per attempt, so a failed verification can be retried with a new
        // code for the same checked number.
        verifyPhoneUseCase.code = code;
        verifyPhoneUseCase.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                setState(new AuthState<>(UpdatePhoneState.UPDATE_PHONE_VERIFY_SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(UpdatePhoneState.UPDATE_PHONE_VERIFY_ERROR, error.getCode(), error.getMessage()));
            }
        });
    }

    public void retryCheckPhone() {
        checkPhone(checkPhoneUseCase.phone);
    }

    @Override
    public void onCleared() {
        checkPhoneUseCase.dispose();
        verifyPhoneUseCase.dispose();
    }

    public String getPhone() {
        return this.phone;
    }
}
