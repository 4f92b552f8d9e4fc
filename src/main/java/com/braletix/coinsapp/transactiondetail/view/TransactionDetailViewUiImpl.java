/*
 * Shared base for transaction-detail screens that implement PaymentView. Subclasses supply the
 * footer, disclaimer, help button, logo view and a ReceiptView formatter through the abstract
 * getters. This class uses them to bind a HistoryItem, swap in a contextual issues view, show a
 * disclaimer, drive a loading dialog and load the merchant logo.
 */
package com.braletix.coinsapp.transactiondetail.view;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import asia.coins.mobile.R;

import app.account.HistoryItem;
import app.model.outlet.Outlet;
import app.receipt.ReceiptView;
import app.wallet.payment.PaymentView;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import helpcenter.issues.contextual.ContextualIssuesView;

public abstract class TransactionDetailViewUiImpl extends BaseLifecycleAwareObservableViewUi<PaymentView.PaymentActions> implements PaymentView {
    public ProgressDialog progressDialog;
    /**
     * Looked up once in the constructor and handed out by getToolbar.
     */
    public final Toolbar toolbar;

    public abstract ViewGroup getFooterButtonContainer();

    public abstract TextView getDisclaimerView();

    public abstract Button getHelpButton();

    public abstract ImageView getLogoView();

    public abstract ReceiptView getLabelFormatter();

    public TransactionDetailViewUiImpl(Lifecycle owner, LayoutInflater inflater, ViewGroup parent) {
        super(owner, inflater, parent);
        toolbar = findChildView(R.id.toolbar);
    }

    /** The registered PaymentActions listeners (the screen), which the footer buttons call. */
    public java.util.Set<PaymentView.PaymentActions> getPaymentActions() {
        return getListeners();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The item is bound through the subclass formatter with false, and then setDialogCallback
     * runs, so a subclass that overrides it adds its own status handling.
     */
    @Override
    public void setCallback(HistoryItem item) {
        getLabelFormatter().bindDetails(item, false);
        setDialogCallback(item);
    }

    @Override
    public void showTransactionInfo(ContextualIssuesView triggerView) {
        // The help button and footer are hidden so that the contextual issues view, appended at
        // the end of R.id.container, takes their place.
        getHelpButton().setVisibility(View.GONE);
        getFooterButtonContainer().setVisibility(View.GONE);

        LinearLayout container = findChildView(R.id.container);

        container.addView(triggerView);
    }

    @Override
    public void showEmpty() {
        // showError first dismisses any progress dialog still showing, so repeated calls keep a
        // single loading dialog referenced in progressDialog.
        showError();
        progressDialog = ProgressDialog.show(getContext(),
                null,
                getContext().getString(R.string.loading));
    }

    @Override
    public void showError() {
        if ((null != progressDialog) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(final String message) {
        getDisclaimerView().setVisibility(View.VISIBLE);
        getDisclaimerView().setText(message);
    }

    @Override
    public void showDetail(Outlet outlet) {
        // The logo URL prefers outlet.details.logoUrl, then outlet.logoUrl, and stays empty when
        // both are null or empty; outlet itself must not be null.
        String strUrl = "";

        if ((null != outlet.details) && !TextUtils.isEmpty(outlet.details.logoUrl)) {
            strUrl = outlet.details.logoUrl;
        } else if (!TextUtils.isEmpty(outlet.logoUrl)) {
            strUrl = outlet.logoUrl;
        }

        // The image loader caches every form of the image on disk through DiskCacheStrategy.ALL.
        WalletUtils.getSessionComponent(getContext())
                .load(strUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(getLogoView());
    }
}
