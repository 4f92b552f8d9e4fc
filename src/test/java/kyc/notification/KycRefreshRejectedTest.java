package kyc.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.DialogFragment;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;
import com.braletix.coinsapp.views.AccountCheckTest;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The regular KYC refresh, an ID rejected: the review refuses the passport that the refresh sent, which had expired
 * (Seed's lapsed account). The home card says the verification level changed, Limits & Verifications reads the ID
 * row as rejected with the review's reason, and the card's Update leads to the ID sent again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KycRefreshRejectedTest extends StandInBackend {
    @Test
    public void expiredIdIsRejectedOnTheCardAndInLimitsThenSentAgain() throws Exception {
        Store.User user = backend.store.findUser("lapsed@wallet.example");
        String expired = (String) user.kyc.get("identity").get("document_expiration_date");
        backend.store.settleMillis = 0; // the review is done
        signIn(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the home card: the refresh failed (selfie and address still due), 29
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        KycCardManager cards = home.walletsFragment.kycCardManager;
        KycCard shown = await(() -> cards.card != null && cards.container.isShown() ? cards.card : null);
        assertEquals(29, shown.getCode());
        KycActionCard card = (KycActionCard) shown;
        assertEquals(home.getString(R.string.kyc_notif_l2_restore_previous_title), card.titleView.getText().toString());

        // Limits & Verifications from the sidebar: the ID rejected, and why
        home.sidebar.rootView.findViewById(R.id.limitsText).performClick();
        VerificationActivity limits = open(home, VerificationActivity.class);
        assertNotNull(await(() -> limits.rejectIdentityText.isShown() ? true : null));
        assertEquals(limits.getString(R.string.verification_status_rejected), limits.identityButton.getText().toString());
        assertEquals("The ID you sent expired on " + expired + ". Send an ID that is still valid.", limits.rejectIdentityText.getText().toString());

        // the card's Update: the refresher, in English, and its ID row sends a valid passport (AccountCheckTest), under review
        backend.store.settleMillis = 3_600_000;
        card.actionView.performClick();
        KycRefresherHomeActivity picking = open(home, KycRefresherHomeActivity.class);
        DialogFragment picker = await(() -> (DialogFragment) picking.getSupportFragmentManager().findFragmentByTag("language-picker"));
        picker.getDialog().findViewById(R.id.englishButton).performClick();
        KycRefresherHomeActivity refresher = open(picking, KycRefresherHomeActivity.class);
        String valid = LocalDate.now().plusYears(10).toString();
        Map<String, Object> identity = AccountCheckTest.sendRefreshedId(refresher, valid);
        assertEquals("pending", identity.get("status"));
        assertEquals("P7654321C", identity.get("document_value")); // the number typed, not the review's reason
        assertEquals(valid, identity.get("document_expiration_date"));
        assertEquals("regular_kyc_refresh", identity.get("flag"));
        assertEquals(null, identity.get("reject_reason"));
    }
}
