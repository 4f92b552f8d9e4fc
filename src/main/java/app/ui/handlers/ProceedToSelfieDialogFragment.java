/*
 * Dialog that logs an analytics screen view, then shows the proceed-to-selfie layout with a single
 * button. Pressing the button starts the selfie permission check through the listener and closes
 * the dialog.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.VerificationActivity;

import androidx.fragment.app.DialogFragment;

public class ProceedToSelfieDialogFragment extends DialogFragment {

    /**
     * Declares no methods. The button handler reaches the activity by casting the listener to
     * VerificationActivity.ProceedToSelfieCallback, so any listener that is set must be of that
     * type.
     */
    public interface ProceedToSelfieListener {
    }

    public ProceedToSelfieListener listener;

    public void setListener(ProceedToSelfieListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.segment.analytics.Analytics.with(getContext())
                .screen(null, "ProceedToSelfieFragment", null, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_proceed_to_selfie, null);
        builder.setView(v);

        builder.setPositiveButton("Continue to Selfie", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, the button only dismisses the dialog.
                if(listener != null) {
                    ((VerificationActivity.ProceedToSelfieCallback) listener).outer.selfieAction.checkPermission();
                }
                dismiss();
            }
        });

        return builder.create();
    }
}
