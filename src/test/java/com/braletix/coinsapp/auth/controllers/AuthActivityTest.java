package com.braletix.coinsapp.auth.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import app.mobile.core.account.AppSession;
import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.auth.SignUpVerificationActivity;
import com.braletix.coinsapp.views.OnboardingActivity;
import com.braletix.coinsapp.views.PinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign-up from onboarding through the e-mail form and its verification screen, and the refusals of the
 * log-in and sign-up forms. (Log-in with the right password: AppStartTest.)
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AuthActivityTest extends StandInBackend {
    /** Types into the form's fields as they show and taps its button. */
    static void fillIn(AuthActivity form, String username, String password) {
        ((EditText) form.findViewById(R.id.emailText)).setText(username);
        ((EditText) form.findViewById(R.id.passwordText)).setText(password);
        // The agreement box appears only on some layouts; one click toggles it, so it ends checked
        // only if it started unchecked.
        if (form.findViewById(R.id.agreeCheckBox) != null) {
            form.findViewById(R.id.agreeCheckBox).performClick();
        }
        form.findViewById(R.id.authorizeButton).performClick();
    }

    /** Opens the log-in (0) or sign-up (1) form as onboarding's links do. */
    static AuthActivity form(int state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra("state", state);
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    @Test
    public void signUpByEmailMakesTheAccountAndHoldsItsToken() throws InterruptedException {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        onboarding.findViewById(R.id.skipText).performClick(); // "Get Started"
        // Lets the "Get Started" tap finish on the main looper before the sign-up button is used.
        shadowOf(Looper.getMainLooper()).idle();
        onboarding.findViewById(R.id.signUpButton).performClick();
        AuthActivity signup = open(onboarding, AuthActivity.class);
        signup.findViewById(R.id.changeSignupType).performClick(); // "Signup with email instead"
        fillIn(signup, "new@wallet.example", "secret123");

        // Waits for the form to start the verification screen, which shows the server accepted the
        // sign-up.
        SignUpVerificationActivity code = open(signup, SignUpVerificationActivity.class);
        ((EditText) code.findViewById(R.id.codeText)).setText(backend.store.codes.get("new@wallet.example"));
        code.findViewById(R.id.confirmButton).performClick();

        // A started PIN screen shows that the code was accepted.
        assertNotNull("no PIN screen", await(() -> started(code, PinActivity.class)));
        Store.User user = backend.store.findUser("new@wallet.example");
        // The store keeps the password exactly as typed.
        assertEquals("secret123", user.password);
        AppSession.instance = null; // read back from storage, as a new process would
        // The saved token must resolve to this same stored user.
        assertEquals(user, backend.store.userForToken(AppSession.getInstance().getToken(code)));
    }

    @Test
    public void wrongPasswordAndTakenEmailAreRefused() throws InterruptedException {
        AuthActivity login = form(0);
        fillIn(login, "demo@wallet.example", "wrong-password");
        EditText password = login.findViewById(R.id.passwordText);
        // `await` polls until the field has an error; `String.valueOf` turns a timeout's null into
        // "null", so the failure shows a plain mismatch.
        assertEquals("Incorrect username or password.", String.valueOf(await(password::getError)));
        // A refused log-in must not move to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        String token = AppSession.getInstance().getToken(login); // no session for demo (the previous test's sign-up may still be finishing on its threads)
        // Passes if no token is saved, or if the saved token belongs to someone other than the
        // demo user.
        assertTrue(TextUtils.isEmpty(token) || backend.store.userForToken(token) != backend.store.findUser("demo@wallet.example"));

        AuthActivity signup = form(1);
        signup.findViewById(R.id.changeSignupType).performClick();
        fillIn(signup, "friend@wallet.example", "another123");
        // The progress dialog shown while waiting is skipped; the first other dialog is taken as
        // the offer to log in.
        AlertDialog offer = await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                ? null : ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("a taken e-mail offers to log in instead", offer);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler run so that its activity start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // The log-in screen it starts is given the taken e-mail as "username".
        assertEquals("friend@wallet.example", shadowOf(signup).getNextStartedActivity().getStringExtra("username"));
    }
}
