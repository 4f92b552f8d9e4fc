/*
 * Calls logout on the AuthSession with orderId and emits its boolean result. orderId is read when
 * subscribed, so assign it first.
 */
package app.auth.tasks;

import app.auth.AuthSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class RequestActionTask extends BaseRequest<Boolean> {
    public final AuthSession request;
    public String orderId;

    public RequestActionTask(AuthSession request) {
        this.request = request;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() ->
                request.logout(orderId)
        );
    }
}
