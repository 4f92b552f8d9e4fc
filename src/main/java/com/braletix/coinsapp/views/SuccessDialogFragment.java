/*
 * Shows a non-cancellable success alert for a virtual card top-up. Its Done button sets RESULT_OK
 * on the host activity and finishes it.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Confirms a sent virtual card top-up; the "amount" argument holds the formatted amount (e.g.
 * "USD 1,234"). Done closes the screen behind it with RESULT_OK.
 */
public class SuccessDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments or no "amount" key, the dialog falls back to the message without an
        // amount.
        String amount = getArguments() != null ? getArguments().getString("amount") : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Top-up sent");
        builder.setMessage(amount != null ? "Your top-up of " + amount + " is on its way to your card." : "Your top-up is on its way to your card.");
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity is null once the fragment is detached, and then the tap does
                // nothing.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
        // Because the dialog cannot be cancelled, Back and outside taps are ignored, so Done is
        // the only exit.
        setCancelable(false);
        return builder.create();
    }
}
