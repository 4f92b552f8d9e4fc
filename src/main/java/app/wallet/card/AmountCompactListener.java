/*
 * Each tap flips the card's amountCompact flag through setAmountCompact, which may decline the
 * switch to compact.
 */
package app.wallet.card;

import android.view.View;

public class AmountCompactListener implements View.OnClickListener
{
    public final PesoWalletCard card;

    public AmountCompactListener(PesoWalletCard card)
    {
        this.card = card;
    }

    @Override
    public void onClick(View v)
    {
        this.card.setAmountCompact(!this.card.amountCompact);
    }
}
