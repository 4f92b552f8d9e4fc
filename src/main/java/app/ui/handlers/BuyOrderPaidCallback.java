/*
 * Applies the result of a request that marks a buy order as paid to a BuyOrderSentActivity. On
 * success it closes the progress dialog, copies the returned OrderModel into activity.buyOrder,
 * switches to content state 3, hides the mark-as-paid button, sends one analytics event and
 * rebinds the amounts. Errors close the progress dialog and show the verify, contact-us or generic
 * dialog, chosen from the response fields.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import app.auth.ApiErrorResponse;
import app.auth.AppConfig;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.sources.OrderModel;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class BuyOrderPaidCallback implements ResultCallback<OrderModel> {
  public final BuyOrderSentActivity activity;

  public BuyOrderPaidCallback(BuyOrderSentActivity activity) {
    this.activity = activity;
  }

  @Override public void onSuccess(Result.SuccessResult<OrderModel> result) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }

    // The tracking below reads buyOrder, so the server's values are copied in first.
    result.value.copyToEntity(activity.buyOrder);
    activity.setupContentView(3);
    // The mark-as-paid button is hidden after setupContentView(3), so it stays hidden whatever
    // that call sets.
    activity.markAsPaidButton.setVisibility(View.GONE);

    // Only the analytics event is sent here; unlike the unpaid path, nothing goes to the
    // app-events logger and no purchase is logged.
    Analytics tracker = Analytics.with(activity);
    Properties trackParams = new Properties();
    String region = AppConfig.getInstance().getCountryCode(activity);
    trackParams.put("region", region);
    String outletType = activity.buyOrder.paymentMethodInfo.categoryId;
    trackParams.put("outlet_type", outletType);
    String outletId = activity.buyOrder.paymentMethodInfo.id;
    trackParams.put("outlet_id", outletId);
    String currency = activity.buyOrder.orderId;
    trackParams.put("currency", currency);
    String amount = activity.buyOrder.currencyAmount;
    trackParams.put("amount", amount);
    String orderId = activity.buyOrder.orderId;
    trackParams.put("order_id", orderId);
    tracker.track("Cash In Order Sent Paid", trackParams, null);

    // Amounts are bound last, after the copy and the tracking.
    activity.bindOrderAmounts();
  }

  @Override public void onError(Result.ErrorResult error) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
    // The verification fields are checked before activity_limit_exceeded, and a null response
    // skips both checks and shows the generic error dialog.
    ApiErrorResponse response = error.response;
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
