/*
 * Supplies the rows of a home-screen collection widget that lists coins with their price, change
 * and a small price chart. onDataSetChanged loads the coin list through a CoinListLoader built on
 * the app's search service and stores it in currencies. getViewAt then builds one RemoteViews per
 * coin, or a single error row when the list is empty. Every chart is drawn on one shared
 * off-screen LineChart and handed to the widget as a bitmap. Colors follow the device's night
 * mode, and each row fills in currency extras for the widget's click template.
 */
package app.crypto.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import fingerprint.cookie.ErrorLogger;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.coin.model.Coin;
import app.crypto.CryptoInfoRepository;
import app.crypto.api.CryptoApi;
import app.wallet.loaders.CoinListLoader;
import app.wallet.loaders.LatestQuoteLoader;
import app.wallet.loaders.QuotesLoader;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.services.crypto.network.dto.Quote;
import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import wallet.util.WalletUtils;

public class CryptoWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * One chart view is reused for every row, and getViewAt clears and reconfigures it each time,
     * so two rows must not be drawn on it at once.
     */
    public final LineChart chart;

    /**
     * Filled by onDataSetChanged and read by getCount and getViewAt; an empty list makes the
     * widget show one error row.
     */
    public List<Coin> currencies = new ArrayList<>();

    public Context context;

    public final CoinListLoader repository;

    public CryptoWidgetFactory(Context context) {
        this.context = context;
        // The application context must be a MainApplication, because the API client comes from its
        // client factory.
        CryptoApi client = ((MainApplication) context.getApplicationContext()).getClientFactory().getSearchService();

        repository = new CoinListLoader(
                new QuotesLoader(client),
                new LatestQuoteLoader(client),
                new CryptoInfoRepository(context));
        chart = new LineChart(context);
    }

    public void onCreate() {

    }

    public void onDestroy() {
        repository.dispose();
        currencies.clear();
    }

    /**
     * An empty list still counts as one item so the widget shows the error row instead of nothing;
     * for example, 0 coins give 1 and 5 coins give 5.
     */
    public int getCount() {
        return (currencies.isEmpty()) ? 1 : currencies.size();
    }

    public RemoteViews getViewAt(final int position) {
        // Only the night bits of uiMode are kept, which leaves UI_MODE_NIGHT_YES, NO or UNDEFINED
        // for the switches below.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // 11: coin row, 12: error row
        int viewType;
        Coin coin = null;

        if (currencies.isEmpty()) {
            viewType = 12;
        } else {
            viewType = 11;
        }
        // A null entry in the list is logged and shown as the error row, so the coin fields below
        // are never read from null.
        if (viewType == 11) {
            coin = currencies.get(position);
            if (coin == null) {
                ErrorLogger.logException(new Exception("CryptoRemoteViewsFactory.getViewAt DigitalCurrency null"));
                viewType = 12;
            }
        }

        RemoteViews row;
        switch (viewType) {
            // default shares the error branch, so any other type also gets the error layout.
            default:
            case 12: {
                row = new RemoteViews(context.getPackageName(), R.layout.crypto_listing_widget_item_error);
                row.setTextViewText(R.id.message, "Error loading charts");

                switch (uiMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        row.setTextColor(R.id.message, ContextCompat.getColor(context, R.color.true_white));
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        row.setTextColor(R.id.message, ContextCompat.getColor(context, R.color.coins_blue_90));
                        break;
                }
                break;
            }
            case 11: {
                row = new RemoteViews(context.getPackageName(), R.layout.crypto_listing_widget_item);

                switch (uiMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        row.setTextColor(R.id.name, ContextCompat.getColor(context, R.color.true_white));
                        row.setTextColor(R.id.price, ContextCompat.getColor(context, R.color.neutral_30));
                        row.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_80));
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        row.setTextColor(R.id.name, ContextCompat.getColor(context, R.color.coins_blue_90));
                        row.setTextColor(R.id.price, ContextCompat.getColor(context, R.color.neutral_70));
                        row.setInt(R.id.divider, "setBackgroundColor", ContextCompat.getColor(context, R.color.neutral_20));
                        break;
                }
                row.setTextViewText(R.id.name, coin.name);

                // The pattern groups thousands and keeps exactly two decimals, so 1234567.891
                // shows as "PHP 1,234,567.89" and 0.5 as "PHP 0.50".
                DecimalFormat df = new DecimalFormat("#,###,##0.00");
                row.setTextViewText(
                        R.id.price,
                        String.format("%s %s",
                                "PHP",
                                df.format(coin.price))
                );
                ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.status_red_50));

                // A negative change is shown as an en dash followed by its absolute value, colored
                // red across the whole text, so -2.5 becomes "–2.5%". Zero or positive values get
                // a plus sign, so 1.25 becomes "+1.25%".
                BigDecimal change = coin.change;
                if (change.signum() < 0) {
                    SpannableString str = new SpannableString(String.format("–%s%%",
                            change.abs().toPlainString()));
                    str.setSpan(redSpan, 0, str.length(), 0);
                    row.setTextViewText(
                            R.id.change,
                            str
                    );
                } else {
                    row.setTextViewText(
                            R.id.change,
                            String.format("+%s%%",
                                    change.toPlainString())
                    );
                }

                int lineColor;
                int shadowColor;
                boolean dark = uiMode == Configuration.UI_MODE_NIGHT_YES;

                // Zero change counts as a rise, so it draws in green like positive values.
                if (coin.change.signum() >= 0) {
                    lineColor = ContextCompat.getColor(context, R.color.status_green_50);
                    shadowColor = ContextCompat.getColor(context, R.color.status_green_30_50);
                } else {
                    lineColor = ContextCompat.getColor(context, R.color.status_red_50);
                    shadowColor = ContextCompat.getColor(context, R.color.status_red_30_50);
                }
                chart.setBackgroundColor(ContextCompat.getColor(context, dark ? R.color.black : R.color.true_white));
                // Clearing removes the previous row's data from the shared chart. The settings
                // after it turn off the axes, legend, description, touch and offsets so the line
                // fills the whole bitmap.
                chart.clear();

                chart.setDrawGridBackground(false);

                chart.setViewPortOffsets(0f, 0f, 0f, 0f);
                chart.getAxisLeft().setEnabled(false);
                chart.getAxisRight().setEnabled(false);
                chart.getXAxis().setEnabled(false);
                chart.getLegend().setEnabled(false);
                chart.getDescription().setEnabled(false);

                chart.setTouchEnabled(false);
                chart.setDragEnabled(false);
                chart.setScaleEnabled(false);
                chart.setPinchZoom(false);

                chart.setExtraOffsets(0f, 0f, 0f, 0f);

                List<Quote> quotes = coin.quotes;
                // When quotes is null no data is set, so the cleared chart is drawn without a
                // line.
                if (quotes != null) {
                    List<Entry> entries = new ArrayList<>();
                    for (Quote quote : quotes) {
                        try {
                            Date date =
                                    WalletUtils.parseIsoDate(quote.getCreatedAt());
                            // The x value is the quote's creation time in whole minutes since the
                            // epoch, and the y value is its average. A quote whose date fails to
                            // parse, or whose fields throw, is logged and left out of the line
                            // instead of failing the row.
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(date.getTime());
                            entries.add(new Entry(Long.valueOf(minutes).floatValue(), quote.getAverage().floatValue()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.logException(e);
                        }
                    }
                    // The empty label never shows because the legend is off; circles, values and
                    // highlights are disabled so only a line of width 2 is drawn.
                    LineDataSet dataSet = new LineDataSet(entries, "");
                    dataSet.setColor(lineColor);
                    dataSet.setDrawCircleHole(false);
                    dataSet.setDrawCircles(false);
                    dataSet.setHighLightColor(Color.BLACK);
                    dataSet.setDrawValues(false);
                    dataSet.setLineWidth(2.0f);
                    dataSet.setHighlightEnabled(false);
                    dataSet.setDrawHighlightIndicators(false);

                    chart.setData(new LineData(dataSet));
                }

                // render the chart off-screen and hand it to the widget as a bitmap
                chart.measure(
                        View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY)
                );
                // Laying out after the exact 240 by 120 measure gives the chart the size that
                // getChartBitmap draws into.
                chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
                // A software layer is set because the shadow layer added next to the line paint
                // needs software rendering on some Android versions; that shadow in shadowColor
                // gives the line its soft glow.
                chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                chart.getRenderer().getPaintRender().setShadowLayer(8, 0, 0, shadowColor);
                chart.invalidate();
                row.setImageViewBitmap(R.id.chart, chart.getChartBitmap());

                Intent intent = new Intent();
                // These extras are merged into the widget's pending-intent template when the item
                // container is tapped. The session PIN is kept out of them, as the launcher holds these
                // views; the opened screen reads it from the app's session.
                intent.putExtra("SOURCE_CURRENCY", "PHP");
                intent.putExtra("TARGET_CURRENCY", coin.symbol);
                // The whole Coin object goes in as an extra, which compiles only because Coin is
                // Parcelable or Serializable.
                intent.putExtra("currency", coin);
                row.setOnClickFillInIntent(R.id.itemContainer, intent);

            }
        }
        return row;
    }

    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    public int getViewTypeCount() {
        // Two layouts are used: the coin row and the error row.
        return 2;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    public void onDataSetChanged() {
        repository.symbol = "1h";

        // The executor lambda runs each task directly on the calling thread, and trampoline also
        // stays on the current thread, so these schedulers start no other threads. The list is
        // replaced on success and emptied on error, so after an error the next getCount reports
        // the single error row.
        repository.execute(
                io.reactivex.schedulers.Schedulers.from(callback -> {
                    callback.run();
                }),
                io.reactivex.schedulers.Schedulers.trampoline(),
                new ResultCallback<List<Coin>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<Coin>> result) {
                        currencies.clear();
                        currencies.addAll(result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        currencies.clear();
                    }
                }
        );
    }
}
