/*
 * Handles the identity-token result for AccountCheckActivity before its issue report. Both
 * outcomes first close the activity's loading dialog. A failure then shows the error's message as
 * an alert and does not load issues.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.AccountCheckActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

import com.devspark.appmsg.AppMsg;

import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;

/**
 * On success, the returned string becomes the Zendesk JWT identity, and only then are issues
 * loaded with the reason.
 */
public class ZendeskIdentityCallback implements ResultCallback<String> {

    public final AccountCheckActivity activity;
    /**
     * reason is kept from construction and forwarded unchanged to loadIssuesAndReport.
     */
    public final String reason;

    public ZendeskIdentityCallback(AccountCheckActivity activity, String reason) {
        this.activity = activity;
        this.reason = reason;
    }

    @Override
    public void onSuccess(Result.SuccessResult<String> result) {
        // The dismissal is skipped when the dialog is missing or already hidden, or when the
        // activity is finishing.
        if(activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        JwtIdentity jwtUserIdentity = new JwtIdentity(result.value);
        Zendesk.INSTANCE.setIdentity(jwtUserIdentity);

        activity.loadIssuesAndReport(reason);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if(activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        AppMsg.makeText(activity, error.getMessage(), AppMsg.STYLE_ALERT).show();
    }
}
