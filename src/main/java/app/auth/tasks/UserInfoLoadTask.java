/*
 * When subscribed, loads the user's info through the AppSession singleton with the given context
 * and emits the boolean it returns.
 */
package app.auth.tasks;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class UserInfoLoadTask extends BaseRequest<Boolean> {
    public final Context context;

    public UserInfoLoadTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() ->
                AppSession.getInstance().loadUserInfo(context)
                );
    }
}
