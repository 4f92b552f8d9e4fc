/*
 * Request that polls. After each success it delivers the result and, while shouldRetry returns
 * true, resubscribes after retryDelaySeconds (5 by default) on the schedulers saved by subscribe,
 * so subscribe must run before any emitSuccess. Each new round uses a fresh ErrorHandlingObserver,
 * which cancels the previous subscription.
 */
package app.base.task;

import io.reactivex.Scheduler;

import java.util.concurrent.TimeUnit;

public abstract class RetryableRequest<T> extends BaseRequest<T> {

    public int retryDelaySeconds = 5;

    public Scheduler subscribeScheduler;
    public Scheduler observeScheduler;

    @Override
    public void subscribe(
            final Scheduler subscribeScheduler,
            final Scheduler observeScheduler, final ResultCallback<T> callback
    ) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;

        super.subscribe(subscribeScheduler, observeScheduler, callback);
    }

    @Override
    public void emitSuccess(final T result, final ResultCallback callback) {
        callback.onSuccess(new Result.SuccessResult(result));

        if (shouldRetry()) {
            this.createObservable()
                    .delaySubscription(this.retryDelaySeconds, TimeUnit.SECONDS, subscribeScheduler)
                    .subscribeOn(subscribeScheduler)
                    .observeOn(observeScheduler)
                    .subscribe(new ErrorHandlingObserver(this, callback));
        }
    }

    public abstract boolean shouldRetry();

}
