/*
 * Fills in and wires up the detail screen for one remittance order. The constructor looks up the
 * views and routes every button, icon and link click to each PaymentView.PaymentActions listener
 * that getListeners() returns. setDialogCallback then reads an Order and sets the tracking number,
 * the amount, the estimated date and the status icons and labels. setLoading switches which repeat
 * button and favourites row are shown. The getters at the end hand the footer, disclaimer, help
 * button, logo and the shared ReceiptView to the superclass.
 */
package com.braletix.coinsapp.transactiondetail.view.remit;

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

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailViewUiImpl;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import app.account.HistoryItem;
import app.account.Order;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;

import app.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class TransactionDetailRemitViewUiImpl extends TransactionDetailViewUiImpl {

    @Override
    public int getLayoutResId() {
        // The layout has to contain every id looked up below, because each cast view is used
        // without a null check.
        return R.layout.viewui_transactiondetail_mlhuillier;
    }

    /**
     * Java runs these field initializers right after the super(...) call and before the
     * constructor body, so these lookups happen at the same point as the ones in the body.
     */
    public ImageView logoImage = (ImageView) findViewById(R.id.logo);
    public Button shareButton = (Button) findViewById(R.id.share);
    public Button helpButton = (Button) findViewById(R.id.help);
    public TextView billHeader = (TextView) findViewById(R.id.billHeader);
    public ImageView copyTransactionReferenceIcon = (ImageView) findViewById(R.id.copyTransactionReference);
    public ImageView copyOrderNumberIcon = (ImageView) findViewById(R.id.copyOrderNumber);
    public TextView shareSmsText = (TextView) findViewById(R.id.shareSms);
    public TextView shareAnyText = (TextView) findViewById(R.id.shareAny);
    public TextView copyText = (TextView) findViewById(R.id.copy);
    public LinearLayout trackingNumberContainer = (LinearLayout) findViewById(R.id.trackingNumberContainer);
    public TextView trackingNumberText = (TextView) findViewById(R.id.trackingNumber);
    public TextView amountText = (TextView) findViewById(R.id.amount);
    public TextView senderText = (TextView) findViewById(R.id.sender);
    public ImageView paymentReceivedIndicator = (ImageView) findViewById(R.id.paymentReceivedIndicator);
    public TextView paymentReceivedLabel = (TextView) findViewById(R.id.paymentReceivedLabel);
    public ImageView payoutSentIndicator = (ImageView) findViewById(R.id.payoutSentIndicator);
    public TextView payoutSentLabel = (TextView) findViewById(R.id.payoutSentLabel);
    public TextView estimatedText;
    public TextView estimatedLabel;
    public FrameLayout detailsLink;
    public View paymentDetailsView;
    public LinearLayout addToFavoritesContainer;
    public Button againButton;
    public Button againSecondaryButton;
    public Button backToHomeButton;
    public TextView disclaimerText;
    public ViewGroup footerButtons;
    /**
     * Made once in the constructor from the "remit" receipt type and reused for every bind;
     * setDialogCallback and getLabelFormatter both read it.
     */
    public final ReceiptView statusFormatter;

    public TransactionDetailRemitViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup container) {
        super(viewHost, inflater, container);

        RelativeLayout estimateView = (RelativeLayout) findViewById(R.id.estimateView);
        estimatedText = (TextView) findViewById(R.id.estimatedText);
        estimatedLabel = (TextView) findViewById(R.id.estimatedLabel);
        detailsLink = (FrameLayout) findViewById(R.id.detailsLink);
        paymentDetailsView = findViewById(R.id.paymentDetailsView);
        addToFavoritesContainer = (LinearLayout) findViewById(R.id.addToFavorites);
        againButton = (Button) findViewById(R.id.again);
        againSecondaryButton = (Button) findViewById(R.id.againSecondary);
        backToHomeButton = (Button) findViewById(R.id.backToHome);
        ViewGroup fieldContainer = (ViewGroup) findViewById(R.id.fieldContainer);
        disclaimerText = (TextView) findViewById(R.id.disclaimer);
        footerButtons = (ViewGroup) findViewById(R.id.footerButtons);

        statusFormatter = ReceiptFactory.createView("remit", getContext(), getRootView());

        // Each click handler below notifies every registered listener in turn, so with no
        // listeners a tap does nothing.
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.copyDetails();
                }
            }
        });

        shareSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.shareSms();
                }
            }
        });

        shareAnyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.shareAny();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.showSettings();
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.openWallet();
                }
            }
        });

        copyTransactionReferenceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.copyAddress();
                }
            }
        });

        copyOrderNumberIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.openCamera();
                }
            }
        });

        addToFavoritesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.showToast("remit");
                }
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.clearInput();
                }
            }
        });


        // Both repeat buttons send the same clearInput action; setLoading decides which of them is
        // visible.
        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.clearInput();
                }
            }
        });

        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions a : getListeners()) {
                    a.openDetail();
                }
            }
        });

        // reveal the payment details in place of the link
        detailsLink.setOnClickListener(v-> {
            // The link hides itself once the details are shown, so this runs at most once per
            // visible link, and showWallet follows the reveal.
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);

            for (PaymentView.PaymentActions a : getListeners()) {
                a.showWallet();
            }
        });

        // Sets the default payout label; the "Refunded" branch of setDialogCallback later replaces
        // this text on the same view.
        payoutSentLabel.setText(getContext().getString(R.string.ready_pickup));

    }

    @Override
    public void setDialogCallback(HistoryItem data) {

        // Any HistoryItem that is not an Order fails this cast with a ClassCastException.
        Order order = (Order) data;

        statusFormatter.bindReferenceDetails(data);

        String status = order.getDisplayStatus();
        String settlementReference = order.getSettlementReference();

        // The tracking number and amount are shown only for a non-empty settlement reference on a
        // "Pay-out sent" order, matched in any letter case; otherwise the tracking row is hidden
        // and the amount text is left unchanged.
        if (settlementReference != null &&
                !TextUtils.isEmpty(settlementReference) &&
                status.equalsIgnoreCase("Pay-out sent")) {

            // split the reference into groups of four characters
            settlementReference = settlementReference.replaceAll("(.{4})", "$1 ");

            senderText.setText("Paylane.example");
            trackingNumberContainer.setVisibility(View.VISIBLE);
            trackingNumberText.setText(settlementReference);

            String currencyNet = order.currencyNet;

            // Rounds half up to two places, then drops trailing zero decimals and groups
            // thousands: "1234.567" gives "1,234.57", and "1000" gives "1,000". A value that
            // BigDecimal cannot parse throws NumberFormatException.
            currencyNet = new DecimalFormat("#,###,###.##").format(new BigDecimal(currencyNet).setScale(2, RoundingMode.HALF_UP));

            String currencyCode = order.currency;

            String formattedAmount;

            if (currencyCode.equalsIgnoreCase("php")) {
                formattedAmount = StringUtil.concat("\u20B1", currencyNet);
            } else {
                formattedAmount = StringUtil.concat(currencyNet, " ", currencyCode);
            }

            amountText.setText(formattedAmount);
        } else {
            trackingNumberContainer.setVisibility(View.GONE);
        }

        // These three status checks use exact case, unlike the case-insensitive checks elsewhere
        // in this method. For these final states the "estimated" label is hidden and only the date
        // is kept.
        if (status != null && (status.equals("Pay-out sent") || status.equals("Refunded") || status.equals("Order expired"))) {
            estimatedLabel.setVisibility(View.GONE);

            // A time of 0 or 1 ms after the epoch counts as no date. This branch only sets the
            // text and does not set the view to visible, so the text keeps whatever visibility it
            // already had.
            if (order.estimatedDeliveryDate != null &&
                    order.estimatedDeliveryDate.getTime() > 1) {
                estimatedText.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedText.setVisibility(View.GONE);
            }
        } else if (order.estimatedDeliveryDate != null &&
                order.estimatedDeliveryDate.getTime() > 1) {
            estimatedText.setVisibility(View.VISIBLE);
            estimatedLabel.setVisibility(View.VISIBLE);
            estimatedText.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
        } else {
            estimatedText.setVisibility(View.GONE);
            estimatedLabel.setVisibility(View.GONE);
        }

        billHeader.setText(statusFormatter.getTitle(data));

        // Each branch sets the header icon and both step indicators. Every branch, the default one
        // included, hides the share button.
        if (status.equalsIgnoreCase("Pay-out sent")) {
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
            payoutSentIndicator.setImageResource(R.drawable.ic_status_complete);
        } else if (status.equalsIgnoreCase("Order expired")) {
            // An expired order marks the first step as failed and hides the whole payout step.
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_fail);
            paymentReceivedLabel.setText("Transaction failed");
            payoutSentLabel.setVisibility(View.GONE);
            payoutSentIndicator.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase("Refunded")) {
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_refunded, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
            // Shows the payout views again, since an earlier "Order expired" bind of the same view
            // may have hidden them.
            payoutSentIndicator.setVisibility(View.VISIBLE);
            payoutSentLabel.setVisibility(View.VISIBLE);
            payoutSentIndicator.setImageResource(R.drawable.ic_status_refund);
            payoutSentLabel.setText("Payment Refunded");
        } else {
            // Any other status counts as still in progress: only the first step is marked
            // complete, and the payout indicator keeps its previous image.
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Both labels are set on every call, so the text is the same whichever button ends up
        // visible.
        againButton.setText("Send money again");
        againSecondaryButton.setText("Send money again");

        // The two states are exact opposites. While loading, only the primary repeat button is
        // shown; once loading ends, the favourites row and the secondary button replace it.
        if (isLoading) {
            addToFavoritesContainer.setVisibility(View.GONE);
            againButton.setVisibility(View.VISIBLE);
            againSecondaryButton.setVisibility(View.GONE);
        } else {
            addToFavoritesContainer.setVisibility(View.VISIBLE);
            againButton.setVisibility(View.GONE);
            againSecondaryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewGroup getFooterButtonContainer() {
        // The getters below return the views found at construction; the superclass fills or styles
        // them through these hooks.
        return footerButtons;
    }

    @Override
    public TextView getDisclaimerView() {
        return disclaimerText;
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
        // Returns the same ReceiptView that setDialogCallback uses for reference details and the
        // title.
        return statusFormatter;
    }
}
