package app.wallet.account;

import android.content.Context;

import app.account.CoinRegistry;
import app.base.task.BaseRequest;

import j.e.f_2;

import java.util.concurrent.Callable;

/**
 * Emits the result of loading coins into the CoinRegistry singleton using this context.
 */
public class DeviceCapabilityUseCase extends BaseRequest<Boolean> {

    public final Context context;

    public DeviceCapabilityUseCase(Context context) {
        this.context = context;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return f_2.a((Callable<Boolean>) () -> CoinRegistry.getInstance().loadCoins(context));
    }
}
