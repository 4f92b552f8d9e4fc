/*
 * Shows a bottom sheet offering three visibility choices and reports the chosen one to a
 * PrivacyListener as a fixed string. Each option click calls the listener, if one is set, and then
 * dismisses. The close button only dismisses. A show listener expands the sheet once it appears.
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


public class PrivacyDialogFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }

    public ImageButton closeButton;
    public PrivacyListener listener;
    public View publicOption;
    public View privateOption;

    public PrivacyDialogFragment() {
    }

    public View friendsOption;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Null when the fragment is not shown as a dialog; the sheet is then not forced open.
        if (dialog != null) {
            dialog.setOnShowListener(new PrivacySheetShowListener(this));
        }
        View view = inflater.inflate(R.layout.dialog_fragment_p2p_privacy, container, false);
        closeButton = (ImageButton) view.findViewById(R.id.clear);
        publicOption = view.findViewById(R.id.optionPublic);
        friendsOption = view.findViewById(R.id.optionFriends);
        privateOption = view.findViewById(R.id.optionPrivate);
        closeButton.setOnClickListener(v -> dismiss());

        // The listener is called before dismiss. Without a listener the click only closes the
        // sheet, and no choice is recorded anywhere.
        publicOption.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrivacySelected("public");
            }
            dismiss();
        });

        friendsOption.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrivacySelected("friends");
            }
            dismiss();
        });

        privateOption.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrivacySelected("private");
            }
            dismiss();
        });
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Receives one of "public", "friends" or "private", matching the option clicked.
     */
    public interface PrivacyListener {
        void onPrivacySelected(String privacy);
    }
}
