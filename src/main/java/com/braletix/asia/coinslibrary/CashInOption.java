package com.braletix.asia.coinslibrary;

import android.content.Context;

/**
 * An order row whose amount text comes from getAmountText (sell orders). It is an OrderLike, so the
 * history lists treat it like any buy or sell order.
 */
public interface CashInOption extends OrderLike {
    String getAmountText(Context context);

    /**
     * The amount label is the amount text.
     */
    @Override
    default String getAmountLabel(Context context) {
        return getAmountText(context);
    }
}
