package com.braletix.coinsapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import app.mobile.core.account.AppSession;
import asia.coins.mobile.R;
import backend.StandInBackend;

import com.braletix.coinsapp.auth.controllers.AuthActivity;
import com.braletix.coinsapp.views.PinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The code screens after sign-up and log-in: "Resend code" for a pending sign-up, and switching a log-in's code to SMS. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VerificationCodeTest extends StandInBackend {
    /** Submits the log-in (0) or e-mail sign-up (1) form and opens the code screen it leads to. */
    private static <T extends Activity> T codeScreen(Class<T> type, int state, String username, String password) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra("state", state).putExtra("EXTRA_SIGNUP_TYPE", 1);
        AuthActivity form = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // Credentials go in through the presenter, not the text fields, so the form's layout does
        // not matter.
        form.authPresenter.setUsername(username);
        form.authPresenter.setPassword(password);
        // Sign-up also needs its terms box; `setChecked(true)` leaves it checked whatever its
        // state, where a click would toggle it.
        if (state == 1) {
            ((CheckBox) form.findViewById(R.id.agreeCheckBox)).setChecked(true);
        }
        form.findViewById(R.id.authorizeButton).performClick();
        // Takes the first activity the form starts and checks that it is the expected code screen.
        Intent next = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Types the code the server last sent to username, taps Confirm and waits for the PIN screen. */
    private static void enterCode(Activity screen, String username) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.codeText)).setText(backend.store.codes.get(username));
        screen.findViewById(R.id.confirmButton).performClick();
        // the screen starts PinActivity, then its finish() relaunches SplashActivity
        Intent pin = await(() -> {
            // Drains the started intents in order and skips any that is not `PinActivity`, such as
            // the relaunched splash screen.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(PinActivity.class.getName())) {
                    return next;
                }
            }
            return null;
        });
        assertNotNull("the code was not accepted", pin);
    }

    @Test
    public void resendGivesAPendingSignUpANewCodeThatLogsIn() throws InterruptedException {
        SignUpVerificationActivity screen = codeScreen(SignUpVerificationActivity.class, 1, "resend@wallet.example", "secret123");
        // The code the store recorded when the sign-up was submitted.
        String first = backend.store.codes.get("resend@wallet.example");

        screen.findViewById(R.id.resendCode).performClick();
        // Gives the stored code only once it differs from the first; if no new code arrives within
        // 30 s, `second` is null and the next check fails.
        String second = await(() -> first.equals(backend.store.codes.get("resend@wallet.example")) ? null : backend.store.codes.get("resend@wallet.example"));
        assertNotEquals("no new code was sent", null, second);

        // `enterCode` reads the store's latest code, so the resent code is the one typed.
        enterCode(screen, "resend@wallet.example");
        // Clearing the singleton makes the token be read back from storage, not from memory.
        AppSession.instance = null;
        assertEquals("resend@wallet.example", backend.store.userForToken(AppSession.getInstance().getToken(screen)).email);
    }

    @Test
    public void aUserWithAPhoneSwitchesTheLogInCodeToSms() throws InterruptedException {
        TwoStepVerificationActivity screen = codeScreen(TwoStepVerificationActivity.class, 0, "friend@wallet.example", "friend1234");
        // The first log-in code is sent by e-mail; the wait ends once the store holds one.
        String emailCode = await(() -> backend.store.codes.get("friend@wallet.example"));

        screen.findViewById(R.id.changeTFAType).performClick();
        // The screen switches its type to SMS as soon as the tap is handled.
        assertEquals("sms", screen.verificationType);
        // A new code differing from the e-mailed one means an SMS code was sent.
        assertNotNull("no SMS code was sent", await(() -> emailCode.equals(backend.store.codes.get("friend@wallet.example")) ? null : true));
        // The server's grant for this log-in attempt, keyed by the authenticator's access code,
        // now records SMS as its type.
        assertEquals("sms", backend.store.grants.get(screen.authenticator.tfaAccessCode).tfaType);

        enterCode(screen, "friend@wallet.example");
    }

    @Test
    public void aWrongCodeAfterAnEmptyOneShowsTheServersReason() throws InterruptedException {
        SignUpVerificationActivity screen = codeScreen(SignUpVerificationActivity.class, 1, "typo@wallet.example", "secret123");
        // Confirm is tapped with the code field still empty.
        screen.findViewById(R.id.confirmButton).performClick();
        assertNotNull(await(() -> text(screen, "Please enter the verification code")));

        // Chosen so it can never match: a stored "0" gives "1", and any other stored code gives
        // "0".
        String wrong = "0".equals(backend.store.codes.get("typo@wallet.example")) ? "1" : "0";
        ((EditText) screen.findViewById(R.id.codeText)).setText(wrong);
        screen.findViewById(R.id.confirmButton).performClick();
        // The message shown is the server's own text for a wrong code.
        assertNotNull("the server's reason was not shown", await(() -> text(screen, "The verification code is incorrect.")));
    }
}
