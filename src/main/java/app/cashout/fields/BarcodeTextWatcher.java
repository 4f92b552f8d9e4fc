/*
 * Forwards each finished edit of a BarcodeFieldView's text, as a plain string, to that view's
 * textChangeListener, and ignores the before and during callbacks.
 */
package app.cashout.fields;

import android.text.Editable;
import android.text.TextWatcher;

public class BarcodeTextWatcher implements TextWatcher {

    public final BarcodeFieldView barcodeView;

    public BarcodeTextWatcher(BarcodeFieldView barcodeView) {this.barcodeView = barcodeView;}

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The listener is read at call time, so one set after the watcher is attached still receives
     * changes.
     */
    @Override public void afterTextChanged(Editable s) {
        if (barcodeView.textChangeListener != null) {
            barcodeView.textChangeListener.onValueChanged(s.toString());
        }
    }
}
