/*
 * Sets a weekly Friday reminder on a bills favorite. The favorite is stored on the server first,
 * with no reminder. The test opens the Favorites tile from the home screen, goes to the bills tab
 * and enters edit mode. It toggles the first row's reminder switch, chooses weekly and Friday on
 * the frequency screen, and saves. It then checks that the stored favorite changed, and that the
 * success screen words the reminder as every Friday. The bills helper finds the pager page whose
 * list is a bills FavoriteAdapter with at least one row.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.feed.FavoriteAdapter;
import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Favorites, from the home screen's tile: a weekly reminder on Friday is saved on the server and confirmed as "every Friday". */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FavoriteReminderTest extends StandInBackend {
    @Test
    public void weeklyFridayReminderSaysEveryFriday() throws InterruptedException {
        Store.User user = backend.store.findUser("demo@wallet.example");
        signIn(user);
        // The favorite starts with reminder_period "never" and timing 0, so the later values can
        // only come from the save.
        Map<String, Object> favorite = backend.store.add("favorite-sell-orders", user, Map.of("payment_outlet", backend.store.outlet("bills_payment_meralco"),
                "label", "Home electricity", "amount", "1500.00", "currency", "PHP", "reminder_period", "never", "reminder_timing", 0, "fields", java.util.List.of()));

        // the home screen's Favorites tile (a user with an approved selfie goes straight to the list)
        user.kyc.put("selfie", new HashMap<>(Map.of("status", "approved")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(await(() -> AppSession.getInstance().isSelfieVerified(home) ? true : null));
        home.findViewById(R.id.favoritesGridItem).performClick();
        FavoriteListActivity list = open(home, FavoriteListActivity.class);
        // The bills list is on the second tab, index 1.
        list.tabLayout.getTabAt(1).select();
        ListView rows = await(() -> bills(list.viewPager));
        assertNotNull("no favorites shown", rows);
        // The reminder switches are tapped in edit mode, entered through the menu's edit item.
        shadowOf(list).clickMenuItem(R.id.action_edit);
        // getView builds row 0 from the adapter, so the switch is clicked without waiting for the
        // list to lay out its children.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.reminderSwitch).performClick();
        Intent frequencyIntent = shadowOf(list).getNextStartedActivity();

        FavoriteReminderFrequencyActivity frequency = Robolectric.buildActivity(FavoriteReminderFrequencyActivity.class, frequencyIntent).setup().get();
        frequency.weeklyText.performClick();
        frequency.findViewById(R.id.friText).performClick();
        frequency.findViewById(R.id.saveText).performClick();
        // When the save first starts SplashActivity, a second getNextStartedActivity call takes
        // the intent queued after it; a null result keeps the wait going.
        Intent success = await(() -> {
            Intent next = shadowOf(frequency).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("SplashActivity") ? shadowOf(frequency).getNextStartedActivity() : next;
        });
        assertEquals(SetReminderSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("weekly", favorite.get("reminder_period"));
        // String.valueOf compares the stored timing the same way whether the server holds it as a
        // number or as text.
        assertEquals("5", String.valueOf(favorite.get("reminder_timing")));

        SetReminderSuccessActivity done = Robolectric.buildActivity(SetReminderSuccessActivity.class, success).setup().get();
        String text = ((TextView) done.findViewById(R.id.subHeaderText)).getText().toString();
        // The assertion message is the shown text itself, so a failure prints what the screen
        // said.
        assertTrue(text, text.contains("every Friday"));
    }

    /** The bills tab's list once it shows a favorite. */
    private static ListView bills(ViewGroup pager) {
        // Every child of the pager is searched, because the bills page is not at a fixed position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView view = pager.getChildAt(i).findViewById(R.id.favoriteList);
            // A list counts only when its adapter is a FavoriteAdapter of type "bills" with at
            // least one row; anything else is skipped.
            if (view != null && view.getAdapter() instanceof FavoriteAdapter && ((FavoriteAdapter) view.getAdapter()).type.equals("bills")
                    && view.getAdapter().getCount() > 0) {
                return view;
            }
        }
        // Null here keeps the caller's wait polling until the bills page has loaded.
        return null;
    }
}
