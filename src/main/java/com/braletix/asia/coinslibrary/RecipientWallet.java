/*
 * Plain serializable holder of a wallet's currency, address, tag, label, primary flag and creation
 * time.
 */
package com.braletix.asia.coinslibrary;

import java.io.Serializable;
import java.util.Date;

public class RecipientWallet implements Serializable {

    public boolean primary;
    public String currency;
    public String address;
    public String tag;
    public String label;
    public Date createdAt;

}
