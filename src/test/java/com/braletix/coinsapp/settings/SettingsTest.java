/*
 * Exercises the settings screen from the home screen's sidebar through its child screens, with
 * server calls answered by the backend's store, which the tests also read and change directly. The
 * tap helper checks that a row is visible, laid out and labelled before clicking it, then returns
 * the next started intent that is not the PIN screen. openSettings signs in, waits for the home
 * screen's profile load and opens settings the same way a user would. The mobile test keeps the
 * settings controller and walks it through stop and restart cycles around the child screens to
 * check the pending-change card.
 */
package com.braletix.coinsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.settings.privacy.UpdateWalletPrivacySettingsActivity;
import com.braletix.coinsapp.settings.security.pin.ChangePinActivity;
import com.braletix.coinsapp.settings.stopchange.StopChangeActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.PinActivity;

import kyc.notification.KycCard;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Settings: the sidebar's Settings row opens settings, whose rows carry words and open their screens; a new mobile
 * number is verified with the server's code, its scheduled change shows once on each return to Settings and is
 * stopped from there, its card then gone; the privacy choice reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest extends StandInBackend {
    /** Taps the view and returns the screen it starts, passing over the PIN screen a cold start puts on top. */
    private static Intent tap(Activity activity, int id) throws InterruptedException {
        // The paused looper is drained first so the row has been laid out; a height of 0 would
        // mean the row exists but takes no space on screen.
        shadowOf(Looper.getMainLooper()).idle();
        TextView row = activity.findViewById(id);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue("a row with no room on screen", row.getHeight() > 0);
        assertFalse("a row without a word", row.getText().toString().trim().isEmpty());
        row.performClick();
        // Each poll removes one intent from the started queue, so a PIN screen intent is dropped
        // by returning null for it and the next poll takes the intent after it; an empty queue
        // also yields null.
        return await(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            return i == null || i.getComponent().getClassName().equals(PinActivity.class.getName()) ? null : i;
        });
    }

    /**
     * Returns the controller rather than the activity so a test can drive pause, stop, restart and
     * resume on the same settings instance.
     */
    private static ActivityController<SettingsActivity> openSettings(Store.User user) throws InterruptedException {
        signIn(user);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().loaded ? true : null); // the home screen's profile load, as the user waits for it
        // Settings is built from the intent the sidebar row started, not from its bare class, so
        // it receives whatever the home screen put on that intent.
        return Robolectric.buildActivity(SettingsActivity.class, tap(home, R.id.settingsText)).setup();
    }

    @Test
    public void sidebarOpensSettingsAndEachRowItsScreen() throws InterruptedException {
        // Unlike openSettings, this test does not wait for the profile load before tapping, so the
        // sidebar row must already work on a freshly built home screen.
        signIn("demo@wallet.example");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent settings = tap(home, R.id.settingsText);
        assertNotNull(settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // Each tap on the same settings activity consumes its own started intent, so the four rows
        // are checked in turn without building the child screens.
        assertEquals(ChangePinActivity.class.getName(), tap(activity, R.id.settingsPin).getComponent().getClassName());
        assertEquals(UpdateWalletPrivacySettingsActivity.class.getName(), tap(activity, R.id.settingsPrivacy).getComponent().getClassName());
        assertEquals(UpdateEmailActivity.class.getName(), tap(activity, R.id.settingsEmail).getComponent().getClassName());
        assertEquals(UpdatePhoneActivity.class.getName(), tap(activity, R.id.settingsMobile).getComponent().getClassName());
    }

    @Test
    public void changedMobileIsVerifiedWithTheCodeAndItsChangeStopped() throws InterruptedException {
        backend.store.settleMillis = 3_600_000; // the change takes effect an hour after it is verified
        Store.User user = backend.store.findUser("demo@wallet.example");
        ActivityController<SettingsActivity> settingsScreen = openSettings(user);
        SettingsActivity settings = settingsScreen.get();
        Intent mobile = tap(settings, R.id.settingsMobile);
        // Settings is paused and stopped while the phone screen runs, so each later return goes
        // through restart and resume as on a device.
        settingsScreen.pause().stop();
        UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class, mobile).setup().get();
        ((EditText) phone.findViewById(R.id.phoneText)).setText("9171234567");
        phone.findViewById(R.id.requestCodeButton).performClick();
        // The code the store recorded is read directly, keyed by the full number: the ten digits
        // typed, 9171234567, are stored as +639171234567.
        String code = await(() -> backend.store.codes.get("+639171234567"));
        // Once the code field shows, a wrong code is typed that always differs from the real one:
        // 111111 when the real code is 000000, otherwise 000000, so the refusal path is always
        // exercised.
        assertNotNull(await(() -> phone.findViewById(R.id.codeText).isShown() ? true : null));
        ((EditText) phone.findViewById(R.id.codeText)).setText("000000".equals(code) ? "111111" : "000000");
        phone.findViewById(R.id.sendCodeButton).performClick();
        // The refusal appears as a snackbar on the window's decor view, so it is looked up there
        // rather than in the activity's content.
        TextView refused = await(() -> (TextView) phone.getWindow().getDecorView().findViewById(R.id.snackbar_text));
        assertEquals("The verification code is incorrect.", refused.getText().toString());
        ((EditText) phone.findViewById(R.id.codeText)).setText(code);
        phone.findViewById(R.id.sendCodeButton).performClick();
        assertNotNull(await(() -> phone.findViewById(R.id.successContainer).isShown() ? true : null));
        // The correct code leaves a pending update request holding the full number; the status
        // check after stopping the change reads this same map object.
        Map<String, Object> change = backend.store.list("update-requests", user).get(0);
        assertEquals("+639171234567", change.get("value"));
        assertEquals("pending", change.get("status"));
        phone.findViewById(R.id.cta).performClick();
        assertTrue(phone.isFinishing());

        // back on Settings (and again later), the scheduled change shows once, with its Stop Change action
        ViewGroup cards = settings.findViewById(R.id.errorContainer);
        // Each visit records the current card view, cycles settings through restart and resume and
        // waits for a different card object, which shows the card was rebuilt on return; a single
        // child in the container means the rebuild replaced the old card instead of adding a
        // second one.
        for (int visit = 0; visit < 2; visit++) {
            KycCard shown = ((SettingsViewUiImpl) settings.viewUi).changeRequestView;
            settingsScreen.restart().resume();
            assertNotNull(await(() -> ((SettingsViewUiImpl) settings.viewUi).changeRequestView != shown ? true : null));
            assertEquals(1, cards.getChildCount());
            settingsScreen.pause().stop();
        }
        // A third return leaves settings resumed so the card's action button can be clicked.
        settingsScreen.restart().resume();
        TextView stop = await(() -> settings.findViewById(R.id.actionButton));
        assertEquals("Stop Change", stop.getText().toString());
        stop.performClick();
        StopChangeActivity stopChange = open(settings, StopChangeActivity.class);
        // Settings is stopped again while the stop-change screen runs, so the final return once
        // more goes through restart and resume.
        settingsScreen.pause().stop();
        stopChange.findViewById(R.id.stopChange).performClick();
        assertNotNull(await(() -> stopChange.findViewById(R.id.successContainer).isShown() ? true : null));
        // Stopping cancels the request, and the user keeps the earlier phone number rather than
        // the verified one.
        assertEquals("canceled", change.get("status"));
        assertEquals("+639170000001", user.phone);
        settingsScreen.restart().resume(); // the stopped change's card goes
        // The empty container is awaited because the card is removed only by the reload that
        // follows resume.
        assertNotNull(await(() -> cards.getChildCount() == 0 ? true : null));
    }

    @Test
    public void privacyChoiceReachesTheServer() throws InterruptedException {
        Store.User user = backend.store.findUser("demo@wallet.example");
        user.kyc.put("identity", new HashMap<>(Map.of("id", "9001", "status", "approved"))); // a verified wallet may be public
        SettingsActivity settings = openSettings(user).get();
        UpdateWalletPrivacySettingsActivity privacy = Robolectric.buildActivity(UpdateWalletPrivacySettingsActivity.class,
                tap(settings, R.id.settingsPrivacy)).setup().get();
        View publicOption = privacy.findViewById(R.id.privacyPublic);
        // Private must be the initial choice, awaited because it is applied only after the privacy
        // screen loads the setting; its view is kept so the test can later check that it loses the
        // selection.
        View privateOption = await(() -> privacy.findViewById(R.id.privacyPrivate).isSelected() ? privacy.findViewById(R.id.privacyPrivate) : null);
        publicOption.performClick();
        // The click must reach the store, seen as the user's walletPublic flag, before the
        // buttons' selected states are checked.
        assertNotNull("the wallet did not become public", await(() -> user.walletPublic ? true : null));
        assertNotNull(await(() -> publicOption.isSelected() && !privateOption.isSelected() ? true : null));
        privateOption.performClick();
        assertNotNull("the wallet did not become private", await(() -> !user.walletPublic ? true : null));
        assertNotNull(await(() -> privateOption.isSelected() && !publicOption.isSelected() ? true : null));
    }

    /**
     * Same flow as above but without openSettings: the profile refresh is started and the screen
     * is opened while loaded is still false, so the privacy screen must work before AppSession has
     * finished loading.
     */
    @Test
    public void privacyChoiceReachesTheServerWhenOpenedBeforeTheProfileLoads() throws InterruptedException {
        Store.User user = backend.store.findUser("demo@wallet.example");
        user.kyc.put("identity", new HashMap<>(Map.of("id", "9001", "status", "approved"))); // a verified wallet may be public
        signIn(user);
        AppSession.getInstance().refreshProfile(RuntimeEnvironment.getApplication()); // the profile, as the home screen loads it first; its details not yet
        assertFalse(AppSession.getInstance().loaded);
        UpdateWalletPrivacySettingsActivity privacy = Robolectric.buildActivity(UpdateWalletPrivacySettingsActivity.class).setup().get();
        View publicOption = privacy.findViewById(R.id.privacyPublic);
        assertNotNull(await(() -> privacy.findViewById(R.id.privacyPrivate).isSelected() ? true : null));
        publicOption.performClick();
        assertNotNull("the wallet did not become public", await(() -> user.walletPublic ? true : null));
    }
}
