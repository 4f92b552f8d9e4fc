/*
 * Draws line charts through a CrosshairRenderer instead of the default renderer. The three
 * constructors pass straight to LineChart, and init swaps the renderer in after the base setup, so
 * every chart built from this class uses it.
 */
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
    public void init() {
        super.init();
       // Assigns mRenderer after super.init(), so whatever super.init() leaves there is replaced by the
       // CrosshairRenderer.
       mRenderer = new CrosshairRenderer(this, mAnimator, mViewPortHandler);
    }

    public CustomLineChart(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
}
