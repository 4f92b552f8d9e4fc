/*
 * Each test signs a user in and saves that login through AppSession so the splash screen finds a
 * session. It then opens a link and checks which screen the splash starts, and with which extras.
 * The open helper resolves a browsable VIEW intent through the manifest, checks that
 * SplashActivity owns it, builds SplashActivity with that intent and waits for the activity it
 * starts. Some tests go on into the started screen. AppSession is a singleton shared across tests,
 * so one test clears it to act as a fresh process, and another waits for wallets to finish loading
 * so they do not land in a later test's session.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.mobile.core.account.AppSession;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;
import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Links sent to a friend: Android hands the tapped link to the activity whose VIEW intent-filter takes it,
 * and SplashActivity routes it to its screen once the friend's session is checked.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLinkTest extends StandInBackend {
    /** Opens the link as Android does: resolves the VIEW intent through the manifest, starts that activity with it. */
    static Intent open(String link) throws InterruptedException {
        // Links tapped in a browser carry CATEGORY_BROWSABLE, so only intent-filters that declare
        // that category can match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no intent-filter matches, which the next assertion
        // reports together with the link.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes " + link, target);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        // setup runs create, start and resume, so the splash reads the intent's data and begins
        // routing as a real launch would.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        // Routing waits for the session check, so the started intent is polled for rather than
        // read once.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paymentRequestLinkOpensTheRequest() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        // The request belongs to the demo user, and its _payer is the friend who opens the link.
        // It expires 86400000 ms, or 24 hours, from now, so it is still open.
        Map<String, Object> request = backend.store.add("payment-requests", demo, Map.of("_payer", backend.store.findUser("friend@wallet.example").id,
                "amount", "250.00", "currency", "PHP", "status", "pending", "message", "Lunch", "requester_first_name", "Dana",
                "requester_last_name", "Demo", "expires_at", Store.iso(System.currentTimeMillis() + 86400000L)));
        // The friend, as the payer, is the saved session, so the splash routes to the request
        // instead of a sign-in screen.
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn("friend@wallet.example"), "friend@wallet.example");

        Intent next = open("coins://payment/request/" + request.get("id"));

        assertNotNull("the link opened no screen", next);
        assertEquals(PaymentRequestDetailsActivity.class.getName(), next.getComponent().getClassName());
        PaymentRequestDetailsActivity details = Robolectric.buildActivity(PaymentRequestDetailsActivity.class, next).setup().get();
        // The text is empty until the request loads, so the poll returns null until then.
        String shown = await(() -> details.actionText.getText().length() == 0 ? null : details.actionText.getText().toString());
        // The line joins the requester's first and last name with the 250.00 amount under the peso
        // sign.
        assertEquals("Dana Demo requests \u20b1250.00", shown);
        // and the screen's wallets, for the balance under the payment choice, have loaded (else they land in the next test's session)
        assertNotNull(await(() -> AppSession.getInstance().wallets));
    }

    @Test
    public void bitcoinLinkFromAColdStartSends() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn(demo), "demo@wallet.example");
        // the app's process ends with the sign-in saved; the link starts it afresh, with no screen open before
        AppSession.instance = null;

        // The address in the link fills the address field, and its amount query parameter fills
        // the amount field unchanged.
        Intent next = open("bitcoin:1BoatSLRHtKNngkdXEeobR76b53LETtpyT?amount=0.0015");

        assertNotNull("the link opened no screen", next);
        assertEquals(SendBitcoinActivity.class.getName(), next.getComponent().getClassName());
        SendBitcoinActivity form = Robolectric.buildActivity(SendBitcoinActivity.class, next).setup().get();
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", form.addressInput.getText().toString());
        assertEquals("0.0015", form.amountInput.getText().toString());
        // the balance shows once the wallets have loaded
        assertNotNull("no balance shows", await(() -> "Balance: 0.01 BTC".equals(form.balanceText.getText().toString()) ? true : null));
        // The send button opens a confirmation dialog, and its positive button confirms the send.
        // The same dialog then changes its title to "Sent".
        form.sendButton.performClick();
        form.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("the send did not go", await(() -> form.dialog.isShowing() && "Sent".equals(shadowOf(form.dialog).getTitle()) ? true : null));
        // 0.01 less the 0.0015 sent and the 0.00004 network fee
        assertEquals(0, new BigDecimal("0.00846").compareTo(backend.store.account(demo, "BTC").balance));
        // compareTo ignores scale, so an amount stored as 0.00150 still matches 0.0015.
        assertTrue(backend.store.list("transfers", demo).stream().anyMatch(t -> "1BoatSLRHtKNngkdXEeobR76b53LETtpyT".equals(t.get("target_address"))
                && new BigDecimal("0.0015").compareTo(new BigDecimal(String.valueOf(t.get("amount")))) == 0));
    }

    @Test
    public void redEnvelopeShortLinkOpensTheEnvelopeByItsCode() throws InterruptedException {
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn("friend@wallet.example"), "friend@wallet.example");

        // The trailing slash after the code must not end up in the extra: the next assertion
        // expects exactly K7QX2.
        Intent next = open("https://short.example/r/K7QX2/");

        assertNotNull("the link opened no screen", next);
        assertEquals(FendaTiaReceiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("K7QX2", next.getStringExtra("envelope_id_or_hash"));
    }

    @Test
    public void referralLinkOpensReferralWhenTheServerHasNoReferralPromo() throws InterruptedException {
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn("demo@wallet.example"), "demo@wallet.example");
        // Removing the referrals aside leaves the server with no referral promo, so the link must
        // fall back to the plain referral screen.
        backend.store.table("asides").values().removeIf(aside -> "referrals".equals(aside.get("slug")));

        Intent next = open("coins://rewards/referrals");

        assertNotNull("the link opened no screen", next);
        assertEquals(ReferralActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void redEnvelopeServiceLinkOpensTheAngPaoCashOut() throws InterruptedException {
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn("demo@wallet.example"), "demo@wallet.example");
        // The splash is built here rather than through open because the controller must be kept in
        // order to destroy the activity.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("coins://fendatia"))).setup();

        // Android destroys the splash screen once it finishes
        Intent next = await(() -> {
            // The splash is driven through pause, stop and destroy only once, when it has finished
            // and is not yet destroyed. Later polls skip this step.
            if (splash.get().isFinishing() && !splash.get().isDestroyed()) {
                splash.pause().stop().destroy();
            }
            // The cash-out screen may be started only after the splash is destroyed, so the
            // started intent is polled on every pass.
            return shadowOf(splash.get()).getNextStartedActivity();
        });

        assertNotNull("the link opened no screen", next);
        assertEquals(CashOutActivity.class.getName(), next.getComponent().getClassName());
        // The mode extra tells the cash-out screen to open in its fendatia mode.
        assertEquals("fendatia", next.getStringExtra("mode"));
    }

    @Test
    public void payBillsPromoLinkOpensPayBills() throws InterruptedException {
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn("demo@wallet.example"), "demo@wallet.example");

        Intent next = open("coins://app/bills-payment");

        assertNotNull("the link opened no screen", next);
        assertEquals(PayBillsActivity.class.getName(), next.getComponent().getClassName());
    }
}
