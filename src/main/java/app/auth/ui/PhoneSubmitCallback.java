/*
 * Receives the result of the phone check started by SignupView.submitPhone. It clears the loading
 * state and writes the promo description, its color and the view's status from the validator
 * formData.
 */
package app.auth.ui;

import android.text.TextUtils;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import app.base.task.Result;
import app.base.task.ResultCallback;

import java.math.BigDecimal;

public class PhoneSubmitCallback implements ResultCallback<Boolean> {

	public final SignupView view;

	public PhoneSubmitCallback(SignupView view) {
		this.view = view;
	}

	@Override
	public void onSuccess(Result.SuccessResult<Boolean> result) {
		view.binding.setLoading(false);
		if (result.value) {
			view.binding.promoDescText.setText(view.formData.name);
			view.binding.promoDescText.setTextColor(view.context.getResources().getColor(R.color.story_color2));
			view.status = view.formData.category;
			// Balance text is built only for a non-null, nonzero amount, e.g. 5.500 becomes 5.5
			// after stripping trailing zeros, prefixed by the mapped currency code.
			if (view.formData.amount != null && view.formData.amount.compareTo(BigDecimal.ZERO) != 0) {
				view.balanceText = WalletUtils.mapCurrencyCode(view.formData.currency) + " " + view.formData.amount.stripTrailingZeros().toPlainString();
			}
		} else {
			view.binding.promoDescText.setText(view.formData.errorMessage);
			view.binding.promoDescText.setTextColor(view.context.getResources().getColor(R.color.text_red));
			view.status = "invalid";
		}
	}

	@Override
	public void onError(Result.ErrorResult error) {
		view.binding.setLoading(false);
		// The validator's own error message wins when present; the error's message is used only
		// when that one is empty.
		final String message = TextUtils.isEmpty(view.formData.errorMessage) ?
			error.getMessage() : view.formData.errorMessage;
		view.binding.promoDescText.setText(message);
		view.binding.promoDescText.setTextColor(view.context.getResources().getColor(R.color.text_red));
		view.status = "invalid";
	}
}
