/*
 * Decides what happens after the user confirms a chosen outlet on the listing activity. onConfirm
 * runs a chain of checks in order. A missing stored email on an email-required outlet shows the
 * view's error. Verification level 1 opens the upgrade-limits dialog. An outlet above the user's
 * level may show retry. An eGive Cash outlet with missing email opens a restrict-limits dialog
 * that leads to phone update. Otherwise the amount screen starts for the outlet. onDismiss does
 * nothing.
 */
package app.cashout.listing;

import android.content.Intent;

import com.braletix.coinsapp.services.cashout.view.listing.CashOutListingActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;

import androidx.fragment.app.FragmentTransaction;

import app.mobile.core.account.AppSession;
import app.cashout.outlets.OutletGroup;
import app.limits.dialog.RestrictLimitsDialog;
import app.limits.dialog.UpgradeLimitsDialog;
import app.model.outlet.Outlet;
import app.verification.dialogs.ResultPromptDialog;

public class CashOutListingSelectionHandler implements ResultPromptDialog.ResultPromptListener {
    public final CashOutListingActivity activity;
    public final Outlet outlet;

    public CashOutListingSelectionHandler(CashOutListingActivity activity, Outlet outlet) {
        this.activity = activity;
        this.outlet = outlet;
    }

    @Override
    public void onConfirm() {
        // Stored email counts as missing when it is null, the literal text "null" in any case, or
        // blank after trimming. The getter is called up to three times.
        if (outlet.emailRequired && (AppSession.getInstance().getStoredEmail(activity) == null || AppSession.getInstance().getStoredEmail(activity).equalsIgnoreCase("null") || AppSession.getInstance().getStoredEmail(activity).trim().isEmpty())) {
            //need to add email
            activity.viewUi.showError();
            return;
        }

        // Level 1 users always get the upgrade dialog, before the outlet's own level is compared.
        if (AppSession.getInstance().getVerificationLevel(activity) == 1) {
            UpgradeLimitsDialog dialog = UpgradeLimitsDialog.newInstanceDefault();
            FragmentTransaction fragmentManager = activity.getSupportFragmentManager().beginTransaction();
            fragmentManager.add(dialog, "upgrade-limits-fragment");
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved.
            fragmentManager.commitAllowingStateLoss();
        } else {
            // Reached only at levels other than 1. An outlet above the user's level shows retry
            // only when its level is above 1. For example, outlet level 1 against user level 0
            // ends here with no action.
            if (outlet.verificationLevel > AppSession.getInstance().getVerificationLevel(activity)) {
                if (outlet.verificationLevel > 1)
                    activity.viewUi.showRetry();
            } else if (CashOutListingActivity.isEgiveCashOutlet(activity, outlet) && activity.isEmailMissing()) {

                RestrictLimitsDialog dialog = RestrictLimitsDialog.newInstance(RestrictLimitsDialog.OLD_L1_MOBILE_EGC_LIMIT);
                dialog.setVerifyCallback(new RestrictLimitsDialog.VerifyCallback() {
                    @Override
                    public void onVerified() {
                        Intent intent = new Intent(activity, UpdatePhoneActivity.class);
                        intent.putExtra("EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN", true);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        activity.startActivity(intent);
                    }
                });

                FragmentTransaction fragmentManager = activity.getSupportFragmentManager().beginTransaction();
                fragmentManager.add(dialog, "restrict-upgrade-limits-fragment");
                fragmentManager.commitAllowingStateLoss();
            } else {
                Outlet selectedOutlet = outlet;
                int modeCashOut = activity.mode;
                // The single outlet is wrapped in a new one-item group because the amount screen
                // takes an outlet_group extra. The favourite and national QR flags are both passed
                // as false.
                OutletGroup outletGroup = new OutletGroup(selectedOutlet);
                CashOutListingActivity context = activity;
                boolean isFavorite = false;
                boolean isNationalQr = false;
                Intent intent = new Intent(context, CashOutAmountActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("mode", modeCashOut);
                intent.putExtra("outlet_group", outletGroup);
                intent.putExtra("isFavorite", isFavorite);
                intent.putExtra("isNationalQr", isNationalQr);
                // Request code 1 identifies this launch when the activity receives the result.
                activity.startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onDismiss() {

    }
}
