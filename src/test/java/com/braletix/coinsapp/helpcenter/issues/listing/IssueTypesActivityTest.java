package com.braletix.coinsapp.helpcenter.issues.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import app.base.task.TokenStorage;
import app.tree.TreeItem;

import backend.Backend;

import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Get help: the issue-type screen lists the help desk's ticket field options from the server, grouped by topic. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IssueTypesActivityTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("coins.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void listsIssueTypesGroupedAndOpensTheChosenOne() throws InterruptedException {
        backend.store.add("ticket-fields", null, Map.of("name", "Cash in::Bank deposit", "value", "cash_in_bank"));
        // Install-time permission, and a Segment client whose connections never leave the machine (the build has no write key).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        try {
            Analytics.setSingletonInstance(new Analytics.Builder(RuntimeEnvironment.getApplication(), "test")
                    .connectionFactory(new ConnectionFactory() {
                        @Override
                        protected HttpURLConnection openConnection(String url) throws IOException {
                            throw new IOException("offline: " + url);
                        }
                    }).build());
        } catch (IllegalStateException alreadySet) {
            // one client per process, set by an earlier test
        }
        new TokenStorage(RuntimeEnvironment.getApplication()).saveToken(
                backend.store.issueToken(backend.store.findUser("demo@wallet.example")));

        IssueTypesActivity activity = Robolectric.buildActivity(IssueTypesActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 30000; activity.issueListView.getCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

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
