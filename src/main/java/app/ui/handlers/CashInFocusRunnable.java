/*
 * Runnable that moves focus to the cash-in amount field and, only if that request succeeds, asks
 * the input method manager to show the soft keyboard for it.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.braletix.coinsapp.views.CashInAmountActivity;

public class CashInFocusRunnable implements Runnable {

    public final CashInAmountActivity activity;

    public CashInFocusRunnable(CashInAmountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // requestFocus returns false when the view cannot take focus, and then no keyboard is
        // requested.
        if (activity.amountInput.requestFocus()) {
            InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(activity.amountInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
