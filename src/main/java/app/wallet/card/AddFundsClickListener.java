/*
 * Opens the cash-in listing screen when the add-funds button on a PesoWalletCard is tapped. The
 * tap only schedules a Runnable on a Handler bound to the tapping thread. About 100 ms later it
 * logs an analytics event and starts the screen for a result through the card's activity, passing
 * the session PIN and the fixed currency code "PBTC".
 */
package app.wallet.card;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Analytics;

public class AddFundsClickListener implements View.OnClickListener
{
    public final PesoWalletCard card;

    public AddFundsClickListener(PesoWalletCard card)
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
                Analytics.with(card.activity).track("Home Click Add Funds", null, null);
                Intent intent = new Intent(card.activity, CashInListingActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("currency", "PBTC");
                card.activity.startActivityForResult(intent, 0);
            }
        }, 100L);
    }
}
