/*
 * Converts 1,000 pesos to BTC from the All services tile for a signed-in demo user with an
 * approved selfie. The test records both account balances first. It opens the convert screen from
 * the tile, accepts the waiver and picks PHP to BTC on the two spinners. It then types the amount,
 * waits for a positive BTC quote, and slides to convert. The select helper sets a spinner to the
 * entry that equals the given text and waits until that entry is selected.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;

import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Convert: from All services, a selfie-verified demo accepts the waiver and converts pesos typed on the convert screen to BTC. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConvertActivityTest extends StandInBackend {
    @Test
    public void pesosTypedOnTheScreenAreConverted() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        // The test holds the server's account objects themselves, so later reads of balance see
        // what the conversion changed.
        Store.Account peso = backend.store.account(demo, "PBTC");
        Store.Account btc = backend.store.account(demo, "BTC");
        BigDecimal pesoBefore = peso.balance;
        BigDecimal btcBefore = btc.balance;
        // a user with an approved selfie goes from the Convert tile straight to the convert screen
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both waits make the home screen finish loading as a user would see it before All
        // services is opened separately.
        await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null);
        await(() -> home.walletsFragment.walletList == null || home.walletsFragment.walletList.isEmpty() ? null : true); // the wallets shown, as the user sees them first

        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();
        services.findViewById(R.id.convertGridItem).performClick();
        // Advancing the paused clock by 200 ms lets the tile's delayed work start the next screen
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(services).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), started.getComponent().getClassName());
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, started).setup().get();

        // The waiver is shown first and has to be accepted, checkbox then button, before the
        // amount fields appear.
        await(() -> convert.waiverContainer.isShown() ? true : null);
        convert.acceptWaiverCheckBox.performClick();
        convert.acceptWaiverButton.performClick();
        // The spinners must have entries and the amount field must be shown before a selection or
        // typed amount can take effect.
        await(() -> convert.sourceSpinner.getCount() > 0 && convert.sourceAmountView.isShown() ? true : null);
        select(convert.sourceSpinner, "PHP");
        select(convert.targetSpinner, "BTC");
        convert.sourceAmountView.requestFocus();
        ((EditText) convert.findViewById(R.id.sourceAmount)).setText("1000");
        // The BTC amount is derived from the typed pesos; an empty field returns null so the wait
        // lasts until a quote is shown.
        String target = await(() -> convert.targetAmountView.getText().length() > 0 ? convert.targetAmountView.getText().toString() : null);
        // new BigDecimal parses the shown text, and signum above zero requires a non-zero positive
        // amount.
        assertTrue("no BTC amount shown for 1000 pesos", target != null && new BigDecimal(target).signum() > 0);

        slide(convert.slideToConvert);
        // The peso balance changes once the server has applied the conversion, so the assertions
        // below wait for that change.
        await(() -> peso.balance.compareTo(pesoBefore) != 0 ? true : null);
        // The peso account must drop by exactly 1,000, compared with compareTo so that scale does
        // not matter.
        assertEquals(0, pesoBefore.subtract(new BigDecimal("1000")).compareTo(peso.balance));
        assertTrue("no BTC credited", btc.balance.compareTo(btcBefore) > 0);
    }

    static void select(Spinner spinner, String item) throws InterruptedException {
        // Every position is checked; when several entries match, the last one is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            // Calling equals on the wanted item keeps a null entry in the spinner from throwing.
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // The wait ends only when the selected item equals the wanted text.
        await(() -> item.equals(spinner.getSelectedItem()) ? true : null);
    }
}
