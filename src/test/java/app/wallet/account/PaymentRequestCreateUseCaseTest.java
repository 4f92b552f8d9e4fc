package app.wallet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import app.account.CoinRegistry;
import app.mobile.core.account.AppSession;
import app.ui.handlers.SendSuccessFragment;
import app.ui.handlers.PesoBitcoinHistoryFragment;
import app.ui.handlers.WalletSlideFragment;
import app.wallet.card.PesoWalletCard;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.P2PActivity;
import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;
import com.braletix.coinsapp.views.RequestListActivity;
import com.braletix.coinsapp.views.RequestMoneyActivity;
import com.braletix.coinsapp.views.WalletHistoryActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Request money: from the home screen, the peso card's Receive, Request from friends, and P2PActivity's request form
 * (recipient, amount, note typed, slide to request); demo's sent requests list it, and friend pays it from the
 * request's screen, which closes it: opened again, it shows it is paid, and demo's peso history names the payer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PaymentRequestCreateUseCaseTest extends StandInBackend {
    /** Whether the screen shows this text (e.g. a MessageBar). */
    private static Boolean shows(Activity screen, String text) {
        // Collects every view under the window whose text contains the given string.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Hidden matches, such as a bar left in the layout after it is dismissed, do not count as
        // shown.
        found.removeIf(view -> !view.isShown());
        // Returns null rather than false so that `await` keeps polling, because any non-null value
        // would end its wait.
        return found.isEmpty() ? null : true;
    }

    @Test
    public void requestTypedOnItsFormReachesTheFriendWhoPaysIt() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        demo.kyc.put("selfie", new HashMap<>(Map.of("status", "approved"))); // else the card first asks for a selfie
        signIn(demo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS); // as the user allows it
        CoinRegistry.getInstance().loadCoins(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Receive button is used only after the home screen has loaded a non-empty wallet
        // list.
        await(() -> main.walletsFragment.walletList == null || main.walletsFragment.walletList.isEmpty() ? null : true);
        main.findViewById(R.id.receiveButton).performClick();
        RequestMoneyActivity receive = open(main, RequestMoneyActivity.class);
        receive.findViewById(R.id.requestFromFriendsCard).performClick();
        P2PActivity form = open(receive, P2PActivity.class);

        form.viewUi.contactInput.setText("friend@wallet.example");
        // Fires the field's editor-action listener, as the keyboard's Next key does, so the form
        // takes in the typed contact before the amount is set.
        form.viewUi.contactInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        form.viewUi.amountEdit.setText("120.50");
        slide(form.viewUi.slideToPay); // no note yet
        // Sliding without a note must be refused with a visible message, and no request may be
        // sent.
        assertNotNull(await(() -> shows(form, "Please enter a note")));
        form.viewUi.messageText.setText("dinner");
        slide(form.viewUi.slideToPay);
        // `findFragmentByTag` gives null until the success fragment is added, so `await` polls
        // until it appears or 30 s pass.
        SendSuccessFragment sent = await(() -> (SendSuccessFragment) form.getSupportFragmentManager().findFragmentByTag("Sent"));
        assertNotNull("no request sent", sent);
        // "₱120.5" is a prefix of "₱120.50", so this check passes whether the title shows one or
        // two decimals.
        assertTrue(sent.titleView.getText().toString().contains("\u20b1120.5"));
        assertTrue(sent.titleView.getText().toString().contains("friend@wallet.example"));
        // Reads the request as the backend stored it, not as the app shows it.
        Map<String, Object> request = backend.store.list("payment-requests", demo).get(0);
        // The amount is stored as the exact string typed, "120.50", and not as a normalised
        // number.
        assertEquals("120.50", request.get("amount"));
        assertEquals("dinner", request.get("message"));
        assertEquals("pending", request.get("status"));
        // The typed e-mail must have been resolved to the friend's user id as the payer.
        assertEquals(backend.store.findUser("friend@wallet.example").id, request.get("_payer"));

        // demo's list of sent requests (the sidebar's Requests) names the payer in bold, not in raw markup
        main.findViewById(R.id.requestsText).performClick();
        RequestListActivity sentList = open(main, RequestListActivity.class);
        // Returns the adapter only once it holds a row, so `getView(0, …)` below has a row to
        // build.
        await(() -> sentList.adapter.getCount() > 0 ? sentList.adapter : null);
        // Passing a null convertView makes the adapter build a fresh row for position 0.
        TextView action = sentList.adapter.getView(0, null, sentList.listView).findViewById(R.id.actionText);
        assertEquals("Request to friend@wallet.example", action.getText().toString());

        // friend's phone (with PHP 500 in the peso wallet) opens the request as its link or notification does,
        // taps Pay and slides to pay
        Store.User friend = backend.store.findUser("friend@wallet.example");
        // Credits 500 to the friend's PBTC account so the payment can be covered: 500 − 120.50
        // leaves the 379.50 checked after paying.
        backend.store.post(backend.store.account(friend, "PBTC"), new BigDecimal("500"), BigDecimal.ZERO, "incoming", null);
        AppSession.getInstance().logout(main); // another phone holds none of demo's data
        // Clearing the singleton makes `getInstance` build a new session from storage, as a fresh
        // process would.
        AppSession.instance = null;
        // Stores the friend's freshly issued token as the active login.
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn(friend), "friend@wallet.example");
        MainActivity friendsHome = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> friendsHome.walletsFragment.walletList == null || friendsHome.walletsFragment.walletList.isEmpty() ? null : true);
        // The request's store id is the only extra, as a link or notification would pass it.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), PaymentRequestDetailsActivity.class).putExtra("requestId", (String) request.get("id"));
        PaymentRequestDetailsActivity screen = Robolectric.buildActivity(PaymentRequestDetailsActivity.class, opened).setup().get();
        // Polls until the action text is non-empty, then compares the whole line with the
        // requester's name and amount.
        assertEquals("Dana Demo requests \u20b1120.50", await(() -> screen.actionText.getText().length() == 0 ? null : screen.actionText.getText().toString()));
        // Pay is tapped only after the wallet's balance has loaded and is above zero.
        await(() -> screen.wallet.getBalance(screen).signum() > 0 ? true : null);
        screen.findViewById(R.id.payRequestButton).performClick();
        slide(screen.slideToPay);
        // The saved token is now the friend's, so this types the code the server sent to the
        // friend.
        typeTwoStepCode(screen);
        // The store is polled until the request is "fulfilled"; on a timeout `await` gives null
        // and the assertion fails.
        assertEquals("fulfilled", await(() -> "fulfilled".equals(backend.store.get("payment-requests", (String) request.get("id"), null).get("status")) ? "fulfilled" : null));
        assertEquals(0, new BigDecimal("379.50").compareTo(backend.store.account(friend, "PBTC").balance));
        // The demo account's balance must have grown by the same 120.50 that left the friend's.
        assertEquals(0, new BigDecimal("5120.50").compareTo(backend.store.account(demo, "PBTC").balance));

        // opened again, the paid request says so
        PaymentRequestDetailsActivity again = Robolectric.buildActivity(PaymentRequestDetailsActivity.class, opened).setup().get();
        TextView status = again.findViewById(R.id.statusText);
        // `contentEquals` compares the characters only, so styled text in the view still matches
        // the plain resource string.
        assertNotNull(await(() -> status.isShown() && again.getString(R.string.pr_status_fulfilled).contentEquals(status.getText()) ? true : null));

        // back on demo's phone, the peso card's History names the friend who paid the request
        AppSession.getInstance().logout(again);
        AppSession.instance = null;
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn(demo), "demo@wallet.example");
        MainActivity demosHome = Robolectric.buildActivity(MainActivity.class).setup().get();
        PesoWalletCard peso = await(() -> {
            // The first pager page is cast as the peso card; until the wallet list loads, this
            // gives null and the wait continues.
            WalletSlideFragment page = demosHome.walletsFragment.walletList == null || demosHome.walletsFragment.walletList.isEmpty() ? null
                    : (WalletSlideFragment) demosHome.walletsFragment.walletPagerAdapter.getFragmentAt(0);
            return page == null ? null : (PesoWalletCard) page.walletCard;
        });
        peso.historyButton.performClick();
        WalletHistoryActivity history = open(demosHome, WalletHistoryActivity.class);
        // Index 0 of the history pager is taken to be the peso tab.
        PesoBitcoinHistoryFragment pesoTab = (PesoBitcoinHistoryFragment) history.pagerAdapter.fragments[0];
        // Builds each history row and returns the action text of the row whose note is "dinner";
        // null keeps the wait going.
        String row = await(() -> {
            for (int i = 0; i < pesoTab.adapter.getCount(); i++) {
                View shown = pesoTab.adapter.getView(i, null, pesoTab.transactionList);
                if ("dinner".equals(((TextView) shown.findViewById(R.id.messageText)).getText().toString())) {
                    return ((TextView) shown.findViewById(R.id.actionText)).getText().toString();
                }
            }
            return null;
        });
        // The row names the payer by display name, not by e-mail.
        assertEquals("You charged Frankie Friend", row);
    }

    @Test
    public void sentRequestsBeyondTheFirstPageLoadWithLoadMore() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        for (int i = 0; i < 21; i++) { // one more than the server's page of 20
            // Seeds the requests straight into the store, bypassing the app; each expires
            // 86,400,000 ms (one day) from now, so all are still open.
            backend.store.add("payment-requests", demo, Map.of("payer_contact_info", "friend@wallet.example", "payer_contact_info_type", "email",
                    "amount", "10.00", "currency", "PHP", "status", "pending", "expires_at", Store.iso(System.currentTimeMillis() + 86400000L)));
        }
        // Signs in only after seeding, so the first load already sees all 21 requests.
        signIn(demo);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.requestsText).performClick();
        RequestListActivity sentList = open(main, RequestListActivity.class);
        // The first page holds 20 of the 21 requests.
        await(() -> sentList.adapter.getCount() == 20 ? true : null);
        // The Load more button is taken only once the list has a footer, which marks that more
        // pages remain.
        Button more = await(() -> sentList.listView.getFooterViewsCount() > 0 ? sentList.loadMoreButton : null);
        assertNotNull("the first page has no Load more", more);
        more.performClick();
        // The second page adds the remaining one request, giving 21.
        assertNotNull("the second page did not load", await(() -> sentList.adapter.getCount() == 21 ? true : null));
    }
}
