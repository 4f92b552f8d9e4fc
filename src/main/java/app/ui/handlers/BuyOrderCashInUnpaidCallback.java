/*
 * Applies the result of a buy-order request to a BuyOrderSentActivity. On success it closes the
 * progress dialog, copies the returned OrderModel into activity.buyOrder, returns RESULT_OK and
 * switches the content view to state 2. It then reports the order to analytics and to the
 * app-events logger, including checkout and purchase events, and finally rebinds the amounts. On
 * error it closes the progress dialog and uses the error response's fields to choose between a
 * verification dialog, a contact-us dialog and a generic error dialog.
 */
package app.ui.handlers;

import android.app.Activity;
import android.os.Bundle;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import app.auth.ApiErrorResponse;
import app.auth.AppConfig;
import fingerprint.cookie.ErrorLogger;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.sources.OrderModel;
import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.util.Currency;

public class BuyOrderCashInUnpaidCallback implements ResultCallback<OrderModel> {
  public final BuyOrderSentActivity activity;

  public BuyOrderCashInUnpaidCallback(BuyOrderSentActivity activity) {
    this.activity = activity;
  }

  @Override public void onSuccess(Result.SuccessResult<OrderModel> result) {
    // The dialog is dismissed only when it exists, the activity is not finishing and the dialog is
    // still showing, so a result that arrives late skips dismissal.
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }

    // The tracking and logging below read activity.buyOrder, so the server's values must be copied
    // in before any of them.
    result.value.copyToEntity(activity.buyOrder);
    // RESULT_OK is delivered to whichever activity started this one once it finishes.
    activity.setResult(Activity.RESULT_OK);
    activity.setupContentView(2);

    Analytics tracker = Analytics.with(activity);
    Properties trackParams = new Properties();
    // Region is the country code from the AppConfig singleton, resolved with the activity as
    // context.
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
    // The analytics event carries six string properties, all read from buyOrder except region.
    tracker.track("Cash In Order Sent Not Paid", trackParams, null);

    // Buy order details for analytics.
    Bundle bundle = new Bundle();
    // The app-events bundle uses its own display-style keys ("Amount", "Outlet ID") rather than
    // the analytics property names.
    bundle.putString("Amount", activity.buyOrder.currencyAmount);
    bundle.putString("Currency", activity.buyOrder.orderId);
    bundle.putString("Outlet ID", activity.buyOrder.paymentMethodInfo.id);

    AppEventsLogger client = AppEventsLogger.newLogger(activity);
    client.logEvent("Buy Order Created", bundle);

    // Checkout and purchase events.

    Bundle fbParams = new Bundle();
    // fb_num_items is always "1", because one event describes a single order.
    fbParams.putString("fb_content_type", "buy_order");
    fbParams.putString("fb_content_id", activity.buyOrder.paymentMethodInfo.categoryId);
    fbParams.putString("fb_num_items", "1");
    fbParams.putString("fb_currency", activity.buyOrder.orderId);

    // This parse sits outside the try below, so a currencyAmount that is not a plain number, such
    // as "1,000", throws here and the later steps, bindOrderAmounts included, do not run; "250.50"
    // parses to 250.5.
    double orderAmount = Double.parseDouble(activity.buyOrder.currencyAmount);
    client.logEvent("fb_mobile_initiated_checkout", orderAmount, fbParams);

    // new BigDecimal rejects a malformed amount and Currency.getInstance rejects a code that is
    // not ISO 4217; the catch logs either failure and lets bindOrderAmounts still run.
    try {
      BigDecimal bigDecimal = new BigDecimal(activity.buyOrder.currencyAmount);
      Currency orderCurrency = Currency.getInstance(activity.buyOrder.orderId);
      client.logPurchase(bigDecimal, orderCurrency, fbParams);
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }

    // Amounts are bound last, after buyOrder holds the server's values.
    activity.bindOrderAmounts();
  }

  @Override public void onError(Result.ErrorResult error) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
    // The verification fields take precedence, so a response that has both a verification field
    // and activity_limit_exceeded shows the verify dialog. A null response always falls through to
    // the generic error dialog.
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
