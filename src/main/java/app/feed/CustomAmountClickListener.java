/*
 * Click handler for the custom amount row's next button. On click it reads the current text of the
 * holder's input and hands it to submitAmount with the bounds and listener that were captured when
 * the row was bound.
 */
package app.feed;

import android.view.View;

import java.math.BigDecimal;

public class CustomAmountClickListener implements View.OnClickListener{
    public final LoadDenominationAdapter.CustomAmountViewHolder holder;
    public final BigDecimal minAmount;
    public final BigDecimal maxAmount;
    public final LoadDenominationAdapter.DenominationSelectListener listener;

    public CustomAmountClickListener(LoadDenominationAdapter.CustomAmountViewHolder holder, BigDecimal minAmount, BigDecimal maxAmount, LoadDenominationAdapter.DenominationSelectListener listener) {
        this.holder = holder;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        String amount = holder.amountInput.getText().toString();
        holder.submitAmount(amount, minAmount, maxAmount, listener);
    }
}
