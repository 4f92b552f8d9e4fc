/*
 * Handles the result of a CoinsProActivity refresh. Both outcomes first close the activity's
 * progress dialog if it exists, is showing and the activity is not finishing. Success may then
 * reveal the send-funds button, and an error shows its message as an alert.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.CoinsProActivity;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

/**
 * Data refresh callback for CoinsProActivity.
 */
public class CoinsProRefreshCallback
        implements ResultCallback<Boolean> {

    public final CoinsProActivity activity;

    public CoinsProRefreshCallback(CoinsProActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // The button's visibility is set only when the session holds a QR agent key; otherwise it
        // keeps its current state.
        if (AppSession.getInstance().hasQrcodeAgentKey(activity)) {
            // check if user is whitelisted
            boolean canIssueQrPh = AppSession.getInstance().isProWhitelisted(activity);
            activity.sendFundsButton.setVisibility(canIssueQrPh ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        AppMsg.makeText(activity, error.getMessage(), AppMsg.STYLE_ALERT).show();
    }
}
