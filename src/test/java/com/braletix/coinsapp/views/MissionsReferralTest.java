package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Earn Rewards: the missions are listed, tapping the invite mission opens Referral with the referral reward and the user's code. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MissionsReferralTest extends StandInBackend {
    @Test
    public void theInviteMissionOpensTheReferralCodeAndReward() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        MissionsActivity missions = Robolectric.buildActivity(MissionsActivity.class).setup().get();
        RecyclerView list = missions.promosList;
        View invite = await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.labelText);
                if (label != null && "Invite friends".contentEquals(label.getText())) {
                    return list.getChildAt(i).findViewById(R.id.cardView);
                }
            }
            return null;
        });
        assertNotNull("the invite mission is not listed", invite);
        invite.performClick();

        Intent next = await(() -> shadowOf(missions).getNextStartedActivity());
        assertEquals(ReferralActivity.class.getName(), next.getComponent().getClassName());
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class, next).setup().get();
        assertEquals(demo.referralCode, await(() -> referral.referralLinkText.getVisibility() == View.VISIBLE ? referral.referralLinkText.getText().toString() : null));
        assertEquals("50.00 PHP", await(() -> referral.referralCode));
    }
}
