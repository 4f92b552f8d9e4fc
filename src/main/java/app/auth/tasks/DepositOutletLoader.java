package app.auth.tasks;

import android.content.Context;

import app.auth.HttpClient;
import app.base.task.BaseRequest;
import app.mobile.core.account.AppSession;
import app.model.outlet.FeeSchedule;
import app.model.outlet.Outlet;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Checks that the cash-in (deposit) outlet of the fee schedule is available: loads the payin outlet
 * named by feeSchedule.outletCode into outlet (name and notices), then the schedule's fee tiers.
 * Emits true when both loaded; a missing outlet or a failed load emits false or an error.
 */
public class DepositOutletLoader extends BaseRequest<Boolean> {
    public final Context context;
    public final FeeSchedule feeSchedule;
    public Outlet outlet;

    public DepositOutletLoader(Context context, FeeSchedule feeSchedule) {
        this.context = context;
        this.feeSchedule = feeSchedule;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String response = HttpClient.getText("https://api.exchange.example/v4/payin-outlets/" + feeSchedule.outletCode + "/?region=PH",
                        AppSession.getInstance().getToken(context));
                JSONObject json = new JSONObject(response).optJSONObject("payin-outlet");
                if (json == null) {
                    return false;
                }
                Outlet result = new Outlet();
                result.id = json.optString("id");
                result.name = json.optString("name");
                result.enabled = json.optBoolean("is_enabled", true);
                result.disclaimerNotice = json.optString("disclaimer_notice");
                result.disabledNotice = json.optString("disabled_notice");
                outlet = result;
                return feeSchedule.loadTiers(context);
            }
        });
    }
}
