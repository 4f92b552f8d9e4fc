package com.braletix.asia.coinslibrary;

import java.io.Serializable;

/**
 * A Bitcoin ATM shown on the maps: name and operating company, street address and position.
 */
public class AtmLocation implements Serializable {
    public String name;
    public String company;
    public String address;
    public double latitude;
    public double longitude;
}
