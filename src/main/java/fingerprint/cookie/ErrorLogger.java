package fingerprint.cookie;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import wallet.util.WalletUtils;

/**
 * Sends caught errors to the crash reporter, builds Facebook profile picture URLs and tells whether
 * the user's Facebook login is usable.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        WalletUtils.reportThrowable(throwable);
    }

    public static void logException(Throwable throwable) {
        WalletUtils.reportThrowable(throwable);
    }

    public static void logError(Throwable throwable) {
        WalletUtils.reportThrowable(throwable);
    }

    public static void report(Throwable throwable) {
        WalletUtils.reportThrowable(throwable);
    }

    public static void reportException(Throwable throwable) {
        WalletUtils.reportThrowable(throwable);
    }

    /** The Facebook profile picture of the given user id, at the given size in pixels. */
    public static String getProfileImageUrl(Context context, String facebookId, int width, int height) {
        return "https://graph.facebook.com/" + facebookId + "/picture/?height=" + height + "&width=" + width;
    }

    public static String buildPictureUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    public static String avatarUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    public static String getAvatarUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    public static String getImageUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    public static String buildImageUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    public static String getProfilePictureUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    public static String getFacebookPictureUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    public static String buildAvatarUrl(Context context, String facebookId, int width, int height) {
        return getProfileImageUrl(context, facebookId, width, height);
    }

    /** True while a Facebook login token is held and not expired. */
    public static boolean isAvailable(Activity activity) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    public static boolean hasPermission(Activity activity) {
        return isAvailable(activity);
    }

    /** True when the Facebook login also grants the friends list. */
    public static boolean hasFriendsPermission(Activity activity) {
        return isAvailable(activity) && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends");
    }

    /** Hands a new Observable to RxJava's assembly hook. */
    public static <T> Observable<T> wrap(Observable<T> observable) {
        return RxJavaPlugins.onAssembly(observable);
    }
}
