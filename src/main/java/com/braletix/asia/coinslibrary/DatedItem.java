package com.braletix.asia.coinslibrary;

import java.util.Date;

/**
 * A history row (wallet entry, buy or sell order) that sorts by its date.
 */
public interface DatedItem extends Comparable {
    Date getDate();
}
