/*
 * Places a gift card purchase by building a sell-order transaction from a chosen denomination and
 * the recipient details, then submitting it from the wallet. The caller sets quantity and
 * recipient fields after construction, and submit reads them at call time. Changes made after a
 * call are sent only if submit runs again.
 */
package com.braletix.asia.coinslibrary.ecommerce;

import android.content.Context;

import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletField;

import java.io.Serializable;

public class GiftCardOrder implements Serializable {
    /**
     * Transient, so it is not serialized and is null after deserialization.
     */
    private transient Context context;
    public GiftCardDenomination denomination;
    private SellOrderTransaction transaction;
    public int quantity;

    public String recipientFullName;
    public String recipientMobile;
    public String recipientEmail;
    public String message;

    public String errorMessage;

    public GiftCardOrder(Context _context, GiftCardDenomination _denomination) {
        this.context = _context;
        this.denomination = _denomination;
        this.transaction = new SellOrderTransaction();
    }

    public final boolean submit(String token, String consumerId) {
        this.transaction.currency = "PHP";
        // The amount is one denomination's value and is not multiplied by quantity, which goes
        // separately as item_quantity: a value of 500 and a quantity of 2 send "500" and "2".
        this.transaction.currencyAmount = this.denomination.value.toPlainString();

        Outlet outlet = new Outlet();
        outlet.id = "giftaway";
        outlet.addField(OutletField.createLocked("item_id", this.denomination.denominationId));
        // Concatenation turns the int into text, so a quantity of 3 sends "3".
        outlet.addField(OutletField.createLocked("item_quantity", "" + this.quantity));
        outlet.addField(OutletField.createLocked("recipient_full_name", this.recipientFullName));
        outlet.addField(OutletField.createLocked("merchant_id", this.denomination.merchantId));
        // These optional fields are added only when non-null, so an empty string is still sent;
        // the full name above is added even when null.
        if(this.recipientEmail != null) {
            outlet.addField(OutletField.createLocked("recipient_email", this.recipientEmail));
        }
        if(this.recipientMobile != null) {
            outlet.addField(OutletField.createLocked("recipient_mobile", this.recipientMobile));
        }
        if(this.message != null) {
            outlet.addField(OutletField.createLocked("message", this.message));
        }
        this.transaction.outlet = outlet;


        // Each call builds a fresh Outlet and replaces the transaction's outlet, so repeated
        // submits do not pile up fields.
        boolean success = this.transaction.createOrderFromWallet(token, consumerId);
        if(!success) {
            this.errorMessage = this.transaction.errorMessage;
        }
        return success;
    }
}
