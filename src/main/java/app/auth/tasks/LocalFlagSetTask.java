/*
 * Wraps checker.loadComments(context, 1) in an Observable that runs on subscription and emits its
 * Boolean result.
 */
package app.auth.tasks;

import android.content.Context;

import app.base.task.BaseRequest;
import app.story.Story;

import io.reactivex.Observable;

public class LocalFlagSetTask extends BaseRequest<Boolean> {

    public final Context context;
    /**
     * Assigned after construction and read only when the callable runs, so it must be set before
     * subscribing.
     */
    public Story checker;

    public LocalFlagSetTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> checker.loadComments(context, 1));
    }

}
