/*
 * Dismisses the amount dialog it was built with on each click; the dialog attaches it to its clear
 * button.
 */
package app.ui.dialogs;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final AmountDialogFragment fragment;

    public DismissClickListener(AmountDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.dismiss();
    }
}
