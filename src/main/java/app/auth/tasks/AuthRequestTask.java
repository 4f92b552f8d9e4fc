package app.auth.tasks;

import android.content.Context;

import app.auth.AuthSession;
import app.base.task.BaseRequest;

import j.e.f_2;

public class AuthRequestTask extends BaseRequest<Boolean> {
    public final AuthSession request;

    public AuthRequestTask(Context context, AuthSession request) {
        this.request = request;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return f_2.a(() -> {
            // A firstName of "1" requests a signup code, and any other value requests an access
            // code. A null firstName throws.
            if (request.firstName.equals("1")) {
                return request.requestSignupCode();
            } else {
                return request.requestAccessCode();
            }
        });
    }
}
