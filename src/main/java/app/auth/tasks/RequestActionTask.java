package app.auth.tasks;

import app.auth.AuthSession;
import app.base.task.BaseRequest;

import j.e.f_2;

/**
 * Returns request.logout for orderId. If orderId was never set, null is passed.
 */
public class RequestActionTask extends BaseRequest<Boolean> {
    public final AuthSession request;
    public String orderId;

    public RequestActionTask(AuthSession request) {
        this.request = request;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return f_2.a(() ->
                request.logout(orderId)
        );
    }
}
