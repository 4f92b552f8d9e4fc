/*
 * Builds an alert telling the user to send the order's bitcoin amount to the given address, both
 * read from the arguments as strings. Its buttons open a bitcoin: payment link in another app,
 * copy the address to the clipboard with a toast, or close the dialog.
 */
package com.braletix.coinsapp.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows where to send the bitcoin for an order (the "walletAddress" and "btcAmount" arguments),
 * and offers to copy the address or to open a wallet app with a bitcoin: payment link.
 */
public class WalletAddressDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments both values are null, and string concatenation shows them as the text
        // "null" in the message and in the link.
        Bundle args = getArguments();
        final String address = args != null ? args.getString("walletAddress") : null;
        final String amount = args != null ? args.getString("btcAmount") : null;

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Pay with another wallet");
        builder.setMessage("Send " + amount + " BTC to\n" + address);
        builder.setPositiveButton("Open wallet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The link takes the form bitcoin:<address>?amount=<amount>, so an amount of
                // "0.01" ends it with "?amount=0.01". The amount string is inserted as it is,
                // without encoding.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bitcoin:" + address + "?amount=" + amount));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(requireActivity(), "No bitcoin wallet app found", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNeutralButton("Copy address", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Bitcoin address", address));
                Toast.makeText(requireActivity(), "Address copied", Toast.LENGTH_SHORT).show();
            }
        });
        // A null listener still dismisses the dialog when Close is tapped.
        builder.setNegativeButton("Close", null);
        return builder.create();
    }
}
