package app.wallet.card;

import android.content.Intent;
import android.view.View;

import app.account.UserSession;

import com.braletix.coinsapp.views.CoinsProActivity;

public class PoweredByClickListener implements View.OnClickListener {
    public final WalletAccountCard wallet;

    public PoweredByClickListener(WalletAccountCard wallet) {
        this.wallet = wallet;
    }

    /**
     * Runs immediately, without the delay the history listeners use. It opens the screen without
     * expecting a result and passes the session pin.
     */
    @Override
    public void onClick(View view) {
        f.r.a.b_2.b(wallet.activity).a("Wallet_User Clicks Powered by Coins Pro", (f.r.a.t_2) null, (f.r.a.q_2) null);

        Intent intent = new Intent(wallet.activity, CoinsProActivity.class);
        intent.putExtra("pin", UserSession.getInstance().pin);
        wallet.activity.startActivity(intent);
    }
}
