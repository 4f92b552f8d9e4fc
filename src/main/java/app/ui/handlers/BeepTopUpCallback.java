package app.ui.handlers;

import android.widget.Toast;

import com.braletix.coinsapp.views.BeepTopUpActivity;

import helpcenter.issues.report.ReportIssueHelper;

public class BeepTopUpCallback implements ReportIssueHelper.ReportIssueCallback {
    public final BeepTopUpActivity.ReportHandler host;

    public BeepTopUpCallback(BeepTopUpActivity.ReportHandler host) {
        this.host = host;
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(host.activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // Skipped once the activity is finishing, because its window may already be gone.
        if (host.activity.progressDialog != null && host.activity.progressDialog.isShowing() && !host.activity.isFinishing()) {
            host.activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess() {

    }
}
