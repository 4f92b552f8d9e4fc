// Stand-in for PinLockView's com.andrognito.pinlockview.PinLockView (com.andrognito.pinlockview, not
// served by Maven Central): a numeric keypad (1-9, 0 and delete) that collects a PIN of a set length
// and reports it to a PinLockListener.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};

    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private PinLockListener listener;

    /**
     * Only the standard view attributes reach the super constructor. Custom ones such as the PIN
     * length are not read from attrs here, unlike PinLockView, which takes them from the layout,
     * so the length stays 4 until setPinLength is called.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER);
            for (int column = 0; column < 3; column++) {
                final String key = KEYS[row * 3 + column];
                Button button = new Button(context);
                button.setText(key);
                button.setVisibility(key.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        pin.setLength(0);
    }

    private void onKey(String key) {
        if (key.equals("\u232B")) {
            if (pin.length() == 0) {
                return;
            }
            pin.deleteCharAt(pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin.append(key);
        } else {
            return;
        }
        if (listener != null) {
            if (pin.length() == pinLength) {
                listener.onComplete(pin.toString());
            } else {
                listener.onPinChange(pin.length(), pin.toString());
            }
        }
    }
}
