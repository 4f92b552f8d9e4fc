/*
 * Persists one device-id cookie for OkHttp across runs and replays it on later requests.
 * saveFromResponse keeps a cookie only when WalletUtils.isCookieDomainMatch accepts its domain and
 * WalletUtils.isDeviceIdHeader accepts its name. It stores that cookie as an upper-case hex string
 * of a serialized SerializableCookie built by encodeCookie, together with the scheme-and-host URI
 * from toUri and a timestamp. loadForRequest reads the DEVICE_ID_DOMAIN preference, compares it
 * with toUri of the request URL, and turns the stored string back into a Cookie with decodeCookie.
 * The saved URI and the compared one both pass through toUri, so a match needs the same scheme and
 * host.
 */
package fingerprint.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.logging.CrashlyticsLogger;

import wallet.util.WalletUtils;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar that persists at most one cookie in the SharedPreferences file
 * "com.braletix.asia.coinslibrary.COOKIE_PREFS". Cookies failing the two checks below are not kept
 * anywhere.
 */
public class PrefsCookieHandler implements CookieJar {

    /**
     * Every preference read and write goes through this context. The class keeps no other state,
     * so each call reads storage afresh.
     */
    public final Context context;

    public PrefsCookieHandler(final Context context) {
        this.context = context;
    }

    @Override
    public void saveFromResponse(final HttpUrl httpUrl, final List<Cookie> cookies) {
        // Each cookie is handled on its own. If one response carries several accepted device-id
        // cookies with different values, they are written in turn and the last one stays stored.
        for (Cookie cookie : cookies) {
            // Only the device id cookie of a matching domain is persisted.
            if (WalletUtils.isCookieDomainMatch(cookie.domain())) {
                if (WalletUtils.isDeviceIdHeader(cookie.name())) {
                    // Get current date.
                    Date date = new Date();
                    // Formatted once here and used only in the "Cookie stored." log entries below.
                    String currentDate = WalletUtils.formatDateShort(date);

                    // A non-empty result is treated as an earlier saved hex string and compared
                    // below. An empty one leads straight to the first save in the else branch.
                    String deviceId = WalletUtils.getDeviceId(this.context);
                    if (!TextUtils.isEmpty(deviceId)) {
                        Cookie storedCookie = decodeCookie(deviceId);
                        String deviceValue = storedCookie == null ? null : storedCookie.value();
                        // A stored value equal to this cookie's value causes no write. An entry that
                        // cannot be read or holds an empty value is replaced.
                        if (TextUtils.isEmpty(deviceValue) || !deviceValue.equals(cookie.value())) {
                            // Log date change.
                            try {
                                // Reads the last save time directly from COOKIE_PREFS. With no
                                // saved time, the default 0 formats the epoch. Any exception here
                                // is logged and swallowed, so the save below still runs.
                                String previousDate = WalletUtils.formatDateShort(new Date(context.getSharedPreferences(
                                        "com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE).getLong("DEVICE_ID_DATE", 0L)));
                                final Pair[] params = new Pair[1];
                                params[0] = new Pair<>("previous_date", previousDate);
                                CrashlyticsLogger.Companion.log("Cookie changed.", "fingerprinting", params);
                            } catch (Exception ex) {
                                CrashlyticsLogger.Companion.logException(ex);
                            }

                            // The three writes store the hex cookie, the scheme-and-host URI of
                            // the response and the time. loadForRequest and the change log read
                            // these back later. encodeCookie returns null on a serialization
                            // failure, and that null is what gets passed on.
                            WalletUtils.saveDeviceId(context, encodeCookie(cookie));
                            WalletUtils.saveDeviceIdDomain(context, toUri(httpUrl).toString());
                            WalletUtils.saveDeviceIdDate(context, date.getTime());

                            // Log storage success.
                            final Pair[] params = new Pair[1];
                            params[0] = new Pair<>("date", currentDate);
                            CrashlyticsLogger.Companion.log("Cookie stored.", "fingerprinting", params);
                        }
                    } else {
                        // This is the first save on an empty store, so no change entry is logged,
                        // only the stored entry.
                        WalletUtils.saveDeviceId(context, encodeCookie(cookie));
                        WalletUtils.saveDeviceIdDomain(context, toUri(httpUrl).toString());
                        WalletUtils.saveDeviceIdDate(context, date.getTime());

                        // Log storage success.
                        final Pair[] params = new Pair[1];
                        params[0] = new Pair<>("date", currentDate);
                        CrashlyticsLogger.Companion.log("Cookie stored.", "fingerprinting", params);
                    }
                }
            }
        }
    }

    public final URI toUri(final HttpUrl httpUrl) {
        if (httpUrl == null) {
            return null;
        } else {
            try {
                return new URI(httpUrl.scheme(), httpUrl.host(), null, null);
            } catch (URISyntaxException e) {
                return URI.create(httpUrl.toString());
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(final HttpUrl httpUrl) {
        List<Cookie> cookies = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE);
        URI uri = toUri(httpUrl);
        String deviceIdDomainPref = sharedPreferences.getString("DEVICE_ID_DOMAIN", "");
        if (!TextUtils.isEmpty(deviceIdDomainPref)) {
            URI prefUri = URI.create(deviceIdDomainPref);
            // URI.equals compares scheme and host without regard to case. Only a request to the
            // saved scheme and host gets the cookie, and a null request URI never matches.
            if (prefUri.equals(uri)) {
                String deviceId = WalletUtils.getDeviceId(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    Cookie cookie = decodeCookie(deviceId);
                    // decodeCookie returns null for a stored string it cannot read, which leaves
                    // the list empty. The cookie's own domain is then checked against the request
                    // host as a second filter.
                    if (cookie != null && HttpCookie.domainMatches(cookie.domain(), uri.getHost())) {
                        cookies.add(cookie);
                    }
                }
            }
        }
        // The caller gets a read-only list holding zero or one cookie.
        return Collections.unmodifiableList(cookies);
    }

    // Returns the hex-encoded serialized form of the cookie, or null on error.
    public String encodeCookie(Cookie cookie) {
        if (cookie == null) {
            return null;
        }

        // Only name, value, domain, path, secure and, on API 24 and above, httpOnly are copied.
        // The OkHttp expiry is not copied, so the HttpCookie keeps its default max-age of -1.
        HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
        httpCookie.setDomain(cookie.domain());
        httpCookie.setPath(cookie.path());
        httpCookie.setSecure(cookie.secure());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            httpCookie.setHttpOnly(cookie.httpOnly());
        }

        SerializableCookie serializableCookie = new SerializableCookie(httpCookie);
        java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
        try {
            java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteArrayOutputStream);
            // writeObject runs SerializableCookie.writeObject, which writes the cookie fields one
            // by one.
            objectStream.writeObject(serializableCookie);
        } catch (java.io.IOException e) {
            final Pair[] params = new Pair[0];
            CrashlyticsLogger.Companion.log(e.getMessage(), "fingerprinting", params);
            return null;
        }

        // encode byte array to hex string
        final byte[] bytes = byteArrayOutputStream.toByteArray();
        final StringBuilder result = new StringBuilder(2 * bytes.length);
        for (byte singleByte : bytes) {
            // Masking with 0xFF turns the signed byte into 0 to 255, and the padding keeps two
            // digits per byte. For example, byte -1 becomes 255 and "ff", and byte 10 becomes "0"
            // plus "a". The final upper-casing gives "FF" and "0A".
            int value = singleByte & 0xFF;
            if (value < 16) {
                result.append('0');
            }
            result.append(Integer.toHexString(value));
        }

        return result.toString().toUpperCase(Locale.US);
    }

    // Returns the cookie represented by cookieString.
    public Cookie decodeCookie(String cookieString) {
        // Each pair of hex digits becomes one byte. For example, "A1" gives (10 << 4) + 1 = 161,
        // stored as byte -95. Character.digit accepts either case, so the upper-case output of
        // encodeCookie reads back.
        int len = cookieString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(cookieString.charAt(i), 16) << 4)
                    + Character.digit(cookieString.charAt(i + 1), 16));
        }
        java.io.ByteArrayInputStream byteArrayInputStream = new java.io.ByteArrayInputStream(bytes);
        Cookie.Builder builder = new Cookie.Builder();
        try {
            // The constructor reads the stream header, so an empty string gives zero bytes and
            // fails here with an IOException, which returns null.
            java.io.ObjectInputStream objectInputStream = new java.io.ObjectInputStream(byteArrayInputStream);
            // readObject runs SerializableCookie.readObject, which rebuilds a new HttpCookie field
            // by field.
            SerializableCookie serializableCookie = (SerializableCookie) objectInputStream.readObject();
            HttpCookie httpCookie = serializableCookie.getCookie();
            builder
                    .name(httpCookie.getName())
                    .value(httpCookie.getValue());
            // Domain and path are set only when non-empty, otherwise the builder keeps its own
            // values. Secure is the only flag carried over to the OkHttp cookie.
            if (!TextUtils.isEmpty(httpCookie.getDomain())) {
                builder.domain(httpCookie.getDomain());
            }
            if (!TextUtils.isEmpty(httpCookie.getPath())) {
                builder.path(httpCookie.getPath());
            }
            if (httpCookie.getSecure()) {
                builder.secure();
            }
        } catch (java.io.IOException e) {
            final Pair[] params = new Pair[0];
            CrashlyticsLogger.Companion.log(e.getMessage(), "fingerprinting", params);
            return null;
        } catch (ClassNotFoundException e) {
            final Pair[] params = new Pair[0];
            CrashlyticsLogger.Companion.log(e.getMessage(), "fingerprinting", params);
            return null;
        }

        // This returns null after a failed read.
        return builder.build();
    }
}
