/*
 * Runs AddressVerification.fetchStatus with the stored Context inside fromCallable, so the call
 * happens on subscription and its string is emitted once; a thrown exception becomes the stream's
 * error.
 */
package app.auth.tasks;

import android.content.Context;

import app.account.AddressVerification;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class TextLoaderTask extends BaseRequest<String> {

    public final Context context;
    public final AddressVerification provider;


    public TextLoaderTask(Context context, AddressVerification provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public Observable<String> createObservable() {
        return Observable.fromCallable(() -> {
            return provider.fetchStatus(this.context);
        });
    }
}
