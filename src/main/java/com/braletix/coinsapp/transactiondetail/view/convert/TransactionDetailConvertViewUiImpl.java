/*
 * Shows the detail screen for a conversion transaction. It uses the same layout and button wiring
 * as the cash-out screen, but with a "convert" ReceiptView and "Convert again" buttons.
 * setCallback sets the convert logo, binds the item's fields through bindDetails, then runs
 * setDialogCallback. That method hides the estimate row, shows a non-empty note and fills
 * counterparty fields from an external account. It also picks the header icon and share visibility
 * from transactionCode. The constructor leaves the footer in the loading state.
 */
package com.braletix.coinsapp.transactiondetail.view.convert;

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

import androidx.lifecycle.Lifecycle;

import app.account.HistoryItem;
import app.account.Transaction;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;

/**
 * Widget fields filled by findViewById at declaration run after super(...) returns and before the
 * constructor body.
 */
public class TransactionDetailConvertViewUiImpl extends TransactionDetailViewUiImpl {

    // Images
    public ImageView logoImage = findViewById(R.id.logo);
    public Button shareButton = findViewById(R.id.share);
    public Button helpButton = findViewById(R.id.help);
    public TextView disclaimerView;
    public ViewGroup footerButtons;

    public TextView billHeader = findViewById(R.id.billHeader);
    public ImageView copyReferenceButton = findViewById(R.id.copyTransactionReference);
    public ImageView copyOrderButton = findViewById(R.id.copyOrderNumber);

    // Estimate Row
    public RelativeLayout estimateView = findViewById(R.id.estimateView);
    public TextView estimatedText = findViewById(R.id.estimatedText);
    /**
     * Made visible only when the transaction has a non-empty note; this class never hides it.
     */
    public TextView notesText = findViewById(R.id.notes);
    public TextView estimatedLabel = findViewById(R.id.estimatedLabel);

    // Link
    public FrameLayout detailsLink = findViewById(R.id.detailsLink);
    public View paymentDetailsView = findViewById(R.id.paymentDetailsView);
    public LinearLayout addToFavoritesButton = findViewById(R.id.addToFavorites);
    public Button againButton = findViewById(R.id.again);
    public Button againSecondaryButton = findViewById(R.id.againSecondary);
    public Button backToHomeButton = findViewById(R.id.backToHome);

    /**
     * Looked up at declaration; the failed branch of setDialogCallback relabels its last child.
     */
    public ViewGroup fieldContainer = findViewById(R.id.fieldContainer);


    public final ReceiptView formatter;

    public TransactionDetailConvertViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);

        disclaimerView = findViewById(R.id.disclaimer);
        footerButtons = findViewById(R.id.footerButtons);

        // Created once with the "convert" kind and used both to bind the item and to produce the
        // header title.
        this.formatter = ReceiptFactory.createView("convert", getContext(), getRootView());

        //======= SHARE
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handlers forward to every listener from getListeners(): share calls
                // showSettings, help calls openWallet, copy-reference calls showHistory and
                // copy-order calls copyAddress.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.showSettings();
                }
            }
        });

        //======= HELP
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openWallet();
                }
            }
        });

        //======= COPY REFERENCE
        copyReferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        //======= CONVERT AGAIN
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both convert-again buttons call openReceive; setLoading picks which of them is
                // visible.
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openReceive();

                }
            }
        });

        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openReceive();

                }
            }
        });


        //======= BACK TO HOME
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PaymentView.PaymentActions listener : getListeners()) {
                    listener.openCamera();
                }
            }
        });

        //===================== LINK VIEW DETAILS
        detailsLink.setOnClickListener(v -> {
            // Reveals the payment details, hides the link so it is not tapped twice, then notifies
            // showWallet.
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);

            for (PaymentView.PaymentActions listener : getListeners()) {
                listener.showWallet();
            }
        });

        // Starts in the loading state: primary again button shown, favourites and secondary button
        // hidden until setLoading(false).
        setLoading(true);
    }

    @Override
    public void setDialogCallback(HistoryItem item) {
        // Any HistoryItem that is not a Transaction throws ClassCastException here.
        Transaction transaction = (Transaction) item;

        formatter.bindReferenceDetails(item);

        // Conversions never show an estimate: all three estimate views are hidden regardless of
        // status.
        estimateView.setVisibility(View.GONE);
        estimatedLabel.setVisibility(View.GONE);
        estimatedText.setVisibility(View.GONE);

        // TextUtils.isEmpty is true for both null and "", and in that case the note view is left
        // as it was.
        if(!TextUtils.isEmpty(transaction.note)) {
            notesText.setVisibility(View.VISIBLE);
            notesText.setText(transaction.note);
        }

        // transactionCode must be non-null, because status.equalsIgnoreCase dereferences it below.
        String status = transaction.transactionCode;

        // These writes change the Transaction itself after bindReferenceDetails but before
        // getTitle reads it. An outgoing transaction copies requesterName into walletAddress.
        // Otherwise a "facebook" contact type uses senderName as counterparty and any other type
        // uses payerContactInfo. type and payerContactInfoType must be non-null here.
        if (transaction.externalAccount != null) {
            if (transaction.type.equals("outgoing")) {
                transaction.walletAddress = transaction.externalAccount.requesterName;
            } else if (transaction.externalAccount.payerContactInfoType.equals("facebook")) {
                transaction.counterparty = transaction.externalAccount.senderName;
            } else {
                transaction.counterparty = transaction.externalAccount.payerContactInfo;
            }
        }

        CharSequence content = formatter.getTitle(item);
        billHeader.setText(content);

        // Success shows share, but the completed icon only appears when type is "outgoing"; any
        // other type keeps the processing icon.
        if(status.equalsIgnoreCase("success")) {
            shareButton.setVisibility(View.VISIBLE);

            if(transaction.type.equals("outgoing")) {
                billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed,0,0,0);
            } else {
                billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing,0,0,0);
            }
        } else if(status.equalsIgnoreCase("failed")) {
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed,0,0,0);

            // Relabel the last field's amount as not charged
            TextView amountValue = fieldContainer.getChildAt(fieldContainer.getChildCount()-1).findViewById(R.id.fieldLabel);
            amountValue.setText("Amount (not charged)");

        } else {
            // Any other code hides share and shows processing.
            shareButton.setVisibility(View.GONE);
            billHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing,0,0,0);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Labels are reset on every call; true shows only the primary again button, false shows
        // favourites and the secondary button.
        againButton.setText("Convert again");
        againSecondaryButton.setText("Convert again");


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
    public ReceiptView getLabelFormatter() {
        return formatter;
    }

    @Override
    public void setCallback(HistoryItem item) {
        // Full binding path: logo first, then bindDetails with false, then the status handling in
        // setDialogCallback. This order puts bound detail rows in place before the failed branch
        // reads fieldContainer.
        logoImage.setImageResource(R.drawable.icon_convert);

        formatter.bindDetails(item, false);

        setDialogCallback(item);
    }

}
