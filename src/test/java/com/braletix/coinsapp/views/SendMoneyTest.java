package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.account.QuoteService;
import app.mobile.core.account.AppSession;
import app.ui.handlers.SendSuccessFragment;
import app.ui.handlers.WalletsFragment;
import app.ui.handlers.WalletSlideFragment;
import app.wallet.card.WalletAccountCard;
import app.wallet.card.PesoWalletCard;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Send money from the home screen's wallet cards: pesos to a friend by e-mail and to another by mobile number
 * (a missing note first shows the app's message; each send confirmed with the two-step code the server sent, a
 * mistyped one refused with the server's message), then bitcoin to a typed address, which the server refuses
 * for the balance with its own message, and to a mistyped address, which it refuses as no bitcoin address.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SendMoneyTest extends StandInBackend {
    private static BigDecimal balance(Store.User user, String currency) {
        return backend.store.account(user, currency).balance;
    }

    /** The card of the home screen's wallet page for this currency, once it shows. */
    private static Object card(MainActivity home, String currency) throws InterruptedException {
        WalletsFragment wallets = home.walletsFragment;
        return await(() -> {
            for (int i = 0; wallets.walletList != null && i < wallets.walletList.size(); i++) {
                WalletSlideFragment page = (WalletSlideFragment) wallets.walletPagerAdapter.getFragmentAt(i);
                if (wallets.walletList.get(i).currency.equals(currency) && page != null && page.walletCard != null) {
                    return page.walletCard;
                }
            }
            return null;
        });
    }

    /** A text the screen shows (in its views or a message bar), or null. */
    private static String shown(android.app.Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : text;
    }

    /** The peso card's Send, Choose a contact; the recipient typed (keyboard Next), the amount and the note. */
    private static P2PActivity sendPesos(MainActivity home, String recipient, String amount, String note) throws InterruptedException {
        ((PesoWalletCard) card(home, "PBTC")).sendButton.performClick();
        WalletSendActivity send = open(home, WalletSendActivity.class);
        send.findViewById(R.id.chooseContactCard).performClick();
        P2PActivity p2p = open(send, P2PActivity.class);
        p2p.viewUi.contactInput.setText(recipient);
        p2p.viewUi.contactInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        p2p.viewUi.amountEdit.setText(amount);
        p2p.viewUi.messageText.setText(note);
        p2p.viewUi.nextButton.performClick();
        return p2p;
    }

    /** Agrees to the customer protection (unless agreed), slides to send, types the two-step code sent and waits for the sent sheet. */
    private static String slideToSend(P2PActivity p2p) throws InterruptedException {
        if (!p2p.viewUi.protectionLink.isChecked()) {
            p2p.viewUi.protectionLink.performClick();
        }
        slide(p2p.viewUi.slideToPay);
        typeTwoStepCode(p2p);
        SendSuccessFragment sent = await(() -> (SendSuccessFragment) p2p.getSupportFragmentManager().findFragmentByTag("Sent"));
        assertNotNull("no sent sheet", sent);
        return await(() -> sent.titleView == null ? null : sent.titleView.getText().toString());
    }

    @Test
    public void pesosToTwoRecipientsThenBitcoinOverTheBalance() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        Store.User friend = backend.store.findUser("friend@wallet.example");
        Store.User bea = backend.store.createUser("bea@wallet.example", "secret123", "PH");
        bea.phone = "+639171234567";
        // a user with an approved selfie (sending to a wallet address asks for one first)
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        signIn(demo);
        // the user lets the app read the contacts, as Choose a contact asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null));

        P2PActivity first = sendPesos(home, "friend@wallet.example", "250", "lunch");
        assertTrue(slideToSend(first).contains("250"));

        P2PActivity second = sendPesos(home, "09171234567", "100", "");
        assertNotNull(await(() -> shown(second, "Please enter a note")));
        second.viewUi.messageText.setText("snacks");
        second.viewUi.nextButton.performClick();
        // a mistyped two-step code (one digit short): the server refuses it and the screen says so
        second.viewUi.protectionLink.performClick();
        slide(second.viewUi.slideToPay);
        assertEquals("Enter the code we sent to demo@wallet.example.", typeTwoStepCode(second, "12345"));
        AlertDialog refused = await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) ? ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals("The verification code is incorrect.", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(slideToSend(second).contains("100"));

        assertEquals(0, new BigDecimal("4650").compareTo(balance(demo, "PBTC")));
        assertEquals(0, new BigDecimal("250").compareTo(balance(friend, "PBTC")));
        assertEquals(0, new BigDecimal("100").compareTo(balance(bea, "PBTC")));

        // the BTC card's Send, Enter wallet address: the address and 5 BTC typed, with 0.01 held
        ((WalletAccountCard) card(home, "BTC")).sendButton.performClick();
        WalletSendActivity sendBtc = open(home, WalletSendActivity.class);
        sendBtc.findViewById(R.id.enterAddressCard).performClick();
        EnterCryptoAddressActivity address = open(sendBtc, EnterCryptoAddressActivity.class);
        address.destinationAddressInput.setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        address.sendButton.performClick();
        SendBitcoinActivity btc = open(address, SendBitcoinActivity.class);
        btc.amountInput.setText("5");
        btc.sendButton.performClick();
        btc.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(await(() -> shown(btc, "Insufficient balance in your BTC wallet.")));
        assertEquals(0, new BigDecimal("0.01").compareTo(balance(demo, "BTC")));

        // a mistyped address: the server refuses it, the screen says so, and nothing is sent
        address.destinationAddressInput.setText("not-an-address");
        address.sendButton.performClick();
        SendBitcoinActivity bad = open(address, SendBitcoinActivity.class);
        bad.amountInput.setText("0.001");
        bad.sendButton.performClick();
        bad.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(await(() -> shown(bad, "This is not a valid BTC address.")));
        assertEquals(0, new BigDecimal("0.01").compareTo(balance(demo, "BTC")));
        // neither refused send left a transfer behind
        assertTrue(backend.store.list("transfers", demo).stream().noneMatch(t -> "not-an-address".equals(t.get("target_address"))
                || "1BoatSLRHtKNngkdXEeobR76b53LETtpyT".equals(t.get("target_address"))));
    }

    @Test
    public void pesosTypedFromTheBitcoinWalletShowTheirBitcoinAtTheBid() throws InterruptedException {
        signIn(backend.store.findUser("demo@wallet.example"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((WalletAccountCard) card(home, "BTC")).sendButton.performClick();
        WalletSendActivity send = open(home, WalletSendActivity.class);
        send.findViewById(R.id.chooseContactCard).performClick();
        P2PActivity p2p = open(send, P2PActivity.class);
        assertNotNull(await(() -> QuoteService.btcBid.signum() > 0 && QuoteService.btcAsk.signum() > 0 ? true : null));
        p2p.viewUi.currencySpinner.setSelection(0);
        assertNotNull(await(() -> "\u20b1".equals(p2p.viewUi.currencyLabel.getText().toString()) ? true : null));
        p2p.viewUi.amountEdit.setText("1000");
        String atBid = "PHP 1,000.00 \u2248 BTC " + new BigDecimal("1000").divide(QuoteService.btcBid, 8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        assertEquals(atBid, await(() -> p2p.viewUi.equivalentText.getText().length() == 0 ? null : p2p.viewUi.equivalentText.getText().toString()));
    }
}
