/*
 * Exercises the help center against the base class's backend store. The tests cover the issue-type
 * list built from ticket field options, a report sent as a help-desk ticket and read back in All
 * messages and its conversation, the home screen's messages panel, and a red-envelope share opened
 * from recent transactions. Tests seed rows into named store tables, sign in, build each screen
 * with Robolectric, and pass the intent one screen started into the next build, since activities
 * are not launched by themselves. Asynchronous loads are waited out with await, whose lambda
 * returns null until the awaited state appears.
 */
package com.braletix.coinsapp.helpcenter.issues.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpcenter.support.TransactionHistoryItemView;
import app.tree.TreeItem;
import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.helpcenter.home.AllMessagesActivity;
import com.braletix.coinsapp.helpcenter.home.HelpCenterActivity;
import com.braletix.coinsapp.helpcenter.home.HelpCenterHomeViewUiImpl;
import com.braletix.coinsapp.helpcenter.issues.report.ReportIssueSuccessActivity;
import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;
import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveViewUiImpl;
import com.braletix.coinsapp.views.MainActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import zendesk.support.request.RequestActivity;

/** Get help: the issue-type screen lists the help desk's ticket field options; a reported issue becomes a ticket that All messages lists. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IssueTypesActivityTest extends StandInBackend {
    @Test
    public void listsIssueTypesGroupedAndOpensTheChosenOne() throws InterruptedException {
        // The option name is split on "::" into a group key and a child key, and its value becomes
        // the child's value. Together with the options the store already holds, this gives three
        // groups and a second child under Cash in.
        backend.store.add("ticket-fields", null, Map.of("name", "Cash in::Bank deposit", "value", "cash_in_bank"));
        signIn("demo@wallet.example");

        IssueTypesActivity activity = Robolectric.buildActivity(IssueTypesActivity.class).setup().get();
        // getCount stays 0 until the ticket fields load, so the lambda returns null until then.
        await(() -> activity.issueListView.getCount() == 0 ? null : true);

        assertEquals(3, activity.issueListView.getCount());
        // Cash in sits at position 0 and Account at 1, so the groups are not sorted by name, since
        // Account would otherwise come first.
        TreeItem cashIn = (TreeItem) activity.issueListView.getItemAtPosition(0);
        assertEquals("Cash in", cashIn.key);
        assertEquals(2, cashIn.children.size());
        assertTrue(cashIn.children.stream().anyMatch(c -> c.key.equals("Bank deposit") && c.value.equals("cash_in_bank")));
        assertEquals("Account", ((TreeItem) activity.issueListView.getItemAtPosition(1)).key);

        // Clicking Account starts SubIssueTypesActivity with the whole TreeItem passed as the
        // Serializable extra "issue".
        shadowOf(activity.issueListView).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(SubIssueTypesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Account", ((TreeItem) next.getSerializableExtra("issue")).key);
    }

    @Test
    public void reportedIssueIsSentAsTicketAndListedWithItsComment() throws InterruptedException {
        signIn("demo@wallet.example");
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        ((HelpCenterHomeViewUiImpl) help.helpCenterView).messageUsButton.performClick();
        // The Message us button starts IssueTypesActivity, and building from that started intent
        // keeps whatever extras it carries.
        IssueTypesActivity types = Robolectric.buildActivity(IssueTypesActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        await(() -> types.issueListView.getCount() == 0 ? null : true);
        int account = 0;
        // Searches for the Account group instead of assuming position 1, so this test does not
        // rely on the order checked in the first test.
        while (!"Account".equals(((TreeItem) types.issueListView.getItemAtPosition(account)).key)) {
            account++;
        }
        shadowOf(types.issueListView).performItemClick(account);
        SubIssueTypesActivity subIssues = Robolectric.buildActivity(SubIssueTypesActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        // The first sub-issue under Account is Verification, as the form's subject field confirms
        // below.
        shadowOf(subIssues.issueListView).performItemClick(0);

        // Polled rather than read at once, because under the paused looper the report screen may
        // be started only after queued work runs.
        Intent report = await(() -> shadowOf(subIssues).getNextStartedActivity());
        assertEquals(ReportIssueActivity.class.getName(), report.getComponent().getClassName());
        ReportIssueActivity form = Robolectric.buildActivity(ReportIssueActivity.class, report).setup().get();
        assertEquals("Verification", form.subIssueName.getText().toString());
        form.description.setText("My ID photo was refused twice");
        // Sending stores a helpdesk-requests row and starts the success screen with the ticket id
        // in the "issue_id" extra, which is then used to read the row back.
        form.sendButton.performClick();

        Intent sent = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(ReportIssueSuccessActivity.class.getName(), sent.getComponent().getClassName());
        String ticketId = sent.getStringExtra("issue_id");
        Map<String, Object> ticket = backend.store.get("helpdesk-requests", ticketId, null);
        assertEquals("Verification", ticket.get("subject"));
        // The tag is derived from the group key: here Account gives "account".
        assertEquals(List.of("account"), ticket.get("tags"));
        assertTrue(String.valueOf(ticket.get("description")).contains("My ID photo was refused twice"));

        AllMessagesActivity all = Robolectric.buildActivity(AllMessagesActivity.class).setup().get();
        // messages stays null or empty until the ticket list has loaded.
        await(() -> all.adapter.messages == null || all.adapter.messages.isEmpty() ? null : true);
        assertEquals(1, all.adapter.messages.size());
        assertEquals(ticketId, all.adapter.messages.get(0).request.getId());
        assertEquals("Verification", all.adapter.messages.get(0).request.getSubject());

        shadowOf(all.listView).performItemClick(0);
        RequestActivity conversation = Robolectric.buildActivity(RequestActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        // Child 1 names the sender as You and child 2 carries the description, so more than two
        // children means the first comment has rendered.
        await(() -> conversation.conversation.getChildCount() > 2 ? true : null);
        assertTrue(((TextView) conversation.conversation.getChildAt(1)).getText().toString().startsWith("You"));
        assertTrue(((TextView) conversation.conversation.getChildAt(2)).getText().toString().contains("My ID photo was refused twice"));
    }

    @Test
    public void theHelpCenterShowsTheUsersMessagesWithoutAnError() throws InterruptedException {
        signIn("demo@wallet.example");
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        HelpCenterHomeViewUiImpl view = (HelpCenterHomeViewUiImpl) help.helpCenterView;
        // Loaded: the open messages show, or the empty state when the user has none
        assertNotNull("the messages never showed", await(() -> view.openMessagesList.getVisibility() == View.VISIBLE
                || view.openMessagesEmpty.getVisibility() == View.VISIBLE ? true : null));
        // Another 100 ms of looper time after the panel appears lets any late failure callback
        // run, so a GONE error view means no error showed afterwards either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, view.openMessagesError.getVisibility());
    }

    /**
     * Builds a redeemed envelope directly in the store: the envelope, a redemption row tied to it
     * by _envelope, the redemption appended to the envelope's list, and an incoming posting whose
     * reference names the redemption.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aRedEnvelopeShareInRecentTransactionsOpensItsAngPao() throws InterruptedException {
        // the user opened a PHP 100 share of a friend's Ang Pao, which reached the peso wallet
        Store.User demo = backend.store.findUser("demo@wallet.example");
        Store.User friend = backend.store.findUser("friend@wallet.example");
        // The redemptions list must be mutable because the share is appended after the add; a
        // List.of or Map.of value would throw on that change.
        Map<String, Object> envelope = backend.store.add("red-envelopes", friend, new HashMap<>(Map.of("sender_id", friend.id,
                "sender_name", "Fred Friend", "message", "Enjoy", "currency", "PHP", "amount", "300.00", "status", "active", "redemptions", new ArrayList<>())));
        Map<String, Object> share = backend.store.add("red-envelope-redemptions", demo,
                Map.of("_envelope", envelope.get("id"), "redeemer_id", demo.id, "amount", "100.00", "currency", "PHP", "is_winner", false));
        ((List<Map<String, Object>>) envelope.get("redemptions")).add(share);
        // The posting's reference carries reason_code red_envelope and the redemption id, so the
        // transaction row can lead back to this share.
        backend.store.post(backend.store.account(demo, "PBTC"), new BigDecimal("100"), BigDecimal.ZERO, "incoming", Map.of("reference",
                Map.of("reason_code", "red_envelope", "red_envelope_redemption_id", share.get("id"), "sender_name", "Fred Friend")));
        signIn(demo);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help center is built only after the home screen's wallet list is non-empty.
        await(() -> main.walletsFragment.walletList == null || main.walletsFragment.walletList.isEmpty() ? null : true);

        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        LinearLayout recent = ((HelpCenterHomeViewUiImpl) help.helpCenterView).transactionList;
        // Row 0 is the newest transaction and its wrapper is the tap target. Its click listener
        // may be attached after the row appears, hence the second wait.
        View newest = await(() -> recent.getChildCount() == 0 ? null : ((TransactionHistoryItemView) recent.getChildAt(0)).wrapper);
        await(() -> newest.hasOnClickListeners() ? true : null);
        newest.performClick(); // the newest row: the share
        RecyclerView shown = ((FendaTiaReceiveViewUiImpl) open(help, FendaTiaReceiveActivity.class).viewUi).contentList;
        // Scrolling to position 1 comes first, because findViewHolderForAdapterPosition returns
        // null for rows not laid out. That null keeps await polling.
        assertEquals("received from Fred Friend", await(() -> {
            shown.scrollToPosition(1);
            RecyclerView.ViewHolder row = shown.findViewHolderForAdapterPosition(1);
            return row == null ? null : ((TextView) row.itemView.findViewById(R.id.headerText)).getText().toString();
        }));
    }
}
