/*
 * Builds the two-button action card for code 21, where no update deadline applies. The first
 * button logs a rejected-status event and opens a help page through AppUtils. The second button
 * logs a not-submitted event and starts KycRefresherHomeActivity. The constructor takes the first
 * button's label and listener before the second's, and the literal 21 must stay equal in the
 * superclass call and in both labelFor calls.
 */
package app.kyc.notification;

import android.content.Context;
import android.view.View;

import androidx.core.util.Pair;

import asia.coins.mobile.R;

import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;

import wallet.util.WalletUtils;

import app.config.AppUtils;

import kyc.notification.KycActionCard;
import kyc.notification.KycCard;

public final class UpdateInfoNoDeadlineNotification extends KycActionCard {

    public UpdateInfoNoDeadlineNotification(final Context context) {
        super(context,
                21,
                context.getString(R.string.kyc_notif_l2_update_info_no_deadline_title),
                context.getString(R.string.kyc_notif_l2_update_info_no_deadline_message),
                context.getString(R.string.learn_more),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logging before opening the page means the event is recorded even if no
                        // handler exists for the page.
                        WalletUtils.logEvent(context,
                                "KYC Status Notification",
                                new Pair<String, String>("type", KycCard.labelFor(21)),
                                new Pair<String, String>("status", "rejected"),
                                new Pair<String, String>("action", "User clicks Read More"));
                        // The help page is the same for every update card, so a change to it must
                        // be made in each of these files.
                        AppUtils.openUrl(context, "https://support.example/hc/en-us/articles/360000559382");
                    }
                },
                context.getString(R.string.update),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the first button, this one logs status not submitted, so
                        // analytics can tell the two clicks apart.
                        WalletUtils.logEvent(context,
                                "KYC Status Notification",
                                new Pair<String, String>("type", KycCard.labelFor(21)),
                                new Pair<String, String>("status", "not submitted"),
                                new Pair<String, String>("action", "User clicks Update"));
                        // Starts the refresher through its static helper, so no Intent extras are
                        // built here.
                        KycRefresherHomeActivity.start(context);
                    }
                });
    }

}
