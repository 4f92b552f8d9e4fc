package com.braletix.asia.coinslibrary.outlets;

import com.braletix.asia.coinslibrary.utils.DateParser;

import java.io.Serializable;
import java.util.Date;

/**
 * An outlet's (or an outlet type's, id "outlet_type_" + code) expected delivery time as a Date;
 * date is null when the server gave none.
 */
public class DeliveryEstimate implements Serializable {
    public String id;
    public Date date;

    public DeliveryEstimate(String id, Date date) {
        this.id = id;
        this.date = date;
    }

    /** The same estimate as EstimateApi returns it, with the ISO time parsed. */
    public static DeliveryEstimate from(OutletEstimate estimate) {
        return new DeliveryEstimate(estimate.outletId, DateParser.parse(estimate.estimate));
    }
}
