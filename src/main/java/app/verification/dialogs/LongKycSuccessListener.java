/*
 * Bridges the long KYC success prompt back to the selfie prompt. On confirm it logs an analytics
 * event, then forwards the confirm to the SelfiePromptDialog's own listener only while the success
 * dialog's activity is still running.
 */
package app.verification.dialogs;

import com.segment.analytics.Analytics;

public class LongKycSuccessListener implements ResultPromptDialog.ResultPromptListener {

    public final SelfiePromptDialog dialog;
    public final ResultPromptDialog resultDialog;

    public LongKycSuccessListener(SelfiePromptDialog dialog, ResultPromptDialog resultDialog) {
        this.dialog = dialog;
        this.resultDialog = resultDialog;
    }

    @Override
    public void onConfirm() {
        if (dialog.getActivity() != null) {
            Analytics tracker = Analytics.with(dialog.getActivity());
            tracker.track("Success_User Clicks Go", null, null);
        }
        if (resultDialog != null && resultDialog.getActivity() != null && !resultDialog.getActivity().isFinishing()) {
            if (dialog.listener != null) {
                dialog.listener.onConfirm();
            }
        }
    }

    /**
     * Dismissing the success prompt reaches no listener.
     */
    @Override
    public void onDismiss() {

    }
}
