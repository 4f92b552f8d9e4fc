/*
 * Implements java.net.CookieStore in two tiers. Non-device-id cookies from a URI host accepted by
 * WalletUtils.isCookieDomainMatch live only in an in-memory map. The device-id cookie is written
 * to preferences as an upper-case hex string of a serialized SerializableCookie, together with its
 * scheme-and-host URI and a timestamp. add picks the tier, get and getCookies merge the map with
 * the decoded stored cookie, and remove and removeAll clear storage. All public CookieStore
 * methods are synchronized on the instance, so within one store the map access and the
 * read-compare-write of the stored cookie do not interleave.
 */
package fingerprint.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.logging.CrashlyticsLogger;

import wallet.util.WalletUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import kotlin.Pair;

public class PrefsCookieStore implements CookieStore {

    /**
     * Every preference read and write, direct or through WalletUtils, uses this context.
     */
    public final Context context;
    /**
     * Keyed by cookie name only, so a later cookie with the same name replaces an earlier one
     * whatever its domain or path. WeakHashMap drops an entry once its name string is no longer
     * strongly held elsewhere. Nothing here is persisted, so cached cookies can vanish at any time
     * and are gone after a restart.
     */
    public final WeakHashMap<String, HttpCookie> cookieCache;

    public PrefsCookieStore(final Context context) {
        this.context = context;
        this.cookieCache = new WeakHashMap<>();
    }

    // Returns the hex-encoded serialized form of the cookie, or null on error.
    public String encodeCookie(final SerializableCookie serializableCookie) {
        if (serializableCookie == null) {
            return null;
        }

        java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
        try {
            java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteArrayOutputStream);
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
            // Two hex digits per byte, as in PrefsCookieHandler. For example, byte 5 gives "05"
            // and byte -16 gives 240 and "F0" after upper-casing.
            int value = singleByte & 0xFF;
            if (value < 16) {
                result.append('0');
            }
            result.append(Integer.toHexString(value));
        }

        return result.toString().toUpperCase(Locale.US);
    }

    @Override
    public synchronized void add(final URI uri, final HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }

        URI normalizedURI = this.normalizeUri(uri);

        // Get current date.
        Date date = new Date();
        String currentDate = WalletUtils.formatDateShort(date);

        // Store other cookies of a matching domain in memory.
        if (WalletUtils.isCookieDomainMatch(normalizedURI.getHost()) && !WalletUtils.isDeviceIdHeader(cookie.getName())) {
            // The test above uses the URI host, not the cookie's own domain attribute as
            // PrefsCookieHandler does. The cookie is cached as received, expiry included.
            cookieCache.put(cookie.getName(), cookie);
        }

        // Store the device id cookie in storage.
        if (WalletUtils.isCookieDomainMatch(normalizedURI.getHost()) && WalletUtils.isDeviceIdHeader(cookie.getName())) {
            // Three outcomes follow. With nothing stored, the cookie is saved at once. An
            // unreadable stored string is replaced and a failure is logged. A readable one is
            // replaced only when its value differs or is empty.
            String deviceId = WalletUtils.getDeviceId(this.context);
            if (!TextUtils.isEmpty(deviceId)) {
                HttpCookie headerCookie = decodeCookie(deviceId);
                if (headerCookie != null) {
                    String deviceValue = headerCookie.getValue();
                    // A stored value equal to this cookie's value causes no write.
                    if (TextUtils.isEmpty(deviceValue) || !deviceValue.equals(cookie.getValue())) {
                        // Log date change.
                        try {
                            // Reads the last save time directly from COOKIE_PREFS; the default 0
                            // formats the epoch. Any exception is logged and swallowed so the save
                            // still happens.
                            String previousDate = WalletUtils.formatDateShort(new Date(context.getSharedPreferences(
                                    "com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE).getLong("DEVICE_ID_DATE", 0L)));
                            final Pair[] params = new Pair[1];
                            params[0] = new Pair<>("previous_date", previousDate);
                            CrashlyticsLogger.Companion.log("Cookie changed.", "fingerprinting", params);
                        } catch (Exception ex) {
                            CrashlyticsLogger.Companion.logException(ex);
                        }

                        // Save encoded cookie into storage.
                        WalletUtils.saveDeviceId(this.context, encodeCookie(new SerializableCookie(cookie)));
                        // The saved domain is the normalized request URI, which getURIs returns
                        // later.
                        WalletUtils.saveDeviceIdDomain(this.context, normalizedURI.toString());
                        WalletUtils.saveDeviceIdDate(this.context, date.getTime());

                        // Log storage success.
                        final Pair[] params = new Pair[1];
                        params[0] = new Pair<>("date", currentDate);
                        CrashlyticsLogger.Companion.log("Cookie stored.", "fingerprinting", params);
                    }
                } else {
                    // Only a stored string that fails to decode reaches here. It is replaced
                    // by this cookie.
                    final Pair[] params = new Pair[0];
                    // Unlike the other two save paths, this one logs no "Cookie stored." entry.
                    CrashlyticsLogger.Companion.log("Failed to decode cookie.", "fingerprinting", params);

                    WalletUtils.saveDeviceId(this.context, encodeCookie(new SerializableCookie(cookie)));
                    WalletUtils.saveDeviceIdDomain(this.context, normalizedURI.toString());
                    WalletUtils.saveDeviceIdDate(this.context, date.getTime());
                }
            } else {
                // Save encoded cookie into storage.
                WalletUtils.saveDeviceId(this.context, encodeCookie(new SerializableCookie(cookie)));
                WalletUtils.saveDeviceIdDomain(this.context, normalizedURI.toString());
                WalletUtils.saveDeviceIdDate(this.context, date.getTime());

                // Log storage success.
                final Pair[] params = new Pair[1];
                params[0] = new Pair<>("date", currentDate);
                CrashlyticsLogger.Companion.log("Cookie stored.", "fingerprinting", params);
            }
        }
    }

    @Override
    public synchronized List<HttpCookie> get(final URI uri) {
        // A null URI is rejected before normalizeUri, which would otherwise return null.
        if (uri == null) {
            throw new NullPointerException("uri == null");
        }

        List<HttpCookie> cookies = new ArrayList<>();

        URI normalizedURI = this.normalizeUri(uri);

        // Cached cookies are returned for any accepted host. They are checked only for expiry, not
        // against their own domain or path.
        if (WalletUtils.isCookieDomainMatch(normalizedURI.getHost())) {
            // Cached cookies from memory.
            for (HttpCookie cachedCookie : cookieCache.values()) {
                // hasExpired is true for max-age 0 and false for a negative max-age such as the
                // default -1. Otherwise it compares the max-age seconds with the time the object
                // was created.
                if (!cachedCookie.hasExpired()) {
                    cookies.add(cachedCookie);
                }
            }
        }

        String cookieValue = WalletUtils.getDeviceId(this.context);
        if (!TextUtils.isEmpty(cookieValue)) {
            // A decoded cookie is a fresh HttpCookie, so a positive max-age counts from this
            // decode rather than from the original save. For example, max-age 3600 lets it pass
            // for an hour after every read.
            HttpCookie cookie = decodeCookie(cookieValue);
            if (cookie != null) {
                // The stored cookie is filtered by its own domain and expiry; a null domain never
                // matches.
                if (HttpCookie.domainMatches(cookie.getDomain(), normalizedURI.getHost()) && !cookie.hasExpired()) {
                    cookies.add(cookie);
                }
            }
        }

        return Collections.unmodifiableList(cookies);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // Unlike get, no host or expiry filter applies here, so expired cached cookies and an
        // expired stored cookie are included.
        List<HttpCookie> cookies = new ArrayList<>();

        // Cached cookies from memory.
        cookies.addAll(cookieCache.values());

        String cookieValue = WalletUtils.getDeviceId(this.context);
        if (!TextUtils.isEmpty(cookieValue)) {
            HttpCookie cookie = decodeCookie(cookieValue);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }

        return Collections.unmodifiableList(cookies);
    }

    @Override
    public synchronized List<URI> getURIs() {
        // At most one URI comes back, the saved device-id domain. Cached cookies add none.
        List<URI> uris = new ArrayList<>();

        SharedPreferences sharedPreferences = this.context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE);
        String deviceIdDomain = sharedPreferences.getString("DEVICE_ID_DOMAIN", "");
        if (!TextUtils.isEmpty(deviceIdDomain)) {
            // URI.create throws IllegalArgumentException if the saved string is not a valid URI.
            uris.add(URI.create(deviceIdDomain));
        }

        return Collections.unmodifiableList(uris);
    }

    @Override
    public synchronized boolean remove(final URI uri, final HttpCookie httpCookie) {
        if (httpCookie == null) {
            throw new NullPointerException("cookie == null");
        }

        URI normalizedURI = this.normalizeUri(uri);

        // Cached cookies are not removable.

        // Remove the device id cookie from storage if a match exists.
        String cookieName = httpCookie.getName();
        // Only the device-id cookie name, compared without regard to case, can be removed. Any
        // other name returns false.
        if (!TextUtils.isEmpty(cookieName) && cookieName.equalsIgnoreCase("X-Coins-Device-ID")) {
            String deviceId = WalletUtils.getDeviceId(this.context);
            if (!TextUtils.isEmpty(deviceId)) {
                HttpCookie storedCookie = decodeCookie(deviceId);
                if (storedCookie != null) {
                    // The stored cookie's domain is matched against the request host. Then its
                    // name must equal the given cookie's name exactly, case included. The value is
                    // not compared.
                    if (HttpCookie.domainMatches(storedCookie.getDomain(), normalizedURI.getHost())) {
                        if (storedCookie.getName().equals(httpCookie.getName())) {
                            // Three separate editors each remove one key, and the memory cache is
                            // left as it is.
                            SharedPreferences.Editor deviceIdEditor =
                                    this.context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE).edit();
                            deviceIdEditor.remove("DEVICE_ID");
                            deviceIdEditor.apply();

                            SharedPreferences.Editor deviceIdDomainEditor =
                                    this.context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE).edit();
                            deviceIdDomainEditor.remove("DEVICE_ID_DOMAIN");
                            deviceIdDomainEditor.apply();

                            SharedPreferences.Editor deviceIdDateEditor =
                                    this.context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE).edit();
                            deviceIdDateEditor.remove("DEVICE_ID_DATE");
                            deviceIdDateEditor.apply();

                            // apply updates memory at once and writes to disk later, so true is
                            // returned before the file is written.
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public synchronized boolean removeAll() {
        SharedPreferences.Editor deviceIdEditor =
                this.context.getSharedPreferences("com.braletix.asia.coinslibrary.COOKIE_PREFS", Context.MODE_PRIVATE).edit();
        // Clears every key in COOKIE_PREFS, not only the three device-id keys. The memory cache is
        // cleared too, and the method always returns true.
        deviceIdEditor.clear();
        deviceIdEditor.apply();
        cookieCache.clear();

        return true;
    }

    // Returns the cookie represented by cookieString itself.
    // Null is returned in the case of an error.
    public HttpCookie decodeCookie(String cookieString) {
        // Same hex-pair decoding as PrefsCookieHandler.decodeCookie; for example, "0A" gives (0 <<
        // 4) + 10 = byte 10. Here the HttpCookie is returned as read, keeping every serialized
        // field.
        int len = cookieString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(cookieString.charAt(i), 16) << 4)
                    + Character.digit(cookieString.charAt(i + 1), 16));
        }
        java.io.ByteArrayInputStream byteArrayInputStream = new java.io.ByteArrayInputStream(bytes);
        HttpCookie httpCookie = null;
        try {
            java.io.ObjectInputStream objectInputStream = new java.io.ObjectInputStream(byteArrayInputStream);
            SerializableCookie serializableCookie = (SerializableCookie) objectInputStream.readObject();
            httpCookie = serializableCookie.getCookie();
        } catch (java.io.IOException e) {
            final Pair[] params = new Pair[0];
            CrashlyticsLogger.Companion.log(e.getMessage(), "fingerprinting", params);
        } catch (ClassNotFoundException e) {
            final Pair[] params = new Pair[0];
            CrashlyticsLogger.Companion.log(e.getMessage(), "fingerprinting", params);
        }

        return httpCookie;
    }

    public final URI normalizeUri(final URI uri) {
        if (uri == null) {
            return null;
        } else {
            try {
                return new URI(uri.getScheme(), uri.getHost(), null, null);
            } catch (URISyntaxException e) {
                return uri;
            }
        }
    }
}
