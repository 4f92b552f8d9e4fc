/*
 * Handles taps on the card's powered-by label by logging an analytics event and starting the
 * linked activity with the session PIN. Unlike the add-funds path, it starts the screen at once,
 * with no delay, and asks for no result.
 */
package app.wallet.card;

import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.views.CoinsProActivity;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Analytics;

public class PesoPoweredByClickListener
        implements View.OnClickListener
{
    public PesoPoweredByClickListener(PesoWalletCard card)
    {
        this.card = card;
    }

    public final PesoWalletCard card;

    @Override
    public void onClick(View view)
    {
        Analytics.with(card.activity).track("Wallet_User Clicks Powered by Coins Pro", null, null);
        Intent intent = new Intent(card.activity, CoinsProActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        card.activity.startActivity(intent);
    }
}
