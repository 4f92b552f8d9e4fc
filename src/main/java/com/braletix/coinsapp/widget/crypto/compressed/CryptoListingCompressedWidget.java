/*
 * Home-screen widget provider whose list rows come from CryptoListingCompressedWidgetService
 * through a remote collection adapter. updateWidget builds the whole widget: it sets the adapter,
 * a row-click template that opens the chart screen, light or dark colours for the night mode, an
 * "as of" time and an empty view. A tap on the container broadcasts APPWIDGET_UPDATE back to this
 * provider, which marks the list data as changed and rebuilds the widget. onUpdate rebuilds every
 * requested id, and onEnabled logs an analytics event when the first widget is added.
 */
package com.braletix.coinsapp.widget.crypto.compressed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViews;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartActivity;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import wallet.util.WalletUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class CryptoListingCompressedWidget extends AppWidgetProvider {
    /**
     * Extra carrying the collection view id whose data should be refreshed.
     */
    public static final String EXTRA_ITEM = "com.braletix.coinsapp.widget.crypto.compressed.CryptoListingCompressedWidget.EXTRA_ITEM";
    /**
     * Custom broadcast action that the container tap sends back to this provider.
     */
    public static final String APPWIDGET_UPDATE = "com.braletix.coinsapp.widget.crypto.compressed.CryptoListingCompressedWidget.APPWIDGET_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only the custom refresh action is handled here; every intent, including this one, is
        // still passed to super.
        if (intent.getAction().equals(APPWIDGET_UPDATE)) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // Holds R.id.parent as set in updateWidget; the fallback reuses the invalid-widget-id
            // constant.
            final int viewIndex = intent.getIntExtra(EXTRA_ITEM,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // Makes the remote adapter's factory reload its data for that list view.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, viewIndex);

            updateWidget(context, appWidgetManager, appWidgetId);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each instance gets its own RemoteViews because the adapter and refresh intents carry the
        // widget id.
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Logs a "Price Chart" event tagged with the small size.
        WalletUtils.logEvent(context, "Price Chart", new Pair<>("action", "User Adds Widget"), new Pair<>("size", "small"));
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The widget id in the adapter intent lets the service tell instances apart.
        Intent adapter = new Intent(context, CryptoListingCompressedWidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.crypto_listing_widget);
        widgetView.setRemoteAdapter(R.id.parent, adapter);

        Intent clickIntent = new Intent(context, DigitalCurrencyChartActivity.class);
        PendingIntent clickPIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);

        // Per-row fill-in intents are merged into this template, so one PendingIntent serves every
        // row.
        widgetView.setPendingIntentTemplate(R.id.parent, clickPIntent);

        // Masking uiMode keeps only the night bits; an undefined mode is styled like day mode.
        switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
                widgetView.setInt(R.id.container, "setBackgroundResource", R.drawable.rounded_8dp_white);
                widgetView.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_20));
                widgetView.setTextColor(R.id.time, ContextCompat.getColor(context, R.color.neutral_50));
                widgetView.setTextColor(R.id.empty_view, ContextCompat.getColor(context, R.color.neutral_50));
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                widgetView.setInt(R.id.container, "setBackgroundResource", R.drawable.rounded_8dp_black);
                widgetView.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_80));
                widgetView.setTextColor(R.id.time, ContextCompat.getColor(context, R.color.neutral_40));
                widgetView.setTextColor(R.id.empty_view, ContextCompat.getColor(context, R.color.neutral_40));
                break;
        }

        // Stamps the rebuild time in 12-hour form with the default locale and time zone, for
        // example "as of 02:05 PM".
        widgetView.setTextViewText(R.id.time, new StringBuilder("as of ").append(new SimpleDateFormat("hh:mm aa").format(Calendar.getInstance().getTime())).toString());

        // The empty view shows whenever the adapter reports no rows.
        widgetView.setEmptyView(R.id.parent, R.id.empty_view);

        Intent updateIntent = new Intent(context, CryptoListingCompressedWidget.class);
        updateIntent.setAction(APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        updateIntent.putExtra(EXTRA_ITEM, R.id.parent);
        // The widget id as request code gives each instance its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras, so it carries this instance's widget id.
        PendingIntent updatePIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.container, updatePIntent);

        // Replaces the whole widget layout for this id with the views built above.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }
}
