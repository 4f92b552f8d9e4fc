/*
 * Behaves like PelbeTecTextClickListener: a click writes the stored text into the view UI's phone
 * number input.
 */
package app.cashout.pelbetec;

import android.view.View;

import com.braletix.coinsapp.services.cashout.view.details.pelbetec.CashOutPelbeTecViewUiImpl;

public class PelbeTecTextClickListenerAlt implements View.OnClickListener{

    public final CashOutPelbeTecViewUiImpl viewUi;
    public final String text;

    /**
     * The execute parameter is the view UI whose phone number input receives the text.
     */
    public PelbeTecTextClickListenerAlt(CashOutPelbeTecViewUiImpl execute, String text) {
        this.viewUi = execute;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // setText replaces any text already in the input.
        viewUi.phoneNumberInput.setText(this.text);
    }

}
