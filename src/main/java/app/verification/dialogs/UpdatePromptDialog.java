/*
 * Shows an update prompt whose one button dismisses it and calls UpdatePromptListener.onConfirm.
 * Any dismissal, including the one from that button, finishes the hosting activity in onDismiss.
 */
package app.verification.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.segment.analytics.Analytics;

public class UpdatePromptDialog extends DialogFragment {

    public interface UpdatePromptListener {
        void onConfirm();
    }

    public UpdatePromptListener listener;

    public void setListener(UpdatePromptListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Analytics.with(getContext()).screen(null, UpdatePromptDialog.class.getSimpleName(), null, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_update_prompt, null);
        Button button = (Button) v.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the button does nothing, so the prompt cannot be closed
                // through it.
                if (listener != null) {
                    dismiss();
                    listener.onConfirm();
                }
            }
        });
        builder.setView(v);

        Dialog dialog = builder.create();
        // Taps outside are ignored, but a back-key cancel still dismisses the dialog and so still
        // finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped when the fragment is already detached and getActivity() returns null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
