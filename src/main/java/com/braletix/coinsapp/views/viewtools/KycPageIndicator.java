package com.braletix.coinsapp.views.viewtools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots for the verification steps: one dot per step, with the steps up to the current
 * one filled. Pages are step numbers counted from 1, as the flow routers' getStepNumber gives them.
 */
public class KycPageIndicator extends LinearLayout {

    public int pageCount;
    public int page;
    public int activeColor = Color.parseColor("#1F7AE0");
    public int inactiveColor = Color.parseColor("#D8DDE3");

    public KycPageIndicator(Context context) {
        super(context);
        init();
    }

    public KycPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KycPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPage() {
        return page;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(0, pageCount);
        if (page > this.pageCount) {
            page = this.pageCount;
        }
        rebuild();
    }

    /**
     * A page beyond the known count raises the count, so a screen that sets only its page still
     * shows itself as the last dot.
     */
    public void setPage(int page) {
        this.page = Math.max(0, page);
        if (this.page > pageCount) {
            pageCount = this.page;
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(8 * density);
        int margin = Math.round(4 * density);
        for (int i = 1; i <= pageCount; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i <= page ? activeColor : inactiveColor);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        setContentDescription(pageCount > 0 ? "Step " + page + " of " + pageCount : null);
    }
}
