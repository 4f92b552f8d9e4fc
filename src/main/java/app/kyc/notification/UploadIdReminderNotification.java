/*
 * Builds the level-one reminder card for code 20, whose single Upload ID button logs a
 * not-submitted event and opens VerificationActivity. Rather than a scroll target, it sets a
 * startIdVerificationOnCreate flag, a KYC_REFRESHER flag and the session pin. It is the only
 * single-button card here that does not send EXTRA_SCROLL_TO.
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

public final class UploadIdReminderNotification extends KycActionCard {

    public UploadIdReminderNotification(final Context context) {

        super(context,
                20,
                context.getString(R.string.kyc_notif_l1_reminder_title),
                context.getString(R.string.kyc_notif_l1_reminder_message),
                context.getString(R.string.upload_id),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action text names the Upload ID button, which differs from the Read
                        // More action logged by the resubmit cards.
                        WalletUtils.logEvent(context,
                                "KYC Status Notification",
                                new Pair<String, String>("type", KycCard.labelFor(20)),
                                new Pair<String, String>("status", "not submitted"),
                                new Pair<String, String>("action", "User clicks Upload ID"));

                        Intent kycIntent = new Intent(context, VerificationActivity.class);
                        // Both boolean extras are set to true as literal keys, so they must match
                        // the names VerificationActivity reads.
                        kycIntent.putExtra("startIdVerificationOnCreate", true);
                        kycIntent.putExtra("KYC_REFRESHER", true);
                        // The pin is read from the AppSession singleton at click time, with no
                        // null check on the instance.
                        kycIntent.putExtra("pin", AppSession.getInstance().pin);
                        context.startActivity(kycIntent);
                    }
                });
    }

}
