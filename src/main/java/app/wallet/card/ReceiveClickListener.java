/*
 * Handles the receive button. After a 100 ms delay on a Handler bound to the tapping thread, it
 * logs an analytics event and calls the card's openReceive, which starts the request-money screen.
 */
package app.wallet.card;

import android.os.Handler;
import android.view.View;

import com.segment.analytics.Analytics;

public class ReceiveClickListener implements View.OnClickListener
{
    public final PesoWalletCard card;

    public ReceiveClickListener(PesoWalletCard card)
    {
        this.card = card;
    }

    @Override
    public void onClick(View v)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Analytics.with(card.activity).track("Home Click Receive", null, null);
                card.openReceive();
            }
        }, 100L);
    }
}
