/*
 * Shows one order's detail screen for the "load" variant. Field initializers run after the
 * superclass constructor returns, so each findView lookup finishes before the constructor body
 * attaches click handlers. Each handler forwards the click to every listener returned by
 * getListeners(). setDialogCallback casts the item to Order, binds the shared ReceiptView, and
 * then switches icons, labels and visibilities by the order's display status. setLoading chooses
 * which of the two buy-again buttons is visible.
 */
package com.braletix.coinsapp.transactiondetail.view.load;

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
import app.wallet.payment.PaymentView.PaymentActions;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailViewUiImpl;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

public class TransactionDetailLoadViewUiImpl extends TransactionDetailViewUiImpl {

    public ImageView logoImage = findView(R.id.logo);
    public Button shareButton = findView(R.id.share);
    public Button helpButton = findView(R.id.help);
    public TextView billHeaderView = findView(R.id.billHeader);
    public ImageView copyTransactionReferenceIcon = findView(R.id.copyTransactionReference);
    public ImageView copyOrderNumberIcon = findView(R.id.copyOrderNumber);
    public ImageView paymentReceivedIndicator = findView(R.id.paymentReceivedIndicator);
    public TextView paymentReceivedLabel = findView(R.id.paymentReceivedLabel);
    public ImageView payoutSentIndicator = findView(R.id.payoutSentIndicator);
    public TextView payoutSentLabel = findView(R.id.payoutSentLabel);
    public RelativeLayout estimateView = findView(R.id.estimateView);
    public TextView estimatedTextView = findView(R.id.estimatedText);
    public TextView estimatedLabel = findView(R.id.estimatedLabel);
    public FrameLayout detailsLinkView = findView(R.id.detailsLink);
    public View paymentDetailsView = findView(R.id.paymentDetailsView);
    public LinearLayout addToFavoritesView = findView(R.id.addToFavorites);
    public Button buyAgainButton = findView(R.id.again);
    public Button buyAgainSecondaryButton = findView(R.id.againSecondary);
    public Button backToHomeButton = findView(R.id.backToHome);
    public ViewGroup fieldContainer = findView(R.id.fieldContainer);
    public TextView disclaimerView = findView(R.id.disclaimer);
    public ViewGroup footerButtons = findView(R.id.footerButtons);


    /**
     * Receipt formatting is keyed by "load". getLabelFormatter() returns this same instance, and
     * setDialogCallback uses it to bind the reference details and build the header title.
     */
    public final ReceiptView tracker = ReceiptFactory.createView("load", getViewContext(),
            getView());

 public TransactionDetailLoadViewUiImpl(Lifecycle host, LayoutInflater inflater, ViewGroup parent) {
        super(host, inflater, parent);

        // Every handler loops over getListeners(), so each registered PaymentActions listener
        // receives the call in iteration order. With no listeners, a click does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.showSettings();
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.openWallet();
                }
            }
        });

        copyTransactionReferenceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.showHistory();
                }
            }
        });

        copyOrderNumberIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.copyAddress();
                }
            }
        });

        addToFavoritesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.showToast("load");
                }
            }
        });

        // The primary and secondary buy-again buttons both trigger shareAddress. setLoading keeps
        // only one of them visible at a time, so the user sees a single action.
        buyAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.shareAddress();
                }
            }
        });

        buyAgainSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.shareAddress();
                }
            }
        });

        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.openCamera();
                }
            }
        });

        // Shows the payment details and hides the link itself, so the link cannot be tapped again
        // until other code makes it visible. Listeners are notified only after both visibility
        // changes.
        detailsLinkView.setOnClickListener((View.OnClickListener) view -> {
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLinkView.setVisibility(View.GONE);
            for (PaymentView.PaymentActions listener : getListeners()) {
                listener.showWallet();
            }
        });

    }


    @Override
    public void setDialogCallback(HistoryItem item) {

        // The cast requires every item passed here to be an Order; any other HistoryItem throws
        // ClassCastException.
        Order order = (Order) item;
        tracker.bindReferenceDetails(item);
        // The first block below checks status for null. The status chain after it then calls
        // equalsIgnoreCase on the same value.
        String status = order.getDisplayStatus();
        // finished orders never show the "estimated" label
        if (status != null &&
                (status.equals("Pay-out sent") || status.equals("Refunded") || status.equals("Order expired"))) {
            this.estimatedLabel.setVisibility(View.GONE);
            // A date of 0 or 1 ms after the epoch counts as absent. For example, Date(0) gives
            // getTime() == 0, which fails "> 1", so the text is hidden.
            if (order.estimatedDeliveryDate != null && order.estimatedDeliveryDate.getTime() > 1) {
                // In the finished branch the text is filled in, but its visibility is left
                // unchanged. For "Pay-out sent" the whole estimateView is hidden further down
                // anyway.
                estimatedTextView.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedTextView.setVisibility(View.GONE);
            }
        } else {
            // For an order that is not finished, the label and the date text are shown together or
            // hidden together, depending only on whether a usable delivery date exists.
            if (order.estimatedDeliveryDate != null && order.estimatedDeliveryDate.getTime() > 1) {
                estimatedTextView.setVisibility(View.VISIBLE);
                this.estimatedLabel.setVisibility(View.VISIBLE);
                estimatedTextView.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedTextView.setVisibility(View.GONE);
                this.estimatedLabel.setVisibility(View.GONE);
            }
        }
        billHeaderView.setText(tracker.getTitle(item));
        // The status picks the header icon and the step indicators. Only "Pay-out sent" shows the
        // share button, and it also hides the estimate block.
        if (status.equalsIgnoreCase("Pay-out sent")) {
            shareButton.setVisibility(View.VISIBLE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);
            estimateView.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase("Order expired")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_fail);
            paymentReceivedLabel.setText("Transaction failed");
            payoutSentLabel.setVisibility(View.GONE);
            payoutSentIndicator.setVisibility(View.GONE);
            // Relabels the last row in fieldContainer. This requires at least one child whose
            // subtree contains R.id.fieldLabel; with zero children, getChildAt(-1) returns null.
            TextView mTextView =  ((TextView) fieldContainer.getChildAt(fieldContainer.getChildCount()-1).findViewById(R.id.fieldLabel));
            mTextView.setText("Amount (not charged)");
        }else if (status.equalsIgnoreCase("Refunded")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_refunded, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
            // Both indicators and the payout label are forced visible here, so a refund displays
            // correctly even after an earlier bind hid them.
            paymentReceivedIndicator.setVisibility(View.VISIBLE);
            payoutSentIndicator.setVisibility(View.VISIBLE);
            payoutSentIndicator.setImageResource(R.drawable.ic_status_refund);
            payoutSentLabel.setText("Payment Refunded");
            payoutSentLabel.setVisibility(View.VISIBLE);
            TextView mTextView =  ((TextView) fieldContainer.getChildAt(fieldContainer.getChildCount()-1).findViewById(R.id.fieldLabel));
            mTextView.setText("You have been refunded");
        } else {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Both button captions are reset on every call, whatever the flag.
        buyAgainButton.setText("Buy load again");
        buyAgainSecondaryButton.setText("Buy load again");
        // true shows only the primary buy-again button. false shows the favourites entry and the
        // secondary button and hides the primary one.
        if(isLoading){
            addToFavoritesView.setVisibility(View.GONE);
            buyAgainButton.setVisibility(View.VISIBLE);
            buyAgainSecondaryButton.setVisibility(View.GONE);
        }else {
            addToFavoritesView.setVisibility(View.VISIBLE);
            buyAgainButton.setVisibility(View.GONE);
            buyAgainSecondaryButton.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int getLayoutResId() {
        return R.layout.viewui_transactiondetail;
    }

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
        return logoImage;
    }

    /**
     * Returns the same tracker instance that setDialogCallback binds, so callers format labels
     * with the state of the last bound order.
     */
    @Override
    public ReceiptView getLabelFormatter() {
        return tracker;
    }

}
