/*
 * Renders the receipt screen for a cash pick-up order. Each HistoryItem is cast to Order and bound
 * into views that ReceiptView supplies through findView, fieldContainer and createField. getTitle
 * chooses a headline from the display status. bindReferenceDetails shows or hides the settlement
 * reference and order number; bindDetails repeats that and appends the date, outlet fields and
 * charged amount. For a new transaction bindDetails also loads the logo, sets the header and
 * adjusts the controls, and formatAmount produces every money string.
 */
package app.transaction.pickup;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.account.HistoryItem;
import app.account.Order;
import app.model.outlet.OutletField;
import app.util.StringUtil;
import app.util.TextJoiner;
import app.config.AppUtils;
import app.receipt.ReceiptView;
import fingerprint.cookie.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

public class PickUpDetailView extends ReceiptView {

    public PickUpDetailView(LayoutInflater inflater, View view) {
        super(inflater, view);
    }

    @Override
    public String getTitle(HistoryItem historyItem) {
        // Callers must pass an Order; any other HistoryItem throws ClassCastException here.
        Order order = (Order) historyItem;
        // Status is compared ignoring case, and a null status throws. Only "Pay-out sent" gives
        // the "Pick up ... at ..." title, using currencyNet. Refunds show currencyAmount. Any
        // other status, except an expired order, falls through to "Sending", e.g. 500 PHP net
        // gives "Sending ₱500 to " plus the outlet's display name.
        String status = order.getDisplayStatus();
        if (status.equalsIgnoreCase("Pay-out sent")) {
            return String.format("Pick up %s at %s", formatAmount(order, order.currencyNet),
                    toDisplayName(order.outlet.name));
        }

        if (status.equalsIgnoreCase("Order expired")) {
            return "We are unable to complete your cash out";
        }
        if (status.equalsIgnoreCase("Refunded")) {
            return String.format("%s has been refunded to your Peso Wallet", formatAmount(order, order.currencyAmount));
        }
        return  String.format("Sending %s to %s", formatAmount(order, order.currencyNet),
                toDisplayName(order.outlet.name));
    }

    @Override
    public void bindReferenceDetails(HistoryItem historyItem) {
        final Order order = (Order) historyItem;
        String reference = order.getSettlementReference();

        TextView transactionReferenceNotes = (TextView) findView(R.id.transactionReferenceNotes);
        RelativeLayout transactionReferenceDetails = (RelativeLayout) findView(R.id.transactionReferenceDetails);
        TextView transactionReferenceText = (TextView) findView(R.id.transactionReferenceText);

        // A reference that is null, empty or the literal text "null" hides both the explanatory
        // note and the reference row.
        if (TextUtils.isEmpty(reference) || reference.equals("null")) {
            transactionReferenceNotes.setVisibility(View.GONE);
            transactionReferenceDetails.setVisibility(View.GONE);
        } else {
            transactionReferenceNotes.setVisibility(View.VISIBLE);

            // The note is built from a string resource that takes the outlet name as its argument.
            transactionReferenceNotes.setText(getContext()
                    .getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));
            transactionReferenceDetails.setVisibility(View.VISIBLE);
            transactionReferenceText.setText(reference);
        }
        RelativeLayout orderDetails = (RelativeLayout) findView(R.id.orderDetails);
        TextView orderNumberText = (TextView) findView(R.id.orderNumberText);

        final String orderNo = order.orderId;
        // A missing order ID only hides the order row. Otherwise the row reads "#" plus the
        // formatted ID.
        if (TextUtils.isEmpty(orderNo) || orderNo.equals("null")) {
            orderDetails.setVisibility(View.GONE);
        } else {
            orderNumberText.setText(TextJoiner.concat("#")
                    .append(StringUtil.formatReference(orderNo))
                    .toString());
        }
    }

    @Override
    public void bindDetails(HistoryItem historyItem, boolean isNewTransaction) {
        Order order = (Order) historyItem;
        // Performs the same reference and order-number binding as bindReferenceDetails before
        // adding rows; change both together.
        String reference = order.getSettlementReference();

        TextView transactionReferenceNotes = (TextView) findView(R.id.transactionReferenceNotes);
        RelativeLayout transactionReferenceDetails = (RelativeLayout) findView(R.id.transactionReferenceDetails);
        TextView transactionReferenceText = (TextView) findView(R.id.transactionReferenceText);

        if(TextUtils.isEmpty(reference) || reference.equals("null")) {
            transactionReferenceNotes.setVisibility(View.GONE);
            transactionReferenceDetails.setVisibility(View.GONE);
        } else {
            transactionReferenceNotes.setVisibility(View.VISIBLE);

            transactionReferenceNotes.setText(getContext()
                    .getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));
            transactionReferenceDetails.setVisibility(View.VISIBLE);
            transactionReferenceText.setText(reference);
        }
        RelativeLayout orderDetails = (RelativeLayout) findView(R.id.orderDetails);
        TextView orderNumberText = (TextView) findView(R.id.orderNumberText);

        final String orderNo = order.orderId;
        if (TextUtils.isEmpty(orderNo) || orderNo.equals("null")) {
            orderDetails.setVisibility(View.GONE);
        } else {
            orderNumberText.setText(TextJoiner.concat("#")
                    .append(StringUtil.formatReference(orderNo))
                    .toString());
        }

        // Rows are added in sequence: the date and time, each outlet field, then the amount
        // charged.
        fieldContainer.addView(createField(
                "Order Date and Time",
                AppUtils.formatDateTime(order.createdDate), false));

        // Fields with an empty or null value are left out. An unlabeled field falls back to its
        // name with underscores replaced by spaces, e.g. "mobile_number" becomes "mobile number",
        // then passes through StringUtil.formatLabel.
        for (OutletField outletField : order.outlet.getSortedFields()) {
            if (!TextUtils.isEmpty(outletField.value)) {
                String label = outletField.label;
                if (label == null) {
                    label = outletField.name.replace("_", " ");
                }

                String formatLabel = StringUtil.formatLabel(label);
                String fieldValue = outletField.value;

                fieldContainer.addView(createField(formatLabel, fieldValue));
            }
        }

        fieldContainer.addView(createField("You have been charged",
                formatAmount(order, order.currencyAmount), false));

        // Only new transactions get the logo, header and control changes.
        if(isNewTransaction) {
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageView logo = (ImageView) findView(R.id.logo);

                try {
                    // get() blocks until the logo at logoUrl finishes loading. On an execution
                    // error or interrupt, the exception is printed and logged, and the logo is
                    // left unchanged.
                    logo.setImageDrawable(
                            AppUtils.getSessionComponent(getContext())
                                    .load(logoUrl)
                                    .submit()
                                    .get());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }

            TextView billHeader = (TextView) findView(R.id.billHeader);
            billHeader.setText(getTitle(historyItem));

            ImageView copyOrderNumber = (ImageView) findView(R.id.copyOrderNumber);
            ImageView copyReference = (ImageView) findView(R.id.copyTransactionReference);

            View paymentDetailsView = findView(R.id.paymentDetailsView);
            FrameLayout detailsLink = (FrameLayout) findView(R.id.detailsLink);


            // Copy icons are hidden, and the payment details replace the details link.
            copyReference.setVisibility(View.GONE);
            copyOrderNumber.setVisibility(View.GONE);

            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);

        }
    }
    /**
     * Rounds half up to two decimals, then formats with grouping and up to two fraction digits in
     * the default locale, so "2500.10" becomes "2,500.1" and "2500" becomes "2,500". PHP puts the
     * peso sign before the number; other currencies follow it after a space, e.g. "2,500.1 USD". A
     * null or non-numeric value, or a null currency, throws.
     */
    public final String formatAmount(HistoryItem historyItem, String value) {
        Order order = (Order) historyItem;

        DecimalFormat df = new DecimalFormat("#,###,###.##");
        String formatted = df.format(new BigDecimal(value).setScale(2, RoundingMode.HALF_UP));

        final String currency = order.currency;
        final String notation = currency.equalsIgnoreCase("php") ? "₱" : " " + currency;

        return currency.equalsIgnoreCase("php") ? TextJoiner.concat(notation, formatted) :
                TextJoiner.concat(formatted, notation);
    }
}
