/*
 * Handles the reply to the mark-as-paid request that MarkAsPaidDialog sends. Both outcomes first
 * close the dialog's progress spinner. A true result with a listener set logs a "Cash In Mark as
 * Paid" event, switches BuyOrderSentActivity to its paid layout, fills the amount, status and fee
 * labels, and closes the dialog. A false result or an error opens the dialog's error alert
 * instead.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import wallet.util.WalletUtils;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppUtils;
import app.auth.AppConfig;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MarkAsPaidCallback implements ResultCallback<Boolean> {
    public final MarkAsPaidDialog dialog;

    public MarkAsPaidCallback(MarkAsPaidDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
            dialog.progressDialog.dismiss();
        }

        // With a true result but no listener, only the spinner closes and the dialog stays open.
        if (result.value) {
            if (dialog.listener != null) {
                // The cast requires the dialog's listener to be a PaidListener; any other
                // MarkAsPaidListener throws ClassCastException. listener.owner.activity is the
                // screen being updated.
                BuyOrderSentActivity.MarkAsPaidClickListener.PaidListener listener =
                        (BuyOrderSentActivity.MarkAsPaidClickListener.PaidListener) dialog.listener;

                Analytics analytics = Analytics.with(listener.owner.activity);
                Properties params = new Properties();

                String region = AppConfig.getInstance().getCountryCode(listener.owner.activity);
                params.put("region", region);

                String outletType = listener.owner.activity.buyOrder.paymentMethodInfo.categoryId;
                params.put("outlet_type", outletType);

                String outletId = listener.owner.activity.buyOrder.paymentMethodInfo.id;
                params.put("outlet_id", outletId);

                String currencyCode = listener.owner.activity.buyOrder.currency;
                params.put("currency", currencyCode);

                String currencyAmount = listener.owner.activity.buyOrder.currencyAmount;
                params.put("amount", currencyAmount);

                String buyOrderId = listener.owner.activity.buyOrder.orderId;
                params.put("buy_order_id", buyOrderId);

                analytics.track("Cash In Mark as Paid", params, null);

                listener.owner.activity.setupContentView(3);

                listener.owner.activity.markAsPaidButton.setVisibility(View.GONE);

                // With setMinimumFractionDigits(2), amounts always show two decimals: 1500 prints
                // as "1,500.00". Values are rounded HALF_UP first, so 12.345 prints as "12.35".
                // Because the pattern has no forced integer digit, 0.5 prints as ".50".
                DecimalFormat phpFormat = new DecimalFormat("#,###,###.##");
                phpFormat.setMinimumFractionDigits(2);

                // For "PBTC" orders the amount line shows the payment method's fixedFee in pesos.
                // Other orders show btcAmount as stored. orderType must be non-null.
                if (listener.owner.activity.buyOrder.orderType.equals("PBTC")) {
                    listener.owner.activity.btcAmountText.setText("₱ " +
                            phpFormat.format(listener.owner.activity.buyOrder
                                    .paymentMethodInfo
                                    .fixedFee
                                    .setScale(2, RoundingMode.HALF_UP)
                            )
                    );
                }
                else {
                    listener.owner.activity.btcAmountText.setText("BTC " + listener.owner.activity.buyOrder.btcAmount);
                }

                // An exception while filling the labels is reported and printed, and then the
                // dialog is still dismissed. Labels set before the failure keep their new text.
                try {
                    // Underscores become spaces before formatLabel, so "waiting_for_payment" is
                    // passed in as "waiting for payment".
                    listener.owner.activity.statusText.setText(AppUtils.formatLabel(listener.owner.activity.buyOrder.getPaymentStatusText().replace("_", " ")));
                    listener.owner.activity.totalText.setText(listener.owner.activity.getPaymentDueText());
                    listener.owner.activity.subTotalText.setText("₱ " + phpFormat.format(listener.owner.activity.buyOrder.paymentMethodInfo.fixedFee.setScale(2, RoundingMode.HALF_UP)));
                    listener.owner.activity.feeText.setText("₱ " + phpFormat.format(listener.owner.activity.buyOrder.paymentMethodInfo.minFee.setScale(2, RoundingMode.HALF_UP)));
                    listener.owner.activity.coinsFeeText.setText("₱ " + phpFormat.format(listener.owner.activity.buyOrder.paymentMethodInfo.maxFee.setScale(2, RoundingMode.HALF_UP)));
                } catch (Exception e) {
                    WalletUtils.reportException(e);
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        }
        else {
            // The message comes from the dialog's buyOrder.errorMessage, not from the result.
            // showError falls back to a generic text when it is null or blank.
            MarkAsPaidDialog.showError(dialog, dialog.buyOrder.errorMessage);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
            dialog.progressDialog.dismiss();
        }
        // The ErrorResult is not read; the same stored errorMessage is shown.
        MarkAsPaidDialog.showError(dialog, dialog.buyOrder.errorMessage);
    }
}
