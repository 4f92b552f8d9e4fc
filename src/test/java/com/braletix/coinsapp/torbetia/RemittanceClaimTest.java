/*
 * Opens the remittance receive screen from the all-services tile and covers two outcomes. A user
 * with approved identity and selfie records fills the form, sees the amount on the confirm step,
 * accepts the terms and slides to receive; the details screen then shows the amount and the
 * account is credited. A user without those records gets the limits-upgrade dialog, and the
 * remittance count stays the same. Both tests advance the main looper by a fixed time before
 * reading the intent the tile started.
 */
package com.braletix.coinsapp.torbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.limits.dialog.RestrictLimitsDialog;
import app.torbetia.TorbeTiaFormView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.AllServicesActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Remittance receive from All services' Western Union tile: a tracking number and amount are looked up and the confirm
 * step shows the amount sent; an unverified user is asked to verify first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemittanceClaimTest extends StandInBackend {
    @Test
    public void claimShowsTheAmountSent() throws InterruptedException {
        // A user whose ID and selfie the server approved; the start screen loads the user's info.
        Store.User user = backend.store.findUser("demo@wallet.example");
        // Both records are approved with fresh ids from the store, and loadUserInfo runs so the
        // session holds the verification before the tile is tapped.
        user.kyc.put("identity", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        user.kyc.put("selfie", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        signIn(user);
        AppSession.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());

        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();
        services.findViewById(R.id.useCoinsForTorbeTia).performClick();
        // The click's navigation runs on the paused looper, so the looper is advanced 200 ms
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(services).getNextStartedActivity();
        assertEquals(TorbeTiaReceiveActivity.class.getName(), intent.getComponent().getClassName());

        TorbeTiaReceiveActivity activity = Robolectric.buildActivity(TorbeTiaReceiveActivity.class, intent).setup().get();
        // The form is added into claimFormContainer after the activity loads, so await waits for
        // the container and takes its first child as the form view.
        TorbeTiaFormView form = await(() -> {
            android.view.View container = activity.findViewById(R.id.claimFormContainer);
            return container == null ? null : (TorbeTiaFormView) ((android.view.ViewGroup) container).getChildAt(0);
        });
        form.mtcnField.setText("1234567890");
        form.amountField.setText("2500");
        form.ctaButton.performClick();

        // The amount view is read only once step is 1, the confirm step; before then the lambda
        // yields null.
        TextView transferred = await(() -> activity.step == 1 ? (TextView) activity.findViewById(R.id.amountTransferred) : null);
        assertNotNull("no confirm step", transferred);
        assertEquals("2500 PHP", transferred.getText().toString());

        // Tick the terms and slide to receive: the peso wallet is credited and the details show the amount.
        ((CheckBox) activity.findViewById(R.id.tocCb)).setChecked(true);
        slide(activity.findViewById(R.id.slideToReceive));
        // Each getNextStartedActivity call removes one intent, so reading twice in one poll drops
        // the splash intent and returns the one after it; if that one has not been started yet,
        // the poll yields null and is tried again.
        Intent details = await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The finished receive screen, its task's root, also opens the start screen.
            return next != null && next.getComponent().getClassName().endsWith("SplashActivity") ? shadowOf(activity).getNextStartedActivity() : next;
        });
        assertEquals(TorbeTiaTransactionDetails.class.getName(), details.getComponent().getClassName());
        // The credit is checked with compareTo, so 7500 matches whatever scale the balance
        // carries; the details screen is then built from the same intent to show the amount.
        assertEquals(0, new BigDecimal("7500").compareTo(backend.store.account(user, "PBTC").balance));
        TorbeTiaTransactionDetails receipt = Robolectric.buildActivity(TorbeTiaTransactionDetails.class, details).setup().get();
        assertEquals("2500 PHP", receipt.amountTransferredText.getText().toString());
    }

    /**
     * This user has no approved identity or selfie records, so the claim is expected to stop at
     * the limits dialog.
     */
    @Test
    public void claimFormOpensFromAllServicesAndAsksUnverifiedUserToVerify() throws InterruptedException {
        signIn("demo@wallet.example");
        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();
        services.findViewById(R.id.useCoinsForTorbeTia).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(services).getNextStartedActivity();
        assertEquals(TorbeTiaReceiveActivity.class.getName(), next.getComponent().getClassName());

        // All remittances are counted, with no user filter, before the claim, so the final check
        // shows that the refused claim added none.
        int claims = backend.store.list("remittances", null).size();
        TorbeTiaReceiveActivity claim = Robolectric.buildActivity(TorbeTiaReceiveActivity.class, next).setup().get();
        EditText mtcn = claim.findViewById(R.id.mtcnField);
        assertTrue(mtcn.isShown());
        mtcn.setText("1234567890");
        ((EditText) claim.findViewById(R.id.amountField)).setText("1000");
        ((Button) claim.findViewById(R.id.ctaBtn)).performClick();

        // The dialog is found by its fragment tag; it is awaited because the prompt appears only
        // after the click's work runs on the looper.
        RestrictLimitsDialog prompt = await(() -> (RestrictLimitsDialog) claim.getSupportFragmentManager().findFragmentByTag("restrict-upgrade-limits-fragment"));
        assertNotNull(prompt);
        assertEquals(claims, backend.store.list("remittances", null).size());
    }
}
