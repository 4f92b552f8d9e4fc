/*
 * Reacts to the outcome of a ReportIssueHelper request for a BeepActivity. An error shows the
 * string it receives as a short toast, finishing closes the activity's progress dialog, and
 * success closes the activity only when the constructor flag asked for it.
 */
package app.ui.handlers;

import android.widget.Toast;

import helpcenter.issues.report.ReportIssueHelper;
import com.braletix.coinsapp.views.BeepActivity;

public class BeepDownloadCallback implements ReportIssueHelper.ReportIssueCallback {

    public final BeepActivity activity;
    public final boolean finishOnSuccess;

    public BeepDownloadCallback(BeepActivity activity, boolean finishOnSuccess) {
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    public void onError(String issueId) {
        Toast.makeText(activity, issueId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // The dialog is dismissed only while it is showing and the activity is not already
        // finishing.
        if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess() {
        if (finishOnSuccess) {
            activity.finish();
        }
    }
}
