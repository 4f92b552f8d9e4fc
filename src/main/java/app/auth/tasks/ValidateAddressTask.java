/*
 * Calls Story.postComment with the stored Context and the address field when subscribed and emits
 * its boolean; provider and address are public fields that must be set first.
 */
package app.auth.tasks;

import android.content.Context;

import app.story.Story;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class ValidateAddressTask extends BaseRequest<Boolean> {

    public final Context context;
    public String address;
    public Story provider;

    public ValidateAddressTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            return provider.postComment(this.context, address);
        });
    }
}
