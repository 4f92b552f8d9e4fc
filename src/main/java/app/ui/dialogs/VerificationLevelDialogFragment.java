/*
 * Shows a bottom sheet about verification levels with a close button and a customer protection
 * link. onCreateView wires the close button to a dismissing listener. The link gets a listener
 * that logs analytics and opens an article, and a show listener expands the sheet.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import asia.coins.mobile.R;

public class VerificationLevelDialogFragment<X> extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    public ImageButton closeButton;
    public View protectionLink;

    public VerificationLevelDialogFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Skipped when the fragment has no dialog, and the sheet then opens at its default height.
        if (dialog != null) {
            dialog.setOnShowListener(new VerificationSheetShowListener(this));
        }
        View view = inflater.inflate(R.layout.dialog_fragment_verification_level, container, false);
        closeButton = (ImageButton) view.findViewById(R.id.clear);
        protectionLink = view.findViewById(R.id.cpLink);
        closeButton.setOnClickListener(new VerificationDismissListener(this));
        protectionLink.setOnClickListener(new ProtectionNoteClickListener(this));
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
