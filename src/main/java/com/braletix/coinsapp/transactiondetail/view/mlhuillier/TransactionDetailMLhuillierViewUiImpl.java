/*
 * Renders the detail screen for a money transfer order. The constructor looks up the widgets in
 * the layout from getLayoutResId, builds a receipt helper keyed "mlhuillier", and wires each
 * button to call one action on every listener from getPaymentActions. setDialogCallback casts the
 * history item to an Order and uses its display status to drive the tracking number, amount,
 * estimate and status widgets. Widgets it hides or relabels keep that state on later binds unless
 * a branch resets them. setLoading decides which repeat button and favorites row are shown, and
 * the getters hand the footer, disclaimer, help button, logo and receipt helper to the base class.
 */
package com.braletix.coinsapp.transactiondetail.view.mlhuillier;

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

import app.mobile.core.account.AppSession;
import app.account.HistoryItem;
import app.account.Order;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;
import app.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class TransactionDetailMLhuillierViewUiImpl extends TransactionDetailViewUiImpl {
    public ImageView logoView;
    public Button shareButton;
    public Button helpButton;

    public TextView billHeaderView;
    public ImageView copyTransactionReferenceButton;

    public ImageView copyOrderNumberButton;

    public TextView shareSmsView;
    public TextView shareAnyView;
    public TextView copyView;

    public LinearLayout trackingNumberContainer;
    public TextView trackingNumberView;

    public TextView amountView;
    public TextView senderView;

    public ImageView paymentReceivedIndicator;
    public TextView paymentReceivedLabel;

    public ImageView payoutSentIndicator;
    public TextView payoutSentLabel;

    public RelativeLayout estimateView;
    public TextView estimatedTextView;
    public TextView estimatedLabelView;
    public FrameLayout detailsLinkView;
    public View paymentDetailsView;

    public LinearLayout addToFavoritesView;

    public Button againButton;
    public Button againSecondaryButton;
    public Button backToHomeButton;

    public ViewGroup footerButtons;
    public TextView disclaimerView;

    /**
     * Built once in the constructor and shared. setDialogCallback uses it for the reference rows
     * and the header title, and getLabelFormatter returns it to the base class.
     */
    public final ReceiptView detailHelper;

    public TransactionDetailMLhuillierViewUiImpl(Lifecycle viewHost, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        super(viewHost, layoutInflater, viewGroup);
        logoView = findView(R.id.logo);
        shareButton = findView(R.id.share);
        helpButton = findView(R.id.help);

        billHeaderView = findView(R.id.billHeader);
        copyTransactionReferenceButton = findView(R.id.copyTransactionReference);

        copyOrderNumberButton = findView(R.id.copyOrderNumber);

        final ViewGroup fieldContainer = findView(R.id.fieldContainer);

        shareSmsView = findView(R.id.shareSms);
        shareAnyView = findView(R.id.shareAny);
        copyView = findView(R.id.copy);

        trackingNumberContainer = findView(R.id.trackingNumberContainer);
        trackingNumberView = findView(R.id.trackingNumber);

        amountView = findView(R.id.amount);
        senderView = findView(R.id.sender);

        paymentReceivedIndicator = findView(R.id.paymentReceivedIndicator);
        paymentReceivedLabel = findView(R.id.paymentReceivedLabel);

        payoutSentIndicator = findView(R.id.payoutSentIndicator);
        payoutSentLabel = findView(R.id.payoutSentLabel);

        estimateView = findView(R.id.estimateView);
        estimatedTextView = findView(R.id.estimatedText);
        estimatedLabelView = findView(R.id.estimatedLabel);
        detailsLinkView = findView(R.id.detailsLink);
        paymentDetailsView = findView(R.id.paymentDetailsView);

        addToFavoritesView = findView(R.id.addToFavorites);

        againButton = findView(R.id.again);
        againSecondaryButton = findView(R.id.againSecondary);

        backToHomeButton = findView(R.id.backToHome);

        footerButtons = findView(R.id.footerButtons);
        disclaimerView = findView(R.id.disclaimer);

        // Runs after the super constructor and after the widget lookups, so getContext() and
        // getView() are ready for the helper to use.
        detailHelper = ReceiptFactory.createView("mlhuillier", getContext(), getView());

        // Every click handler here has the same shape: it loops over the listeners from
        // getPaymentActions and calls one action on each. With no listeners registered a click
        // does nothing, and with several listeners each one gets the call.
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.copyDetails();
                }
            }
        });

        shareSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.shareSms();
                }
            }
        });

        shareAnyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.shareAny();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.showSettings();
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.openWallet();
                }
            }
        });

        copyTransactionReferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.showHistory();
                }
            }
        });

        copyOrderNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.copyAddress();
                }
            }
        });

        addToFavoritesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.showToast("mlhuillier");
                }
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.clearInput();
                }
            }
        });
        // Calls the same clearInput as againButton; setLoading shows only one of the two buttons
        // at a time.
        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.clearInput();
                }
            }
        });
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.openCamera();
                }
            }
        });

        // Expands the payment details in place of the link
        detailsLinkView.setOnClickListener(view -> {
            // Once the link is GONE it can't be tapped again, so showWallet reaches listeners once
            // per expansion.
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLinkView.setVisibility(View.GONE);

            for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                paymentAction.showWallet();
            }
        });

        // Default step captions are set at construction. setDialogCallback overwrites
        // paymentReceivedLabel for expired orders and payoutSentLabel for refunded ones, and no
        // branch sets these defaults back on a later bind.
        paymentReceivedLabel.setText(getContext().getString(R.string.ready_pickup));
        payoutSentLabel.setText(getContext().getString(R.string.cashout_claimed));
    }


    @Override
    public void setDialogCallback(final HistoryItem data) {
        // Unchecked cast: a HistoryItem that is not an Order throws ClassCastException here.
        Order order = (Order) data;

        detailHelper.bindReferenceDetails(data);

        String displayStatus = order.getDisplayStatus();

        final String trackingNumber = order.getSettlementReference();

        // The tracking block appears only for a non-empty settlement reference whose status
        // matches "Processing" or "Waiting for your payment", ignoring case. In that block the
        // regex splits the reference into groups of four, so "ABCDEFGHIJ" becomes "ABCD EFGH IJ"
        // and an eight-character reference ends with a trailing space. For any other status the
        // container is hidden, and the sender and amount views keep their old text.
        if (trackingNumber != null && !TextUtils.isEmpty(trackingNumber) && (displayStatus.equalsIgnoreCase("Processing") ||
                displayStatus.equalsIgnoreCase("Waiting for your payment"))) {
            // Split the tracking number into groups of four characters
            String formattedTrackingNumber = trackingNumber.replaceAll("(.{4})", "$1 ");

            // The sender name comes from the signed-in session, not from the order, joined as
            // first name, a space, then last name.
            senderView.setText(String.format("%s %s", AppSession.getInstance().getFirstName(getContext()), AppSession.getInstance().getLastName(getContext())));

            trackingNumberContainer.setVisibility(View.VISIBLE);
            trackingNumberView.setText(formattedTrackingNumber);

            // Groups thousands by three and shows at most two decimals; the # digits drop trailing
            // zeros.
            DecimalFormat formatter = new DecimalFormat("#,###,###.##");

            String currency = order.currency;

            // Rounds half-up to two places before formatting. A net of 1234567.455 becomes
            // 1234567.46 and prints "1,234,567.46", while 1500.50 prints "1,500.5".
            String total = formatter.format(new BigDecimal(order.currencyNet).setScale(2, RoundingMode.HALF_UP));

            // For PHP, the peso sign U+20B1 is passed to StringUtil.join ahead of the number. Any
            // other currency code is passed after the number with a space between.
            if (currency.equalsIgnoreCase("php")) {
                total = StringUtil.join("\u20b1", total);
            } else {
                total = StringUtil.join(total, " ", currency);
            }

            amountView.setText(total);
        } else {
            trackingNumberContainer.setVisibility(View.GONE);
        }

        // Terminal statuses are matched exactly and case-sensitively. Their "estimated" label is
        // hidden, but a valid date is still shown as plain text.
        if (displayStatus != null && (
                displayStatus.equals("Pay-out sent") ||
                        displayStatus.equals("Refunded") ||
                        displayStatus.equals("Order expired"))) {
            estimatedLabelView.setVisibility(View.GONE);

            // A date counts as set only when it is non-null and later than 1 ms past the epoch, so
            // a zero timestamp is treated as missing.
            if (order.estimatedDeliveryDate != null && order.estimatedDeliveryDate.getTime() > 1) {
                // Only the text is set here, not visibility. If an earlier bind hid
                // estimatedTextView, it stays hidden despite the new text.
                estimatedTextView.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedTextView.setVisibility(View.GONE);
            }
        } else {
            // For non-terminal statuses, the label and the text are shown together or hidden
            // together.
            if (order.estimatedDeliveryDate != null && order.estimatedDeliveryDate.getTime() > 1) {
                estimatedTextView.setVisibility(View.VISIBLE);
                estimatedLabelView.setVisibility(View.VISIBLE);
                estimatedTextView.setText(WalletUtils.formatDateTime(order.estimatedDeliveryDate));
            } else {
                estimatedTextView.setVisibility(View.GONE);
                estimatedLabelView.setVisibility(View.GONE);
            }
        }

        billHeaderView.setText(detailHelper.getTitle(data));

        // This chain ignores case, unlike the exact match above. So "PAY-OUT SENT" takes this
        // branch but not the terminal estimate branch. The share button is hidden in all four
        // branches.
        if (displayStatus.equalsIgnoreCase("Pay-out sent")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);
            // Only the pay-out sent branch hides the whole estimate row.
            estimateView.setVisibility(View.GONE);
        } else if (displayStatus.equalsIgnoreCase("Order expired")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed, 0, 0, 0);
            // An expired order turns the first step into a failure and hides the second step
            // entirely.
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_fail);
            paymentReceivedLabel.setText("Transaction failed");
            payoutSentLabel.setVisibility(View.GONE);
            payoutSentIndicator.setVisibility(View.GONE);
        } else if (displayStatus.equalsIgnoreCase("Refunded")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_refunded, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
            // The indicator and label are made visible again because an earlier expired binding
            // may have hidden them.
            payoutSentIndicator.setVisibility(View.VISIBLE);
            payoutSentLabel.setVisibility(View.VISIBLE);
            payoutSentIndicator.setImageResource(R.drawable.ic_status_refund);
            payoutSentLabel.setText("Payment Refunded");
        } else {
            // Any other status, including "Processing", gets the processing icon and marks only
            // the first step complete.
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Both buttons get the same caption on every call, whichever one ends up visible.
        againButton.setText("Send money again");
        againSecondaryButton.setText("Send money again");

        // Loading shows only the primary repeat button. Not loading shows the favorites row plus
        // the secondary repeat button. Either way, exactly one of the two repeat buttons is
        // visible after each call.
        if (loading == true) {
            addToFavoritesView.setVisibility(View.GONE);
            againButton.setVisibility(View.VISIBLE);
            againSecondaryButton.setVisibility(View.GONE);
        } else {
            addToFavoritesView.setVisibility(View.VISIBLE);
            againButton.setVisibility(View.GONE);
            againSecondaryButton.setVisibility(View.VISIBLE);
        }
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
        return logoView;
    }

    @Override
    public ReceiptView getLabelFormatter() {
        return detailHelper;
    }

    @Override
    public int getLayoutResId() {
        // This screen has its own layout, unlike the p2p view, which uses the generic transaction
        // detail layout.
        return R.layout.viewui_transactiondetail_mlhuillier;
    }
}
