/*
 * Serializable record of a currency's symbol, network name, display name and precision.
 */
package com.braletix.asia.coinslibrary;

import java.io.Serializable;

public class CryptoCurrency implements Serializable {

    String symbol;
    public String networkName;
    public String displayName;
    public int precision;

}
