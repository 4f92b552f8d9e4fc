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
import android.widget.TextView;

import asia.coins.mobile.R;

import backend.StandInBackend;

import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.settings.privacy.UpdateWalletPrivacySettingsActivity;
import com.braletix.coinsapp.settings.security.pin.ChangePinActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.PinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Settings: the sidebar's Settings row opens settings, whose rows carry words and open their screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest extends StandInBackend {
    /** Taps the view and returns the screen it starts, passing over the PIN screen a cold start puts on top. */
    private static Intent tap(Activity activity, int id) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        TextView row = activity.findViewById(id);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue("a row with no room on screen", row.getHeight() > 0);
        assertFalse("a row without a word", row.getText().toString().trim().isEmpty());
        row.performClick();
        return await(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            return i == null || i.getComponent().getClassName().equals(PinActivity.class.getName()) ? null : i;
        });
    }

    @Test
    public void sidebarOpensSettingsAndEachRowItsScreen() throws InterruptedException {
        signIn("demo@wallet.example");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent settings = tap(home, R.id.settingsText);
        assertNotNull(settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals(ChangePinActivity.class.getName(), tap(activity, R.id.settingsPin).getComponent().getClassName());
        assertEquals(UpdateWalletPrivacySettingsActivity.class.getName(), tap(activity, R.id.settingsPrivacy).getComponent().getClassName());
        assertEquals(UpdateEmailActivity.class.getName(), tap(activity, R.id.settingsEmail).getComponent().getClassName());
        assertEquals(UpdatePhoneActivity.class.getName(), tap(activity, R.id.settingsMobile).getComponent().getClassName());
    }
}
