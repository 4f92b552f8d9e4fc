/*
 * Solves a reCAPTCHA for a CaptchaRequest and then sends that request again with the token. The
 * constructor starts the enterprise client and keeps its handle, which onCleared closes.
 * Enterprise results and errors enter through handleEnterpriseResult and handleEnterpriseError,
 * and the v2 check through verifyWithGoogleV2; each ends in handleToken or handleError. A token is
 * written onto the request, which is then re-subscribed with its own schedulers and callback. An
 * enterprise error falls back to the v2 check, while a v2 error sets RECAPTCHA_FAILED, all
 * published through the LiveData state inherited from StateViewModel.
 */
package app.auth.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.gms.recaptcha.RecaptchaResultData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

import app.auth2.AuthViewModel.RecaptchaState;
import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.base.task.ResultCallback;
import app.logging.CrashlyticsLogger;
import app.network.request.captcha.CaptchaCallback;
import app.network.request.captcha.CaptchaRequest;
import fingerprint.cookie.ErrorLogger;
import io.reactivex.Scheduler;
import kotlin.Pair;

public abstract class RecaptchaViewModel<T extends Enum<T>> extends StateViewModel<T> {

    /**
     * Null until the enterprise init succeeds, and it stays null if init fails.
     */
    public RecaptchaHandle handle;

    public RecaptchaViewModel(Application application) {
        super(application);

        // Init is asynchronous, so the view model can be used before it finishes; the handle is
        // only set later, in the success listener.
        Recaptcha.getClient(getApplication())
                .init("YOUR_RECAPTCHA_SITE_KEY")
                .addOnSuccessListener(
                        (RecaptchaHandle result) -> {
                            // Hold on to the recaptcha handle so that it can be closed in onCleared.
                            handle = result;
                        })
                .addOnFailureListener(
                        (Exception e) -> {
                            String message = e.getMessage();
                            // An ApiException carries a Play services status code, which is logged
                            // as "code" next to the type tag; other exceptions are logged with the
                            // tag only.
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                int statusCode = apiException.getStatusCode();
                                CrashlyticsLogger.Companion.log(message, "recaptcha",
                                        new Pair<>("code", statusCode),
                                        new Pair<>("type", "google_enterprise"));
                            } else {
                                // A different, unknown type of error occurred.
                                CrashlyticsLogger.Companion.log(message, "recaptcha", new Pair<>("type", "google_enterprise"));
                            }
                        });
    }

    /**
     * Goes straight to the v2 check, so the enterprise path is never tried from here.
     */
    public static void startVerification(RecaptchaViewModel recaptchaViewModel, CaptchaRequest params) {
        recaptchaViewModel.verifyWithGoogleV2(params);
    }

    public void onRecaptchaFailed() {
        // Publishes the failed status with a null detail and a fixed message for the screen to
        // show.
        setState(new AuthState<>((Enum<T>) RecaptchaStatus.RECAPTCHA_FAILED, null, "Recaptcha failed."));
    }

    @Override
    public void onCleared() {
        // The handle is null if init failed or has not finished, and in that case there is nothing
        // to close.
        if (handle != null) {
            Recaptcha.getClient(getApplication()).close(handle);
        }
    }

    public void handleEnterpriseResult(final CaptchaRequest params, RecaptchaResultData response) {
        // Tags the token "google_enterprise", so handleToken does not raise retryCount for it.
        handleToken(response.getTokenResult(), "google_enterprise", params);
    }

    public void handleEnterpriseError(final CaptchaRequest params, Exception e) {
        // The enterprise tag makes handleError log the error and fall back to the v2 check.
        handleError("google_enterprise", params, e);
    }

    /**
     * These are the statuses this class publishes; each is cast to the subclass's enum type T
     * before it is passed to setState.
     */
    public enum RecaptchaStatus {
        RECAPTCHA_LOADING,
        RECAPTCHA_SUCCESS,
        RECAPTCHA_NOT_INITIALIZED,
        RECAPTCHA_FAILED
    }

    public final void verifyWithGoogleV2(final CaptchaRequest params) {
        // LOADING is published before the asynchronous check starts, so the screen can show
        // progress while it runs.
        setState(new AuthState<>((Enum<T>) RecaptchaStatus.RECAPTCHA_LOADING));
        SafetyNet.getClient(getApplication())
                .verifyWithRecaptcha("YOUR_SAFETYNET_SITE_KEY")
                .addOnSuccessListener((SafetyNetApi.RecaptchaTokenResponse response) -> {
                    handleToken(response.getTokenResult(), "google_v2", params);
                })
                .addOnFailureListener((Exception e) -> {
                    handleError("google_v2", params, e);
                });
    }

    /**
     * Validates the token, publishes SUCCESS, stamps the token and its type onto the request, and
     * then re-subscribes the request so it is sent again with the token.
     */
    public final void handleToken(String token, String type, final CaptchaRequest params) {
        // A null or empty token counts as an error; with the enterprise tag, this still leads to
        // the v2 fallback.
        if (TextUtils.isEmpty(token)) {
            handleError(type, params, new Exception("Empty token"));
            return;
        }

        setState(new AuthState<>((Enum<T>) RecaptchaStatus.RECAPTCHA_SUCCESS));

        // The token and type are written onto the request itself, so the resend below carries
        // them.
        params.captchaToken = token;
        params.captchaType = type;

        // Only v2 tokens count as a retry. For example, retryCount 0 becomes 1 after a v2 token
        // but stays 0 after an enterprise token; runUseCase resets it to 0.
        boolean shouldCallAgain = !TextUtils.isEmpty(type) && type.equals("google_v2");
        if (shouldCallAgain) params.retryCount++;

        // The resend needs all three values stored on the request. If any of them is null, the
        // request is not sent again, and its callback, if there is one, receives an error instead.
        if (params.subscribeScheduler != null
                && params.observeScheduler != null
                && params.callback != null) {
            params.subscribe(params.subscribeScheduler, params.observeScheduler, params.callback);
        } else {
            ErrorLogger.log(new Exception(String.format("RecaptchaBaseUseCase retry params error.")));
            if (params.callback != null) {
                params.callback.onError(new ErrorResult("recaptcha", "Retry params error."));
            }
        }
    }

    public final void handleError(String type, final CaptchaRequest params, Exception e) {
        String message = e.getMessage();
        // type must be non-null, because equals is called on it.
        if (type.equals("google_enterprise")) {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                int statusCode = apiException.getStatusCode();
                CrashlyticsLogger.Companion.log(message, "recaptcha",
                        new Pair<>("code", statusCode),
                        new Pair<>("type", type));
            } else {
                // A different, unknown type of error occurred.
                CrashlyticsLogger.Companion.log(message, "recaptcha", new Pair<>("type", type));
            }
            // This is the fallback: an enterprise failure retries with the v2 check. A v2 failure
            // takes the else branch, so it cannot loop back here.
            verifyWithGoogleV2(params);
        } else {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                int statusCode = apiException.getStatusCode();
                CrashlyticsLogger.Companion.log(message, "recaptcha",
                        new Pair<>("code", statusCode),
                        new Pair<>("type", type));
                apiException.getStatusCode();
                onRecaptchaFailed();
            } else {
                // A different, unknown type of error occurred.
                CrashlyticsLogger.Companion.log(message, "recaptcha", new Pair<>("type", type));
                onRecaptchaFailed();
            }
        }
    }

    /**
     * Starts a fresh request with retryCount reset to 0 and subscribes it with a Callback that
     * carries this view model, the request and appVersion.
     */
    public void runUseCase(final CaptchaRequest params,
                           String appVersion,
                           Scheduler subscribeScheduler,
                           Scheduler observeScheduler,
                           final ResultCallback callback) {
        params.retryCount = 0;

        params.subscribe(subscribeScheduler, observeScheduler, createCallback(callback, appVersion, params));
    }

    /**
     * Wraps a plain ResultCallback in a Callback that holds this view model and the request,
     * passing appVersion as its action. Success and error are forwarded unchanged.
     */
    public CaptchaCallback createCallback(final ResultCallback callback, String appVersion, final CaptchaRequest params) {
        return new Callback(this, appVersion, params) {
            @Override
            public void onSuccess(SuccessResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ErrorResult error) {
                callback.onError(error);
            }
        };
    }

    /**
     * The callback a CaptchaRequest reports to: it carries the view model, the reCAPTCHA action
     * ("login", "signup") and the request, so that a captcha error can be solved and the request
     * sent again.
     */
    public abstract static class Callback<R> implements CaptchaCallback<R> {
        public final RecaptchaViewModel viewModel;
        public final String action;
        public final CaptchaRequest request;

        public Callback(RecaptchaViewModel viewModel, String action, CaptchaRequest request) {
            this.viewModel = viewModel;
            this.action = action;
            this.request = request;
        }
    }
}
