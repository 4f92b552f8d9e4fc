/*
 * Walks from All services through the rewards tile to MissionsActivity, then opens a promotion and
 * the invite mission from its promos list. listed finds a card by its title text, scrolling the
 * RecyclerView until a laid-out row carries that title. The promotion's page is checked through
 * the HTML loaded into its WebView. Referral is built from the intent the mission started, and is
 * then checked through its link text and reward text.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Earn Rewards, from All services' Promos: the promotions and missions are listed; a promotion without a link opens
 * its content, and the invite mission opens Referral with the referral reward and the user's code.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MissionsReferralTest extends StandInBackend {
    @Test
    public void promotionsOpenTheirContentAndTheInviteMissionTheReferralCode() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();
        services.findViewById(R.id.rewardsGridItem).performClick();
        MissionsActivity missions = open(services, MissionsActivity.class);

        listed(missions.promosList, "5% back on bills").performClick();
        PromotionDetailsActivity details = open(missions, PromotionDetailsActivity.class);
        // The content is loaded as data with a base URL, so the HTML is read from the WebView
        // shadow's last such load.
        String page = shadowOf(details.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Pay any bill this month and get 5% of it back in your peso wallet."));

        listed(missions.promosList, "Invite friends").performClick();
        // Polls the recorded starts until the invite mission's intent appears.
        Intent next = await(() -> shadowOf(missions).getNextStartedActivity());
        assertEquals(ReferralActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent so its extras reach Referral.
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class, next).setup().get();
        // The link text carries the user's referral code and is polled until it becomes visible.
        assertEquals(demo.referralCode, await(() -> referral.referralLinkText.getVisibility() == View.VISIBLE ? referral.referralLinkText.getText().toString() : null));
        // Polled until set; the reward shows with two decimals and its currency.
        assertEquals("50.00 PHP", await(() -> referral.referralCode));
    }

    /** The card of the promotion or mission with this title, scrolling the list down to it as the user does. */
    private static View listed(RecyclerView list, String title) throws InterruptedException {
        // Only laid-out children are searched, as a RecyclerView keeps views just for rows on
        // screen; each miss scrolls and returns null so await tries again.
        View card = await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.labelText);
                if (label != null && title.contentEquals(label.getText())) {
                    // The click goes to the row's cardView, not to its label.
                    return list.getChildAt(i).findViewById(R.id.cardView);
                }
            }
            // Scrolling half a list height per try keeps an overlap, so no row slips past between
            // tries.
            list.scrollBy(0, list.getHeight() / 2);
            return null;
        });
        // A null here names the missing title in the failure.
        assertNotNull(title + " is not listed", card);
        return card;
    }
}
