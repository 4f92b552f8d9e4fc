/*
 * Builds the receipt screen for a cash-out order. The history item is cast to Order, and its
 * settlement reference, order id, outlet fields and amounts are written into views reached through
 * the inherited findView and fieldContainer. getTitle picks a headline from the order's display
 * status. Both getTitle and bindDetails route each amount through formatAmount, so it carries the
 * order's currency. bindDetails repeats the reference handling of bindReferenceDetails, appends
 * detail rows, and fills the header, logo and link views only when isLatest is true. Each method
 * that takes a HistoryItem casts it to Order, so it must be given orders.
 */
package app.receipt.cashout;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import app.account.HistoryItem;
import app.account.Order;
import app.model.outlet.OutletField;
import app.receipt.ReceiptView;
import app.config.AppUtils;
import fingerprint.cookie.ErrorLogger;
import app.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

public class CashOutReceipt extends ReceiptView {

    public CashOutReceipt(LayoutInflater inflater, View receiptView) {
        super(inflater, receiptView);
    }

    /**
     * Status text is matched without regard to case. "Pay-out sent" and any unmatched status
     * report the net amount (currencyNet). "Refunded" reports the full currencyAmount, and "Order
     * expired" returns fixed text with no amount. Any status not listed, pending ones included,
     * gets the "Sending" wording.
     */
    @Override
    public String getTitle(HistoryItem historyItem) {
        Order order = (Order) historyItem;
        String displayStatus = order.getDisplayStatus();

        if (displayStatus.equalsIgnoreCase("Pay-out sent")) {
            return String.format("Sent %s to %s", formatAmount(order, order.currencyNet),
                    toDisplayName(order.outlet.name));
        } else if (displayStatus.equalsIgnoreCase("Order expired")) {
            return "We are unable to complete your cash out";
        } else if (displayStatus.equalsIgnoreCase("Refunded")) {
            return String.format("%s has been refunded to your Peso Wallet", formatAmount(order, order.currencyAmount));
        } else {
            return String.format("Sending %s to %s", formatAmount(order, order.currencyNet),
                    toDisplayName(order.outlet.name));
        }
    }

    /**
     * Shows the settlement reference, with a note naming the outlet, when one exists; otherwise
     * both are hidden. The literal text "null" counts as absent, the same as an empty string. The
     * order number is shown as "#" plus the formatted id.
     */
    @Override
    public void bindReferenceDetails(HistoryItem historyItem) {
        Order order = (Order) historyItem;
        String transactionReference = order.getSettlementReference();
        TextView notesTv = (TextView) findView(R.id.transactionReferenceNotes);
        TextView refTv = (TextView) findView(R.id.transactionReferenceText);
        RelativeLayout refLayout = (RelativeLayout) findView(R.id.transactionReferenceDetails);

        if (!TextUtils.isEmpty(transactionReference) && !transactionReference.equals("null")) {
            notesTv.setVisibility(View.VISIBLE);
            notesTv.setText(getContext().getString(R.string.transaction_detail_reference_no_notes,
                    order.outlet.name));
            refLayout.setVisibility(View.VISIBLE);
            refTv.setText(transactionReference);
        } else {
            notesTv.setVisibility(View.GONE);
            refLayout.setVisibility(View.GONE);
        }

        RelativeLayout orderDetailsLayout = (RelativeLayout) findView(R.id.orderDetails);
        TextView orderNumberTv = (TextView) findView(R.id.orderNumberText);
        String orderID = order.orderId;

        // Only the missing-id path changes the orderDetails row's visibility; a present id leaves
        // that row as the layout already has it.
        if (!TextUtils.isEmpty(orderID) && !orderID.equals("null")) {
            orderNumberTv.setText(StringUtil.join("#")
                    .append(AppUtils.formatReference(orderID))
                    .toString());
        } else {
            orderDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds the decimal string half-up to two places, then formats it with grouping and at most
     * two fraction digits, so trailing zeros vanish: "1234.567" becomes "1,234.57" and "1000"
     * becomes "1,000". The currency always comes from the order, not from which amount is passed.
     * PHP, in any case, gets the sign in front with no space; other currencies get the code after
     * a space, e.g. "1,000 USD". value must parse as a number, or BigDecimal throws
     * NumberFormatException.
     */
    public final String formatAmount(HistoryItem historyItem, String value) {
        Order order = (Order) historyItem;
        DecimalFormat format = new DecimalFormat("#,###,###.##");
        String amount = format.format(new BigDecimal(value).setScale(2,
                RoundingMode.HALF_UP));
        String currency = order.currency;
        if (currency.equalsIgnoreCase("php")) {
            return StringUtil.concat("\u20B1", amount);
        } else {
            return StringUtil.concat(amount, " ", currency);
        }
    }

    /**
     * Rows are appended to fieldContainer in a fixed order: creation date and time, one row per
     * outlet field with a non-empty value in the order getSortedFields returns, then the charged
     * amount. Each call adds rows without removing earlier ones.
     */
    @Override
    public void bindDetails(HistoryItem historyItem, boolean isLatest) {
        Order order = (Order) historyItem;

        String transactionReference = order.getSettlementReference();
        TextView notesTv = (TextView) findView(R.id.transactionReferenceNotes);
        TextView refTv = (TextView) findView(R.id.transactionReferenceText);
        RelativeLayout refLayout = (RelativeLayout) findView(R.id.transactionReferenceDetails);

        if (!TextUtils.isEmpty(transactionReference) && !transactionReference.equals("null")) {
            notesTv.setVisibility(View.VISIBLE);
            notesTv.setText(getContext().getString(R.string.transaction_detail_reference_no_notes,
                    order.outlet.name));
            refLayout.setVisibility(View.VISIBLE);
            refTv.setText(transactionReference);
        } else {
            notesTv.setVisibility(View.GONE);
            refLayout.setVisibility(View.GONE);
        }

        RelativeLayout orderDetailsLayout = (RelativeLayout) findView(R.id.orderDetails);
        TextView orderNumberTv = (TextView) findView(R.id.orderNumberText);
        String orderID = order.orderId;

        if (!TextUtils.isEmpty(orderID) && !orderID.equals("null")) {
            orderNumberTv.setText(StringUtil.join("#")
                    .append(AppUtils.formatReference(orderID))
                    .toString());
        } else {
            orderDetailsLayout.setVisibility(View.GONE);
        }

        fieldContainer.addView(createField("Order Date and Time",
                WalletUtils.formatDateTime(order.createdDate), false));

        for (OutletField field : order.outlet.getSortedFields()) {
            if (!TextUtils.isEmpty(field.value)) {
                String label = field.label;
                // A missing label falls back to the field name with underscores turned into
                // spaces, e.g. "account_number" becomes "account number". formatLabel then applies
                // to either kind of label.
                if (label == null) {
                    label = field.name.replace("_", " ");
                }
                label = AppUtils.formatLabel(label);
                fieldContainer.addView(createField(label, field.value));
            }
        }

        fieldContainer.addView(createField("You have been charged", formatAmount(order, order.currencyAmount), false));

        // The header block is filled only for the latest receipt. The logo is fetched only when
        // logoUrl is set, and get() waits for the load to finish before the drawable is set.
        if (isLatest) {
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageView logoIv = (ImageView) findView(R.id.logo);
                try {
                    logoIv.setImageDrawable(WalletUtils.getSessionComponent(getContext())
                            .load(logoUrl)
                            .submit()
                            .get());
                } catch (ExecutionException e) {
                    // A failed or interrupted load is printed and logged and leaves the logo view
                    // as it was; the header below is still set.
                    e.printStackTrace();
                    ErrorLogger.log(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }

            TextView header = (TextView) findView(R.id.billHeader);
            header.setText(getTitle(historyItem));

            ImageView copyOrderView = (ImageView) findView(R.id.copyOrderNumber);
            ImageView copyTransView = (ImageView) findView(R.id.copyTransactionReference);
            View detailsView = findView(R.id.paymentDetailsView);
            FrameLayout detailsLink = (FrameLayout) findView(R.id.detailsLink);

            // Copy buttons and the details link are hidden, while the payment details view is
            // shown.
            copyTransView.setVisibility(View.GONE);
            copyOrderView.setVisibility(View.GONE);
            detailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);
        }
    }

}
