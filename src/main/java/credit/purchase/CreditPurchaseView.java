/*
 * Builds the receipt screen for a credit purchase from an Order history item, filling views found
 * through the inherited findView and appending labelled rows to the inherited fieldContainer.
 * Every method casts the HistoryItem to Order, so any other subtype throws ClassCastException.
 * getTitle picks a sentence from the order's display status and uses formatAmount for refunds.
 * bindDetails first repeats the reference, claiming-code and order-number binding of
 * bindReferenceDetails and then adds the detail rows. Only when showHeader is true does it load
 * the logo, set the header text from getTitle and hide the copy buttons.
 */
package credit.purchase;

import android.graphics.drawable.Drawable;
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
import app.config.AppUtils;
import app.model.outlet.OutletField;
import app.receipt.ReceiptView;

import wallet.util.WalletUtils;

import app.util.StringUtil;

import fingerprint.cookie.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class CreditPurchaseView extends ReceiptView {

    public CreditPurchaseView(LayoutInflater layoutInflater, View fragView) {
        super(layoutInflater, fragView);
    }

    @Override
    public String getTitle(HistoryItem model) {
        Order order = (Order) model;
        String displayStatus = order.getDisplayStatus();
        // Statuses are matched ignoring case, and any status other than these three, such as a
        // pending one, falls through to the "Buying" wording. getDisplayStatus must not return
        // null, since equalsIgnoreCase is called on its result.
        if (displayStatus.equalsIgnoreCase("Pay-out sent")) {
            return String.format("Bought %s credits for %s", order.productCode, toDisplayName(order.outlet.name));

        } else if (displayStatus.equalsIgnoreCase("Order expired")) {
            return "We are unable to process the payment. Please try again.";

        } else if (displayStatus.equalsIgnoreCase("Refunded")) {
            // For a refund with currencyAmount "1500" in php, formatAmount gives the peso sign
            // followed by "1,500", so the title names that amount as refunded to the Peso Wallet.
            return String.format("%s has been refunded to your Peso Wallet", formatAmount(order));

        } else {
            return String.format("Buying %s credits for %s", order.productCode, toDisplayName(order.outlet.name));
        }
    }

    @Override
    public void bindReferenceDetails(HistoryItem model) {
        Order order = (Order) model;

        String reference = order.getSettlementReference();

        TextView referenceNotes = (TextView) findView(R.id.transactionReferenceNotes);
        RelativeLayout referenceDetails = (RelativeLayout) findView(R.id.transactionReferenceDetails);
        TextView txtReference = (TextView) findView(R.id.transactionReferenceText);

        // An empty reference and the literal text "null" are both treated as missing, which hides
        // the notes line and the reference row together. Otherwise the notes text is built from
        // the outlet name.
        if (TextUtils.isEmpty(reference) || reference.equals("null")) {
            referenceNotes.setVisibility(View.GONE);
            referenceDetails.setVisibility(View.GONE);

        } else {
            referenceNotes.setVisibility(View.VISIBLE);
            referenceNotes.setText(getContext().getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));

            referenceDetails.setVisibility(View.VISIBLE);
            txtReference.setText(reference);
        }

        RelativeLayout claimingCodeLayout = (RelativeLayout) findView(R.id.claimingCodeDetails);
        TextView txtClaimingCode = (TextView) findView(R.id.claimingCodeText);
        // The claiming-code row appears only when the order remark has text.
        if (!TextUtils.isEmpty(order.remark)) {
            claimingCodeLayout.setVisibility(View.VISIBLE);
            txtClaimingCode.setText(order.remark);
        } else {
            claimingCodeLayout.setVisibility(View.GONE);
        }

        TextView orderNumber = (TextView) findView(R.id.orderNumberText);
        orderNumber.setText(StringUtil.join("#").append(AppUtils.formatOrderId(order.orderId)).toString());
    }

    /**
     * Parses currencyAmount as a BigDecimal, so a null or non-numeric amount throws, and rounds it
     * half-up to two decimals before formatting. The pattern groups thousands and drops trailing
     * zero decimals: "1234.505" becomes 1234.51 and then "1,234.51", while "20.10" becomes "20.1".
     * A currency of "php" in any case puts the peso sign in front. Any other code follows the
     * amount after a space, as in "12.5 USD".
     */
    public final String formatAmount(HistoryItem model) {
        Order order = (Order) model;
        BigDecimal decimal = new BigDecimal(order.currencyAmount);

        String amount = new DecimalFormat("#,###,###.##").format(decimal.setScale(2, RoundingMode.HALF_UP));
        String currency = order.currency;
        if (currency.equalsIgnoreCase("php")) {
            return StringUtil.join("\u20b1", amount);
        } else {
            return StringUtil.join(amount, " ", currency);
        }
    }

    @Override
    public void bindDetails(HistoryItem model, boolean showHeader) {
        Order order = (Order) model;
        String reference = order.getSettlementReference();
        TextView referenceNotes = (TextView) findView(R.id.transactionReferenceNotes);
        RelativeLayout referenceDetails = (RelativeLayout) findView(R.id.transactionReferenceDetails);
        TextView txtReference = (TextView) findView(R.id.transactionReferenceText);
        if (TextUtils.isEmpty(reference) || reference.equals("null")) {
            referenceNotes.setVisibility(View.GONE);
            referenceDetails.setVisibility(View.GONE);
        } else {
            referenceNotes.setVisibility(View.VISIBLE);
            referenceNotes.setText(getContext().getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));

            referenceDetails.setVisibility(View.VISIBLE);
            txtReference.setText(reference);
        }

        RelativeLayout claimingCodeLayout = (RelativeLayout) findView(R.id.claimingCodeDetails);
        TextView txtClaimingCode = (TextView) findView(R.id.claimingCodeText);
        if (!TextUtils.isEmpty(order.remark)) {
            claimingCodeLayout.setVisibility(View.VISIBLE);
            txtClaimingCode.setText(order.remark);

        } else {
            claimingCodeLayout.setVisibility(View.GONE);
        }

        TextView orderNumber = (TextView) findView(R.id.orderNumberText);
        orderNumber.setText(StringUtil.join("#").append(AppUtils.formatOrderId(order.orderId)).toString());

        fieldContainer.addView(createField("Order Date and Time", WalletUtils.formatDateTime(order.createdDate), !showHeader));

        List<OutletField> fields = order.outlet.getSortedFields();
        for (OutletField field : fields) {
            if (!TextUtils.isEmpty(field.value)) {
                // When a field has no label, the raw name is used with underscores turned into
                // spaces, so "account_number" becomes "account number" before AppUtils.formatLabel
                // runs on it.
                String fieldName = field.label != null ? field.label : field.name.replace("_", " ");
                String label = AppUtils.formatLabel(fieldName);
                fieldContainer.addView(createField(label, field.value, !showHeader));
            }
        }
        fieldContainer.addView(createField("You have been charged", formatAmount(order), !showHeader));

        if (showHeader) {
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageView logo = (ImageView) findView(R.id.logo);
                try {
                    // get() waits on the calling thread until the drawable is loaded. A failed or
                    // interrupted load is printed and logged, and the logo is left as it was.
                    Drawable logoDrawable = WalletUtils.getSessionComponent(getContext()).load(logoUrl).submit().get();
                    logo.setImageDrawable(logoDrawable);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }

            ((TextView) findView(R.id.billHeader)).setText(getTitle(model));

            ImageView btnCopyTransactionReference = (ImageView) findView(R.id.copyTransactionReference);
            ImageView btnCopyClaimingCode = (ImageView) findView(R.id.copyClaimingCode);
            ImageView btnCopyOrderNumber = (ImageView) findView(R.id.copyOrderNumber);
            View paymentDetailsView = findView(R.id.paymentDetailsView);
            FrameLayout details = (FrameLayout) findView(R.id.detailsLink);

            // With the header shown, all three copy buttons are hidden, the payment details view
            // is shown and the details link is hidden.
            btnCopyTransactionReference.setVisibility(View.GONE);
            btnCopyClaimingCode.setVisibility(View.GONE);
            btnCopyOrderNumber.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.VISIBLE);
            details.setVisibility(View.GONE);
        }
    }

}
