/*
 * Builds the informational card for code 31, whose click handler acts as a dismiss. On a click it
 * logs a success event, hides the notification container, marks onboarding as shown on
 * MainApplication, and sets the session's KYC prompt count to 4. NotificationFactory passes in its
 * own container. The handler works only through its captured arguments and singletons, so it keeps
 * no state of its own.
 */
package app.kyc.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;

import kyc.notification.KycCard;
import kyc.notification.KycInfoCard;

public final class AddressUpdatedNotification extends KycInfoCard {

    public AddressUpdatedNotification(final Context context,
            final ViewGroup notificationContainer) {
        super(context,
                31,
                context.getString(R.string.kyc_notif_l3_address_updated_title),
                context.getString(R.string.kyc_notif_l3_address_updated_message),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WalletUtils.logEvent(context,
                                "KYC Status Notification",
                                new Pair<String, String>("type", KycCard.labelFor(31)),
                                new Pair<String, String>("status", "success"),
                                new Pair<String, String>("action", "User dismissed notification"));

                        // A null container only skips the hiding step; the onboarding flag and
                        // prompt count are still updated.
                        if (notificationContainer != null) {
                            notificationContainer.setVisibility(View.GONE);
                        }
                        ((MainApplication) context.getApplicationContext()).setOnboardingShown(true);
                        // Unlike the resubmit cards, this handler tolerates a missing session and
                        // then leaves the prompt count untouched.
                        final AppSession session = AppSession.getInstance();
                        if (session != null) {
                            session.setKycPromptCount(context, 4);
                        }
                    }
                });
    }

}
