/*
 * Builds the price-history card: a line chart, a row of range labels and two text views that show
 * the selected point. Tapping a label stores the range, marks that label selected, clears the
 * selection texts and passes the range to the listener. The listener is the Context, and only when
 * it implements RangeChangeListener. refresh turns quotes into chart entries on an x scale set by
 * the range. It hands that same scale to DateAxisFormatter and to the value-selected listener, so
 * axis labels and the selected time decode x the same way. quotes must be set before refresh runs.
 */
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

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.XAxis;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PriceHistoryView implements WalletCard {

    public Context context;
    public CustomLineChart chart;
    public ProgressBar progressBar;
    public LinearLayout rangeContainer;
    /**
     * Stays null unless the Context implements RangeChangeListener. While it is null, taps on
     * range labels change nothing, not even the highlight.
     */
    public RangeChangeListener rangeListener;
    public View rootView;

    public TextView selectedPriceText, selectedTimeText;

    /**
     * Read in list order by refresh. In the "1h" range, the first quote that parses becomes x = 0.
     */
    public List<Quote> quotes;

    /**
     * Starts from the range stored in AppSession. Its label is highlighted only when it equals an
     * entry of ChartIntervals.INTERVALS.
     */
    public String selectedRange;

    public int fillColor;
    /**
     * Pixel values converted from 16dp and 8dp. For example, at density 2.0 they are 32 and 16.
     */
    public final int horizontalPadding;
    public final int verticalPadding;

    public interface RangeChangeListener {
        void onRangeChanged(String selectedRange);
    }

    public PriceHistoryView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.card_price_history, null);
        chart = rootView.findViewById(R.id.chart);
        progressBar = rootView.findViewById(R.id.historyProgress);
        rangeContainer = rootView.findViewById(R.id.timeRangeLabelContainer);
        selectedPriceText = rootView.findViewById(R.id.selectedValuePrice);
        selectedTimeText = rootView.findViewById(R.id.selectedValueTime);

        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setNoDataText("");
        chart.setHighlightPerDragEnabled(true);

        int shadowColor = chart.getResources().getColor(R.color.coins_blue_00_70);

        // Paths drawn on hardware layers ignore paint shadow layers on older Android versions, so
        // this software layer lets the shadow below render under the line.
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        chart.getRenderer().getPaintRender().setShadowLayer(8f, 0, 0, shadowColor);
        chart.setAutoScaleMinMaxEnabled(true);

        fillColor = chart.getResources().getColor(R.color.coins_blue_10);
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, rootView.getResources().getDisplayMetrics());
        verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, rootView.getResources().getDisplayMetrics());

        if (context instanceof RangeChangeListener) {
            rangeListener = (RangeChangeListener) context;
        }

        chart.setOnChartGestureListener(new com.github.mikephil.charting.listener.OnChartGestureListener() {});

        selectedRange = AppSession.getInstance().getTimeRange(context);

        // Labels are added in array order, so child i of rangeContainer matches INTERVALS[i].
        // highlightRange relies on that match.
        for (int index = 0; index < ChartIntervals.INTERVALS.length; index++) {
            final int position = index;
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, R.style.ChartTimeRange);
            textView.setText(ChartIntervals.INTERVALS[index]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rangeListener != null) {
                        // The new range is stored and highlighted, and the old selection text
                        // cleared, before the listener hears of it.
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

        // Runs after every label is added, so the stored range can find its child.
        highlightRange(selectedRange);
    }

    public final void highlightRange(String range) {
        // An unknown range gives -1, which leaves every label unselected. The null check covers a
        // container with fewer children than intervals.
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
        // Drops the previous data and highlight before the entries are rebuilt.
        chart.clear();
        List<Entry> values = new ArrayList<>();
        // in the hourly range x values are millis since the first quote, otherwise minutes since the epoch
        long timeSum = -1;
        for (Quote quote : quotes) {
            try {
                Date createdAt = WalletUtils.parseIsoDate(quote.getCreatedAt());
                long val;
                if (selectedRange.equals("1h")) {
                    if (timeSum == -1) {
                        timeSum = createdAt.getTime();
                    }
                    // For example, quotes at the base time and 90 seconds later give x = 0 and x =
                    // 90000.
                    val = (createdAt.getTime() - timeSum);
                } else {
                    // For example, 120000 ms gives x = 2.
                    val = TimeUnit.MILLISECONDS.toMinutes(createdAt.getTime());
                }
                values.add(new Entry(Long.valueOf(val).floatValue(), quote.getAverage().floatValue()));
            } catch (IllegalArgumentException pe) {
                pe.printStackTrace();
                fingerprint.cookie.ErrorLogger.log(pe);
            } catch (Exception e) {
                e.printStackTrace();
                fingerprint.cookie.ErrorLogger.log(e);
            }
        }

        // Styled as a 2px line with a filled area in fillColor and no point circles. Highlighting
        // draws only the vertical indicator.
        LineDataSet set = new LineDataSet(values, "");
        set.setDrawCircles(false);
        set.setDrawCircleHole(true);
        set.setLineWidth(2f);
        set.setColor(chart.getResources().getColor(R.color.coins_blue_50));
        set.setFillColor(fillColor);
        set.setFillDrawable(null);
        set.setDrawFilled(true);
        set.setHighLightColor(0xFF444444);
        set.setHighlightEnabled(true);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightLineWidth(2f);

        LineData dataSets = new LineData(set);

        // Turns off value text for every data set in the chart data.
        for (Object dataSet : dataSets.getDataSets()) {
            ((com.github.mikephil.charting.data.BaseDataSet) dataSet).setDrawValues(false);
        }

        set.setHighLightColor(chart.getResources().getColor(R.color.coins_blue_90));
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        CircularChartMarker chartMarker = new CircularChartMarker(context);
        chart.setMarker(chartMarker);
        // The minimum offset is zeroed so the chart fills the card. verticalPadding is added below
        // it to make room for the axis labels.
        chart.setMinOffset(0);
        chart.setExtraBottomOffset(verticalPadding);
        XAxis x_axis = chart.getXAxis();
        x_axis.setTextColor(chart.getResources().getColor(R.color.neutral_50));
        x_axis.setTextSize(10f);
        x_axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Asks for about four labels. false lets the chart place them freely instead of forcing
        // exactly four.
        x_axis.setLabelCount(4, false);
        x_axis.setCenterAxisLabels(false);
        x_axis.setDrawGridLines(false);

        // The formatter gets the same range and base time used to build the x values, so the
        // labels match the points.
        x_axis.setValueFormatter(new DateAxisFormatter(selectedRange, timeSum));
        chart.setData(dataSets);
        chart.invalidate();

        // Copies taken for the listener, so taps decode x with the range and base time of this
        // refresh.
        final long timeCount = timeSum;
        final String encodedRange = selectedRange;
        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                // For example, 1234567.5 gives "1,234,567.50", and 0.5 gives "0.50".
                DecimalFormat df = new DecimalFormat("#,###,##0.00");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mma");
                dateFormat.setTimeZone(TimeZone.getDefault());
                Date date = new Date();
                // The price always gets a "PHP" prefix.
                selectedPriceText.setText(String.format("%s %s", "PHP", df.format(e.getY())));
                try {
                    if (encodedRange.equals("1h")) {
                        // Reverses the "1h" encoding: base time plus x milliseconds. For example,
                        // x = 90000 shows 90 seconds after the first quote.
                        date.setTime(timeCount + Float.valueOf(e.getX()).longValue());
                        selectedTimeText.setText(dateFormat.format(date));
                    } else {
                        long val = Float.valueOf(e.getX()).longValue();
                        // Other ranges store minutes, so x is converted back to milliseconds.
                        date.setTime(TimeUnit.MINUTES.toMillis(val));
                        selectedTimeText.setText(dateFormat.format(date));
                    }
                } catch (Exception e1) {

                }
            }
        });

    }

    /**
     * Clears both selection texts, the same way a range tap does.
     */
    public static void clearSelection(PriceHistoryView view) {
        view.selectedPriceText.setText("");
        view.selectedTimeText.setText("");
    }
}
