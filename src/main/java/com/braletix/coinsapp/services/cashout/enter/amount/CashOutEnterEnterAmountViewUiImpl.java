/*
 * Drives the cash-out enter-amount screen. It binds an outlet group's name, logo, currency and
 * optional denomination spinner, builds one selectable row per outlet with its estimate and fee,
 * and shows wallet balances and the deduction line. Taps on the balances, Next, verify, the wallet
 * toggle, amount edits and row selection are forwarded to every registered Listener. After
 * showAmountError or showError disable Next, it is enabled again only through canSubmit, which
 * needs outletLoaded, verifyHidden and errorFree all true. showAmounts updates only the rows that
 * bindDeliveryTimes built, finding each one by its outlet-id tag.
 */
package com.braletix.coinsapp.services.cashout.enter.amount;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.views.viewtools.WalletBalanceTextView;
import com.google.android.material.snackbar.Snackbar;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import wallet.util.WalletUtils;

import androidx.lifecycle.Lifecycle;

import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.cashout.enteramount.CashoutAmountSpinnerListener;
import app.cashout.enteramount.CashoutDetails;
import app.cashout.enteramount.CashoutEnterAmountView;
import app.cashout.outlets.OutletGroup;
import app.cashout.outlets.ItemDateComparator;
import app.cashout.sources.CategoryIconMapper;
import app.config.AppUtils;
import app.feed.DenominationAdapter;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CashOutEnterEnterAmountViewUiImpl
        extends BaseLifecycleAwareObservableViewUi<CashoutEnterAmountView.Listener>
        implements CashoutEnterAmountView {

    /**
     * Cleared by showAmountError and set again by clearInput; it is one of the three flags that
     * canSubmit requires.
     */
    public boolean errorFree;

    public boolean hasDenomOptions;
    /**
     * Holds the last value passed to setEditable; showKeyboard and clearPopup read it, so closing
     * a popup never enables an input that was disabled.
     */
    public boolean amountEnabled;
    public TextView amountError;
    public View amountField;
    public LinearLayout amountContainer;
    public EditText amountInput;
    public TextView amountLabel;
    public Button nextButton;
    public TextView outletName;
    public TextView outletCategory;
    public Spinner denomSpinner;
    /**
     * Stays null until showDetails finds denominations; while it is set, showKeyboard does nothing
     * and isEditable can return true.
     */
    public DenominationAdapter denomAdapter;
    public WalletBalanceTextView walletBalance;
    public TextView deliveryLabel;
    public ImageView outletLogo;
    public View payFromContainer;
    public WalletBalanceTextView payFromBalance;
    public TextView walletName;
    public FrameLayout errorContainer;
    public TextView bayadNote;
    public TextView deductionText;
    public LinearLayout deliveryContainer;
    public TextView currencyLabel;
    /**
     * Holds the fee note built for each row in bindDeliveryTimes; showAmounts puts it back when
     * the entered amount is zero or empty.
     */
    public String feeText = "";
    /**
     * Holds 8dp converted to pixels, used as the bottom margin between delivery rows.
     */
    public int itemMargin;
    public LinearLayout verifyContainer;
    public Button verifyButton;
    /**
     * Set once setFieldsVisible(false) hides the verify block; canSubmit requires it, so Next
     * stays off while verification is shown.
     */
    public boolean verifyHidden;
    public ProgressDialog progressDialog;
    public View toggleWallet;
    /**
     * Runs the delayed onWalletChanged posts from the amount watcher; removeListener drops all of
     * them at once.
     */
    public final Handler handler = new Handler();
    public CategoryIconMapper logoUrlMapper = new CategoryIconMapper();
    /**
     * Set by showOutletNotice and cleared by showError when the outlet carries a disabled notice.
     */
    public boolean outletLoaded;
    /**
     * Created in the constructor but attached only in showDetails, so amount edits notify nobody
     * before then.
     */
    public final TextWatcher amountWatcher;

    /**
     * Returns false whenever no denomination adapter exists, as for free-amount outlets; once a
     * real denomination is picked, the selected item is no longer the prompt string and the result
     * is false.
     */
    @Override
    public boolean isEditable() {
        // the spinner still shows its "(select)" prompt
        return denomAdapter != null
                && denomAdapter.showSelectPrompt
                && denomSpinner.getSelectedItem() != null
                && denomSpinner.getSelectedItem() instanceof String
                && denomSpinner.getSelectedItem().equals("(select)");
    }

    public CashOutEnterEnterAmountViewUiImpl(Lifecycle creator, LayoutInflater inflater, ViewGroup container) {
        super(creator, inflater, container);

        errorFree = true;

        amountField = findChildView(R.id.fieldAmount);
        amountInput = (EditText) findChildView(R.id.amountText);
        amountContainer = (LinearLayout) findChildView(R.id.amountView);
        amountLabel = (TextView) findChildView(R.id.lblAmountField);
        deductionText = (TextView) findChildView(R.id.dueText);
        nextButton = (Button) findChildView(R.id.nextButton);
        outletName = (TextView) findChildView(R.id.outletName);
        outletCategory = (TextView) findChildView(R.id.outletCategory);
        denomSpinner = (Spinner) findChildView(R.id.denomSpinner);
        amountError = (TextView) findChildView(R.id.fieldAmountError);
        errorContainer = (FrameLayout) findChildView(R.id.errorContainer);
        bayadNote = (TextView) findChildView(R.id.bayadNote);
        walletBalance = (WalletBalanceTextView) findChildView(R.id.walletBalance);
        deliveryLabel = (TextView) findChildView(R.id.deliveryLabel);
        outletLogo = (ImageView) findChildView(R.id.outletLogo);
        payFromContainer = findChildView(R.id.payFromContainer);
        toggleWallet = findChildView(R.id.toggleWallet);
        payFromBalance = (WalletBalanceTextView) findChildView(R.id.payFromBalance);
        walletName = (TextView) findChildView(R.id.walletName);
        currencyLabel = (TextView) findChildView(R.id.currencyLabel);
        deliveryContainer = (LinearLayout) findChildView(R.id.outletDeliveryContainer);
        verifyContainer = (LinearLayout) findChildView(R.id.verifyContainer);
        verifyButton = (Button) findChildView(R.id.verify);
        // Multiplies 8 by the display density and truncates the result, so density 1.5 gives 12
        // px.
        itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());

        payFromBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks listeners for the opposite of the widget's current show-balance state; this
                // handler doesn't change the widget, and setWalletEnabled is where this class sets
                // it.
                for (Listener listener : CashOutEnterEnterAmountViewUiImpl.this.getListeners()) {
                    listener.onConfirmChanged(!payFromBalance.isShowWalletBalance());
                }
            }
        });

        walletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : CashOutEnterEnterAmountViewUiImpl.this.getListeners()) {
                    listener.onConfirmChanged(!walletBalance.isShowWalletBalance());
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only reports onDismissed to each listener; nothing else happens here.
                for (Listener listener : CashOutEnterEnterAmountViewUiImpl.this.getListeners()) {
                    listener.onDismissed();
                }
            }
        });

        amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips one leading zero from entries longer than one character. showCurrency
                // calls setText, which re-enters this watcher, so "005" becomes "05" and then "5",
                // and listeners get three onSubmitClicked calls and three delayed posts.
                if (s.length() > 1) {
                    if (s.toString().startsWith("0")) {
                        showCurrency(s.toString().substring(1, s.length()));
                    }
                }

                // notify listeners again after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : getListeners()) {
                            listener.onWalletChanged();
                        }
                    }
                }, 300);

                // Sends the immediate notification for this change; the 300 ms post above fires
                // later for the same edit.
                for (Listener listener : getListeners()) {
                    listener.onSubmitClicked();
                }
            }
        };

        toggleWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wallet toggle is reported as onLimitsExceeded, and no view state changes
                // here.
                for (Listener listener : getListeners()) {
                    listener.onLimitsExceeded();
                }
            }
        });

        amountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through showKeyboard, so a tap does nothing while the input is disabled,
                // Next can't submit, or a denomination spinner is in use.
                showKeyboard();
            }
        });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // A focused input turns the currency label blue and an unfocused one neutral, the
                // same two colours setEditable uses for enabled and disabled.
                if (b) {
                    currencyLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.coins_blue_50));
                } else {
                    currencyLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral_90));
                }

                // Any focus change, gained or lost, turns an empty field into "0"; once the
                // watcher is attached, this setText also fires onSubmitClicked.
                if (amountInput.getText().toString().equals("")) {
                    amountInput.setText("0");
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored unless isActive() holds.
                if (isActive()) {
                    for (Listener listener : getListeners()) {
                        listener.onNextClicked();
                    }
                }
            }
        });
    }

    @Override
    public void setEditable(boolean enabled) {
        // Stored so that clearPopup can restore this state after hiding an error card.
        amountEnabled = enabled;
        amountInput.setEnabled(enabled);
        amountInput.requestFocus();
        currencyLabel.setEnabled(enabled);
        currencyLabel.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.coins_blue_50) : ContextCompat.getColor(getContext(), R.color.neutral_90));
    }

    @Override
    public void setLoading(boolean show) {
        // Loading shows the pay-from row and hides the wallet balance and deduction lines; passing
        // false reverses all three.
        payFromContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        walletBalance.setVisibility(show ? View.GONE : View.VISIBLE);
        deductionText.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void clearAmount() {
        // Only drops focus and keeps the text, but the focus listener then turns an empty field
        // into "0".
        amountInput.clearFocus();
    }

    /**
     * Shows the formatted expiry of a payment option, or hides the view with INVISIBLE so the row
     * keeps its layout space; bindDeliveryTimes passes each row's estimate view here.
     */
    public void bindFeeText(final DatedValue option, final TextView feeText) {

        if (option != null && option.expiresAt != null) {
            feeText.setVisibility(View.VISIBLE);
            feeText.setText(AppUtils.formatExpiry(getContext(), option.expiresAt));
        } else {
            feeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSubmitEnabled(boolean isLoading) {

        // Each true call opens a new ProgressDialog and keeps it in progressDialog; a false call
        // dismisses the one held there if it is showing.
        if (isLoading) {
            progressDialog = ProgressDialog.show(getContext(), null, "Loading...");
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void clearInput() {
        // Clears the amount error; Next comes back only if canSubmit's other two flags also allow
        // it.
        errorFree = true;
        nextButton.setEnabled(canSubmit());
        amountError.setText("");
        amountError.setVisibility(View.GONE);
    }

    @Override
    public void setFieldsVisible(boolean isVisible) {
        // Hiding the verify block sets verifyHidden, one of canSubmit's flags, while showing the
        // block keeps Next disabled.
        verifyHidden = !isVisible;
        verifyContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        nextButton.setEnabled(canSubmit());
    }

    /**
     * True only when the outlet has no disabled notice, verification is hidden and no amount error
     * is showing; after showAmountError, for example, it stays false until clearInput runs.
     */
    public final boolean canSubmit() {
        return outletLoaded && verifyHidden && errorFree;
    }

    @Override
    public String getAmountText() {
        return amountInput.getText().toString();
    }

    @Override
    public void showKeyboard() {

        // Applies only to free-entry amounts: a denomination spinner, a disabled input or a
        // blocked submit skips the keyboard.
        if (amountEnabled && canSubmit() && denomAdapter == null) {
            // Posted to the view's queue, so the focus request runs after pending work; if the
            // focus request fails, a debug event is logged.
            amountInput.post(new Runnable() {
                @Override
                public void run() {
                    boolean focusResult = amountInput.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(amountInput, InputMethodManager.SHOW_IMPLICIT);

                    if (!focusResult) {
                        WalletUtils.logEvent(getContext(), "Debug", new Pair[]{new Pair<String, String>("action", "cashout_enter_amount_focus_false")});
                    }
                }
            });
        }
    }

    @Override
    public void setWalletEnabled(boolean enabled) {
        // Sets both balance widgets together so the two always show the same state.
        payFromBalance.setShowWalletBalance(enabled);
        walletBalance.setShowWalletBalance(enabled);
    }

    @Override
    public void onResume() {
        // On return, if the verify block is still shown but the session now reports a phone, this
        // hides it, which can enable Next.
        if (verifyContainer.getVisibility() == View.VISIBLE && AppSession.getInstance().hasPhone(getContext())) {
            setFieldsVisible(false);
        }
    }

    @Override
    public void showCurrency(String currency) {
        // Replaces the whole text and moves the cursor to the end; with the watcher attached, this
        // notifies listeners just as typing would.
        amountInput.setText(currency);
        amountInput.setSelection(amountInput.getText().length());
    }

    @Override
    public void showAmountError(String message) {
        // Disables Next directly, whatever the other canSubmit flags say; only clearInput sets
        // errorFree back.
        errorFree = false;
        amountError.setText(message);
        amountError.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
    }

    @Override
    public void navigateNext() {
        // Only hides the soft keyboard.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
    }

    @Override
    public void showReference(String referenceNumber) {
        amountLabel.setText(referenceNumber);
    }

    @Override
    public void showDetails(final OutletGroup outletGroup, final CashoutDetails details, final int userLevel) {
        // Expects outletGroup.getFirstItem() to be non-null, because its category, denominations
        // and id are used without checks.
        outletName.setText(outletGroup.name);
        outletCategory.setText(details.title);
        Outlet firstItem = outletGroup.getFirstItem();

        String displayName = TextUtils.isEmpty(outletGroup.displayName) ? "" : outletGroup.displayName;
        // Passes the group's displayName string to the image loader as the logo source, with the
        // category's icon as the placeholder.
        WalletUtils.getSessionComponent(getContext()).load(displayName).placeholder(logoUrlMapper.iconFor(firstItem.categoryId)).into(outletLogo);

        // When denominations exist, the free amount field is hidden and a spinner starts on its
        // prompt at index 0; from then on the adapter also blocks showKeyboard.
        if (firstItem.denominations != null && firstItem.denominations.size() > 0) {
            amountField.setVisibility(View.GONE);
            denomSpinner.setVisibility(View.VISIBLE);
            hasDenomOptions = true;
            denomAdapter = new DenominationAdapter(getContext(), firstItem.denominations);
            denomAdapter.showSelectPrompt = true;
            denomSpinner.setAdapter(denomAdapter);
            denomSpinner.setSelection(0);
            denomSpinner.setOnItemSelectedListener(new CashoutAmountSpinnerListener(this));
        }

        // Removing the watcher first keeps a repeated showDetails call from attaching it twice,
        // which would double every notification.
        amountInput.removeTextChangedListener(amountWatcher);
        amountInput.addTextChangedListener(amountWatcher);

        // Ids containing "meralco" or "bills_payment_bayad" show the settlement partner block and
        // note; each such id except the easytrip one also shows the exact-amount text.
        boolean isBayad = firstItem.id.contains("meralco") || firstItem.id.contains("bills_payment_bayad");
        if (isBayad) {
            View settlementContainer = findChildView(R.id.settlementPartnerContainer);
            settlementContainer.setVisibility(View.VISIBLE);
            bayadNote.setVisibility(View.VISIBLE);

            if (!firstItem.id.equals("bills_payment_bayad_travel_easytrip")) {
                TextView exactAmount = (TextView) findChildView(R.id.exactAmountText);
                exactAmount.setVisibility(View.VISIBLE);
            }
        }

        // Sets outletLoaded and shows or clears the notice card for getFirstItem(); clicking a row
        // later runs it again for the chosen outlet.
        showOutletNotice(firstItem);

        if (!TextUtils.isEmpty(firstItem.defaultCurrency)) {
            // "PHP" is shown as the peso sign and other codes as they are; an empty code leaves
            // the label unchanged.
            String currency = firstItem.defaultCurrency.equals("PHP") ? "₱" : firstItem.defaultCurrency;
            currencyLabel.setText(currency);
        }

        bindDeliveryTimes(outletGroup, details, userLevel);
    }

    /**
     * Builds one row per outlet from the delivery_container layout, preselects the first row after
     * sorting and reports it to listeners; an empty or null item list leaves the rows untouched.
     */
    public void bindDeliveryTimes(OutletGroup value, CashoutDetails details, int userLevel) {
        final List<Outlet> items = value.items;

        if (items != null && !items.isEmpty()) {
            if (!TextUtils.isEmpty(value.displayName)) {
                WalletUtils.getSessionComponent(getContext()).load(value.displayName).into(outletLogo);
            }
            outletName.setText(value.name);
            // Exactly two items get "Select delivery time"; any other count, one or three alike,
            // is decided by whether the first item, before sorting, is a special outlet.
            deliveryLabel.setText(
                    items.size() == 2
                            ? "Select delivery time"
                            : (items.get(0).isSpecialOutlet()
                            ? "Receive Claiming Details"
                            : "Delivery Time"));

            int size = items.size();
            int i = 0;
            // copy each payment method's expiry onto the outlet with the same id
            List<DatedValue> paymentMethods = details.paymentMethods;
            // Writes into the group's own Outlet objects, and runs before the sort below.
            if (paymentMethods != null && !paymentMethods.isEmpty()) {
                for (DatedValue option : paymentMethods) {
                    for (Outlet outlet : value.items) {
                        if (option.name.equals(outlet.id)) {
                            outlet.lastUpdated = option.expiresAt;
                        }
                    }
                }
            }
            deliveryContainer.removeAllViews();
            // items is the same list as value.items, so the loop below walks the sorted order and
            // i == 0 is the first sorted outlet.
            Collections.sort(value.items, new ItemDateComparator(value));
            for (final Outlet outlet : items) {
                View outletView = LayoutInflater.from(getContext()).inflate(R.layout.delivery_container, null);
                RadioButton radio = outletView.findViewById(R.id.radio);
                TextView fee = outletView.findViewById(R.id.feeText);
                TextView estimate = outletView.findViewById(R.id.estimate);
                ImageView logo = outletView.findViewById(R.id.providerLogo);

                // User level 3 never shows provider logos, and neither does an outlet without a
                // logo URL.
                if (TextUtils.isEmpty(outlet.logoUrl) || userLevel == 3) {
                    logo.setVisibility(View.GONE);
                } else {
                    logo.setVisibility(View.VISIBLE);
                    WalletUtils.getSessionComponent(getContext()).load(outlet.logoUrl).into(logo);
                }

                // The first row starts selected and each listener hears onOutletSelected for it at
                // once; showOutletNotice isn't called here, so the notice shown is still the one
                // showDetails chose.
                if (i == 0) {
                    outletView.setSelected(true);
                    radio.setChecked(true);

                    for (Listener listener : getListeners()) {
                        listener.onOutletSelected(outlet);
                    }
                }

                // A single outlet is shown as a plain row, with no radio button and zero padding
                // on the neutral_00 background.
                if (size == 1) {
                    radio.setVisibility(View.GONE);
                    outletView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_00));
                    outletView.setPadding(0, 0, 0, 0);
                }

                // If several payment methods share the outlet id, the last one's expiry wins; with
                // none, the estimate shows "-".
                boolean bound = false;
                if (details.paymentMethods != null) {
                    for (int x = 0; x < details.paymentMethods.size(); x++) {
                        DatedValue payoutOption = details.paymentMethods.get(x);
                        if (payoutOption.name.equals(outlet.id)) {
                            bindFeeText(payoutOption, estimate);
                            bound = true;
                        }
                    }
                }

                if (!bound) {
                    estimate.setText("-");
                }

                // Every row gets the same details.note, kept in the field: a note of "15 PHP"
                // gives "Fee: 15 PHP", and a null or empty note gives "".
                feeText = details.note;
                feeText = feeText != null && feeText.length() > 0 ? "Fee: " + feeText : "";
                fee.setText(feeText);

                // Each row fills the width, wraps its content height and has itemMargin below it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, itemMargin);
                deliveryContainer.addView(outletView, params);
                i++;
                // The outlet-id tag is how showAmounts finds this row's fee view.
                outletView.setTag(outlet.id);
                outletView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the selection and radio on every row before marking the clicked
                        // one, so exactly one row ends up checked.
                        int count = deliveryContainer.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View v = deliveryContainer.getChildAt(i);
                            v.setSelected(false);
                            RadioButton r = v.findViewById(R.id.radio);
                            r.setChecked(false);
                        }
                        view.setSelected(true);
                        RadioButton r = view.findViewById(R.id.radio);
                        r.setChecked(true);

                        // Re-checks the notice for the chosen outlet, which may disable Next
                        // through showError or re-enable it through clearPopup.
                        showOutletNotice(outlet);

                        for (Listener listener : getListeners()) {
                            listener.onOutletSelected(outlet);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
        // Clears every pending callback on the handler, not only this listener's, so queued
        // onWalletChanged posts are dropped for all listeners.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showWallet(Wallet wallet) {

        // "PBTC" is shown as the peso wallet with grouping and two decimals, so 1234.5 reads
        // "Wallet balance: ₱1,234.50"; other currencies print getBalance as returned, after their
        // code.
        if (wallet.currency.equals("PBTC")) {
            DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
            String balance = formatter.format(wallet.getBalance(getContext()));

            walletBalance.setBalanceText("Wallet balance: ₱" + balance);
            payFromBalance.setBalanceText("₱" + balance);
            walletName.setText("Peso Wallet");
        } else {
            walletName.setText(wallet.currency + " Wallet");
            walletBalance.setBalanceText("Wallet balance: " + wallet.currency + " " + wallet.getBalance(getContext()));
            payFromBalance.setBalanceText(wallet.currency + " " + wallet.getBalance(getContext()));
        }
    }

    /**
     * Marks the outlet loaded first. A disclaimer takes priority over a disabled notice; a
     * disabled notice goes through showError, which clears outletLoaded again, and with neither
     * the card is cleared.
     */
    public final void showOutletNotice(Outlet firstItem) {
        outletLoaded = true;

        if (firstItem.hasDisclaimer()) {
            showWarning(Html.fromHtml(firstItem.disclaimerNotice), errorContainer);
        } else if (firstItem.hasDisabledNotice()) {
            showError(Html.fromHtml(firstItem.disabledNotice), errorContainer);
        } else {
            clearPopup(errorContainer);
        }
    }

    /**
     * Shows a link-enabled warning card; unlike showError, it leaves Next, the amount field and
     * outletLoaded alone, so they keep their last state.
     */
    public void showWarning(CharSequence message, final ViewGroup container) {
        errorContainer.setVisibility(View.VISIBLE);
        // Any view with id popupContainer is removed from the container first, so the new card
        // replaces it instead of stacking.
        View popupContainer = findChildView(R.id.popupContainer);
        if (popupContainer != null) {
            container.removeView(popupContainer);
        }

        // With container given as root, the card is attached at once and the returned view is the
        // container, which is then searched for the message text.
        View info = LayoutInflater.from(getContext()).inflate(R.layout.card_warning_anywhere, container);
        TextView infoText = info.findViewById(R.id.message);
        infoText.setText(message);
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showAmounts(final Map<String, BigDecimal> amounts, final String curr, final int userLevel) {
        int count = deliveryContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = deliveryContainer.getChildAt(i);
            if (v.getTag() != null && amounts.containsKey(v.getTag())) {
                BigDecimal amount = amounts.get(v.getTag());
                String input = getAmountText();
                // Non-empty text must parse as a BigDecimal, otherwise the constructor throws
                // NumberFormatException.
                BigDecimal base = (input != null && input.length() > 0)
                        ? new BigDecimal(getAmountText())
                        : BigDecimal.ZERO;

                TextView feeText = v.findViewById(R.id.feeText);
                if (base.compareTo(BigDecimal.ZERO) == 0) {
                    feeText.setText(this.feeText);
                } else {
                    // A fee of 15.50 in "PHP" strips to "15.5" and reads "Fee: PHP 15.5 Transfer
                    // Fee"; user level 3 gets "Partner Fee: PHP 15.5" instead.
                    String feeMessage = amount.compareTo(BigDecimal.ZERO) == 0
                            ? getContext().getString(R.string.cashout_free_transfer)
                            : userLevel != 3
                            ? String.format("Fee: %s Transfer Fee", curr + " " + formatAmount(amount.stripTrailingZeros().toPlainString(), curr))
                            : String.format("Partner Fee: %s", curr + " " + formatAmount(amount.stripTrailingZeros().toPlainString(), curr));
                    feeText.setText(feeMessage);
                }
            }
        }
    }

    /**
     * For peso codes, groups thousands and keeps at most two decimals under DecimalFormat's
     * default half-even rounding, so "1234.567" with "PHP" gives "1,234.57"; other currencies get
     * the string back unchanged.
     */
    public final String formatAmount(String amountString, String currency) {

        boolean format = currency.equals("PHP") || currency.equals("PBTC") || currency.equals("₱");
        DecimalFormat formatter = new DecimalFormat("#,###,###.##");
        return format
                ? formatter.format(new BigDecimal(amountString))
                : amountString;
    }

    @Override
    public void showReceivable(BigDecimal amount, String curr) {

        // An amount of 1000.00 with "₱" strips to "1000", formats to "1,000" and reads "₱ 1,000
        // will be deducted from your Peso Wallet", since the amount text is built before curr is
        // renamed. A zero amount shows a single space.
        if (amount.compareTo(BigDecimal.ZERO) != 0) {
            String currency = curr + " " + formatAmount(amount.stripTrailingZeros().toPlainString(), curr);
            if (curr.equals("₱")) {
                curr = "Peso";
            }
            deductionText.setText(currency + " will be deducted from your " + curr + " Wallet");
        } else {
            deductionText.setText(" ");
        }
    }

    public void showError(CharSequence message, final ViewGroup container) {
        // With outletLoaded cleared, canSubmit stays false, so clearInput or setFieldsVisible
        // can't enable Next until showOutletNotice runs for an outlet without a disabled notice.
        outletLoaded = false;
        nextButton.setEnabled(false);
        amountField.clearFocus();
        amountField.setEnabled(false);
        errorContainer.setVisibility(View.VISIBLE);
        View popupContainer = findChildView(R.id.popupContainer);
        if (popupContainer != null) {
            container.removeView(popupContainer);
        }

        View info = LayoutInflater.from(getContext()).inflate(R.layout.card_error_anywhere, container);
        TextView messageView = info.findViewById(R.id.message);
        messageView.setText(message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Enables Next only when canSubmit allows. The amount input returns to the last
     * setEditable value instead of being forced on.
     */
    public void clearPopup(final ViewGroup container) {
        View popupContainer = findChildView(R.id.popupContainer);
        if (popupContainer != null) {
            container.removeView(popupContainer);
        }
        errorContainer.setVisibility(View.GONE);

        // Re-enables the amount field unconditionally, undoing showError.
        amountField.setEnabled(true);
        nextButton.setEnabled(canSubmit());
        amountInput.setEnabled(amountEnabled);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashout_amount;
    }

    @Override
    public void showMessage(String message) {
        // Shows a short snackbar on the root view with a status_red_50 background and neutral_00
        // text.
        Snackbar bar = Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT);
        View view = bar.getView();
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_red_50));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral_00));
        bar.show();
    }
}
