/*
 * Drives the person-to-person send and request screen. The constructor looks up its views from
 * R.layout.activity_p2p, sizes the padding, styles the agreement checkbox text and attaches helper
 * click listeners that receive this object. setCurrency then chooses how the currency is shown and
 * wires the amount, currency, country and contact inputs, so user actions reach each
 * P2PViewListener from getListeners(). The screen swaps between an entry view and a summary view:
 * showSummary builds the order table from the current fields and brings in the slide control and
 * agreement checkbox, and showEntryView reverses that. showSendMode and showRequestMode decide
 * which controls each flow shows.
 */
package com.braletix.coinsapp.helpcenter.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.views.viewtools.AutoCompleteContactTextView;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.braletix.coinsapp.views.viewtools.WalletBalanceTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.config.AppUtils;
import app.ui.dialogs.PrivacyDialogFragment;
import app.helpcenter.support.NotifyClickListener;
import app.helpcenter.support.P2PAgreementCheckListener;
import app.helpcenter.support.P2PFirstButtonClickListener;
import app.helpcenter.support.P2PLinkSpan;
import app.helpcenter.support.P2PSecondButtonClickListener;
import app.helpcenter.support.P2PSlideToUnlockListener;
import app.helpcenter.support.P2PThirdButtonClickListener;
import app.helpcenter.support.ReloadClickListener;
import app.helpcenter.support.RetryClickListener;
import app.helpcenter.support.SearchClickListener;
import app.image.glide.GlideRequestBuilder;
import fingerprint.cookie.ErrorLogger;
import app.text.spans.TextPair;
import app.account.Wallet;
import app.recipient.Recipient;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.core.widget.TextViewCompat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import wallet.util.WalletUtils;

public class P2PViewUiImpl extends BaseLifecycleAwareObservableViewUi<P2PViewUiImpl.P2PViewListener> {
    /**
     * Where this class raises one of these callbacks, it loops over getListeners() and calls each
     * listener in turn, so every registered listener sees the same event.
     */
    public interface P2PViewListener {
        void onSlideToPayClicked();

        void onInfoClicked();

        void onAmountChanged(String amount);

        void onCurrencyChanged(int position, String amount);

        void onLearnMore();

        void onSubmit(String amount, String message);

        void onPaymentRequested(String amount, String message);

        void onContactFocusChanged(boolean gotFocus, String text);

        void onContactCleared();

        void onContactSelected(Recipient recipient);

        void onContactEditRequested();

        void onFbConnect();

        void onPrivacyRefresh();

        void onPrivacyChosen(String privacy);
    }

    /**
     * Holds the most recent dialog from showMessageDialog so that its OK handler can dismiss it.
     */
    public AlertDialog alertDialog;
    public TextView editFieldsLink, modeLabel, requestingLabel, blockchainText;
    public TextView learnMoreLabel, currencyLabel, privacyLabel;
    public TextView nameText, addressText, equivalentText, messageText, messageView, countryText;
    public View summaryView, connectFbCard, connectFbView, nameView, entryView, fbIcon;
    public EditText amountEdit;
    public AutoCompleteContactTextView contactInput;
    public CheckBox protectionLink;
    public Button nextButton;
    public SlideToUnlock slideToPay;
    public Spinner currencySpinner;
    public RoundedImageView profileImage;
    public TableLayout summaryTable;
    /**
     * smallPaddingPx is 4dp converted to pixels; paddingPx is twice that and pads every summary
     * cell.
     */
    public int smallPaddingPx, paddingPx;
    /**
     * Groups thousands and always shows two decimals, so 1234.5 formats as 1,234.50; showSummary
     * uses it only for PBTC amounts.
     */
    public DecimalFormat amountFormat;
    public WalletBalanceTextView walletBalance;
    /**
     * Used only to show the privacy dialog, and set once from the constructor.
     */
    public final FragmentManager fragmentManager;

    public P2PViewUiImpl(Lifecycle owner, LayoutInflater inflater, ViewGroup parent, FragmentManager fragmentManager) {
        super(owner, inflater, parent);
        this.fragmentManager = fragmentManager;
        fbIcon = findViewById(R.id.fbIcon);
        learnMoreLabel = (TextView) findViewById(R.id.learnMore);
        editFieldsLink = (TextView) findViewById(R.id.editFields);
        modeLabel = (TextView) findViewById(R.id.modeLabel);
        requestingLabel = (TextView) findViewById(R.id.requestingLabel);
        profileImage = (RoundedImageView) findViewById(R.id.profileImage);
        currencySpinner = (Spinner) findViewById(R.id.currencySpinner);
        currencyLabel = (TextView) findViewById(R.id.currencyLabel);
        amountEdit = (EditText) findViewById(R.id.amountText);
        slideToPay = (SlideToUnlock) findViewById(R.id.slideToPay);
        nextButton = (Button) findViewById(R.id.next);
        equivalentText = (TextView) findViewById(R.id.equivalentText);
        nameText = (TextView) findViewById(R.id.nameText);
        addressText = (TextView) findViewById(R.id.addressText);
        countryText = (TextView) findViewById(R.id.countryText);
        protectionLink = (CheckBox) findViewById(R.id.protectionLink);
        walletBalance = (WalletBalanceTextView) findViewById(R.id.walletBalance);
        summaryView = findViewById(R.id.summaryView);
        entryView = findViewById(R.id.entryView);
        summaryTable = (TableLayout) findViewById(R.id.summaryTable);
        contactInput = (AutoCompleteContactTextView) findViewById(R.id.autoCompleteContactTextView);
        privacyLabel = (TextView) findViewById(R.id.privacyLabel);
        messageText = (TextView) findViewById(R.id.messageText);
        messageView = (TextView) findViewById(R.id.messageView);
        connectFbView = findViewById(R.id.connectFbView);
        connectFbCard = findViewById(R.id.connectFbCard);
        nameView = findViewById(R.id.nameView);
        blockchainText = (TextView) findViewById(R.id.blockchainText);

        // Converts 4dp to pixels using the display density: at density 3.0 that is 12px, which
        // makes paddingPx 24. The int cast drops any fraction.
        smallPaddingPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                getContext().getResources().getDisplayMetrics()
        );
        paddingPx = smallPaddingPx * 2;

        amountFormat = new DecimalFormat("#,###,##0.00");


        // The slide control reports both a plain click and a completed slide through helper
        // objects that hold this view.
        slideToPay.setOnClickListener(new P2PSecondButtonClickListener(this));
        slideToPay.setOnUnlockListener(new P2PSlideToUnlockListener(this));

        {
            // Builds the agreement text from an HTML string resource; the part that the resource
            // colours becomes the tappable, coloured, bold link.
            P2PLinkSpan linkSpan = new P2PLinkSpan(this);
            ForegroundColorSpan linkColor = new ForegroundColorSpan(
                    ContextCompat.getColor(getContext(), R.color.estimate_delivery)
            );
            StyleSpan bold = new StyleSpan(Typeface.BOLD);

            String customerProtectionText = getContext().getString(R.string.agree_customer_protection_p2p);
            SpannableString text = new SpannableString(Html.fromHtml(customerProtectionText));

            // Html.fromHtml turns colour markup into ForegroundColorSpans, and their bounds locate
            // the link words. If the resource colours nothing, the loop does nothing and the text
            // has no link.
            ForegroundColorSpan[] colorSpans = text.getSpans(
                    0, text.length(), ForegroundColorSpan.class
            );
            for (ForegroundColorSpan colorSpan : colorSpans) {
                int spanStart = text.getSpanStart(colorSpan);
                int spanEnd = text.getSpanEnd(colorSpan);
                text.setSpan(linkSpan, spanStart, spanEnd, 0);
                text.setSpan(linkColor, spanStart, spanEnd, 0);
                text.setSpan(bold, spanStart, spanEnd, 0);
            }

            // A TextView only routes taps inside its text to clickable spans when
            // LinkMovementMethod is set, so the link span depends on this.
            protectionLink.setMovementMethod(LinkMovementMethod.getInstance());
            protectionLink.setText(text);

            protectionLink.setOnCheckedChangeListener(new P2PAgreementCheckListener(this));
        }

        // Each of these controls is wired to a separate helper listener built with this view, so
        // their click handling lives outside this class.
        learnMoreLabel.setOnClickListener(new P2PThirdButtonClickListener(this));
        editFieldsLink.setOnClickListener(new ReloadClickListener(this));
        nextButton.setOnClickListener(new SearchClickListener(this));
        privacyLabel.setOnClickListener(new RetryClickListener(this));
        blockchainText.setOnClickListener(new NotifyClickListener(this));
        connectFbCard.setOnClickListener(new P2PFirstButtonClickListener(this));
    }

    /**
     * Builds a left-hand summary cell padded by paddingPx on every side; createValue is the
     * right-aligned counterpart, and createRow pairs the two.
     */
    public final TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        TextViewCompat.setTextAppearance(label, R.style.OrderSummaryLabel);

        return label;
    }

    public void clearContactInput() {
        contactInput.setText("");
    }

    public final TextView createValue(String text) {
        TextView value = new TextView(getContext());
        value.setText(text);
        value.setGravity(Gravity.RIGHT);
        value.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        TextViewCompat.setTextAppearance(value, R.style.OrderSummaryValue);

        return value;
    }

    public void showBlockchainText() {
        blockchainText.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the text to itself and then selecting at its length puts the cursor after the last
     * character, for example at position 5 for a five-character entry.
     */
    public void moveContactCursorToEnd() {
        contactInput.setText(contactInput.getText());
        contactInput.setSelection(contactInput.getText().length());
    }

    public final TableRow createRow(View labelView, View valueView) {
        TableRow row = new TableRow(getContext());
        row.addView(labelView);
        row.addView(valueView);
        return row;
    }

    /**
     * Opens PrivacyDialogFragment under the tag "privacy-selector". The chosen setting first
     * updates the label and icon, then is passed to every listener.
     */
    public final void showPrivacySelector() {
        PrivacyDialogFragment.PrivacyListener pl = new PrivacyDialogFragment.PrivacyListener() {
            @Override
            public void onPrivacySelected(String privacy) {
                // Only "public", "private" and "friends" are handled. Any other string leaves the
                // label unchanged and notifies no one.
                switch (privacy) {
                    case "public":
                        showPublicPrivacy();
                        for (P2PViewListener listener : getListeners()) {
                            listener.onPrivacyChosen("public");
                        }
                        break;
                    case "private":
                        showPrivatePrivacy();
                        for (P2PViewListener listener : getListeners()) {
                            listener.onPrivacyChosen("private");
                        }
                        break;
                    case "friends":
                        showFriendsPrivacy();
                        for (P2PViewListener listener : getListeners()) {
                            listener.onPrivacyChosen("friends");
                        }
                        break;
                }
            }
        };
        PrivacyDialogFragment pf = new PrivacyDialogFragment();
        pf.setListener(pl);
        pf.show(fragmentManager, "privacy-selector");
    }

    public void setCurrencyLabel(String text) {
        currencyLabel.setText(text);
    }

    public void setEquivalentText(String text) {
        equivalentText.setText(text);
    }

    /**
     * Also makes the name visible, which undoes hideNameText.
     */
    public void setNameText(String text) {
        nameText.setText(text);
        nameText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the dialog with the app's alert style and a fixed "OK" button; each call replaces
     * alertDialog with the new dialog.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialogSameStyling);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        builder.setMessage(message);

        alertDialog = builder.create();
        alertDialog.show();
    }

    public void setWalletBalance(String text) {
        walletBalance.setBalanceText(text);
        walletBalance.setShowWalletBalance(true);
    }

    /**
     * Shows a contact given by socialId. It shows the name, hides the address line because the
     * address is null, and loads an avatar URL from ErrorLogger.getImageUrl with 250 and 250. It
     * then hides the country and shows fbIcon, which showRecipient itself leaves alone.
     */
    public void showContact(TextPair userInfo) {
        showRecipient(userInfo.name, null, ErrorLogger.getImageUrl(getContext(), userInfo.socialId, 250, 250));
        countryText.setVisibility(View.GONE);
        fbIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Fills in the recipient header. A null or empty address hides the address line, and a null or
     * empty url leaves profileImage as it was.
     */
    public void showRecipient(String name, String address, String url) {
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(name);

        if (TextUtils.isEmpty(address)) {
            addressText.setVisibility(View.GONE);
            addressText.setText(address);
        } else {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(address);
        }

        if (!TextUtils.isEmpty(url)) {
            // Loads the url as a drawable through the session's Glide request builder; the
            // placeholder image shows until the loaded image arrives.
            GlideRequestBuilder request = (GlideRequestBuilder) WalletUtils
                    .getSessionComponent(profileImage.getContext())
                    .asDrawable()
                    .load(url);
            request.placeholder(R.drawable.img_user_placeholder)
                    .into(profileImage);
        }
    }

    /**
     * Besides setting how the currency is shown, this method attaches the amount, currency,
     * country and contact listeners, so none of those inputs are forwarded until it has run.
     */
    public void setCurrency(String currency, boolean isMysticUser) {
        // The user may choose between PBTC and BTC only when isMysticUser is true and the currency
        // is one of those two. Otherwise the currency is fixed and shown as a label.
        if (isMysticUser && (currency.equals("PBTC") || currency.equals("BTC"))) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.send_currency_array,
                    R.layout.spinner_currency_textview_selected_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            currencySpinner.setAdapter(adapter);
            // Index 0 is selected for PBTC and index 1 for BTC, so R.array.send_currency_array
            // must list them in that order.
            if (currency.equals("PBTC")) {
                currencySpinner.setSelection(0);
            } else if (currency.equals("BTC")) {
                currencySpinner.setSelection(1);
            }
        } else {
            // The single-item adapter keeps the spinner's selection equal to the currency even
            // though the spinner is hidden and disabled. The label shows the currency code, or a
            // symbol for PBTC, at half opacity.
            String text;
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.spinner_currency_textview_selected_item,
                    new CharSequence[]{
                            currency
                    });
            currencySpinner.setAdapter(adapter);
            currencySpinner.setSelection(0);
            currencySpinner.setEnabled(false);
            currencySpinner.setVisibility(View.GONE);
            if (currency.equals("PBTC")) {
                text = "\u20B1";
            } else {
                text = currency;
            }
            currencyLabel.setText(text);
            currencyLabel.setVisibility(View.VISIBLE);
            currencyLabel.setAlpha(0.5f);
        }

        // Every edit of the amount field sends the whole current text to each listener, including
        // an empty string after the field is cleared.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for(P2PViewListener listener : getListeners()) {
                    listener.onAmountChanged(s.toString());
                }
            }
        };

        amountEdit.addTextChangedListener(amountWatcher);

        // The selection listener is attached only for PBTC or BTC. It passes the new position
        // together with the current amount text.
        if (currency.equals("PBTC") || currency.equals("BTC")) {
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    for(P2PViewListener listener : getListeners()) {
                        listener.onCurrencyChanged(position, amountEdit.getText().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        getContext().getResources().getColor(R.color.ripple);
        // The country text is underlined, and tapping it raises onInfoClicked.
        AppUtils.applyUnderline(countryText);
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(P2PViewListener listener : getListeners()) {
                    listener.onInfoClicked();
                }
            }
        });

        // The parent's width is 0 before layout, so post defers the read until the view has been
        // laid out; the suggestion list then matches the parent's width.
        contactInput.post(new Runnable() {
            @Override
            public void run() {
                contactInput.setDropDownWidth(((View) contactInput.getParent()).getWidth());
            }
        });

        // Choosing a suggestion casts the adapter item at that position to Recipient and hands it
        // to the listeners, then swaps the input for the name display.
        contactInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(P2PViewListener listener : getListeners()) {
                    listener.onContactSelected((Recipient) parent.getItemAtPosition(position));
                }
                showContactInput();
            }
        });
        // On the keyboard's Next action, non-blank text is reported as a focus loss with the
        // current text; blank text raises nothing.
        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String text = contactInput.getText().toString();
                    if (!text.trim().isEmpty()) {
                        for(P2PViewListener listener : getListeners()) {
                            listener.onContactFocusChanged(false, contactInput.getText().toString());
                        }
                    }
                }

                // Returning false leaves the default Next handling to the system, so focus still
                // moves on.
                return false;
            }
        });

        // Tapping the name reopens contact editing. Listeners are told first, then the name is
        // hidden and the input is shown and focused with the cursor at the end.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(P2PViewListener listener : getListeners()) {
                    listener.onContactEditRequested();
                }
                nameView.setVisibility(View.GONE);
                connectFbView.setVisibility(View.VISIBLE);
                contactInput.setVisibility(View.VISIBLE);
                contactInput.requestFocus();

                moveContactCursorToEnd();
            }
        });

        // Every focus gain or loss is reported with the current text, which may be empty.
        contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                for(P2PViewListener listener : getListeners()) {
                    listener.onContactFocusChanged(hasFocus, contactInput.getText().toString());
                }
            }
        });
    }

    /**
     * Sets the label text and left icon for the friends setting; the private and public variants
     * below differ only in their resources.
     */
    public void showFriendsPrivacy() {
        privacyLabel.setText(R.string.p2p_privacy_setting_friends);
        privacyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p2p_friends, 0, 0, 0);
    }

    public void showPrivatePrivacy() {
        privacyLabel.setText(R.string.p2p_privacy_setting_private);
        privacyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p2p_private, 0, 0, 0);
    }

    public void showPublicPrivacy() {
        privacyLabel.setText(R.string.p2p_privacy_setting_public);
        privacyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p2p_public, 0, 0, 0);
    }

    /**
     * Setting the text fires the amount watcher from setCurrency if it is attached, so listeners
     * also see changes made from code.
     */
    public void setAmount(String amount) {
        amountEdit.setText(amount);
    }

    /**
     * Switches from contact entry to the chosen-name display: nameView is shown, connectFbView and
     * contactInput are hidden, and focus moves to the amount field.
     */
    public void showContactInput() {
        nameView.setVisibility(View.VISIBLE);
        connectFbView.setVisibility(View.GONE);
        contactInput.setVisibility(View.GONE);
        amountEdit.requestFocus();
    }

    public void hideNameText() {
        nameText.setVisibility(View.GONE);
    }

    public void hideEquivalent() {
        equivalentText.setVisibility(View.GONE);
    }

    public void showConnectFb() {
        connectFbView.setVisibility(View.VISIBLE);
    }

    public void hideConnectFb() {
        connectFbView.setVisibility(View.GONE);
    }

    /**
     * Focus is requested first because showSoftInput is aimed at a view that has focus.
     */
    public void showMessageKeyboard() {
        messageText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(
                messageText, InputMethodManager.SHOW_IMPLICIT
        );
    }

    public void resetSlideToUnlock() {
        slideToPay.reset();
    }

    /**
     * Request mode fixes the currency as a label and hides the balance and Next button. It shows
     * the slide control at once, enabled and with fixed text, and hides the agreement and
     * equivalent.
     */
    public void showRequestMode() {
        currencySpinner.setEnabled(false);
        currencySpinner.setVisibility(View.GONE);
        currencyLabel.setVisibility(View.VISIBLE);
        modeLabel.setText(R.string.p2p_requesting_from);
        requestingLabel.setVisibility(View.VISIBLE);
        walletBalance.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        slideToPay.setVisibility(View.VISIBLE);
        slideToPay.setText("Slide to request");
        slideToPay.setEnabled(true);

        protectionLink.setVisibility(View.GONE);
        equivalentText.setVisibility(View.GONE);
    }

    /**
     * Send mode makes the spinner selectable and shows the balance and Next. The slide control
     * stays hidden and disabled until the summary step shows it.
     */
    public void showSendMode() {
        slideToPay.setEnabled(false);
        currencySpinner.setVisibility(View.VISIBLE);
        currencyLabel.setVisibility(View.GONE);
        currencySpinner.setEnabled(true);
        modeLabel.setText(R.string.p2p_sending_to);
        requestingLabel.setVisibility(View.GONE);
        walletBalance.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        slideToPay.setVisibility(View.GONE);
    }

    public void setAvatar(Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
    }

    /**
     * Goes back from the summary to entry, reversing the visibility swap at the end of
     * showSummary.
     */
    public void showEntryView() {
        summaryView.setVisibility(View.GONE);
        entryView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        slideToPay.setVisibility(View.GONE);
        protectionLink.setVisibility(View.GONE);
    }

    public void showEquivalent() {
        equivalentText.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the order table from the current message, name and amount fields. For PBTC, or when
     * the wallet's currency matches, the amount must parse as a decimal, because new BigDecimal
     * throws NumberFormatException on empty or non-numeric text.
     */
    public void showSummary(String currency, Wallet wallet) {
        messageView.setText(messageText.getText().toString());

        // Clearing the table first keeps repeated calls from stacking rows.
        summaryTable.removeAllViews();

        String curr;
        // PBTC gets a symbol; any other code is followed by a space, such as "BTC ".
        if (currency.equals("PBTC")) {
            curr = "\u20b1";
        } else {
            curr = currency + " ";
        }
        String amount = amountEdit.getText().toString().trim();
        String displayAmount = amount;
        // Only PBTC amounts are reformatted, so a typed 1234.5 shows as 1,234.50. Other currencies
        // show the trimmed text as typed.
        if (currency.equals("PBTC")) {
            BigDecimal beforeFormat = new BigDecimal(amount);
            displayAmount = amountFormat.format(beforeFormat);
        }

        TableRow row = createRow(
                createLabel("Sending to"),
                createValue(nameText.getText().toString())
        );
        row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_10));
        summaryTable.addView(row);

        // only the bottom corners are rounded
        float[] outerRadii = new float[8];
        // The corner radius reuses smallPaddingPx, which is 4dp in pixels. The eight radii are x,y
        // pairs going clockwise from the top-left, so indexes 4 to 7 are the bottom-right and
        // bottom-left corners.
        float roundCorner = smallPaddingPx;
        outerRadii[0] = outerRadii[1] = outerRadii[2] = outerRadii[3] = 0;
        outerRadii[4] = outerRadii[5] = outerRadii[6] = outerRadii[7] = roundCorner;
        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable background = new ShapeDrawable(shape);
        Paint backgroundPaint = background.getPaint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.neutral_20));
        TableRow balanceRow = createRow(
                createLabel("You will be charged"),
                createValue(curr + " " + displayAmount)
        );
        balanceRow.setBackgroundDrawable(background);
        summaryTable.addView(balanceRow);

        // A running balance appears only when a wallet is given and its currency equals the one
        // being sent. For example, a PBTC balance of 1000 minus 250.5 shows as 749.50, and a BTC
        // balance of 0.5 minus 0.125 shows 0.375 via toPlainString.
        if (wallet != null && wallet.currency.equals(currency)) {
            BigDecimal runningBalance = wallet.balance.subtract(new BigDecimal(amount));
            String runningBalanceText;
            if (currency.equals("PBTC")) {
                runningBalanceText = amountFormat.format(runningBalance);
            } else {
                runningBalanceText = runningBalance.toPlainString();
            }
            TableRow balanceRow2 = createRow(
                    createLabel("Running Balance"),
                    createValue(curr + " " + runningBalanceText)
            );
            // This row gets its own drawable copy from the constant state, so the two rows are not
            // backed by one Drawable instance.
            balanceRow2.setBackgroundDrawable(background.getConstantState().newDrawable());
            summaryTable.addView(balanceRow2);
        }

        // Column 0, the labels, may shrink, so that long values keep their room on narrow screens.
        summaryTable.setColumnShrinkable(0, true);

        // Swaps to the summary: the entry view is hidden, Next is replaced by the slide control,
        // and the agreement checkbox is shown.
        summaryView.setVisibility(View.VISIBLE);
        entryView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        slideToPay.setVisibility(View.VISIBLE);
        protectionLink.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_p2p;

    }
}
