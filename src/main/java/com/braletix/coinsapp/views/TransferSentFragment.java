/*
 * Builds a non-cancelable alert confirming a sent transfer or payment request from the fragment's
 * arguments, choosing the title and message by which argument is present. Tapping OK closes the
 * host activity with RESULT_OK. formatAmount renders the amount and currency for the message.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.braletix.asia.coinslibrary.Transfer;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;

import java.math.BigDecimal;

/**
 * Confirmation shown after a transfer was sent (argument "transfer") or a payment request was made
 * (argument "paymentRequest"); "mode" is the sending screen's mode (0 send, 1 request). It is added
 * by tag, without a container, and shows itself as a dialog. OK closes the sending screen.
 */
public class TransferSentFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle, so the dialog then shows only the title
        // "Sent!" with no message.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int mode = args.getInt("mode", 0);
        Transfer transfer = (Transfer) args.getSerializable("transfer");
        PaymentRequest paymentRequest = (PaymentRequest) args.getSerializable("paymentRequest");

        String title;
        String message;
        // A payment request wins over a transfer when both are passed, and its title ignores mode.
        if (paymentRequest != null) {
            title = "Request sent!";
            message = "You requested " + formatAmount(paymentRequest.amount, paymentRequest.currency)
                    + (paymentRequest.getPayerName() != null ? " from " + paymentRequest.getPayerName() : "") + ".";
        } else if (transfer != null) {
            title = mode == 1 ? "Request sent!" : "Sent!";
            message = "You sent " + formatAmount(transfer.amount, transfer.currency)
                    + (transfer.destinationAddress != null ? " to " + transfer.destinationAddress : "") + ".";
        } else {
            title = mode == 1 ? "Request sent!" : "Sent!";
            message = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
        // Together with the touch-outside setting, this leaves OK as the way to close the dialog,
        // so leaving it goes through setResult and finish.
        setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * stripTrailingZeros drops padding, so 1.50000000 with BTC gives "1.5 BTC", and toPlainString
     * avoids the exponent that 100 would otherwise become (1E+2). A null amount gives an empty
     * number, as in " BTC", and a null currency leaves only the number.
     */
    static String formatAmount(BigDecimal amount, String currency) {
        String value = amount != null ? amount.stripTrailingZeros().toPlainString() : "";
        return currency != null ? value + " " + currency : value;
    }
}
