/*
 * Walks from the home screen's sidebar into settings and the e-mail screen, submits a new address
 * and completes the change with the code the backend's store recorded for that address. The checks
 * read the user record and the update requests in the store directly.
 */
package com.braletix.coinsapp.settings.account.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.settings.SettingsActivity;
import com.braletix.coinsapp.views.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Settings -> change e-mail: the screen names the current address, the new one gets a code, and the code schedules
 * the change on the server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateEmailActivityTest extends StandInBackend {
    @Test
    public void newAddressGetsACodeThatSchedulesTheChange() throws InterruptedException {
        Store.User user = backend.store.findUser("demo@wallet.example");
        signIn(user);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppSession.getInstance().loaded ? true : null); // the home screen's profile load, as the user waits for it
        home.findViewById(R.id.settingsText).performClick();
        // open builds each screen from the intent the previous one started, so the path follows a
        // user's taps.
        SettingsActivity settings = open(home, SettingsActivity.class);
        settings.findViewById(R.id.settingsEmail).performClick();
        UpdateEmailActivity activity = open(settings, UpdateEmailActivity.class);
        UpdateEmailViewUiImpl screen = (UpdateEmailViewUiImpl) activity.viewUi;
        assertEquals("Your current email is demo@wallet.example. Enter your new email address.",
                screen.descriptionText.getText().toString());
        screen.emailText.setText("demo.new@wallet.example");
        screen.submitButton.performClick();
        // Submitting stores the address as the user's pending e-mail; an empty pendingEmail maps
        // to null so await keeps waiting.
        assertEquals("demo.new@wallet.example", await(() -> user.pendingEmail.isEmpty() ? null : user.pendingEmail));
        assertEquals(Boolean.TRUE, await(() -> screen.sendCodeView.getVisibility() == View.VISIBLE ? true : null));
        assertTrue(screen.sentText.getText().toString().contains("demo.new@wallet.example"));

        // The code is read from the store's codes map under the new address, the key it was sent
        // to.
        screen.codeText.setText(backend.store.codes.get("demo.new@wallet.example"));
        screen.sendCodeButton.performClick();
        assertEquals(Boolean.TRUE, await(() -> screen.successContainer.getVisibility() == View.VISIBLE ? true : null));
        // The newest request, at the end of the list, is the one this submission made; it must
        // hold the new address and stay pending, since the change is only scheduled.
        List<Map<String, Object>> requests = backend.store.list("update-requests", user);
        assertEquals("demo.new@wallet.example", requests.get(requests.size() - 1).get("value"));
        assertEquals("pending", requests.get(requests.size() - 1).get("status"));
    }
}
