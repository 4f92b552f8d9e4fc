/*
 * Drives the app's start-up under Robolectric with the main looper paused. The launch helper
 * builds a screen through its whole start-up lifecycle, waits for the next activity it starts,
 * prints that hop and returns its intent. The tests then turn each started intent into the next
 * screen, through the helpers that open and tap through screens. Throughout, they share two
 * things: backend.store for users, codes and tokens, and the AppSession singleton for the login
 * and PIN. One test walks the full sign-in and log-out path, while the other two seed a saved
 * login and PIN directly, then null AppSession.instance so the session is read back from storage
 * before the screen under test starts.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.account.Wallet;
import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import asia.coins.mobile.R;
import backend.StandInBackend;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.auth.TwoStepVerificationActivity;
import com.braletix.coinsapp.auth.controllers.AuthActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric creates MainApplication from the manifest and launches SplashActivity against
 * the stand-in backend. Also the README's start command, which prints the screens that opened.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest extends StandInBackend {
    /** Starts the screen as the launcher does and waits for the next screen it opens. */
    static Intent launch(Class<? extends Activity> screen) throws InterruptedException {
        // setup() runs create, start and resume, so whatever navigation the screen queues on
        // start-up is already pending when the started-activity queue is polled.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // getNextStartedActivity takes the intent off the shadow's queue and yields null until one
        // is started, so the poll repeats until the screen has moved on.
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        // The null branch prints "nothing" instead of reading a component from a missing intent,
        // so the trace line itself never throws.
        System.out.println("[start] " + screen.getSimpleName() + " -> "
                + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        // Callers check the returned intent's component to see which screen start-up chose.
        return next;
    }

    @Test
    public void newUserSignsInFromOnboardingToWalletsAndLogsOut() throws InterruptedException {
        // No login is saved at this point, so start-up must route to onboarding.
        Intent next = launch(SplashActivity.class);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        onboarding.findViewById(R.id.skipText).performClick(); // "Get Started"
        // In paused looper mode the work posted by the skip tap runs only when the main looper is
        // idled, so this idle comes before the sign-in button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        onboarding.findViewById(R.id.signInButton).performClick();

        // Each open call hands back the screen of the given type that the previous screen started,
        // so the chain below follows the app's own navigation.
        AuthActivity login = open(onboarding, AuthActivity.class);
        ((EditText) login.findViewById(R.id.emailText)).setText("demo@wallet.example");
        ((EditText) login.findViewById(R.id.passwordText)).setText("demo1234");
        login.findViewById(R.id.authorizeButton).performClick();

        TwoStepVerificationActivity code = open(login, TwoStepVerificationActivity.class);
        ((EditText) code.findViewById(R.id.codeText)).setText(backend.store.codes.get("demo@wallet.example"));
        // The code typed on the line above is the one the server issued for this e-mail, read from
        // backend.store.codes.
        code.findViewById(R.id.confirmButton).performClick();

        PinActivity pin = open(code, PinActivity.class);
        tapKeys(pin, "2580"); // chosen
        tapKeys(pin, "2580"); // confirmed
        // Entering the same four digits twice stores them as the session's PIN, which is read back
        // here.
        assertEquals("2580", AppSession.getInstance().getPin(pin));

        // After the PIN is set the app passes through SplashActivity again, and only that second
        // start opens MainActivity.
        MainActivity main = open(open(pin, SplashActivity.class), MainActivity.class);
        // An empty wallet list counts as not yet loaded, and the lambda returns null for it so the
        // wait goes on until real wallets appear.
        List<Wallet> wallets = await(() -> main.walletsFragment.walletList == null
                || main.walletsFragment.walletList.isEmpty() ? null : main.walletsFragment.walletList);
        assertNotNull("no wallets shown", wallets);

        main.findViewById(R.id.logoutText).performClick();
        // Log-out asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Starting again after log-out must land on onboarding, which shows the saved login was
        // cleared.
        next = launch(SplashActivity.class);
        assertNotNull("the start after log-out opened no screen", next);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInReturnAfterTwoMinutesAsksForPin() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.getInstance().saveLogin(app, backend.store.issueToken(backend.store.findUser("demo@wallet.example")),
                "demo@wallet.example");
        AppSession.getInstance().setPin("1234", app);
        AppSession.instance = null; // read back from storage
        ((MainApplication) app).setTosAccepted(true); // as onStop leaves it
        // Setting the last pause to 180000 ms ago (three minutes) puts it past the two minutes the
        // test is named for, so a signed-in start should ask for the PIN.
        BaseActivity.lastPausedMillis = System.currentTimeMillis() - 180000;

        Intent next = launch(SplashActivity.class);

        assertNotNull("SplashActivity opened no screen", next);
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pinWithAQuickExtraTapStillUnlocks() {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.getInstance().saveLogin(app, backend.store.issueToken(backend.store.findUser("demo@wallet.example")),
                "demo@wallet.example");
        AppSession.getInstance().setPin("1234", app);
        AppSession.instance = null; // read back from storage

        // The PIN screen is built directly from the saved session, with no intent and no start-up
        // routing in front of it.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        tapKeys(pin, "12345"); // a fifth key tapped before the four digits are checked

        // isFinishing is true only if the screen closed itself, which here means the first four
        // digits "1234" unlocked despite the fifth tap.
        assertTrue("the right PIN did not unlock", pin.isFinishing());
    }
}
