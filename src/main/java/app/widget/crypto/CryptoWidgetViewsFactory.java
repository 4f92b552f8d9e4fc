/*
 * Supplies the rows of a coin-price collection widget. onDataSetChanged runs CoinListLoader and
 * refills widgetItems from its result, or clears the list on error; getCount and getViewAt then
 * read that list. A non-empty list gives one price row per coin, and an empty list gives a single
 * error row. Colors follow the system night mode. Each price row carries a fill-in intent that
 * names PHP and the coin for the screen opened on tap.
 */
package app.widget.crypto;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.coin.model.Coin;
import app.crypto.CryptoInfoRepository;
import app.crypto.api.CryptoApi;
import app.wallet.loaders.CoinListLoader;
import app.wallet.loaders.LatestQuoteLoader;
import app.wallet.loaders.QuotesLoader;
import fingerprint.cookie.ErrorLogger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CryptoWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public Context context;

    public List<Coin> widgetItems = new ArrayList<>();

    public final CoinListLoader repository;

    public CryptoWidgetViewsFactory(Context context) {
        // Builds the loader chain from the application's client factory, so the context's
        // application must be a MainApplication.
        this.context = context;

        CryptoApi cryptoApi = ((MainApplication) this.context.getApplicationContext()).
                getClientFactory().getSearchService();

        QuotesLoader quotesLoader = new QuotesLoader(cryptoApi);
        LatestQuoteLoader latestQuoteLoader = new LatestQuoteLoader(cryptoApi);
        this.repository = new CoinListLoader(quotesLoader, latestQuoteLoader, new CryptoInfoRepository(context));
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        String firstSymbol = "1h";
        this.repository.symbol = firstSymbol;
        // Both schedulers run work on the calling thread, so the callback can fill widgetItems
        // before onDataSetChanged returns. The widget host then reads the new count and rows.
        this.repository.execute(io.reactivex.schedulers.Schedulers.from(runnable -> runnable.run()), io.reactivex.schedulers.Schedulers.trampoline(), new ResultCallback<List<Coin>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<Coin>> successResult) {
                // Clearing first makes a reload replace the list instead of appending to it.
                widgetItems.clear();
                widgetItems.addAll(successResult.value);
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                // An empty list makes getCount report 1 and getViewAt draw the error row.
                widgetItems.clear();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Stops any pending load and drops the cached rows when the host releases this factory.
        this.repository.cancel();
        this.widgetItems.clear();
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so the error message has a slot.
        return this.widgetItems.isEmpty() ? 1 : this.widgetItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        String packageName = context.getPackageName();
        // Keeps only the night-mode bits of uiMode, so the switches below compare against the
        // UI_MODE_NIGHT constants alone.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        RemoteViews remoteViews;

        Coin widgetItem = null;
        // 11: price row, 12: error row
        int itemType = widgetItems.isEmpty() ? 12 : 11;
        // A non-empty list draws a price row for the position. A null entry at that position is
        // logged and downgraded to the error row.
        if (itemType == 11) {
            widgetItem = widgetItems.get(position);
            if (widgetItem == null) {
                ErrorLogger.logError(new Exception("CryptoCompressedRemoveVIewsFactory.getViewAt DigitalCurrency null"));
                itemType = 12;
            }
        }

        if (itemType != 11) {
            remoteViews = new RemoteViews(packageName, R.layout.crypto_listing_widget_item_error);
            remoteViews.setTextViewText(R.id.message, "Error loading charts");

            // Night mode uses white text; day and undefined modes use dark blue.
            switch (uiMode) {
                case Configuration.UI_MODE_NIGHT_YES:
                    remoteViews.setTextColor(R.id.message, ContextCompat.getColor(context, R.color.true_white));
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    remoteViews.setTextColor(R.id.message, ContextCompat.getColor(context, R.color.coins_blue_90));
                    break;
            }
        } else {
            remoteViews = new RemoteViews(packageName, R.layout.crypto_listing_compressed_widget_item);

            switch (uiMode) {
                case Configuration.UI_MODE_NIGHT_YES:
                    remoteViews.setTextColor(R.id.name, ContextCompat.getColor(context, R.color.true_white));
                    remoteViews.setTextColor(R.id.price, ContextCompat.getColor(context, R.color.neutral_30));
                    remoteViews.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_80));
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    remoteViews.setTextColor(R.id.name, ContextCompat.getColor(context, R.color.coins_blue_90));
                    remoteViews.setTextColor(R.id.price, ContextCompat.getColor(context, R.color.neutral_70));
                    remoteViews.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_20));
                    break;
            }

            // The price is always labelled PHP and formatted to two decimals with grouping, so
            // 52345.678 gives PHP 52,345.68.
            remoteViews.setTextViewText(R.id.name, widgetItem.symbol);
            DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
            String price = String.format("%s %s", "PHP", formatter.format(widgetItem.price));
            remoteViews.setTextViewText(R.id.price, price);

            ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.status_red_50));
            BigDecimal change = widgetItem.change;
            // Zero and positive changes get a plus sign. A negative change shows its absolute
            // value after an en dash and is colored red with a span, so -2.5 becomes a red –2.5%.
            if (change.signum() >= 0) {
                remoteViews.setTextViewText(R.id.change, String.format("+%s%%", change.toPlainString()));
            } else {
                SpannableString span = new SpannableString(String.format("\u2013%s%%", change.abs().toPlainString()));
                span.setSpan(redSpan, 0, span.length(), 0);
                remoteViews.setTextViewText(R.id.change, span);
            }

            // When the row's container is tapped, the platform merges this fill-in intent into the
            // collection's pending-intent template. Passing the whole Coin as an extra requires
            // Coin to be Parcelable or Serializable.
            Intent intent = new Intent();
            // The session PIN is kept out of this intent, as the launcher holds these views; the
            // opened screen reads it from the app's session.
            String baseCurrency = "PHP";
            intent.putExtra("SOURCE_CURRENCY", baseCurrency);
            intent.putExtra("TARGET_CURRENCY", widgetItem.symbol);
            intent.putExtra("currency", widgetItem);

            remoteViews.setOnClickFillInIntent(R.id.itemContainer, intent);
        }

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: the price row and the error row.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
