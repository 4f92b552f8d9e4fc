/*
 * Builds a new PIN dialog on each requirePin call and checks each OK press with isPinCorrect
 * against session.getPin. Every outcome goes to session.pinTry, whose returned count of attempts
 * left decides whether the dialog stays open. The listener hears at most one of onPinVerified or
 * onDismiss per dialog.
 */
package app.mobile.client.security;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.mobile.core.account.AppSession;

/**
 * Guards an action behind the user's PIN: asks for it and calls onPinVerified only when it matches
 * the session's PIN. Wrong entries count against the session's attempts (pinTry), which logs the
 * user out after the fifth; Cancel calls onDismiss.
 */
public class PinHelper {

    public static void requirePin(final FragmentActivity activity, final AppSession session, final PinDialog.Listener listener) {
        final EditText pinInput = new EditText(activity);
        // Numeric keypad with the digits masked.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Enter your PIN")
                .setView(pinInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onDismiss();
                    }
                })
                .setCancelable(false)
                .create();
        // getButton returns the button only once the dialog is shown, so the click handler is
        // installed here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                ok.setOnClickListener(v -> {
                    if (isPinCorrect(activity, session, pinInput.getText().toString())) {
                        // A correct entry is also passed to pinTry; its return value is not used
                        // on this path.
                        session.pinTry(activity, true);
                        dialog.dismiss();
                        listener.onPinVerified();
                    } else {
                        int left = session.pinTry(activity, false);
                        pinInput.setText("");
                        // With 2 attempts left the error reads "Wrong PIN. 2 attempts left"; at 0
                        // or below it reads just "Wrong PIN" and the dialog closes below.
                        pinInput.setError(left > 0 ? "Wrong PIN. " + left + " attempts left" : "Wrong PIN");
                        if (left <= 0) {
                            dialog.dismiss();
                            listener.onDismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public static boolean isPinCorrect(FragmentActivity activity, AppSession session, String entered) {
        String pin = session.getPin(activity);
        // A null or empty stored PIN never matches, so an empty entry cannot pass when no PIN is
        // stored.
        return pin != null && !pin.isEmpty() && pin.equals(entered);
    }
}
