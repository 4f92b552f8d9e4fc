package app.auth.tasks;

import android.content.Context;

import app.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Single;

/**
 * Emits the Boolean from the PBTC wallet's fetchMonitoredAddress. The AppSession instance is read
 * at subscription time.
 */
public class WalletCheckTask extends BaseRequest<Boolean> {

    public final Context context;

    public WalletCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public Single<Boolean> createObservable() {
        return Single.fromCallable(() -> {
            return AppSession.getInstance().getPbtcWallet().fetchMonitoredAddress(this.context);
        });
    }
}
