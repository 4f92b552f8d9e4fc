package app.ui.dialogs;

import asia.coins.mobile.R;

public class PrivacySheetShowListener implements android.content.DialogInterface.OnShowListener {
    public PrivacySheetShowListener(app.ui.dialogs.PrivacyDialogFragment fragment) {
    }

    /**
     * Throws ClassCastException if the dialog is not a c_2.
     */
    public void onShow(android.content.DialogInterface dialog) {
        android.widget.FrameLayout bottomSheet = (android.widget.FrameLayout) ((f.l.a.f.r.c_2) dialog).findViewById(R.id.design_bottom_sheet);
        // Skipped when the layout has no view with the bottom sheet id.
        if (bottomSheet != null) {
            com.google.android.material.bottomsheet.BottomSheetBehavior.b((android.view.View) bottomSheet).e(3);
        }
    }
}
