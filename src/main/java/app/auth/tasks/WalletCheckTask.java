/*
 * Fetches the monitored address through the session's PBTC wallet, looked up from the AppSession
 * singleton at subscription time, and emits the boolean that call returns.
 */
package app.auth.tasks;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class WalletCheckTask extends BaseRequest<Boolean> {

    public final Context context;

    public WalletCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            return AppSession.getInstance().getPbtcWallet().fetchMonitoredAddress(this.context);
        });
    }
}
