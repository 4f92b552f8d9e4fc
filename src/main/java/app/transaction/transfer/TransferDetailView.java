/*
 * Renders the receipt screen for a money transfer. Each HistoryItem is cast to Transaction and
 * bound into views from ReceiptView and its claimingDetails container. getTitle builds the
 * headline from transactionCode and direction. bindReferenceDetails derives one reference, shows
 * it as the order number and shows any note. bindDetails repeats that and then appends the date,
 * the amount and an optional running balance. needsMemo decides whether the confirmation code or
 * the email serves as the reference, and formatAmount defers to StringUtil.formatAmount.
 */
package app.transaction.transfer;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.account.HistoryItem;
import app.account.Transaction;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.util.StringUtil;
import app.util.TextJoiner;
import app.config.AppUtils;
import app.receipt.ReceiptView;

public class TransferDetailView extends ReceiptView {

    public TransferDetailView(LayoutInflater inflater, View view) {
        super(inflater, view);
    }

    @Override
    public String getTitle(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;

        String statusCode = transaction.transactionCode;
        // Outgoing titles name counterpartyAccount, falling back to walletAddress; incoming titles
        // name providerName, falling back to counterparty.
        String toAccount = !TextUtils.isEmpty(transaction.counterpartyAccount) ?
                transaction.counterpartyAccount : transaction.walletAddress;
        String from = !TextUtils.isEmpty(transaction.providerName) ?
                transaction.providerName : transaction.counterparty;

        // transactionCode is compared ignoring case, but type must equal "outgoing" exactly; any
        // other non-null type reads as incoming. For example, code "SUCCESS" with type "incoming"
        // gives "Received <amount> from <name>". Codes other than success and failed give the
        // "Sending" or "Receiving" titles.
        if (statusCode.equalsIgnoreCase("success")) {
            if (transaction.type.equals("outgoing")) {
                return String.format("Sent %s to %s",
                        formatAmount(transaction), toDisplayName(toAccount));

            } else {
                return String.format("Received %s from %s",
                        formatAmount(transaction), toDisplayName(from));
            }
        }

        if (statusCode.equalsIgnoreCase("failed")) {
            return "We are unable to complete your money transfer";
        }

        if (transaction.type.equals("outgoing")) {
            return String.format("Sending %s to %s",
                    formatAmount(transaction), toDisplayName(toAccount));

        } else {
            return String.format("Receiving %s from %s",
                    formatAmount(transaction), toDisplayName(from));
        }
    }

    @Override
    public void bindReferenceDetails(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;

        String referenceNo;

        // The reference comes from the payment request id when externalAccount is set. Otherwise
        // it is confirmationCode when needsMemo holds, else email, each passed through
        // StringUtil.formatReference.
        PaymentRequest paymentRequest = transaction.externalAccount;

        if (paymentRequest != null) {
            referenceNo = StringUtil.formatReference(paymentRequest.id);

        } else {
            referenceNo = needsMemo(transaction) ? StringUtil.formatReference(transaction.confirmationCode) :
                    StringUtil.formatReference(transaction.email);
        }

        RelativeLayout transactionReferenceDetails = (RelativeLayout)
                claimingDetails.findViewById(R.id.transactionReferenceDetails);
        TextView orderNumberText = (TextView) claimingDetails.findViewById(R.id.orderNumberText);
        RelativeLayout orderDetails = (RelativeLayout) claimingDetails.findViewById(R.id.orderDetails);

        // The separate transaction-reference row is always hidden; the chosen reference appears in
        // the order-number row instead, prefixed with "#".
        transactionReferenceDetails.setVisibility(View.GONE);

        if(TextUtils.isEmpty(referenceNo) || referenceNo.equals("null")) {
            orderDetails.setVisibility(View.GONE);
        } else {
            TextJoiner.concatInto("#", referenceNo, orderNumberText);
        }

        // The note view is made visible only for a non-empty note.
        if (!TextUtils.isEmpty(transaction.note)) {

            TextView notesText = (TextView) findView(R.id.notes);
            notesText.setText(transaction.note);
            notesText.setVisibility(View.VISIBLE);
        }
    }

    public final String formatAmount(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;
        return StringUtil.formatAmount(transaction.amount, transaction.currency);
    }

    @Override
    public void bindDetails(HistoryItem historyItem, boolean isNewTransaction) {

        // Repeats the binding from bindReferenceDetails before appending fields; keep both in
        // step.
        Transaction transaction = (Transaction) historyItem;
        String referenceNo;

        PaymentRequest paymentRequest = transaction.externalAccount;

        if (paymentRequest != null) {
            referenceNo = StringUtil.formatReference(paymentRequest.id);

        } else {
            referenceNo = needsMemo(transaction) ? StringUtil.formatReference(transaction.confirmationCode) :
                    StringUtil.formatReference(transaction.email);
        }

        RelativeLayout transactionReferenceDetails = (RelativeLayout)
                claimingDetails.findViewById(R.id.transactionReferenceDetails);
        TextView orderNumberText = (TextView) claimingDetails.findViewById(R.id.orderNumberText);
        RelativeLayout orderDetails = (RelativeLayout) claimingDetails.findViewById(R.id.orderDetails);

        transactionReferenceDetails.setVisibility(View.GONE);

        if(TextUtils.isEmpty(referenceNo) || referenceNo.equals("null")) {
            orderDetails.setVisibility(View.GONE);
        } else {
            TextJoiner.concatInto("#", referenceNo, orderNumberText);
        }

        if (!TextUtils.isEmpty(transaction.note)) {

            TextView notesText = (TextView) findView(R.id.notes);
            notesText.setText(transaction.note);
            notesText.setVisibility(View.VISIBLE);
        }

        fieldContainer.addView(
                createField("Order Date and Time",
                        AppUtils.formatDateTime(transaction.date), false)
        );

        // "outgoing" labels the amount "Amount Transferred", and any other type "Amount Received".
        fieldContainer.addView(
                createField(transaction.type.equals("outgoing") ? "Amount Transferred" : "Amount Received",
                        formatAmount(transaction), false)
        );

        // The running-balance row is added only when formatSuccessAmount returns non-null.
        String runningBalance = formatSuccessAmount(transaction);

        if(runningBalance != null) {
            fieldContainer.addView(
                    createField(getContext().getString(R.string.receipt_running_balance),
                            runningBalance)
            );
        }

        if(isNewTransaction) {
            ImageView logo = (ImageView) findView(R.id.logo);
            TextView billHeader = (TextView) findView(R.id.billHeader);

            // The logo is always this fixed drawable, since setLogoUrl keeps no URL.
            logo.setImageResource(R.drawable.ic_service_cash_out);

            billHeader.setText(getTitle(historyItem));

            ImageView copyOrderNumber = (ImageView) findView(R.id.copyOrderNumber);
            ImageView copyReference = (ImageView) findView(R.id.copyTransactionReference);

            View paymentDetailsView = findView(R.id.paymentDetailsView);
            FrameLayout detailsLink = (FrameLayout) findView(R.id.detailsLink);
            // Copy icons are hidden, and payment details are shown in place of the details link.
            copyReference.setVisibility(View.GONE);
            copyOrderNumber.setVisibility(View.GONE);

            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);
        }
    }

    /**
     * Deliberately ignores the URL, so no remote logo is ever set for transfers.
     */
    @Override
    public void setLogoUrl(String url) {
    }

    /**
     * True only when currency is exactly "BCH" or "XRP" (case-sensitive) and a confirmation code
     * is present. For example, an XRP transfer with code "123" uses that code as its reference,
     * while one with an empty code falls back to email.
     */
    public final boolean needsMemo(Transaction transaction) {
        return transaction.currency != null &&
                (transaction.currency.equals("BCH") || transaction.currency.equals("XRP")) &&
                !TextUtils.isEmpty(transaction.confirmationCode);
    }
}
