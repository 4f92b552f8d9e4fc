/*
 * When the customer protection note is clicked, records an analytics event under the QR receive
 * event name with an action property. It then opens an advisory article through AppUtils.openUrl.
 */
package app.ui.dialogs;

import android.view.View;

import com.segment.analytics.Properties;

public class ProtectionNoteClickListener implements View.OnClickListener {
    public final VerificationLevelDialogFragment fragment;

    public ProtectionNoteClickListener(VerificationLevelDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // Both the analytics call and the URL opening use the fragment's activity as context.
        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this.fragment.getActivity());
        Properties properties = new Properties();
        properties.put("action", "User Clicks Customer Protection Note");
        analytics.track("Coins QR- Receive", properties, null);
        app.config.AppUtils.openUrl(this.fragment.getActivity(), "https://wallet.example/blog/general-advisory-exercise-vigilance-regarding-investment/");
    }
}
