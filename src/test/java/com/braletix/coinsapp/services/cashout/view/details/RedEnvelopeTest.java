package com.braletix.coinsapp.services.cashout.view.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.CoinRegistry;
import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.services.cashout.view.details.fendatia.CashOutFendaTiaViewUiImpl;
import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;
import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveViewUiImpl;
import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Red envelopes (Ang Pao): from the home screen, All services' Ang Pao makes a random envelope of PHP 800 for two
 * people; its screen shows the link to share, and a friend who opens the link swipes the envelope open and sees the share;
 * a third user takes the last share and sees how soon the envelope was all claimed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedEnvelopeTest extends StandInBackend {
    /** The text of the view id in the list's row at position (scrolled to, as the user does), once the row is bound; else null. */
    private static String text(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        TextView view = row == null ? null : row.itemView.findViewById(id);
        return view == null || view.getText().length() == 0 ? null : view.getText().toString();
    }

    @Test
    public void aRandomEnvelopeForTwoIsMadeAndAFriendOpensItsLink() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved"))); // else the tile first asks for a selfie
        signIn(demo);
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.walletsFragment.walletList == null || main.walletsFragment.walletList.isEmpty() ? null : true);
        main.findViewById(R.id.allGridItem).performClick();
        AllServicesActivity services = open(main, AllServicesActivity.class);
        services.findViewById(R.id.useCoinsForFendaTia).performClick();
        CashOutActivity form = open(services, CashOutActivity.class);
        CashOutFendaTiaViewUiImpl angPao = (CashOutFendaTiaViewUiImpl) form.cashOutView;

        // too little to share: the form's own message
        form.findViewById(R.id.denominationCustom).performClick();
        angPao.customAmountInput.setText("20");
        angPao.nextButton.performClick();
        assertEquals("Please share at least \u20b150.00", angPao.denominationError.getText().toString());
        assertTrue(angPao.denominationError.isShown());

        form.findViewById(R.id.denomination800).performClick();
        assertEquals("1", angPao.peopleStepper.valueView.getText().toString()); // the stepper starts at one person
        angPao.peopleStepper.plusButton.performClick();
        form.findViewById(R.id.random).performClick();
        angPao.nextButton.performClick();
        assertEquals("2 people", await(() -> angPao.summaryContainer.isShown() ? angPao.summaryPeople.getText().toString() : null));
        slide(angPao.slideToPay);
        typeTwoStepCode(form);

        // the envelope's screen shows the link to share, still unclaimed
        RedEnvelopeTransactionActivity sent = open(form, RedEnvelopeTransactionActivity.class);
        String link = await(() -> text(sent.recyclerView, 0, R.id.url));
        assertEquals("Not claimed yet", await(() -> text(sent.recyclerView, 1, R.id.envelopesOpenedText)));
        Map<String, Object> envelope = backend.store.list("red-envelopes", demo).get(0);
        assertEquals(envelope.get("short_url"), link);
        assertEquals("random", envelope.get("distribution_method"));
        assertEquals(2, envelope.get("recipient_count"));
        assertEquals("800.00", envelope.get("amount"));
        assertEquals(0, new BigDecimal("4200").compareTo(backend.store.account(demo, "PBTC").balance));

        // the friend's phone opens the link's screen with its code, as SplashActivity does with the link (AppLinkTest),
        // swipes the envelope open and sees the share that reached the wallet
        Store.User friend = backend.store.findUser("friend@wallet.example");
        signIn(friend);
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), FendaTiaReceiveActivity.class)
                .putExtra("envelope_id_or_hash", Uri.parse(link).getLastPathSegment()).putExtra("is_short_url", true);
        FendaTiaReceiveActivity received = Robolectric.buildActivity(FendaTiaReceiveActivity.class, tapped).setup().get();
        FendaTiaReceiveViewUiImpl envelopeView = (FendaTiaReceiveViewUiImpl) received.viewUi;
        assertEquals("Dana Demo", await(() -> envelopeView.swipeContainer.isShown() ? envelopeView.fromText.getText().toString() : null));
        slide(envelopeView.fendaTia.swipeBar);
        String shown = await(() -> text(envelopeView.contentList, 1, R.id.amountText));
        List<?> redemptions = (List<?>) envelope.get("redemptions");
        assertEquals(1, redemptions.size());
        BigDecimal share = new BigDecimal((String) ((Map<?, ?>) redemptions.get(0)).get("amount"));
        assertTrue(share.signum() > 0 && share.compareTo(new BigDecimal("800")) < 0);
        assertEquals("\u20b1" + String.format("%,.2f", share), shown);
        assertEquals("received from Dana Demo", await(() -> text(envelopeView.contentList, 1, R.id.headerText)));
        assertTrue(envelopeView.contentList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.amountText).isShown());
        assertEquals(0, share.compareTo(backend.store.account(friend, "PBTC").balance));
        assertEquals(0, new BigDecimal("800").subtract(share).compareTo(new BigDecimal((String) envelope.get("remaining_amount"))));

        // a third user opens the link and takes the last share: the envelope reads how soon it was all claimed
        signIn(backend.store.createUser("third@wallet.example", "secret", "PH"));
        FendaTiaReceiveViewUiImpl last = (FendaTiaReceiveViewUiImpl) Robolectric.buildActivity(FendaTiaReceiveActivity.class, tapped).setup().get().viewUi;
        await(() -> last.swipeContainer.isShown() ? true : null);
        slide(last.fendaTia.swipeBar);
        assertTrue(await(() -> text(last.contentList, 2, R.id.envelopesOpenedText)).matches("2 Ang Paos claimed in \\d+ seconds?"));
    }
}
