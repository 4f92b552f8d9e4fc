/*
 * Builds a two-button alert each time the dialog is created; the host assigns listener directly,
 * Confirm forwards to it and Cancel only closes. The listener is a plain field outside the saved
 * state, so a dialog the system recreates has none until the host sets it again.
 */
package com.braletix.coinsapp.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks the user to confirm the MaiCoin deposit before the order is created. Only Confirm calls
 * the listener.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface Listener {
        void onConfirm();
    }

    public Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Confirm deposit")
                .setMessage("Create a MaiCoin deposit order for this amount?")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, Confirm only closes the dialog.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
