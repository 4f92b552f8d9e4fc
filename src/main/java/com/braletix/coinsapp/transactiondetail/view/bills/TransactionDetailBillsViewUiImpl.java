/*
 * Bills variant of the transaction-detail screen, built on TransactionDetailViewUiImpl and the
 * viewui_transactiondetail layout. The constructor collects the views, creates a "bills"
 * ReceiptView from ReceiptFactory and relays each tap to every registered PaymentActions listener.
 * setCallback and setDialogCallback then fill the screen from an Order: reference details, an
 * estimated delivery date, and a title and status icons chosen from the order's display status.
 * setLoading decides which footer buttons show.
 */
package com.braletix.coinsapp.transactiondetail.view.bills;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.account.HistoryItem;
import app.account.Order;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailViewUiImpl;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

public class TransactionDetailBillsViewUiImpl extends TransactionDetailViewUiImpl {

    public ImageView logoView;
    public Button shareButton;
    public Button helpButton;
    public TextView billHeaderView;
    public TextView disclaimerView;
    public ImageView copyReferenceButton;
    public ImageView copyOrderButton;
    public ImageView paymentReceivedIcon;
    public TextView paymentReceivedLabel;
    public ImageView payoutSentIcon;
    public TextView payoutSentLabel;
    public RelativeLayout estimateView;
    public TextView estimatedText;
    public TextView notesView;
    public TextView estimatedLabel;
    public FrameLayout detailsLink;
    public View paymentDetailsView;
    public LinearLayout addToFavoritesButton;
    public Button againButton;
    public Button againSecondaryButton;
    public Button backToHomeButton;
    public ViewGroup footerButtons;

    @Override
    public ViewGroup getFooterButtonContainer() {
        return footerButtons;
    }

    @Override
    public TextView getDisclaimerView() {
        return disclaimerView;
    }

    @Override
    public Button getHelpButton() {
        return helpButton;
    }

    @Override
    public ImageView getLogoView() {
        return logoView;
    }

    /**
     * Created once in the constructor for the "bills" type; setCallback and setDialogCallback both
     * bind through it.
     */
    public final ReceiptView billsFormatter;

    @Override
    public ReceiptView getLabelFormatter() {
        return billsFormatter;
    }

    public TransactionDetailBillsViewUiImpl(Lifecycle owner, LayoutInflater inflater, ViewGroup parent) {
        super(owner, inflater, parent);

        logoView = findChildView(R.id.logo);
        shareButton = findChildView(R.id.share);
        helpButton = findChildView(R.id.help);
        billHeaderView = findChildView(R.id.billHeader);
        copyReferenceButton = findChildView(R.id.copyTransactionReference);
        copyOrderButton = findChildView(R.id.copyOrderNumber);
        paymentReceivedIcon = findChildView(R.id.paymentReceivedIndicator);
        paymentReceivedLabel = findChildView(R.id.paymentReceivedLabel);
        payoutSentIcon = findChildView(R.id.payoutSentIndicator);
        payoutSentLabel = findChildView(R.id.payoutSentLabel);
        estimateView = findChildView(R.id.estimateView);
        estimatedText = findChildView(R.id.estimatedText);
        notesView = findChildView(R.id.notes);
        estimatedLabel = findChildView(R.id.estimatedLabel);
        detailsLink = findChildView(R.id.detailsLink);
        paymentDetailsView = findChildView(R.id.paymentDetailsView);
        addToFavoritesButton = findChildView(R.id.addToFavorites);
        againButton = findChildView(R.id.again);
        againSecondaryButton = findChildView(R.id.againSecondary);
        backToHomeButton = findChildView(R.id.backToHome);

        ViewGroup container = findChildView(R.id.fieldContainer);
        disclaimerView = findChildView(R.id.disclaimer);
        footerButtons = findChildView(R.id.footerButtons);

        // The formatter is built for "bills" on the same root view that getView returns.
        billsFormatter = ReceiptFactory.createView("bills", getContext(), getView());

        // Each tap here is relayed unchanged to all listeners, mapped by method: share calls
        // showSettings, help calls openWallet, and the two copy buttons call showHistory and
        // copyAddress.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.showSettings();
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openWallet();
                }
            }
        });

        copyReferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.showHistory();
                }
            }
        });

        copyOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.copyAddress();
                }
            }
        });

        // Add-to-favorites passes the fixed type "bills"; both again buttons call openGallery, and
        // back-to-home calls openCamera.
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.showToast("bills");
                }
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openGallery();
                }
            }
        });

        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openGallery();
                }
            }
        });

        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openCamera();
                }
            }
        });

        // The link reveals the payment details and hides itself before notifying listeners, so it
        // can be tapped only once unless something shows it again.
        detailsLink.setOnClickListener(v -> {
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);
            for (PaymentView.PaymentActions listener : getListeners()) {
                listener.showWallet();
            }
        });
    }


    @Override
    public int getLayoutResId() {
        return R.layout.viewui_transactiondetail;
    }

    /**
     * Repeats the base binding rather than calling super, then shows the fixed bills notes text.
     * The cast throws ClassCastException unless the item is an Order.
     */
    @Override
    public void setCallback(HistoryItem item) {
        getLabelFormatter().bindDetails(item, false);
        setDialogCallback(item);
        Order order = (Order) item;
        // Notes
        notesView.setVisibility(View.VISIBLE);
        notesView.setText(getContext().getString(R.string.transaction_detail_bills_notes));
    }

    @Override
    public void setDialogCallback(HistoryItem item) {
        // The item must be an Order, or the cast fails.
        Order order = (Order) item;

        billsFormatter.bindReferenceDetails(item);

        String status = order.getDisplayStatus();
        // "Pay-out sent", "Refunded" and "Order expired" are matched case-sensitively here as
        // finished states, and those hide the estimate label.
        if (null != status &&
                (status.equals("Pay-out sent") || status.equals("Refunded") || status.equals("Order expired"))) {
            this.estimatedLabel.setVisibility(View.GONE);
            // A date no later than 1 ms after the epoch counts as unset, so getTime() of 0 hides
            // the date text.
            if ((null != order.estimatedDeliveryDate) && (order.estimatedDeliveryDate.getTime() > 1)) {
                estimatedText.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedText.setVisibility(View.GONE);
            }
        } else {
            // Same date test as above. For other statuses the label and date are shown or hidden
            // as a pair.
            if ((null != order.estimatedDeliveryDate) && (order.estimatedDeliveryDate.getTime() > 1)) {
                estimatedText.setVisibility(View.VISIBLE);
                this.estimatedLabel.setVisibility(View.VISIBLE);
                estimatedText.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedText.setVisibility(View.GONE);
                this.estimatedLabel.setVisibility(View.GONE);
            }
        }

        // Title
        billHeaderView.setText(billsFormatter.getTitle(item));

        // Title Icon
        if ("Pay-out sent".equalsIgnoreCase(status)) {
            // The icon checks ignore case, unlike the estimate checks above, and a null status
            // falls to the last branch because each literal is the receiver. A status of
            // "refunded" takes the pending estimate branch above but still gets the refund icon
            // below. Completed orders show share and hide the whole estimate row.
            shareButton.setVisibility(View.VISIBLE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);
            estimateView.setVisibility(View.GONE);
        } else if ("Order expired".equalsIgnoreCase(status)) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed, 0, 0, 0);

            // Expired orders mark the payment step as failed and hide the pay-out step entirely.
            paymentReceivedIcon.setImageResource(R.drawable.ic_status_fail);
            paymentReceivedLabel.setText("Transaction failed");

            payoutSentLabel.setVisibility(View.GONE);
            payoutSentIcon.setVisibility(View.GONE);
        } else if ("Refunded".equalsIgnoreCase(status)) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_refunded, 0, 0, 0);

            // Refunded orders show the pay-out step with the refund icon and "Payment Refunded".
            paymentReceivedIcon.setImageResource(R.drawable.ic_status_complete);
            payoutSentIcon.setVisibility(View.VISIBLE);
            payoutSentLabel.setVisibility(View.VISIBLE);
            payoutSentIcon.setImageResource(R.drawable.ic_status_refund);
            payoutSentLabel.setText("Payment Refunded");
        } else {
            // Any other status, including null, is shown as processing: share is hidden and the
            // payment step is marked complete.
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);

            paymentReceivedIcon.setImageResource(R.drawable.ic_status_complete);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Both again buttons get the same label. With true only the primary again button shows;
        // with false favorites and the secondary again button show, so exactly one again button is
        // visible either way.
        this.againButton.setText("Pay another bill");
        this.againSecondaryButton.setText("Pay another bill");
        if (isLoading) {
            addToFavoritesButton.setVisibility(View.GONE);
            againButton.setVisibility(View.VISIBLE);
            againSecondaryButton.setVisibility(View.GONE);
        } else {
            addToFavoritesButton.setVisibility(View.VISIBLE);
            againButton.setVisibility(View.GONE);
            againSecondaryButton.setVisibility(View.VISIBLE);
        }
    }
}
