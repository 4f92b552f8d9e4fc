/*
 * Click handler that flips the wallet card between its plain and auto-sized amount views, a switch
 * setAutoResizeEnabled may refuse.
 */
package app.wallet.card;

import android.view.View;

public class AmountToggleListener implements View.OnClickListener {
    public final WalletAccountCard wallet;

    public AmountToggleListener(WalletAccountCard wallet) {
        this.wallet = wallet;
    }

    @Override
    public void onClick(View view) {
        wallet.setAutoResizeEnabled(!wallet.autoResizeActive);
    }
}
