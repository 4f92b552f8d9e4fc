package com.braletix.coinsapp.services.crypto.view.charts.line;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

import app.crypto.chart.CrosshairRenderer;

public class CustomLineChart extends LineChart {
    public CustomLineChart(Context context) {
        super(context);
    }

    @Override
    public void h() {
        super.h();
       // Assigns v after super.h(), so whatever super.h() leaves there is replaced by the
       // CrosshairRenderer.
       v = new CrosshairRenderer(this, y, x);
    }

    public CustomLineChart(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
}
