package com.braletix.asia.coinslibrary.outlets;

import java.io.Serializable;

/**
 * A cash-out outlet type (payout outlet category) as OutletManager keeps it: its code (estimates use
 * "outlet_type_" + code), the fee note shown as the row's description, and the payout time.
 */
public class OutletTypeInfo implements Serializable {
    public String code;
    public String label;
    public String description;
}
