package com.braletix.coinsapp.zendesk;

import android.content.Context;

import com.braletix.asia.coinslibrary.BuyOrderTransaction;
import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.WalletEntry;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelope;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Object holding minimal details of a transaction
 */
public class TransactionDetails implements Serializable {
    private String hash;
    String type;
    String amount;
    String date;
    /**
     * Twelve-hour pattern with AM/PM marker, e.g. "03/07/21 02:05 PM". It uses the default locale
     * and time zone, and each instance has its own formatter.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm aa");

    /**
     * Method to make the transaction from a sellorder
     * @param order The incoming sellorder
     * @return Returns the transaction object
     */
    public static TransactionDetails fromSellOrder(SellOrderTransaction order) {
        TransactionDetails t = new TransactionDetails();
        t.hash = order.orderId;
        t.amount = order.getAmountText(null);
        // Fields whose source value is null stay null rather than being filled with a placeholder.
        if (order.outlet != null)
            t.type = order.outlet.name;
        if (order.createdTime != null)
            t.setDate(order.createdTime);
        return t;
    }

    /**
     * Method to make a transaction from a WalletEntry
     * @param entry The incoming walletEntry
     * @return Returns the needed object
     */
    public static TransactionDetails fromWalletEntry(WalletEntry entry) {
        TransactionDetails t = new TransactionDetails();
        t.hash = entry.currencyTransactionId;
        t.amount = entry.getDisplayAmount((Context) null);
        if (entry.date != null) {
            t.setDate(entry.date);
        }
        return t;
    }

    /**
     * Method to make the transaction from a buyorder
     * @param order The incoming BuyOrderTransaction
     * @return Returns the needed object
     */
    public static TransactionDetails fromBuyOrder(BuyOrderTransaction order){
        TransactionDetails t = new TransactionDetails();
        t.hash = order.orderId;
        t.amount = order.getAmountLabel(null);
        if (order.selectedOutlet != null) {
            t.type = order.selectedOutlet.name;
        }
        if (order.sortDate != null) {
            t.setDate(order.sortDate);
        }
        return t;
    }

    /**
     * Method to make the transaction from a redenvelope
     * @param re The redenvelope
     * @return Returns the needed object
     */
    public static TransactionDetails fromRedEnvelope(RedEnvelope re){
        TransactionDetails t = new TransactionDetails();
        t.hash = re.id;
        if (re.amount != null)
            t.amount = re.currency + " " + re.amount.stripTrailingZeros();
        t.type = "Red Envelope";
        if (re.createdAt != null)
            t.date = re.createdAt;

        return t;
    }

    /**
     * Method to set the date for the transaction
     * @param date The incoming date for the transaction
     */
    private void setDate(Date date) {
        this.date = dateFormat.format(date);
    }

    /**
     * Method to get the shortenedhash of the transaction
     * @return Returns the shortened hashlabel
     */
    public final String getShortHash() {
        // A null hash or one under 6 characters is returned unchanged. Longer ones keep the first
        // 6, e.g. "a1b2c3d4" gives "a1b2c3".
        if (hash == null || hash.length() < 6)
            return hash;
        return hash.substring(0, 6);
    }
}
