/*
 * Fills the bill-payment receipt layout from an Order. getTitle builds the header sentence from
 * the order's display status, and bindReferenceDetails shows or hides the settlement reference and
 * order number. bindDetails repeats that binding and appends date, outlet field and charged-amount
 * rows to fieldContainer. When detailed is true, it also loads the logo and switches the layout
 * into its static, non-interactive form for image capture. Every method casts the item to Order,
 * so any other HistoryItem throws ClassCastException.
 */
package app.receipt.bill;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.HistoryItem;
import app.account.Order;
import app.model.outlet.OutletField;
import app.config.AppUtils;
import app.receipt.ReceiptView;
import fingerprint.cookie.ErrorLogger;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class BillReceiptView extends ReceiptView {
    public BillReceiptView(LayoutInflater inflater, View rootView) {
        super(inflater, rootView);
    }

    @Override
    public String getTitle(HistoryItem item) {
        // Status matching ignores case and checks paid, expired and refunded in turn; any other
        // status falls through to the Paying sentence. The paid and pending sentences read
        // order.outlet.name, so the outlet must be present.
        Order order = (Order) item;
        String displayStatus = order.getDisplayStatus();
        if (displayStatus.equalsIgnoreCase("Pay-out sent")) {
            return String.format("Paid %s to %s", formatAmount(order), toDisplayName(order.outlet.name));
        } else if (displayStatus.equalsIgnoreCase("Order expired")) {
            return "We are unable to complete your bill payment";
        } else if (displayStatus.equalsIgnoreCase("Refunded")) {
            return String.format("%s has been refunded to your Peso Wallet", formatAmount(order));
        }
        return String.format("Paying %s to %s", formatAmount(order), toDisplayName(order.outlet.name));
    }

    @Override
    public void bindReferenceDetails(HistoryItem item) {
        Order order = (Order) item;
        String transactionReference = order.getSettlementReference();

        TextView transactionReferenceNotes = findView(R.id.transactionReferenceNotes);
        RelativeLayout transactionReferenceDetails = findView(R.id.transactionReferenceDetails);
        TextView transactionReferenceText = findView(R.id.transactionReferenceText);
        // The literal text null is treated like an empty reference, covering values that arrive as
        // the string form of a JSON null; both the note and the reference row are hidden then.
        if (TextUtils.isEmpty(transactionReference) || transactionReference.equals("null")) {
            transactionReferenceNotes.setVisibility(View.GONE);
            transactionReferenceDetails.setVisibility(View.GONE);
        } else {
            transactionReferenceNotes.setVisibility(View.VISIBLE);
            transactionReferenceNotes.setText(getContext().getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));
            transactionReferenceDetails.setVisibility(View.VISIBLE);
            transactionReferenceText.setText(transactionReference);
        }

        RelativeLayout orderDetails = findView(R.id.orderDetails);
        TextView orderNumberText = findView(R.id.orderNumberText);
        String orderNumber = order.orderId;
        // An empty or null-text order id hides the order row; otherwise the number is shown with a
        // leading hash.
        if (TextUtils.isEmpty(orderNumber) || orderNumber.equals("null")) {
            orderDetails.setVisibility(View.GONE);
        } else {
            orderNumberText.setText("#" + AppUtils.formatOrderNumber(orderNumber));
        }
    }

    /**
     * Parses currencyAmount as a double, rounds to two places half-up, then formats with grouping
     * and up to two decimals, dropping trailing zeros. For example, 1234.567 PHP becomes the peso
     * sign followed by 1,234.57, 1500.50 becomes 1,500.5, and 2500 USD becomes 2,500 USD. A
     * non-numeric amount throws NumberFormatException.
     */
    public final String formatAmount(HistoryItem item) {
        Order order = (Order) item;
        double amount = Double.parseDouble(order.currencyAmount);
        String currency = order.currency;
        DecimalFormat df = new DecimalFormat("#,###,###.##");
        BigDecimal bd = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
        String amountStr = df.format(bd);
        // PHP in any letter case gets the peso sign as a prefix; other currency codes are appended
        // after a space.
        if (currency.equalsIgnoreCase("php"))
            return "\u20B1" + amountStr;
        return amountStr + " " + currency;
    }

    @Override
    public void bindDetails(HistoryItem item, boolean detailed) {
        Order order = (Order) item;
        String transactionReference = order.getSettlementReference();

        TextView transactionReferenceNotes = findView(R.id.transactionReferenceNotes);
        RelativeLayout transactionReferenceDetails = findView(R.id.transactionReferenceDetails);
        TextView transactionReferenceText = findView(R.id.transactionReferenceText);
        if (TextUtils.isEmpty(transactionReference) || transactionReference.equals("null")) {
            transactionReferenceNotes.setVisibility(View.GONE);
            transactionReferenceDetails.setVisibility(View.GONE);
        } else {
            transactionReferenceNotes.setVisibility(View.VISIBLE);
            transactionReferenceNotes.setText(getContext().getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));
            transactionReferenceDetails.setVisibility(View.VISIBLE);
            transactionReferenceText.setText(transactionReference);
        }

        RelativeLayout orderDetails = findView(R.id.orderDetails);
        TextView orderNumberText = findView(R.id.orderNumberText);
        String orderNumber = order.orderId;
        if (TextUtils.isEmpty(orderNumber) || orderNumber.equals("null")) {
            orderDetails.setVisibility(View.GONE);
        } else {
            orderNumberText.setText("#" + AppUtils.formatOrderNumber(orderNumber));
        }

        // Rows are appended and never cleared, so binding the same view twice duplicates them;
        // this sequence fixes the on-screen order of date, outlet fields, then charged amount.
        fieldContainer.addView(createField("Order Date and Time", WalletUtils.formatDateTime(order.createdDate), false));

        // Fields with an empty value are skipped; a missing label falls back to the field name
        // with underscores turned into spaces, so account_number becomes account number before
        // formatFieldLabel runs.
        List<OutletField> fields = order.outlet.getSortedFields();
        for (OutletField field : fields) {
            if (TextUtils.isEmpty(field.value)) continue;
            String key = field.label;
            if (key == null) key = field.name.replace("_", " ");
            key = AppUtils.formatFieldLabel(key);
            String value = field.value;
            fieldContainer.addView(createField(key, value));
        }

        fieldContainer.addView(createField("You have been charged", formatAmount(order), false));
        // The detailed form is the one saveReceiptImage requests when rendering a receipt image.
        if (detailed) {
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageView logo = findView(R.id.logo);
                try {
                    // The logo is loaded synchronously by waiting on the submitted request, so the
                    // picture is in place before the view is drawn; a failed or interrupted load
                    // is logged and leaves the logo as the layout defines it.
                    logo.setImageDrawable(WalletUtils.getSessionComponent(getContext()).load(logoUrl).submit().get());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    ErrorLogger.reportException(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ErrorLogger.reportException(e);
                }
            }
            ((TextView) findView(R.id.billHeader)).setText(getTitle(item));

            ImageView copyOrderNumber = findView(R.id.copyOrderNumber);
            ImageView copyTransactionReference = findView(R.id.copyTransactionReference);
            View paymentDetailsView = findView(R.id.paymentDetailsView);
            FrameLayout linkToDetails = findView(R.id.detailsLink);

            // hide the interactive controls, show the payment details
            copyTransactionReference.setVisibility(View.GONE);
            copyOrderNumber.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.VISIBLE);
            linkToDetails.setVisibility(View.GONE);
        }
    }
}
