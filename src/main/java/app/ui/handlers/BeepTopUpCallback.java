/*
 * Relays the outcome of an issue report back to the top-up screen that started it: an error
 * appears as a short toast, and onFinish closes that screen's progress dialog.
 */
package app.ui.handlers;

import android.widget.Toast;

import com.braletix.coinsapp.views.BeepTopUpActivity;

import helpcenter.issues.report.ReportIssueHelper;

public class BeepTopUpCallback implements ReportIssueHelper.ReportIssueCallback {
    public final BeepTopUpActivity host;

    public BeepTopUpCallback(BeepTopUpActivity host) {
        this.host = host;
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(host, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // Dismisses only when the dialog exists and is showing and the activity is not finishing,
        // so a late callback leaves a closing screen alone.
        if (host.progressDialog != null && host.progressDialog.isShowing() && !host.isFinishing()) {
            host.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess() {

    }
}
