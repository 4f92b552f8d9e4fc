package com.braletix.asia.coinslibrary;

import android.content.Context;

/**
 * A buy or sell order as a history row: it sorts by date like every DatedItem and has a title
 * ("Cash-in via ...") and an amount label ("PHP 500").
 */
public interface OrderLike extends DatedItem {
    String getTitle();

    String getAmountLabel(Context context);

    /**
     * History rows describe an order by its title.
     */
    @Override
    default String getDescription() {
        return getTitle();
    }

    /**
     * An order's amount text is its amount label.
     */
    @Override
    default String getDisplayAmount(Context context) {
        return getAmountLabel(context);
    }
}
