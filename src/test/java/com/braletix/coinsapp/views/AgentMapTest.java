package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;

import backend.StandInBackend;
import backend.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Agent map: the tellers near the user come from the server as markers on the map, a tap on one opens its agent panel
 * with the offer's terms, and for a verified user the panel opens the agent's profile, which prices the amount typed.
 * The ATM map shows the server's ATMs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AgentMapTest extends StandInBackend {
    /** The markers on the map that show the given image. */
    private static List<ImageView> markers(View map, int image) {
        List<ImageView> found = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
            View child = ((ViewGroup) map).getChildAt(i);
            if (child instanceof ImageView && "Marker".contentEquals(child.getContentDescription())
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == image) {
                found.add((ImageView) child);
            }
        }
        return found;
    }

    @Test
    public void tellerFromServerIsOnTheMapAndItsPanelOpensTheAgentProfile() throws InterruptedException {
        // a verified user (identity approved), whose home screen has loaded the profile
        Store.User demo = backend.store.findUser("demo@wallet.example");
        demo.kyc.put("identity", new LinkedHashMap<>(Map.of("status", "approved")));
        signIn(demo);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(await(() -> AppSession.getInstance().verificationLevel > 1 ? true : null));

        AgentMapActivity screen = Robolectric.buildActivity(AgentMapActivity.class).setup().get();
        View map = screen.getSupportFragmentManager().findFragmentById(R.id.agentMap).getView();
        assertNotNull("no map on the screen", map);

        List<ImageView> tellers = await(() -> markers(map, R.drawable.ic_teller_yellow).isEmpty() ? null : markers(map, R.drawable.ic_teller_yellow));
        assertNotNull("no teller on the map", tellers);
        assertEquals(1, tellers.size());
        View panel = screen.findViewById(R.id.agentDetailsView);

        tellers.get(0).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Frankie's kiosk", ((TextView) screen.findViewById(R.id.agentNameText)).getText().toString());
        assertEquals(R.drawable.icon_teller, shadowOf(tellers.get(0).getDrawable()).getCreatedFromResId());
        assertEquals("Fees: 1%", ((TextView) screen.findViewById(R.id.feeAmountText)).getText().toString());

        panel.performClick();
        AgentProfileActivity profile = open(screen, AgentProfileActivity.class);
        assertEquals("Frankie's kiosk", ((TextView) profile.findViewById(R.id.agentNameText)).getText().toString());
        assertEquals("Fees: 1%", ((TextView) profile.findViewById(R.id.feeAmountText)).getText().toString());
        ((EditText) profile.findViewById(R.id.amountText)).setText("1000");
        assertEquals("\u20b1 1,010", ((TextView) profile.findViewById(R.id.creditText)).getText().toString());

        map.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // the ATM map (cash in via ATM): the server's ATMs are its markers, a tap shows the address
        AtmMapActivity atms = Robolectric.buildActivity(AtmMapActivity.class).setup().get();
        ViewGroup atmMap = (ViewGroup) atms.getSupportFragmentManager().findFragmentById(R.id.atmMap).getView();
        View bdo = await(() -> {
            ArrayList<View> found = new ArrayList<>();
            atmMap.findViewsWithText(found, "BDO Ayala", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return found.isEmpty() ? null : found.get(0);
        });
        assertNotNull("no ATM from the server on the map", bdo);
        bdo.performClick();
        ArrayList<View> window = new ArrayList<>();
        atmMap.findViewsWithText(window, "6780 Ayala Ave, Makati", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, window.size());
    }
}
