package com.braletix.asia.coinslibrary;

import java.util.Date;

/**
 * A history row (wallet entry, buy or sell order) that sorts by its date and has a description.
 */
public interface DatedItem extends Comparable {
    Date getDate();

    /**
     * The row's text in the history lists (HTML for wallet entries).
     */
    String getDescription();

    /**
     * The row's amount text.
     */
    String getDisplayAmount(android.content.Context context);
}
