/*
 * Wraps a single payment request read from the "payment-request" key. The same PaymentRequestDto
 * shape appears in the "payment-requests" array of GetPaymentRequestsResponse.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import com.braletix.coinsapp.core.wallet.data.network.PaymentRequestDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class PaymentRequestResponse extends OutletCache {

    @SerializedName("payment-request")
    public PaymentRequestDto paymentRequest;

    public PaymentRequestDto getPaymentRequest() {
        return paymentRequest;
    }

    public void setPaymentRequest(PaymentRequestDto paymentRequest) {
        this.paymentRequest = paymentRequest;
    }
}
