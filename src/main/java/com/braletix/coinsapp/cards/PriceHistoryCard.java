/*
 * Shows a price line chart with day, week, month and year tabs, plus buy and sell totals and
 * buttons. The constructor sets up the chart and highlights the tab that matches the range stored
 * in the session. It hooks the tabs to the hosting activity when that activity implements
 * TimeRangeListener; a tab click then updates the highlight and timeRange and notifies the
 * listener. refresh rebuilds the chart from the static PriceFetcher.prices map, formats the x axis
 * for timeRange, and ends with updateTotals, which writes the MarketData buy and sell prices. The
 * buy and sell buttons open cash-in and cash-out screens after a 120 ms delay.
 */
package com.braletix.coinsapp.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.MarketData;
import com.braletix.asia.coinslibrary.PriceFetcher;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.views.CashInCategoriesActivity;
import com.braletix.coinsapp.views.CashOutOptionsActivity;
import com.braletix.coinsapp.views.PriceMarkerView;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.segment.analytics.Analytics;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Bitcoin price
 */
public class PriceHistoryCard implements Card {

    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private View sellButton;


    private int timeRange;

    /**
     * Implemented by the hosting activity to hear tab changes; it receives the same code that is
     * stored in timeRange.
     */
    public interface TimeRangeListener {
        void onRangeSelected(int time_range);
    }

    public View rootView;
    private LineChart chart;
    public ProgressBar progressBar;
    private TextView buyText;
    private TextView sellText;
    private TextView dayText;
    private TextView weekText;
    private TextView monthText;
    private TextView yearText;

    private TimeRangeListener rangeListener;
    /**
     * Resolved once in the constructor and reused as the fill of the data set that each refresh
     * builds.
     */
    private int chartFillColor;
    private View buyButton;

    private Activity activity;

    private boolean initialized;

    public PriceHistoryCard(final Activity activity) {
        super();

        this.activity = activity;

        // Inflated with no parent, so the owner attaches whatever getView returns.
        rootView = LayoutInflater.from(activity).inflate(R.layout.card_price_history, null);

        chart = (LineChart) rootView.findViewById(R.id.chart);
        dayText = (TextView) rootView.findViewById(R.id.timerange_day);
        weekText = (TextView) rootView.findViewById(R.id.timerange_week);
        monthText = (TextView) rootView.findViewById(R.id.timerange_month);
        yearText = (TextView) rootView.findViewById(R.id.timerange_year);
        sellText = (TextView) rootView.findViewById(R.id.sellText);
        buyText = (TextView) rootView.findViewById(R.id.buyText);
        buyButton = rootView.findViewById(R.id.buyButton);
        sellButton = rootView.findViewById(R.id.sellButton);

        progressBar = (ProgressBar) rootView.findViewById(R.id.historyProgress);
        chart.getDescription().setEnabled(false);

        // Touch and drag stay on so a finger can slide a highlight along the line, while pinch and
        // scaling are off so the view keeps its full range. The empty no-data text leaves the
        // chart blank before the first refresh.
        chart.setPinchZoom(false);
        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setNoDataText("");
        chart.setHighlightPerDragEnabled(true);

        chartFillColor = chart.getResources().getColor(R.color.chartFill);

        chart.setOnChartGestureListener(new OnChartGestureListener() {

            @Override
            public void onChartGestureEnd(android.view.MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Any gesture other than a single tap, such as a drag, clears the highlight when
                // it ends, so only a tapped point keeps its marker.
                if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
                    chart.highlightValues(null);
                }
            }
        });


        // These must load before selectRange is first called below, because it applies both faces.
        lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");


        initialized = true;
        // Stored values other than 1, 2 and 4 fall to the default and highlight the day tab, while
        // timeRange keeps the stored value for the axis formatter.
        timeRange = AppSession.getInstance().getPriceRange(activity);

        switch (timeRange) {

            case 1: {
                selectRange(weekText);
                break;
            }

            case 2: {
                selectRange(monthText);
                break;
            }

            case 4: {
                selectRange(yearText);
                break;
            }

            default: {
                selectRange(dayText);
                break;
            }

        }

        // rangeListener is only set here; if the activity does not implement the interface, the
        // tab clicks below do nothing, not even change the highlight.
        if (activity instanceof TimeRangeListener) {
            rangeListener = (TimeRangeListener) activity;
        }

        // setup range buttons
        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rangeListener != null) {
                    selectRange(dayText);
                    // The highlight and timeRange change before the listener is called, so a
                    // listener that refreshes the chart at once already sees the new range.
                    timeRange = 0;
                    rangeListener.onRangeSelected(timeRange);
                }
            }
        });

        weekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rangeListener != null) {
                    selectRange(weekText);

                    timeRange = 1;
                    rangeListener.onRangeSelected(timeRange);
                }
            }
        });

        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rangeListener != null) {
                    selectRange(monthText);

                    timeRange = 2;
                    rangeListener.onRangeSelected(timeRange);
                }
            }
        });

        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rangeListener != null) {
                    selectRange(yearText);

                    timeRange = 4;
                    rangeListener.onRangeSelected(timeRange);
                }
            }
        });

        RippleUtils.setRipple(buyButton,activity.getResources().getColor(R.color.ripple));
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screen is launched 120 ms after the tap, through a Handler on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(activity).track("BTC Price_User Clicks Buy", null);
                        Intent i = new Intent(activity, CashInCategoriesActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        // Buy adds a true preselectBTCCurrency extra; sell below passes only the
                        // pin.
                        i.putExtra("preselectBTCCurrency", true);
                        activity.startActivityForResult(i, 0);
                    }
                }, 120L);

            }
        });

        RippleUtils.setRipple(sellButton, activity.getResources().getColor(R.color.ripple));
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(activity).track("BTC Price_User Clicks Sell", null);
                        Intent i = new Intent(activity, CashOutOptionsActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        activity.startActivityForResult(i, 0);
                    }
                }, 120L);

            }
        });
    }

    /**
     * Deselects all four tabs and sets them to the light face, then marks the given one selected
     * and bold. A view other than the four tabs leaves none of them marked.
     */
    private void selectRange(TextView textView) {

        dayText.setSelected(false);
        dayText.setTypeface(lightTypeface);

        weekText.setSelected(false);
        weekText.setTypeface(lightTypeface);

        monthText.setSelected(false);
        monthText.setTypeface(lightTypeface);

        yearText.setSelected(false);
        yearText.setTypeface(lightTypeface);

        textView.setSelected(true);
        textView.setTypeface(boldTypeface);

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void refresh() {

        // Clearing first drops the old data, so a refresh replaces the line instead of adding to
        // it.
        chart.clear();

        List<Entry> vals = new ArrayList<>();

        LinkedHashMap<String, Integer> prices = PriceFetcher.prices;

        // Keys are UTC timestamps with kk hours, 01 to 24, and the map's insertion order sets the
        // order of the points. A key that fails to parse is logged and reported and the loop goes
        // on, so the chart shows the rest. An empty map gives an empty data set.
        for (String k : prices.keySet()) {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(k);

                // x is the epoch time in milliseconds and y is the price truncated to an int.
                vals.add(new Entry(date.getTime(), prices.get(k).intValue()));

            } catch (ParseException e) {

                e.printStackTrace();
                WalletUtils.reportThrowable(e);
            }
        }

        // The label is empty; the legend is turned off below anyway.
        LineDataSet set = new LineDataSet(vals, "");

        // With both highlight lines off, a highlighted point shows only through the marker view.
        set.setDrawVerticalHighlightIndicator(false);
        set.setDrawHorizontalHighlightIndicator(false);

        set.setLineWidth(1.5f);

        set.setColor(chart.getResources().getColor(R.color.story_color8));

        set.setFillColor(chartFillColor);
        set.setDrawFilled(true);

        // Only the filled line is drawn, with no point circles and no value text.
        set.setDrawCircles(false);

        set.setDrawValues(false);
        set.setDrawCircleHole(false);

        com.github.mikephil.charting.data.LineData dataSets = new com.github.mikephil.charting.data.LineData(set);

        dataSets.setDrawValues(false);

        chart.setData(dataSets);

        // 30 dp of extra right padding leaves room beyond the last point.
        chart.setExtraRightOffset(30.0f);

        chart.invalidate();

        chart.getLegend().setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setTypeface(lightTypeface);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        // Only the left axis shows labels, five of them, with no grid lines.
        rightAxis.setEnabled(false);

        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(5);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(lightTypeface);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(4);

        // Keeps the first and last x labels inside the chart edges.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawLabels(true);

        // The x labels depend on the current range, so refresh must run again after timeRange
        // changes for the axis to match.
        xAxis.setValueFormatter(new DateValueFormatter(timeRange));

        // The marker's formatter is built without a range argument.
        final PriceMarkerView mv = new PriceMarkerView(activity, new DateValueFormatter());

        chart.setDrawGridBackground(false);

        chart.setMarker(mv);

        updateTotals();

    }

    public void updateTotals() {

        // No fraction digits and half-even rounding, so 2500000.4 shows as 2,500,000 and 1234567.5
        // as 1,234,568.
        DecimalFormat format = new DecimalFormat("#,###,###");

        String buyTotal = format.format(MarketData.getBuyPrice());
        buyText.setText(buyTotal);

        String sellTotal = format.format(MarketData.getSellPrice());
        sellText.setText(sellTotal);

    }

}
