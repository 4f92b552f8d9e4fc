/*
 * Applies the result of a buy-order request to a BuyOrderSentActivity by showing the order in
 * content state 0 with its buttons panel and instructions hidden. The returned OrderModel is
 * copied into activity.buyOrder before the view is rebuilt and the amounts are bound, and no
 * analytics are sent. Errors close the progress dialog and go to the verify, contact-us or generic
 * dialog, chosen from the response fields.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import app.auth.ApiErrorResponse;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.sources.OrderModel;

public class BuyOrderFallbackCallback implements ResultCallback<OrderModel> {
  public final BuyOrderSentActivity activity;

  public BuyOrderFallbackCallback(BuyOrderSentActivity activity) {
    this.activity = activity;
  }

  @Override public void onSuccess(Result.SuccessResult<OrderModel> result) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }

    // The view setup and amount binding below must see the server's values, so the copy comes
    // first.
    result.value.copyToEntity(activity.buyOrder);
    activity.setupContentView(0);
    // The two panels are hidden after setupContentView(0), so this state always ends with them
    // gone, whatever that call sets.
    activity.buttonsPanel.setVisibility(View.GONE);
    activity.instructionsView.setVisibility(View.GONE);
    activity.bindOrderAmounts();
  }

  @Override public void onError(Result.ErrorResult error) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
    ApiErrorResponse response = error.response;
    // For example, a response that has address_verification_required leads to the verify dialog,
    // one that has only activity_limit_exceeded leads to contact-us, and a null response leads to
    // the generic error.
    if (response != null && (
        response.hasField("identity_verification_required") || response.hasField(
            "selfie_verification_required") || response.hasField(
            "verification_approval_required") || response.hasField(
            "address_verification_required"))) {
      activity.showVerifyDialog(error.getMessage());
    } else if (response != null && error.response.hasField("activity_limit_exceeded")) {
      activity.showContactUsDialog(error.getMessage());
    } else {
      activity.showErrorDialog(error.getMessage());
    }
  }
}
