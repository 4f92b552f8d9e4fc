/*
 * Checks that picking the Filipino menu item finishes the settings screen and starts it again, and
 * that the relaunched screen, including its action bar title, resolves its strings in that
 * language.
 */
package com.braletix.coinsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.config.LocaleUtils;
import asia.coins.mobile.R;
import backend.StandInBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Settings' language item: choosing Filipino restarts the screen, which then shows its texts in Filipino. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsLanguageTest extends StandInBackend {
    /**
     * The language is set through LocaleUtils on the application, so it outlives a single test;
     * resetting it after each test keeps other tests reading English strings.
     */
    @After
    public void backToEnglish() {
        LocaleUtils.setLanguage(RuntimeEnvironment.getApplication(), "english");
    }

    @Test
    public void filipinoRestartsSettingsInFilipino() {
        signIn("demo@wallet.example");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView email = settings.findViewById(R.id.settingsEmail);
        // Before the switch the row shows the app's add_email string, read through the same
        // activity so it follows whatever locale is current.
        assertEquals(settings.getString(R.string.add_email), email.getText().toString());

        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_tagalog));

        assertTrue("the screen did not restart", settings.isFinishing());
        // The restart intent is replayed into a new activity instead of reusing the finishing one,
        // since only the newly created activity loads its resources under the changed language.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Magdagdag ng email", ((TextView) again.findViewById(R.id.settingsEmail)).getText().toString());
        assertEquals("Palitan ang PIN", ((TextView) again.findViewById(R.id.settingsPin)).getText().toString());
        assertEquals("Mga Setting", again.getSupportActionBar().getTitle().toString());
    }
}
