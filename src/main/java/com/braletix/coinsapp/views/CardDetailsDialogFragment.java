/*
 * Builds an alert with a placeholder message, then starts a background task on the session's
 * virtual card and replaces the message with the formatted answer when the task ends. The task
 * writes through the fragment's dialog field, so that field is assigned before the task starts.
 * format turns the raw JSON into plain lines, or into a fixed error text when parsing throws.
 */
package com.braletix.coinsapp.views;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.braletix.asia.coinslibrary.virtualcards.VirtualCard;

import java.util.Iterator;

import org.json.JSONObject;

import app.mobile.core.account.AppSession;

/**
 * Shows the full details of the user's virtual card (number, expiry, security code), fetched when
 * the dialog opens from the card in the session. A failed fetch says so.
 */
public class CardDetailsDialogFragment extends DialogFragment {
    /**
     * Kept so the task's onPostExecute can change the message; null until onCreateDialog runs.
     */
    public AlertDialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new AlertDialog.Builder(requireActivity())
                .setTitle("Card details")
                .setMessage("Loading...")
                .setPositiveButton("Close", null)
                .create();
        // The card is read from the session once, here, and the task gets the application context
        // rather than the activity.
        new DetailsTask(requireActivity().getApplicationContext(), AppSession.getInstance().virtualCard).execute();
        return dialog;
    }

    final class DetailsTask extends AsyncTask<Void, Void, String> {
        final Context context;
        final VirtualCard card;

        DetailsTask(Context context, VirtualCard card) {
            this.context = context;
            this.card = card;
        }

        @Override
        protected String doInBackground(Void... params) {
            // With no card in the session the fetch is skipped and null goes on to format.
            return card != null ? card.fetchVirtualCardDetails(context) : null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog may have been dismissed or the fragment detached while the fetch ran; the
            // update is then dropped.
            if (dialog == null || !isAdded()) {
                return;
            }
            dialog.setMessage(format(result));
        }
    }

    /** One "label: value" line per detail of the answer ({"virtual-card": {...}} or the object itself). */
    static String format(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // {"virtual-card": {"card_status": "active"}} uses the inner object; a flat
            // {"card_status": "active"} is used as is; both give "card status: active".
            JSONObject details = root.optJSONObject("virtual-card") != null ? root.optJSONObject("virtual-card") : root;
            StringBuilder text = new StringBuilder();
            Iterator<String> keys = details.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = details.get(key);
                // Nested objects and JSON nulls are left out; other values print in their string
                // form.
                if (value instanceof JSONObject || value == JSONObject.NULL) {
                    continue;
                }
                // A newline goes only between entries, so there is no trailing newline, and an
                // object with nothing printable gives an empty string.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(key.replace('_', ' ')).append(": ").append(value);
            }
            return text.toString();
        } catch (Exception e) {
            return "The card details could not be loaded.";
        }
    }
}
