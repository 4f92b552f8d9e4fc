/*
 * Fills in BuyOrderSentActivity once the order load finishes. On success the returned OrderModel
 * is copied into the activity's buyOrder, and its instructions HTML is shown in a web view. On
 * failure the loading view is hidden and a toast is shown.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.Toast;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.sources.OrderModel;

public class BuyOrderSentCallback implements ResultCallback<OrderModel> {
    public final BuyOrderSentActivity activity;

    public BuyOrderSentCallback(BuyOrderSentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<OrderModel> result) {
        // copyToEntity writes into the existing buyOrder, so the lines below read the updated
        // instructions from it.
        result.value.copyToEntity(activity.buyOrder);
        // 8 is View.GONE and 0 is View.VISIBLE. On error the loading view is hidden and a message is shown.
        activity.loadingInstructionView.setVisibility(View.GONE);
        // The base URL and history URL are empty, and the instructions are rendered as UTF-8 HTML.
        activity.instructionsView.loadDataWithBaseURL("", activity.buyOrder.instructions, "text/html","UTF-8", "");
        activity.instructionsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Result.ErrorResult result) {
        activity.loadingInstructionView.setVisibility(View.GONE);
        Toast.makeText(activity, "Could not load the order instructions", Toast.LENGTH_LONG).show();
    }
}
