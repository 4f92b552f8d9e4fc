/*
 * Base class for receipt and transaction-detail views that bind a history item into an inflated
 * layout. The constructor locates the two required containers, and subclasses fill them through
 * getTitle, bindDetails and bindReferenceDetails. Shared helpers build label/value rows, format
 * successful net amounts and replace support mailbox names with a fixed display name.
 */
package app.receipt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.HistoryItem;
import app.account.Transaction;
import app.config.AppUtils;

import asia.coins.mobile.R;

import java.math.BigDecimal;
import java.util.Arrays;

abstract public class ReceiptView {
    public final String[] supportEmails = new String[] {
        "helpdesk@walletco.example",
        "ops+dcpay@walletco.example",
        "ops@walletco.example"
    };

    public String logoUrl;
    public final View rootView;
    public final LayoutInflater inflater;
    public final ViewGroup claimingDetails;
    public final ViewGroup fieldContainer;

    /**
     * Fails fast when rootView lacks either container, so every subclass can use claimingDetails
     * and fieldContainer without null checks.
     */
    public ReceiptView(LayoutInflater inflater, View rootView) {
        this.inflater = inflater;
        this.rootView = rootView;
        this.claimingDetails = (ViewGroup) findView(R.id.claimingDetails);
        if (this.claimingDetails == null) throw new RuntimeException("ReceiptInterface: parent layout must have a viewgroup with id claimingDetails");
        this.fieldContainer = (ViewGroup) findView(R.id.fieldContainer);
        if (this.fieldContainer == null) throw new RuntimeException("ReceiptInterface: parent layout must have a viewgroup with id fieldContainer");
    }

    /**
     * The result type is inferred, so a wrong type at the call site surfaces there as
     * ClassCastException, and an id absent from rootView yields null.
     */
    public <T extends View> T findView(int id) {
        return this.rootView.findViewById(id);
    }

    public void setLogoUrl(String url) {
        this.logoUrl = url;
    }

    public abstract String getTitle(HistoryItem item);

    public Context getContext() {
        return this.rootView.getContext();
    }

    public abstract void bindDetails(HistoryItem item, boolean header);

    public abstract void bindReferenceDetails(HistoryItem item);

    /**
     * Returns a formatted amount only for a Transaction whose netAmount is set and whose
     * transactionCode equals success ignoring case; every other item, including non-Transaction
     * history items, gets null. netAmount is checked first, so transactionCode is read only when
     * an amount exists.
     */
    public String formatSuccessAmount(HistoryItem item) {
        if (item instanceof Transaction) {
            Transaction transaction = (Transaction) item;
            BigDecimal netAmount = transaction.netAmount;
            String currency = transaction.currency;
            if (netAmount != null && transaction.transactionCode.equalsIgnoreCase("success")) {
                return AppUtils.formatAmount(netAmount, currency);
            }
        }
        return null;
    }

    public View createField(String label, String value) {
        return createField(label, value, false);
    }

    public View createField(String label, String value, boolean dark) {
        int layout = dark ? R.layout.item_transaction_detail_field_dark : R.layout.item_transaction_detail_field;
        // Inflated without a parent, so the caller must add the row to a container, as the
        // subclasses do with fieldContainer.
        View fieldView = this.inflater.inflate(layout, null);
        TextView labelView = (TextView) fieldView.findViewById(R.id.fieldLabel);
        TextView valueView = (TextView) fieldView.findViewById(R.id.fieldValue);
        labelView.setText(label);
        valueView.setText(value);

        return fieldView;
    }

    /**
     * Null or empty names and names outside supportEmails pass through unchanged; only an exact
     * match on one of the support addresses is replaced by the fixed display name.
     */
    public String toDisplayName(String name) {
        if (TextUtils.isEmpty(name) || !Arrays.asList(this.supportEmails).contains(name))
            return name;
        return "Walletco";
    }
}
