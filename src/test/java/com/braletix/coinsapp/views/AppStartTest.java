package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import backend.StandInBackend;

import com.braletix.coinsapp.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The start: Robolectric creates MainApplication from the manifest and launches SplashActivity against
 * the stand-in backend. Also the README's start command, which prints the screens that opened.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest extends StandInBackend {
    @After
    public void forgetSession() {
        AppSession.instance = null;
    }

    /** Starts the screen as the launcher does and waits for the next screen it opens. */
    static Intent launch(Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        System.out.println("[start] " + screen.getSimpleName() + " -> "
                + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        return next;
    }

    @Test
    public void freshInstallGoesToOnboarding() throws InterruptedException {
        Intent next = launch(SplashActivity.class);

        assertNotNull("SplashActivity opened no screen", next);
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
        BaseActivity.lastPausedMillis = System.currentTimeMillis() - 180000;

        Intent next = launch(SplashActivity.class);

        assertNotNull("SplashActivity opened no screen", next);
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
    }
}
