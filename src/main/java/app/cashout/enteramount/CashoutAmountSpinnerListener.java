/*
 * Copies the picked spinner item into the amount input: a Denomination fills in its amount, and a
 * String item clears the field. The view's hasDenomOptions flag skips the copy for exactly one
 * selection, and clearing nothing selected writes "0".
 */
package app.cashout.enteramount;

import android.view.View;
import android.widget.AdapterView;

import com.braletix.coinsapp.services.cashout.enter.amount.CashOutEnterEnterAmountViewUiImpl;

import app.model.outlet.Denomination;

public class CashoutAmountSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final CashOutEnterEnterAmountViewUiImpl view;

    public CashoutAmountSpinnerListener(CashOutEnterEnterAmountViewUiImpl cashOutAmountEditTextView) {
        this.view = cashOutAmountEditTextView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // hasDenomOptions works as a one-shot skip: when true, this selection leaves the input
        // alone, and the reset below makes the next selection copy again.
        if (!this.view.hasDenomOptions) {
            if (this.view.denomAdapter.getItem(position) instanceof Denomination) {
                // stripTrailingZeros followed by toPlainString turns 100.00 into "100" and 12.50
                // into "12.5", with no exponent form.
                this.view.amountInput.setText(((Denomination) this.view.denomAdapter.getItem(position)).amount.stripTrailingZeros().toPlainString());
            } else if (this.view.denomAdapter.getItem(position) instanceof String) {
                this.view.amountInput.setText("");
            }
        }
        this.view.hasDenomOptions = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        this.view.amountInput.setText("0");
    }
}
