/*
 * Runs the coin registry's loadCoins with the stored Context and emits its Boolean result.
 * fromCallable defers the work until subscription, and an exception from loadCoins arrives as an
 * error.
 */
package app.wallet.account;

import android.content.Context;

import app.account.CoinRegistry;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class DeviceCapabilityUseCase extends BaseRequest<Boolean> {

    public final Context context;

    public DeviceCapabilityUseCase(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable((Callable<Boolean>) () -> CoinRegistry.getInstance().loadCoins(context));
    }
}
