/*
 * Builds the level-two resubmission card for code 27, which has one Read More button. A click logs
 * a rejected-status event and then starts VerificationActivity with the session pin and a
 * SCROLL_TO_LEVEL2 target. The Intent is built afresh on each click, so the pin reflects the
 * session at that moment.
 */
package app.kyc.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.util.Pair;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.VerificationActivity;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;

import kyc.notification.KycActionCard;
import kyc.notification.KycCard;

public final class IdResubmitNotification extends KycActionCard {

    public IdResubmitNotification(final Context context) {
        super(context,
                27,
                context.getString(R.string.kyc_notif_l2_id_submit_again_title),
                context.getString(R.string.kyc_notif_l2_id_submit_again_message),
                context.getString(R.string.read_more),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status string is fixed at rejected; only the type label, from code
                        // 27, sets this card apart from the other Read More cards in analytics.
                        WalletUtils.logEvent(context,
                                "KYC Status Notification",
                                new Pair<String, String>("type", KycCard.labelFor(27)),
                                new Pair<String, String>("status", "rejected"),
                                new Pair<String, String>("action", "User clicks Read More"));

                        Intent kycIntent = new Intent(context, VerificationActivity.class);
                        // AppSession.getInstance() is dereferenced directly here, without the null
                        // check the dismiss cards use.
                        kycIntent.putExtra("pin", AppSession.getInstance().pin);
                        // Sends the level-two target, where the address and selfie cards send
                        // level three and level one.
                        kycIntent.putExtra("EXTRA_SCROLL_TO", "SCROLL_TO_LEVEL2");
                        context.startActivity(kycIntent);
                    }
                });
    }

}
