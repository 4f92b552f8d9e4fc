/*
 * Applies the result of a promo code check to FacebookSignupActivity's form. Both outcomes end the
 * check, hide the spinner and re-enable the authorize button only if the terms box is ticked. A
 * true result shows the promo name in green and may set a sign-up reward text. A false result or
 * an error shows the request's error message in red and sets the promo status to "invalid".
 */
package app.auth2;

import android.view.View;

import asia.coins.mobile.R;

import com.braletix.coinsapp.auth.FacebookSignupActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

import java.math.BigDecimal;
import wallet.util.WalletUtils;

public class FacebookSignupCallback implements ResultCallback<Boolean> {
    public final FacebookSignupActivity activity;

    public FacebookSignupCallback(FacebookSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        // Ending the check before the result branches means the form becomes usable again on both
        // outcomes.
        activity.validatingPromo = false;
        activity.authorizeButton.setEnabled(activity.agreeCheckBox.isChecked());
        activity.promoProgress.setVisibility(View.GONE);
        if (result.value) {
            activity.promoDescText.setText(activity.promoRequest.name);
            activity.promoDescText.setTextColor(activity.getResources().getColor(R.color.text_green));
            activity.promoDescText.setVisibility(View.VISIBLE);
            activity.promoStatus = activity.promoRequest.category;
            // A null or zero amount leaves signupReward untouched. Otherwise, for example, an
            // amount of 50.00 becomes "50" through stripTrailingZeros and toPlainString, prefixed
            // by the mapped currency code and a space.
            if (activity.promoRequest.amount != null && activity.promoRequest.amount.compareTo(BigDecimal.ZERO) != 0) {
                activity.signupReward = WalletUtils.mapCurrencyCode(activity.promoRequest.currency) + " " + activity.promoRequest.amount.stripTrailingZeros().toPlainString();
            }
        } else {
            activity.promoDescText.setText(activity.promoRequest.errorMessage);
            activity.promoDescText.setTextColor(activity.getResources().getColor(R.color.text_red));
            activity.promoDescText.setVisibility(View.VISIBLE);
            activity.promoStatus = "invalid";
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        activity.validatingPromo = false;
        activity.authorizeButton.setEnabled(activity.agreeCheckBox.isChecked());
        activity.promoProgress.setVisibility(View.GONE);
        activity.promoDescText.setText(activity.promoRequest.errorMessage);
        activity.promoDescText.setTextColor(activity.getResources().getColor(R.color.text_red));
        activity.promoDescText.setVisibility(View.VISIBLE);
        activity.promoStatus = "invalid";
    }
}
