package com.braletix.coinsapp.services.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.auth.model.Account2;
import app.auth.model.AuthSession;
import app.model.outlet.Outlet;
import app.travel.model.TravelListItem;
import backend.StandInBackend;

import com.braletix.coinsapp.services.miniservices.entertainment.view.listing.EntertainmentListingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Mini services: Travel lists its offers under their categories, and Entertainment its streaming and prepaid plans, cable providers and offers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MiniServicesListingTest extends StandInBackend {
    @Test
    public void travelAndEntertainmentListTheirItems() throws InterruptedException {
        signIn("demo@wallet.example");
        TravelListingActivity travel = Robolectric.buildActivity(TravelListingActivity.class).setup().get();
        List<TravelListItem> items = await(() -> travel.viewModel.getItems().getValue());
        List<String> rows = new ArrayList<>();
        for (TravelListItem item : items) {
            rows.add(item instanceof Account2 ? "header " + ((Account2) item).key : ((AuthSession) item).username);
        }
        assertEquals(List.of("header hotels", "Book a hotel", "header flights", "Book a flight"), rows);

        EntertainmentListingActivity entertainment = Robolectric.buildActivity(EntertainmentListingActivity.class).setup().get();
        List<Outlet> streaming = await(() -> entertainment.viewModel.getStreamingPlans().getValue());
        assertEquals("entertainment_netflix", streaming.get(0).id);
        assertEquals("entertainment_spotify", await(() -> entertainment.viewModel.prepaidPlans.getValue()).get(0).id);
        assertEquals("bills_payment_skycable", await(() -> entertainment.viewModel.cableChannels.getValue()).get(0).id);
        List<AuthSession> offers = await(() -> entertainment.viewModel.getAsides().getValue());
        assertNotNull(offers);
        assertEquals("Movie tickets", offers.get(0).username);
    }
}
