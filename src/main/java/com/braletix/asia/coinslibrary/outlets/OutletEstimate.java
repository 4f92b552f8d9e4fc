package com.braletix.asia.coinslibrary.outlets;

import java.io.Serializable;

/**
 * When money sent through an outlet is expected to arrive: outletId is the outlet (product) id and
 * estimate the ISO time the server gives.
 */
public class OutletEstimate implements Serializable {
    public String outletId;
    public String estimate;

    public OutletEstimate(String outletId, String estimate) {
        this.outletId = outletId;
        this.estimate = estimate;
    }
}
