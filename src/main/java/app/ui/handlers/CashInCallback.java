/*
 * Both outcomes of the cash-in request first dismiss the activity's progress dialog when it is
 * showing and the activity is not finishing. On error, WalletUtils.findAmountError looks up limit
 * details in the response. When those details and a required code are both present, an
 * UpgradeLimitsDialog is built from the requested amount, the limit total and its description, and
 * added to the activity's fragment manager. A null response skips that lookup and goes straight to
 * the bottom alert.
 */
package app.ui.handlers;

import android.view.Gravity;

import com.braletix.coinsapp.views.CashInAmountActivity;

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
 * Handles the cash-in result. A success leads to the order-sent screen; an error whose response
 * gives no limit details shows its message as an alert.
 */
public class CashInCallback implements ResultCallback<Boolean> {
    public final CashInAmountActivity activity;
    /**
     * The amount the user asked to cash in; it is read only on error, to fill the first figure of
     * the limits dialog.
     */
    public final BigDecimal amount;

    public CashInCallback(CashInAmountActivity activity, BigDecimal amount) {
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }

        activity.openOrderSent();
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }

        ApiErrorResponse response = errorResult.response;
        if(response != null) {

            // The limits dialog appears only when the response yields price info and WalletUtils.lastRequiredCode is set.
            // Otherwise the error message is shown as a bottom alert.
            PriceInfo priceInfo = WalletUtils.findAmountError(response);
            if (priceInfo != null && WalletUtils.lastRequiredCode != null) {
                // The pattern groups thousands and always keeps two decimals, so 12345.6 is shown
                // as 12,345.60.
                DecimalFormat formatter = new DecimalFormat("#,###,##0.00");

                // The amount is rounded half-up to two places before formatting, so 1000.005
                // becomes 1000.01.
                BigDecimal decimalAmount = amount.setScale(2, RoundingMode
                        .HALF_UP);

                // WalletUtils.lastRequiredCode maps to a reason: identity gives 1, address gives 4, activity limit gives
                // 7, and any other value gives 3.
                int reason = 3;
                if (WalletUtils.lastRequiredCode.equals("identity_verification_required"))
                    reason = 1;
                else if (WalletUtils.lastRequiredCode.equals("address_verification_required"))
                    reason = 4;
                else if (WalletUtils.lastRequiredCode.equals("activity_limit_exceeded"))
                    reason = 7;

                // Arguments are the reason, the requested amount and the limit total, each
                // followed by priceInfo.currency, and the price info description.
                UpgradeLimitsDialog dialog = UpgradeLimitsDialog.newInstance(reason,formatter
                                .format(decimalAmount) + " " + priceInfo
                                .currency
                        , formatter.format(priceInfo.getTotal()) + " " + priceInfo.currency, priceInfo
                                .description);
                FragmentTransaction fragmentTransaction =
                        activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(dialog, "upgrade-limits-fragment");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where a plain commit would throw.
                fragmentTransaction.commitAllowingStateLoss();
            }
            else {
                AppMsg orderAlert = AppMsg.makeText(activity, errorResult.getMessage(), AppMsg.STYLE_ALERT);
                orderAlert.setLayoutGravity(Gravity.BOTTOM);
                orderAlert.show();
            }
        }
        else{

            // With no response there is nothing to look up limits from, so the error message goes
            // to the same bottom alert.
            AppMsg orderAlert = AppMsg.makeText(activity, errorResult.getMessage(), AppMsg.STYLE_ALERT);
            orderAlert.setLayoutGravity(Gravity.BOTTOM);
            orderAlert.show();
        }
    }
}
