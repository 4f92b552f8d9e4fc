/*
 * Shows the detail screen for an entertainment credit purchase, held as an Order, using the dark
 * detail layout. The constructor looks up the widgets and creates an "entertainment" ReceiptView
 * for field binding and the title. It also wires the buttons so each tap is forwarded to every
 * registered PaymentView.PaymentActions listener. setDialogCallback binds reference details, then
 * sets the header icon, progress indicators, timestamp and amount label from the order's display
 * status. showDetail loads the outlet logo into the header image, and setLoading toggles the
 * favorites and repeat buttons.
 */
package com.braletix.coinsapp.transactiondetail.view.entertainment;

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
import app.model.outlet.Outlet;
import app.config.AppUtils;
import app.receipt.ReceiptFactory;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;

import java.util.Date;
import java.util.Iterator;

public class TransactionDetailEntertainmentViewUiImpl extends TransactionDetailViewUiImpl {
    public ImageView logoView;
    public Button shareButton;
    public Button helpButton;
    public TextView billHeaderText;
    public ImageView copyReferenceIcon;
    public ImageView copyClaimingCodeIcon;
    public ImageView copyOrderIcon;
    public ImageView paymentReceivedIndicator;
    public ImageView payoutSentIndicator;
    public TextView payoutSentLabel;
    public RelativeLayout estimateView;
    public TextView estimatedText;
    public TextView estimatedLabel;
    public FrameLayout detailsLink;
    public View paymentDetailsView;
    public LinearLayout addToFavoritesButton;
    public Button againButton;
    public Button againSecondaryButton;
    public Button backToHomeButton;
    public ViewGroup fieldContainer;
    public TextView disclaimerText;
    public ViewGroup footerButtons;

    /**
     * Receipt renderer for the "entertainment" kind. setDialogCallback binds through it, and
     * getLabelFormatter returns this same instance.
     */
    public final ReceiptView detailPresenter;

    public TransactionDetailEntertainmentViewUiImpl(Lifecycle host,
                                                    LayoutInflater inflater,
                                                    ViewGroup container) {
        super(host, inflater, container);

        TextView notesText = findView(R.id.notes);

        logoView = findView(R.id.logo);
        shareButton = findView(R.id.share);
        helpButton = findView(R.id.help);

        billHeaderText = findView(R.id.billHeader);
        copyReferenceIcon = findView(R.id.copyTransactionReference);
        copyClaimingCodeIcon = findView(R.id.copyClaimingCode);
        copyOrderIcon = findView(R.id.copyOrderNumber);
        paymentReceivedIndicator = findView(R.id.paymentReceivedIndicator);
        payoutSentIndicator = findView(R.id.payoutSentIndicator);
        payoutSentLabel = findView(R.id.payoutSentLabel);
        estimateView = findView(R.id.estimateView);
        estimatedText = findView(R.id.estimatedText);
        estimatedLabel = findView(R.id.estimatedLabel);
        detailsLink = findView(R.id.detailsLink);
        paymentDetailsView = findView(R.id.paymentDetailsView);
        addToFavoritesButton = findView(R.id.addToFavorites);
        againButton = findView(R.id.again);
        againSecondaryButton = findView(R.id.againSecondary);
        backToHomeButton = findView(R.id.backToHome);
        fieldContainer = findView(R.id.fieldContainer);
        disclaimerText = findView(R.id.disclaimer);
        footerButtons = findView(R.id.footerButtons);

        this.detailPresenter = ReceiptFactory.createView("entertainment", getContext(), getRootView());

        // Each tap walks getListeners() and casts every entry to PaymentView.PaymentActions, so
        // all registered listeners must implement it. With none registered, a tap does nothing.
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
        // The claiming-code icon forwards dismissDialog to every listener.
        copyClaimingCodeIcon.setOnClickListener(v -> {
            Iterator it = getListeners().iterator();
            while (it.hasNext()) {
                PaymentView.PaymentActions presenter = (PaymentView.PaymentActions) it.next();
                presenter.dismissDialog();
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
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.showToast("entertainment");
                }
            }
        });
        // Both repeat buttons send openDetail. setLoading keeps exactly one of them visible.
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.openDetail();
                }
            }
        });
        againSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    PaymentView.PaymentActions presenter = (PaymentView.PaymentActions)it.next();
                    presenter.openDetail();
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

        // Reveals paymentDetailsView and hides this link itself, then notifies every listener
        // through showWallet once the views have changed.
        detailsLink.setOnClickListener(v -> {
            paymentDetailsView.setVisibility(View.VISIBLE);
            detailsLink.setVisibility(View.GONE);

            Iterator it = getListeners().iterator();
            while (it.hasNext()) {
                PaymentView.PaymentActions menu = (PaymentView.PaymentActions) it.next();
                menu.showWallet();
            }
        });
    }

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

    @Override
    public void setLoading(boolean value) {
        // Labels are rewritten on every call. true shows againButton and hides favorites and the
        // secondary button. false shows favorites plus againSecondaryButton and hides againButton.
        againButton.setText("Buy credits again");
        againSecondaryButton.setText("Buy credits again");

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
        // The item must be an Order, since the cast is not checked.
        Order product = (Order) item;

        // Reference details are bound before the status branch, so the branch's indicator and
        // last-field-label changes are applied after them.
        detailPresenter.bindReferenceDetails(item);

        // The display status must be non-null. It is compared ignoring case against three fixed
        // phrases, and anything else falls into the final processing branch.
        String status = product.getDisplayStatus();

        billHeaderText.setText(detailPresenter.getTitle(item));

        //show status
        if (status.equalsIgnoreCase("Pay-out sent")) {
            shareButton.setVisibility(View.VISIBLE);
            billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_completed, 0, 0, 0);

            estimateView.setVisibility(View.GONE);

            // settledAt is read as decimal seconds since the Unix epoch, and multiplying by 1000
            // gives the milliseconds Date expects; for example "90" becomes 90000 ms. Non-numeric
            // text makes Long.parseLong throw NumberFormatException, which is not caught here. An
            // empty value leaves estimatedText unchanged.
            String settledString = product.getSettledAt();

            if (!TextUtils.isEmpty(settledString)) {
                Date unixDate = new Date(Long.parseLong(settledString) * 1000);
                estimatedLabel.setVisibility(View.GONE);
                estimatedText.setVisibility(View.VISIBLE);

                estimatedText.setText(WalletUtils.formatDateTime(unixDate));
            }
        } else if (status.equalsIgnoreCase("Order expired")) {
            shareButton.setVisibility(View.GONE);
            billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_failed_dark, 0, 0, 0);
            // An expired order marks the payment step failed and hides the payout indicator and
            // label.
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_fail);
            payoutSentLabel.setVisibility(View.GONE);
            payoutSentIndicator.setVisibility(View.GONE);
            payoutSentLabel.setText("Payment Failed");
            // Relabels the last child of fieldContainer, treated as the amount row. That child
            // must exist and contain a fieldLabel view.
            TextView text = (TextView)fieldContainer.getChildAt(fieldContainer.getChildCount()-1).findViewById(R.id.fieldLabel);
            text.setText("Amount (not charged)");
        } else if (status.equalsIgnoreCase("Refunded")) {
            shareButton.setVisibility(View.GONE);
            billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_refunded_dark, 0, 0, 0);
            // A refund marks the payment step complete and shows the payout step with the refund
            // icon and label.
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
            paymentReceivedIndicator.setVisibility(View.VISIBLE);
            payoutSentIndicator.setVisibility(View.VISIBLE);
            payoutSentIndicator.setImageResource(R.drawable.ic_status_refund);
            payoutSentLabel.setText("Payment Refunded");
            payoutSentLabel.setVisibility(View.VISIBLE);
            TextView text = (TextView)fieldContainer.getChildAt(fieldContainer.getChildCount()-1).findViewById(R.id.fieldLabel);
            text.setText("You have been refunded");
        } else {
            shareButton.setVisibility(View.GONE);
            billHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_processing, 0, 0, 0);
            // Only the payment indicator is set here. The payout indicator and label are left as
            // the layout or an earlier bind set them.
            paymentReceivedIndicator.setImageResource(R.drawable.ic_status_complete);
        }
    }

    @Override
    public void showDetail(Outlet item) {
        String logoUrl = item.logoUrl;
        // A null, empty or whitespace-only logoUrl counts as missing.
        if (logoUrl == null || logoUrl.trim().equals("")) {
            AppUtils.applyDefaultLogo(item);
        }

        // Reads item.logoUrl again rather than the local copy, so a value applyDefaultLogo stores
        // on the item is what gets loaded into logoView.
        WalletUtils.getSessionComponent(getContext())
                .load(item.logoUrl)
                .into(logoView);
    }

    @Override
    public int getLayoutResId() {
        // Dark variant of the detail layout, matching the dark status icons chosen in
        // setDialogCallback.
        return R.layout.viewui_transactiondetail_dark;
    }
}
