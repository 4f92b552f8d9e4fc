package app.auth.tasks;

import android.content.Context;

import app.account.AddressVerification;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

/**
 * Submits the address verification held in cache and emits submit's result. cache must be set
 * before subscribing; the submission reads it when it runs.
 */
public class CacheResetter extends BaseRequest<Boolean> {

    public final Context context;
    public AddressVerification cache;

    public CacheResetter(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            return cache.submit(this.context);
        });
    }
}
