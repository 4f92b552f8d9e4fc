package app.feed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.math.BigDecimal;

public class CustomAmountEditorListener implements TextView.OnEditorActionListener{
    public final DenominationAdapter2.CustomAmountViewHolder holder;
    public final BigDecimal minAmount;
    public final BigDecimal maxAmount;
    public final DenominationAdapter2.DenominationSelectListener listener;

    public CustomAmountEditorListener(DenominationAdapter2.CustomAmountViewHolder holder, BigDecimal minAmount, BigDecimal maxAmount, DenominationAdapter2.DenominationSelectListener listener) {
        this.holder = holder;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.listener = listener;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's Done action submits. Returning true marks it handled, and any other
        // action returns false so the default handling still runs.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            String amount = holder.amountInput.getText().toString();
            holder.submitAmount(amount, minAmount, maxAmount, listener);
            return true;
        }
        return false;
    }
}
