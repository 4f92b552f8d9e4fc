package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import app.auth.ApiErrorResponse;
import app.auth.AppConfig;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.cashout.sources.OrderModel;
import f.r.a.b_2;
import f.r.a.t_2;

/**
 * Result of marking a cash-in order as paid. It refreshes the order, shows view state 3 and logs
 * "Cash In Order Sent Paid".
 */
public class BuyOrderPaidCallback implements ResultCallback<OrderModel> {
  public final BuyOrderSentActivity activity;

  public BuyOrderPaidCallback(BuyOrderSentActivity activity) {
    this.activity = activity;
  }

  @Override public void onSuccess(Result2.SuccessResult<OrderModel> result) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }

    result.value.copyToRecord(activity.buyOrder);
    activity.setupContentView(3);
    // The mark-as-paid button is hidden so the order cannot be marked paid a second time from this
    // screen.
    activity.markAsPaidButton.setVisibility(View.GONE);

    b_2 tracker = b_2.b(activity);
    t_2 trackParams = new t_2();
    String region = AppConfig.getInstance().getCountryCode(activity);
    trackParams.b.put("region", region);
    String outletType = activity.buyOrder.outlet.categoryId;
    trackParams.b.put("outlet_type", outletType);
    String outletId = activity.buyOrder.outlet.id;
    trackParams.b.put("outlet_id", outletId);
    String currency = activity.buyOrder.orderId;
    trackParams.b.put("currency", currency);
    String amount = activity.buyOrder.settlement;
    trackParams.b.put("amount", amount);
    String orderId = activity.buyOrder.currencyAmount;
    trackParams.b.put("order_id", orderId);
    tracker.a("Cash In Order Sent Paid", trackParams, null);

    // The amounts are bound last, after the record copy.
    activity.bindOrderAmounts();
  }

  /**
   * Errors are routed like the other order callbacks: verification fields first, then the activity
   * limit, then the generic dialog.
   */
  @Override public void onError(Result2.ErrorResult error) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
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
