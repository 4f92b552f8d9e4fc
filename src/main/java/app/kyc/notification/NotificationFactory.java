/*
 * Turns a numeric KYC notification code into the matching card, supplying the context, session and
 * container the cards need. Codes 20 through 31 each map to exactly one card class, and any other
 * code returns null, which callers must handle. The cards for 24, 26, 28 and 31 receive the
 * container so their click handlers can hide it. Code 22 reads the session's deadline to build its
 * message.
 */
package app.kyc.notification;

import android.content.Context;
import android.view.ViewGroup;

import app.mobile.core.account.AppSession;

import kyc.notification.KycCard;

import java.text.SimpleDateFormat;

public class NotificationFactory {
    public final Context context;
    /**
     * Passed only to the dismissible cards; each of them checks it for null before hiding it.
     */
    public final ViewGroup container;
    /**
     * Read only for code 22, where its kycDeadline fills the message; the cards themselves fetch
     * AppSession.getInstance() on their own.
     */
    public final AppSession session;

    public NotificationFactory(Context context, AppSession session, ViewGroup container) {
        this.context = context;
        this.session = session;
        this.container = container;
    }

    // Maps a KYC notification code to its card; null for unknown codes.
    public KycCard create(int notificationCode) {
        switch (notificationCode){
            case 20:
                return new UploadIdReminderNotification(context);
            case 21:
                return new UpdateInfoNoDeadlineNotification(context);
            case 22:
                // Uses a new formatter in the default locale that gives an abbreviated month, an
                // unpadded day and a four-digit year. SimpleDateFormat.format throws if
                // kycDeadline is null or not a Date or Number, and a null session throws
                // NullPointerException.
                final String dateString = new SimpleDateFormat("MMM d, yyyy").format(session.kycDeadline);
                return new UpdateInfoWithDeadlineNotification(context, dateString);
            case 23:
                return new UpdateInfoAfterDeadlineNotification(context);
            case 24:
                return new PendingReviewNotification(context, container);
            case 25:
                return new SelfieNotApprovedNotification(context);
            case 26:
                return new SelfieUpdatedNotification(context, container);
            case 27:
                return new IdResubmitNotification(context);
            case 28:
                return new IdApprovedNotification(context, container);
            case 29:
                return new RestorePreviousNotification(context);
            case 30:
                return new AddressResubmitNotification(context);
            case 31:
                return new AddressUpdatedNotification(context, container);
            // Unknown codes, including 0 and negatives, yield null rather than an exception.
            default:
                return null;
        }
    }

}
