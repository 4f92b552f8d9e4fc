/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications, analytics
 * events and an in-process wallet broadcast. onMessageReceived routes each message one way only:
 * payloads recognized by CleverTap go to that SDK, payloads with "is_coins" and "message_id"
 * become a message-center notification, and everything else goes to handleDataPayload.
 * handleDataPayload parses the JSON in the "default" field and picks a notification by the event
 * name. Every path ends in showNotification, most of them through showCommonNotification.
 * Notifications that carry an avatar are posted later, from a QrBitmapLoader callback held in the
 * shared imageLoader field, and onNewToken forwards each refreshed token to three registrars.
 */
package com.braletix.coinsapp.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import asia.coins.mobile.R;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;
import com.braletix.coinsapp.views.RequestListActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import wallet.util.WalletUtils;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.Pair;

import app.mobile.core.account.AppSession;
import app.recipient.Recipient;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.tasks.QrBitmapLoader;
import app.config.AppUtils;
import app.config.ContactLookup;
import app.config.FriendsManager;
import app.messaging.action.MessageAction;
import com.braletix.app.push.PushTokenRegistrar;
import fingerprint.cookie.ErrorLogger;

import com.google.firebase.messaging.RemoteMessage;
import com.segment.analytics.Properties;

import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessageReceivingService extends FirebaseMessagingService {

    /**
     * Points to the loader of the most recent avatar-bearing message only. Each avatar branch
     * below assigns a new loader, so an earlier loader is no longer referenced here while its load
     * may still be running.
     */
    public QrBitmapLoader imageLoader;

    /**
     * Expects the bundle to hold a "default" string of JSON with an "event" such as
     * "wallet.balance_up" and, for most events, a "meta" object. It posts nothing without a
     * session token or a "default" key. Any parsing or lookup failure anywhere in the body ends at
     * the catch at the bottom, so malformed input gives no notification and no exception to the
     * caller.
     */
    public final void handleDataPayload(Bundle bundle, Context context) {
        try {
            // A null or blank token means no signed-in session. The token is fetched twice, and
            // the null test runs first so that trim is never called on null.
            if ((AppSession.getInstance().getToken(context) == null) || (AppSession.getInstance().getToken(context).trim().equals(""))){
                return; // skip if not logged in
            }

            if (!bundle.containsKey("default")) {
                return;
            } // we're interested only in default key

            String json = bundle.getString("default");
            JSONObject jsonObject = new JSONObject(json);
            // getString throws JSONException when "event" is missing, and that ends handling in
            // the catch below.
            String event = jsonObject.getString("event");

            // replace . with ;
            event = event.replace('.', ';');
            // After the replace, "wallet.balance_up" becomes "wallet;balance_up". An event with no
            // dot at all takes this empty branch and nothing happens.
            if (!event.contains(";")) {
            } // not delimited: ignore
            else {
                // Only segments 0 and 1 are read, so "a;b;c" acts like "a;b". "wallet;" splits to
                // a single element because trailing empty strings are dropped, so reading index 1
                // throws and the catch ends handling.
                String[] commandDigits = event.split(";");
                if (commandDigits[0].equals("wallet")) {
                    JSONObject jsonMeta = jsonObject.getJSONObject("meta");
                    String currency = jsonMeta.getString("currency");
                    // With this pattern, 1234.5 formats as "1,234.50". The integer part keeps
                    // one digit, so 0.5 formats as "0.50".
                    DecimalFormat df = new DecimalFormat("#,###,##0.00");
                    // A missing or empty amount makes optString return "", and new BigDecimal("")
                    // throws NumberFormatException. In that case neither the broadcast nor a
                    // notification happens.
                    BigDecimal amount = new BigDecimal(jsonMeta.optString("amount"));
                    String mode = commandDigits[1];

                    // The broadcast goes out for every wallet sub-event, including ones that get
                    // no notification below. It is sent before the notification branches, and the
                    // amount travels as a Serializable BigDecimal extra.
                    Intent intent = new Intent("wallet");
                    intent.putExtra("currency", currency);
                    intent.putExtra("mode", mode);
                    intent.putExtra("amount", amount);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    if (commandDigits[1].equals("balance_up")) {
                        // PBTC uses the grouped two-decimal pattern. Other currencies use plain
                        // notation, so 0.00500000 strips to 0.005 and prints "0.005".
                        // toPlainString also avoids exponent form after stripping, because 100.00
                        // strips to 1E+2 but prints "100".
                        String formatted_balance = currency.equalsIgnoreCase("PBTC")
                                ? df.format(amount.stripTrailingZeros())
                                : amount.stripTrailingZeros().toPlainString();

                        // PBTC puts the peso sign before the number, as in "You just received ₱
                        // 1,234.50". Other currencies put the upper-cased code after it, as in
                        // "You just received 0.005 BTC".
                        String body_str = currency.equalsIgnoreCase("PBTC")
                                ? "You just received \u20b1 " + formatted_balance
                                : "You just received " + formatted_balance + " " + currency.toUpperCase();

                        // The wallet channel also makes showNotification post the wallet group
                        // summary first. The sound is a raw resource in this package, addressed by
                        // a fixed numeric id in an android.resource URI.
                        showNotification(context,
                                "new_wallet_updates_channel",
                                new Intent(context, MainActivity.class),
                                "Payment Received",
                                body_str,
                                null,
                                Uri.parse("android.resource://" + context.getPackageName() + "/2131689991"));
                    } else if (commandDigits[1].equals("balance_down")) {
                        String formatted_balance = currency.equalsIgnoreCase("PBTC")
                                ? df.format(amount.stripTrailingZeros())
                                : amount.stripTrailingZeros().toPlainString();

                        String body_str = currency.equalsIgnoreCase("PBTC")
                                ? "You just sent \u20b1 " + formatted_balance
                                : "You just sent " + formatted_balance + " " + currency.toUpperCase();

                        showNotification(context,
                                "new_wallet_updates_channel",
                                new Intent(context, MainActivity.class),
                                "Payment Sent",
                                body_str,
                                null,
                                Uri.parse("android.resource://" + context.getPackageName() + "/2131689993"));
                    }

                } else if (commandDigits[0].equals("payment_request")) {
                    JSONObject jsonMeta = jsonObject.getJSONObject("meta");
                    // The trailing space separates a currency code from the amount, giving "BTC
                    // 1,500.00". PHP is matched after trimming and replaced by the peso sign with
                    // no space, giving "₱1,500.00".
                    String currency = jsonMeta.optString("currency") + " ";
                    if (currency.trim().equals("PHP")) {
                        currency = "\u20b1";
                    }

                    DecimalFormat df = new DecimalFormat("#,###,##0.00");
                    // Unlike the wallet branch, every currency here uses the two-decimal pattern,
                    // so 1500 prints "1,500.00".
                    BigDecimal amount = new BigDecimal(jsonMeta.optString("amount"));
                    final String from_name = jsonMeta.optString("name");
                    // Android's optString returns the text "null" for a JSON null value, which is
                    // why the checks below compare against "null" as well as testing for empty.
                    final String fb_user_id = jsonMeta.optString("facebook_id");
                    final String id = jsonMeta.optString("id");
                    final String payer_contact_info = jsonMeta.optString("payer_contact_info");
                    final String payer_contact_info_type = jsonMeta.optString("payer_contact_info_type");
                    final String payer_email = jsonMeta.optString("payer_email");

                    if (commandDigits[1].equals("created")) {
                        String message = from_name + " requests " + currency + df.format(amount.stripTrailingZeros());
                        // The extra carries the request id to the details screen. showNotification
                        // gives each PendingIntent its own request code, so requests that differ
                        // only by id do not overwrite each other's extras.
                        final Intent requestIntent = new Intent(context, PaymentRequestDetailsActivity.class);
                        requestIntent.putExtra("requestId", id);

                        if ( TextUtils.isEmpty(fb_user_id) || fb_user_id.equals("null") ) {
                            showCommonNotification(context, requestIntent, "Payment Request", message, null);
                        } else {
                            // Here the notification is shown only after the avatar load ends. If
                            // the load fails it is shown without an avatar, and if the bitmap is
                            // null nothing is shown for this message at all. The field is replaced
                            // for every message that loads an avatar.
                            imageLoader = new QrBitmapLoader(context);
                            imageLoader.socialId = fb_user_id;
                            // The load runs on the io scheduler and the callback runs on the main
                            // thread. The message and intent are captured by the anonymous class,
                            // so they must stay effectively final.
                            imageLoader.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Bitmap>() {
                                @Override
                                public void onSuccess(Result.SuccessResult<Bitmap> successResult) {
                                    Bitmap displayImage = successResult.value;
                                    if (displayImage != null) {
                                        // The callback uses the service itself as the Context, not
                                        // the context argument passed in.
                                        showCommonNotification(FirebaseMessageReceivingService.this, requestIntent, "Payment Request", message, AppUtils.getCircularBitmap(displayImage));
                                    }
                                }

                                @Override
                                public void onError(Result.ErrorResult errorResult) {
                                    showCommonNotification(FirebaseMessageReceivingService.this, requestIntent, "Payment Request", message, null);
                                }
                            });
                        }
                    } else if (commandDigits[1].equals("canceled")) {

                        // In this branch the error callback below does nothing, so a failed avatar
                        // load means no cancel notification, unlike the created branch.
                        String message = from_name + " has canceled payment request of " + currency + df.format(amount.stripTrailingZeros());
                        final Intent requestIntent = new Intent(context, PaymentRequestDetailsActivity.class);
                        requestIntent.putExtra("requestId", id);

                        if ( TextUtils.isEmpty(fb_user_id) || fb_user_id.equals("null") ) {
                            showCommonNotification(context, requestIntent, "Request Canceled", message, null);
                        } else {
                            imageLoader = new QrBitmapLoader(context);
                            imageLoader.socialId = fb_user_id;
                            imageLoader.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Bitmap>() {
                                @Override
                                public void onSuccess(Result.SuccessResult<Bitmap> successResult) {
                                    Bitmap displayImage = successResult.value;
                                    if (displayImage != null) {
                                        showCommonNotification(FirebaseMessageReceivingService.this, requestIntent, "Request Canceled", message, AppUtils.getCircularBitmap(displayImage));
                                    }
                                }

                                @Override
                                public void onError(Result.ErrorResult errorResult) {
                                    // ignore
                                }
                            });
                        }
                    } else if (commandDigits[1].equals("declined")) {

                        // The displayed name depends on the payer contact type. For phone and
                        // email, the contact is loaded into ContactLookup and then read back from
                        // its contacts map under the same key. If the map has no entry, the
                        // dereference throws and the catch ends handling with no notification.
                        String name;
                        if (payer_contact_info_type.equals("phone")) {
                            ContactLookup.getInstance(context).loadPhoneContact(payer_contact_info);
                            name = ContactLookup.getInstance(context).contacts.get(payer_contact_info).displayName;
                        } else if (payer_contact_info_type.equals("email")) {
                            ContactLookup.getInstance(context).loadEmailContact(payer_contact_info);
                            name = ContactLookup.getInstance(context).contacts.get(payer_contact_info).displayName;
                        } else if (payer_contact_info_type.equals("facebook")) {
                            // The contact info is expected in a "prefix:id" form, so "fb:12345"
                            // yields "12345". Text with no colon makes index 1 throw, which is
                            // caught below. When the friend is not known, the name falls back to
                            // payer_email.
                            String[] fbArray = payer_contact_info.split(":");
                            String fb_id = fbArray[1];
                            Recipient friend = FriendsManager.getInstance().getFriend(fb_id);
                            if (friend == null) {
                                name = payer_email;
                            } else {
                                name = friend.name;
                            }
                        } else {
                            // For any other type, the raw contact info string becomes the name.
                            name = payer_contact_info;
                        }

                        String message = name + " has declined your payment request";
                        // A decline opens the request list rather than a single request, so no
                        // requestId extra is added.
                        final Intent requestIntent = new Intent(context, RequestListActivity.class);

                        if ( TextUtils.isEmpty(fb_user_id) || fb_user_id.equals("null") ) {
                            showCommonNotification(context, requestIntent, "Payment Request Declined", message, null);
                        } else {
                            imageLoader = new QrBitmapLoader(context);
                            imageLoader.socialId = fb_user_id;
                            imageLoader.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Bitmap>() {
                                @Override
                                public void onSuccess(Result.SuccessResult<Bitmap> successResult) {
                                    Bitmap displayImage = successResult.value;
                                    if (displayImage != null) {
                                        showCommonNotification(FirebaseMessageReceivingService.this, requestIntent, "Payment Request Declined", message, AppUtils.getCircularBitmap(displayImage));
                                    }
                                }

                                @Override
                                public void onError(Result.ErrorResult errorResult) {
                                    // ignore
                                }
                            });
                        }
                    } else if (commandDigits[1].equals("expired")) {
                        // nothing to show
                    } else if (commandDigits[1].equals("fulfilled")) {
                        // nothing to show
                    } else if (commandDigits[1].equals("reminder_created")) {

                        String message = from_name + " requests " + currency + df.format(amount.stripTrailingZeros());
                        final Intent requestIntent = new Intent(context, PaymentRequestDetailsActivity.class);
                        requestIntent.putExtra("requestId", id);

                        if ( TextUtils.isEmpty(fb_user_id) || fb_user_id.equals("null") ) {
                            showCommonNotification(context, requestIntent, "Reminder", message, null);
                        } else {
                            imageLoader = new QrBitmapLoader(context);
                            imageLoader.socialId = fb_user_id;
                            imageLoader.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Bitmap>() {
                                @Override
                                public void onSuccess(Result.SuccessResult<Bitmap> successResult) {
                                    Bitmap displayImage = successResult.value;
                                    if (displayImage != null) {
                                        showCommonNotification(FirebaseMessageReceivingService.this, requestIntent, "Reminder", message, AppUtils.getCircularBitmap(displayImage));
                                    }
                                }

                                @Override
                                public void onError(Result.ErrorResult errorResult) {
                                    // ignore
                                }
                            });
                        }
                    }
                } else if (commandDigits[0].equals("story")) {
                    JSONObject m_meta = jsonObject.getJSONObject("meta");
                    m_meta.optString("id");

                    // getJSONObject throws when "user" is absent, which ends handling in the
                    // catch. The optString reads after it give "" for missing keys.
                    JSONObject m_user = m_meta.getJSONObject("user");
                    String m_name = m_user.optString("name");
                    String m_social_provider = m_user.optString("social_provider");
                    String m_social_id = m_user.optString("social_id");

                    String message;
                    Intent messageIntent = new Intent(context, MainActivity.class);

                    if (commandDigits[1].equals("commented")) {
                        message = m_name + " commented on your story";
                    } else if (commandDigits[1].equals("liked")) {
                        // Likes are counted only when the count is above two. For example, 5 gives
                        // "that makes 5 likes!", while 1, 2 or a missing count (0) gives the short
                        // message.
                        int likes_count = m_meta.optInt("likes_count", 0);
                        if (likes_count > 2) {
                            message = m_name + " liked your story, that makes " + likes_count + " likes!";
                        } else {
                            message = m_name + " liked your story";
                        }
                    } else if (commandDigits[1].equals("social_connected")) {

                        // Tracking
                        com.segment.analytics.Analytics.with(context).track("User Receives Friend Joined Coins Notification", null, null);

                        // Only this story sub-event adds this boolean extra to the intent that
                        // opens MainActivity.
                        messageIntent.putExtra("EXTRA_SCROLL_TO_STORIES", true);
                        message = m_name + " joined Coins.ph! You can now instantly send them funds anytime for free";
                    } else {
                        // Unknown story sub-events end here, before any avatar load.
                        return;
                    }

                    // show notification only if the sender is a facebook user
                    final Intent finalMessageIntent = messageIntent;
                    // Story notifications appear only when the provider string equals "facebook"
                    // and the avatar bitmap loads and is non-null. Every other provider, and any
                    // failed load, posts nothing.
                    if (m_social_provider != null && m_social_provider.equals("facebook")) {
                        final String finalMessage = message;
                        imageLoader = new QrBitmapLoader(context);
                        imageLoader.socialId = m_social_id;
                        imageLoader.subscribe(Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Bitmap>() {
                            @Override
                            public void onSuccess(Result.SuccessResult<Bitmap> successResult) {
                                Bitmap displayImage = successResult.value;
                                if (displayImage != null) {
                                    showCommonNotification(FirebaseMessageReceivingService.this, finalMessageIntent, "Coins.ph Stories", finalMessage, AppUtils.getCircularBitmap(displayImage));
                                }
                            }

                            @Override
                            public void onError(Result.ErrorResult errorResult) {
                                // ignore
                            }
                        });
                    }
                } else if (commandDigits[0].equals("crypto_price_alert")) {
                    // "fired" is the only price-alert sub-event handled; any other sub-event does
                    // nothing.
                    if (commandDigits[1].equals("fired")) {

                        Intent coins_common_intent;
                        JSONObject m_meta = jsonObject.getJSONObject("meta");

                        // Only the presence of "is_crypto_alert" is checked, not its value.
                        if (!m_meta.has("is_crypto_alert")) {
                            return;
                        }
                        // A non-empty "coins_deeplink" opens its URI through ACTION_VIEW.
                        // Otherwise the notification opens the home screen, in a new task.
                        if (m_meta.has("coins_deeplink") && !TextUtils.isEmpty(m_meta.getString("coins_deeplink"))) {
                            String url = m_meta.getString("coins_deeplink");
                            coins_common_intent = new Intent(Intent.ACTION_VIEW);
                            coins_common_intent.setData(Uri.parse(url));
                        } else {
                            coins_common_intent = new Intent(Intent.ACTION_MAIN);
                            coins_common_intent.addCategory(Intent.CATEGORY_HOME);
                            coins_common_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        // "title" and "message" are read with getString, so a missing key throws
                        // and the catch means no alert is shown.
                        showCommonNotification(getApplicationContext(), coins_common_intent, m_meta.getString("title"), m_meta.getString("message"), null);
                    }
                }
            }

        } catch (Exception ex) {
            // This is the single exit for every failure in the method: the error is logged and
            // printed, and it is not rethrown.
            ErrorLogger.logError(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Routing order matters because each stage runs only when the one before declined the message:
     * CleverTap first, then the message-center keys, then the legacy "default" payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        remoteMessage.getData();
        boolean handledByCleverTap = false;

        if (remoteMessage.getData().size() > 0) {
            // The data map is copied into a Bundle because the CleverTap calls take a Bundle. The
            // copy is built only when the map is non-empty.
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }

            com.clevertap.android.sdk.pushnotification.NotificationInfo info = CleverTapAPI.getNotificationInfo(extras);

            // When the payload came from CleverTap, the SDK renders it and this service posts
            // nothing of its own.
            if (info.fromCleverTap) {
                CleverTapAPI.createNotification(getApplicationContext(), extras);
                handledByCleverTap = true;
            }
        }

        if (!handledByCleverTap) {
            boolean handled_by_message_center = false;
            if (remoteMessage.getData().size() > 0) {

                // Check if message contains a data payload.
                Map<String, String> data = remoteMessage.getData();
                MessageAction action = null;

                // Both keys are required. Title and message come straight from the map, so either
                // can be null when absent.
                if (data.containsKey("is_coins") && data.containsKey("message_id")) {
                    action = new MessageAction();
                    action.title = data.get("title");
                    action.message = data.get("message");
                    action.messageId = data.get("message_id");

                    Intent intent;
                    // A non-empty deep link opens through ACTION_VIEW. Otherwise the notification
                    // opens the home screen in a new task, the same rule as the price-alert
                    // branch.
                    if ((data.containsKey("coins_deeplink")) && (!TextUtils.isEmpty(data.get("coins_deeplink")))) {
                        String url = data.get("coins_deeplink");
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        action.intent = intent;
                    } else {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    action.intent = intent;
                }

                if (action != null) {
                    handled_by_message_center = true;
                    // The analytics event is logged before the notification is posted, with the
                    // title and message id as its properties.
                    WalletUtils.logEvent(getApplicationContext(),
                            "Internal Messaging",
                            new Pair<String, String>("action", "User Views Push Notification"),
                            new Pair<String, String>("message", action.title),
                            new Pair<String, String>("id", action.messageId));

                    showCommonNotification(getApplicationContext(), action.intent, action.title, action.message, null);
                }
            }

            // This fallback also covers messages with no data at all. The debug event records the
            // notification's toString, title and body when a notification block exists. The empty
            // bundle built below then makes handleDataPayload return at its "default" check.
            if (!handled_by_message_center) {
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                if (notification != null) {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
                    Properties mParams = new Properties();
                    String text = notification.toString();
                    mParams.put("notification", text);
                    String title = notification.getTitle();
                    mParams.put("title", title);
                    String body = notification.getBody();
                    mParams.put("body", body);

                    tracker.track("debug_notif_onMessageReceived", mParams, null);
                }

                // Check if message contains a data payload.
                Bundle extras = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }

                handleDataPayload(extras, getApplicationContext());
            }
        }
    }

    /**
     * The new token goes to CleverTap only when a default instance exists. It always goes to
     * AppsFlyer's uninstall tracking and to PushTokenRegistrar.
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        if( CleverTapAPI.getDefaultInstance(getApplicationContext()) != null){
            CleverTapAPI.getDefaultInstance(getApplicationContext()).pushFcmRegistrationId(newToken, true);
        }
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), newToken);
        new PushTokenRegistrar(getApplicationContext()).registerToken(newToken, true);
    }

    /**
     * Passes no custom sound, so showNotification adds DEFAULT_SOUND to the notification's
     * defaults.
     */
    public void showCommonNotification(Context context, Intent intent, String title, String message, Bitmap image) {
        showNotification(context, "common", intent, title, message, image, null);
    }

    /**
     * The channel gets high importance, no badge, blue lights and a 500 ms on/off vibration
     * pattern. NotificationChannel needs API 26, and showNotification calls this only behind that
     * check. Creating an existing id again only updates its name and keeps the importance and
     * other settings already stored.
     */
    public final NotificationChannel createNotificationChannel(String id, String name) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(false);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.setVibrationPattern(new long[]{500, 500, 500, 500});
        notificationManager.createNotificationChannel(channel);

        return channel;
    }


    /**
     * Builds and posts one notification. On API 26 and above with the wallet channel, it first
     * registers the group and channel and posts a group summary; with the "common" channel it
     * registers that channel.
     */
    public void showNotification(Context context, String channelId, Intent intent, String title, String message, Bitmap image, Uri notificationSound) {

        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

        final long[] vibrationPattern = {500, 500, 500, 500};

        // A time-based request code keeps intents that differ only in extras in separate
        // PendingIntents, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String groupId = null;
        // 100 is the fixed id of the wallet group summary, so each wallet message replaces the
        // previous summary instead of adding another.
        int notifId = 100;

        // Channels and channel groups exist only from API 26. On older versions this block is
        // skipped and the builder's channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
            if (channelId.equals("new_wallet_updates_channel")) {
                groupId = "asia.coins.mobile.WALLET_UPDATES_GROUP";


                String groupName = "Wallet updates";
                NotificationManager groupfriendNotificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                final NotificationChannelGroup notificationChannelGroup =
                        new NotificationChannelGroup(groupId, groupName);
                groupfriendNotificationManager.createNotificationChannelGroup(notificationChannelGroup);

                // createNotificationChannel has already registered the channel. Registering it
                // again after setGroup attaches it to the group.
                NotificationChannel channel = createNotificationChannel(channelId, getString(R.string.wallet_channel_name));
                channel.setGroup(groupId);
                groupfriendNotificationManager.createNotificationChannel(channel);

                // The summary is an InboxStyle notification marked setGroupSummary, and it is
                // posted before the child notification that joins the same group.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "new_wallet_updates_channel");
                notificationBuilder.setSmallIcon(R.drawable.ic_notification);

                NotificationCompat.InboxStyle summaryNotification = new NotificationCompat.InboxStyle();
                summaryNotification.setSummaryText(getString(R.string.wallet_channel_name));

                notificationBuilder.setStyle(summaryNotification);
                notificationBuilder.setGroup(groupId);
                notificationBuilder.setGroupSummary(true);

                groupfriendNotificationManager.notify(notifId, notificationBuilder.build());

            } else if(channelId.equals("common")) {
                // The "common" channel is created again on every call. This is harmless because
                // recreating an existing channel keeps its stored settings.
                createNotificationChannel(channelId, getString(R.string.notifications));
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLights(Color.BLUE, 500, 500);
        notificationBuilder.setVibrate(vibrationPattern);
        // A null image leaves the notification without a large icon.
        notificationBuilder.setLargeIcon(image);

        // groupId is set only on the API 26+ wallet path, so only wallet notifications gather
        // under the summary.
        if (groupId != null) {
            notificationBuilder.setGroup(groupId);
        }

        if (notificationSound != null) {
            notificationBuilder.setSound(notificationSound);
        }

        Notification messageNotification = notificationBuilder.build();

        // Assigning replaces any defaults the builder set, leaving only lights. DEFAULT_SOUND is
        // added only when no custom sound was given, because that flag makes older platforms play
        // the default sound instead of the one set with setSound.
        messageNotification.defaults = Notification.DEFAULT_LIGHTS;

        if (notificationSound == null) {
            messageNotification.defaults |= Notification.DEFAULT_SOUND;
        }

        // last five digits of the current time as the notification id
        String timestamp = String.valueOf(new Date().getTime());
        // A clock value ending in 78901 gives id 78901, so ids fall between 0 and 99999. Two
        // notifications posted in the same millisecond share an id, and the later one replaces the
        // earlier.
        notifId = Integer.valueOf(timestamp.substring(timestamp.length() - 5));
        notificationManager.notify(notifId, messageNotification);
    }
}
