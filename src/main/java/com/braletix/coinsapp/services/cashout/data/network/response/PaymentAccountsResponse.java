/*
 * Gson-mapped response that holds the list of payment accounts, read and replaced through a getter
 * and setter.
 */
package com.braletix.coinsapp.services.cashout.data.network.response;

import com.braletix.coinsapp.core.outlet.data.network.PaymentAccountDto;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentAccountsResponse extends OutletCache {

    /**
     * The hyphenated JSON key can't match a Java field name, so the mapping is stated explicitly.
     */
    @SerializedName("payment-accounts")
    public List<PaymentAccountDto> paymentAccounts;

    public List<PaymentAccountDto> getPaymentAccounts() {
        return paymentAccounts;
    }

    public void setPaymentAccounts(List<PaymentAccountDto> paymentAccounts) {
        this.paymentAccounts = paymentAccounts;
    }
}
