/*
 * Shows one order's detail screen for the "pelbetec" variant, using a dark layout. Field
 * initializers finish their findView lookups before the constructor body wires click handlers, and
 * each handler forwards the click to every listener from getListeners(). setDialogCallback casts
 * the item to Order and binds the shared ReceiptView. It then sets the header icon and step
 * indicators by display status, and for a paid-out order it shows the settled time. showDetail
 * loads an outlet's logo into logoImage, reporting a blank URL to AppUtils first.
 */
package com.braletix.coinsapp.transactiondetail.view.pelbetec;

import android.text.TextUtils;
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
import app.model.outlet.Outlet;
import app.config.AppUtils;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;
import app.wallet.payment.PaymentView.PaymentActions;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailViewUiImpl;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import java.util.Date;

public class TransactionDetailPelbeTecViewUiImpl extends TransactionDetailViewUiImpl {

    public ImageView logoImage = findView(R.id.logo);
    public Button shareButton = findView(R.id.share);
    public Button helpButton = findView(R.id.help);
    public TextView billHeaderView = findView(R.id.billHeader);
    public ImageView copyTransactionReferenceIcon = findView(R.id.copyTransactionReference);
    public ImageView copyClaimingCodeIcon = findView(R.id.copyClaimingCode);
    public ImageView copyOrderNumberIcon = findView(R.id.copyOrderNumber);
    public ImageView paymentReceivedIndicator = findView(R.id.paymentReceivedIndicator);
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
     * Receipt formatting is keyed by "pelbetec". The same instance is returned by
     * getLabelFormatter() and used for the title and reference details in setDialogCallback.
     */
    public final ReceiptView tracker = ReceiptFactory.createView("pelbetec", getViewContext(),
            getView());

    public TransactionDetailPelbeTecViewUiImpl(Lifecycle host, LayoutInflater inflater, ViewGroup parent) {
        super(host, inflater, parent);

        // Every handler loops over getListeners(), so each registered listener receives the call.
        // With no listeners, a click has no effect.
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

        // The claiming-code icon triggers dismissDialog on each listener.
        copyClaimingCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.dismissDialog();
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
                    listener.showToast("pelbetec");
                }
            }
        });

        // Both buy-again buttons trigger showTransactionList. setLoading decides which of the two
        // is visible.
        buyAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.showTransactionList();
                }
            }
        });

        buyAgainSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentActions listener : getListeners()) {
                    listener.showTransactionList();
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

        // Shows the payment details and hides the link itself, then notifies each listener through
        // showWallet.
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

        // Requires an Order; any other HistoryItem throws ClassCastException here.
        Order order = (Order) item;
        tracker.bindReferenceDetails(item);
        String status = order.getDisplayStatus();
        // The title is set before branching on status. The estimate text in this variant comes
        // only from the settled time, not from a delivery date.
        billHeaderView.setText(tracker.getTitle(item));
        if (status.equalsIgnoreCase("Pay-out sent")) {
            shareButton.setVisibility(View.VISIBLE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);
            estimateView.setVisibility(View.GONE);
            // getSettledAt() returns a string. TextUtils.isEmpty treats both null and "" as
            // absent, and in that case the estimate text is left unchanged.
            String txDateString = order.getSettledAt();
            if (!TextUtils.isEmpty(txDateString)) {
                // settled time is given in seconds
                long timestamp = Long.parseLong(txDateString) * 1000;
                Date txDate = new Date(timestamp);

                // The settled time is shown without the "estimated" label, because the payout has
                // already happened.
                estimatedLabel.setVisibility(View.GONE);
                estimatedTextView.setVisibility(View.VISIBLE);
                estimatedTextView.setText(WalletUtils.formatDateTime(txDate));
            }
        } else if (status.equalsIgnoreCase("Order expired")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed_dark, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_fail);
            // The failure text is stored on payoutSentLabel while it is hidden, so the text
            // appears if that label is later made visible.
            payoutSentLabel.setVisibility(View.GONE);
            payoutSentIndicator.setVisibility(View.GONE);
            payoutSentLabel.setText("Payment Failed");
            // Relabels the last row of fieldContainer. This requires at least one child containing
            // R.id.fieldLabel.
            TextView mTextView =  ((TextView) fieldContainer.getChildAt(fieldContainer.getChildCount()-1).findViewById(R.id.fieldLabel));
            mTextView.setText("Amount (not charged)");
        }else if (status.equalsIgnoreCase("Refunded")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_refunded_dark, 0, 0, 0);

            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
            // Both indicators and the payout label are made visible explicitly, which restores
            // them if an earlier bind hid them.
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
        // Captions are rewritten on every call, whatever the flag.
        buyAgainButton.setText("Buy credits again");
        buyAgainSecondaryButton.setText("Buy credits again");
        // true shows the primary button alone. false shows the favourites entry and the secondary
        // button instead.
        if(isLoading){
            addToFavoritesView.setVisibility(View.GONE);
            buyAgainButton.setVisibility(View.VISIBLE);
            buyAgainSecondaryButton.setVisibility(View.GONE);
        }else{
            addToFavoritesView.setVisibility(View.VISIBLE);
            buyAgainButton.setVisibility(View.GONE);
            buyAgainSecondaryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutResId() {
        // Uses the dark variant of the transaction detail layout, so every R.id used by the fields
        // above must exist in that layout.
        return R.layout.viewui_transactiondetail_dark;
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

    @Override
    public ReceiptView getLabelFormatter() {
        return tracker;
    }

    @Override
    public void showDetail(Outlet outlet) {
        String logoUrl = outlet.logoUrl;
        // trim() makes a whitespace-only URL count as missing; for example, "  " trims to "", so
        // onMissingLogo is called.
        if (logoUrl == null || logoUrl.trim().equals("")){
            AppUtils.onMissingLogo(outlet);
        }
        WalletUtils.getSessionComponent(getViewContext())
                .load(outlet.logoUrl)
                .into(logoImage);
    }

}
