/*
 * Reads the order from the fragment arguments in onCreateDialog and picks a recipient to name in
 * the message. It then returns a non-cancellable AlertDialog whose OK button ends the hosting
 * activity.
 */
package app.mobile.client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.data.giftcard.GiftCardOrder;

/**
 * Confirmation shown after a gift card order was sent (argument "giftCardOrder"). It is added by
 * tag, without a container, and shows itself as a dialog. OK closes the order screen with RESULT_OK.
 */
public class GiftCardOrderSentFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments or without the key, order is null and the generic message is shown.
        GiftCardOrder order = getArguments() != null ? (GiftCardOrder) getArguments().getSerializable("giftCardOrder") : null;
        String recipient = null;
        if (order != null) {
            // The name wins over the email. An empty name falls back to the email, which may
            // itself be empty and then gives the generic message.
            recipient = !TextUtils.isEmpty(order.recipientName) ? order.recipientName : order.recipientEmail;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Gift card sent!");
        builder.setMessage(TextUtils.isEmpty(recipient) ? "Your gift card order was sent."
                : "Your gift card order for " + recipient + " was sent.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity is null if the fragment is detached by the time OK is clicked, so
                // the result is set only while it is attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
        // On a DialogFragment this blocks dismissal by back press and by touching outside, leaving
        // OK as the only way out.
        setCancelable(false);
        return builder.create();
    }
}
