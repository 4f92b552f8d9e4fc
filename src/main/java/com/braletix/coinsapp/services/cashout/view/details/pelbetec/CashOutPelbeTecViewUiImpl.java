/*
 * Drives a two-step cash-out checkout screen for an outlet product: first the user fills in form
 * fields, then pays with a slide control. The constructor binds child views and wires click,
 * editor and text-change handlers that forward user actions to each registered
 * CashOutViewListener. showOrder stores the product and transaction, draws the header and summary,
 * and builds one FormFieldHolder per outlet field into requiredFields or optionalFields.
 * showErrorCode switches between the two steps, showWallets fills the balance texts and picks
 * walletType, and unlocking the slider turns all of this shared state into the map passed to
 * onSubmit. showOrder must run before isBusy or an unlock, since both read the field maps and
 * product, which stay null until then.
 */
package com.braletix.coinsapp.services.cashout.view.details.pelbetec;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.mobile.core.account.AppSession;
import app.account.QuoteService;
import app.account.Wallet;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.model.outlet.Transaction;
import app.auth.DevicePrefs;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import app.image.glide.GlideRequestBuilder;
import app.cashout.details.callbacks.CashOutView;
import app.coins.pelbetec.featured.FeaturedGame;
import app.config.AppUtils;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.braletix.coinsapp.views.viewtools.WalletBalanceTextView;
import app.cashout.fields.BarcodeFieldView;
import app.cashout.fields.FormFieldHolder;
import app.cashout.pelbetec.PelbeTecTextClickListener;
import app.cashout.pelbetec.PelbeTecTextClickListenerAlt;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;

public class CashOutPelbeTecViewUiImpl extends BaseLifecycleAwareObservableViewUi<CashOutView.CashOutViewListener> implements CashOutView {

    public CollapsingToolbarLayout collapsingToolbar;
    public FrameLayout errorContainer;
    public ImageView tintImage;
    public TextView outletNameText;
    public TextView outletCategoryText;
    public View divider;
    public ImageView photo;
    public ImageView logo;
    public TextView label;

    public ImageView productPhoto;
    public TextView productEmphasizedDetail;
    public TextView productDetail;

    public ImageView changeButton;

    public LinearLayout fieldContainer;

    public RelativeLayout phoneNumberContainer;
    public TextView phoneNumberLabel;
    public EditText phoneNumberInput;
    public TextView phoneNumberError;

    public TextView sendToSelf;
    public Button nextButton;
    public ProgressBar progressBar;

    public RelativeLayout walletMainContainer;
    public WalletBalanceTextView phpWalletBalance;
    public WalletBalanceTextView btcWalletBalance;
    public TextView changeWalletText;

    /**
     * Set by showOrder and read by the unlock handler (amount, currency), showWallets (currency)
     * and updateSummary; it is null until showOrder runs, and updateSummary does nothing while it
     * is null.
     */
    public Transaction cashOutDetails;
    /**
     * Holds "PBTC", "BTC" or null. Only the PBTC branch of showWallets and the change-wallet tap
     * assign it. It is sent as pay_with_wallet and decides which balance view
     * updateWalletVisibility shows.
     */
    public String walletType;

    public LinearLayout payContainer;
    public SlideToUnlock slideToPay;

    /**
     * Last code passed to showErrorCode; isConfirmed reads it to decide whether a back press only
     * returns from the pay step.
     */
    public int step;

    public Outlet product;
    /**
     * Keyed by OutletField.name and rebuilt on each showOrder call; a later field with the same
     * name replaces the earlier holder.
     */
    public HashMap<String, FormFieldHolder> requiredFields;
    public HashMap<String, FormFieldHolder> optionalFields;

    /**
     * Binds every child view first, then attaches handlers, and finally enters the field-entry
     * step; updateSummary is a no-op at that point because cashOutDetails is still null.
     */
    public CashOutPelbeTecViewUiImpl(Lifecycle viewHost, LayoutInflater layoutInflater, ViewGroup parent) {
        super(viewHost, layoutInflater, parent);

        this.collapsingToolbar = findChildView(R.id.collapsingToolbar);
        this.errorContainer = findChildView(R.id.errorContainer);

        this.tintImage = findChildView(R.id.tint);

        this.outletNameText = findChildView(R.id.outletName);
        this.outletCategoryText = findChildView(R.id.outletCategory);

        this.divider = findChildView(R.id.divider);

        this.photo = findChildView(R.id.photo);
        this.logo = findChildView(R.id.logo);
        this.label = findChildView(R.id.label);

        this.productPhoto = findChildView(R.id.productPhoto);
        this.productEmphasizedDetail = findChildView(R.id.productEmphasizedDetail);
        this.productDetail = findChildView(R.id.productDetail);

        this.changeButton = findChildView(R.id.change);

        this.fieldContainer = findChildView(R.id.fieldContainer);

        this.phoneNumberContainer = findChildView(R.id.phoneNumberContainer);
        this.phoneNumberLabel = findChildView(R.id.phoneNumberLabel);
        this.phoneNumberInput = findChildView(R.id.phoneNumber);
        this.phoneNumberError = findChildView(R.id.phoneNumberError);

        this.sendToSelf = findChildView(R.id.sendToSelf);
        this.nextButton = findChildView(R.id.next);
        this.progressBar = findChildView(R.id.progressBar);

        this.walletMainContainer = findChildView(R.id.walletMainContainer);
        this.phpWalletBalance = findChildView(R.id.phpWalletBalance);
        this.btcWalletBalance = findChildView(R.id.btcWalletBalance);
        this.changeWalletText = findChildView(R.id.changeWallet);

        this.payContainer = findChildView(R.id.payContainer);
        this.slideToPay = findChildView(R.id.slideToPay);

        // Stays disabled until setVisible(true) is called.
        this.nextButton.setEnabled(false);
        // Hidden until setAmount receives a non-empty message.
        this.phoneNumberError.setVisibility(View.GONE);

        // The change button notifies every listener through onDone rather than changing anything
        // itself.
        this.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasListeners()) {
                    for(CashOutViewListener listener : getListeners()) {
                        listener.onDone();
                    }
                }
            }
        });

        // The keyboard's Done action hides the soft keyboard and fires onBack, the same as the
        // Next button. It returns true to consume the action; any other action returns false so
        // the default handling still runs.
        this.phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    for(CashOutViewListener listener : getListeners()) {
                        listener.onBack();
                    }

                    return true;
                }

                return false;
            }
        });
        // Every edit to the phone input is checked, and texts of at least 10 characters are passed
        // to each listener's onSuggest.
        RxTextView.textChanges(this.phoneNumberInput)
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence s) {

                        // Counts raw characters, including spaces or dashes: "0917123456" (10
                        // chars) passes, while "917123456" (9 chars) is dropped.
                        if(s != null && s.length() >= 10) {
                            return true;
                        }

                        return false;
                    }
                })
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        if (hasListeners()) {
                            for (CashOutViewListener listener : getListeners()) {
                                listener.onSuggest(s.toString());
                            }
                        }
                    }
                });

        // Next behaves like the keyboard's Done action: hide the keyboard, then call onBack on
        // each listener.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                for(CashOutViewListener listener : getListeners()) {
                    listener.onBack();
                }
            }
        });

        // Tapping either balance toggles both views, so the PHP and BTC views stay in the same
        // shown or hidden state when the user switches wallets.
        this.phpWalletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phpWalletBalance.toggleShowWalletBalance();
                btcWalletBalance.toggleShowWalletBalance();
            }
        });

        this.btcWalletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phpWalletBalance.toggleShowWalletBalance();
                btcWalletBalance.toggleShowWalletBalance();
            }
        });

        this.changeWalletText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between wallets: "BTC" in any case becomes "PBTC", while "PBTC", null or
                // anything else becomes "BTC".
                walletType = walletType != null && walletType.equalsIgnoreCase("BTC") ? "PBTC" : "BTC";
                updateWalletVisibility();
            }
        });

        // Builds the payment request from the current state, so showOrder must have set
        // cashOutDetails, product and both field maps first. The slider is reset afterwards
        // whether or not any listener received the data, so it can be slid again.
        this.slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if(hasListeners()) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("amount", cashOutDetails.amount.toString());

                    AppSession session = AppSession.getInstance();
                    getContext();
                    session.getCountryCode();

                    // The region is sent as the fixed value "PH".
                    data.put("region", "PH");
                    // Null here if showWallets found no PBTC wallet and the user never tapped
                    // change wallet.
                    data.put("pay_with_wallet", walletType);
                    data.put("source_client", "android");
                    data.put("currency", cashOutDetails.currency);

                    data.put("payment_outlet", product.id);
                    // Phone-type required fields are cleaned and rewritten into international
                    // form; every other required field is copied as its holder returns it.
                    for(String key : requiredFields.keySet()) {
                        if(requiredFields.get(key).model.name.equals("gaming_pin_mobile_number") || requiredFields.get(key).model.name.equals("recipient_mobile")) {
                            String mobileNumber = AppUtils.cleanPhoneNumber(requiredFields.get(key).getValue());

                            // Convert the local mobile prefix to the +63 form
                            if(mobileNumber.startsWith("09")) {
                                // replaceFirst takes a regex, but "09" and "9" have no special
                                // characters, and the startsWith check means the first match is at
                                // index 0. For example, "09171234567" becomes "+639171234567" and
                                // "9171234567" becomes "+639171234567"; other forms are kept
                                // unchanged.
                                mobileNumber = mobileNumber.replaceFirst("09", "+639");

                            } else if(mobileNumber.startsWith("9")) {
                                mobileNumber = mobileNumber.replaceFirst("9", "+639");
                            }

                            data.put(key, mobileNumber);

                        } else {
                            data.put(key, requiredFields.get(key).getValue());
                        }
                    }

                    // Optional values are added after required ones, so if a name appeared in both
                    // maps, the optional value would win.
                    for(String key : optionalFields.keySet()) {
                        data.put(key, optionalFields.get(key).getValue());
                    }

                    // Every listener receives the same map instance.
                    for(CashOutViewListener listener : getListeners()) {
                        listener.onSubmit(data);
                    }
                }

                slideToPay.reset();
            }
        });

        showErrorCode(Step.ENTER_FIELDS);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashout_pelbetec;
    }

    /**
     * Hides the keyboard first. When on the pay step, it returns to field entry and reports the
     * back press as handled (true); otherwise it returns false and leaves the event to the caller.
     */
    @Override
    public boolean isConfirmed() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        if(this.step == Step.PAY) {
            showErrorCode(Step.ENTER_FIELDS);

            return true;
        }

        return false;
    }

    @Override
    public String getMessage() {
        return null;
    }

    /**
     * Returns true only when every required field is non-empty and each gaming_pin_mobile_number
     * or recipient_mobile value passes isValidPhoneNumber after cleaning. The first pass checks
     * emptiness and the second checks validity, each stopping at the first failure. An empty
     * requiredFields map yields true.
     */
    @Override
    public boolean isBusy() {
        boolean isFilled = true;

        for(String key : requiredFields.keySet()) {
            if(TextUtils.isEmpty(requiredFields.get(key).getValue())) {
                isFilled = false;
                break;
            }
        }

        if(isFilled) {
            boolean isValid = true;

            for(String key : requiredFields.keySet()) {
                FormFieldHolder field = requiredFields.get(key);

                if(field.model.name.equals("gaming_pin_mobile_number")) {
                    if(!AppUtils.isValidPhoneNumber(AppUtils.cleanPhoneNumber(requiredFields.get(key).getValue()))) {
                        isValid = false;
                        break;
                    }

                } else if(field.model.name.equals("recipient_mobile")) {
                    if(!AppUtils.isValidPhoneNumber(AppUtils.cleanPhoneNumber(requiredFields.get(key).getValue()))) {
                        isValid = false;
                        break;
                    }
                }
            }

            return isValid;
        }

        return false;
    }

    /**
     * Swaps the progress bar and the wallet container, so exactly one of them is visible.
     */
    @Override
    public void setLoading(boolean active) {
        this.progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
        this.walletMainContainer.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    /**
     * Calling this again recreates both field maps but appends new views to fieldContainer without
     * removing the old ones.
     */
    @Override
    public void showOrder(Outlet product, final FeaturedGame promoProduct, Transaction cashoutDetails, boolean isFullCoverImage) {
        this.product = product;
        this.cashOutDetails = cashoutDetails;

        if(isFullCoverImage) {
            // With a promo product the label reads product name + " for " + promo title, e.g.
            // "Load 100 for Featured Game"; otherwise it is the product name alone.
            label.setText(promoProduct != null ? product.name + " for " + promoProduct.title : product.name);
            this.divider.setVisibility(View.GONE);

            GlideRequestBuilder loadBuilder = WalletUtils.getSessionComponent(getContext()).asBitmap();
            // Uses the promo image when a promo exists and its URL is non-null; otherwise it loads
            // product.helpText as the URL.
            loadBuilder.loadUrl(promoProduct != null && promoProduct.getImageUrl() != null ? promoProduct.getImageUrl() : product.helpText);
            RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    photo.setImageBitmap(resource);

                    if(hasListeners()) {
                        for (CashOutViewListener listener : getListeners()) {
                            listener.onClose();
                        }
                    }

                    return true;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            };
            // Replace any previously attached listeners
            loadBuilder.listener(listener);
            loadBuilder.into(photo);
        } else {
            this.divider.setVisibility(View.VISIBLE);

            // The compact header replaces the toolbar's scroll flags with SNAP alone, hides the
            // cover photo and tint, and reassigns the layout params so the change applies.
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) this.collapsingToolbar.getLayoutParams();
            param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

            this.photo.setVisibility(View.GONE);
            this.tintImage.setVisibility(View.GONE);
            this.collapsingToolbar.setLayoutParams(param);

            this.outletNameText.setText(product.name);
            this.label.setVisibility(View.GONE);
            this.outletCategoryText.setText("Entertainment");
        }

        if(product.logoUrl != null) {
            WalletUtils.getSessionComponent(this.getContext()).load(product.logoUrl).into(this.logo);
        }

        this.productPhoto.setImageResource(cashoutDetails.quantity);

        if(!AppUtils.hasProductCode(product)) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.productPhoto.getLayoutParams();
            param.topMargin = param.bottomMargin;
        }

        // Runs now that cashOutDetails is set, filling the summary for the field-entry step.
        updateSummary(Step.ENTER_FIELDS);

        List<OutletField> fields = product.getSortedFields();

        Resources resources = getContext().getResources();
        int textColor;
        // Theme-aware getColor exists from API 23 (M); older devices use the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = resources.getColor(R.color.true_white, null);
        } else{
            textColor = resources.getColor(R.color.true_white);
        }

        optionalFields = new HashMap<String, FormFieldHolder>();
        requiredFields = new HashMap<String, FormFieldHolder>();

        // Each field gets a holder. Both phone field names reuse the fixed phone input instead of
        // a new view, product_code gets a hidden EditText, and every other field is appended to
        // fieldContainer as a label, its own view and an optional help text.
        for(OutletField field : fields) {
            FormFieldHolder formField = new FormFieldHolder(field, getContext());
            if(field.name.equals("gaming_pin_mobile_number")) {
                // Uses a fixed label for this field name, whereas recipient_mobile uses
                // field.label. The send-to-self link appears only when the session has a non-empty
                // phone number.
                this.phoneNumberLabel.setText("Please enter your recipient's phone number");

                formField.view = this.phoneNumberInput;
                this.phoneNumberContainer.setVisibility(View.VISIBLE);

                String phone = AppSession.getInstance().getPhone(getContext());
                if(TextUtils.isEmpty(phone)) {
                    this.sendToSelf.setVisibility(View.GONE);

                } else {
                    this.sendToSelf.setVisibility(View.VISIBLE);
                    this.sendToSelf.setOnClickListener(new PelbeTecTextClickListener(this, phone));
                }

            } else if(field.name.equals("recipient_mobile")) {
                this.phoneNumberLabel.setText(field.label);

                formField.view = this.phoneNumberInput;
                this.phoneNumberContainer.setVisibility(View.VISIBLE);

                String phone = AppSession.getInstance().getPhone(getContext());
                if(TextUtils.isEmpty(phone)) {
                    this.sendToSelf.setVisibility(View.GONE);

                } else {
                    this.sendToSelf.setVisibility(View.VISIBLE);
                    // Same as the gaming-pin branch except that the click handler is
                    // PelbeTecTextClickListenerAlt.
                    this.sendToSelf.setOnClickListener(new PelbeTecTextClickListenerAlt(this, phone));
                }

            } else if(field.name.equals("product_code")) {
                // The product code is never shown; cashoutDetails.reference is placed in a hidden
                // EditText that becomes the field's view.
                EditText productCode = new EditText(getContext());
                productCode.setVisibility(View.GONE);

                productCode.setText(cashoutDetails.reference);

                formField.view = productCode;

                this.fieldContainer.addView(productCode);

            } else{
                TextView textView = new TextView(getContext());
                textView.setText(field.label);
                textView.setTextColor(textColor);

                this.fieldContainer.addView(textView);

                boolean isTextView = formField.view instanceof BarcodeFieldView;
                TextView helpTextView = null;

                this.fieldContainer.addView(formField.view);

                if(!TextUtils.isEmpty(field.helpText)) {
                    helpTextView = new TextView(getContext());
                    helpTextView.setTextColor(textColor);
                    helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    helpTextView.setText(field.helpText);
                    // Help text gets 8dp left padding and 24dp bottom padding, converted to
                    // pixels; at a display density of 2.0 that is 16px and 48px.
                    int ten = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
                    int twentyFour = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
                    helpTextView.setPadding(ten, 0, 0, twentyFour);
                }

                if(helpTextView != null) {
                    this.fieldContainer.addView(helpTextView);
                }
            }

            // Only required fields receive a preset value from the model; optional fields start
            // with whatever their holder creates.
            if(field.required) {
                if(field.value != null) {
                    formField.setValue(field.value);
                }

                this.requiredFields.put(field.name, formField);
            } else{
                this.optionalFields.put(field.name, formField);
            }
        }
    }

    @Override
    public void showPin(String pin) {}

    @Override
    public void showTitle(String title) {}

    /**
     * Acts as the step switch: it records the code, notifies listeners with a step title,
     * refreshes the summary, and shows either the fields with the Next button or the pay
     * container. Any code other than PAY is treated as field entry.
     */
    @Override
    public void showErrorCode(int code) {
        this.step = code;

        if(this.step != Step.PAY) {
            if(hasListeners()) {
                for(CashOutViewListener listener : getListeners()) {
                    listener.onError("Enter Phone Number");
                }
            }

            updateSummary(code);

            this.fieldContainer.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.VISIBLE);
            this.payContainer.setVisibility(View.GONE);

        } else{
            if(hasListeners()) {
                for(CashOutViewListener listener : getListeners()) {
                    listener.onError("Make Payment");
                }
            }

            updateSummary(code);
            this.fieldContainer.setVisibility(View.GONE);
            this.nextButton.setVisibility(View.GONE);
            this.payContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getActionView(boolean showContent) {
        // The full view is returned when there is content to show; otherwise the error container
        // is returned.
        return showContent ? getView() : this.errorContainer;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    /**
     * A null list changes nothing. A non-null list hides the change-wallet link and fills a
     * span-styled balance text plus a "Show wallet balance" replacement text for each wallet,
     * using the stored show/hide preference for the current user. It reads
     * cashOutDetails.currency, so showOrder must come first.
     */
    @Override
    public void showWallets(List<Wallet> wallets) {
        boolean showWalletBalance = DevicePrefs.isWalletBalanceShown(getContext(), AppSession.getInstance().getUserId(getContext()));

        if(wallets != null) {
            this.changeWalletText.setVisibility(View.GONE);

            for(Wallet wallet : wallets) {
                if(wallet.currency.equals(WalletType.PBTC)) {
                    // Spans 0 to 11 cover exactly "Peso Wallet" (11 characters), making the
                    // heading bold and white above the formatted amount.
                    SpannableString balanceSs = new SpannableString(String.format("Peso Wallet\n%s", AppUtils.formatAmount(cashOutDetails.currency, wallet.getBalance(getContext()),"#,###,###")));
                    balanceSs.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.true_white)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    balanceSs.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableString replacementSs = new SpannableString("Peso Wallet\nShow wallet balance");
                    replacementSs.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.true_white)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replacementSs.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    this.phpWalletBalance.setReplacementText(replacementSs);
                    this.phpWalletBalance.setBalanceText(balanceSs);
                    this.phpWalletBalance.setShowWalletBalance(showWalletBalance);

                    // Only a PBTC wallet selects a wallet type here; a list with only BTC leaves
                    // walletType unchanged.
                    this.walletType = WalletType.PBTC;

                } else if(wallet.currency.equals(WalletType.BTC)) {
                    BigDecimal balance = wallet.getBalance(getContext());
                    // The BTC balance is converted at QuoteService.btcBid; for example, 0.5 BTC at
                    // a bid of 2000000 gives 1000000, which formatAmount then formats.
                    BigDecimal convertedBalance = balance.multiply(QuoteService.btcBid);

                    SpannableString balanceSs = new SpannableString(String.format("Bitcoin Wallet\nBTC %s\n(%s)", balance.toPlainString(), AppUtils.formatAmount(cashOutDetails.currency, convertedBalance, "#,###,###")));
                    // Spans 0 to 14 cover exactly "Bitcoin Wallet" (14 characters).
                    balanceSs.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.true_white)), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    balanceSs.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableString replacementSs = new SpannableString("Bitcoin Wallet\nShow wallet balance");
                    replacementSs.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.true_white)), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replacementSs.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    this.btcWalletBalance.setReplacementText(replacementSs);
                    this.btcWalletBalance.setBalanceText(balanceSs);
                    this.btcWalletBalance.setShowWalletBalance(showWalletBalance);
                }
            }

            updateWalletVisibility();
        }
    }

    /**
     * Compares "BTC" without regard to case; "PBTC", null or any other value shows the PHP
     * balance.
     */
    public final void updateWalletVisibility() {
        if(this.walletType != null && this.walletType.equalsIgnoreCase("BTC")) {
            this.phpWalletBalance.setVisibility(View.GONE);
            this.btcWalletBalance.setVisibility(View.VISIBLE);

        } else{
            this.phpWalletBalance.setVisibility(View.VISIBLE);
            this.btcWalletBalance.setVisibility(View.GONE);
        }
    }

    /**
     * Only enables or disables the Next button; its visibility is left as it is.
     */
    @Override
    public void setVisible(boolean visible) {
        this.nextButton.setEnabled(visible);
    }

    /**
     * The message appears under the phone input; null or empty text hides that line again.
     */
    @Override
    public void setAmount(String amountError) {
        if(amountError != null && !TextUtils.isEmpty(amountError)) {
            this.phoneNumberError.setVisibility(View.VISIBLE);
            this.phoneNumberError.setText(amountError);

        } else{
            this.phoneNumberError.setVisibility(View.GONE);
        }
    }

    @Override
    public BigDecimal getAmount() {
        return null;
    }

    /**
     * Shows or hides the slider rather than enabling or disabling it.
     */
    @Override
    public void setButtonEnabled(boolean enabled) {
        this.slideToPay.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing while cashOutDetails is null. On the field-entry step the emphasised line is
     * productId and the description is the formatted summary alone.
     */
    public final void updateSummary(int code) {
        if(this.cashOutDetails != null) {
            // On the PAY step the emphasised line is the cleaned phone number, and productId moves
            // to the top of the description, e.g. "<productId>\n<summary>".
            String productDetailEmphasized = code == Step.PAY ? AppUtils.cleanPhoneNumber(this.phoneNumberInput.getText().toString()) : this.cashOutDetails.productId;
            Boolean showProductCode = AppUtils.hasProductCode(this.product);

            // The summary includes the product code only when hasProductCode is true for the
            // stored product, and amounts use the "#,###,###" pattern.
            String productDetailDescription = AppUtils.formatSummary(cashOutDetails,
                    showProductCode, "#,###,###");

            productDetailDescription = code == Step.PAY ? String.format("%s\n%s", cashOutDetails.productId, productDetailDescription) : productDetailDescription;

            this.productEmphasizedDetail.setText(productDetailEmphasized);
            this.productDetail.setText(productDetailDescription);
        }
    }

    /**
     * Plain int codes compared with ==; showErrorCode and isConfirmed treat every value except PAY
     * as the field-entry step.
     */
    private static class Step {
        public static final int ENTER_FIELDS = 1;
        public static final int PAY = 2;
    }

    /**
     * Compared with equals against Wallet.currency, so that match is case-sensitive, whereas
     * updateWalletVisibility ignores case.
     */
    private static class WalletType {
        public static final String PBTC = "PBTC";
        public static final String BTC = "BTC";
    }
}
