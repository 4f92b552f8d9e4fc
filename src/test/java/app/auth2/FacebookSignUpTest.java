/*
 * Drives the app from the splash screen into onboarding, past its intro, and taps the Facebook
 * button while Facebook cannot be reached, expecting the app's own toast and no new screen.
 * Onboarding must stay open and unfinished.
 */
package app.auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import asia.coins.mobile.R;
import backend.StandInBackend;

import com.braletix.coinsapp.views.OnboardingActivity;
import com.braletix.coinsapp.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-up from onboarding: Facebook can't be reached from the device, and the app says so and stays on onboarding. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FacebookSignUpTest extends StandInBackend {
    @Test
    public void unreachableFacebookShowsTheAppsMessage() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        OnboardingActivity onboarding = open(splash, OnboardingActivity.class);
        onboarding.findViewById(R.id.skipText).performClick(); // "Get Started"
        // The looper is paused in this test, so the work posted by the skip tap runs only once it
        // is idled here, before the Facebook button is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        onboarding.findViewById(R.id.fbAuthorizeButton).performClick();

        // await keeps trying while the lambda gives null, so this waits for the failure's toast
        // rather than reading it too early.
        String message = await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("An error occurred while trying to connect to Facebook", message);
        assertFalse(onboarding.isFinishing());
        // getNextStartedActivity reports any screen started from onboarding; null means the failed
        // login opened nothing.
        assertNull("a screen opened without a Facebook account", shadowOf(onboarding).getNextStartedActivity());
    }
}
