/*
 * Shows a dialog with one text field for a Taiwan identity number. A submitted value must match
 * one letter and nine digits before it is posted to the profile endpoint on a background task. The
 * Submit button is rewired once the dialog shows, so it does not dismiss the dialog: an invalid
 * entry or a server error leaves it open for correction. On success the task stores the number in
 * AppSession, dismisses the dialog and notifies the optional listener.
 */
package com.braletix.coinsapp.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for the user's Taiwan identity number, which MaiCoin deposits need, and saves it to the
 * profile. On success the number is kept in the session and the listener is told; Cancel closes
 * the deposit screen's prompt without saving.
 */
public class TaiwanIdFragment extends DialogFragment {

    public interface Listener {
        void onSubmitted();
    }

    /**
     * This is optional; when it is null the success callback is skipped.
     */
    public Listener listener;
    EditText idInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        idInput = new EditText(requireContext());
        // The caps flag only changes the keyboard, so submit also uppercases the text.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        idInput.setHint("A123456789");
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Taiwan ID number")
                .setMessage("MaiCoin deposits need your Taiwan identity number.")
                .setView(idInput)
                .setPositiveButton("Submit", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The positive button is wired after showing, so that a failed submit keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // The input is trimmed and uppercased before validation, so " a123456789 " becomes
                // "A123456789".
                submit.setOnClickListener(v -> submit(idInput.getText().toString().trim().toUpperCase()));
            }
        });
        return dialog;
    }

    /** A Taiwan ID is one letter followed by nine digits. */
    public static boolean isValidId(String id) {
        // matches must cover the whole string. "A123456789" passes, while "A12345678" (eight
        // digits) and "AB12345678" fail.
        return id.matches("[A-Z][0-9]{9}");
    }

    void submit(final String id) {
        if (!isValidId(id)) {
            idInput.setError("Enter a letter followed by 9 digits");
            return;
        }
        // The request runs off the main thread while the dialog stays open.
        new SubmitTask().execute(id);
    }

    final class SubmitTask extends AsyncTask<String, Void, String> {
        String id;

        /** Returns null on success, else the error message. */
        @Override
        protected String doInBackground(String... params) {
            // The id is kept on the task so onPostExecute can save it after success.
            id = params[0];
            try {
                List<NameValuePair> form = new LinkedList<>();
                form.add(new BasicNameValuePair("taiwan_identity_number", id));
                // The number is sent as the form field taiwan_identity_number with the session
                // token. Any return from this call counts as success.
                ApiClient.post("https://api.wallet-service.example/v3/profile", form,
                        AppSession.getInstance().token, null);
                return null;
            } catch (com.braletix.asia.coinslibrary.exceptions.ErrorResponseException e) {
                try {
                    // The first message of the first key under "errors" is shown. For example,
                    // {"errors":{"taiwan_identity_number":["is invalid"]}} gives "is invalid". Any
                    // parse problem falls back to the generic text.
                    JSONObject errors = new JSONObject(e.getMessage()).getJSONObject("errors");
                    JSONArray messages = errors.getJSONArray(errors.keys().next());
                    return messages.getString(0);
                } catch (Exception parse) {
                    return "An error occurred while processing your request";
                }
            } catch (Exception e) {
                return "An error occurred while processing your request";
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // If the fragment was detached while the request ran, nothing is updated.
            if (!isAdded()) {
                return;
            }
            if (error != null) {
                // On error, a toast is shown and the dialog stays open so the user can correct the
                // number.
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                return;
            }
            // The session is updated before dismissing, so the listener already sees the saved
            // number.
            AppSession.getInstance().taiwanId = id;
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onSubmitted();
            }
        }
    }
}
