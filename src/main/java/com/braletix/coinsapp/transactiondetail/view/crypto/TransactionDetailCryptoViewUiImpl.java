/*
 * Shows the detail screen for a crypto transaction. The constructor looks up the layout's widgets
 * and creates a "crypto" ReceiptView that binds receipt fields and the title. It also wires the
 * buttons so each tap is forwarded to every registered PaymentView.PaymentActions listener.
 * setCallback is the entry point for a transaction: it picks the currency logo, asks the
 * ReceiptView to bind details, then calls setDialogCallback, which decides the external-reference
 * card, notes, counterparty fields and status header. setLoading separately toggles the favorites
 * and repeat buttons, and both binding methods cast the item to Transaction without checking.
 */
package com.braletix.coinsapp.transactiondetail.view.crypto;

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

import androidx.cardview.widget.CardView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailViewUiImpl;

import androidx.lifecycle.Lifecycle;

import app.account.HistoryItem;
import app.account.Transaction;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;

import java.util.Iterator;

public class TransactionDetailCryptoViewUiImpl extends TransactionDetailViewUiImpl {
    public ImageView logoView;
    public Button shareButton;
    public Button helpButton;
    public TextView billHeaderText;
    public ImageView copyReferenceIcon;
    public ImageView copyOrderIcon;
    public RelativeLayout estimateView;
    public TextView estimatedText;
    public TextView notesText;
    public TextView estimatedLabel;
    public FrameLayout detailsLink;
    public CardView showMoreContainer;
    public CardView externalReferenceContainer;
    public TextView showExternalReferenceLink;
    public LinearLayout showHashHelpLink;
    public View paymentDetailsView;
    public LinearLayout addToFavoritesButton;
    public Button againButton;
    public Button againSecondaryButton;
    public Button backToHomeButton;
    public ViewGroup fieldContainer;
    public TextView disclaimerText;
    public ViewGroup footerButtons;

    public CardView cryptoCashAddrContainer;
    public TextView cryptoCashAddrText;

    /**
     * Receipt renderer created once per screen for the "crypto" kind. setCallback and
     * setDialogCallback hand field binding and the header title to it, and getLabelFormatter
     * returns this same instance.
     */
    public final ReceiptView detailPresenter;

    public TransactionDetailCryptoViewUiImpl(Lifecycle host,
                                             LayoutInflater inflater,
                                             ViewGroup container) {
        super(host, inflater, container);

        logoView = findView(R.id.logo);
        shareButton = findView(R.id.share);
        helpButton = findView(R.id.help);

        billHeaderText = findView(R.id.billHeader);
        copyReferenceIcon = findView(R.id.copyTransactionReference);
        copyOrderIcon = findView(R.id.copyOrderNumber);
        estimateView = findView(R.id.estimateView);
        estimatedText = findView(R.id.estimatedText);
        notesText = findView(R.id.notes);
        estimatedLabel = findView(R.id.estimatedLabel);
        detailsLink = findView(R.id.detailsLink);
        showMoreContainer = findView(R.id.showMoreContainer);
        externalReferenceContainer = findView(R.id.cryptoExternalReferenceContainer);
        showExternalReferenceLink = findView(R.id.showExternalReferenceLink);
        showHashHelpLink = findView(R.id.showHashHelpLink);
        paymentDetailsView = findView(R.id.paymentDetailsView);
        addToFavoritesButton = findView(R.id.addToFavorites);
        againButton = findView(R.id.again);
        againSecondaryButton = findView(R.id.againSecondary);
        backToHomeButton = findView(R.id.backToHome);
        fieldContainer = findView(R.id.fieldContainer);
        disclaimerText = findView(R.id.disclaimer);
        footerButtons = findView(R.id.footerButtons);
        cryptoCashAddrContainer = findView(R.id.crypto_cash_addr_container);
        cryptoCashAddrText = findView(R.id.crypto_cash_addr);

        // Built from the same root view the widgets above were found in.
        this.detailPresenter = ReceiptFactory.createView("crypto", getContext(), getRootView());

        // Every tap handler below follows one pattern: it walks getListeners() and casts each
        // entry to PaymentView.PaymentActions, so every registered listener must implement that
        // interface. With no listeners registered, a tap does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.showSettings();
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.openWallet();
                }
            }
        });
        copyReferenceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.showHistory();
                }
            }
        });
        copyOrderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.copyAddress();
                }
            }
        });
        // The cash-address text is itself clickable and forwards refreshData. setCallback only
        // makes its card visible for BCH.
        cryptoCashAddrText.setOnClickListener(v -> {
            Iterator it = getListeners().iterator();
            while (it.hasNext()) {
                PaymentView.PaymentActions presenter = (PaymentView.PaymentActions) it.next();
                presenter.refreshData();
            }
        });
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.showToast("crypto");
                }
            }
        });
        // Both repeat buttons send the same openBrowser action. setLoading keeps exactly one of
        // them visible, so only their placement differs.
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.openBrowser();
                }
            }
        });
        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.openBrowser();
                }
            }
        });
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.openCamera();
                }
            }
        });
        // Expands the details locally, without notifying any listener: it reveals
        // paymentDetailsView and hides the showMoreContainer card.
        detailsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentDetailsView.setVisibility(View.VISIBLE);
                showMoreContainer.setVisibility(View.GONE);
            }
        });
        // setDialogCallback decides which of this link and the external-reference link is visible,
        // based on whether tx.provider is set.
        showHashHelpLink.setOnClickListener(v -> {
            Iterator it = getListeners().iterator();
            while (it.hasNext()) {
                PaymentView.PaymentActions menu = (PaymentView.PaymentActions) it.next();
                menu.showFavorites();
            }
        });

        showExternalReferenceLink.setOnClickListener(v -> {
            Iterator it = getListeners().iterator();
            while (it.hasNext()) {
                PaymentView.PaymentActions menu = (PaymentView.PaymentActions) it.next();
                menu.openShare();
            }
        });


    }

    /**
     * These overrides expose this screen's footer, disclaimer, help button, logo and ReceiptView
     * through the supertype's accessors.
     */
    @Override
    public ViewGroup getFooterButtonContainer() {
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
        return logoView;
    }

    @Override
    public ReceiptView getLabelFormatter() {
        return detailPresenter;
    }

    // Whether an incoming transaction shows the external reference card
    public boolean isIncomingResendable(Transaction tx) {
        // Returns true for an "incoming" transaction as soon as one of three checks passes, tried
        // in order with early return. Any other type returns false. The string comparisons are
        // exact and case-sensitive. Example: currency "ETH" with paymentCode "abc" passes the
        // second check, and currency "BTC" with incomingFlag false and referenceCode "bitcoin"
        // passes the third.
        if (tx.type != null && tx.type.equals("incoming")) {

            if (tx.isPreissuedNoName()) {
                return true;
            }

            // USDC is grouped with BCH, XRP and ETH here, so for incoming transactions all four
            // need a non-empty paymentCode.
            if (tx.currency != null && (tx.currency.equals("BCH") || tx.currency.equals("XRP") || tx.currency.equals("ETH") || tx.currency.equals("USDC"))
                    && !TextUtils.isEmpty(tx.paymentCode)) {
                return true;
            }

            if (!tx.incomingFlag && tx.referenceCode != null &&
                    (tx.referenceCode.equals("bitcoin") || tx.referenceCode.equals("ethereum"))) {
                return true;
            }
        }

        return false;
    }

    // Whether an outgoing transaction shows the external reference card
    public boolean isOutgoingResendable(Transaction tx) {
        // Same shape as the incoming rule, but for "outgoing" transactions: it uses
        // isPreissuedFlagged, confirmationCode and senderAccount instead.
        if (tx.type != null && tx.type.equals("outgoing")) {
            if (tx.isPreissuedFlagged()) {
                return true;
            }

            // Unlike the incoming rule, BCH, XRP and ETH qualify on currency alone, and only USDC
            // also needs a non-empty confirmationCode. Example: an outgoing "XRP" with no codes
            // returns true, while an outgoing "USDC" with an empty confirmationCode falls through
            // to the senderAccount check.
            if ((tx.currency != null && (tx.currency.equals("BCH") || tx.currency.equals("XRP") || tx.currency.equals("ETH"))) ||
                    ((tx.currency.equals("USDC") && !TextUtils.isEmpty(tx.confirmationCode)))) {
                return true;
            }

            if (!tx.incomingFlag && tx.senderAccount != null &&
                    (tx.senderAccount.equals("bitcoin") || tx.senderAccount.equals("ethereum"))) {
                return true;
            }

        }

        return false;
    }

    @Override
    public void setCallback(HistoryItem item) {
        Transaction tx = (Transaction) item;

        // Fallback icon for any currency the switch does not match. A String switch requires
        // tx.currency to be non-null.
        int iconResource = R.drawable.ic_service_cash_out;

        switch (tx.currency) {
            case "BTC":
                iconResource = R.drawable.icon_bitcoin_wallet;
                break;
            case "ETH":
                iconResource = R.drawable.ic_wallet_eth;
                break;
            case "XRP":
                iconResource = R.drawable.ic_wallet_xrp;
                break;
            case "BCH":
                iconResource = R.drawable.ic_wallet_bch;
                // For BCH, counterpartyName is shown in the cash-address card. When it is empty,
                // the card's visibility is not touched, so it keeps whatever the layout or an
                // earlier bind set.
                String cashAddr = tx.counterpartyName;
                if (!TextUtils.isEmpty(cashAddr)) {
                    cryptoCashAddrContainer.setVisibility(View.VISIBLE);
                    cryptoCashAddrText.setText(cashAddr);
                }
                break;
            case "USDC":
                iconResource = R.drawable.ic_crypto_usdc;
                break;
        }

        logoView.setImageResource(iconResource);

        // Receipt details are bound first, with false as the second argument. setDialogCallback
        // runs last, so the status, reference and note handling is applied after them.
        detailPresenter.bindDetails(item, false);

        setDialogCallback(item);
    }

    @Override
    public void setLoading(boolean value) {
        // Labels are rewritten on every call. true shows againButton and hides favorites and the
        // secondary button. false shows favorites plus againSecondaryButton and hides againButton.
        againButton.setText("Send money again");
        againSecondaryButton.setText("Send money again");

        if (value) {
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
    public void setDialogCallback(HistoryItem item) {
        Transaction tx = (Transaction) item;

        // Either direction qualifies. Both checks test tx.type first, so a type other than
        // "incoming" or "outgoing" hides the card.
        boolean productResendable = isIncomingResendable(tx) || isOutgoingResendable(tx);

        externalReferenceContainer.setVisibility(productResendable ? View.VISIBLE : View.GONE);
        if (productResendable) {
            // A non-empty provider shows the external-reference link and hides the hash-help link;
            // otherwise the reverse. When the card is hidden, both links keep their previous
            // visibility.
            boolean withProvider  = !TextUtils.isEmpty(tx.provider);
            showHashHelpLink.setVisibility(withProvider ? View.GONE : View.VISIBLE);
            showExternalReferenceLink.setVisibility(withProvider ? View.VISIBLE : View.GONE);
        }

        detailPresenter.bindReferenceDetails(item);

        // The estimate block is always hidden on the crypto screen.
        estimateView.setVisibility(View.GONE);
        estimatedLabel.setVisibility(View.GONE);
        estimatedText.setVisibility(View.GONE);

        // Notes are only ever made visible here. An empty or null note leaves notesText as it was.
        if (!TextUtils.isEmpty(tx.note)) {
            notesText.setVisibility(View.VISIBLE);
            notesText.setText(tx.note);
        }

        String status = tx.transactionCode;

        boolean withExternal = (tx.externalAccount != null);
        // Copy the linked external account's identifier onto the transaction
        if (withExternal) {
            // This changes the Transaction object passed in. It runs after bindReferenceDetails
            // and before getTitle, so of the two only getTitle is called with the overwritten
            // walletAddress or counterparty. It requires tx.type to be non-null.
            if (tx.type.equals("outgoing")) {
                tx.walletAddress = tx.externalAccount.requesterName;
            } else {
                // externalAccount.payerContactInfoType must be non-null.
                if (tx.externalAccount.payerContactInfoType.equals("facebook")) {
                    // A "facebook" contact type uses the sender's name as the counterparty. Any
                    // other type uses payerContactInfo as it is.
                    tx.counterparty = tx.externalAccount.senderName;
                } else {
                    tx.counterparty = tx.externalAccount.payerContactInfo;
                }
            }
        }

        billHeaderText.setText(detailPresenter.getTitle(item));

        // status comes from tx.transactionCode, must be non-null, and is compared ignoring case,
        // so "SUCCESS" matches too.
        if (status.equalsIgnoreCase("success")) {
            shareButton.setVisibility(View.VISIBLE);
            // A successful outgoing transaction gets the completed icon, but a successful incoming
            // one still shows the processing icon.
            if (tx.type.equals("outgoing")) {
                billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);
            } else {
                billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
            }
        } else if (status.equalsIgnoreCase("failed")) {
            shareButton.setVisibility(View.GONE);
            billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed, 0, 0, 0);
            // Relabels the last child of fieldContainer, treated as the amount row. That child
            // must exist and contain a view with id fieldLabel.
            TextView text = (TextView)fieldContainer.getChildAt(fieldContainer.getChildCount()-1).findViewById(R.id.fieldLabel);
            text.setText("Amount (not charged)");
        } else {
            // Any status other than success or failed hides sharing and shows the processing icon.
            shareButton.setVisibility(View.GONE);
            billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_transactiondetail;
    }
}
