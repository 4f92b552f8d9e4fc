/*
 * Opens the home screen's sidebar under Robolectric and taps each row in turn, checking which
 * screen each one starts. The drawer only moves in when frames are drawn, so the test draws the
 * window onto a bitmap canvas while it polls. The tap helper reads started intents off the home
 * shadow, skips the PIN screen and compares class names. The last row opens the logout
 * confirmation instead of a screen.
 */
package app.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import asia.coins.mobile.R;

import backend.StandInBackend;

import com.braletix.coinsapp.common.WebViewActivity;
import com.braletix.coinsapp.helpcenter.home.HelpCenterActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.PinActivity;
import com.braletix.coinsapp.views.ReferralActivity;
import com.braletix.coinsapp.views.RequestListActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's sidebar: Menu opens it, and each of its rows (Settings: SettingsTest) opens its screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SidebarTest extends StandInBackend {
    /** Taps the sidebar row and returns the screen it starts, passing over the PIN screen a cold start puts on top. */
    private static Intent tap(MainActivity home, int id, Class<?> screen) throws InterruptedException {
        TextView row = home.sidebar.rootView.findViewById(id);
        // A row that is hidden, has no height or has blank text fails here, so a row the user
        // could not see or read is caught even if its click works.
        assertTrue("a row without room or word", row.isShown() && row.getHeight() > 0 && !row.getText().toString().trim().isEmpty());
        row.performClick();
        Intent next = await(() -> {
            Intent i = shadowOf(home).getNextStartedActivity();
            // A PIN screen intent and an empty queue both return null, so await keeps reading
            // until another screen turns up.
            return i == null || i.getComponent().getClassName().equals(PinActivity.class.getName()) ? null : i;
        });
        assertNotNull(row.getText() + " opened nothing", next);
        // The row's text is the failure message, naming which row opened the wrong screen.
        assertEquals(row.getText().toString(), screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void menuOpensTheSidebarWhoseRowsOpenTheirScreens() throws InterruptedException {
        signIn("demo@wallet.example");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menu_button).performClick();
        // the screen draws its frames, which move the sidebar in
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        assertNotNull("the sidebar did not open", await(() -> {
            // Drawing the decor view on each poll advances the drawer's slide until it reports
            // open.
            home.getWindow().getDecorView().draw(frame);
            return home.drawerLayout.isDrawerOpen(GravityCompat.START) ? true : null;
        }));
        // The name fills in after the sidebar opens, so the poll waits for non-empty text.
        assertEquals("Dana Demo", await(() -> home.sidebar.nameText.getText().length() == 0 ? null : home.sidebar.nameText.getText().toString()));

        tap(home, R.id.requestsText, RequestListActivity.class);
        tap(home, R.id.limitsText, VerificationActivity.class);
        tap(home, R.id.earnText, ReferralActivity.class);
        // The help screen is built from the intent the row started, so it opens with that intent's
        // extras.
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, tap(home, R.id.supportText, HelpCenterActivity.class)).setup().get();
        // Its recent transactions include the peso wallet's opening credit of 5,000.
        assertNotNull("Help Center's recent transactions lack the peso opening balance", await(() -> text(help, "+5,000.00 PHP")));
        // The status, user agreement and privacy rows all open the same web view screen and differ
        // only in their URL extra.
        assertEquals("https://status.wallet.example/", tap(home, R.id.statusText, WebViewActivity.class).getStringExtra("URL"));
        assertEquals("https://wallet.example/user-agreement", tap(home, R.id.userAgreementText, WebViewActivity.class).getStringExtra("URL"));
        assertEquals("https://wallet.example/privacy", tap(home, R.id.privacyPolicyText, WebViewActivity.class).getStringExtra("URL"));

        home.sidebar.rootView.findViewById(R.id.logoutText).performClick();
        // With the looper paused, the click's work runs only once the main looper is idled, after
        // which the dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(logout.isShowing());
        assertEquals("Are you sure you want to log out?", shadowOf(logout).getMessage().toString());
        // Tapping log out only asks; home stays open until the user confirms.
        assertFalse(home.isFinishing());
    }
}
