package app.wallet.card;

import android.view.View;

public class AmountCompactListener implements View.OnClickListener
{
    public final PesoWalletCard card;

    public AmountCompactListener(PesoWalletCard paramAppCard)
    {
        this.card = paramAppCard;
    }

    @Override
    public void onClick(View paramView)
    {
        // Flips compact mode. setAmountCompact may decline to enter it, and then amountCompact
        // stays false.
        this.card.setAmountCompact(!this.card.amountCompact);
    }
}
