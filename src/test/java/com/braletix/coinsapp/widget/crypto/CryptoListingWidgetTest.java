/*
 * Checks the two home-screen crypto price widgets by doing the launcher's work in place. It
 * creates the widget, runs its RemoteViewsService factory, applies each row into the widget's
 * ListView and lays the view out so rows become children. price recomputes the expected label from
 * the store's bid and ask, and the test compares it with each row. Tapping a row must start the
 * chart screen for that coin, carrying the coin but no PIN.
 */
package com.braletix.coinsapp.widget.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.coin.model.Coin;

import backend.StandInBackend;

import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartActivity;
import com.braletix.coinsapp.widget.crypto.compressed.CryptoListingCompressedWidget;
import com.braletix.coinsapp.widget.crypto.compressed.CryptoListingCompressedWidgetService;
import com.braletix.coinsapp.widget.crypto.full.CryptoListingWidget;
import com.braletix.coinsapp.widget.crypto.full.CryptoListingWidgetService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home-screen widgets: placed on the home screen, each crypto price widget lists the server's prices, and tapping
 * a coin opens its chart.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CryptoListingWidgetTest extends StandInBackend {
    /**
     * The launcher's part: it places the widget, binds the widget's RemoteViewsService, asks its factory for the
     * rows and puts them, as collection items, into the widget's list.
     */
    private static ListView place(Class<? extends AppWidgetProvider> widget, Class<? extends RemoteViewsService> service,
            List<View> rows) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow AppWidgetManager creates an instance of the provider with the given layout;
        // getViewFor returns that widget's inflated view.
        int id = shadowOf(manager).createWidget(widget, R.layout.crypto_listing_widget);
        View shown = shadowOf(manager).getViewFor(id);
        // The "as of" label shows the provider filled the view when the widget was created.
        assertTrue(((TextView) shown.findViewById(R.id.time)).getText().toString().startsWith("as of "));

        // The factory gets the widget id in its intent, as the launcher would pass it.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate then onDataSetChanged, the order in which a host prepares a factory before
        // asking for rows.
        factory.onCreate();
        factory.onDataSetChanged();
        // Waits for more than one row, since the prices arrive from the backend rather than at
        // once.
        await(() -> factory.getCount() > 1 ? true : null);
        ListView list = shown.findViewById(R.id.parent);
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
            FrameLayout item = new FrameLayout(app);
            // Each row is applied with the list as parent, then held in its own FrameLayout item.
            item.addView(row.apply(app, list));
            rows.add(item);
        }
        // The adapter hands back the prebuilt item for each position and ignores convertView, so
        // rows are never recycled.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return rows.size();
            }

            public Object getItem(int position) {
                return rows.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position);
            }
        });
        // Measuring and laying out at 800 by 1200 makes the ListView create child views;
        // getChildAt in the test returns null without this.
        shown.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 800, 1200);
        return list;
    }

    /** The server's price of the coin in pesos, as the widget shows it. */
    private static String price(String coin) {
        BigDecimal[] bidAsk = backend.store.rates.get(coin);
        // The shown price is the bid-ask midpoint rounded half up to cents. Bid 100 and ask
        // 101.005 give 201.005 / 2 = 100.5025, shown as "PHP 100.50". Larger figures get commas,
        // as in "PHP 1,234,567.50".
        return "PHP " + new DecimalFormat("#,###,##0.00").format(bidAsk[0].add(bidAsk[1]).divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_UP));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void priceWidgetsListTheServersPricesAndOpenACoinsChart() throws InterruptedException {
        List<View> rows = new ArrayList<>();
        ListView list = place(CryptoListingWidget.class, CryptoListingWidgetService.class, rows);
        // The full widget lists four coins, with Bitcoin first and Ethereum second by full name.
        assertEquals(4, rows.size());
        assertEquals("Bitcoin", text(rows.get(0), R.id.name));
        assertEquals(price("BTC"), text(rows.get(0), R.id.price));
        assertEquals("Ethereum", text(rows.get(1), R.id.name));
        assertEquals(price("ETH"), text(rows.get(1), R.id.price));

        // tapping Ethereum opens its chart
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The start is recorded on the application's shadow, because the widget launches from the
        // application context.
        Intent chart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap opened nothing", chart);
        assertEquals(DigitalCurrencyChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("ETH", chart.getStringExtra("TARGET_CURRENCY"));
        // The chart gets the coin twice: as a symbol string and as a serialized Coin whose symbol
        // must match.
        assertEquals("ETH", ((Coin) chart.getSerializableExtra("currency")).symbol);
        assertFalse("the row's intent, held by the launcher, carries the PIN", chart.hasExtra("pin"));

        // the compact widget lists the coins by symbol
        List<View> compact = new ArrayList<>();
        ListView compactList = place(CryptoListingCompressedWidget.class, CryptoListingCompressedWidgetService.class, compact);
        // In the compact widget the name field holds the symbol, and position 2 is XRP.
        assertEquals("XRP", text(compact.get(2), R.id.name));
        assertEquals(price("XRP"), text(compact.get(2), R.id.price));
        compactList.performItemClick(compactList.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        chart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("XRP", chart.getStringExtra("TARGET_CURRENCY"));
        assertFalse("the row's intent, held by the launcher, carries the PIN", chart.hasExtra("pin"));
    }
}
