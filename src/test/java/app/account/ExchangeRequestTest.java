/*
 * Checks ExchangeRequest with no server: toParams sends one amount only and drops a blank rate,
 * returns null until some amount is set, and the display methods map currency codes to the names
 * shown.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The convert job sends an exchange request as form parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExchangeRequestTest {

    @Test
    public void sourceAmountWinsAndBlankRateIsLeftOut() {
        ExchangeRequest request = new ExchangeRequest();
        request.sourceAccount = "php";
        request.targetAccount = "btc";
        // Both amounts are set; the assertions show that the source amount is the one sent and the
        // target amount is left out.
        request.sourceAmount = "100";
        request.targetAmount = "0.001";
        request.rate = "";

        Map<String, String> params = request.toParams();

        assertEquals("100", params.get("source_amount"));
        assertFalse(params.containsKey("target_amount"));
        assertFalse(params.containsKey("rate"));
        assertEquals("btc", params.get("target_account"));
    }

    @Test
    public void noAmountGivesNoParams() {
        ExchangeRequest request = new ExchangeRequest();
        // A rate alone is not enough for toParams to build a map; setting only the target amount
        // afterwards yields a map that carries it.
        request.rate = "2500000";
        assertNull(request.toParams());
        request.targetAmount = "0.5";
        assertEquals("0.5", request.toParams().get("target_amount"));
    }

    @Test
    public void pesoTokenShowsAsPhp() {
        ExchangeRequest request = new ExchangeRequest();
        // PBTC shows as PHP and CLP as BITS, as the two assertions below pin.
        request.sourceCurrency = "PBTC";
        request.targetCurrency = "CLP";
        assertEquals("PHP", request.displaySourceCurrency());
        assertEquals("BITS", request.displayTargetCurrency());
    }
}
