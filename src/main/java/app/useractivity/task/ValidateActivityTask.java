/*
 * Wraps the activity validation call so it yields true once the POST completes; a failure arrives
 * as an error, so false is never emitted.
 */
package app.useractivity.task;

import app.base.task.BaseRequest;
import app.useractivity.api.ValidateActivityApi;

import io.reactivex.Observable;

import java.util.Map;

public class ValidateActivityTask extends BaseRequest<Boolean> {

    public final ValidateActivityApi api;

    /**
     * Sent as the request body and read when createObservable is called, so it must be set first.
     */
    public Map<String, String> params;

    public ValidateActivityTask(ValidateActivityApi api) {
        this.api = api;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return api.validateActivity(params)
                .andThen(Observable.just(true));
    }
}
