/*
 * Shows the detail screen for a cash-out order. It looks up its widgets in the inflated layout,
 * builds a "cashout" ReceiptView, and forwards each button click to every listener returned by
 * getListeners(). setDialogCallback takes an Order and lets the receipt view bind it. It then sets
 * the estimate row, header icon, share button and the two progress rows from the order's status
 * string. setLoading swaps which footer buttons are visible.
 */
package com.braletix.coinsapp.transactiondetail.view.cashout;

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

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailViewUiImpl;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import app.account.HistoryItem;
import app.account.Order;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;

/**
 * Most widget fields are filled by findViewById in field initializers. Java runs these right after
 * super(...) returns and before the constructor body, so they see whatever view the superclass
 * constructor has already set up.
 */
public class TransactionDetailCashoutViewUiImpl extends TransactionDetailViewUiImpl {

    // Images
    public ImageView logoImage = findViewById(R.id.logo);

    public Button shareButton = findViewById(R.id.share);
    public Button helpButton = findViewById(R.id.help);

    /**
     * Assigned in the constructor body rather than at declaration, like footerButtons, and handed
     * out through getDisclaimerView.
     */
    public TextView disclaimerView;
    public TextView billHeader = findViewById(R.id.billHeader);

    public ImageView copyReferenceButton = findViewById(R.id.copyTransactionReference);
    public ImageView copyOrderButton = findViewById(R.id.copyOrderNumber);


    /**
     * The two progress rows, payment received and payout sent, whose icons, text and visibility
     * setDialogCallback changes per status.
     */
    public ImageView paymentReceivedIcon = findViewById(R.id.paymentReceivedIndicator);
    public TextView paymentReceivedLabel = findViewById(R.id.paymentReceivedLabel);

    public ImageView payoutSentIcon = findViewById(R.id.payoutSentIndicator);
    public TextView payoutSentLabel = findViewById(R.id.payoutSentLabel);

    // Estimate Row
    public RelativeLayout estimateView = findViewById(R.id.estimateView);
    public TextView estimatedText = findViewById(R.id.estimatedText);
    public TextView estimatedLabel = findViewById(R.id.estimatedLabel);

    // Link
    public FrameLayout detailsLink = findViewById(R.id.detailsLink);
    public View paymentDetailsView = findViewById(R.id.paymentDetailsView);

    public LinearLayout addToFavoritesButton = findViewById(R.id.addToFavorites);
    public Button againButton = findViewById(R.id.again);
    public Button againSecondaryButton = findViewById(R.id.againSecondary);
    public Button backToHomeButton = findViewById(R.id.backToHome);

    public ViewGroup footerButtons;


    /**
     * Created once in the constructor with the "cashout" kind. It binds the order's reference
     * details, supplies the header title and is returned by getLabelFormatter.
     */
    public final ReceiptView formatter;

    public TransactionDetailCashoutViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);

        ViewGroup fieldContainer = findViewById(R.id.fieldContainer);
        disclaimerView = findViewById(R.id.disclaimer);
        footerButtons = findViewById(R.id.footerButtons);

        this.formatter = ReceiptFactory.createView("cashout", getContext(), getRootView());

        //======= SHARE
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler loops over getListeners() and calls one method on every
                // listener, so a click with no listeners does nothing; share forwards to
                // showSettings.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.showSettings();
                }
            }
        });

        //======= HELP
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help forwards to openWallet on each listener.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openWallet();
                }
            }
        });

        //======= COPY REFERENCE
        copyReferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy-reference forwards to showHistory, and copy-order below forwards to
                // copyAddress.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.showHistory();
                }
            }
        });

        //======= COPY ORDER
        copyOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.copyAddress();
                }
            }
        });


        //======= ADD TO FAVORITES
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed string "cashout" to showToast on each listener.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.showToast("cashout");
                }
            }
        });

        //======= SEND AGAIN
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both again buttons call clearInput; setLoading decides which of the two is
                // visible.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.clearInput();

                }
            }
        });

        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.clearInput();

                }
            }
        });

        //======= BACK TO HOME
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back-to-home forwards to openCamera on each listener.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openCamera();
                }
            }
        });


        //===================== LINK VIEW DETAILS
        detailsLink.setOnClickListener(v -> {
            // Reveals the payment details and hides the link itself, so it cannot be tapped again
            // unless something makes it visible. Only then are listeners told through showWallet.
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);

            for (PaymentView.PaymentActions listener : getListeners()) {
                listener.showWallet();
            }
        });

    }

    @Override
    public void setDialogCallback(HistoryItem item) {
        // The cast means any HistoryItem that is not an Order throws ClassCastException here.
        Order order = (Order) item;

        // The receipt view receives the item before the header title is read from it further down.
        formatter.bindReferenceDetails(item);

        String status = order.getStatus();
        // This check is case-sensitive and skipped for null, while the icon check below ignores
        // case. A status such as "refunded" therefore gets the in-progress estimate handling here
        // but the refunded icon below.
        if(status !=null && ( status.equals("Pay-out sent")
                || status.equals("Refunded") || status.equals("Order expired")) ) {
            // Hide the estimate label for sent, refunded or expired orders
            estimatedLabel.setVisibility(View.GONE);

            // A date counts only when its timestamp is above 1 ms, so a zero or negative value
            // hides the text. In this branch the text is filled or hidden but never set VISIBLE.
            if(order.estimatedDeliveryDate != null && order.estimatedDeliveryDate.getTime() > 1) {
                estimatedText.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedText.setVisibility(View.GONE);
            }

        } else {
            // In-progress orders show label and text together or hide both. With status
            // "Processing" and a real date, both are shown with the formatted date; with a null
            // date both become GONE.
            if(order.estimatedDeliveryDate != null && order.estimatedDeliveryDate.getTime() > 1) {
                estimatedText.setVisibility(View.VISIBLE);
                estimatedLabel.setVisibility(View.VISIBLE);
                estimatedText.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedText.setVisibility(View.GONE);
                estimatedLabel.setVisibility(View.GONE);

            }
        }

        CharSequence content = formatter.getTitle(item);
        billHeader.setText(content);

        // "literal".equalsIgnoreCase(status) returns false for null, so a null status falls to the
        // final else and gets the processing icon.
        if("Pay-out sent".equalsIgnoreCase(status)) {
            shareButton.setVisibility(View.VISIBLE);

            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed,0,0,0);

            // A sent payout hides the whole estimate row, whatever visibility its label and text
            // were given above.
            estimateView.setVisibility(View.GONE);
        } else if("Order expired".equalsIgnoreCase(status)) {
            shareButton.setVisibility(View.GONE);

            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed,0,0,0);


            // Expired orders mark the received step as failed and drop the payout step entirely.
            paymentReceivedIcon.setImageResource(R.drawable.ic_status_fail);
            paymentReceivedLabel.setText("Transaction failed");

            payoutSentLabel.setVisibility(View.GONE);
            payoutSentIcon.setVisibility(View.GONE);

        } else if("Refunded".equalsIgnoreCase(status)) {
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_refunded,0,0,0);

            // For "Refunded", received shows as complete and the payout row becomes a refund step
            // labelled "Payment Refunded".
            paymentReceivedIcon.setImageResource(R.drawable.ic_status_complete);

            payoutSentIcon.setVisibility(View.VISIBLE);
            payoutSentLabel.setVisibility(View.VISIBLE);

            payoutSentIcon.setImageResource(R.drawable.ic_status_refund);
            payoutSentLabel.setText("Payment Refunded");

        } else {
            // Any other status, null included, shows processing. Only the received icon is set
            // here; the payout row keeps its current state.
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing,0,0,0);
            paymentReceivedIcon.setImageResource(R.drawable.ic_status_complete);

        }


    }

    @Override
    public void setLoading(boolean loading) {
        // Both labels are reset on every call. true shows the primary again button and hides
        // favourites and the secondary one, and false does the reverse, so exactly one again
        // button is visible.
        againButton.setText("Send money again");
        againSecondaryButton.setText("Send money again");

        if(loading) {
            addToFavoritesButton.setVisibility(View.GONE);
            againButton.setVisibility(View.VISIBLE);
            againSecondaryButton.setVisibility(View.GONE);
        } else {
            addToFavoritesButton.setVisibility(View.VISIBLE);
            againButton.setVisibility(View.GONE);
            againSecondaryButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getLayoutResId() {
        // The convert screen returns this same layout.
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

    @Override
    public ReceiptView getLabelFormatter() { return formatter; }

}
