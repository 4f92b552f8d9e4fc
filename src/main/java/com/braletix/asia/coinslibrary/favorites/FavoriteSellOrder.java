/*
 * Serializable saved sell order: name, description, currency, quantity, amount, account number and
 * name, favorite id and target Outlet.
 */
package com.braletix.asia.coinslibrary.favorites;

import com.braletix.asia.coinslibrary.outlets.Outlet;

import java.io.Serializable;
import java.math.BigDecimal;

public class FavoriteSellOrder implements Serializable {
    public String name;
    public String description;
    public String currency;
    public int quantity;
    public BigDecimal amount;
    String accountNumber;
    String accountName;
    public String favoriteId;
    public Outlet outlet;
}
