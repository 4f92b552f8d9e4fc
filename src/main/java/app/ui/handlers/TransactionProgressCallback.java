/*
 * Reports the outcome of a ReportIssueHelper run to the BeepTransactionActivity reached through
 * the ReportIssueHandler owner.
 */
package app.ui.handlers;

import android.widget.Toast;

import com.braletix.coinsapp.views.BeepTransactionActivity;

import helpcenter.issues.report.ReportIssueHelper;

/**
 * Monitors progress of ReportIssueHelper.
 * In case of failure, shows a toast; when finished, dismisses the progress dialog.
 */
public class TransactionProgressCallback implements ReportIssueHelper.ReportIssueCallback {

    public final BeepTransactionActivity.ReportIssueHandler owner;

    public TransactionProgressCallback(BeepTransactionActivity.ReportIssueHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String errorMessage) {
        // The message is shown as given; the progress dialog is left for onFinish to close.
        Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // Dismissal is skipped when there is no dialog, when it is already hidden, or when the
        // activity is finishing.
        if (owner.activity.progressDialog != null && owner.activity.progressDialog.isShowing() && !owner.activity.isFinishing()) {
            owner.activity.progressDialog.dismiss();
        }
    }

}
