/*
 * Shows either a balance text or a replacement text, chosen by the showWalletBalance flag. Every
 * setter stores its value and then calls updateText, so the shown text always follows the latest
 * state. The constructors do not call updateText, so the text set by the layout stays until the
 * first setter or toggle runs.
 */
package com.braletix.coinsapp.views.viewtools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class WalletBalanceTextView extends AppCompatTextView {

    public boolean showWalletBalance;
    public CharSequence replacementText = "Show wallet balance";
    public CharSequence balanceText;

    public WalletBalanceTextView(Context context) {
        super(context);
    }

    public WalletBalanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletBalanceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isShowWalletBalance() {
        return showWalletBalance;
    }

    public void toggleShowWalletBalance() {
        setShowWalletBalance(!showWalletBalance);
    }

    /**
     * The flag starts false, so the replacement text appears first. If balanceText is still null
     * when the flag is turned on, the view shows empty text.
     */
    public final void updateText() {
        setText(showWalletBalance ? balanceText : replacementText);
    }

    public CharSequence getBalanceText() {
        return balanceText;
    }

    public void setBalanceText(CharSequence balanceText) {
        this.balanceText = balanceText;
        updateText();
    }

    public void setReplacementText(CharSequence replacementText) {
        this.replacementText = replacementText;
        updateText();
    }

    public void setShowWalletBalance(boolean showWalletBalance) {
        this.showWalletBalance = showWalletBalance;
        updateText();
    }
}
