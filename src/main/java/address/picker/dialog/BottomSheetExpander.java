/*
 * Opens the address bottom sheet fully expanded as soon as its dialog is shown, instead of at the
 * peek height.
 */
package address.picker.dialog;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import asia.coins.mobile.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetExpander implements DialogInterface.OnShowListener {

    public BottomSheetExpander(AddressPickerDialog dialog) {
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The cast holds because a BottomSheetDialogFragment shows a BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        // design_bottom_sheet is the Material container for the sheet content; if it is missing,
        // the sheet keeps its default state.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
