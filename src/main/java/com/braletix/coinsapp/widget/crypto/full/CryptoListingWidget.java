/*
 * Builds and pushes a home-screen widget whose rows come from a collection adapter served by the
 * service in this package, colors it for the current night mode, and stamps it with the update
 * time. Taps on a row launch the chart activity through a shared template. A tap on the time label
 * sends a broadcast back to this provider with a custom action, which onReceive handles by marking
 * the list data stale and rebuilding the widget. onUpdate rebuilds each requested widget id the
 * same way.
 */
package com.braletix.coinsapp.widget.crypto.full;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViews;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartActivity;

import wallet.util.WalletUtils;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CryptoListingWidget extends AppWidgetProvider {
    /**
     * Each call builds a fresh RemoteViews and replaces the widget's whole view; the adapter
     * intent carries the widget id so the service can tell which instance is asking.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Intent intent = new Intent(context, CryptoListingWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.crypto_listing_widget);
        remoteView.setRemoteAdapter(R.id.parent, intent);

        Intent clickIntent = new Intent(context, DigitalCurrencyChartActivity.class);
        // Items in a RemoteViews collection cannot hold their own pending intents, so a template
        // is registered on the list instead.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context,0, clickIntent, 0);
        remoteView.setPendingIntentTemplate(R.id.parent, clickPendingIntent);

        // The mask keeps only the night-mode bits of uiMode; undefined falls back to the light
        // colors, and any other value leaves the layout's own colors.
        switch(context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                remoteView.setInt(R.id.container, "setBackgroundResource", R.drawable.rounded_8dp_white);
                remoteView.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_20));
                remoteView.setTextColor(R.id.time, ContextCompat.getColor(context, R.color.neutral_50));
                remoteView.setTextColor(R.id.empty_view, ContextCompat.getColor(context, R.color.neutral_50));
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                remoteView.setInt(R.id.container, "setBackgroundResource", R.drawable.rounded_8dp_black);
                remoteView.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_80));
                remoteView.setTextColor(R.id.time, ContextCompat.getColor(context, R.color.neutral_40));
                remoteView.setTextColor(R.id.empty_view, ContextCompat.getColor(context, R.color.neutral_40));
                break;
        }
        // Set title to indicate DateTime of last update, defaulted to current date
        remoteView.setTextViewText(R.id.time, "as of " + new SimpleDateFormat("M/d/yy hh:mm aa").format(Calendar.getInstance().getTime()));

        // The framework shows this view instead of the list whenever the adapter reports zero
        // items.
        remoteView.setEmptyView(R.id.parent, R.id.empty_view);

        //On Click
        Intent refreshIntent = new Intent(context, CryptoListingWidget.class);
        refreshIntent.setAction(CryptoListingWidget.APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        refreshIntent.putExtra(EXTRA_ITEM, R.id.parent);
        // Using the widget id as request code keeps a separate PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT refreshes its extras, so widgets 5 and 7 each refresh only
        // themselves.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.time, refreshPendingIntent);

        // None of the settings above reach the screen until this call.
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this provider is added, logging an analytics event.
        WalletUtils.logEvent(context, "Price Chart",
                new Pair<String, String>("action", "User Adds Widget"),
                new Pair<String, String>("size", "medium"));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Only the custom refresh action is handled here; system broadcasts fall through to super,
        // which dispatches them to onUpdate and the other callbacks.
        if (intent.getAction().equals(APPWIDGET_UPDATE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Makes the manager re-query the adapter for the list id stored in EXTRA_ITEM, after
            // which updateWidget stamps a new time.
            mgr.notifyAppWidgetViewDataChanged(appWidgetId, intent.getIntExtra(EXTRA_ITEM,0));
            updateWidget(context, mgr, appWidgetId);
        }
        super.onReceive(context, intent);
    }

    /**
     * A custom action distinct from the framework's ACTION_APPWIDGET_UPDATE, so a refresh tap is
     * told apart from system updates.
     */
    public static final String APPWIDGET_UPDATE = "com.braletix.coinsapp.widget.crypto.full.CryptoListingWidget.APPWIDGET_UPDATE";
    public static final String EXTRA_ITEM = "com.braletix.coinsapp.widget.crypto.full.CryptoListingWidget.EXTRA_ITEM";
}
