/*
 * Keyboard action handler for the custom amount input. When the user presses the done key, it runs
 * the same submission as the next button, using the bounds and listener fixed at bind time.
 */
package app.feed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.math.BigDecimal;

public class CustomAmountEditorListener implements TextView.OnEditorActionListener{
    public final LoadDenominationAdapter.CustomAmountViewHolder holder;
    public final BigDecimal minAmount;
    public final BigDecimal maxAmount;
    public final LoadDenominationAdapter.DenominationSelectListener listener;

    public CustomAmountEditorListener(LoadDenominationAdapter.CustomAmountViewHolder holder, BigDecimal minAmount, BigDecimal maxAmount, LoadDenominationAdapter.DenominationSelectListener listener) {
        this.holder = holder;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.listener = listener;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true only for the done action consumes it; any other action returns false, so
        // the default handling still runs.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            String amount = holder.amountInput.getText().toString();
            holder.submitAmount(amount, minAmount, maxAmount, listener);
            return true;
        }
        return false;
    }
}
