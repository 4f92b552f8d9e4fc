/*
 * Wraps SelfieUploader.submitSelfies in an Observable and times the upload with a performance
 * trace.
 */
package app.auth.tasks;

import android.content.Context;

import app.account.SelfieUploader;
import app.base.task.BaseRequest;
import app.perf.PerfTrace;

import io.reactivex.Observable;

public class SelfieUploadTask extends BaseRequest<Boolean> {

    public final PerfTrace loadTimer;
    public final Context context;
    public final SelfieUploader provider;


    public SelfieUploadTask(Context context, SelfieUploader provider) {
        this.context = context;
        this.provider = provider;
        this.loadTimer = PerfTrace.create("SelfieUploadScreen.SelfieLoadTime");
    }

    @Override
    public Observable<Boolean> createObservable() {
        // The timer starts when the Observable is built, not on subscription, and stops only when
        // a result is emitted; an error skips the stop call.
        this.loadTimer.start();
        return Observable
                .fromCallable(() -> provider.submitSelfies(context))
                .map(result -> {
                    this.loadTimer.stop();
                    return result;
                });
    }
}
