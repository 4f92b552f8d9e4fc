package com.braletix.coinsapp.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import asia.coins.mobile.R;

/**
 * Asks which wallet pays for an order: the entries of R.array.wallets_array, whose position goes
 * to listener.onWalletSelected. The "sellOrder" argument carries the order being paid.
 */
public class WalletPickerDialog extends DialogFragment {

    public interface WalletSelectionListener {
        void onWalletSelected(int which);
    }

    public WalletSelectionListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Pay with");
        builder.setItems(R.array.wallets_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (listener != null) {
                    listener.onWalletSelected(which);
                }
            }
        });
        return builder.create();
    }
}
