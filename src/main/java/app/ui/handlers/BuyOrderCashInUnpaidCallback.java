package app.ui.handlers;

import android.app.Activity;
import android.os.Bundle;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import app.auth.ApiErrorResponse;
import app.auth.AppConfig;
import fingerprint.cookie.ErrorLogger;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.cashout.sources.OrderModel;
import f.h.a0.m_2;
import f.r.a.b_2;
import f.r.a.t_2;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Result of sending a cash-in order that is not yet paid. It refreshes the order, shows view state
 * 2 and logs analytics events.
 */
public class BuyOrderCashInUnpaidCallback implements ResultCallback<OrderModel> {
  public final BuyOrderSentActivity activity;

  public BuyOrderCashInUnpaidCallback(BuyOrderSentActivity activity) {
    this.activity = activity;
  }

  @Override public void onSuccess(Result2.SuccessResult<OrderModel> result) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }

    // Server fields are copied into the shared order first, because the events and the amount
    // binding below read them.
    result.value.copyToRecord(activity.buyOrder);
    activity.setResult(Activity.RESULT_OK);
    activity.setupContentView(2);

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
    tracker.a("Cash In Order Sent Not Paid", trackParams, null);

    // Buy order details for analytics.
    Bundle bundle = new Bundle();
    bundle.putString("Amount", activity.buyOrder.settlement);
    bundle.putString("Currency", activity.buyOrder.orderId);
    bundle.putString("Outlet ID", activity.buyOrder.outlet.categoryId);

    m_2 client = m_2.b(activity);
    client.a.a("Buy Order Created", bundle);

    // Checkout and purchase events.

    Bundle fbParams = new Bundle();
    fbParams.putString("fb_content_type", "buy_order");
    fbParams.putString("fb_content_id", activity.buyOrder.outlet.categoryId);
    fbParams.putString("fb_num_items", "1");
    fbParams.putString("fb_currency", activity.buyOrder.orderId);

    double orderAmount = Double.parseDouble(activity.buyOrder.settlement);
    client.a.a("fb_mobile_initiated_checkout", orderAmount, fbParams);

    // Currency.getInstance rejects codes that are not ISO 4217. That failure is only logged, so
    // the amounts below are still bound.
    try {
      BigDecimal bigDecimal = new BigDecimal(activity.buyOrder.settlement);
      Currency orderCurrency = Currency.getInstance(activity.buyOrder.orderId);
      client.a.a(bigDecimal, orderCurrency, fbParams);
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }

    // The amounts are bound last, after the order record has been updated.
    activity.bindOrderAmounts();
  }

  @Override public void onError(Result2.ErrorResult error) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
    // The response is null when the error has no API body, and then the generic error dialog is
    // shown.
    ApiErrorResponse response = error.response;
    // Verification fields take precedence over the activity limit, and any other error gets the
    // generic dialog.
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
