/*
 * Handles the outlet looked up for a service picked in AllServicesActivity. After closing the
 * loading dialog, it routes by outlet id to one of three places: the denomination picker, the
 * cash-out flow with a red-envelope order, or CashOutAmountActivity with an OutletGroup wrapping
 * the outlet. Errors show their message as an alert.
 */
package app.ui.handlers;

import android.content.Intent;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;
import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;
import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.redenvelope.RedEnvelopeRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.config.AppUtils;

import com.devspark.appmsg.AppMsg;

public class ServiceSelectCallback implements ResultCallback<Outlet> {

    public final AllServicesActivity activity;
    public final String serviceCode;

    public ServiceSelectCallback(AllServicesActivity activity, String serviceCode) {
        this.activity = activity;
        this.serviceCode = serviceCode;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Outlet> result) {
        if(activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        Outlet itemOutlet = result.value;
        // The two listed gaming-pin ids are matched exactly, so any other gaming-pin outlet takes
        // the CashOutAmountActivity path. The outlet is stored through AppUtils before the picker
        // starts.
        if (itemOutlet.id.equals("gaming_pin_steam_wallet_v2") || itemOutlet.id.equals("gaming_pin_garena_shell_v2")) {

            AppUtils.setSelectedOutlet(itemOutlet);
            SelectDenominationActivity.start(activity, "Game Credits", null, itemOutlet, 3);

        } else if (itemOutlet.id.equals("red_envelope")) {

            // The red_envelope outlet builds its order via RedEnvelopeRequest.createRedEnvelope
            // and passes it straight to the cash-out screen.
            app.account.Order redEnvelope = RedEnvelopeRequest.createRedEnvelope(itemOutlet);
            CashOutActivity.startCashOut(activity, "Ang Pao", "fendatia", redEnvelope);

        } else {

            OutletGroup selectedOutletGroup = new OutletGroup(itemOutlet);

            Intent intent = new Intent(activity, CashOutAmountActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("mode", 0);
            intent.putExtra("outlet_group", selectedOutletGroup);
            intent.putExtra("isFavorite", false);
            intent.putExtra("isNationalQr", false);

            // The constructor's serviceCode decides the mode, not the outlet id, and a null
            // serviceCode counts as not autosweep.
            boolean isAutosweep = serviceCode != null && (serviceCode.equals("cashout_travel_autosweep") || serviceCode.equals("bills_payment_bayad_travel_easytrip"));

            // Only the travel services keep the initial mode.
            if (!isAutosweep) {
                // Example: bills_payment_bayad_travel_easytrip keeps mode 0, while null or any
                // other code ends with 3, because this second putExtra overwrites the same key.
                intent.putExtra("mode", 3);
            }

            activity.startActivity(intent);

        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if(activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        AppMsg.makeText(activity, error.getMessage(), AppMsg.STYLE_ALERT).show();
    }
}
