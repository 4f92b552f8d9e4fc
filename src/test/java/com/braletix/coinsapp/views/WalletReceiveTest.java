/*
 * Tests the Receive flow from a home-screen wallet card, with three helpers used in order. home
 * approves a selfie, signs in and waits for wallets. tapReceive selects the currency's tab, clicks
 * Receive and waits for the started intent. openReceive builds the receive screen and waits until
 * its address is known, the progress dialog is gone and the QR image is drawn. The tests then
 * check the address text, the encoded QR content, copy and share, on-demand XRP wallet creation,
 * and the ETH set-up paid from the peso wallet, including the case where it is refused.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.ui.handlers.WalletsFragment;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Receive: a wallet card's Receive shows the wallet's address and its QR code, which can be copied, shared and
 * saved; a wallet not opened yet (XRP) is created first, and shows its destination tag on its own row; the ETH
 * card first sets up the wallet's outside address, paid from the peso wallet.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WalletReceiveTest extends StandInBackend {
    /** The home screen of a user who has taken a selfie (Receive asks for one first). */
    private static MainActivity home(String email) throws InterruptedException {
        Store.User user = backend.store.findUser(email);
        // The selfie entry is stored approved with a creation time of now, so Receive does not
        // stop to ask for one.
        user.kyc.put("selfie", new HashMap<>(Map.of("id", "selfie-" + user.id, "status", "approved", "created_at", Store.now())));
        signIn(user);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only after the wallets fragment has a non-empty wallet list, so tabs exist for
        // tapReceive.
        await(() -> home.walletsFragment.walletList.isEmpty() ? null : true);
        return home;
    }

    /** Selects the currency's wallet card and taps its Receive, returning the screen it opens. */
    private static Intent tapReceive(MainActivity home, String currency, Class<?> screen) throws InterruptedException {
        WalletsFragment wallets = home.walletsFragment;
        // Tabs are matched by their visible text, such as "BTC". If no tab matches, nothing is
        // clicked and the final await finds no started screen.
        for (int i = 0; i < wallets.walletTabs.getTabCount(); i++) {
            if (currency.equals(String.valueOf(wallets.walletTabs.getTabAt(i).getText()))) {
                wallets.walletTabs.getTabAt(i).select();
                // Idling after select lets the pager create the page's view before findViewById
                // looks for its Receive button.
                shadowOf(Looper.getMainLooper()).idle();
                wallets.walletPagerAdapter.getFragmentAt(i).getView().findViewById(R.id.receiveButton).performClick();
            }
        }
        // Polls until the home screen has started an intent for the given screen class, then
        // returns that intent.
        return await(() -> started(home, screen));
    }

    /** Opens the receive screen; Android gives it the window's focus once its progress dialog is gone. */
    private static ActivityController<WalletReceiveActivity> openReceive(Intent intent) throws InterruptedException {
        ActivityController<WalletReceiveActivity> controller = Robolectric.buildActivity(WalletReceiveActivity.class, intent).setup();
        WalletReceiveActivity receive = controller.get();
        // Ready means an address is set and the progress dialog is either never created or no
        // longer showing.
        await(() -> receive.walletAddress != null && (receive.progressDialog == null || !receive.progressDialog.isShowing()) ? true : null);
        controller.windowFocusChanged(true);
        ImageView qr = receive.findViewById(R.id.qrImage);
        // The drawable is awaited after focus is given, so callers find the QR already set.
        await(() -> qr.getDrawable());
        return controller;
    }

    @Test
    public void bitcoinCardShowsItsAddressAndQrToCopyShareAndSave() throws InterruptedException {
        MainActivity home = home("demo@wallet.example");
        // Takes the expected address from the backend's store rather than from the app, so the
        // screen is checked against the server's record.
        String address = backend.store.account(backend.store.findUser("demo@wallet.example"), "BTC").address;

        WalletReceiveActivity receive = openReceive(tapReceive(home, "BTC", WalletReceiveActivity.class)).get();
        assertEquals(address, ((TextView) receive.findViewById(R.id.walletAddress)).getText().toString());
        ImageView qr = receive.findViewById(R.id.qrImage);
        // A positive width shows the image was laid out, not only given a bitmap.
        assertTrue("no QR drawn", qr.getDrawable() instanceof BitmapDrawable && qr.getWidth() > 0);
        // qrCodeTask.content is the exact text encoded in the QR: a "bitcoin:" URI of the address.
        assertEquals("bitcoin:" + address, receive.qrCodeTask.content);

        // a specific amount goes into the QR code, with its peso value beside it
        receive.findViewById(R.id.amountView).performClick();
        receive.viewUi.btcAmountInput.requestFocus();
        receive.viewUi.btcAmountInput.setText("0.0015");
        shadowOf(Looper.getMainLooper()).idle();
        // The amount is appended as a query, so "0.0015" gives bitcoin:<address>?amount=0.0015.
        assertEquals("bitcoin:" + address + "?amount=0.0015", receive.qrCodeTask.content);
        // Only checks that a peso value was filled in, not its figure, which depends on the
        // store's rates.
        assertFalse(receive.viewUi.phpAmountInput.getText().toString().isEmpty());

        // Tapping the address row copies the address and shows a toast; both the toast text and
        // the clipboard content are checked.
        receive.findViewById(R.id.addressContainer).performClick();
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = receive.getSystemService(ClipboardManager.class);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Copy or share asks for storage, which the user allows, then offers the QR code's actions
        shadowOf(receive.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        receive.findViewById(R.id.copyOrShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 of the dialog's list is Share QR Code; the test clicks that position.
        assertEquals("Share QR Code", actions.getListView().getAdapter().getItem(1));
        shadowOf(actions).clickOnItem(1);
        Intent share = await(() -> shadowOf(receive).getNextStartedActivity());
        // The "Image Saved" toast shows the QR image was written before sharing.
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        // The started intent wraps the real ACTION_SEND intent in EXTRA_INTENT, and its stream is
        // the URI where the image was saved.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(receive.savedImageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pesoAmountWithAGroupingCommaCountsAsZeroBitcoin() throws InterruptedException {
        MainActivity home = home("demo@wallet.example");
        WalletReceiveActivity receive = openReceive(tapReceive(home, "BTC", WalletReceiveActivity.class)).get();

        receive.findViewById(R.id.amountView).performClick();
        receive.viewUi.phpAmountInput.requestFocus();
        // The peso field is focused and given a grouped figure; the check below pins that "1,000"
        // converts to a BTC amount of "0".
        receive.viewUi.phpAmountInput.setText("1,000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", receive.viewUi.btcAmountInput.getText().toString());
    }

    @Test
    public void xrpCardCreatesTheWalletAndShowsItsLedgerAddress() throws InterruptedException {
        MainActivity home = home("demo@wallet.example");

        // demo has no XRP wallet yet: Receive creates it on the server, then shows its address
        WalletReceiveActivity receive = openReceive(tapReceive(home, "XRP", WalletReceiveActivity.class)).get();
        // The store holds the XRP address with its destination tag appended after "?dt=", and the
        // screen's walletAddress carries the same full string.
        String address = backend.store.account(backend.store.findUser("demo@wallet.example"), "XRP").address;
        assertEquals(address, receive.walletAddress);
        // r, then 24 to 34 characters of the XRP Ledger's base58 alphabet, and the wallet's destination tag
        assertTrue(address, address.matches("r[rpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65jkm8oFqi1tuvAxyz]{24,34}\\?dt=[0-9]+"));
        // The QR encodes the whole string, tag included, after "ripple:".
        assertEquals("ripple:" + address, receive.qrCodeTask.content);
        // Splitting on "?dt=" turns "r…?dt=123" into the address part for the address row and
        // "123" for the tag row.
        assertEquals(address.split("\\?dt=")[0], receive.viewUi.walletAddressText.getText().toString());
        assertEquals(address.split("\\?dt=")[1], receive.viewUi.tagText.getText().toString());
    }

    @Test
    public void ethCardSetsUpTheOutsideAddressThenShowsIt() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        MainActivity home = home("demo@wallet.example");
        // The ETH account starts with an empty address, which is what makes the receive screen go
        // to set-up.
        assertEquals("", backend.store.account(demo, "ETH").address);

        // the server answers that the ETH wallet has no outside address yet: the set-up screen opens
        Intent toReceive = tapReceive(home, "ETH", WalletReceiveActivity.class);
        // Built without openReceive, because this screen does not reach a shown address; it starts
        // the set-up screen instead.
        WalletReceiveActivity receive = Robolectric.buildActivity(WalletReceiveActivity.class, toReceive).setup().get();
        Intent setUp = await(() -> started(receive, CreateEthWalletActivity.class));
        assertNotNull("no ETH wallet set-up", setUp);
        CreateEthWalletActivity create = Robolectric.buildActivity(CreateEthWalletActivity.class, setUp).setup().get();
        TextView fee = create.findViewById(R.id.creationFee);
        // Waits until the fee text is filled, then compares it, so the fee has come back before
        // sliding.
        assertEquals("Fee: 50.00 PHP", await(() -> fee.getText().length() > 0 ? fee.getText().toString() : null));

        // Sliding and the two-step code go through the base class helpers; a receipt screen is
        // expected afterwards.
        slide(create.slider);
        typeTwoStepCode(create);
        Intent receipt = await(() -> started(create, TransactionDetailActivity.class));
        assertNotNull("no receipt after the set-up", receipt);
        // compareTo ignores scale, so 4950 and 4950.00 both pass. The value is consistent with the
        // 50 PHP fee taken from the peso wallet.
        assertEquals(0, new BigDecimal("4950").compareTo(backend.store.account(demo, "PBTC").balance));
        String address = backend.store.account(demo, "ETH").address;
        // The new address must be 0x followed by 40 lowercase hex digits.
        assertTrue(address, address.matches("0x[0-9a-f]{40}"));

        // Receive again: the wallet's new address
        WalletReceiveActivity again = openReceive(tapReceive(home, "ETH", WalletReceiveActivity.class)).get();
        assertEquals(address, ((TextView) again.findViewById(R.id.walletAddress)).getText().toString());
        // Unlike BTC and XRP, the ETH QR content is the bare address with no URI scheme.
        assertEquals(address, again.qrCodeTask.content);
        assertTrue(((ImageView) again.findViewById(R.id.qrImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void ethSetUpThePesoWalletCannotPayShowsTheAppsMessage() throws InterruptedException {
        Store.User friend = backend.store.findUser("friend@wallet.example");
        MainActivity home = home("friend@wallet.example");
        Intent toReceive = tapReceive(home, "ETH", WalletReceiveActivity.class);
        WalletReceiveActivity receive = Robolectric.buildActivity(WalletReceiveActivity.class, toReceive).setup().get();
        CreateEthWalletActivity create = Robolectric.buildActivity(CreateEthWalletActivity.class,
                await(() -> started(receive, CreateEthWalletActivity.class))).setup().get();
        // Waits until the set-up screen holds its fee, so the slide below happens after loading.
        await(() -> create.fee);

        slide(create.slider);
        ArrayList<View> shown = new ArrayList<>();
        // Builds the expected message from the app's own string resource with the fee of 50, so
        // the check follows the app's wording.
        String message = create.getString(R.string.eth_create_error, 50);
        await(() -> {
            // Searches the activity window's views for that text, refilling the list on each poll
            // until a match appears.
            create.getWindow().getDecorView().findViewsWithText(shown, message, View.FIND_VIEWS_WITH_TEXT);
            return shown.isEmpty() ? null : true;
        });
        assertFalse("the app's message did not show: " + message, shown.isEmpty());
        // The failed set-up must leave no trace: the ETH address stays empty and the friend has no
        // orders.
        assertEquals("", backend.store.account(friend, "ETH").address);
        assertTrue(backend.store.list("orders", friend).isEmpty());
    }
}
