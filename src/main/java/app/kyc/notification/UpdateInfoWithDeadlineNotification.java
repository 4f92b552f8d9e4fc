/*
 * Builds the two-button action card for code 22, the only update card whose message is filled in
 * at runtime. NotificationFactory formats the session's kycDeadline into a date string and passes
 * it in. Here that string is substituted into the message resource. The learn-more button logs a
 * rejected event and opens a help page. The update button logs a not-submitted event and starts
 * KycRefresherHomeActivity.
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

public final class UpdateInfoWithDeadlineNotification extends KycActionCard {

    /**
     * The deadline arrives already formatted, so this class does no date handling; the text is
     * used exactly as received.
     */
    public UpdateInfoWithDeadlineNotification(final Context context,
            final String deadlineDate) {

        // The message resource serves as the format string, and String.format uses the default
        // locale. If the resource has no specifier, the date is dropped; if it has more specifiers
        // than arguments, String.format throws.
        super(context,
                22,
                context.getString(R.string.kyc_notif_l2_update_info_with_deadline_title),
                String.format(context.getString(R.string.kyc_notif_l2_update_info_with_deadline_message), deadlineDate),
                context.getString(R.string.learn_more),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type label comes from the same literal 22 used as the card code
                        // above.
                        WalletUtils.logEvent(context,
                                "KYC Status Notification",
                                new Pair<String, String>("type", KycCard.labelFor(22)),
                                new Pair<String, String>("status", "rejected"),
                                new Pair<String, String>("action", "User clicks Read More"));
                        // Opens the same help article as the other update cards.
                        AppUtils.openUrl(context, "https://support.example/hc/en-us/articles/360000559382");
                    }
                },
                context.getString(R.string.update),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second button's event differs from the first in both status and
                        // action.
                        WalletUtils.logEvent(context,
                                "KYC Status Notification",
                                new Pair<String, String>("type", KycCard.labelFor(22)),
                                new Pair<String, String>("status", "not submitted"),
                                new Pair<String, String>("action", "User clicks Update"));
                        // No deadline or pin is passed to the refresher; it is started through its
                        // static helper.
                        KycRefresherHomeActivity.start(context);
                    }
                });
    }

}
