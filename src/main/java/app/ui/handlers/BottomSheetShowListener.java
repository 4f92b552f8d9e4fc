/*
 * When a bottom sheet dialog is shown, this listener finds the dialog's sheet container and sets
 * that container's BottomSheetBehavior to state 3.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import asia.coins.mobile.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetShowListener implements DialogInterface.OnShowListener {

    public BottomSheetShowListener(final SendSuccessFragment host) {
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The cast assumes the listener is only attached to a BottomSheetDialog; any other
        // DialogInterface throws ClassCastException here.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

        // If the lookup finds no container, the dialog still shows, but its state is left
        // unchanged.
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(3);
        }

    }}
