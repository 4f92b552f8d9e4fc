/*
 * Builds one display summary from either of two account order types. Each order's id, display
 * amount, counterparty name, creation time, status text and action are mapped onto the same string
 * fields.
 */
package app.helpcenter.model;

import app.account.BuyOrder;
import app.account.Order;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class TicketSummary implements Serializable {
    public String requestId;
    public String subject;
    public String authorName;
    public String updatedAt;
    public String description;
    public String action;

    public static TicketSummary fromUpdate(Order update) {
        TicketSummary result = new TicketSummary();

        result.requestId = update.orderId;
        result.subject = update.getDisplayAmount(null);
        result.authorName = (update.outlet == null ? null : update.outlet.name);

        if (update.createdDate != null) {
            // The pattern gives a two-digit month/day/year and a 12-hour time with an AM/PM
            // marker. A null creation date leaves updatedAt null.
            result.updatedAt = new SimpleDateFormat(DATE_FORMAT).format(update.createdDate);
        }

        result.description = update.getDisplayStatus();
        result.action = update.getAction();

        return result;
    }

    public static TicketSummary fromComment(BuyOrder buyOrder) {
        TicketSummary result = new TicketSummary();

        result.requestId = buyOrder.orderId;
        result.subject = buyOrder.getDisplayAmount(null);
        // For buy orders the author name comes from the payment method info rather than an outlet.
        // It is null when there is no payment method info.
        result.authorName = (buyOrder.paymentMethodInfo == null ? null : buyOrder.paymentMethodInfo.name);

        if (buyOrder.createdTime != null) {
            result.updatedAt = new SimpleDateFormat(DATE_FORMAT).format(buyOrder.createdTime);
        }

        result.description = buyOrder.getPaymentStatusText();
        result.action = buyOrder.getAction();

        return result;
    }

    private static final String DATE_FORMAT = "MM/dd/yy hh:mm aa";
}
