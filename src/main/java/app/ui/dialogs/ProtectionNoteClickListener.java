package app.ui.dialogs;

import com.segment.analytics.Properties;

public class ProtectionNoteClickListener implements android.view.View.OnClickListener {
    public final app.ui.dialogs.VerificationLevelDialogFragment fragment;

    public ProtectionNoteClickListener(app.ui.dialogs.VerificationLevelDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Logs the click under the same event name as the amount buttons, then opens the note page in
     * the fragment's activity.
     */
    public void onClick(android.view.View v) {
        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this.fragment.getActivity());
        Properties properties = new Properties();
        properties.put("action", "User Clicks Customer Protection Note");
        analytics.track("Coins QR- Receive", properties, null);
        app.config.AppUtils.openUrl(this.fragment.getActivity(), "https://wallet.example/blog/general-advisory-exercise-vigilance-regarding-investment/");
    }
}
