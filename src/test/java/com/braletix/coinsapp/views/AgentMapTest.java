package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import backend.StandInBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Agent map: the tellers near the user come from the server as markers on the map, and a tap on one opens its agent panel. */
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
    public void tellerFromServerIsOnTheMapAndItsTapOpensTheAgentPanel() throws InterruptedException {
        signIn("demo@wallet.example");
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

        map.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
