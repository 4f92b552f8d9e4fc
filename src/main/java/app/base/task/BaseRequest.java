/*
 * Template for one RxJava request. Subclasses supply createObservable, and subscribe runs it on
 * the given schedulers. ErrorHandlingObserver then routes each emitted value to emitSuccess and
 * each failure to emitError, and subclasses may override both to intercept results. The current
 * subscription is kept in disposable, so a later subscribe or dispose can cancel it.
 */
package app.base.task;

import android.text.TextUtils;

import app.auth.ApiErrorResponse;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;

public abstract class BaseRequest<T> {

    public Disposable disposable;

    public void subscribe(
            final Scheduler subscribeScheduler,
            final Scheduler observeScheduler, final ResultCallback<T> callback
    ) {
        this.createObservable()
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new ErrorHandlingObserver(this, callback));
    }

    /** The name most callers use for subscribe. */
    public void execute(Scheduler subscribeScheduler, Scheduler observeScheduler, ResultCallback<T> callback) {
        subscribe(subscribeScheduler, observeScheduler, callback);
    }

    public void emitSuccess(final T result, final ResultCallback callback) {
        callback.onSuccess(new Result.SuccessResult(result));
    }

    public void emitError(ApiErrorResponse errorResponse, ResultCallback callback) {
        callback.onError(new Result.ErrorResult("http", errorResponse));
    }

    public abstract Observable<T> createObservable();

    public void dispose() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
    }

    /** The name SplashActivity uses for dispose. */
    public void cancel() {
        dispose();
    }

    /**
     * A non-empty error body is parsed as an ApiErrorResponse. An empty or null body yields a
     * generic connection_error response instead.
     */
    public final ApiErrorResponse buildErrorResponse(String responseBody) throws JSONException {
        if (!TextUtils.isEmpty(responseBody)) {
            return ApiErrorResponse.parse(responseBody);
        }

        return ApiErrorResponse.of("connection_error", "http", "Please try again.");
    }

}
