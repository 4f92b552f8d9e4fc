package app.crypto.chart;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.handlers.CircularChartMarker;
import app.wallet.card.WalletCard;
import app.wallet.config.interval.ChartIntervals;

import com.braletix.coinsapp.services.crypto.network.dto.Quote;
import com.braletix.coinsapp.services.crypto.view.charts.line.CustomLineChart;

import wallet.util.WalletUtils;

import f.k.c.a.e.f_2;
import f.k.c.a.e.h_2;
import f.k.c.a.e.i_2;
import f.k.c.a.e.j_2;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Wallet card with a price line chart and a row of range tabs. How x values are encoded depends on
 * the selected range.
 */
public class PriceHistoryView implements WalletCard {

    public Context context;
    public CustomLineChart chart;
    public ProgressBar progressBar;
    public LinearLayout rangeContainer;
    public RangeChangeListener rangeListener;
    public View rootView;

    public TextView selectedPriceText, selectedTimeText;

    public List<Quote> quotes;

    public String selectedRange;

    public int fillColor;
    public final int horizontalPadding;
    public final int verticalPadding;

    public interface RangeChangeListener {
        void onRangeChanged(String selectedRange);
    }

    public PriceHistoryView(Context context) {
        this.context = context;
        // The null parent means layout params from the root XML element are ignored until the
        // caller attaches rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.card_price_history, null);
        chart = rootView.findViewById(R.id.chart);
        progressBar = rootView.findViewById(R.id.historyProgress);
        rangeContainer = rootView.findViewById(R.id.timeRangeLabelContainer);
        selectedPriceText = rootView.findViewById(R.id.selectedValuePrice);
        selectedTimeText = rootView.findViewById(R.id.selectedValueTime);

        chart.getDescription().a_4 = false;
        chart.setPinchZoom(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setNoDataText("");
        chart.setHighlightPerDragEnabled(true);

        int shadowColor = chart.getResources().getColor(R.color.coins_blue_00_70);

        // Before API 28, hardware-accelerated canvases do not render shadow layers for non-text
        // drawing, so the chart uses a software layer.
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        chart.getRenderer().c.setShadowLayer(8f, 0, 0, shadowColor);
        chart.setAutoScaleMinMaxEnabled(true);

        fillColor = chart.getResources().getColor(R.color.coins_blue_10);
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, rootView.getResources().getDisplayMetrics());
        verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, rootView.getResources().getDisplayMetrics());

        // Range tabs only react when the hosting context implements RangeChangeListener. Otherwise
        // clicks do nothing.
        if (context instanceof RangeChangeListener) {
            rangeListener = (RangeChangeListener) context;
        }

        chart.setOnChartGestureListener(new f.k.c.a.i.c_2() {});

        // The saved range is read before the tabs are built. highlightRange at the end of the
        // constructor needs the children to exist.
        selectedRange = AppSession.getInstance().getTimeRange(context);

        // Child index in rangeContainer equals the index in INTERVALS. highlightRange depends on
        // this order.
        for (int index = 0; index < ChartIntervals.INTERVALS.length; index++) {
            final int position = index;
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, R.style.ChartTimeRange);
            textView.setText(ChartIntervals.INTERVALS[index]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown price and time are cleared because the selected point belongs to the
                    // previous range's data.
                    if (rangeListener != null) {
                        selectedRange = ChartIntervals.INTERVALS[position];
                        highlightRange(selectedRange);
                        selectedPriceText.setText("");
                        selectedTimeText.setText("");
                        rangeListener.onRangeChanged(selectedRange);
                    }
                }
            });
            textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            rangeContainer.addView(textView);
        }

        highlightRange(selectedRange);
    }

    public final void highlightRange(String range) {
        // An unknown range gives -1, so no tab is selected. The null check covers a container with
        // fewer children than intervals.
        int selectedIndex = Arrays.asList(ChartIntervals.INTERVALS).indexOf(range);
        for (int index = 0; index < ChartIntervals.INTERVALS.length; index++) {
            if (rangeContainer.getChildAt(index) != null) {
                rangeContainer.getChildAt(index).setSelected(selectedIndex == index);
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void refresh() {
        chart.e();
        List<h_2> values = new ArrayList<>();
        // in the hourly range x values are millis since the first quote, otherwise minutes since the epoch
        long timeSum = -1;
        // quotes must be set before refresh. A null list throws here.
        for (Quote quote : quotes) {
            try {
                // A quote that fails to parse is logged and skipped. It never becomes the "1h"
                // origin.
                Date createdAt = WalletUtils.parseIsoDate(quote.getCreatedAt());
                long val;
                if (selectedRange.equals("1h")) {
                    if (timeSum == -1) {
                        timeSum = createdAt.getTime();
                    }
                    val = (createdAt.getTime() - timeSum);
                } else {
                    // For example, 1,680,000,000,000 ms becomes 28,000,000 minutes.
                    val = TimeUnit.MILLISECONDS.toMinutes(createdAt.getTime());
                }
                values.add(new h_2(Long.valueOf(val).floatValue(), quote.getAverage().floatValue()));
            } catch (ParseException pe) {
                pe.printStackTrace();
                fingerprint.cookie.ErrorLogger.log(pe);
            } catch (Exception e) {
                e.printStackTrace();
                fingerprint.cookie.ErrorLogger.log(e);
            }
        }

        j_2 set = new j_2(values, "");
        set.P = false;
        set.Q = true;
        set.b(2f);
        set.c(chart.getResources().getColor(R.color.coins_blue_50));
        set.C = fillColor;
        set.D = null;
        set.G = true;
        set.x = 0xFF444444;
        set.g = true;
        set.z = false;
        set.A = f.k.c.a.l.h_2.a(2f);

        f_2 dataSets = new i_2(set);

        for (Object dataSet : dataSets.i) {
            ((f.k.c.a.e.d_2) dataSet).n = false;
        }

        set.x = chart.getResources().getColor(R.color.coins_blue_90);
        chart.getLegend().a_4 = false;
        chart.getAxisLeft().a_4 = false;
        chart.getAxisRight().a_4 = false;
        chart.setDrawGridBackground(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        CircularChartMarker chartMarker = new CircularChartMarker(context);
        chart.setMarker(chartMarker);
        chart.setMinOffset(0);
        chart.setExtraBottomOffset(verticalPadding);
        f.k.c.a.d.i_2 x_axis = chart.getXAxis();
        x_axis.f_4 = chart.getResources().getColor(R.color.neutral_50);
        x_axis.e = f.k.c.a.l.h_2.a(10f);
        x_axis.P = f.k.c.a.d.i_2.a.BOTTOM;
        x_axis.p = 4;
        x_axis.s = false;
        x_axis.w = false;
        x_axis.t = false;

        // The formatter receives the same range and origin used to encode x above. Both must
        // change together.
        x_axis.g = new DateAxisFormatter(selectedRange, timeSum);
        chart.setData(dataSets);
        chart.invalidate();

        // Captured so the listener decodes x against this refresh's origin.
        final long timeCount = timeSum;
        // Replaces any listener set by an earlier refresh.
        chart.setOnChartValueSelectedListener(new f.k.c.a.i.d_2() {
            @Override
            public void a(h_2 e, f.k.c.a.g.c_2 h) {
                // For example, 1234567.5 gives "1,234,567.50", and 0.5 gives ".50".
                DecimalFormat df = new DecimalFormat("#,###,###.00");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mma");
                dateFormat.setTimeZone(TimeZone.getDefault());
                Date date = new Date();
                selectedPriceText.setText(String.format("%s %s", "PHP", df.format(e.e())));
                try {
                    // Decodes x the same way as DateAxisFormatter.
                    if (selectedRange.equals("1h")) {
                        date.setTime(timeCount + Float.valueOf(e.f()).longValue());
                        selectedTimeText.setText(dateFormat.format(date));
                    } else {
                        long val = Float.valueOf(e.f()).longValue();
                        date.setTime(TimeUnit.MINUTES.toMillis(val));
                        selectedTimeText.setText(dateFormat.format(date));
                    }
                } catch (Exception e1) {

                }
            }
        });

    }

    /**
     * Clears both selection labels without touching the chart.
     */
    public static void clearSelection(PriceHistoryView view) {
        view.selectedPriceText.setText("");
        view.selectedTimeText.setText("");
    }
}
