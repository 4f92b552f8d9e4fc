package com.braletix.coinsapp.torbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import app.limits.dialog.RestrictLimitsDialog;

import asia.coins.mobile.R;

import backend.StandInBackend;

import com.braletix.coinsapp.views.AllServicesActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Remittance receive: All services' Western Union tile opens the claim form, whose Next checks the user's verification. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TorbeTiaReceiveActivityTest extends StandInBackend {
    @Test
    public void claimFormOpensFromAllServicesAndAsksUnverifiedUserToVerify() throws InterruptedException {
        signIn("demo@wallet.example");
        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();
        services.findViewById(R.id.useCoinsForTorbeTia).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(services).getNextStartedActivity();
        assertEquals(TorbeTiaReceiveActivity.class.getName(), next.getComponent().getClassName());

        TorbeTiaReceiveActivity claim = Robolectric.buildActivity(TorbeTiaReceiveActivity.class, next).setup().get();
        EditText mtcn = claim.findViewById(R.id.mtcnField);
        assertTrue(mtcn.isShown());
        mtcn.setText("1234567890");
        ((EditText) claim.findViewById(R.id.amountField)).setText("1000");
        ((Button) claim.findViewById(R.id.ctaBtn)).performClick();

        RestrictLimitsDialog prompt = await(() -> (RestrictLimitsDialog) claim.getSupportFragmentManager().findFragmentByTag("restrict-upgrade-limits-fragment"));
        assertNotNull(prompt);
        assertTrue(backend.store.list("remittances", null).isEmpty());
    }
}
