/*
 * Click listener that writes a fixed string into the phone number input of the given view UI. The
 * view UI and the text are set at construction.
 */
package app.cashout.pelbetec;

import android.view.View;

import com.braletix.coinsapp.services.cashout.view.details.pelbetec.CashOutPelbeTecViewUiImpl;

public class PelbeTecTextClickListener implements View.OnClickListener{
    public final CashOutPelbeTecViewUiImpl viewUi;
    public final String text;

    public PelbeTecTextClickListener(CashOutPelbeTecViewUiImpl viewUi, String text) {
        this.viewUi = viewUi;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // setText replaces whatever the user had typed in the input.
        viewUi.phoneNumberInput.setText(this.text);
    }

}
