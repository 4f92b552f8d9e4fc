package app.ui.dialogs;

public class VerificationDismissListener implements android.view.View.OnClickListener {
    public final app.ui.dialogs.VerificationLevelDialogFragment fragment;

    public VerificationDismissListener(app.ui.dialogs.VerificationLevelDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Closes the verification sheet without any other action.
     */
    public void onClick(android.view.View v) {
        this.fragment.dismiss();
    }
}
