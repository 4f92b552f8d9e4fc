/*
 * Builds a one-button dialog listing three verification steps, each marked done or open by asking
 * the shared session at the moment the dialog is created, so it does not update while shown.
 */
package shared.wallet.app.screens;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;

/**
 * Lists what the user still has to verify to raise the limits, read from the session when the
 * dialog is built.
 */
public class RequirementsDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppSession session = AppSession.getInstance();
        StringBuilder message = new StringBuilder("To increase your limits, complete these steps:\n");
        // Each line picks its mark from a session check against this fragment's context; a user
        // with only the ID verified sees one done mark and two open bullets.
        message.append(session.isVerified(getContext()) ? "\u2713 " : "\u2022 ").append("Verify your ID\n");
        message.append(session.isSelfieVerified(getContext()) ? "\u2713 " : "\u2022 ").append("Take a selfie\n");
        message.append(session.isAddressVerified(getContext()) ? "\u2713 " : "\u2022 ").append("Verify your address");
        return new AlertDialog.Builder(requireContext())
                .setTitle("Increase limits")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
    }
}
