/*
 * Lists fixed top-up amounts and, when enabled, an extra first row where the user types a custom
 * amount. The row count, the view type and binding all shift by one for that row, so denominations
 * are read at adapter position minus one. Binding wires the custom row to three listener objects
 * that share its view holder. Typed input is checked against minAmount and maxAmount in
 * submitAmount before it reaches the fragment's category listener. A tap on a fixed amount goes to
 * the activity instead.
 */
package app.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.outlet.Denomination;
import app.ui.handlers.JaldeTiaCategoryFragment;

import app.util.StringUtil;

import java.math.BigDecimal;
import java.util.LinkedList;

public class LoadDenominationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public LinkedList<Denomination> denominations;
    public DenominationSelectListener listener;
    /**
     * When true, one row is added at position 0; getItemCount, getItemViewType and
     * onBindViewHolder all read this flag, so all three must agree on it.
     */
    public boolean hasCustomAmount;
    /**
     * Bounds for a typed amount, shown in the hint and enforced in submitAmount.
     */
    public BigDecimal minAmount;
    public BigDecimal maxAmount;
    public BigDecimal extraAmount;

    public LoadDenominationAdapter(LinkedList<Denomination> denominations, DenominationSelectListener listener, boolean hasCustomAmount, BigDecimal minAmount, BigDecimal maxAmount, BigDecimal extraAmount) {
        this.denominations = denominations;
        this.listener = listener;
        this.hasCustomAmount = hasCustomAmount;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.extraAmount = extraAmount;
    }

    @Override
    public int getItemCount() {
        // With two denominations and a custom row the count is 3.
        int count = denominations.size();
        if(hasCustomAmount) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The custom amount input takes the first row when enabled
        if(position == 0 && hasCustomAmount)
            return 1;
        // Type 0 is a fixed denomination; onCreateViewHolder treats any other value as the custom
        // row.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Skip past the custom amount row
        if(hasCustomAmount) i--;
        // Example with the custom row: adapter position 3 reads denominations index 2. For the
        // custom row itself i becomes -1, which that branch never uses.
        if(holder instanceof DenominationViewHolder) {
            final int position = i;
            ((DenominationViewHolder) holder).bind(denominations.get(position), listener);
        }else if(holder instanceof CustomAmountViewHolder){
            CustomAmountViewHolder customHolder = (CustomAmountViewHolder) holder;
            // A recycled row may keep focus or a visible button from an earlier bind, so both are
            // reset before new listeners replace the old ones.
            customHolder.amountInput.clearFocus();
            customHolder.nextButton.setVisibility(View.GONE);
            customHolder.nextButton.setOnClickListener(new CustomAmountClickListener(customHolder, minAmount, maxAmount, listener));
            customHolder.amountInput.setOnFocusChangeListener(new CustomAmountFocusListener(customHolder));
            customHolder.amountInput.setOnEditorActionListener(new CustomAmountEditorListener(customHolder, minAmount, maxAmount, listener));
            // toBigInteger drops any fraction, so bounds 50.00 and 10000.00 show as "50-10000
            // PHP".
            customHolder.hintText.setText(String.format("%s-%s PHP", minAmount.toBigInteger().toString(), maxAmount.toBigInteger().toString()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type from getItemViewType, not a position.
        if(i == 0) {
            View view = StringUtil.inflate(viewGroup, R.layout.load_denomination_item, viewGroup, false);
            return new DenominationViewHolder(view);
        }else{
            View view = StringUtil.inflate(viewGroup, R.layout.custom_amount_input_item, viewGroup, false);
            return new CustomAmountViewHolder(view);
        }
    }

    public static class DenominationViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText, currencyText;

        public DenominationViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.amount);
            currencyText = itemView.findViewById(R.id.currency);
        }

        public void bind(final Denomination denomination, final LoadDenominationAdapter.DenominationSelectListener listener) {
            // stripTrailingZeros with toPlainString shows 100.00 as "100" and 20.50 as "20.5",
            // never in exponent form.
            String amount = denomination.amount.stripTrailingZeros().toPlainString();
            amountText.setText(amount);
            currencyText.setText(denomination.currency);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click goes to the hosting activity's onPackageClick, not to the
                    // listener. The listener must be a DenominationSelectImpl or the cast throws.
                    // Nothing happens when the fragment has no activity or the activity is not a
                    // JaldeTiaCategoryListener.
                    JaldeTiaCategoryFragment.DenominationSelectImpl selectImpl = (JaldeTiaCategoryFragment.DenominationSelectImpl) listener;
                    if(selectImpl.fragment.getActivity() != null && selectImpl.fragment.getActivity() instanceof JaldeTiaCategoryFragment.JaldeTiaCategoryListener) {
                        ((JaldeTiaCategoryFragment.JaldeTiaCategoryListener) selectImpl.fragment.getActivity()).onPackageClick(denomination, selectImpl.anchor);
                    }
                }
            });
        }
    }
    public static class CustomAmountViewHolder extends RecyclerView.ViewHolder{
        public TextView amountInput, hintText;
        public Button nextButton;
        public View container;
        public CustomAmountViewHolder(View itemView) {
            super(itemView);
            amountInput = itemView.findViewById(R.id.customAmount);
            nextButton = itemView.findViewById(R.id.nextButton);
            container = itemView.findViewById(R.id.customAmountContainer);
            hintText = itemView.findViewById(R.id.hint);
        }
        /**
         * An invalid amount is reported as an error on the input and the method returns; a valid
         * one goes to the fragment's category listener along with the container view. Empty text
         * does nothing, not even an error.
         */
        public final void submitAmount(String amount, BigDecimal minAmount, BigDecimal maxAmount, DenominationSelectListener listener) {
            if(!TextUtils.isEmpty(amount)) {
                String errorMessage = String.format("Please enter an amount between %s and %s PHP, or choose an amount below", minAmount.toBigInteger().toString(), maxAmount.toBigInteger().toString());
                try{
                    // Only whole numbers parse. "150" passes, while "150.5", "abc" or a value past
                    // int range throws and reaches the catch, which shows the same error.
                    int val = Integer.parseInt(amount);
                    // Bounds are compared after intValue drops their fractions, so with min 50.00
                    // and max 10000.00 the accepted range is 50 to 10000 inclusive.
                    if(val < minAmount.intValue() || val > maxAmount.intValue()) {
                        amountInput.setError(errorMessage);
                        return;
                    }
                }catch (Exception e) {
                    amountInput.setError(errorMessage);
                    return;
                }
                View sharedView = container;
                // Nothing is sent when the fragment's listener is null.
                JaldeTiaCategoryFragment.JaldeTiaCategoryListener categoryListener = ((JaldeTiaCategoryFragment.DenominationSelectImpl) listener).fragment.listener;
                if(categoryListener != null){
                    categoryListener.onCategoryClick(amount, sharedView);
                }
            }
        }
    }

    /**
     * Has no methods. Holders cast it to JaldeTiaCategoryFragment.DenominationSelectImpl to reach
     * the fragment.
     */
    public interface DenominationSelectListener {}
}
