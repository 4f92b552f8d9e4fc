package com.braletix.coinsapp.helpcenter.issues.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.tree.TreeItem;

import backend.StandInBackend;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Get help: the issue-type screen lists the help desk's ticket field options from the server, grouped by topic. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IssueTypesActivityTest extends StandInBackend {
    @Test
    public void listsIssueTypesGroupedAndOpensTheChosenOne() throws InterruptedException {
        backend.store.add("ticket-fields", null, Map.of("name", "Cash in::Bank deposit", "value", "cash_in_bank"));
        signIn("demo@wallet.example");

        IssueTypesActivity activity = Robolectric.buildActivity(IssueTypesActivity.class).setup().get();
        await(() -> activity.issueListView.getCount() == 0 ? null : true);

        assertEquals(3, activity.issueListView.getCount());
        TreeItem cashIn = (TreeItem) activity.issueListView.getItemAtPosition(0);
        assertEquals("Cash in", cashIn.key);
        assertEquals(2, cashIn.children.size());
        assertTrue(cashIn.children.stream().anyMatch(c -> c.key.equals("Bank deposit") && c.value.equals("cash_in_bank")));
        assertEquals("Account", ((TreeItem) activity.issueListView.getItemAtPosition(1)).key);

        shadowOf(activity.issueListView).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(SubIssueTypesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Account", ((TreeItem) next.getSerializableExtra("issue")).key);
    }
}
