/*
 * Builds the receipt for a wallet transfer, sent or received, from a Transaction cast out of the
 * history item. getTitle works out a recipient name and a sender name from the counterparty,
 * wallet address and provider fields, then uses one of them based on direction and status.
 * bindReferenceDetails and bindDetails both show the external account's reference, or else the
 * email, as the order number, and show any note. bindDetails also clears and rebuilds the rows in
 * fieldContainer, and for the latest receipt sets a currency-specific icon and the headline.
 * setLogoUrl ignores its argument, so icons come only from bundled drawables.
 */
package app.receipt.transfer;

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
import app.receipt.ReceiptView;
import app.config.AppUtils;
import app.util.StringUtil;

public class TransferReceipt extends ReceiptView {

    public TransferReceipt(LayoutInflater inflater, View receiptView) {
        super(inflater, receiptView);
    }

    @Override
    public String getTitle(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;
        String transactionCode = transaction.transactionCode;

        // Placeholder used in the BTC branches when no usable value is found, and whenever the
        // preissued checks are true.
        final String UNKNOWN = "External Account";
        String name;

        String ref;

        // name: recipient of an outgoing transfer
        if (transaction.currency.equals("BTC")) {
            // For BTC, counterpartyAccount is preferred over walletAddress. Empty values and the
            // literal text "null" are skipped, with UNKNOWN as the last resort.
            if (!TextUtils.isEmpty(transaction.counterpartyAccount)
                    && !transaction.counterpartyAccount.equals("null")) {
                name = transaction.counterpartyAccount;
            } else if (!TextUtils.isEmpty(transaction.walletAddress)
                    && !transaction.walletAddress.equals("null")) {
                name = transaction.walletAddress;
            } else {
                name = UNKNOWN;
            }
        } else {
            // For other currencies the order is reversed: walletAddress first, then
            // counterpartyAccount taken as is, even when empty or "null", with no placeholder
            // fallback. A preissued-flagged transaction skips both and uses UNKNOWN.
            if (!transaction.isPreissuedFlagged()) {
                if (!TextUtils.isEmpty(transaction.walletAddress)
                        && !transaction.walletAddress.equals("null")) {
                    name = transaction.walletAddress;
                } else {
                    name = transaction.counterpartyAccount;
                }
            } else {
                name = UNKNOWN;
            }
        }

        // ref: sender of an incoming transfer
        if (transaction.currency.equals("BTC")) {
            // For BTC, the sender is providerName, then counterparty, then UNKNOWN. Empty or
            // "null" values are skipped.
            if (!TextUtils.isEmpty(transaction.providerName)
                    && !transaction.providerName.equals("null")) {
                ref = transaction.providerName;
            } else if (!TextUtils.isEmpty(transaction.counterparty)
                    && !transaction.counterparty.equals("null")) {
                ref = transaction.counterparty;
            } else {
                ref = UNKNOWN;
            }
        } else {
            // Other currencies try counterparty first and take providerName as is when
            // counterparty is missing; isPreissuedNoName forces UNKNOWN. Both name and ref are
            // always computed, though only one is used below.
            if (!transaction.isPreissuedNoName()) {
                if (!TextUtils.isEmpty(transaction.counterparty)
                        && !transaction.counterparty.equals("null")) {
                    ref = transaction.counterparty;
                } else {
                    ref = transaction.providerName;
                }
            } else {
                ref = UNKNOWN;
            }
        }

        // A successful "outgoing" transfer gives "Sent X to name"; any other type is treated as
        // incoming and gives "Received X from ref". For example, a successful outgoing BTC
        // transfer with an empty counterpartyAccount and walletAddress "abc" is named "abc".
        // "failed" ignores direction, and any other code gets the "Sending"/"Receiving" wording.
        if (transactionCode.equalsIgnoreCase("success")) {
            if (transaction.type.equals("outgoing")) {
                return String.format("Sent %s to %s", formatAmount(transaction), toDisplayName(name));
            } else {
                return String.format("Received %s from %s", formatAmount(transaction),
                        toDisplayName(ref));
            }

        } else if (transactionCode.equalsIgnoreCase("failed")) {
            return "We are unable to complete your money transfer";
        } else {
            if (transaction.type.equals("outgoing")) {
                return String.format("Sending %s to %s", formatAmount(transaction), toDisplayName(name));
            } else {
                return String.format("Receiving %s from %s", formatAmount(transaction),
                        toDisplayName(ref));
            }
        }
    }

    /**
     * Empty, so a supplied logo url is dropped; bindDetails picks a bundled icon by currency.
     */
    @Override
    public void setLogoUrl(String url) {
    }

    /**
     * Unlike the convert receipt, there is no destination-tag case: the reference is the external
     * account's reference when present, otherwise the email. The transaction-reference row is
     * always hidden, and an empty or "null" reference hides the order row. A note is shown only
     * when non-empty; otherwise the notes view is left as it was.
     */
    @Override
    public void bindReferenceDetails(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;

        String transactionReference;

        if (transaction.externalAccount != null) {
            transactionReference = AppUtils.formatReference(transaction.externalAccount.reference);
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
     * Repeats the reference and note handling of bindReferenceDetails, so calling this method
     * alone fills those views too.
     */
    @Override
    public void bindDetails(HistoryItem historyItem, boolean isLatest) {
        Transaction transaction = (Transaction) historyItem;

        String transactionReference;

        if (transaction.externalAccount != null) {
            transactionReference = AppUtils.formatReference(transaction.externalAccount.reference);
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

        // Clearing first means a second call rebuilds the rows instead of appending duplicates.
        // Rows then go: date, amount, and the running balance when formatSuccessAmount returns
        // non-null.
        fieldContainer.removeAllViews();
        fieldContainer.addView(createField("Order Date and Time",
                WalletUtils.formatDateTime(transaction.date), false));

        // Only "outgoing" reads as transferred; every other type reads as received.
        if (transaction.type.equals("outgoing")) {
            fieldContainer.addView(createField("Amount Transferred", formatAmount(transaction), false));
        } else {
            fieldContainer.addView(createField("Amount Received", formatAmount(transaction), false));
        }

        String runningBalanceAmount = formatSuccessAmount(transaction);
        if (runningBalanceAmount != null) {
            String runningBalance = getContext().getString(R.string.receipt_running_balance);
            fieldContainer.addView(createField(runningBalance, runningBalanceAmount));
        }

        if (isLatest) {
            ImageView logoIv = (ImageView) findView(R.id.logo);
            TextView header = (TextView) findView(R.id.billHeader);

            // The cash-out icon is the default for any currency not matched below, e.g. PHP; BTC,
            // ETH, BCH and XRP get their own wallet icons. The switch compares strings
            // case-sensitively.
            int icId = R.drawable.ic_service_cash_out;

            switch (transaction.currency) {
                case "BTC":
                    icId = R.drawable.icon_bitcoin_wallet;
                    break;
                case "ETH":
                    icId = R.drawable.ic_wallet_eth;
                    break;
                case "BCH":
                    icId = R.drawable.ic_wallet_bch;
                    break;
                case "XRP":
                    icId = R.drawable.ic_wallet_xrp;
                    break;
                default:
                    break;
            }

            logoIv.setImageResource(icId);
            header.setText(getTitle(historyItem));

            // Copy buttons and the details link are hidden, while the payment details view is
            // shown.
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
     * Delegates to AppUtils.formatAmount with the transaction's own amount and currency; getTitle
     * and the amount row both use it.
     */
    public final String formatAmount(HistoryItem historyItem) {
        Transaction transaction = (Transaction) historyItem;
        return AppUtils.formatAmount(transaction.amount, transaction.currency);
    }
}
