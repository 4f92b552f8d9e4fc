/*
 * Observer that BaseRequest attaches to each request's stream, turning RxJava events into calls on
 * the request and its ResultCallback. onSubscribe swaps in the new subscription, cancelling any
 * earlier one the request held; each value goes through the request's emitSuccess, and completion
 * disposes the subscription. Errors are sorted by type. HTTP failures are logged, parsed into an
 * ApiErrorResponse carrying the status code, and passed to the request's emitError so subclasses
 * can react. Timeouts, other I/O failures and anything else go straight to the callback as
 * ErrorResults with a category code.
 */
package app.base.task;

import android.text.TextUtils;

import app.auth.ApiErrorResponse;
import app.logging.CrashlyticsLogger;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

import retrofit2.Response;

import retrofit2.HttpException;

public class ErrorHandlingObserver implements Observer {

    public final BaseRequest parent;
    public final ResultCallback callback;

    public ErrorHandlingObserver(BaseRequest parent, ResultCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Cancels an earlier subscription still held by the request, so the request tracks only
        // its latest subscription.
        parent.dispose();
        parent.disposable = d;
    }

    @Override
    public void onNext(Object o) {
        parent.emitSuccess(o, this.callback);
    }

    @Override
    public void onError(Throwable throwable) {

        // Fallback message for the socket and unknown branches when the throwable has no message
        // of its own.
        String errorMessage = "Please try again.";

        if (!TextUtils.isEmpty(throwable.getMessage())) {
            errorMessage = throwable.getMessage();
        }

        try {
            if (throwable instanceof HttpException) {
                Response errorBody = ((HttpException) throwable).response();

                String apiUrl = errorBody.raw().request().url().toString();
                String responseBody = errorBody.errorBody().string();
                int apiStatusCode = errorBody.raw().code();

                // Newlines are stripped before the body is logged and parsed.
                responseBody = responseBody.replace("\n", "");

                CrashlyticsLogger.Companion.log(
                        responseBody,
                        "http",
                        new kotlin.Pair("url", apiUrl),
                        new kotlin.Pair("code", apiStatusCode)
                );

                ApiErrorResponse errorResponse = parent.buildErrorResponse(responseBody);

                // The status code is set after parsing, so emitError overrides can branch on it,
                // for example on 403 or 422 in TfaRequest.
                errorResponse.statusCode = ((HttpException) throwable).code();

                parent.emitError(errorResponse, this.callback);
            } else if (throwable instanceof ErrorResponseException) {
                // here the url and code come directly from the exception
                String apiUrl = ((ErrorResponseException) throwable).getUrl();
                int apiStatusCode = ((ErrorResponseException) throwable).getStatusCode();
                String responseBody = throwable.getMessage();

                CrashlyticsLogger.Companion.log(
                        responseBody,
                        "http",
                        new kotlin.Pair("url", apiUrl),
                        new kotlin.Pair("code", apiStatusCode)
                );

                ApiErrorResponse errorResponse = parent.buildErrorResponse(throwable.getMessage());

                errorResponse.statusCode = ((ErrorResponseException) throwable).getStatusCode();

                parent.emitError(errorResponse, this.callback);
            } else if (throwable instanceof SocketTimeoutException) {
                this.callback.onError(new Result.ErrorResult("socket", errorMessage));
            } else if (throwable instanceof IOException) {
                this.callback.onError(new Result.ErrorResult("network", "Not connected to internet"));
            } else {
                // Unrecognised throwables are wrapped so the generic catch below logs them and
                // reports an "unknown" error.
                throw new Exception(throwable);
            }
        } catch (JSONException e) {
            // An unparseable error body becomes a plain http error with the generic message.
            this.callback.onError(new Result.ErrorResult("http", "Please try again."));
        } catch (Exception ex) {
            CrashlyticsLogger.Companion.logException(ex);
            this.callback.onError(new Result.ErrorResult("unknown", errorMessage));
        }
    }

    @Override
    public void onComplete() {
        parent.dispose();
    }

}
