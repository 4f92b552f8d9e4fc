/*
 * onCreateDialog reads the order and the BTC amount text from the arguments and builds the
 * question; Confirm starts SubmitTask on the hosting activity. SubmitTask is static and holds only
 * the activity and the order, so it carries on after this dialog closes: it shows a progress
 * dialog, submits the order off the main thread, then reports on the activity. The success dialog
 * cannot be cancelled, so OK, which sets RESULT_OK and finishes, is its only way out.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.braletix.asia.coinslibrary.BuyOrderTransaction;
import com.messagebar.widget.MessageBar;

/**
 * Asks to confirm a bitcoin buy order (arguments "buyOrder", a BuyOrderTransaction with its outlet
 * chosen, and "btcAmount"), then submits it. A placed order shows its payment instructions, and
 * closing them finishes the buy screen with RESULT_OK; a refused order shows its error message.
 */
public class ConfirmOrderFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both arguments must be set; the order comes back as a Serializable and is cast.
        final BuyOrderTransaction order = (BuyOrderTransaction) getArguments().getSerializable("buyOrder");
        String btcAmount = getArguments().getString("btcAmount");
        String outlet = order.selectedOutlet != null ? order.selectedOutlet.name : "";

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Confirm order");
        // An amount of "0.01" with no outlet gives "Buy 0.01 BTC?"; with an outlet ", paying
        // through" and its name is added.
        builder.setMessage("Buy " + btcAmount + " BTC" + (TextUtils.isEmpty(outlet) ? "" : ", paying through " + outlet) + "?");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is taken at click time, while the dialog is still attached.
                new SubmitTask(requireActivity(), order).execute();
            }
        });
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }

    /**
     * Static, so it keeps no reference to the fragment, which has been dismissed by the time the
     * result arrives.
     */
    static final class SubmitTask extends AsyncTask<Void, Void, Boolean> {
        final Activity activity;
        final BuyOrderTransaction order;
        ProgressDialog progressDialog;

        SubmitTask(Activity activity, BuyOrderTransaction order) {
            this.activity = activity;
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, "Placing order...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute then reads the order's instructions or
            // errorMessage.
            return order.submitOrder();
        }

        @Override
        protected void onPostExecute(Boolean placed) {
            // The progress dialog is dismissed only while its activity still exists.
            if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                progressDialog.dismiss();
            }
            // No result is shown on an activity that is closing or gone.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (placed) {
                new android.app.AlertDialog.Builder(activity)
                        .setTitle("Order placed")
                        .setMessage(TextUtils.isEmpty(order.instructions) ? "Your order was placed." : order.instructions)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result is set before finish so the caller receives
                                // RESULT_OK.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        })
                        .show();
            } else {
                // Shows the order's own error message when it has one, otherwise a general failure
                // text.
                MessageBar.make(activity, order.errorMessage != null ? order.errorMessage : "Failed to place your order", MessageBar.DEFAULT_STYLE).show();
            }
        }
    }
}
