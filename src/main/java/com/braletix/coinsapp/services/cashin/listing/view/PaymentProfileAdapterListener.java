package com.braletix.coinsapp.services.cashin.listing.view;

import outlet.adapter.PaymentProfileAdapter;

/**
 * The payment profile list's adapter listener: it carries the list view, whose outlet listeners
 * the adapter tells about a tapped profile.
 */
public class PaymentProfileAdapterListener implements PaymentProfileAdapter.PaymentProfileListener {

    public final PaymentProfileOutletListViewUiImpl outer;

    public PaymentProfileAdapterListener(PaymentProfileOutletListViewUiImpl outer) {
        this.outer = outer;
    }
}
