/*
 * Turns incoming push payloads into user notifications and in-app callbacks. onStartCommand reads
 * a JSON string from the "default" extra, splits its "event" field into a category and an action,
 * and branches on the category (wallet, payment_request, teller_exchange, story), reading details
 * from the nested "meta" object. Each branch posts a notification at once through
 * showNotification, hands a profile picture download to one of the picture task classes, or does
 * nothing. The picture tasks call showNotification back when the image arrives. On Android O and
 * later, the notificationShown flag, reset on each start and set by showNotification, decides
 * whether an empty foreground notification is posted and removed at the end. Two static listeners
 * let other code hear about wallet balance and teller order changes.
 */
package com.braletix.coinsapp.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.contacts.AppContact;
import app.mobile.core.account.AppSession;
import app.config.ContactLookup;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.util.AppContactStore;
import com.braletix.coinsapp.views.CashInCategoriesActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;
import com.braletix.coinsapp.views.RequestListActivity;
import com.braletix.coinsapp.views.TellerOrderListActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

public class MessageReceivingService extends Service {

    private final static String TAG = MessageReceivingService.class.getSimpleName();

    /**
     * There is one listener slot of each kind, shared by every instance of the service. A setter
     * call replaces the previous listener and null clears it. They are called from onStartCommand,
     * so they run on the service's main thread.
     */
    private static WalletListener walletListener;
    private static TellerStatusListener tellerListener;
    /**
     * Set to false at the start of each onStartCommand and to true by showNotification. Only its
     * value when parsing ends matters, because that decides the placeholder step.
     */
    private boolean notificationShown;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With no intent or extras there is nothing to parse, and the method returns before the
        // placeholder step too.
        if (intent == null || intent.getExtras() == null) {
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();

        notificationShown = false;

        try {
            // A message is handled only while a non-blank email is stored; otherwise parsing is
            // skipped and control goes straight to the placeholder step.
            String email = AppSession.getInstance().getStoredEmail(this);
            if (email != null && !email.trim().equals("")) {

                String message = extras.getString("default");
                JSONObject jsonObject = new JSONObject(message);
                // The dot becomes a semicolon before splitting because split takes a regular
                // expression, in which a dot matches any character. "wallet.balance_up" ends as
                // ["wallet", "balance_up"]. An event with no separator is ignored.
                String event = jsonObject.getString("event").replace('.', ';');
                if (event.contains(";")) {
                    String[] components = event.split(";");
                    if (components[0].equals("wallet")) {

                        jsonObject = jsonObject.getJSONObject("meta");
                        String currency = jsonObject.getString("currency");
                        String amountEvent = components[1];
                        String walletInfo = currency + " : " + amountEvent;

                        DecimalFormat formatter = new DecimalFormat("#,###,##0.00");

                        // A missing amount gives an empty string from optString, which BigDecimal
                        // rejects, so the message ends in the catch block before the listener or
                        // any notification.
                        BigDecimal actualAmount = new BigDecimal(jsonObject.optString("amount"));

                        // The listener hears every wallet currency and event, while the
                        // notifications below cover only PBTC balance_up and balance_down.
                        if (walletListener != null) {
                            walletListener.onWalletBalanceChanged(currency, amountEvent, actualAmount);
                        }

                        if (currency.equals("PBTC")) {
                            if (components[1].equals("balance_up")) {
                                // The pattern always prints two decimals, so stripping zeros does
                                // not change the text: an amount of "1500.5" shows as "1,500.50",
                                // and extra decimals are rounded half-even.
                                message = "You just received \u20b1 " + formatter.format(actualAmount.stripTrailingZeros());
                                // The sound is addressed as an app resource URI built from its
                                // resource id, so receiving and sending each play their own
                                // bundled sound.
                                Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive);
                                showNotification(this, new Intent(this, MainActivity.class), "Payment Received", message, null, sound);
                            } else if (components[1].equals("balance_down")) {
                                message = "You just sent \u20b1 " + formatter.format(actualAmount.stripTrailingZeros());
                                Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.send);
                                showNotification(this, new Intent(this, MainActivity.class), "Payment Sent", message, null, sound);
                            }
                        }
                    } else if (components[0].equals("payment_request")) {
                        JSONObject jsonObjectContainer = jsonObject;

                        jsonObject = jsonObjectContainer.getJSONObject("meta");

                        // A space is appended so that other codes read as "USD 25.00". PHP is
                        // swapped for the peso sign with no space, giving "₱25.00".
                        String currency = jsonObject.optString("currency") + " ";
                        if (currency.trim().equals("PHP")) {
                            currency = "\u20b1";
                        }

                        DecimalFormat formatter = new DecimalFormat("#,###,##0.00");

                        BigDecimal requestAmount = new BigDecimal(jsonObject.optString("amount"));

                        String requestorName = jsonObject.optString("name");
                        // optString returns "" for a missing key and the text "null" for a JSON
                        // null. That is why the checks below test for both before treating the
                        // requestor as having a picture id.
                        String requestorId = jsonObject.optString("facebook_id");
                        String requestId = jsonObject.optString("id");

                        String payerContact = jsonObject.optString("payer_contact_info");
                        String payerContactType = jsonObject.optString("payer_contact_info_type");
                        String payerName = jsonObject.optString("payer_email");

                        if (components[1].equals("created")) {
                            String paymentRequestMessage = requestorName + " requests " + currency + formatter.format(requestAmount.stripTrailingZeros());
                            Intent intentNotification = new Intent(this, PaymentRequestDetailsActivity.class);
                            intentNotification.putExtra("requestId", requestId);

                            // Without a picture id, the notification is posted at once with no
                            // large icon. Otherwise the task posts it after the download, and
                            // shows nothing if no image comes back.
                            if (requestorId == null || requestorId.isEmpty() || requestorId.equals("null")) {
                                showNotification(this, intentNotification, "Payment Request", paymentRequestMessage, null);
                            } else {
                                PaymentRequestPictureTask paymentRequestPictureTask = new PaymentRequestPictureTask(this, intentNotification, paymentRequestMessage);
                                paymentRequestPictureTask.execute(requestorId);
                            }

                        } else if (components[1].equals("canceled")) {
                            String paymentRequestMessage = requestorName + " has canceled payment request of " + currency + formatter.format(requestAmount.stripTrailingZeros());
                            Intent intentNotification = new Intent(this, PaymentRequestDetailsActivity.class);
                            intentNotification.putExtra("requestId", requestId);

                            if (requestorId == null || requestorId.isEmpty() || requestorId.equals("null")) {
                                showNotification(this, intentNotification, "Request Canceled", paymentRequestMessage, null);
                            } else {
                                RequestCanceledPictureTask requestCanceledPictureTask = new RequestCanceledPictureTask(this, intentNotification, paymentRequestMessage);
                                requestCanceledPictureTask.execute(requestorId);
                            }
                        } else if (components[1].equals("declined")) {
                            // payerName starts as the payer email and is replaced here by the
                            // contact's display name. For phone and email, a missing lookup entry
                            // leaves faceBookContact null, so reading its name ends in the catch
                            // block and no notification is posted.
                            if (payerContactType.equals("phone")) {
                                ContactLookup.getInstance(this).loadPhoneContact(payerContact);
                                app.config.ContactInfo faceBookContact = ContactLookup.getInstance(this).contacts.get(payerContact);
                                payerName = faceBookContact.displayName;
                            } else if (payerContactType.equals("email")) {
                                ContactLookup.getInstance(this).loadEmailContact(payerContact);
                                app.config.ContactInfo faceBookContact = ContactLookup.getInstance(this).contacts.get(payerContact);
                                payerName = faceBookContact.displayName;
                            } else if (payerContactType.equals("facebook")) {
                                // The contact is split on colons and its second part is used as
                                // the id; without a colon the index fails and the message ends in
                                // the catch block. If no stored contact matches, the payer email
                                // stays as the name.
                                String fbUserId = payerContact.split(":")[1];
                                AppContact appContact = AppContactStore.getInstance().findById(fbUserId);
                                if (appContact != null) {
                                    payerName = appContact.name;
                                }
                            } else {
                                // Any other contact type uses the raw contact text as the name.
                                payerName = payerContact;
                            }

                            String paymentRequestMessage = payerName + " has declined your payment request";

                            // This intent carries no request id and opens the request list rather
                            // than one request.
                            Intent intentNotification = new Intent(this, RequestListActivity.class);

                            // The picture is still chosen by the requestor id from the message,
                            // not by the payer.
                            if (requestorId == null || requestorId.isEmpty() || requestorId.equals("null")) {
                                showNotification(this, intentNotification, "Payment Request Declined", paymentRequestMessage, null);
                            } else {
                                PaymentRequestDeclinedPictureTask paymentRequestDeclinedPictureTask = new PaymentRequestDeclinedPictureTask(this, intentNotification, paymentRequestMessage);
                                paymentRequestDeclinedPictureTask.execute(requestorId);
                            }

                        } else if (components[1].equals("expired")) {
                        } else if (components[1].equals("fulfilled")) {
                        } else if (components[1].equals("reminder_created")) {
                            // Reminders use the same text and target screen as a newly created
                            // request and differ only in the title.
                            String paymentRequestMessage = requestorName + " requests " + currency + formatter.format(requestAmount.stripTrailingZeros());
                            Intent intentNotification = new Intent(this, PaymentRequestDetailsActivity.class);
                            intentNotification.putExtra("requestId", requestId);

                            if (requestorId == null || requestorId.isEmpty() || requestorId.equals("null")) {
                                showNotification(this, intentNotification, "Reminder", paymentRequestMessage, null);
                            } else {
                                ReminderPictureTask reminderPictureTask = new ReminderPictureTask(this, intentNotification, paymentRequestMessage);
                                reminderPictureTask.execute(requestorId);
                            }
                        }
                    } else if (components[0].equals("teller_exchange")) {
                        // Unlike the other categories, these fields are read with getString, so a
                        // missing id or name throws and ends in the catch block with nothing
                        // shown.
                        jsonObject = jsonObject.getJSONObject("meta");
                        String requestId = jsonObject.getString("id");
                        if (components[1].equals("customer_initiated")) {
                            String paymentRequestMessage = jsonObject.getString("customer_name") + " placed an order";

                            showNotification(this, new Intent(this, TellerOrderListActivity.class), "New teller order", paymentRequestMessage, null);
                        } else if (components[1].equals("customer_canceled")) {
                            String paymentRequestMessage = jsonObject.getString("customer_name") + " has canceled the order";

                            showNotification(this, new Intent(this, TellerOrderListActivity.class), "Order canceled", paymentRequestMessage, null);
                        } else if (components[1].equals("teller_approved")) {
                            String paymentRequestMessage = jsonObject.getString("teller_name") + " has accepted your order";

                            Intent intentNotification = new Intent(this, CashInCategoriesActivity.class);
                            // This extra asks the opened screen to check the teller order; every
                            // customer-side outcome below sets it the same way.
                            intentNotification.putExtra("checkTellerOrder", true);

                            showNotification(this, intentNotification, "Order accepted", paymentRequestMessage, null);

                            // The listener gets the action name, here "teller_approved". The three
                            // teller outcomes and a non-teller release notify it, while
                            // customer-initiated events do not.
                            if (tellerListener != null) {
                                tellerListener.onTellerStatusChanged(components[1]);
                            }

                        } else if (components[1].equals("teller_declined")) {
                            String paymentRequestMessage = jsonObject.getString("teller_name") + " has declined your order";

                            Intent intentNotification = new Intent(this, CashInCategoriesActivity.class);
                            intentNotification.putExtra("checkTellerOrder", true);

                            showNotification(this, intentNotification, "Order declined", paymentRequestMessage, null);

                            if (tellerListener != null) {
                                tellerListener.onTellerStatusChanged(components[1]);
                            }

                        } else if (components[1].equals("teller_canceled")) {
                            String paymentRequestMessage = jsonObject.getString("teller_name") + " has canceled your order";

                            Intent intentNotification = new Intent(this, CashInCategoriesActivity.class);
                            intentNotification.putExtra("checkTellerOrder", true);

                            showNotification(this, intentNotification, "Order canceled", paymentRequestMessage, null);

                            if (tellerListener != null) {
                                tellerListener.onTellerStatusChanged(components[1]);
                            }

                        } else if (components[1].equals("released")) {
                            String role = jsonObject.getString("role");

                            // The same released event depends on role. A teller gets a
                            // confirmation that opens the order list. Anyone else gets the
                            // teller's name, a screen that checks the order, and a listener call.
                            if (role.equals("teller")) {
                                String paymentRequestMessage = "You have successfully released an order for " + jsonObject.getString("customer_name");

                                showNotification(this, new Intent(this, TellerOrderListActivity.class), "Order released!", paymentRequestMessage, null);
                            } else {
                                String paymentRequestMessage = jsonObject.getString("teller_name") + " has released your order";

                                Intent intentNotification = new Intent(this, CashInCategoriesActivity.class);
                                intentNotification.putExtra("checkTellerOrder", true);

                                showNotification(this, intentNotification, "Order released", paymentRequestMessage, null);

                                if (tellerListener != null) {
                                    tellerListener.onTellerStatusChanged(components[1]);
                                }
                            }
                        } else if (components[1].equals("release_failed")) {
                            // This notification carries fixed text and reads no fields from the
                            // message.
                            showNotification(this, new Intent(this, TellerOrderListActivity.class), "Release Failed!", "Click here to try again", null);
                        }
                    } else if (components[0].equals("story")) {
                        jsonObject = jsonObject.getJSONObject("meta");
                        String storyId = jsonObject.optString("story_id");
                        JSONObject user = jsonObject.getJSONObject("user");
                        String name = user.optString("name");
                        String socialProvider = user.optString("social_provider");
                        String socialId = user.optString("social_id");

                        Intent intentNotification = new Intent(this, MainActivity.class);
                        String paymentRequestMessage = "";
                        if (components[1].equals("commented")) {
                            paymentRequestMessage = name + " commented on your story";
                        } else if (components[1].equals("liked")) {
                            // A count above two adds the total: likes_count 5 gives "...that makes
                            // 5 likes!". A count of 2, or a missing count read as 0, gives the
                            // short text.
                            int likesCount = jsonObject.optInt("likes_count", 0);
                            if (likesCount > 2) {
                                paymentRequestMessage = name + " liked your story, that makes " + likesCount + " likes!";
                            } else {
                                paymentRequestMessage = name + " liked your story";
                            }
                        } else {
                            // Other story actions return here, which also skips the placeholder
                            // step at the end.
                            return START_NOT_STICKY;
                        }

                        // Only the "facebook" provider value leads to a notification, posted by
                        // the task once the picture downloads; for any other provider the built
                        // text is never shown.
                        if (socialProvider != null && socialProvider.equals("facebook")) {
                            StoryPictureTask storyPictureTask = new StoryPictureTask(this, intentNotification, paymentRequestMessage);
                            storyPictureTask.execute(socialId);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in parsing or lookup is reported and logged here rather than thrown.
            // Control then falls through to the placeholder step.
            WalletUtils.reportThrowable(ex);
            ex.printStackTrace();
        }

        // This runs on Android O and later when nothing was posted during this start. That
        // includes every path that handed the notification to a picture task, because the task's
        // result is delivered later on the main thread. An empty notification is made the
        // foreground one and then removed with stopForeground(true).
        if (!notificationShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This uses its own channel id, so the minimum importance does not affect the
            // channel used by showNotification.
            NotificationChannel mChannel = new NotificationChannel("wallet_placeholder_channel", getString(R.string.wallet_channel_name), NotificationManager.IMPORTANCE_MIN);

            // Configure the notification channel.
            mChannel.setShowBadge(false);

            mNotificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "wallet_placeholder_channel");

            mBuilder.setAutoCancel(true);

            String timestamp = String.valueOf(new Date().getTime());
            // The id is the last five digits of the current time in milliseconds, so it lies
            // between 0 and 99999; a time ending in 04217 gives 4217.
            int notId = Integer.valueOf(timestamp.substring(timestamp.length() - 5));

            Notification n = mBuilder.build();
            startForeground(notId, n);
            stopForeground(true);
        }

        // START_NOT_STICKY means the system does not restart a killed service with a null intent,
        // so each message is handled once.
        return START_NOT_STICKY;
    }

    /**
     * Entry point used by the picture tasks in this package. It passes a null sound, so the
     * default sound is used.
     */
    protected final void showNotification(Context context, Intent intent, String title, String message, Bitmap icon) {
        showNotification(context, intent, title, message, icon, null);
    }

    /**
     * Posts one notification and records that one was shown. On Android O and later it posts
     * through startForeground and then stopForeground(false), which leaves the notification
     * visible. Earlier versions post through the NotificationManager.
     */
    private void showNotification(Context context, Intent intent, String title, String message, Bitmap icon, Uri sound) {
        notificationShown = true;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long[] pattern = {500, 500, 500, 500};

        // A time-based request code gives each notification its own PendingIntent, so its
        // extras, such as requestId, stay as they were when it was posted.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on each call. Once it exists, creating it again does not
            // change its lights or vibration settings.
            NotificationChannel mChannel = new NotificationChannel("wallet_updates_channel", getString(R.string.wallet_channel_name), NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            mChannel.setShowBadge(false);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setVibrationPattern(new long[]{500, 500, 500, 500});

            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "wallet_updates_channel");
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setAutoCancel(true);
        // The builder's lights, vibration and sound take effect below Android O; from O on, the
        // channel's settings are used instead.
        mBuilder.setLights(Color.BLUE, 500, 500);
        mBuilder.setVibrate(pattern);
        mBuilder.setLargeIcon(icon);

        if (sound != null) {
            mBuilder.setSound(sound);
        }

        Notification n = mBuilder.build();

        n.defaults = Notification.FLAG_INSISTENT;
        // Without a custom sound, the default sound bit is added so the notification still makes a
        // sound where builder settings apply.
        if (sound == null) {
            n.defaults = Notification.FLAG_INSISTENT | Notification.DEFAULT_SOUND;
        }

        String timestamp = String.valueOf(new Date().getTime());
        // This is the same five-digit time-based id as in the placeholder step, between 0 and
        // 99999.
        int notId = Integer.valueOf(timestamp.substring(timestamp.length() - 5));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notId, n);
            stopForeground(false);
        } else {
            manager.notify(notId, n);
        }
    }

    public static void setWalletListener(WalletListener listener) {
        walletListener = listener;
    }

    public static void setTellerStatusListener(TellerStatusListener listener) {
        tellerListener = listener;
    }

    /**
     * Receives the currency, the action such as "balance_up", and the parsed amount for each
     * wallet message that gets as far as parsing its amount.
     */
    public interface WalletListener {
        void onWalletBalanceChanged(String currency, String event, BigDecimal amount);
    }

    /**
     * Receives the teller_exchange action name, such as "teller_declined" or "released".
     */
    public interface TellerStatusListener {
        void onTellerStatusChanged(String event);
    }
}
