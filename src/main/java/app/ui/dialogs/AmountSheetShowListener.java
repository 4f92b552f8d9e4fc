/*
 * Expands an amount dialog's bottom sheet to full height when it is shown, so its content is
 * visible without dragging.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import asia.coins.mobile.R;

public class AmountSheetShowListener implements DialogInterface.OnShowListener {
    public AmountSheetShowListener(AmountDialogFragment fragment) {
    }

    /**
     * Throws ClassCastException if the dialog is not a BottomSheetDialog.
     */
    public void onShow(DialogInterface dialog) {
        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        // The lookup by the Material sheet container id gives null if the layout lacks that view,
        // and then nothing changes.
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
