/*
 * Emits the result of a signup code request when the session's firstName is "1", and of an access
 * code request for any other value.
 */
package app.auth.tasks;

import android.content.Context;

import app.auth.AuthSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class AuthRequestTask extends BaseRequest<Boolean> {
    public final AuthSession request;

    public AuthRequestTask(Context context, AuthSession request) {
        this.request = request;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            if (request.firstName.equals("1")) {
                return request.requestSignupCode();
            } else {
                return request.requestAccessCode();
            }
        });
    }
}
