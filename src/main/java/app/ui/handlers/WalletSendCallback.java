/*
 * Handles the outlet resolved from a scanned code on WalletSendActivity, after closing the
 * progress dialog. An outlet whose lowercased id is in WalletConfig.knownSchemes goes to the
 * activity's send flow with its account-number field and amount. Any other outlet is handled as a
 * national QR payment: for PBTC, a pending phone change or a missing wallet id shows a blocking
 * dialog instead; otherwise CashOutAmountActivity opens with a one-outlet group.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.WalletSendActivity;

import app.account.ChangeRequest;
import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.limits.dialog.UpgradeLimitsDialog;
import app.model.outlet.Outlet;
import app.verification.dialogs.MobileUpdateOngoingDialog;
import app.wallet.config.WalletConfig;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class WalletSendCallback implements ResultCallback<Outlet> {

    public final WalletSendActivity activity;
    public final ProgressDialog progressDialog;

    public WalletSendCallback(WalletSendActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Outlet> successResult) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
        Outlet outlet = successResult.value;
        // May be null. The first branch passes it on as it is, but the last branch adds it to the
        // intent only when present.
        String amount = outlet.getFieldValue("transaction_amount");
        if (Arrays.asList(WalletConfig.knownSchemes).contains(outlet.id.toLowerCase())) {
            String htmlAddress = outlet.getFieldValue("bank_account_number");
            activity.openSendBitcoin(htmlAddress, false, true, amount);

        } else {
            ChangeRequest changeRequest = AppSession.getInstance().getPendingChangeRequest(activity.getApplication());
            // Order matters here: a pending phone change is checked before the missing wallet id,
            // so a user with both sees only the mobile-update dialog. Both checks apply only when
            // the currency is PBTC.
            if (activity.currency.equals("PBTC") && changeRequest != null && changeRequest.type.equals("phone")) {
                // The notice embeds the change's scheduled time, formatted as month name, day and
                // 12-hour time with AM/PM using the default locale.
                String notice = activity.getString(
                        R.string.national_qr_pending_mobile_update,
                        new SimpleDateFormat("MMMM d h:mma").format(changeRequest.scheduledAt)
                );
                MobileUpdateOngoingDialog customDialog = new MobileUpdateOngoingDialog();
                Bundle dialogBundle = new Bundle();
                dialogBundle.putString("header-text", notice);
                customDialog.setArguments(dialogBundle);
                // This listener only records an analytics event when the dialog is dismissed; it
                // starts no navigation.
                customDialog.setListener(new MobileUpdateOngoingDialog.UpdateOngoingListener() {
                    @Override
                    public void onDismiss() {
                        Analytics tracker = Analytics.with(activity);
                        Properties params = new Properties();
                        params.put("action", "User Clicks Okay");
                        params.put("type", "receive");
                        tracker.track("Coins QR- Mobile Prompt", params, null);
                    }
                });
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(customDialog, "mobile-update-pending");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, but the dialog may then be lost on restore.
                transaction.commitAllowingStateLoss();
            } else if (activity.currency.equals("PBTC") && activity.isWalletIdMissing()) {
                Fragment upgradeLimitsDialog = new UpgradeLimitsDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("UPGRADE_LIMITS_DIALOG_TYPE", 10);
                upgradeLimitsDialog.setArguments(bundle);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(upgradeLimitsDialog, "upgrade-limits-fragment");
                transaction.commitAllowingStateLoss();
            } else {
                // The outlet is marked enabled before being wrapped in its own OutletGroup for the
                // amount screen.
                outlet.enabled = true;
                OutletGroup outletGroup = new OutletGroup(outlet);
                Intent intent = new Intent(activity, CashOutAmountActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                // These extras tell the amount screen it is in mode 0, is not a favorite and is a
                // national QR flow; the session PIN is passed along with them.
                intent.putExtra("mode", 0);
                intent.putExtra("outlet_group", outletGroup);
                intent.putExtra("isFavorite", false);
                intent.putExtra("isNationalQr", true);
                if (amount != null) {
                    intent.putExtra("amountString", amount);
                }
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }

        // With a server response, the server's message is shown; without one, a fixed support
        // message is shown instead.
        String message = errorResult.hasResponse() ? errorResult.getMessage() :
                "We're not able to scan this code. Please contact help@helpdesk.example for support.";

        activity.showToast(message);
    }

}
