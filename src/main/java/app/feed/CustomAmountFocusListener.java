/*
 * Shows the custom amount row's next button while the input has focus and hides it again when
 * focus leaves.
 */
package app.feed;

import android.view.View;

public class CustomAmountFocusListener implements View.OnFocusChangeListener{
    public final LoadDenominationAdapter.CustomAmountViewHolder holder;

    public CustomAmountFocusListener(LoadDenominationAdapter.CustomAmountViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        holder.nextButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }
}
