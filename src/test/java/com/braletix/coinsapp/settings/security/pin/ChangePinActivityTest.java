/*
 * Sets a known PIN in the session, opens the change-PIN screen from settings and enters digits
 * through its keypad. A wrong current PIN is refused with the tries left and leaves the PIN
 * unchanged; then the current, new and repeated new PIN store the new one.
 */
package com.braletix.coinsapp.settings.security.pin;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.mobile.core.account.AppSession;
import asia.coins.mobile.R;
import backend.StandInBackend;

import com.braletix.coinsapp.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Change PIN from the settings screen, through its keypad. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangePinActivityTest extends StandInBackend {
    /**
     * AppSession is a singleton held in a static field; clearing it after each test keeps the PIN
     * set here from carrying into later tests.
     */
    @After
    public void forgetSession() {
        AppSession.instance = null;
    }

    @Test
    public void wrongOldPinIsRefusedAndTheRightOneLetsTheNewPinBeStored() throws InterruptedException {
        signIn("demo@wallet.example");
        AppSession.getInstance().setPin("1234", RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsPin).performClick();
        ChangePinActivity screen = open(settings, ChangePinActivity.class);

        tapKeys(screen, "9999");
        assertEquals("Invalid PIN. 4 tries left.", ((TextView) screen.findViewById(R.id.errorText)).getText().toString());
        assertEquals("1234", AppSession.getInstance().getPin(screen));

        // The three entries must come in this order, each filling one four-digit step; the new PIN
        // is stored once the repeat matches.
        tapKeys(screen, "1234"); // current
        tapKeys(screen, "4321"); // new
        tapKeys(screen, "4321"); // again
        assertEquals("4321", AppSession.getInstance().getPin(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.successContainer).getVisibility());
    }
}
