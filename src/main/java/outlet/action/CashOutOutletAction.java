/*
 * Handles confirmation of a cash-out beneficiary by checking session and beneficiary requirements
 * in a fixed order and opening the first matching prompt or screen. A session at verification
 * level 1 always gets the upgrade dialog first. Later checks cover the beneficiary's level, a
 * missing email, and a missing phone in the activity's eGiveCash case. The amount screen opens
 * only when every check passes. Dismissal does nothing.
 */
package outlet.action;

import android.content.Intent;

import androidx.fragment.app.FragmentTransaction;

import app.mobile.core.account.AppSession;
import app.cashout.outlets.OutletGroup;
import app.limits.dialog.RestrictLimitsDialog;
import app.limits.dialog.UpgradeLimitsDialog;
import app.model.outlet.Outlet;
import app.verification.dialogs.ResultPromptDialog;

import com.braletix.coinsapp.services.cashin.listing.controller.OutletListActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;

public class CashOutOutletAction implements ResultPromptDialog.ResultPromptListener {
    public final OutletListActivity activity;

    public final Outlet beneficiary;

    public final OutletGroup outlet;

    public CashOutOutletAction(OutletListActivity activity, Outlet beneficiary, OutletGroup outlet) {
        this.activity = activity;
        this.beneficiary = beneficiary;
        this.outlet = outlet;
    }

    @Override
    public void onConfirm() {
        // Reads the session's verificationLevel field directly, while the next check calls
        // getVerificationLevel(activity).
        boolean verificationRequired =
                AppSession.getInstance().verificationLevel == 1;

        if (verificationRequired) {
            UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstanceDefault();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(0, fragment, "upgrade-limits-fragment");
            transaction.commit();
        } else if (beneficiary.verificationLevel > AppSession.getInstance().getVerificationLevel(activity) && beneficiary.verificationLevel > 1) {
            activity.listView.showLimit(beneficiary.verificationLevel);
        } else if (beneficiary.emailRequired && ((AppSession.getInstance().getStoredEmail(activity) == null) || (AppSession.getInstance().getStoredEmail(activity).equalsIgnoreCase("null")) || (AppSession.getInstance().getStoredEmail(activity).trim().isEmpty()))) {
            activity.listView.showEmpty();
        } else if (activity.isEgiveCash(beneficiary) && activity.isPhoneEmpty()) {
            RestrictLimitsDialog fragment = RestrictLimitsDialog.newInstance(RestrictLimitsDialog.OLD_L1_MOBILE_EGC_LIMIT);
            // Confirming the restriction dialog sends the user into the activity's phone update
            // flow.
            fragment.setVerifyCallback(new RestrictLimitsDialog.VerifyCallback() {
                @Override
                public void onVerified() {
                    activity.openUpdatePhone();
                }
            });
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(0, fragment, "restrict-upgrade-limits-fragment");
            transaction.commit();
        } else {
            // The amount screen receives the whole group rather than the beneficiary, with mode 0
            // and both the favorite and national QR flags off.
            Intent intent = new Intent(activity, CashOutAmountActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("mode", 0);
            intent.putExtra("outlet_group", outlet);
            intent.putExtra("isFavorite", false);
            intent.putExtra("isNationalQr", false);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onDismiss() {
        // do nothing
    }
}
