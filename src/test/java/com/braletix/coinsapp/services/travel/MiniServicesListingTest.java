/*
 * Drives three tiles of the all-services screen against the backend's store and checks what each
 * one loads. It then carries a voucher purchase from the shop screen through the splash link into
 * the cash-out amount and details screens, and ends by checking the stored order and the account
 * balance. A second test checks that recreating the travel activity does not add its list's item
 * decoration twice. Both tests run with a paused main looper, so each step that depends on posted
 * work reads its result through await rather than from the views at once.
 */
package com.braletix.coinsapp.services.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import app.auth.model.AsideCategory;
import app.auth.model.AuthSession;
import app.auth.viewmodel.AuthState;
import app.model.outlet.Outlet;
import app.travel.model.TravelListItem;
import app.travel.viewmodel.TravelViewModel;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.services.miniservices.entertainment.view.listing.EntertainmentListingActivity;
import com.braletix.coinsapp.services.miniservices.shopping.ShoppingActivity;
import com.braletix.coinsapp.services.miniservices.shopping.booky.BookyViewUiImpl;
import com.braletix.coinsapp.services.travel.listing.viewui.TravelListingViewUiImpl;
import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.CashOutDetailsActivity;
import com.braletix.coinsapp.views.SplashActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Mini services from All services: Travel lists its offers under their categories, Entertainment its streaming and
 * prepaid plans, cable providers and offers, and the Booky shop's Buy vouchers leads to a PHP 500 voucher paid from
 * the peso wallet (a missing e-mail first gets the app's message).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MiniServicesListingTest extends StandInBackend {
    /**
     * All three sections start from the one services activity: a tile click only records a started
     * intent, and open picks it up and builds the target screen, so the same services instance
     * serves each tile in turn.
     */
    @Test
    public void travelEntertainmentAndShopOpenFromAllServicesAndAVoucherIsBought() throws InterruptedException {
        // The user object is kept rather than signing in by address, because the order and balance
        // checks at the end look up data for this same user.
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();

        services.findViewById(R.id.travelGridItem).performClick();
        TravelListingActivity travel = open(services, TravelListingActivity.class);
        // The list is read through await because it only arrives after the paused looper runs the
        // load.
        List<TravelListItem> items = await(() -> travel.viewModel.getItems().getValue());
        List<String> rows = new ArrayList<>();
        for (TravelListItem item : items) {
            // The list mixes headers and entries: an AsideCategory row becomes "header " plus its
            // key, and anything else is cast to AuthSession and shown by its username, so two
            // categories with one entry each flatten to the four strings asserted below.
            rows.add(item instanceof AsideCategory ? "header " + ((AsideCategory) item).key : ((AuthSession) item).username);
        }
        assertEquals(List.of("header hotels", "Book a hotel", "header flights", "Book a flight"), rows);

        services.findViewById(R.id.entertainmentGridItem).performClick();
        EntertainmentListingActivity entertainment = open(services, EntertainmentListingActivity.class);
        // Streaming, prepaid, cable and offer lists load separately, so each is awaited on its
        // own; only the first element's id is compared, which fixes the order the store hands them
        // back in.
        List<Outlet> streaming = await(() -> entertainment.viewModel.getStreamingPlans().getValue());
        assertEquals("entertainment_netflix", streaming.get(0).id);
        assertEquals("entertainment_spotify", await(() -> entertainment.viewModel.prepaidPlans.getValue()).get(0).id);
        assertEquals("bills_payment_skycable", await(() -> entertainment.viewModel.cableChannels.getValue()).get(0).id);
        List<AuthSession> offers = await(() -> entertainment.viewModel.getAsides().getValue());
        assertNotNull(offers);
        assertEquals("Movie tickets", offers.get(0).username);

        services.findViewById(R.id.useCoinsForBooky).performClick();
        ShoppingActivity booky = open(services, ShoppingActivity.class);
        BookyViewUiImpl shop = (BookyViewUiImpl) booky.viewUi;
        // The title is set only after the shop's content loads, so empty text maps to null and
        // counts as not ready for await.
        assertEquals("Eat out with Booky", await(() -> shop.titleView.getText().length() > 0 ? shop.titleView.getText().toString() : null));
        shop.buyVouchersButton.performClick();
        // Buy vouchers does not open the payment screen itself; it starts an intent that the
        // package manager resolves to the splash activity, and that same intent is then used to
        // build the splash screen, as a link into the app would.
        Intent link = await(() -> shadowOf(booky).getNextStartedActivity());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();

        // The splash activity, built from the link, forwards to the amount screen, and open
        // collects that started activity.
        CashOutAmountActivity amount = open(splash, CashOutAmountActivity.class);
        await(() -> amount.viewModel.getSelectedWalletLiveData().getValue()); // the wallet balance shows
        ((EditText) amount.findViewById(R.id.amountText)).setText("500");
        amount.findViewById(R.id.nextButton).performClick();
        CashOutDetailsActivity details = open(amount, CashOutDetailsActivity.class);
        details.findViewById(R.id.nextButton).performClick(); // no e-mail yet
        // The first Next must be refused with a dialog and no slide control, because the recipient
        // e-mail field is still empty; validation comes before any confirmation is offered.
        assertEquals("Please fill out the recipient details", shadowOf(await(() -> ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
        assertFalse(details.findViewById(R.id.slideToConfirm).isShown());
        // The details form is built at runtime inside fieldContainer, so the e-mail field is found
        // by searching for the first EditText rather than by id.
        EditText email = firstField(details.findViewById(R.id.fieldContainer));
        email.setText("dana@wallet.example");
        details.findViewById(R.id.nextButton).performClick();
        // After the second, valid Next, the slide confirms the payment and the two-step code
        // completes it; the order is looked for only after both.
        slide((SeekBar) details.findViewById(R.id.slideToConfirm));
        typeTwoStepCode(details);

        // The orders list stays empty until the payment finishes, so the lambda yields null for an
        // empty list and otherwise the first order.
        Map<String, Object> order = await(() -> backend.store.list("orders", demo).isEmpty() ? null : backend.store.list("orders", demo).get(0));
        assertEquals("booky_vouchers", order.get("payment_outlet"));
        // The 500 typed on the amount screen is expected back as the string 500.00.
        assertEquals("500.00", order.get("currency_amount"));
        assertEquals("dana@wallet.example", ((Map<?, ?>) order.get("fields")).get("email"));
        // compareTo is used instead of equals because BigDecimal equals also compares scale:
        // 4500.00 does not equal 4500, but the two compare as 0.
        assertEquals(0, new BigDecimal("4500").compareTo(backend.store.account(demo, "PBTC").balance));
    }

    /**
     * Recreating the travel activity runs its setup again; exactly one item decoration on the
     * RecyclerView afterwards shows that the spacing was not applied a second time.
     */
    @Test
    public void travelKeepsItsSpacingWhenTurned() throws InterruptedException {
        signIn(backend.store.findUser("demo@wallet.example"));
        AllServicesActivity services = Robolectric.buildActivity(AllServicesActivity.class).setup().get();
        services.findViewById(R.id.travelGridItem).performClick();
        // The travel activity is built from the intent the tile click started, fetched through
        // started, and kept as a controller so that recreate can be called on it.
        ActivityController<TravelListingActivity> travel = Robolectric.buildActivity(TravelListingActivity.class,
                await(() -> started(services, TravelListingActivity.class))).setup();
        await(() -> travel.get().viewModel.getItems().getValue());
        travel.recreate(); // turned: the list shows again and loads once more
        // After recreation the list loads again; the state is cast to AuthState and awaited until
        // its status is SUCCESS, so the decoration count is read only once the reloaded list is
        // set up.
        await(() -> ((AuthState) travel.get().viewModel.getState().getValue()).status == TravelViewModel.LoadState.SUCCESS ? true : null);
        assertEquals(1, ((TravelListingViewUiImpl) travel.get().viewUi).recyclerView.getItemDecorationCount());
    }

    /**
     * Depth-first search that returns the first EditText, checking a view before its children and
     * the children in index order; it returns null when the subtree has none, and a view that is
     * neither an EditText nor a ViewGroup ends the loop at once because the instanceof check
     * fails.
     */
    private static EditText firstField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
