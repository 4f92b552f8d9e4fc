package app.auth.tasks;

import android.content.Context;

import app.account.AppSession;
import app.base.task.BaseRequest;

import j.e.f_2;

/**
 * Returns whatever loadUserInfo reports for this context. Exceptions are not caught here.
 */
public class SessionCheckTask2 extends BaseRequest<Boolean> {
    public final Context context;

    public SessionCheckTask2(Context context) {
        this.context = context;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return f_2.a(() ->
                AppSession.getInstance().loadUserInfo(context)
                );
    }
}
