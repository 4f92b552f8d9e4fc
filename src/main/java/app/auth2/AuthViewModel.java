/*
 * Backs the login and sign-up screens by holding one login task and one sign-up task and running
 * them through runUseCase from the parent class. Each task does its work on the RxJava io
 * scheduler and delivers its result on the Android main thread. Callers fill in request data
 * first, through login's arguments or setReferralCode, and then start a task. onCleared disposes
 * both tasks when the view model goes away.
 */
package app.auth2;

import android.app.Application;

import app.auth.AuthSession;
import app.auth.tasks.LoginTask;
import app.auth.tasks.SignUpTask;
import app.base.task.ResultCallback;
import app.auth.viewmodel.RecaptchaViewModel;

public class AuthViewModel extends RecaptchaViewModel<AuthViewModel.RecaptchaState> {

    public enum RecaptchaState {
        RECAPTCHA_LOADING, RECAPTCHA_SUCCESS, RECAPTCHA_NOT_INITIALIZED, RECAPTCHA_FAILED
    }

    public final LoginTask loginRepository;
    public final SignUpTask signupRepository;

    public AuthViewModel(Application application, LoginTask loginRepository, SignUpTask signupRepository) {
        super(application);
        this.loginRepository = loginRepository;
        this.signupRepository = signupRepository;
    }

    /**
     * Writes the phone number and region into the login task's account before starting it, so the
     * task finds them there when it runs.
     */
    public void login(String phoneNumber, String region, ResultCallback<Boolean> callback) {
        loginRepository.account.username = phoneNumber;
        loginRepository.account.countryCode = region;

        runUseCase(loginRepository, "login", io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), callback);
    }

    /**
     * Set this before calling signUp so the sign-up task holds the code when runUseCase starts it.
     */
    public void setReferralCode(String referralCode) {
        signupRepository.extraParams = referralCode;
    }

    public AuthSession getLoginRequest() {
        return loginRepository.account;
    }

    public AuthSession getSignupRequest() {
        return signupRepository.signUpData;
    }

    @Override
    public void onCleared() {
        super.onCleared();

        loginRepository.dispose();
        signupRepository.dispose();
    }

    public void signUp(ResultCallback<Boolean> callback) {
        runUseCase(signupRepository, "signup", io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), callback);
    }
}
