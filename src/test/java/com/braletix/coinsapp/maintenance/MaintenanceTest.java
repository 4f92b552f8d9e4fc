package com.braletix.coinsapp.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import asia.coins.mobile.R;

import backend.StandInBackend;

import com.braletix.coinsapp.common.WebViewActivity;
import com.braletix.coinsapp.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** The start shows the maintenance screen while the status page says so, its link opens the status page, and the screen leaves once it is over. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MaintenanceTest extends StandInBackend {

    @Test
    public void maintenanceShowsUntilItIsOver() throws InterruptedException {
        // Set before the splash is built, because setup() runs the splash through create, start
        // and resume, so it already sees maintenance on.
        backend.store.maintenance = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent maintenance = await(() -> started(splash, MaintenanceActivity.class));
        assertNotNull("the start showed no maintenance screen", maintenance);
        assertTrue(splash.isFinishing());
        // The screen is built from the very intent the splash started, keeping its extras, and the
        // controller is kept so its lifecycle can be driven again later.
        ActivityController<MaintenanceActivity> screen = Robolectric.buildActivity(MaintenanceActivity.class, maintenance).setup();
        MaintenanceActivity notice = screen.get();
        assertEquals("Scheduled maintenance", ((TextView) notice.findViewById(R.id.message)).getText().toString());

        notice.findViewById(R.id.cta).performClick();
        // getNextStartedActivity hands over the intent the click started, so the web view opens
        // exactly as the app asked.
        WebViewActivity statusPage = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(notice).getNextStartedActivity()).setup().get();
        // The comparison ignores case, so only the words of the title must match the resource.
        assertTrue(notice.getString(R.string.coins_status_page).equalsIgnoreCase(statusPage.getSupportActionBar().getTitle().toString()));
        assertEquals("https://status.example/", shadowOf((WebView) statusPage.findViewById(R.id.webview)).getLastLoadedUrl());
        // Stopping the screen as if the status page covered it is required, since restart() below
        // follows a stop in the activity lifecycle.
        screen.pause().stop();

        // The flag is cleared while the screen is stopped, so its next check on return finds
        // maintenance over.
        backend.store.maintenance = false;
        statusPage.finish();
        screen.restart().start().resume(); // back from the status page, the screen checks again
        assertNotNull("the maintenance screen stayed", await(() -> notice.isFinishing() ? true : null));
        assertNotNull(started(notice, SplashActivity.class));
    }
}
