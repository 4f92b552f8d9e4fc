package app.ui.dialogs;

import asia.coins.mobile.R;

public class PrivacySheetShowListener implements android.content.DialogInterface.OnShowListener {
    public PrivacySheetShowListener(app.ui.dialogs.PrivacyDialogFragment fragment) {
    }

    /**
     * Throws ClassCastException if the dialog is not a BottomSheetDialog.
     */
    public void onShow(android.content.DialogInterface dialog) {
        android.widget.FrameLayout bottomSheet = (android.widget.FrameLayout) ((com.google.android.material.bottomsheet.BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        // Skipped when the layout has no view with the bottom sheet id.
        if (bottomSheet != null) {
            com.google.android.material.bottomsheet.BottomSheetBehavior.from((android.view.View) bottomSheet).setState(3);
        }
    }
}
