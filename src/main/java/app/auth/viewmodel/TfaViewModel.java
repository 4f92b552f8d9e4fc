/*
 * Drives a two-factor sign-in step. It reads the allowed methods from the stored token, asks the
 * server to send a code by the chosen method, and submits the code the user enters. Both tasks are
 * configured through their public fields and then subscribed on the io scheduler, with results
 * delivered on the main thread; each callback is wrapped by createCallback. Outcomes are reported
 * through abstract hooks such as onCodeSent, onRetryableError, onAccessCodeError and onFailure,
 * which subclasses implement, and onCleared disposes both tasks.
 */
package app.auth.viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.auth.tasks.ItemRemover;
import app.auth.tasks.TfaSubmitTask;
import app.auth3.TfaTypeParser;
import app.base.stateful.TfaCallback;
import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.base.task.ResultCallback;
import app.base.task.TokenStorage;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;

public abstract class TfaViewModel<T extends Enum<T>> extends StateViewModel<T> {
    public final ItemRemover loginRepository;
    public final TfaSubmitTask tfaRepository;
    public final TokenStorage tokenStore;
    /**
     * Parsed once in the constructor from the token stored at that moment; saving a new token in
     * verifyAccessCode does not re-parse it.
     */
    public final Set<String> authMethods;
    /**
     * Set to true by skipVerification and cleared by completeAuth.
     */
    public boolean tfaSkipped;

    public TfaViewModel(Application application,
                        ItemRemover loginRepository,
                        TfaSubmitTask useCase,
                        TokenStorage tokenStore,
                        TfaTypeParser tfaTypeParser) {
        super(application);
        this.loginRepository = loginRepository;
        this.tfaRepository = useCase;
        this.tokenStore = tokenStore;
        this.authMethods = tfaTypeParser.parseTfaTypes(tokenStore.getToken());
        this.tfaSkipped = false;
    }

    public abstract void showLoading();
    public abstract void onCodeSent(String method);
    public abstract void onAccessCodeVerified();
    public abstract void onAccessCodeError(ErrorResult error);
    public abstract void onFailure(ErrorResult error);
    public abstract void onRetryableError(ErrorResult error);
    public abstract void onAuthSuccess(String code, String redirectUrl);
    public abstract void onVerified(String cookie, String provider, String redirectUrl);
    public abstract void onLoginSuccess(String authMethod, String accessCode, String scope);

    public void onStart() {

    }

    /**
     * The method is written to itemId before subscribing, and onCodeSent reads it back from there,
     * so it reports the method this request used unless itemId changes in the meantime.
     */
    public void requestCode(String method) {
        showLoading();
        loginRepository.itemId = method;
        loginRepository.subscribe(Schedulers.io(),
                AndroidSchedulers.mainThread(),
                createCallback(new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(SuccessResult<Boolean> successResult) {
                        onCodeSent(loginRepository.itemId);
                    }

                    @Override
                    public void onError(ErrorResult error) {
                        if(isTfaError(error)) {
                            onRetryableError(error);
                        } else {
                            onFailure(error);
                        }
                    }
                }));
    }

    /**
     * Returns true only when the error has a response with a non-null fieldName, and that
     * fieldName contains "tfa_type" or the first message contains "invalid". For example,
     * fieldName "code" with the message "invalid code" gives true, while a null fieldName gives
     * false even when the message contains "invalid".
     */
    public final boolean isTfaError(ErrorResult error) {
        if (error.hasResponse()) {
            String field = error.response.fieldName;
            if (field != null && (field.contains("tfa_type") || error.response.getFirstMessage().contains("invalid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of checks is: app_auth if it is enabled; otherwise, if the token lists any
     * methods, email when "email" is among them and sms in every other case; otherwise email when
     * a stored email exists, and sms if not. For example, {"totp"} gives "sms".
     */
    public String getPreferredMethod() {
        if(isAppAuthEnabled()) {
            return "app_auth";
        } else if(!authMethods.isEmpty()) {
            if(authMethods.contains("email")) {
                return "email";
            } else {
                return "sms";
            }
        } else if(!TextUtils.isEmpty(AppSession.getInstance().getStoredEmail(getApplication()))) {
            return "email";
        } else {
            return "sms";
        }
    }

    /**
     * App auth needs no code to be sent, so the screen is moved to code entry straight away.
     */
    public void startAuthentication() {
        if(isAppAuthEnabled()) {
            onCodeSent("app_auth");
        } else {
            requestDefaultCode();
        }
    }

    /**
     * Requires "app_auth" among the token's methods and a stored TF preference other than the
     * string "null". The preference is read lazily into the shared AppSession when its cached
     * value is null or blank, and a missing key reads as "null", which gives false.
     */
    public final boolean isAppAuthEnabled() {
        if (authMethods.contains("app_auth")) {
            AppSession session = AppSession.getInstance();
            Context context = getApplication();
            String authType = session.tfAuthType;
            // Load the stored value lazily when it has not been read yet
            if (authType == null || authType.trim().equals("")) {
                // Writes the preferences and the loaded value into the AppSession singleton, so
                // later calls and other users of the session see them.
                session.preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
                session.tfAuthType = session.preferences.getString("TF", "null");
            }
            String storedType = session.tfAuthType;
            if (storedType != null && !storedType.equals("null")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works the same way as requestCode, but uses getPreferredMethod; when app auth is enabled,
     * this requests "app_auth" from the server.
     */
    public void requestDefaultCode() {
        showLoading();
        loginRepository.itemId = getPreferredMethod();
        loginRepository.subscribe(Schedulers.io(),
                AndroidSchedulers.mainThread(),
                createCallback(new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(SuccessResult<Boolean> successResult) {
                        onCodeSent(loginRepository.itemId);
                    }

                    @Override
                    public void onError(ErrorResult error) {
                        if(isTfaError(error)) {
                            onRetryableError(error);
                        } else {
                            onFailure(error);
                        }
                    }
                }));
    }

    public void skipVerification() {
        // completeAuth clears tfaSkipped, so the flag must be set after this call; the reverse
        // order would leave it false.
        completeAuth(null, null);
        tfaSkipped = true;
    }

    @Override
    public void onCleared() {
        tfaRepository.dispose();
        loginRepository.dispose();
    }

    /**
     * The code and scope are set on the task before subscribing. On success, the returned token
     * replaces the stored one before onAccessCodeVerified runs.
     */
    public void verifyAccessCode(String accessCode, String scope) {
        showLoading();
        tfaRepository.accessCode = accessCode;
        tfaRepository.scope = scope;
        tfaRepository.subscribe(Schedulers.io(),
                AndroidSchedulers.mainThread(),
                createCallback(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(SuccessResult<String> successResult) {
                        String token = successResult.value;
                        tokenStore.saveToken(token);
                        onAccessCodeVerified();
                    }

                    @Override
                    public void onError(ErrorResult error) {
                        if (error.hasResponse()) {
                            String field = error.response.fieldName;
                            // An error naming access_code, or an "invalid" first message, becomes
                            // an access-code error that keeps the original code but carries the
                            // app's standard localized text. Every other error goes to onFailure.
                            if (field != null && (field.contains("access_code") || error.response.getFirstMessage().contains("invalid"))) {
                                onAccessCodeError(new ErrorResult(error.getCode(), getApplication().getString(R.string.tfa_standard_error)));
                                return;
                            }
                        }
                        onFailure(error);
                    }
                }));
    }

    /**
     * Wraps a plain ResultCallback in a Callback that carries this view model, and forwards
     * success and error unchanged.
     */
    public TfaCallback createCallback(final ResultCallback result) {
        return new Callback(this) {
            @Override
            public void onSuccess(SuccessResult success) {
                result.onSuccess(success);
            }

            @Override
            public void onError(ErrorResult errResult) {
                result.onError(errResult);
            }
        };
    }

    /**
     * Forwards both values, in order, to onAuthSuccess; skipVerification passes two nulls.
     */
    public void completeAuth(String cookie, String provider) {
        tfaSkipped = false;
        onAuthSuccess(cookie, provider);
    }

    /**
     * The callback a TfaRequest reports to: it carries the view model, so that a 2FA error can be
     * answered by the view model instead of the wrapped callback.
     */
    public abstract static class Callback<R> implements TfaCallback<R> {
        public final TfaViewModel viewModel;

        public Callback(TfaViewModel viewModel) {
            this.viewModel = viewModel;
        }
    }
}
