package com.braletix.coinsapp.torbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import app.torbetia.TorbeTiaFormView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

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

/** Remittance receive: a tracking number and amount are looked up and the confirm step shows the amount sent. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemittanceClaimTest extends StandInBackend {
    @Test
    public void claimShowsTheAmountSent() throws InterruptedException {
        // A user whose ID and selfie the server approved; the start screen loads the user's info.
        Store.User user = backend.store.findUser("demo@wallet.example");
        user.kyc.put("identity", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        user.kyc.put("selfie", new HashMap<>(Map.of("id", backend.store.nextId(), "status", "approved")));
        signIn(user);
        AppSession.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());

        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();
        services.findViewById(R.id.useCoinsForTorbeTia).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(services).getNextStartedActivity();
        assertEquals(TorbeTiaReceiveActivity.class.getName(), intent.getComponent().getClassName());

        TorbeTiaReceiveActivity activity = Robolectric.buildActivity(TorbeTiaReceiveActivity.class, intent).setup().get();
        TorbeTiaFormView form = await(() -> {
            android.view.View container = activity.findViewById(R.id.claimFormContainer);
            return container == null ? null : (TorbeTiaFormView) ((android.view.ViewGroup) container).getChildAt(0);
        });
        form.mtcnField.setText("1234567890");
        form.amountField.setText("2500");
        form.ctaButton.performClick();

        TextView transferred = await(() -> activity.step == 1 ? (TextView) activity.findViewById(R.id.amountTransferred) : null);
        assertNotNull("no confirm step", transferred);
        assertEquals("2500 PHP", transferred.getText().toString());

        // Tick the terms and slide to receive: the peso wallet is credited and the details show the amount.
        ((CheckBox) activity.findViewById(R.id.tocCb)).setChecked(true);
        slide((SlideToUnlock) activity.findViewById(R.id.slideToReceive));
        Intent details = await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The finished receive screen, its task's root, also opens the start screen.
            return next != null && next.getComponent().getClassName().endsWith("SplashActivity") ? shadowOf(activity).getNextStartedActivity() : next;
        });
        assertEquals(TorbeTiaTransactionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(0, new BigDecimal("7500").compareTo(backend.store.account(user, "PBTC").balance));
        TorbeTiaTransactionDetails receipt = Robolectric.buildActivity(TorbeTiaTransactionDetails.class, details).setup().get();
        assertEquals("2500 PHP", receipt.amountTransferredText.getText().toString());
    }

    /** Drags the slider from its start to its end, as a finger does. */
    static void slide(SlideToUnlock slider) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float y = slider.getHeight() / 2f;
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }
}
