/*
 * Follows a user with no mobile number from the home screen's limits link to phone verification
 * and back. The limits screen must first show the phone row as not started, with its label placed
 * just above its button. On the phone screen, a number already in use is refused with a snackbar,
 * and the country code alone is refused with an inline message; neither leaves a pending number on
 * the user. A valid number gets a code from the server, and entering that code sets the user's
 * phone. Finally the limits screen, stopped while the phone screen was in front, is restarted and
 * must show the row as completed.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Limits & Verifications: a user without a mobile number adds one, verified with the code the server sent (a number
 * in use and the country code alone are refused).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContactVerificationTest extends StandInBackend {

    @Test
    public void mobileNumberIsAddedWithTheServersCode() throws InterruptedException {
        backend.store.settleMillis = 0; // the server applies a verified number at once
        Store.User user = backend.store.createUser("newcomer@wallet.example", "newcomer1234", "PH");
        signIn(user);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.limitsText).performClick();
        // The limits screen is kept as a controller, so its lifecycle can be paused, stopped and
        // later restarted around the phone screen.
        ActivityController<VerificationActivity> limitsScreen = Robolectric.buildActivity(VerificationActivity.class,
                await(() -> started(home, VerificationActivity.class))).setup();
        VerificationActivity limits = limitsScreen.get();
        TextView phoneLabel = limits.findViewById(R.id.emailOrPhoneVerifText2);
        Button phoneRow = limits.findViewById(R.id.phoneVerificationButton);
        assertEquals("Phone Verification", phoneLabel.getText().toString());
        ViewGroup rows = (ViewGroup) phoneRow.getParent();
        // The label's index plus one must equal the button's index in the same parent, i.e. the
        // label sits directly before its button.
        assertEquals("the label is not over its button", rows.indexOfChild(phoneLabel) + 1, rows.indexOfChild(phoneRow));
        String notStarted = limits.getString(R.string.verification_status_not_started);
        // The row shows not started only after the verification status has loaded, so the check
        // waits for it.
        assertNotNull(await(() -> notStarted.contentEquals(phoneRow.getText()) ? true : null));
        phoneRow.performClick();
        UpdatePhoneActivity phone = open(limits, UpdatePhoneActivity.class);
        // Stopping the limits screen as the system would when it is covered makes the later
        // restart run its resume path.
        limitsScreen.pause().stop();

        EditText number = phone.findViewById(R.id.phoneText);
        number.setText("9170000002"); // the friend's number
        phone.findViewById(R.id.requestCodeButton).performClick();
        // The refusal appears as a snackbar, found in the decor view by the snackbar_text id.
        TextView refused = await(() -> (TextView) phone.getWindow().getDecorView().findViewById(R.id.snackbar_text));
        assertEquals("This number is already in use.", refused.getText().toString());
        number.setText(""); // the country code alone
        phone.findViewById(R.id.requestCodeButton).performClick();
        assertNotNull(await(() -> text(phone, "Enter a valid mobile number.")));
        // Both refused requests leave pendingPhone empty, so no code was requested for them.
        assertEquals("", user.pendingPhone);
        number.setText("9189876543");
        phone.findViewById(R.id.requestCodeButton).performClick();
        // Codes are keyed by the full number: the country code +63 is prefixed to the typed
        // 9189876543, giving +639189876543.
        String code = await(() -> backend.store.codes.get("+639189876543"));
        assertNotNull(await(() -> phone.findViewById(R.id.codeText).isShown() ? true : null));
        ((EditText) phone.findViewById(R.id.codeText)).setText(code);
        phone.findViewById(R.id.sendCodeButton).performClick();
        assertNotNull(await(() -> phone.findViewById(R.id.successContainer).isShown() ? true : null));
        // With settleMillis at 0, the confirmed number is on the user as soon as success shows.
        assertEquals("+639189876543", user.phone);

        phone.findViewById(R.id.cta).performClick();
        // Restart, start and resume bring the covered screen back, which is when it rereads the
        // row's status.
        limitsScreen.restart().start().resume();
        String completed = limits.getString(R.string.verification_status_completed);
        assertNotNull("the phone row is not completed", await(() -> completed.contentEquals(phoneRow.getText()) ? true : null));
    }
}
