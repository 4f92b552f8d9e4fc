/*
 * Decides whether a conversion of amount can go ahead in ConvertActivity. Both outcomes first
 * close the activity's progress dialog if it is still showing. An error either opens
 * UpgradeLimitsDialog, with the entered amount, the maximum and a verification type, or shows the
 * error message as an alert at the bottom of the screen.
 */
package app.ui.handlers;

import android.view.Gravity;

import com.braletix.coinsapp.views.ConvertActivity;

import app.auth.ApiErrorResponse;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.limits.dialog.UpgradeLimitsDialog;
import app.pricing.PriceInfo;

import wallet.util.WalletUtils;
import androidx.fragment.app.FragmentTransaction;

import com.devspark.appmsg.AppMsg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Success lets the conversion proceed. An error response that yields a PriceInfo and sets WalletUtils.lastRequiredCode
 * opens the upgrade-limits dialog; any other error shows its message instead.
 */
public class UpgradeLimitsCallback implements ResultCallback<Boolean> {
    public final ConvertActivity activity;
    public final BigDecimal amount;

    public UpgradeLimitsCallback(ConvertActivity activity, BigDecimal amount) {
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.performConversion();
    }

    @Override
    public void onError(Result.ErrorResult result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        ApiErrorResponse error = result.response;
        if (error != null) {
            // The dialog needs both a PriceInfo from the response and a non-null static
            // WalletUtils.lastRequiredCode. This code reads lastRequiredCode but never sets it.
            PriceInfo maxPriceInfo = WalletUtils.findAmountError(error);
            if (maxPriceInfo != null && WalletUtils.lastRequiredCode != null) {
                DecimalFormat phpFormat = new DecimalFormat("#,###,##0.00");
                // The amount is rounded HALF_UP to two places before formatting, e.g. 1234.565
                // gives "1,234.57". An amount below 1 keeps its leading zero, as "0.50".
                BigDecimal lbcEnc = amount.setScale(2, RoundingMode.HALF_UP);
                String eText = phpFormat.format(lbcEnc) + " " + maxPriceInfo.currency;
                // The maximum uses the same pattern but is not rounded first, so DecimalFormat's
                // default HALF_EVEN rounding applies to getTotal().
                String mText = phpFormat.format(maxPriceInfo.getTotal()) + " " + maxPriceInfo.currency;
                // The code maps to a type as follows: identity_verification_required gives 2,
                // address_verification_required gives 5, activity_limit_exceeded gives 8, and any
                // other code gives 3.
                int verificationType = 3;
                if (WalletUtils.lastRequiredCode.equals("identity_verification_required")) {
                    verificationType = 2;
                } else if (WalletUtils.lastRequiredCode.equals("address_verification_required")) {
                    verificationType = 5;
                } else if (WalletUtils.lastRequiredCode.equals("activity_limit_exceeded")) {
                    verificationType = 8;
                }
                UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstance(verificationType, eText, mText, maxPriceInfo.description);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where commit would throw. The dialog may then be missing after
                // a restore.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(fragment, "upgrade-limits-fragment");
                transaction.commitAllowingStateLoss();
            } else {
                // Any other rejection shows its message; the conversion does not go ahead.
                AppMsg alert = AppMsg.makeText(activity, result.getMessage(), AppMsg.STYLE_ALERT);
                alert.setLayoutGravity(Gravity.BOTTOM);
                alert.show();
            }
        } else {
            // A null response body takes the same alert path as a rejection without limit info.
            AppMsg alert = AppMsg.makeText(activity, result.getMessage(), AppMsg.STYLE_ALERT);
            alert.setLayoutGravity(Gravity.BOTTOM);
            alert.show();
        }
    }
}
