package com.braletix.coinsapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.bumptech.glide.Glide;

import java.util.Date;

import wallet.util.WalletUtils;

/**
 * A tile for one featured outlet in the cash-in (type 0) and cash-out (type 1) grids: the logo,
 * the name and, for cash-out, when the money is expected to arrive once an estimate comes in.
 */
public class OutletItemView extends LinearLayout {

    public static final int TYPE_CASH_IN = 0;
    public static final int TYPE_CASH_OUT = 1;

    public final int type;
    public Outlet outlet;
    public final ImageView logoView;
    public final TextView nameView;
    public final TextView estimateView;

    public OutletItemView(Context context, int type) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        int logoSize = Math.round(48 * getResources().getDisplayMetrics().density);
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(logoView, new LayoutParams(logoSize, logoSize));

        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        estimateView = new TextView(context);
        estimateView.setGravity(Gravity.CENTER);
        estimateView.setTypeface(estimateView.getTypeface(), Typeface.ITALIC);
        estimateView.setVisibility(GONE);
        addView(estimateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOutlet(Outlet outlet) {
        this.outlet = outlet;
        nameView.setText(outlet.name);
        String logo = !TextUtils.isEmpty(outlet.logoUrl) ? outlet.logoUrl : outlet.iconUrl;
        if (!TextUtils.isEmpty(logo)) {
            Glide.with(getContext()).load(logo).into(logoView);
        }
        setContentDescription(outlet.name);
    }

    /**
     * The outlet's id, or "" before setOutlet.
     */
    public String getOutletId() {
        return outlet != null && outlet.id != null ? outlet.id : "";
    }

    /**
     * estimate is the ISO time the money should arrive; it shows as a relative time ("in 2 hours"),
     * other text as it is. Empty text hides the line.
     */
    public void setEstimate(String estimate) {
        if (TextUtils.isEmpty(estimate)) {
            estimateView.setVisibility(GONE);
            return;
        }
        Date date = WalletUtils.parseIsoDate(estimate);
        CharSequence text = date != null
                ? "Arrives " + DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                : estimate;
        estimateView.setText(text);
        estimateView.setVisibility(VISIBLE);
    }

    /**
     * The same line from a parsed arrival time; null hides it.
     */
    public void setEstimate(Date date) {
        if (date == null) {
            estimateView.setVisibility(GONE);
            return;
        }
        estimateView.setText("Arrives " + DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        estimateView.setVisibility(VISIBLE);
    }
}
