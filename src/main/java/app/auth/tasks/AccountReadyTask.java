package app.auth.tasks;

import android.content.Context;

import app.account.AppSession;
import app.account.CoinRegistry;
import app.base.task.BaseRequest;

import j.e.f_2;

/**
 * Runs the three loads in order. Each runs only if the one before returned true, and any false
 * ends with false.
 */
public class AccountReadyTask extends BaseRequest<Boolean> {

    public final Context context;

    public AccountReadyTask(Context context) {
        this.context = context;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return j.e.f_2.a(() -> {
            if (AppSession.getInstance().refreshProfile(context)) {
                if (AppSession.getInstance().loadUserInfo(context)) {
                    return CoinRegistry.getInstance().loadCoins(context);
                }
            }
            return false;
        });
    }

}
