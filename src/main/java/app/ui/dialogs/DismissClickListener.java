package app.ui.dialogs;

public class DismissClickListener implements android.view.View.OnClickListener {
    public final app.ui.dialogs.AmountDialogFragment fragment;

    public DismissClickListener(app.ui.dialogs.AmountDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Closes the sheet without calling the listener.
     */
    public void onClick(android.view.View v) {
        this.fragment.dismiss();
    }
}
