/*
 * Holds one page of payment requests as an array, plus a meta object that gives the next page
 * number. Gson fills both from JSON, and the array stays null if "payment-requests" is absent.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import com.braletix.coinsapp.core.wallet.data.network.PaymentRequestDto;

import app.outlet.network.OutletCache;
import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class GetPaymentRequestsResponse extends OutletCache {

    @SerializedName("payment-requests")
    public PaymentRequestDto[] paymentRequests;

    public Meta meta;

    public Meta getMeta() {
        return meta;
    }

    public PaymentRequestDto[] getPaymentRequests() {
        return paymentRequests;
    }

    public class Meta extends OutletDataSource {

        /**
         * nextPage is an int, so a missing or null next_page reads as 0. A caller cannot tell that
         * apart from a 0 the server actually sent.
         */
        @SerializedName("next_page")
        public int nextPage;

        public int getNextPage() {
            return nextPage;
        }

        public void setNextPage(int nextPage) {
            this.nextPage = nextPage;
        }
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setPaymentRequests(PaymentRequestDto[] paymentRequests) {
        this.paymentRequests = paymentRequests;
    }
}
