/*
 * Renders outlet details, delivery times, transfer instructions and phone status for the cash-in
 * screen. showPayees fills the header from the first outlet and, when exactly two are given,
 * stores their ids in pesonetOutletId and instapayOutletId, shows one tappable container for each
 * and preselects the second; any other count shows a single delivery row. showDeliveryTimes later
 * matches each time by name against those ids, so showPayees has to run first. Choosing an outlet
 * loads its HTML instructions into the WebView and swaps the status card in errorContainer;
 * onResume rebuilds the phone section from the session and forwards taps to the registered
 * presenters.
 */
package com.braletix.coinsapp.services.cashin.view.details.pesonetinstapay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import app.mobile.core.account.AppSession;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;
import delivery.viewmodel.DeliveryTimeView;
import app.config.AppUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;

/**
 * Implementation of {@link DeliveryTimeView}
 */
public class CashInPesonetInstapayViewUiImpl extends BaseLifecycleAwareObservableViewUi<DeliveryTimeView.DeliveryTimePresenter> implements DeliveryTimeView {

    /**
     * Views
     */
    public ImageView outletLogo, outletDeliveryIcon, deliveryIcon1, deliveryIcon2;
    public TextView outletName, phoneNumber, changePhoneButton, outletDeliveryText, deliveryTime1, deliveryTime2, outletsLabel;
    public RelativeLayout phoneNumberContainer;
    public LinearLayout verifyContainer, outletDeliveryContainer, deliveryTimeContainer2, deliveryTimeContainer1;
    public FrameLayout errorContainer;
    public Button verifyButton;
    public WebView webView;

    /**
     * Ids of the two outlets
     */
    public String instapayOutletId;
    public String pesonetOutletId;

    public CashInPesonetInstapayViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);

        // Every child view is looked up once here, after the base constructor has inflated the
        // layout from getLayoutResId.
        outletLogo = (ImageView) findChildView(R.id.outletLogo);
        outletName = (TextView) findChildView(R.id.outletName);
        phoneNumberContainer = (RelativeLayout) findChildView(R.id.phoneNumberContainer);
        phoneNumber = (TextView) findChildView(R.id.phoneNumber);
        verifyContainer = (LinearLayout) findChildView(R.id.verifyContainer);
        verifyButton = (Button) findChildView(R.id.verify);
        changePhoneButton = (TextView) findChildView(R.id.change);
        outletsLabel = (TextView) findChildView(R.id.outletsLabel);
        outletDeliveryContainer = (LinearLayout) findChildView(R.id.outletDeliveryContainer);
        outletDeliveryText = (TextView) findChildView(R.id.outletDelivery);
        outletDeliveryIcon = (ImageView) findChildView(R.id.outletDeliveryIcon);
        deliveryTimeContainer2 = (LinearLayout) findChildView(R.id.deliveryTimeContainer2);
        deliveryTimeContainer1 = (LinearLayout) findChildView(R.id.deliveryTimeContainer1);
        deliveryIcon2 = (ImageView) findChildView(R.id.deliveryIcon2);
        deliveryIcon1 = (ImageView) findChildView(R.id.deliveryIcon1);
        deliveryTime2 = (TextView) findChildView(R.id.deliveryTime2);
        deliveryTime1 = (TextView) findChildView(R.id.deliveryTime1);
        errorContainer = (FrameLayout) findChildView(R.id.errorContainer);
        webView = (WebView) findChildView(R.id.webView);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashin_pesonetinstapay;
    }

    @Override
    public void showPayees(List<Outlet> payees) {
        // A null or empty list leaves the screen untouched.
        if (payees != null && !payees.isEmpty()) {
            // Use the first payee as basis
            final Outlet outlet = payees.get(0);

            // Load up the image
            WalletUtils.getSessionComponent(getContext()).load(outlet.details.logoUrl).into(outletLogo);
            outletName.setText(outlet.details.name);

            // With two outlets, show a selectable delivery time for each
            if (payees.size() == 2) {
                outletsLabel.setText("Select delivery time");
                // The single-outlet delivery row is hidden here because each outlet gets its own
                // container below.
                outletDeliveryContainer.setVisibility(View.GONE);

                for (int i = 0; i < payees.size(); i++) {
                    final Outlet outlet1 = payees.get(i);

                    // Index 0 fills container 1 and index 1 fills container 2; this positional
                    // order also decides which id each later delivery time is matched against.
                    if (i == 0) {
                        pesonetOutletId = outlet1.id ;
                        deliveryTimeContainer1.setVisibility(View.VISIBLE);

                        WalletUtils.getSessionComponent(getContext()).load(outlet1.logoUrl).into(deliveryIcon1);

                        // Same steps as selectOutlet but with container 1 marked selected, since
                        // selectOutlet always selects container 2.
                        deliveryTimeContainer1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics tracker = Analytics.with(getContext());
                                Properties params = new Properties();
                                params.put("payment_outlet_id", outlet1.id);
                                tracker.track("Pesonet/Instapay - Cash In through Pesonet/Instapay", params, null);

                                deliveryTimeContainer2.setSelected(false);
                                deliveryTimeContainer1.setSelected(true);

                                webView.loadDataWithBaseURL("", outlet1.instructions, "text/html", "UTF-8", "");
                                showOutletStatus(outlet1);
                            }
                        });
                    } else if (i == 1) {
                        instapayOutletId = outlet1.id;

                        deliveryTimeContainer2.setVisibility(View.VISIBLE);

                        WalletUtils.getSessionComponent(getContext()).load(outlet1.logoUrl).into(deliveryIcon2);

                        deliveryTimeContainer2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Select the second delivery time
                                selectOutlet(outlet1);
                            }
                        });

                        // Preselects the second outlet, so with two outlets its instructions and
                        // status show before any tap.
                        selectOutlet(outlet1);
                    }
                }
            } else {
                // Only show for one outlet
                outletsLabel.setText("Delivery Time");
                // One outlet, or more than two: only the first outlet is shown, with its
                // instructions and status loaded at once since there is nothing to choose.
                WalletUtils.getSessionComponent(getContext()).load(outlet.logoUrl).into(outletDeliveryIcon);
                deliveryTimeContainer2.setVisibility(View.GONE);
                deliveryTimeContainer1.setVisibility(View.GONE);
                outletDeliveryContainer.setVisibility(View.VISIBLE);

                webView.loadDataWithBaseURL("", outlet.instructions, "text/html", "UTF-8", "");
                showOutletStatus(outlet);
            }
        }
    }

    /**
     * Only one status card shows at a time, and a disclaimer wins over a disabled notice; with
     * neither, the card is removed and the container hidden.
     */
    public final void showOutletStatus(Outlet outlet) {
        if (outlet.hasDisclaimer()) {
            showWarning(outlet.disclaimerNotice, errorContainer);
        } else if (outlet.hasDisabledNotice()) {
            showError(outlet.disabledNotice, errorContainer);
        } else {
            hideError(errorContainer);
        }
    }

    /**
     * Logs the choice to Segment with the outlet id, marks container 2 selected and container 1
     * not, then loads that outlet's instructions and status.
     */
    public final void selectOutlet(Outlet outlet) {
        Analytics tracker = Analytics.with(getContext());
        Properties params = new Properties();
        params.put("payment_outlet_id", outlet.id);
        tracker.track("Pesonet/Instapay - Cash In through Pesonet/Instapay", params, null);

        deliveryTimeContainer2.setSelected(true);
        deliveryTimeContainer1.setSelected(false);

        // Instructions are outlet-supplied HTML loaded as a string with an empty base URL.
        webView.loadDataWithBaseURL("", outlet.instructions, "text/html", "UTF-8", "");
        showOutletStatus(outlet);
    }

    @Override
    public void showDeliveryTimes(List<DatedValue> deliveryTimes) {
        // A null or empty list changes nothing.
        if (deliveryTimes != null && !deliveryTimes.isEmpty()) {
            // With two times each is placed by matching its name, ignoring case, to a stored
            // outlet id; a name matching neither id is dropped, and if the ids were never set no
            // row is filled.
            if (deliveryTimes.size() == 2) {
                for (int i = 0 ; i <  deliveryTimes.size(); i++) {
                    DatedValue currVal = deliveryTimes.get(i);

                    // If showPayees saw only one outlet, pesonetOutletId is null and
                    // equalsIgnoreCase(null) returns false, so this branch cannot match.
                    if (currVal.name.equalsIgnoreCase(pesonetOutletId)) {
                        // show as first
                        deliveryTime1.setText(formatAmount(currVal));
                    }

                    else if (currVal.name.equalsIgnoreCase(instapayOutletId)) {
                        // Show as the second
                        deliveryTime2.setText(formatAmount(currVal));
                    }
                }
            } else {
                // Only have one delivery time
                outletDeliveryText.setText(formatAmount(deliveryTimes.get(0)));
            }
        }
    }

    @Override
    public void onResume() {
        // Displaying Phone Number
        if (AppSession.getInstance().getPhone(getContext()) == null || AppSession.getInstance().getPhone(getContext()).equals("")) {
            phoneNumberContainer.setVisibility(View.GONE);
            // Each branch sets both containers' visibility, so the section follows the phone state
            // even when it changes between resumes.
            verifyContainer.setVisibility(View.VISIBLE);

            // Show verification button/screen
            verifyButton.setVisibility(View.VISIBLE);
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.with(getContext()).track("Pesonet/Instapay - Link Phone Number", null, null);
                    if (hasListeners()) {
                        // Every registered presenter is told, so with the activity as listener the
                        // phone update screen opens.
                        for (DeliveryTimeView.DeliveryTimePresenter listener : getListeners()) {
                            listener.openUpdatePhone();
                        }
                    }
                }
            });

        } else {
            phoneNumberContainer.setVisibility(View.VISIBLE);
            String phone = AppSession.getInstance().getPhone(getContext());
            // To display, remove spaces and the plus sign.
            phone = phone.trim().replace("+", "").replaceAll("\\s", "");

            phoneNumber.setText(phone);
            verifyContainer.setVisibility(View.GONE);

            // Set up button
            changePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.with(getContext()).track("Pesonet/Instapay - Change Phone Number", null, null);
                    if (hasListeners()) {
                        for (DeliveryTimeView.DeliveryTimePresenter listener : getListeners()) {
                            // Each presenter shows its own change-phone dialog.
                            listener.showChangePhoneDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes the container visible, removes any previous popup so a status change replaces the
     * card, then inflates the warning card into parent.
     */
    public void showWarning(CharSequence message, ViewGroup parent) {
        errorContainer.setVisibility(View.VISIBLE);
        View popup = findChildView(R.id.popupContainer);
        if (popup != null) {
            parent.removeView(popup);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.card_warning_anywhere, parent);
        // Because inflate attaches to parent, the returned view is parent itself, so this lookup
        // searches the whole container for the message text.
        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);
    }

    /**
     * Formats the value for display
     *
     * @param value The value to format
     *
     * @return The Formatted Value
     */
    public final String formatAmount(DatedValue value) {
        // Despite the name, the text comes from the value's expiresAt formatted as a delivery time
        // and then passed through display formatting.
        String delivery = AppUtils.formatDeliveryTime(getContext(), value.expiresAt);
        return AppUtils.formatDisplayText(delivery);
    }

    /**
     * Same steps as showWarning but inflates the error card layout.
     */
    public void showError(CharSequence message, ViewGroup parent) {
        errorContainer.setVisibility(View.VISIBLE);

        View popup = findChildView(R.id.popupContainer);
        if (popup != null) {
            parent.removeView(popup);
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.card_error_anywhere, parent);
        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);
    }

    /**
     * Removes the popup before hiding the container, so the next card is inflated into an empty
     * container.
     */
    public void hideError(ViewGroup parent) {
        View popup = findChildView(R.id.popupContainer);
        if (popup != null) {
            parent.removeView(popup);
        }
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * @return always false for this view
     */
    @Override
    public boolean hasDeliveryTimes() {
        return false;
    }
}
