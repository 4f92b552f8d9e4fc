/*
 * Gathers unrelated static helpers for a wallet app: runtime-permission requests and checks,
 * fingerprint and keyguard probes, security-provider installation, preference storage of a device
 * id and the wallet list, analytics and crash reporting calls, date, hex, hash and color
 * arithmetic, Glide image-header probing, Lottie keyframe parsing, and inflation of animators and
 * interpolators from XML. Most methods are independent one-shot calls. The largest path is
 * animator inflation. loadAnimator walks the XML tree and recurses for nested sets, and hands each
 * animator tag to parseValueAnimator; both reach createPropertyValuesHolder, cloneKeyframe,
 * isColorType and loadInterpolator, which falls back to parseInterpolator below Lollipop. Shared
 * state lives in public static fields such as lastRequiredCode, set by findAmountError, and in the
 * preference files and session singleton written by the device-id and wallet savers.
 */
package wallet.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.vectordrawable.graphics.drawable.PathInterpolatorCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import app.account.RecipientProfile;
import app.account.Order;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.auth.ApiError;
import app.auth.ApiErrorResponse;
import app.pricing.PriceInfo;
import app.pricing.Invoice;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.story.Story;
import app.model.favorite.Transaction;
import app.ssl.TaskCallback;
import app.image.glide.GlideRequestManager;
import app.permission.ui.PermissionState;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpCookie;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static and the public fields are mutable, so all callers in the process read and
 * write the same copies.
 */
public class WalletUtils {

    /**
     * Animator value-type codes matched against the valueType attribute; VALUE_TYPE_UNDEFINED
     * tells the parsers to infer float or color from the attribute's own TypedValue type, and
     * VALUE_TYPE_PATH selects path morphing.
     */
    private static final int VALUE_TYPE_FLOAT = 0;
    private static final int VALUE_TYPE_INT = 1;
    private static final int VALUE_TYPE_PATH = 2;
    private static final int VALUE_TYPE_COLOR = 3;
    private static final int VALUE_TYPE_UNDEFINED = 4;

    /**
     * Read-ahead limit passed to mark before header probing: 5,242,880 bytes, which is 5 × 1024 ×
     * 1024, so each parser may consume up to that much and the stream can still be reset to the
     * start.
     */
    private static final int MARK_POSITION = 5242880;
    /**
     * Returned by getImageOrientation when the stream is null or no parser recognizes an
     * orientation.
     */
    private static final int UNKNOWN_ORIENTATION = -1;

    public static LayoutTransition layoutTransition;
    public static Field cachedField;
    public static boolean cachedFieldFetched;
    public static Method cachedMethod;
    public static boolean cachedMethodFetched;
    public static HashMap<String, LinkedList<Invoice>> priceRecords;
    public static HashMap<String, LinkedList<PriceInfo>> priceInfos;
    public static LinkedList<Transaction> pendingReminders;
    public static int storedCount;
    public static LinkedList<Story> recordItems;
    public static int storedIndex;
    public static String storedText;
    public static RecipientProfile recipientProfile;

    /**
     * Replaces the server's first message with a local "<label> is required" text only when the
     * first error code is "blank" or "required" and the error's fieldName has an entry in
     * fieldMap. For example, code "required", fieldName "email" and a map entry "email" to "Email
     * address" yield "Email address is required"; any other code returns the server message
     * unchanged.
     */
    public static String formatValidationMessage(ApiErrorResponse apiResponse, Map<String, String> fieldMap) {
        String resultMessage = apiResponse.getFirstMessage();
        if (apiResponse.getFirstCode().equals("blank") || apiResponse.getFirstCode().equals("required")) {
            if (fieldMap.containsKey(apiResponse.fieldName)) {
                resultMessage = new StringBuilder().append(fieldMap.get(apiResponse.fieldName)).append(" is required").toString();
            }
        }
        return resultMessage;
    }

    /**
     * The result is delivered to the activity's permission-result callback with the same
     * requestCode, so the code must be distinct from the activity's other pending requests.
     */
    public static void requestContactsPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    /**
     * Reads the string two characters at a time, high nibble first, so "1f" becomes one byte 0x1F
     * (31) and "ff" becomes (byte) -1; the input must hold an even number of hex digits, because
     * the output length is hex.length() / 2.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length(); i += 2) {
            // Character.digit gives the 0..15 value of each hex digit in either case; shifting the
            // first left by four and adding the second packs both into one byte, and the cast
            // keeps the low eight bits.
            result[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }

        return result;
    }

    /**
     * Delegates to the Lottie keyframe parser with the device's dp scale, so point values in the
     * JSON come out multiplied into pixels. The integer and color parsers below use a scale of 1
     * instead.
     */
    public static com.airbnb.lottie.model.animatable.AnimatablePointValue parsePointValue(
            com.airbnb.lottie.parser.moshi.JsonReader reader, com.airbnb.lottie.LottieComposition composition) throws IOException {
        return new com.airbnb.lottie.model.animatable.AnimatablePointValue(com.airbnb.lottie.parser.ParserBridge.parseKeyframes(reader, composition, com.airbnb.lottie.utils.Utils.dpScale(), com.airbnb.lottie.parser.PointFParser.INSTANCE));
    }

    /**
     * On Android 9 (API 28) and later this returns true without querying anything; on older
     * versions it asks the keyguard service whether a PIN, pattern or password is set, and a
     * missing service counts as not secure.
     */
    public static boolean isDeviceSecure(Context context) {
        if (isAndroidPieOrLater()) {
            return true;
        } else {
            final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager != null && keyguardManager.isKeyguardSecure();
        }
    }

    /**
     * Returns false instead of throwing when Google Play services cannot update the security
     * provider, whether the problem is repairable or not, so callers only learn success or
     * failure.
     */
    public static boolean installProviderSafely(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
            return true;
        } catch (GooglePlayServicesRepairableException e) {
            return false;
        } catch (GooglePlayServicesNotAvailableException e) {
            return false;
        }
    }

    /**
     * Returns Glide's request manager bound to the context's lifecycle, cast to the app's
     * GlideRequestManager type; the cast succeeds only when the object Glide returns is of that
     * type.
     */
    public static GlideRequestManager getSessionComponent(Context context) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(context);
    }

    /**
     * Parses an ISO-8601 timestamp with Joda-Time's lenient dateTimeParser and returns null on any
     * parse failure rather than throwing.
     */
    public static Date parseIsoDate(String inputDate) {
        String tempDateAndTime = inputDate;
        // Inputs longer than 23 characters, the length of a date-time with three fractional
        // digits, are cut to 23 characters plus their final character. A 27-character value with
        // six fractional digits and a trailing 'Z' thus becomes 24 characters ending in 'Z',
        // keeping millisecond precision and the zone designator.
        if (inputDate.length() > 23) {
            tempDateAndTime = inputDate.substring(0, 23) + inputDate.charAt(inputDate.length() - 1);
        }

        try {
            org.joda.time.base.BaseDateTime cleverTapDateTime = org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseDateTime(tempDateAndTime);
            return new Date(cleverTapDateTime.getMillis());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes of msg with SHA-256 and builds 64 lowercase hex characters, two per
     * digest byte.
     */
    public static String sha256Hex(String msg) {
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] b = md.digest(msg.getBytes("UTF-8"));
            for (int i = 0; i < b.length; i++) {
                int value = b[i] & 0xff;
                String hex = Integer.toHexString(value);
                // Integer.toHexString drops leading zeros, so a byte value of 10 gives "a" and
                // needs the '0' prefix to become "0a"; without it the output would be shorter than
                // 64 characters and ambiguous.
                if (hex.length() == 1) {
                    buffer.append('0');
                }
                buffer.append(hex);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            // returning here swallows any failure and yields what was hashed so far
            return buffer.toString();
        }
    }

    /**
     * Applies the sRGB transfer function to a linear component in 0..1: a straight line up to
     * 0.0031308 and a 1/2.4 power curve above it, so 0.002 maps to about 0.0258 and 1.0 maps to
     * 1.0. interpolateColor uses it to convert blended values back.
     */
    public static float linearToSrgb(float component) {
        if (component <= 0.0031308f) {
            return component * 12.92f;
        } else {
            return (float) (1.055f * Math.pow(component, 1.0f / 2.4f) - 0.055f);
        }
    }

    /**
     * Maps "PBTC" to "PHP" and "CLP" to "BITS" and returns every other code unchanged; the
     * comparison is case-sensitive, and a null code throws.
     */
    public static String mapCurrencyCode(String currencyCode) {
        String mappedCurrency = currencyCode;
        if (currencyCode.equals("PBTC")) {
            mappedCurrency = "PHP";
        } else if (currencyCode.equals("CLP")) {
            mappedCurrency = "BITS";
        }

        return mappedCurrency;
    }

    /**
     * Compares case-insensitively against one fixed header name; null or empty names return false
     * before equalsIgnoreCase runs.
     */
    public static boolean isDeviceIdHeader(String cookieName) {
        return !TextUtils.isEmpty(cookieName) && cookieName.equalsIgnoreCase("X-Coins-Device-ID");
    }

    /**
     * True when any path segment equals "video" exactly, so a path containing "/video/12" matches
     * but "/videos/12" does not.
     */
    public static boolean isVideoUri(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    /**
     * Uses the same cookie preference file and "DEVICE_ID" key that getDeviceId reads. apply()
     * updates the in-memory copy at once and writes to disk in the background, so a following
     * getDeviceId sees the new value.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        final SharedPreferences cookieSharedPref = context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cookieSharedPref.edit();
        editor.putString("DEVICE_ID", deviceId);
        editor.apply();
    }

    /**
     * Parses integer keyframes through parseKeyframes, which passes a scale of 1, so values are
     * kept as written in the JSON.
     */
    public static com.airbnb.lottie.model.animatable.AnimatableIntegerValue parseIntegerValue(
            com.airbnb.lottie.parser.moshi.JsonReader reader, com.airbnb.lottie.LottieComposition composition) throws IOException {
        return new com.airbnb.lottie.model.animatable.AnimatableIntegerValue(parseKeyframes(reader, composition, com.airbnb.lottie.parser.ParserBridge.of(com.airbnb.lottie.parser.IntegerParser.INSTANCE)));
    }

    /**
     * Keeps at most the first 12 characters: "abc" comes back unchanged and a 20-character string
     * is cut to its first 12; a null value throws.
     */
    public static String truncateTo12(String value) {
        return value.substring(0, Math.min(value.length(), 12));
    }

    /**
     * Same request flow as requestContactsPermission, for reading external storage.
     */
    public static void requestReadStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Same request flow as requestContactsPermission, for writing external storage.
     */
    public static void requestWriteStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Stores the domain under "DEVICE_ID_DOMAIN" in the same cookie preference file used by
     * saveDeviceId and saveDeviceIdDate.
     */
    public static void saveDeviceIdDomain(Context context, String deviceIdDomain) {
        final SharedPreferences cookieSharedPref = context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cookieSharedPref.edit();
        editor.putString("DEVICE_ID_DOMAIN", deviceIdDomain);
        editor.apply();
    }

    /**
     * FingerprintManager exists only from API 23, so older versions return false without looking
     * it up; a null manager also counts as no hardware.
     */
    public static boolean hasFingerprintHardware(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else {
            return false;
        }
    }

    /**
     * Records the exception as a non-fatal report in Firebase Crashlytics, and the app keeps
     * running.
     */
    public static void reportException(Exception ex) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
    }

    /**
     * API 23 is the first level with runtime permissions and FingerprintManager, which
     * canUseFingerprint relies on.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Sends the same non-fatal Crashlytics report as reportException, but accepts any Throwable,
     * including an Error.
     */
    public static void reportThrowable(Throwable throwable) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * Convenience overload that always flattens; it matches the three-argument parseFloatValue
     * with flatten set to true.
     */
    public static com.airbnb.lottie.model.animatable.AnimatableFloatValue parseFloatValue(
            com.airbnb.lottie.parser.moshi.JsonReader reader, com.airbnb.lottie.LottieComposition composition) throws IOException {
        return parseFloatValue(reader, composition, true);
    }

    /**
     * Applies java.net.HttpCookie's domain-matching rules between the given cookie domain and the
     * host of the fixed API base URI; an identical host name matches.
     */
    public static boolean isCookieDomainMatch(String domainName) {
        return HttpCookie.domainMatches(domainName, URI.create("https://api.wallet.example/").getHost());
    }

    /**
     * Sends a CleverTap login only when a default instance exists. The profile is built from the
     * Segment traits by sanitizeParams, and "Identity" and "MSG-push" are put last, so they
     * override any trait with the same key.
     */
    public static void onUserLogin(Context context, String identity, com.segment.analytics.Traits metaData) {
        CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(context);
        if (cleverTapAPI != null) {
            Map<String, Object> map = WalletUtils.sanitizeParams(metaData);
            map.put("Identity", identity);
            map.put("MSG-push", true);
            cleverTapAPI.onUserLogin(map);
        }
    }

    /**
     * Identifies the image format by asking each parser in list order and returning the first
     * answer other than UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, InputStream is,
                                                           ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // A stream that cannot mark is wrapped in Glide's buffered stream backed by the array
        // pool, because every parser must be able to rewind to the first byte.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        is.mark(MARK_POSITION);

        // If none of the parsers can determine the type, return UNKNOWN
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // Resetting in finally rewinds the stream after each parser, including one that
                // throws, so the next parser and the caller see the data from the mark onward.
                is.reset();
            }
        }
        // Also returned for an empty parser list.
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Checks whether the default SSLContext enables TLS 1.2 by looking for OkHttp's Java protocol
     * name for it among the default parameters' protocols; a missing default context counts as
     * unsupported.
     */
    public static boolean isTls12Supported() {

        try {
            return Arrays.asList(SSLContext.getDefault().getDefaultSSLParameters().getProtocols()).contains(okhttp3.TlsVersion.TLS_1_2.javaName());
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Uses the default time zone's offset at that instant, so daylight saving time is taken into
     * account for the given date.
     */
    public static String formatGmtOffset(Date date) {
        TimeZone tz = TimeZone.getDefault();
        int offsetMillis = tz.getOffset(date.getTime());

        // Integer division drops minutes. An offset of -18,000,000 ms gives -5 and "GMT-5", an
        // offset of +5:30 gives 5 and "GMT+5", and a -0:30 offset gives 0, which takes the "+"
        // prefix.
        int offsetHrs = offsetMillis / 1000 / 60 / 60;
        String prefix = offsetHrs >= 0 ? "+" : "-";
        return String.format("GMT%c%d", prefix.charAt(0), Math.abs(offsetHrs));
    }

    /**
     * hasEnrolledFingerprints needs the fingerprint permission declared in the manifest; the
     * SuppressLint only silences the lint check for it. Below API 23, or with no manager, the
     * result is false.
     */
    public static boolean hasEnrolledFingerprint(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @SuppressLint("MissingPermission") FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } else {
            return false;
        }
    }

    /**
     * Returns one of the three PermissionState values computed by checkPermission.
     */
    public static PermissionState checkWriteStoragePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isAndroidPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Logs a Facebook app event "ETrip_PUR" with usecase "easytrip" and the order's amount and
     * currency passed as the order's own strings, unformatted.
     */
    public static void logEasyTripPurchase(Context context, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("usecase", "easytrip");
        bundle.putString("amount", order.currencyAmount);
        bundle.putString("currency", order.currency);
        com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent("ETrip_PUR", bundle);
    }

    /**
     * Wraps the text in a new Exception so Crashlytics can record it as a non-fatal; the recorded
     * stack trace starts in this method rather than at the caller's failure.
     */
    public static void reportMessage(String message) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    /**
     * Precondition helper: throws IllegalArgumentException with the given message when the
     * expression is false, and does nothing otherwise.
     */
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * The offset text from formatGmtOffset is inserted between single quotes, so SimpleDateFormat
     * prints it literally, in parentheses, after the full month name, the day, "at" and the
     * 12-hour time with its AM/PM marker. The default locale decides the month name and the
     * marker.
     */
    public static String formatDateLong(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d 'at' h:mma '(" + formatGmtOffset(date) + ")'");
        return dateFormat.format(date);
    }

    /**
     * Acts only when TLS 1.2 is not among the default protocols. It calls onCancel first, then
     * tries to install the Play services security provider. Success is reported through
     * onComplete, a repairable Play services problem through onProgress with its connection status
     * code, and unavailable Play services through onStart. When TLS 1.2 is already supported, only
     * onError is called.
     */
    public static void ensureProviderInstalled(Context context, TaskCallback callback) {
        if (!WalletUtils.isTls12Supported()) {
            callback.onCancel();
            try {
                ProviderInstaller.installIfNeeded(context);
                callback.onComplete();
            } catch (GooglePlayServicesRepairableException e) {
                // Indicates that Google Play services is out of date, disabled, etc.
                callback.onProgress(e.getConnectionStatusCode());
            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error.
                callback.onStart();
            }
        } else {
            callback.onError();
        }
    }

    /**
     * Same three-state check as checkPermission, for reading external storage.
     */
    public static PermissionState checkReadStoragePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Logs "ASweep_PUR" with usecase "autosweep" and the order's amount and currency strings.
     */
    public static void logAutoSweepPurchase(Context context, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("usecase", "autosweep");
        bundle.putString("amount", order.currencyAmount);
        bundle.putString("currency", order.currency);
        com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent("ASweep_PUR", bundle);
    }

    /**
     * Returns the value unchanged so it can be used inline; null and "" both throw
     * IllegalArgumentException.
     */
    public static String requireNonEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        return value;
    }

    /**
     * Fragment version of the request: the result goes to the fragment's own permission-result
     * callback rather than the activity's.
     */
    public static void requestReadStorage(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Classifies by type using instanceof, so subclasses of the listed types also count as network
     * failures.
     */
    public static boolean isNetworkException(Exception e) {
        return e instanceof UnknownHostException ||
                e instanceof SocketException ||
                e instanceof SocketTimeoutException ||
                e instanceof IOException ||
                e instanceof SSLException;
    }

    /**
     * Prints the 12-hour time with AM/PM, then the parenthesized offset from formatGmtOffset, then
     * the full month name, two-digit day and four-digit year.
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma '(" + formatGmtOffset(date) + ")' MMMM dd, yyyy");
        return sdf.format(date);
    }

    /**
     * Returns the default "" when no device id has been saved yet.
     */
    public static String getDeviceId(Context context) {
        final SharedPreferences cookieSharedPref = context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE);
        return cookieSharedPref.getString("DEVICE_ID", "");
    }

    /**
     * From Lollipop on, the platform loader handles every interpolator, including path-based ones.
     * Older versions map three material interpolator ids to their androidx backports and parse any
     * other resource as XML.
     */
    public static Interpolator loadInterpolator(Context context, int id) throws
            Resources.NotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AnimationUtils.loadInterpolator(context, id);
        }
        XmlResourceParser parser = null;
        try {
            // These three ids are matched before any XML is opened, so they never reach
            // parseInterpolator.
            if (id == android.R.interpolator.fast_out_linear_in) {
                return new FastOutLinearInInterpolator();
            } else if (id == android.R.interpolator.fast_out_slow_in) {
                return new FastOutSlowInInterpolator();
            } else if (id == android.R.interpolator.linear_out_slow_in) {
                return new LinearOutSlowInInterpolator();
            }
            parser = context.getResources().getAnimation(id);
            return parseInterpolator(context, parser);
        } catch (XmlPullParserException ex) {
            // XML and I/O failures are rethrown as Resources.NotFoundException carrying the id in
            // hex, so an id of 255 appears as "#0xff"; the original exception is kept as the
            // cause.
            Resources.NotFoundException rnf =
                    new Resources.NotFoundException("Can't load animation resource ID #0x" +
                            Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } catch (IOException ioe) {
            Resources.NotFoundException rnf =
                    new Resources.NotFoundException("Can't load animation resource ID #0x" +
                            Integer.toHexString(id));
            rnf.initCause(ioe);
            throw rnf;
        } finally {
            // Closing in finally releases the XML parser whether parsing returned or threw; the
            // early returns above leave parser null, so nothing is closed for them.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Only URIs with scheme "content" and authority "media" qualify; a null URI returns false
     * without being dereferenced.
     */
    public static boolean isMediaContentUri(Uri uri) {
        if (uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same request flow as requestContactsPermission, for the camera.
     */
    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Inverse of linearToSrgb: components up to 0.04045 are divided by 12.92, and larger ones go
     * through the 2.4 power curve, so 0.04 maps to about 0.0031 and 0.5 to about 0.214.
     */
    public static float srgbToLinear(float component) {
        if (component <= 0.04045f) {
            return component / 12.92f;
        } else {
            return (float) Math.pow((component + 0.055f) / 1.055f, 2.4f);
        }
    }

    /**
     * getDimension converts the resource value to pixels with the current display metrics and
     * keeps the fraction, unlike getDimensionPixelSize, which rounds.
     */
    public static float getDimensionPixels(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Fragment version of the camera request; the fragment receives the result.
     */
    public static void requestCameraPermissionFragment(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Returns the target for inline use and throws NullPointerException with the given message
     * when it is null.
     */
    public static <T> T requireNotNull(T target, String message) {
        if (target == null) {
            throw new NullPointerException(message);
        }
        return target;
    }

    /**
     * Masks each byte to 0..255, pads values below 16 with a leading zero and uppercases the
     * result, so {0x0A, (byte) 0xFF} becomes "0AFF"; an empty array gives "".
     */
    public static String bytesToHex(byte[] data) {
        int len = data.length;
        StringBuffer stringBuffer = new StringBuffer(len * 2);
        for (int i = 0; i < data.length; i++) {
            if (((int) data[i] & 0xff) < 0x10)

                stringBuffer.append("0");

            stringBuffer.append(Long.toString((int) data[i] & 0xff, 16));
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Delegates to Lottie's float parser, passing flatten through unchanged.
     */
    public static com.airbnb.lottie.model.animatable.AnimatableFloatValue parseFloatValue(
            com.airbnb.lottie.parser.moshi.JsonReader reader, com.airbnb.lottie.LottieComposition composition, boolean flatten) throws IOException {
        return com.airbnb.lottie.parser.AnimatableValueParser.parseFloat(
                reader, composition, flatten);
    }

    /**
     * Builds the birth date with Calendar.set, whose month argument is zero-based (0 is January);
     * the time-of-day fields keep their current values in both calendars.
     */
    public static int calculateAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.set(year, month, day);
        // Starts from the difference in years and subtracts one when this year's birthday is still
        // ahead. A birth month index of 5, today in month index 2 and a year difference of 24 give
        // 23; the same month with an earlier current day also gives 23.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static PermissionState checkContactsPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Requires all four checks in order and short-circuits, so no system service is queried below
     * API 23. Because isDeviceSecure returns true from API 28, the keyguard is consulted only on
     * API 23 to 27.
     */
    public static boolean canUseFingerprint(Context context) {
        return isMarshmallowOrLater() &&
                hasFingerprintHardware(context) &&
                hasEnrolledFingerprint(context) &&
                isDeviceSecure(context);
    }

    /**
     * Copies bytes from last to first into a new array of the same length, so {1, 2, 3} becomes
     * {3, 2, 1}; the input array is left as it was.
     */
    public static byte[] reverseBytes(byte[] value) {
        byte[] reverse = new byte[value.length];
        for (int i = value.length - 1, j = 0; i >= 0; i--, j++) {
            reverse[j] = value[i];
        }
        return reverse;
    }

    /**
     * Copies every trait into a new HashMap and renames keys equal to "phone" or "email" in any
     * case to "Phone" and "Email". When two keys differ only in case, they land on one key, and
     * the one iterated last wins.
     */
    public static Map<String, Object> sanitizeParams(com.segment.analytics.Traits metaData) {
        Map<String, Object> map = new HashMap<>();
        for (String key : metaData.keySet()) {
            String tempKey = key;
            Object temp = metaData.get(key);
            if ("Phone".equalsIgnoreCase(key)) {
                // The phone value is cast to String and all whitespace is removed, so "0 12 34"
                // becomes "01234"; a non-String phone value throws ClassCastException.
                temp = ((String) metaData.get(key)).replaceAll("\\s+", "");
                tempKey = "Phone";
            } else if ("Email".equalsIgnoreCase(key)) {
                tempKey = "Email";
            }
            map.put(tempKey, temp);
        }
        return map;
    }

    /**
     * Logs "ETrip_IC" with usecase "easytrip" and the order's amount and currency strings.
     */
    public static void logEasyTripIc(Context context, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("usecase", "easytrip");
        bundle.putString("amount", order.currencyAmount);
        bundle.putString("currency", order.currency);
        com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent("ETrip_IC", bundle);
    }

    /**
     * Blends two ARGB colors by fraction. Alpha is interpolated directly, while red, green and
     * blue are converted to linear light first and back to sRGB after, so midpoints look evenly
     * bright.
     */
    public static int interpolateColor(float fraction, int startValue, int endValue) {
        // Equal endpoints are returned at once, skipping the conversions and their rounding.
        if (startValue == endValue) {
            return startValue;
        }

        final float startA = ((startValue >> 24) & 0xff) / 255.0f;
        float startR = ((startValue >> 16) & 0xff) / 255.0f;
        float startG = ((startValue >> 8) & 0xff) / 255.0f;
        float startB = (startValue & 0xff) / 255.0f;

        // convert from sRGB to linear
        startR = srgbToLinear(startR);
        startG = srgbToLinear(startG);
        startB = srgbToLinear(startB);

        final float endA = ((endValue >> 24) & 0xff) / 255.0f;
        float endR = ((endValue >> 16) & 0xff) / 255.0f;
        float endG = ((endValue >> 8) & 0xff) / 255.0f;
        float endB = (endValue & 0xff) / 255.0f;

        // convert from sRGB to linear
        endR = srgbToLinear(endR);
        endG = srgbToLinear(endG);
        endB = srgbToLinear(endB);

        // A fraction of 0 gives the start values and 1 gives the end values; the formula does not
        // clamp, so fractions outside 0..1 extrapolate.
        final float a = (endA - startA) * fraction + startA;
        float r = (endR - startR) * fraction + startR;
        float g = (endG - startG) * fraction + startG;
        float b = (endB - startB) * fraction + startB;

        // convert back to sRGB in the [0..255] range
        r = linearToSrgb(r) * 255.0f;
        g = linearToSrgb(g) * 255.0f;
        b = linearToSrgb(b) * 255.0f;

        // Each channel is rounded back to 0..255 and shifted into place. For fraction 0.5 from
        // opaque black 0xFF000000 to opaque white 0xFFFFFFFF, each linear channel is 0.5;
        // linearToSrgb gives about 0.735, which times 255 is about 187.5 and rounds to 188 (0xBC),
        // so the result is 0xFFBCBCBC. Alpha 255 shifted left by 24 lands in the sign bit, the
        // normal int encoding of opaque colors.
        return Math.round(a * 255.0f) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

    /**
     * Stores the timestamp as a long under "DEVICE_ID_DATE" in the same cookie preference file as
     * the device id.
     */
    public static void saveDeviceIdDate(Context context, long deviceIdDate) {
        final SharedPreferences cookieSharedPref = context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cookieSharedPref.edit();
        editor.putLong("DEVICE_ID_DATE", deviceIdDate);
        editor.apply();
    }

    /**
     * Parses color keyframes through parseKeyframes, with a scale of 1.
     */
    public static com.airbnb.lottie.model.animatable.AnimatableColorValue parseColorValue(
            com.airbnb.lottie.parser.moshi.JsonReader reader, com.airbnb.lottie.LottieComposition composition) throws IOException {
        return new com.airbnb.lottie.model.animatable.AnimatableColorValue(parseKeyframes(reader, composition, com.airbnb.lottie.parser.ParserBridge.of(com.airbnb.lottie.parser.ColorParser.INSTANCE)));
    }

    /**
     * Same three-state check as checkPermission, for the camera.
     */
    public static PermissionState checkCameraPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.CAMERA);
    }

    /**
     * Uses a two-digit hour and "aa" for the AM/PM marker, in the default time zone and locale,
     * and adds no offset text, unlike formatDateLong and formatDateTime.
     */
    public static String formatDateShort(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy hh:mmaa");
        return sdf.format(date);
    }

    /**
     * Generic entry to the Lottie keyframe parser with a fixed scale of 1.0; parseIntegerValue and
     * parseColorValue go through it.
     */
    public static <T> List<com.airbnb.lottie.value.Keyframe<T>> parseKeyframes(
            com.airbnb.lottie.parser.moshi.JsonReader reader, com.airbnb.lottie.LottieComposition composition, com.airbnb.lottie.parser.ParserBridge.Parser<T> valueParser) throws IOException {
        return com.airbnb.lottie.parser.ParserBridge.parseKeyframes(reader, composition, 1.0f, valueParser);
    }

    /**
     * Sends a Segment "App Settings" track event with type, action and language properties and no
     * extra options.
     */
    public static void logAppSettings(Context context, String type, String action, String newLanguage) {
        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(context);
        com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
        properties.put("type", type);
        properties.put("action", action);
        properties.put("language", newLanguage);
        analytics.track("App Settings", properties, null);
    }

    /**
     * With a null or empty pairs array, the event is tracked without properties. Otherwise each
     * pair's first element becomes a property key and its second the value, put in order, so a
     * repeated key ends with the later pair's value.
     */
    public static void logEvent(Context context, String eventName, Pair<String, String>... pairs) {
        if (pairs == null || pairs.length == 0) {
            com.segment.analytics.Analytics.with(context).track(eventName, null, null);
        } else {
            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
            for (Pair<String, String> pair : pairs) {
                String key = pair.first;
                String value = pair.second;
                properties.put(key, value);
            }
            com.segment.analytics.Analytics.with(context).track(eventName, properties, null);
        }
    }

    /**
     * Returns PERMISSION_GRANTED when the permission is held and SHOULD_SHOW_PERMISSION_RATIONALE
     * when the system reports an earlier denial. Otherwise it returns CAN_ASK_PERMISSION, which
     * covers both a first request and a "don't ask again" denial.
     */
    public static PermissionState checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PermissionState.PERMISSION_GRANTED;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return PermissionState.SHOULD_SHOW_PERMISSION_RATIONALE;
        }

        return PermissionState.CAN_ASK_PERMISSION;
    }

    /**
     * Reads from the parser's current position until the end tag closing the starting depth or the
     * end of the document. An interpolator is built for every start tag met, and the one built
     * last is returned; null is returned if there was none.
     */
    public static Interpolator parseInterpolator(Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Interpolator interpolator;
        int depth = parser.getDepth();

        interpolator = null;

        while (true) {
            int type;
            // The depth test lets nested end tags pass and stops only at the end tag of the
            // element where parsing began.
            if ((type = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() <= depth)
                break;
            if (type == XmlPullParser.END_DOCUMENT) {
                return interpolator;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // Constructors that take attributes read factor, cycles, tension and similar values
            // from the tag through this AttributeSet.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            String name = parser.getName();

            if (name.equals("linearInterpolator")) {
                interpolator = new LinearInterpolator();
            } else if (name.equals("accelerateInterpolator")) {
                interpolator = new AccelerateInterpolator(context, attrs);
            } else if (name.equals("decelerateInterpolator")) {
                interpolator = new DecelerateInterpolator(context, attrs);
            } else if (name.equals("accelerateDecelerateInterpolator")) {
                interpolator = new AccelerateDecelerateInterpolator();
            } else if (name.equals("cycleInterpolator")) {
                interpolator = new CycleInterpolator(context, attrs);
            } else if (name.equals("anticipateInterpolator")) {
                interpolator = new AnticipateInterpolator(context, attrs);
            } else if (name.equals("overshootInterpolator")) {
                interpolator = new OvershootInterpolator(context, attrs);
            } else if (name.equals("anticipateOvershootInterpolator")) {
                interpolator = new AnticipateOvershootInterpolator(context, attrs);
            } else if (name.equals("bounceInterpolator")) {
                interpolator = new BounceInterpolator();
            } else if (name.equals("pathInterpolator")) {
                interpolator = new PathInterpolatorCompat(context, attrs, parser);
            } else {
                // Any tag name outside the ten handled ones stops parsing with a RuntimeException
                // naming the tag.
                throw new RuntimeException("Unknown interpolator name: " + parser.getName());
            }
        }
        return interpolator;
    }

    /**
     * Records a Segment screen view with the given name and no category, properties or options.
     */
    public static void logScreen(Context context, String screenName) {
        com.segment.analytics.Analytics.with(context).screen(null, screenName, null, null);
    }

    /**
     * Returns Glide's request manager for the view, bound to the lifecycle of the fragment or
     * activity that holds it, cast to the app's type.
     */
    public static GlideRequestManager getComponentFromView(View view) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(view);
    }

    /**
     * Asks each parser in order for the orientation and stops at the first answer other than
     * UNKNOWN_ORIENTATION; with no parsers or no match, it returns -1.
     */
    public static int getImageOrientation(List<ImageHeaderParser> parsers, InputStream is,
                                          ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return UNKNOWN_ORIENTATION;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        is.mark(MARK_POSITION);

        int orientation = UNKNOWN_ORIENTATION;

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                orientation = parser.getOrientation(is, byteArrayPool);
            } finally {
                // The reset runs even when a parser throws, so the stream is back at the mark
                // before the exception reaches the caller.
                is.reset();
            }
            if (orientation != UNKNOWN_ORIENTATION) {
                break;
            }
        }
        return orientation;
    }

    /**
     * Persists each wallet through its own saveToPreferences, then stores the ordered list of
     * currencies as one string in the wallet manager preferences, and finally replaces the
     * session's wallet array.
     */
    public static void saveWallets(Context context, List<Wallet> walletList) {
        Wallet[] wallets = walletList.toArray(new Wallet[walletList.size()]);

        StringBuilder tempPreference = new StringBuilder();
        for (int i = 0; i < wallets.length; i++) {
            wallets[i].saveToPreferences(context);
            // Each currency is followed by ":::", so wallets in PHP and BITS produce
            // "PHP:::BITS:::" with a trailing separator; an empty list stores "".
            tempPreference.append(wallets[i].currency).append(":::");
        }
        SharedPreferences pref = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_MANAGER_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("WALLET_LIST", tempPreference.toString());
        editor.apply();
        // The session receives the array built here, so later changes to walletList itself do not
        // reach it, but changes to the Wallet objects do.
        AppSession.getInstance().wallets = wallets;
    }

    /**
     * Logs "CashIn_IC" with usecase "cashin", the amount and currency, and the outlet's id and
     * name as string parameters.
     */
    public static void logCashIn(Context context, String currencyAmount, String currency, String outletId, String outletName) {
        Bundle bundle = new Bundle();
        bundle.putString("usecase", "cashin");
        bundle.putString("amount", currencyAmount);
        bundle.putString("currency", currency);
        bundle.putString("outletName", outletName);
        bundle.putString("outletId", outletId);
        com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent("CashIn_IC", bundle);
    }

    /**
     * Builds the PropertyValuesHolder for one from/to attribute pair of a styled TypedArray.
     * valueFromId and valueToId are indexes into that array, and propertyName may be empty for a
     * plain ValueAnimator. A path or integer type with neither end present yields null.
     */
    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray styledAttributes, int valueType,
                                                                  int valueFromId, int valueToId, String propertyName) {

        // peekValue returns null for an attribute that was not set, which is how hasFrom and hasTo
        // detect missing ends; the TypedValue type is kept to choose between dimension, color and
        // plain number reads.
        TypedValue tvFrom = styledAttributes.peekValue(valueFromId);
        boolean hasFrom = (tvFrom != null);
        int fromType = hasFrom ? tvFrom.type : 0;
        TypedValue tvTo = styledAttributes.peekValue(valueToId);
        boolean hasTo = (tvTo != null);
        int toType = hasTo ? tvTo.type : 0;

        // An undefined type becomes color when either end is a color value and float otherwise, so
        // "#ff0000" to "#00ff00" animates as a color without a valueType attribute.
        if (valueType == VALUE_TYPE_UNDEFINED) {
            if ((hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType))) {
                valueType = VALUE_TYPE_COLOR;
            } else {
                valueType = VALUE_TYPE_FLOAT;
            }
        }

        boolean getFloats = (valueType == VALUE_TYPE_FLOAT);

        PropertyValuesHolder returnValue = null;

        // Path strings are parsed into path nodes. Two ends must be morphable, with matching node
        // counts and command types, or inflation fails with InflateException; a single end
        // produces a one-value holder.
        if (valueType == VALUE_TYPE_PATH) {
            String fromString = styledAttributes.getString(valueFromId);
            String toString = styledAttributes.getString(valueToId);
            PathParser.PathDataNode[] nodesFrom = PathParser.createNodesFromPathData(fromString);
            PathParser.PathDataNode[] nodesTo = PathParser.createNodesFromPathData(toString);

            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    PathDataEvaluator evaluator = new PathDataEvaluator();
                    if (nodesTo != null) {
                        if (PathParser.canMorph(nodesFrom, nodesTo)) {
                            returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator, nodesFrom, nodesTo);
                        } else {
                            throw new InflateException(" Can't morph from " + fromString + " to " + toString);
                        }
                    } else {
                        returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    returnValue = PropertyValuesHolder.ofObject(propertyName, new PathDataEvaluator(), new Object[]{nodesTo});
                }
            }
        } else {
            TypeEvaluator evaluator = null;
            // Color values are read as packed ints below and need the ARGB evaluator; otherwise
            // the animator would interpolate the packed int as one number and produce wrong
            // intermediate colors.
            if (valueType == VALUE_TYPE_COLOR) {
                evaluator = ArgbEvaluator.getInstance();
            }
            if (getFloats) {
                float valueFrom;
                float valueTo;
                if (hasFrom) {
                    // Dimension values are converted to pixels, and anything else is read as a
                    // float: "10dp" becomes 10 times the display density and "0.5" stays 0.5.
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        valueFrom = styledAttributes.getDimension(valueFromId, 0f);
                    } else {
                        valueFrom = styledAttributes.getFloat(valueFromId, 0f);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = styledAttributes.getDimension(valueToId, 0f);
                        } else {
                            valueTo = styledAttributes.getFloat(valueToId, 0f);
                        }
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }
                } else {
                    // With no from value, the to value is read even when absent; getFloat then
                    // returns its 0 default, and the holder animates to 0.
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = styledAttributes.getDimension(valueToId, 0f);
                    } else {
                        valueTo = styledAttributes.getFloat(valueToId, 0f);
                    }
                    returnValue = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else {
                int valueFrom;
                int valueTo;
                if (hasFrom) {
                    // The integer path truncates dimensions to whole pixels, reads colors as
                    // packed ARGB and reads other values as ints.
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        valueFrom = (int) styledAttributes.getDimension(valueFromId, 0f);
                    } else if (isColorType(fromType)) {
                        valueFrom = styledAttributes.getColor(valueFromId, 0);
                    } else {
                        valueFrom = styledAttributes.getInt(valueFromId, 0);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = (int) styledAttributes.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = styledAttributes.getColor(valueToId, 0);
                        } else {
                            valueTo = styledAttributes.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                    }
                } else {
                    // With neither end present, the integer path leaves returnValue null.
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = (int) styledAttributes.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = styledAttributes.getColor(valueToId, 0);
                        } else {
                            valueTo = styledAttributes.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueTo);
                    }
                }
            }
            // An evaluator is set only for color; float and int holders keep their default
            // evaluators.
            if (returnValue != null && evaluator != null) {
                returnValue.setEvaluator(evaluator);
            }
        }

        return returnValue;
    }

    /**
     * Looks only at errors on the "amount" field and scans them all, so the last matching
     * verification or limit error decides lastRequiredCode. The remaining amount, currency and
     * period come from an error's JSON meta when present.
     */
    public static PriceInfo findAmountError(ApiErrorResponse errorResponse) {
        PriceInfo amountLimit = null;
        // Cleared on every call, so a code from an earlier response is not reported for this one.
        lastRequiredCode = null;
        if (errorResponse.fieldName.equals("amount")) {
            for (ApiError apiError : errorResponse.errors) {
                if (apiError.code.equals("address_verification_required") || apiError.code.equals("identity_verification_required")
                        || apiError.code.equals("activity_limit_exceeded")) {
                    lastRequiredCode = apiError.code;
                    String meta = apiError.meta;
                    // A matching error without meta keeps any PriceInfo built from an earlier
                    // matching error in the list.
                    if (meta != null) {
                        amountLimit = new PriceInfo();
                        try {
                            JSONObject jsonObject = new JSONObject(meta);
                            // A missing key or non-numeric remaining_amount is reported to
                            // Crashlytics and drops the limit to null, while lastRequiredCode
                            // stays set.
                            String val = jsonObject.getString("remaining_amount");
                            amountLimit.fixedTotal = new BigDecimal(val);
                            amountLimit.currency = jsonObject.getString("currency");
                            amountLimit.description = jsonObject.getString("period");
                        } catch (Exception e) {
                            reportException(e);
                            amountLimit = null;
                        }
                    }
                }
            }
        }
        return amountLimit;
    }

    /**
     * Logs "ASweep_IC" with usecase "autosweep" and the order's amount and currency strings.
     */
    public static void logAutoSweepIc(Context context, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("usecase", "autosweep");
        bundle.putString("amount", order.currencyAmount);
        bundle.putString("currency", order.currency);
        com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent("ASweep_IC", bundle);
    }

    public static LinkedList<Transaction> reminders;

    /**
     * Builds a Transaction from one reminder JSON object by reusing Transaction fields: note holds
     * next_reminder_date, count holds reminder_timing, status holds label, reference holds
     * reminder_period, and counterparty holds the payment outlet.
     */
    public static Transaction parseReminder(JSONObject jsonObject) throws JSONException {
        Transaction reminder = new Transaction();
        reminder.id = jsonObject.optString("id");
        // A missing payment_outlet leaves an empty Outlet as the counterparty rather than null.
        JSONObject paymentOutlet = jsonObject.optJSONObject("payment_outlet");
        Outlet outlet = new Outlet();
        if (paymentOutlet != null) {
            outlet.id = paymentOutlet.optString("id");
            outlet.name = paymentOutlet.optString("name");
            outlet.categoryId = paymentOutlet.optString("outlet_type");
            outlet.logoUrl = paymentOutlet.optString("logo_url");
            // Unlike the opt calls, currency_limits is required. A missing array, an empty array
            // or a missing limit string throws JSONException to the caller, and a non-numeric
            // limit throws NumberFormatException. Only the first limit entry is used.
            JSONArray currencyLimits = paymentOutlet.getJSONArray("currency_limits");
            JSONObject currencyLimit = currencyLimits.getJSONObject(0);
            outlet.minimumAmount = new BigDecimal(currencyLimit.getString("minimum_amount"));
            outlet.maximumAmount = new BigDecimal(currencyLimit.getString("maximum_amount"));
            outlet.increment = new BigDecimal(currencyLimit.getString("increment_amount"));
            String providerRegion = paymentOutlet.optString("provider_region");
            String disabledNotice = paymentOutlet.optString("disabled_notice");
            String disclaimerNotice = paymentOutlet.optString("disclaimer_notice");
            outlet.disabledNotice = disabledNotice;
            outlet.disclaimerNotice = disclaimerNotice;
            outlet.providerRegion = providerRegion;
        }
        String label = jsonObject.optString("label");
        String reminderPeriod = jsonObject.optString("reminder_period");
        int reminderTiming = jsonObject.optInt("reminder_timing");
        // Amount defaults to "0" when the key is absent, so BigDecimal always gets text; a
        // non-numeric amount still throws NumberFormatException.
        String amount = jsonObject.optString("amount", "0");
        reminder.amount = new BigDecimal(amount);
        String currency = jsonObject.optString("currency");
        String nextReminderDate = jsonObject.optString("next_reminder_date");
        JSONArray fields = jsonObject.optJSONArray("fields");
        reminder.note = nextReminderDate;
        reminder.count = reminderTiming;
        reminder.status = label;
        reminder.reference = reminderPeriod;
        // Fields are parsed for every entry but stored, keyed by name, only when the outlet
        // already has a fields map.
        if (fields != null) {
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                OutletField outletField = OutletField.createRequired(field.optString("name"), field.optString("value"));
                String legend = field.optString("legend");
                String fType = field.optString("type");
                outletField.label = legend;
                outletField.type = fType;
                if (outlet.fields != null) {
                    outlet.fields.put(outletField.name, outletField);
                }
            }
        }
        reminder.counterparty = outlet;
        String createdAt = jsonObject.optString("created_at");
        return reminder;
    }

    public static String lastTag;
    /**
     * Set by findAmountError to the code of the last matching verification or limit error, or to
     * null; all callers read the same static value.
     */
    public static String lastRequiredCode;

    /**
     * Inflates animators from XML, starting at the parser's current element and recursing for
     * nested sets. When a parent set is given, each child animator is collected and attached to
     * it, together when sequenceOrdering is 0 and in sequence otherwise. The last animator built
     * at this level is returned.
     */
    public static Animator loadAnimator(Context context, Resources resources, Resources.Theme theme, XmlPullParser parser,
                                        AttributeSet attrs, AnimatorSet parent, int sequenceOrdering, float pathErrorScale)
            throws IOException, XmlPullParserException {

        Animator anim = null;
        ArrayList<Animator> childAnims = null;

        int depth = parser.getDepth();
        int type;

        // Loops until the end tag that closes this level or the end of the document; end tags
        // deeper than depth fail the depth test and are passed over.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            boolean gotValues = false;

            if (name.equals("objectAnimator")) {
                anim = parseValueAnimator(context, resources, theme, attrs, new ObjectAnimator(), pathErrorScale, parser);
            } else if (name.equals("animator")) {
                anim = parseValueAnimator(context, resources, theme, attrs, null, pathErrorScale, parser);
            } else if (name.equals("set")) {
                // A nested set loads its children into itself, with ordering read from the
                // "ordering" attribute; the default 0 plays them together.
                anim = new AnimatorSet();
                TypedArray s = TypedArrayUtils.obtainAttributes(resources, theme, attrs, AnimatorResources.STYLEABLE_ANIMATOR_SET);
                int ordering = TypedArrayUtils.getNamedInt(s, parser, "ordering", 0, 0);
                loadAnimator(context, resources, theme, parser, attrs, (AnimatorSet) anim, ordering, pathErrorScale);
                s.recycle();
            } else if (name.equals("propertyValuesHolder")) {
                // The outer loop also walks tags nested inside an objectAnimator, so a
                // propertyValuesHolder block feeds values into the animator most recently built at
                // this level instead of becoming a child animator.
                AttributeSet holderAttrs = Xml.asAttributeSet(parser);
                ArrayList<PropertyValuesHolder> holders = null;
                int eventType;
                // Walks sibling propertyValuesHolder elements until an end tag and turns each into
                // a holder, either from its keyframes or from its valueFrom and valueTo.
                while ((eventType = parser.getEventType()) != XmlPullParser.END_TAG
                        && eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }
                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray holderArray = TypedArrayUtils.obtainAttributes(resources, theme, holderAttrs, AnimatorResources.STYLEABLE_PROPERTY_VALUES_HOLDER);
                        String propertyName = TypedArrayUtils.getNamedString(holderArray, parser, "propertyName", 3);
                        int holderValueType = TypedArrayUtils.getNamedInt(holderArray, parser, "valueType", 2, VALUE_TYPE_UNDEFINED);

                        ArrayList<Keyframe> keyframes = null;
                        int keyframeValueType = holderValueType;
                        int nextType;
                        while ((nextType = parser.next()) != XmlPullParser.END_TAG
                                && nextType != XmlPullParser.END_DOCUMENT) {
                            if (parser.getName().equals("keyframe")) {
                                // infer the value type from the first keyframe that carries a value
                                if (keyframeValueType == VALUE_TYPE_UNDEFINED) {
                                    TypedArray typeArray = TypedArrayUtils.obtainAttributes(resources, theme, Xml.asAttributeSet(parser),
                                            AnimatorResources.STYLEABLE_KEYFRAME);
                                    TypedValue typeValue = TypedArrayUtils.peekNamedValue(typeArray, parser, "value", 0);
                                    if (typeValue != null && isColorType(typeValue.type)) {
                                        keyframeValueType = VALUE_TYPE_COLOR;
                                    } else {
                                        keyframeValueType = VALUE_TYPE_FLOAT;
                                    }
                                    typeArray.recycle();
                                }
                                TypedArray keyframeArray = TypedArrayUtils.obtainAttributes(resources, theme, Xml.asAttributeSet(parser),
                                        AnimatorResources.STYLEABLE_KEYFRAME);
                                // A keyframe without a fraction gets -1 as a placeholder, which is
                                // filled in after all keyframes are read.
                                float fraction = TypedArrayUtils.getNamedFloat(keyframeArray, parser, "fraction", 3, -1f);
                                TypedValue keyValue = TypedArrayUtils.peekNamedValue(keyframeArray, parser, "value", 0);
                                boolean hasValue = keyValue != null;
                                int keyType;
                                if (keyframeValueType == VALUE_TYPE_UNDEFINED) {
                                    if (hasValue && isColorType(keyValue.type)) {
                                        keyType = VALUE_TYPE_COLOR;
                                    } else {
                                        keyType = VALUE_TYPE_FLOAT;
                                    }
                                } else {
                                    keyType = keyframeValueType;
                                }
                                Keyframe keyframe;
                                // A keyframe with no value attribute is created empty, so its
                                // value comes from the target when the animation starts.
                                if (hasValue) {
                                    if (keyType == VALUE_TYPE_FLOAT) {
                                        keyframe = Keyframe.ofFloat(fraction,
                                                TypedArrayUtils.getNamedFloat(keyframeArray, parser, "value", 0, 0f));
                                    } else if (keyType == VALUE_TYPE_INT || keyType == VALUE_TYPE_COLOR) {
                                        keyframe = Keyframe.ofInt(fraction,
                                                TypedArrayUtils.getNamedInt(keyframeArray, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    keyframe = keyType == VALUE_TYPE_FLOAT ? Keyframe.ofFloat(fraction) : Keyframe.ofInt(fraction);
                                }
                                int interpolatorId = TypedArrayUtils.getNamedResourceId(keyframeArray, parser, "interpolator", 1, 0);
                                // A keyframe's interpolator governs the interval that ends at that
                                // keyframe.
                                if (interpolatorId > 0) {
                                    keyframe.setInterpolator(loadInterpolator(context, interpolatorId));
                                }
                                keyframeArray.recycle();
                                if (keyframe != null) {
                                    if (keyframes == null) {
                                        keyframes = new ArrayList<>();
                                    }
                                    keyframes.add(keyframe);
                                }
                                parser.next();
                            }
                        }

                        PropertyValuesHolder holder = null;
                        int count;
                        // Normalizes the list so it spans 0 to 1. A last keyframe without a
                        // fraction is moved to 1, and one ending before 1 gets a valueless copy
                        // appended at 1; the first keyframe is treated the same way at 0.
                        if (keyframes != null && (count = keyframes.size()) > 0) {
                            Keyframe firstKeyframe = keyframes.get(0);
                            Keyframe lastKeyframe = keyframes.get(count - 1);
                            float endFraction = lastKeyframe.getFraction();
                            if (endFraction < 1f) {
                                if (endFraction < 0f) {
                                    lastKeyframe.setFraction(1f);
                                } else {
                                    keyframes.add(keyframes.size(), cloneKeyframe(lastKeyframe, 1f));
                                    count++;
                                }
                            }
                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0f) {
                                if (startFraction < 0f) {
                                    firstKeyframe.setFraction(0f);
                                } else {
                                    keyframes.add(0, cloneKeyframe(firstKeyframe, 0f));
                                    count++;
                                }
                            }
                            Keyframe[] keyframeArray = new Keyframe[count];
                            keyframes.toArray(keyframeArray);
                            // Remaining -1 fractions in the middle are replaced by evenly spaced
                            // values between the nearest known neighbors.
                            for (int i = 0; i < count; i++) {
                                Keyframe keyframe = keyframeArray[i];
                                if (keyframe.getFraction() < 0f) {
                                    if (i == 0) {
                                        keyframe.setFraction(0f);
                                    } else if (i == count - 1) {
                                        keyframe.setFraction(1f);
                                    } else {
                                        // spread the missing fractions evenly between the known neighbours
                                        int endIndex = i;
                                        for (int j = i + 1; j < count - 1 && !(keyframeArray[j].getFraction() >= 0f); j++) {
                                            endIndex = j;
                                        }
                                        // For fractions 0, -1, -1, 1, the run covers indexes 1 to
                                        // 2, the gap is (1 - 0) / (2 - 1 + 2) = 1/3, and the run
                                        // becomes 1/3 and 2/3.
                                        float gap = (keyframeArray[endIndex + 1].getFraction()
                                                - keyframeArray[i - 1].getFraction()) / (endIndex - i + 2);
                                        for (int j = i; j <= endIndex; j++) {
                                            keyframeArray[j].setFraction(keyframeArray[j - 1].getFraction() + gap);
                                        }
                                    }
                                }
                            }
                            holder = PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray);
                            // Color keyframes hold packed ints, so they need the ARGB evaluator to
                            // blend per channel.
                            if (keyframeValueType == VALUE_TYPE_COLOR) {
                                holder.setEvaluator(ArgbEvaluator.getInstance());
                            }
                        }
                        // A holder with no usable keyframes falls back to the valueFrom and
                        // valueTo attributes at indexes 0 and 1 of the holder's styled array.
                        if (holder == null) {
                            holder = createPropertyValuesHolder(holderArray, holderValueType, 0, 1, propertyName);
                        }
                        if (holder != null) {
                            if (holders == null) {
                                holders = new ArrayList<>();
                            }
                            holders.add(holder);
                        }
                        holderArray.recycle();
                    }
                    parser.next();
                }

                PropertyValuesHolder[] values = null;
                if (holders != null) {
                    int size = holders.size();
                    values = new PropertyValuesHolder[size];
                    for (int i = 0; i < size; i++) {
                        values[i] = holders.get(i);
                    }
                }
                // Holders are applied only when the current anim is a ValueAnimator; with a null
                // anim or an AnimatorSet, they are dropped.
                if (values != null && anim instanceof ValueAnimator) {
                    ((ValueAnimator) anim).setValues(values);
                }
                gotValues = true;
            } else {
                // Any tag other than the four handled names stops inflation with a
                // RuntimeException naming the tag.
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }

            // Only real animators, not holder blocks, become children of the parent set.
            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList<Animator>();
                }
                childAnims.add(anim);
            }
        }
        if (parent != null && childAnims != null) {
            Animator[] animsArray = new Animator[childAnims.size()];
            int index = 0;
            for (Animator a : childAnims) {
                animsArray[index++] = a;
            }
            // 0 is the default "together" ordering read from the set's attributes; any other value
            // chains the children one after another.
            if (sequenceOrdering == 0) {
                parent.playTogether(animsArray);
            } else {
                parent.playSequentially(animsArray);
            }
        }
        return anim;
    }

    /**
     * Makes a valueless keyframe of the same type at the given fraction; the original value and
     * interpolator are not copied, so a padded endpoint takes its value from the target when the
     * animation starts.
     */
    public static Keyframe cloneKeyframe(Keyframe keyframe, float fraction) {
        if (keyframe.getType() == float.class) {
            return Keyframe.ofFloat(fraction);
        } else if (keyframe.getType() == int.class) {
            return Keyframe.ofInt(fraction);
        } else {
            return Keyframe.ofObject(fraction);
        }
    }

    /**
     * Returns Glide's request manager bound to the given FragmentActivity's lifecycle, cast to the
     * app's type.
     */
    public static GlideRequestManager getComponentFromFragment(FragmentActivity fragment) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(fragment);
    }

    /**
     * Reads the common animator attributes (duration, start offset, value type, from/to values,
     * repeat count and mode, interpolator) plus the object-animator property name or path data,
     * and applies them to anim, creating a plain ValueAnimator when anim is null.
     */
    public static ValueAnimator parseValueAnimator(Context context, Resources resources,
                                                   Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pathErrorScale, XmlPullParser parser) {
        TypedArray arrayAnimator = TypedArrayUtils.obtainAttributes(resources, theme, attrs, AnimatorResources.STYLEABLE_ANIMATOR);
        TypedArray arrayObjectAnimator = TypedArrayUtils.obtainAttributes(resources, theme, attrs, AnimatorResources.STYLEABLE_PROPERTY_ANIMATOR);

        if (anim == null) {
            anim = new ValueAnimator();
        }
        // The defaults are a 300 ms duration and no start delay; below, repeat count 0 and repeat
        // mode 1, ValueAnimator.RESTART, are applied when absent.
        long duration = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "duration", 1, 300);
        long startDelay = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "startOffset", 2, 0);

        int valueType = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "valueType", 7, VALUE_TYPE_UNDEFINED);

        // Values are set only when both valueFrom and valueTo are present on the tag; a single end
        // is ignored here.
        boolean hasValues = TypedArrayUtils.hasAttribute(parser, "valueFrom") &&
                TypedArrayUtils.hasAttribute(parser, "valueTo");

        if (hasValues) {
            // Performs the same color-or-float inference as createPropertyValuesHolder, using
            // indexes 5 and 6 as the from and to attributes.
            if (valueType == VALUE_TYPE_UNDEFINED) {
                TypedValue tvFrom = arrayAnimator.peekValue(5);
                boolean hasFrom = (tvFrom != null);
                int fromType = hasFrom ? tvFrom.type : 0;
                TypedValue tvTo = arrayAnimator.peekValue(6);
                boolean hasTo = (tvTo != null);
                int toType = hasTo ? tvTo.type : 0;

                if ((hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType))) {
                    valueType = VALUE_TYPE_COLOR;
                } else {
                    valueType = VALUE_TYPE_FLOAT;
                }
            }

            // The holder gets an empty property name because a ValueAnimator's own values are not
            // bound to a named property.
            PropertyValuesHolder pvh = createPropertyValuesHolder(arrayAnimator, valueType,
                    5, 6, "");
            if (pvh != null) {
                anim.setValues(pvh);
            }
        }


        anim.setDuration(duration);

        anim.setStartDelay(startDelay);

        anim.setRepeatCount(TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatCount", 3, 0));
        anim.setRepeatMode(TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatMode", 4, 1));

        if (arrayObjectAnimator != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) anim;
            // pathData turns one path into X and Y float arrays for propertyXName and
            // propertyYName; without it, the single propertyName attribute names the animated
            // property.
            String pathData = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "pathData", 1);

            if (pathData != null) {
                String propertyXName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyXName", 2);
                String propertyYName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyYName", 3);

                // At least one axis name is required, because the sampled points have nowhere to
                // go otherwise.
                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(
                            arrayObjectAnimator.getPositionDescription() +
                                    " propertyXName or propertyYName is needed for PathData");
                } else {
                    Path path = PathParser.createPathFromPathData(pathData);
                    // The error tolerance is half of pathErrorScale in path units, so a larger
                    // scale allows coarser sampling.
                    float error = 0.5f * pathErrorScale;
                    PathMeasure pathMeasure = new PathMeasure(path, false);
                    //as paths can be open or close, PathMeasure#setPath won't do the work for us
                    ArrayList<Float> contourLengths = new ArrayList<>();

                    // contourLengths holds cumulative start distances: a path made of contours 10
                    // and 30 long gives 0, 10, 40, with pathLength 40.
                    contourLengths.add(0f);
                    float pathLength = 0f;

                    do {
                        pathLength += pathMeasure.getLength();
                        contourLengths.add(pathLength);
                    } while (pathMeasure.nextContour());

                    // A fresh PathMeasure is needed because the loop above advanced the first one
                    // past its last contour.
                    pathMeasure = new PathMeasure(path, false);
                    // Samples evenly along the whole length, capped at 100 points. A pathLength of
                    // 20 with pathErrorScale 1 gives an error of 0.5 and 41 points spaced 0.5
                    // apart; a pathLength of 200 would give 401 and is capped to 100.
                    int numPoints = Math.min(100, (int) (pathLength / error) + 1);
                    float[] mX = new float[numPoints];
                    float[] mY = new float[numPoints];
                    float[] position = new float[2];
                    float step = pathLength / (numPoints - 1);
                    float currentDistance = 0;
                    int contourIndex = 0;

                    for (int i = 0; i < numPoints; ++i) {
                        // The distance within the current contour is the overall distance minus
                        // that contour's start, so getPosTan is queried on contour-local
                        // positions.
                        pathMeasure.getPosTan(currentDistance - contourLengths.get(contourIndex), position, null);
                        mX[i] = position[0];
                        mY[i] = position[1];
                        currentDistance += step;
                        // Passing the next cumulative boundary switches to the next contour, so
                        // later samples are measured on it.
                        if ((contourIndex + 1) < contourLengths.size() && currentDistance > contourLengths.get(contourIndex + 1)) {
                            contourIndex++;
                            pathMeasure.nextContour();
                        }
                    }

                    PropertyValuesHolder pvhX = null;
                    PropertyValuesHolder pvhY = null;

                    if (propertyXName != null) {
                        pvhX = PropertyValuesHolder.ofFloat(propertyXName, mX);
                    }

                    if (propertyYName != null) {
                        pvhY = PropertyValuesHolder.ofFloat(propertyYName, mY);
                    }

                    // Only holders for the named axes are set; with only propertyYName given, the
                    // animator moves Y alone.
                    if (pvhX == null) {
                        objectAnimator.setValues(pvhY);
                    } else if (pvhY == null) {
                        objectAnimator.setValues(pvhX);
                    } else {
                        objectAnimator.setValues(pvhX, pvhY);
                    }
                }
            } else {
                String propertyName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyName", 0);
                objectAnimator.setPropertyName(propertyName);
            }
        }

        int id = 0;
        // The interpolator is read only when the attribute is present on the tag itself; a
        // resource id of 0 leaves the animator's default interpolator in place.
        if (TypedArrayUtils.hasAttribute(parser, "interpolator")) {
            id = arrayAnimator.getResourceId(0, 0);
        }
        if (id > 0) {
            anim.setInterpolator(loadInterpolator(context, id));
        }

        // Both styled arrays are recycled after their last read, returning them to the framework's
        // pool.
        arrayAnimator.recycle();
        if (arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }
        return anim;
    }

    /**
     * TypedValue types from TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT cover the #rgb, #argb,
     * #rrggbb and #aarrggbb literal forms; dimensions, floats and other types are not colors.
     */
    public static boolean isColorType(int type) {
        return (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    /**
     * True only for sizes that are set and fit within 512 by 384: Integer.MIN_VALUE in either
     * dimension is rejected, so 512 by 384 passes while 513 by 100 does not.
     */
    public static boolean isWithinDisplaySize(int originalWidth, int originalHeight) {
        return originalWidth != Integer.MIN_VALUE && originalHeight != Integer.MIN_VALUE
                && originalWidth <= 512 && originalHeight <= 384;
    }
}
