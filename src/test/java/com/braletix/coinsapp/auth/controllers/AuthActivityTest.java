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
import android.widget.CheckBox;
import android.widget.EditText;

import app.auth.ui.LoginView;
import app.mobile.core.account.AppSession;
import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.auth.SignUpVerificationActivity;
import com.braletix.coinsapp.auth.TwoStepVerificationActivity;
import com.braletix.coinsapp.views.PinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log-in and sign-up through the auth screen, its 2FA / verification screen and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AuthActivityTest extends StandInBackend {
    @Before
    public void offline() {
    }

    @After
    public void forgetSession() {
        AppSession.instance = null;
    }

    /** The started intent for type among those the screen has started so far, or null. */
    static Intent started(android.app.Activity screen, Class<?> type) {
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Opens the log-in (0) or e-mail sign-up (1) screen, fills it in and submits it. */
    static AuthActivity submit(int state, String username, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra("state", state).putExtra("EXTRA_SIGNUP_TYPE", 1);
        AuthActivity screen = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        screen.authPresenter.setUsername(username);
        screen.authPresenter.setPassword(password);
        if (state == 1) {
            ((CheckBox) screen.findViewById(R.id.agreeCheckBox)).setChecked(true);
        }
        screen.findViewById(R.id.authorizeButton).performClick();
        return screen;
    }

    /** Runs the code screen with the code the server sent and returns the token the app then holds. */
    static String verify(Intent codeScreen, Class<? extends android.app.Activity> type, String username)
            throws InterruptedException {
        assertEquals(type.getName(), codeScreen.getComponent().getClassName());
        codeScreen.putExtra("code", backend.store.codes.get(username));
        android.app.Activity screen = Robolectric.buildActivity(type, codeScreen).setup().get();
        // the screen starts PinActivity, then its finish() relaunches SplashActivity
        assertNotNull("no PIN screen", await(() -> started(screen, PinActivity.class)));
        AppSession.instance = null; // read back from storage, as a new process would
        return AppSession.getInstance().getToken(screen);
    }

    @Test
    public void logInWithRightPasswordHoldsTheToken() throws InterruptedException {
        AuthActivity screen = submit(0, "demo@wallet.example", "demo1234");

        String token = verify(await(() -> shadowOf(screen).getNextStartedActivity()),
                TwoStepVerificationActivity.class, "demo@wallet.example");
        assertEquals("demo@wallet.example", backend.store.userForToken(token).email);
    }

    @Test
    public void signUpMakesTheAccountAndHoldsItsToken() throws InterruptedException {
        AuthActivity screen = submit(1, "new@wallet.example", "secret123");

        String token = verify(await(() -> shadowOf(screen).getNextStartedActivity()),
                SignUpVerificationActivity.class, "new@wallet.example");
        Store.User user = backend.store.findUser("new@wallet.example");
        assertEquals("secret123", user.password);
        assertEquals(user, backend.store.userForToken(token));
    }

    @Test
    public void wrongPasswordAndTakenEmailAreRefused() throws InterruptedException {
        AuthActivity login = submit(0, "demo@wallet.example", "wrong-password");
        EditText password = ((LoginView) login.authPresenter).binding.passwordInput;
        assertEquals("Incorrect username or password.", String.valueOf(await(password::getError)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(TextUtils.isEmpty(AppSession.getInstance().getToken(login)));

        AuthActivity signup = submit(1, "friend@wallet.example", "another123");
        AlertDialog offer = await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                ? null : ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("a taken e-mail offers to log in instead", offer);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("friend@wallet.example", shadowOf(signup).getNextStartedActivity().getStringExtra("username"));
    }
}
