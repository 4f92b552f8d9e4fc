package com.braletix.coinsapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

/**
 * One row of the cash-in and cash-out option lists: an icon, the option's name, a line about its
 * fees and a line about its timing (empty lines stay hidden), and a line for the delivery estimate
 * that the screen fills in later. The row's tag holds the option key that its click handler reads.
 */
public class CashInOptionView {

    public final Context context;
    public final View rootView;
    public final View view;
    /** The row as the international cash-in screen names it. */
    public final View optionView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView timingView;
    public final TextView estimateView;
    /** The outlet type code, to match delivery estimates to this row. */
    public String typeCode = "";
    /** The span that sets off the estimated time. */
    public final StyleSpan timeSpan = new StyleSpan(Typeface.BOLD);

    public CashInOptionView(Context context, int iconRes, String title, String description, String timing) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_cash_option, null, false);
        view = rootView;
        optionView = rootView;
        iconView = (ImageView) rootView.findViewById(R.id.optionIcon);
        titleView = (TextView) rootView.findViewById(R.id.optionTitle);
        descriptionView = (TextView) rootView.findViewById(R.id.optionDescription);
        timingView = (TextView) rootView.findViewById(R.id.optionTiming);
        estimateView = (TextView) rootView.findViewById(R.id.optionEstimate);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        titleView.setText(title);
        setLine(descriptionView, description);
        setLine(timingView, timing);
        estimateView.setVisibility(View.GONE);
        rootView.setTag(title);
    }

    /** The same row with the title first, as the international cash-in screen passes it. */
    public CashInOptionView(Context context, String title, int iconRes, String description, String timing) {
        this(context, iconRes, title, description, timing);
    }

    private static void setLine(TextView line, String text) {
        line.setText(text);
        line.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The option key that clicks report, as the row's tag. */
    public void setOptionKey(String key) {
        rootView.setTag(key);
    }

    public void setType(String type) {
        setOptionKey(type);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    public void setOnOptionClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }
}
