/*
 * On subscription it refreshes the profile, then loads user info, then loads coins, each step
 * running only if the one before returned true. It emits the coin-load result, or false as soon as
 * any earlier step fails.
 */
package app.auth.tasks;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.account.CoinRegistry;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class AccountReadyTask extends BaseRequest<Boolean> {

    public final Context context;

    public AccountReadyTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        // fromCallable defers the whole chain until subscription and sends any thrown exception to
        // onError.
        return Observable.fromCallable(() -> {
            if (AppSession.getInstance().refreshProfile(context)) {
                if (AppSession.getInstance().loadUserInfo(context)) {
                    return CoinRegistry.getInstance().loadCoins(context);
                }
            }
            return false;
        });
    }

}
