/*
 * Builds a sell order that tops up a card from a wallet. The constructor prepares a USD
 * SellOrderTransaction and an Outlet holding only the given id. submit then copies amount and
 * outlet into the transaction and delegates to createOrderFromWallet, so amount must be set first.
 */
package com.braletix.asia.coinslibrary.virtualcards;

import android.content.Context;

import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.outlets.Outlet;

import java.io.Serializable;
import java.math.BigDecimal;

public class VirtualCardTopUpOrder implements Serializable
{
    public Outlet outlet;
    public BigDecimal amount;

    public String errorMessage;
    public String cardUuid;

    public SellOrderTransaction transaction;
    private transient Context context;


    public VirtualCardTopUpOrder(Context context, String cardUuid, String outletId)
    {
        this.context = context;
        transaction = new SellOrderTransaction();
        // The fiat side is fixed to USD.
        transaction.currency = "USD"; // fiat = USD
        outlet = new Outlet();
        outlet.id = outletId;
        this.cardUuid = cardUuid;
    }

    public final boolean submit(String walletId, String tfaCode)
    {
        transaction.currencyAmount = this.amount.toPlainString();
        transaction.outlet = outlet;

        boolean ok = transaction.createOrderFromWallet(walletId, tfaCode);
        if (ok == false)
        {
            // On failure the transaction's message is copied here for the caller.
            this.errorMessage = transaction.errorMessage;
        }
        return ok;
    }



}
