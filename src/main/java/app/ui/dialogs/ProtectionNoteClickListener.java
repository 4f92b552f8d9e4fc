package app.ui.dialogs;

import f.r.a.t_2;

public class ProtectionNoteClickListener implements android.view.View.OnClickListener {
    public final app.ui.dialogs.VerificationLevelDialogFragment fragment;

    public ProtectionNoteClickListener(app.ui.dialogs.VerificationLevelDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Logs the click under the same event name as the amount buttons, then opens the note page in
     * the fragment's activity.
     */
    public void onClick(android.view.View widget) {
        f.r.a.b_2 analytics = f.r.a.b_2.b(this.fragment.getActivity());
        t_2 properties = new t_2();
        properties.b.put("action", "User Clicks Customer Protection Note");
        analytics.a("Coins QR- Receive", properties, null);
        app.config.AppUtils.openUrl(this.fragment.getActivity(), "https://wallet.example/blog/general-advisory-exercise-vigilance-regarding-investment/");
    }
}
