/*
 * Base for requests that a captcha may challenge. The current captcha type and token go out as
 * X-Captcha-Type and X-Captcha-Token headers. Captcha error codes from the API are turned into a
 * reCAPTCHA check run by the RecaptchaViewModel held in the callback. subscribe also saves the
 * schedulers and callback in fields. Any success, or any error that is not intercepted, clears the
 * captcha state before reaching the callback.
 */
package app.network.request.captcha;

import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaAction;

import app.auth.ApiErrorResponse;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.RecaptchaViewModel;
import app.base.task.BaseRequest;
import app.base.task.ResultCallback;

import io.reactivex.Scheduler;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class CaptchaRequest<T> extends BaseRequest<T> {

    public String captchaType;
    public String captchaToken;
    public int retryCount = 0;

    public Scheduler subscribeScheduler;
    public Scheduler observeScheduler;
    public ResultCallback<T> callback;

    @Override
    public void subscribe(
            final Scheduler subscribeScheduler,
            final Scheduler observeScheduler, final ResultCallback<T> callback
    ) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.callback = callback;

        super.subscribe(subscribeScheduler, observeScheduler, callback);
    }

    /**
     * A header is added only for a non-null value, so a request with no captcha sends neither
     * header.
     */
    public List<NameValuePair> buildHeaders() {
        List<NameValuePair> headers = new LinkedList<>();

        if (this.captchaType != null) {
            headers.add(new BasicNameValuePair("X-Captcha-Type", this.captchaType));
        }

        if (this.captchaToken != null) {
            headers.add(new BasicNameValuePair("X-Captcha-Token", this.captchaToken));
        }

        return headers;
    }

    public final void resetCaptchaState() {
        this.captchaType = null;
        this.captchaToken = null;
        this.retryCount = 0;
    }

    @Override
    public void emitSuccess(final T result, final ResultCallback callback) {
        this.resetCaptchaState();
        super.emitSuccess(result, callback);
    }

    @Override
    public void emitError(ApiErrorResponse response, ResultCallback callback) {
        // Captcha codes are intercepted only for a CaptchaCallback, which is cast to
        // RecaptchaViewModel.Callback, and only while retryCount is 0; resetCaptchaState puts it
        // back to 0.
        if (callback instanceof CaptchaCallback && this.retryCount < 1) {

            // captcha_not_found starts an Enterprise execution for the callback's action. Its
            // result or failure goes to the view model together with the request, and the error is
            // never reported to the callback.
            if (response != null && response.getFirstCode().equals("captcha_not_found")) {
                // Run the reCAPTCHA Enterprise check with the view model's handle
                RecaptchaViewModel.Callback cb = (RecaptchaViewModel.Callback) callback;
                RecaptchaViewModel viewModel = cb.viewModel;
                String action = cb.action;
                CaptchaRequest request = cb.request;

                if (viewModel.handle != null) {
                    viewModel.setState(new AuthState<>(RecaptchaViewModel.RecaptchaStatus.RECAPTCHA_LOADING));
                    Recaptcha.getClient(viewModel.getApplication())
                            .execute(viewModel.handle, new RecaptchaAction(new com.google.android.gms.recaptcha.RecaptchaActionType(action)))
                            .addOnSuccessListener(data -> viewModel.handleEnterpriseResult(request, data))
                            .addOnFailureListener(e -> viewModel.handleEnterpriseError(request, e));

                    return;
                }

                // Without a handle, the failure goes to the view model's handleError under
                // google_enterprise.
                viewModel.handleError("google_enterprise", request, new Exception("handle is null"));

                return;
            }

            // An invalid Enterprise or v2 token restarts verification for the same request instead
            // of reporting an error.
            if (response != null && response.getFirstCode().equals("captcha_google_enterprise_invalid")) {
                RecaptchaViewModel.Callback cb = (RecaptchaViewModel.Callback) callback;

                RecaptchaViewModel.startVerification(cb.viewModel, cb.request);

                return;
            }

            if (response != null && response.getFirstCode().equals("captcha_google_v2_invalid")) {
                RecaptchaViewModel.Callback cb = (RecaptchaViewModel.Callback) callback;

                RecaptchaViewModel.startVerification(cb.viewModel, cb.request);

                return;
            }
        }

        // Captcha state is cleared before every reported error, so the next attempt starts without
        // stale headers.
        this.resetCaptchaState();
        super.emitError(response, callback);
    }

}
