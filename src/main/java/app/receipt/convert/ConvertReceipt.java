/*
 * Builds the receipt for a currency conversion. The history item is cast to Transaction, and its
 * reference, note, rate and amounts are written into the inherited claimingDetails, findView and
 * fieldContainer views. bindReferenceDetails and bindDetails choose the reference with the same
 * precedence: the external payment request's reference, then the confirmation code when
 * hasDestinationTag holds, then the email. bindDetails also orders the exchange-rate currencies,
 * adds date, rate, amount and running-balance rows, and for the latest receipt sets a fixed
 * convert icon and the getTitle headline. setLogoUrl ignores its argument, so no remote logo is
 * used.
 */
package app.receipt.convert;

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
import app.account.Transaction;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.receipt.ReceiptView;
import app.config.AppUtils;
import app.util.StringUtil;

import java.math.BigDecimal;

public class ConvertReceipt extends ReceiptView {

    public ConvertReceipt(LayoutInflater inflater, View receiptView) {
        super(inflater, receiptView);
    }

    /**
     * transactionCode is matched without regard to case. "success" and any other unmatched code
     * report the amount in the transaction's own currency and name the attachment's base currency
     * as the source. "failed" returns fixed text.
     */
    @Override
    public String getTitle(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;
        String transactionCode = transaction.transactionCode;

        if (transactionCode.equalsIgnoreCase("success")) {
            return String.format("Converted %s from %s", formatAmount(transaction),
                    transaction.attachmentInfo.getBaseCurrency());
        } else if (transactionCode.equalsIgnoreCase("failed")) {
            return "We are unable to complete your money transfer";
        } else {
            return String.format("Converting %s from %s", formatAmount(transaction),
                    transaction.attachmentInfo.getBaseCurrency());

        }
    }

    /**
     * Empty, so the url passed in is dropped; bindDetails sets the convert drawable instead.
     */
    @Override
    public void setLogoUrl(String url) {
    }

    /**
     * Fills the order-number row in claimingDetails with "#" and the chosen reference, and always
     * hides the transaction-reference row. An empty or literal "null" reference hides the order
     * row instead. The notes view is made visible only when a note exists; with no note it is left
     * untouched.
     */
    @Override
    public void bindReferenceDetails(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;

        String transactionReference;

        PaymentRequest pr = transaction.externalAccount;
        if (pr != null) {
            transactionReference = AppUtils.formatReference(pr.reference);
        } else if (hasDestinationTag(transaction)) {
            transactionReference = AppUtils.formatReference(transaction.confirmationCode);
        } else {
            transactionReference = AppUtils.formatReference(transaction.email);
        }

        TextView refTv = (TextView) claimingDetails.findViewById(R.id.orderNumberText);

        RelativeLayout transactionReferenceDetails =
                (RelativeLayout) claimingDetails.findViewById(R.id.transactionReferenceDetails);
        RelativeLayout orderDetailsLayout = (RelativeLayout) claimingDetails.findViewById(R.id.orderDetails);
        transactionReferenceDetails.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(transactionReference) && !transactionReference.equals("null")) {
            StringUtil.setPrefixedText("#", transactionReference, refTv);
        } else {
            orderDetailsLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(transaction.note)) {
            TextView notesTv = (TextView) findView(R.id.notes);
            notesTv.setText(transaction.note);
            notesTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to AppUtils.formatAmount with the transaction's own amount and currency, so titles
     * and amount rows share one format.
     */
    public final String formatAmount(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;
        return AppUtils.formatAmount(transaction.amount, transaction.currency);
    }

    @Override
    public void bindDetails(HistoryItem historyItem, boolean isLatest) {
        Transaction transaction = (Transaction) historyItem;

        String transactionReference;

        PaymentRequest pr = transaction.externalAccount;
        if (pr != null) {
            transactionReference = AppUtils.formatReference(pr.reference);
        } else if (hasDestinationTag(transaction)) {
            transactionReference = AppUtils.formatReference(transaction.confirmationCode);
        } else {
            transactionReference = AppUtils.formatReference(transaction.email);
        }

        TextView refTv = (TextView) claimingDetails.findViewById(R.id.orderNumberText);
        RelativeLayout transactionDetailsLayout =
                (RelativeLayout) claimingDetails.findViewById(R.id.transactionReferenceDetails);
        RelativeLayout orderDetailsLayout = (RelativeLayout) claimingDetails.findViewById(R.id.orderDetails);

        transactionDetailsLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(transactionReference) && !transactionReference.equals("null")) {
            StringUtil.setPrefixedText("#", transactionReference, refTv);
        } else {
            orderDetailsLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(transaction.note)) {
            TextView notesTv = (TextView) findView(R.id.notes);
            notesTv.setText(transaction.note);
            notesTv.setVisibility(View.VISIBLE);
        }

        String baseCurrency = transaction.attachmentInfo.getBaseCurrency();
        String quoteCurrency = transaction.attachmentInfo.getQuoteCurrency();

        // A "BASE-QUOTE" pair, when present, decides the order of the rate's currencies
        String pair = transaction.attachmentInfo.reference;
        String baseCurr = "";
        String quoteCurr = "";
        boolean hasRatePair = false;

        // A pair like "BTC-PHP" gives base BTC and quote PHP. A split that does not yield exactly
        // two parts, such as "BTC" alone, is ignored, and the attachment's currencies are used.
        if (!TextUtils.isEmpty(pair)) {
            String parts[] = pair.split("-");
            if (parts.length == 2) {
                baseCurr = parts[0];
                quoteCurr = parts[1];
                hasRatePair = true;
            }
        }

        // Without a pair, the attachment's currencies are swapped unless the base is BTC, ETH or
        // BCH. For example, base PHP with quote BTC becomes "1 BTC = ..." with PHP as the quoted
        // currency. With a pair, the pair wins over attachmentInfo.
        if (!hasRatePair) {
            if (baseCurrency.equals("BTC") || baseCurrency.equals("ETH") ||
                    baseCurrency.equals("BCH")) {
                // crypto currency is already the base
            } else {
                String tempCurrency = quoteCurrency;
                quoteCurrency = baseCurrency;
                baseCurrency = tempCurrency;
            }
        } else {
            quoteCurrency = quoteCurr;
            baseCurrency = baseCurr;
        }

        fieldContainer.addView(createField("Order Date and Time",
                WalletUtils.formatDateTime(transaction.date), false));
        // The rate string is parsed as a BigDecimal and stripped of trailing zeros before
        // formatRate renders it with the quote currency; for example, "52000.500" becomes 52000.5.
        // A non-numeric rate throws NumberFormatException.
        fieldContainer.addView(createField("Exchange Rate",
                String.format("1 %s = %s",
                        baseCurrency, AppUtils.formatRate(quoteCurrency,
                                new BigDecimal(transaction.attachmentInfo.rate).stripTrailingZeros(), "#,###,###.##")), false));

        // Only type "outgoing" labels the amount as transferred; any other type, not just
        // "incoming", labels it as received.
        if (transaction.type.equals("outgoing")) {
            fieldContainer.addView(createField("Amount Transferred", formatAmount(transaction), false));
        } else {
            fieldContainer.addView(createField("Amount Received", formatAmount(transaction), false));
        }

        // The running-balance row is added only when formatSuccessAmount returns a non-null value.
        String runningBalanceAmount = formatSuccessAmount(transaction);
        if (runningBalanceAmount != null) {
            String runningBalance = getContext().getString(R.string.receipt_running_balance);
            fieldContainer.addView(createField(runningBalance, runningBalanceAmount));
        }

        // Only the latest receipt gets the header block: a fixed convert icon, the title, hidden
        // copy buttons and details link, and a visible details view.
        if (isLatest) {
            ImageView logoIv = (ImageView) findView(R.id.logo);
            TextView header = (TextView) findView(R.id.billHeader);

            logoIv.setImageResource(R.drawable.icon_convert);
            header.setText(getTitle(historyItem));

            ImageView copyOrderView = (ImageView) findView(R.id.copyOrderNumber);
            ImageView copyTransView = (ImageView) findView(R.id.copyTransactionReference);

            View detailsView = findView(R.id.paymentDetailsView);
            FrameLayout detailsLink = (FrameLayout) findView(R.id.detailsLink);
            copyTransView.setVisibility(View.GONE);
            copyOrderView.setVisibility(View.GONE);
            detailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);
        }
    }

    /**
     * True only for BCH or XRP transactions whose confirmationCode is non-empty. A null currency
     * returns false before any comparison, and other currencies return false even when they have a
     * code. When true, the confirmation code is used as the reference instead of the email.
     */
    public final boolean hasDestinationTag(Transaction transaction) {

        String currency = transaction.currency;
        if (currency == null) return false;

        if ((currency.equals("BCH") || transaction.currency.equals("XRP"))
                && !TextUtils.isEmpty(transaction.confirmationCode)) {
            return true;
        }
        return false;
    }
}
