/*
 * Receive screen for a crypto wallet. It shows the address, an optional destination tag, a QR
 * image, a blockchain fee note, and a two-way BTC/PHP amount converter priced with
 * QuoteService.btcBid. Every tap or edit is forwarded to each registered
 * WalletReceiveContract.View2 listener. Each amount field's TextWatcher is attached only while
 * that field has focus. As a result, the setText a watcher runs on the other field does not fire
 * that field's watcher in turn. showReceivePrompt adds a DisclaimerDialog through the
 * FragmentManager passed to the constructor.
 */
package com.braletix.coinsapp.services.crypto.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.loopj.android.image.SmartImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.account.QuoteService;
import app.balance.Amount;
import app.verification.dialogs.DisclaimerDialog;
import app.wallet.config2.CurrencyItem;
import app.crypto.ui.WalletReceiveContract;
import app.crypto.ui.WalletReceiveViewUiAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

public class WalletReceiveViewUiImpl extends BaseLifecycleAwareObservableViewUi<WalletReceiveContract.View2> implements
                                                                                                WalletReceiveContract{
    /**
     * Field initializers like this one run right after super(...) returns, before the lookups in
     * the constructor body.
     */
    public SmartImageView qrImage = (SmartImageView) findChildView(R.id.qrImage);

    public TextView disclaimerText;

    public View disclaimerContainer;

    public TextView walletAddressText;

    public View blockChainFeeContainer;

    public TextView blockChainFeeNote;

    public View tagContainer;

    public View copyTagButton;

    public TextView tagText;

    /**
     * The converter multiplies the value typed here by btcBid to fill the PHP field.
     */
    public EditText btcAmountInput = (EditText) findChildView(R.id.btcAmount);

    public EditText phpAmountInput = (EditText) findChildView(R.id.phpAmount);

    public View addressContainer;

    public TextView instructionText;

    public TextView walletAddressLabel;

    public TextView xrpTagLabel;

    public Button copyOrShareButton;

    /**
     * The watchers are kept in fields so that the focus handlers can remove the same instances
     * they added.
     */
    public TextWatcher btcWatcher;
    public TextWatcher phpWatcher;
    public FragmentManager fragmentManager;
    public View expandView;
    public View amountView;
    public ImageView expandIcon;

    public WalletReceiveViewUiImpl(Lifecycle host, LayoutInflater layoutInflater,
                                   ViewGroup viewGroup, final FragmentManager fragmentManager) {
        super(host, layoutInflater, viewGroup);
        phpAmountInput = (EditText) findChildView(R.id.phpAmount);
        blockChainFeeContainer = findChildView(R.id.blockChainFeeContainer);
        blockChainFeeNote = (TextView) findChildView(R.id.blockChainFeeNote);
        tagContainer = findChildView(R.id.tagContainer);
        copyTagButton = findChildView(R.id.copyTagButton);
        tagText = (TextView) findChildView(R.id.tag);
        walletAddressLabel = (TextView) findChildView(R.id.walletAddressLabel);
        xrpTagLabel = (TextView) findChildView(R.id.xrpTagLabel);
        copyOrShareButton = (Button) findChildView(R.id.copyOrShare);
        disclaimerText = (TextView) findChildView(R.id.disclaimerText);
        disclaimerContainer = findChildView(R.id.disclaimerContainer);
        walletAddressText = (TextView) findChildView(R.id.walletAddress);
        instructionText = (TextView) findChildView(R.id.instructionText);
        addressContainer = findChildView(R.id.addressContainer);
        this.fragmentManager = fragmentManager;

        // Tapping anywhere on the address row hands the visible address text to each listener to
        // copy.
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator<View2> listener = getListeners().iterator();
                while (listener.hasNext()) {
                    View2 l = listener.next();
                    l.copyToClipboard(walletAddressText.getText().toString());
                }
            }
        });

        // The tag row and the copy-tag button both send the tag trimmed of surrounding whitespace.
        tagContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                while (listener.hasNext()) {
                    View2 l = listener.next();
                    l.copyToClipboard(tagText.getText().toString().trim());
                }
            }
        });

        copyTagButton.setOnClickListener(v -> {
            Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
            while (listener.hasNext()) {
                WalletReceiveContract.View2 l = listener.next();
                l.copyToClipboard(tagText.getText().toString().trim());
            }
        });

        // The view only notifies listeners here; any dialog has to be opened by a listener calling
        // showActionDialog.
        copyOrShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                while (listener.hasNext()) {
                    View2 l = listener.next();
                    l.onCopyOrShareClicked();
                }
            }
        });

        amountView = findChildView(R.id.amountView);

        expandView = findChildView(R.id.expandView);
        expandIcon = (ImageView) findChildView(R.id.expandIcon);

        // setOnClickListener makes the view clickable, so it consumes its own taps even though the
        // handler does nothing.
        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally does nothing.
            }
        });

        // Toggles the expanded section. Listeners are told onPhpAmountFocused only when it opens;
        // collapsing just hides it and switches the icon back.
        amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandView.getVisibility() == View.GONE) {
                    Iterator<View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onPhpAmountFocused();
                    }

                    expandView.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(R.drawable.ic_collapse);
                } else {
                    expandView.setVisibility(View.GONE);
                    expandIcon.setImageResource(R.drawable.ic_expand);
                }
            }
        });

        // Keeps the PHP amount in sync while the BTC amount is edited.
        btcWatcher = new TextWatcher() {
            // Runs after onTextChanged has already rewritten the PHP field, so listeners receive
            // the converted PHP value together with the new BTC text.
            public void afterTextChanged(Editable s) {
                Iterator<View2> listener = getListeners().iterator();
                while (listener.hasNext()) {
                    View2 l = listener.next();
                    l.onAmountChanged(
                        phpAmountInput.getText().toString(),
                        btcAmountInput.getText().toString()
                    );
                }
            }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {
                    // Empty text, a lone ".", or anything BigDecimal cannot parse (such as
                    // "1.2.3") is treated as 0.
                    BigDecimal val = null;
                    if(s.toString().equals("") || s.toString().equals("."))
                        val = new BigDecimal("0");
                    else {
                        try {
                            val = new BigDecimal(s.toString());
                        } catch(Exception ex) {
                            val = new BigDecimal("0");
                        }
                    }

                    // The PHP field is written only when the bid is above zero. Example: 0.5 BTC
                    // at a bid of 2000000 gives 1000000.0, which is scaled to two places HALF_UP
                    // and shown as "1000000.00".
                    if(QuoteService.btcBid.compareTo(BigDecimal.ZERO) == 1)
                        phpAmountInput.setText(val.multiply(QuoteService.btcBid).setScale(2, RoundingMode.HALF_UP).toString());
                }
            };

        // Gaining focus first notifies listeners and then attaches the watcher; losing focus
        // detaches it, so later programmatic edits to this field do not convert.
        btcAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b == true) {

                    Iterator<View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onBtcAmountFocused();
                    }

                    btcAmountInput.addTextChangedListener(btcWatcher);
                } else {
                    btcAmountInput.removeTextChangedListener(btcWatcher);
                }
            }
        });

        // Keeps the BTC amount in sync while the PHP amount is edited.
        phpWatcher = new TextWatcher() {
            // Kept on the watcher instance and overwritten on every text change.
            BigDecimal btcValue;
            public void afterTextChanged(Editable s) {
                Iterator<View2> listener = getListeners().iterator();
                while (listener.hasNext()) {
                    View2 l = listener.next();
                    l.onAmountChanged(
                        phpAmountInput.getText().toString(),
                        btcAmountInput.getText().toString()
                    );
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // Empty or "." skips the division and yields zero, so the BTC field is set to "0"
                // when the bid is non-zero.
                if(s.toString().equals("") || s.toString().equals(".")) {
                    btcValue = BigDecimal.ZERO;
                } else {
                    try {
                        btcValue = new BigDecimal(s.toString());
                    } catch(Exception ex) {
                        btcValue = BigDecimal.ZERO;
                    }
                    // The division is guarded by a non-zero check, unlike the BTC side, which
                    // requires a positive bid. Example: 1000 PHP at a bid of 2000000 gives
                    // 0.00050000 at scale 8, which is shown as "0.0005" once trailing zeros are
                    // stripped.
                    if(QuoteService.btcBid.compareTo(BigDecimal.ZERO) != 0)
                        btcValue = btcValue.divide(QuoteService.btcBid, 8, RoundingMode.HALF_UP);
                }

                if(QuoteService.btcBid.compareTo(BigDecimal.ZERO) != 0)
                    btcAmountInput.setText(btcValue.stripTrailingZeros().toPlainString());
            }
        };

        // This handler attaches the watcher before notifying listeners, which is the reverse of
        // the BTC field's order.
        phpAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b == true) {
                    phpAmountInput.addTextChangedListener(phpWatcher);

                    Iterator<View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onPhpAmountFocused();
                    }
                }
                else
                    phpAmountInput.removeTextChangedListener(phpWatcher);
            }
        });

        blockChainFeeNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                while (listener.hasNext()) {
                    View2 l = listener.next();
                    l.onFeeNoteClicked();
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_wallet_receive;
    }

    /**
     * Sets the text only; showWalletAddress is the method that splits off a destination tag first.
     */
    public void setWalletAddress(String walletAddress) {
        walletAddressText.setText(walletAddress);
    }

    public void setDestinationTag(String destinationTag) {
        tagText.setText(destinationTag);
    }

    /**
     * A wallet's address as the receive screen shows it: an XRP address's destination tag (after
     * "?dt=", as GeneratedAddressCallback splits it) goes on its own row.
     */
    public void showWalletAddress(String walletAddress) {
        // Example: "rAbc?dt=42" gives index 4, so the address becomes "rAbc" and the tag becomes
        // "42" (tag + 4 skips the four-character marker). Without the marker, the whole string is
        // the address and the tag text is left unchanged.
        int tag = walletAddress.indexOf("?dt=");
        setWalletAddress(tag < 0 ? walletAddress : walletAddress.substring(0, tag));
        if (tag >= 0) {
            setDestinationTag(walletAddress.substring(tag + 4));
        }
    }

    /**
     * The fee row is shown only when both fee and total are non-null and above zero; null, zero or
     * negative values hide it. A fee of 1000 or more uses the default strings, which omit the fee
     * figure. Example: fee 0.0005 and total 0.0995 in BTC fill the note with "0.0005 BTC" and the
     * hint with "0.0995 BTC".
     */
    public void showFeeNote(Amount amount) {

        if (amount != null) {
            boolean hasFee = amount.fee != null
                && amount.fee.compareTo(BigDecimal.ZERO) == 1
                && amount.total != null
                && amount.total.compareTo(BigDecimal.ZERO) == 1;
            if (hasFee) {
                blockChainFeeContainer.setVisibility(View.VISIBLE);
                String receivedAmount = amount.total.stripTrailingZeros().toPlainString();
                String note = "";
                String hintText = "";
                if (amount.fee.compareTo(BigDecimal.valueOf(1000L)) >= 0) {
                    note = getViewContext().getString(R.string.btc_incoming_transfer_fee_note_default);
                    hintText = String.format(
                        getViewContext().getString(R.string.btc_incoming_transfer_fee_amount_default),
                        receivedAmount + " " + amount.currency
                    );
                } else {
                    String fee = amount.fee.stripTrailingZeros().toPlainString();
                    note = String.format(
                        getViewContext().getString(R.string.btc_incoming_transfer_fee_note),
                        fee + " " + amount.currency
                    );
                    hintText = String.format(
                        getViewContext().getString(R.string.btc_incoming_transfer_fee_amount),
                        receivedAmount + " " + amount.currency
                    );
                }
                // Only the note goes through Html.fromHtml, so markup in those string resources is
                // rendered; the hint is appended as plain text after a blank line.
                blockChainFeeNote.setText(Html.fromHtml(note));
                blockChainFeeNote.append("\n\n"+hintText);
            } else {
                blockChainFeeContainer.setVisibility(View.GONE);
            }
        } else {
            blockChainFeeContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the raw field text, which may be empty or unparsable; callers must validate it.
     */
    public String getBtcAmount() {
        return btcAmountInput.getText().toString();
    }

    public String getPhpAmount() {
        return phpAmountInput.getText().toString();
    }

    /**
     * Reads 0 until the view has been laid out.
     */
    public int getQrImageHeight() {
        return qrImage.getHeight();
    }

    public int getQrImageWidth() {
        return qrImage.getWidth();
    }

    public void hideAmountView() {
        amountView.setVisibility(View.GONE);
    }

    /**
     * The chosen item is dispatched by comparing its label text, so each string added to the
     * adapter must match its equals check exactly.
     */
    public void showActionDialog() {
        final AlertDialog.Builder builder  = new AlertDialog.Builder(getViewContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getViewContext(), android.R.layout.simple_list_item_1);
        adapter.add("Copy Wallet Address");
        adapter.add("Share QR Code");
        adapter.add("Save QR Code to Gallery");

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int which) {
                String action = adapter.getItem(which);

                if(action.equals("Copy Wallet Address")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onCopyWalletAddress();
                    }
                } else if(action.equals("Share QR Code")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onShareQrCode();
                    }
                } else if(action.equals("Save QR Code to Gallery")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onSaveQrCode();
                    }
                }
                // The dialog is dismissed after dispatch whichever item was chosen.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Instructions are always replaced. The notice container is only made visible here, so an
     * empty notice leaves it in its previous state.
     */
    public void showReceivePrompt(CurrencyItem item) {
        instructionText.setText(item.receiveInstructions);
        if(!TextUtils.isEmpty(item.receiveNotice))
        {
            disclaimerContainer.setVisibility(View.VISIBLE);
            disclaimerText.setText(item.receiveNotice);
        }
        Bundle args;

        DisclaimerDialog frag;
        String currency = item.symbol;
        // The currency symbol is passed as "ARGS_CURRENCY", and the dialog's events reach this
        // view through WalletReceiveViewUiAdapter.
        frag = new DisclaimerDialog();
        args = new Bundle();
        args.putString("ARGS_CURRENCY", currency);
        frag.setArguments(args);
        frag.setListener(new WalletReceiveViewUiAdapter(this));

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(frag, "receive-crypto-prompt");
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // at the cost that the dialog may be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    public void setQrImage(Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
    }
}
