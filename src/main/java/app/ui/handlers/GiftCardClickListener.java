/*
 * Click listener for a gift card denomination row. It copies the Denomination stored as the row's
 * tag into the activity. After 100 ms it opens GiftCardOrderActivity through a
 * SessionAwareNavigator, passing the session pin, the activity's gift card and that denomination.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.braletix.coinsapp.views.GiftCardDetailsActivity;
import com.braletix.coinsapp.views.GiftCardOrderActivity;

import app.mobile.core.account.AppSession;
import app.giftcard.Denomination;
import app.giftcard.GiftCardMerchant;
import app.navigation.SessionAwareNavigator;

public class GiftCardClickListener implements View.OnClickListener {
    public final GiftCardDetailsActivity activity;

    public GiftCardClickListener(GiftCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The row tag must hold a Denomination, or the cast throws ClassCastException. The delayed
        // runnable reads the denomination back from the activity field, not from this view.
        activity.denomination = (Denomination) view.getTag();
        // short delay before opening the order screen
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          SessionAwareNavigator navigator =
                                                  new SessionAwareNavigator(activity, 1);
                                          GiftCardMerchant giftCard = activity.giftCard;
                                          Denomination denomination = activity.denomination;
                                          Activity navigatorActivity = navigator.activity;
                                          Intent intent = new Intent(navigatorActivity, GiftCardOrderActivity.class);
                                          intent.putExtra("pin", AppSession.getInstance().pin);
                                          intent.putExtra("giftCard", giftCard);
                                          intent.putExtra("denomination", denomination);
                                          navigator.startActivity(intent);
                                      }
                                  },
                100);
    }
}
