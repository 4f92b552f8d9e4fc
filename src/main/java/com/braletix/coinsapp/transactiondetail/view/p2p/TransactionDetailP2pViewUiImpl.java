/*
 * Renders the detail screen for a person-to-person transfer. The constructor looks up widgets in
 * the generic transaction detail layout, creates a receipt helper keyed "p2p", and wires each
 * button to call one action on every listener from getPaymentActions. setCallback sets the logo,
 * binds the full details and then calls setDialogCallback. setDialogCallback casts the item to a
 * Transaction and fills the other party from any linked external account. It then sets the header
 * icon, share button and the failed-amount label from the transaction code.
 */
package com.braletix.coinsapp.transactiondetail.view.p2p;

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

public class TransactionDetailP2pViewUiImpl extends TransactionDetailViewUiImpl {
    public ImageView logoView;
    public Button shareButton;
    public Button helpButton;

    public TextView billHeaderView;
    public ImageView copyTransactionReferenceButton;

    public ImageView copyOrderNumberButton;

    public RelativeLayout estimateView;
    public TextView estimatedText;
    public TextView notesView;
    public TextView estimatedLabelView;
    public FrameLayout detailsLinkView;
    public View paymentDetailsView;

    public LinearLayout addToFavoritesView;

    public Button againButton;
    public Button againSecondaryButton;
    public Button backToHomeButton;

    public ViewGroup fieldContainer;
    public TextView disclaimerView;
    public ViewGroup footerButtons;

    /**
     * Created once in the constructor and used by setCallback, setDialogCallback and
     * getLabelFormatter.
     */
    public final ReceiptView detailHelper;

    public TransactionDetailP2pViewUiImpl(Lifecycle viewHost, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        super(viewHost, layoutInflater, viewGroup);
        logoView = findView(R.id.logo);
        shareButton = findView(R.id.share);
        helpButton = findView(R.id.help);

        billHeaderView = findView(R.id.billHeader);
        copyTransactionReferenceButton = findView(R.id.copyTransactionReference);

        copyOrderNumberButton = findView(R.id.copyOrderNumber);

        estimateView = findView(R.id.estimateView);
        estimatedText = findView(R.id.estimatedText);
        notesView = findView(R.id.notes);
        estimatedLabelView = findView(R.id.estimatedLabel);
        detailsLinkView = findView(R.id.detailsLink);
        paymentDetailsView = findView(R.id.paymentDetailsView);

        addToFavoritesView = findView(R.id.addToFavorites);

        againButton = findView(R.id.again);
        againSecondaryButton = findView(R.id.againSecondary);

        backToHomeButton = findView(R.id.backToHome);

        fieldContainer = findView(R.id.fieldContainer);

        disclaimerView = findView(R.id.disclaimer);

        footerButtons = findView(R.id.footerButtons);

        detailHelper = ReceiptFactory.createView("p2p", getContext(), getView());

        // Each click handler loops over the listeners from getPaymentActions and calls one action
        // on each, so with no listeners a click does nothing.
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
                    paymentAction.showToast("p2p");
                }
            }
        });

        // Both repeat buttons call showQrCode; setLoading decides which one is visible.
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.showQrCode();
                }
            }
        });
        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                    paymentAction.showQrCode();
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
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLinkView.setVisibility(View.GONE);

            for (PaymentView.PaymentActions paymentAction : getPaymentActions()) {
                paymentAction.showWallet();
            }
        });
    }

    @Override
    public void setCallback(final HistoryItem data) {
        // The logo is fixed, whatever the direction or status of the transaction.
        logoView.setImageResource(R.drawable.ic_service_cash_out);

        // setDialogCallback runs after bindDetails. In the failed case it edits the last row in
        // fieldContainer, so that row has to be present by then.
        detailHelper.bindDetails(data, false);

        setDialogCallback(data);
    }

    @Override
    public void setDialogCallback(final HistoryItem data) {
        // data must be a Transaction, or this cast throws ClassCastException.
        Transaction transaction = (Transaction) data;

        detailHelper.bindReferenceDetails(data);

        estimateView.setVisibility(View.GONE);
        estimatedLabelView.setVisibility(View.GONE);
        estimatedText.setVisibility(View.GONE);

        // The notes view is shown only for a non-empty note. Nothing here hides it for an empty
        // note, so it keeps whatever visibility it had before.
        if (!TextUtils.isEmpty(transaction.note)) {
            notesView.setVisibility(View.VISIBLE);
            notesView.setText(transaction.note);
        }

        String transactionCode = transaction.transactionCode;

        boolean hasExternalAccount = transaction.externalAccount != null;

        // Fill in the other party from the linked external account
        if (hasExternalAccount) {
            // Type is compared exactly to "outgoing". Outgoing transfers take the requester name
            // as walletAddress. Incoming ones take the sender name for a "facebook" contact and
            // the raw contact info otherwise. These writes change the Transaction object itself
            // after bindReferenceDetails has already run, and before getTitle is called.
            if (transaction.type.equals("outgoing")) {
                transaction.walletAddress = transaction.externalAccount.requesterName;
            } else {
                if (transaction.externalAccount.payerContactInfoType.equals("facebook")) {
                    transaction.counterparty = transaction.externalAccount.senderName;
                } else {
                    transaction.counterparty = transaction.externalAccount.payerContactInfo;
                }
            }
        }

        billHeaderView.setText(detailHelper.getTitle(data));

        // On success the share button is shown. Outgoing transfers get the completed icon, while
        // incoming ones keep the processing icon.
        if (transactionCode.equalsIgnoreCase("success")) {
            shareButton.setVisibility(View.VISIBLE);

            if (transaction.type.equals("outgoing")) {
                billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);
            } else {
                billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
            }
        } else if (transactionCode.equalsIgnoreCase("failed")) {
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed, 0, 0, 0);
            // Relabels the last row of fieldContainer. If the container is empty, getChildAt(-1)
            // returns null. If the row has no R.id.fieldLabel, findViewById returns null. Either
            // case throws NullPointerException.
            TextView labelView = fieldContainer.getChildAt(fieldContainer.getChildCount() - 1).findViewById(R.id.fieldLabel);
            labelView.setText("Amount (not charged)");
        } else {
            // Any other code hides sharing and shows the processing icon.
            shareButton.setVisibility(View.GONE);
            billHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        againButton.setText("Send money again");
        againSecondaryButton.setText("Send money again");

        // Loading shows only the primary repeat button. Not loading shows the favorites row and
        // the secondary button, so exactly one repeat button is visible.
        if (loading) {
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
        // Uses the generic transaction detail layout rather than a screen-specific one.
        return R.layout.viewui_transactiondetail;
    }
}
