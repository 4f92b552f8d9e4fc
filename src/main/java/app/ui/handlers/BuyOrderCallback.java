package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.sources.OrderModel;
import com.braletix.coinsapp.views.BuyOrderSentActivity;

/**
 * Copies the returned order into the activity's buy order, then replaces the loading view with the
 * instructions. On error the loading view is hidden and a message is shown.
 */
public class BuyOrderCallback implements ResultCallback<OrderModel> {

    public final BuyOrderSentActivity activity;

    public BuyOrderCallback(BuyOrderSentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<OrderModel> result) {
        OrderModel orderModel = result.value;
        orderModel.copyToEntity(activity.buyOrder);
        activity.loadingInstructionView.setVisibility(View.GONE);
        // An amount counts as present only if it is non-empty, not blank, and not the literal text
        // "null".
        if (!TextUtils.isEmpty(orderModel.transactionCode) && !orderModel.transactionCode.trim().equals("") && !orderModel.transactionCode.equals("null")) {
            activity.buyOrder.instructions = "Please pay at any Mlhuillier branch and show the transaction code \"" + activity.buyOrder.transactionCode + "\"";
        }
        // Renders the buy order's instructions as HTML, with the transaction code once it is there.
        activity.instructionsView.loadDataWithBaseURL("", activity.buyOrder.instructions, "text/html", "UTF-8", "");
        activity.instructionsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        activity.loadingInstructionView.setVisibility(View.GONE);
        Toast.makeText(activity, "Could not load the order instructions", Toast.LENGTH_LONG).show();
    }
}
