package app.wallet.card;

import android.os.Handler;
import android.view.View;

public class SendClickListener implements View.OnClickListener {
    public final WalletCard2 card;

    public SendClickListener(WalletCard2 card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // Runs 100 ms after the click; the f.r.a.b_2 call happens before openSend.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                f.r.a.b_2.b(card.activity).a("Home Click Send", (f.r.a.t_2) null, (f.r.a.q_2) null);
                card.openSend();
            }
        }, 100);
    }
}
