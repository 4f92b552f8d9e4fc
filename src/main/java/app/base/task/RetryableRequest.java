package app.base.task;

import j.e.i_2;

import java.util.concurrent.TimeUnit;

public abstract class RetryableRequest<T> extends BaseRequest<T> {

    public int retryDelaySeconds = 5;

    public i_2 subscribeScheduler;
    public i_2 observeScheduler;

    @Override
    public void subscribe(
            final i_2 subscribeScheduler,
            final i_2 observeScheduler, final ResultCallback<T> callback
    ) {
        // Kept because emitSuccess subscribes again with the same two schedulers.
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;

        super.subscribe(subscribeScheduler, observeScheduler, callback);
    }

    @Override
    public void emitSuccess(final T result, final ResultCallback callback) {
        callback.onSuccess(new Result.SuccessResult(result));

        // Runs after the callback got this result, so it receives one success per run; a new run
        // starts while shouldRetry() returns true, with retryDelaySeconds passed in seconds.
        if (shouldRetry()) {
            this.createObservable()
                    .a(this.retryDelaySeconds, TimeUnit.SECONDS)
                    .b(subscribeScheduler)
                    .a(observeScheduler)
                    .a(new ErrorHandlingObserver(this, callback));
        }
    }

    public abstract boolean shouldRetry();

}
