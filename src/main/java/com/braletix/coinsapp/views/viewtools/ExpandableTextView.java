package com.braletix.coinsapp.views.viewtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a long text, such as an amount with many decimals, cut to a few characters with an
 * ellipsis. A tap opens the full text (followed by the currency, when one is set) and a second tap
 * closes it again. The listener hears each toggle when it starts and when it is done.
 */
public class ExpandableTextView extends AppCompatTextView {

    public interface OnToggleListener {
        void onToggle(boolean open, boolean done);
    }

    public int collapsedLength = 14;
    public CharSequence originalText = "";
    public String currency;
    public boolean open;
    public OnToggleListener onToggleListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOriginalText(CharSequence text) {
        originalText = text == null ? "" : text;
        updateText();
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        updateText();
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.onToggleListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void toggle() {
        // Nothing to open when the whole text already fits.
        if (!open && originalText.length() <= collapsedLength) {
            return;
        }
        open = !open;
        if (onToggleListener != null) {
            onToggleListener.onToggle(open, false);
        }
        updateText();
        if (onToggleListener != null) {
            onToggleListener.onToggle(open, true);
        }
    }

    public final void updateText() {
        if (open) {
            setText(currency == null ? originalText : originalText + " " + currency);
        } else if (originalText.length() > collapsedLength) {
            setText(originalText.subSequence(0, collapsedLength - 1) + "\u2026");
        } else {
            setText(originalText);
        }
    }
}
