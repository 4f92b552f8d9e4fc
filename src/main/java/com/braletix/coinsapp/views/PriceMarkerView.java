package com.braletix.coinsapp.views;

import android.content.Context;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * The price history chart's marker: the touched point's price in whole pesos and its time, as the
 * given formatter labels the x value (epoch milliseconds). It sits centred above the point.
 */
public class PriceMarkerView extends MarkerView {

    public final ValueFormatter dateFormatter;
    public final TextView priceText;
    public final TextView dateText;

    public PriceMarkerView(Context context, ValueFormatter dateFormatter) {
        super(context, R.layout.view_price_marker);
        this.dateFormatter = dateFormatter;
        priceText = (TextView) findViewById(R.id.priceText);
        dateText = (TextView) findViewById(R.id.dateText);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        priceText.setText("PHP " + new DecimalFormat("#,###,###").format(e.getY()));
        dateText.setText(dateFormatter.getFormattedValue(e.getX()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
