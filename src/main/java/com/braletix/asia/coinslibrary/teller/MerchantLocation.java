package com.braletix.asia.coinslibrary.teller;

import java.io.Serializable;

/**
 * A partner merchant shown on the teller map: the cash-out outlet it pays through, its name, a
 * short description, street address and position.
 */
public class MerchantLocation implements Serializable {
    public String outletId;
    public String name;
    public String description;
    public String address;
    public double latitude;
    public double longitude;
}
