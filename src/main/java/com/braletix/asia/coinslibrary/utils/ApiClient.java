/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as a string. Every
 * overload funnels into execute, which rewrites the URL through backendUrl, sets the bearer token,
 * the caller's headers and fixed app headers, and writes an optional UTF-8 body. execute then maps
 * the status code either to the body or to an ErrorResponseException. Form bodies and query
 * strings come from encode, and getCached adds a per-URL body cache in SQLite on top of a plain
 * GET.
 */
package com.braletix.asia.coinslibrary.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import app.account.AppInfo;
import app.cache.CacheDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Static HTTP helpers of the coins library. Requests carry the bearer token (when given) and any
 * extra headers; responses 200 to 204 return the body, any other code throws
 * ErrorResponseException with the error body. Every URL goes through backendUrl first.
 */
public class ApiClient {

    /**
     * System property naming a stand-in backend, e.g. "http://127.0.0.1:8089". When set, every
     * request (the app's hosts, graph.facebook.com, the status page) goes to
     * backend + "/" + host + path and query instead.
     */
    public static final String BACKEND_PROPERTY = "coins.backend";

    /**
     * The one place that applies the backend setting; the HTTP helpers, the OkHttp clients
     * (BackendInterceptor) and the image loaders all call it. While the property is unset, and for
     * URLs already on the backend, the URL is returned unchanged.
     */
    public static String backendUrl(String url) {
        // The property is read on every call, so setting or clearing it takes effect from the next
        // request on.
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (url == null || backend == null || backend.trim().isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        // A URL without "://" is not rewritten.
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = hostStart;
        // The authority runs from just after the scheme to the first '/', '?' or '#', or to the
        // end of the URL.
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String host = url.substring(hostStart, hostEnd);
        // Strips any user-info part. lastIndexOf returns -1 when there is no '@', so the substring
        // then starts at 0 and keeps the whole host.
        host = host.substring(host.lastIndexOf('@') + 1);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        host = host.toLowerCase(Locale.ROOT);
        String base = backend.trim();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // A URL already under the backend is passed through, so rewriting it a second time adds no
        // second host prefix.
        if (url.startsWith(base + "/")) {
            return url;
        }
        return base + "/" + host + url.substring(hostEnd);
    }

    public static String get(String url, String authToken) throws ErrorResponseException, IOException {
        return execute("GET", url, authToken, null, null, null);
    }

    public static String get(String url, List<NameValuePair> headers) throws ErrorResponseException, IOException {
        return execute("GET", url, null, headers, null, null);
    }

    /**
     * params, when given, are appended to the query string.
     */
    public static String get(String url, String authToken, List<NameValuePair> headers, List<NameValuePair> params) throws ErrorResponseException, IOException {
        String query = encode(params);
        if (!query.isEmpty()) {
            // Example: url ".../offers/?page=2" with params a=1 becomes ".../offers/?page=2&a=1",
            // and a url without '?' gets the query after a '?'. A null, empty or all-null params
            // list leaves the url unchanged.
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return execute("GET", url, authToken, headers, null, null);
    }

    /**
     * A GET whose body callers may ignore.
     */
    public static String request(String url, String authToken) throws ErrorResponseException, IOException {
        return execute("GET", url, authToken, null, null, null);
    }

    public static String post(String url, List<NameValuePair> params, String authToken, List<NameValuePair> headers) throws ErrorResponseException, IOException {
        return execute("POST", url, authToken, headers, "application/x-www-form-urlencoded", encode(params));
    }

    /**
     * authHeaders carry the authorization; headers are extra ones (for example X-Nonce).
     */
    public static String post(String url, List<NameValuePair> params, List<NameValuePair> authHeaders, List<NameValuePair> headers) throws ErrorResponseException, IOException {
        String body = encode(params);
        if (headers == null) {
            return execute("POST", url, null, authHeaders, "application/x-www-form-urlencoded", body);
        }
        // authHeaders go first. Because setRequestProperty replaces a header of the same name, an
        // extra header with that name wins.
        List<NameValuePair> all = new ArrayList<>();
        if (authHeaders != null) {
            all.addAll(authHeaders);
        }
        all.addAll(headers);
        return execute("POST", url, null, all, "application/x-www-form-urlencoded", body);
    }

    public static String post(String url, List<NameValuePair> params, List<NameValuePair> authHeaders) throws ErrorResponseException, IOException {
        return execute("POST", url, null, authHeaders, "application/x-www-form-urlencoded", encode(params));
    }

    public static String postForm(String url, List<NameValuePair> params, String authToken, List<NameValuePair> headers) throws ErrorResponseException, IOException {
        return execute("POST", url, authToken, headers, "application/x-www-form-urlencoded", encode(params));
    }

    /**
     * A null body sends "{}".
     */
    public static String postJson(String url, JSONObject body, String authToken, List<NameValuePair> headers) throws ErrorResponseException, IOException {
        return execute("POST", url, authToken, headers, "application/json", body == null ? "{}" : body.toString());
    }

    public static String put(String url, List<NameValuePair> params, String authToken) throws ErrorResponseException, IOException {
        return execute("PUT", url, authToken, null, "application/x-www-form-urlencoded", encode(params));
    }

    /**
     * Sends the form as an update (PUT) of the resource at url.
     */
    public static String sendRequest(String url, List<NameValuePair> params, String authToken) throws ErrorResponseException, IOException {
        return put(url, params, authToken);
    }

    public static String delete(String url, String authToken) throws ErrorResponseException, IOException {
        return execute("DELETE", url, authToken, null, null, null);
    }

    public static String getCached(Context context, String url, String authToken, long maxAgeInMilliseconds) throws ErrorResponseException, IOException {
        return getCached(context, url, authToken, null, maxAgeInMilliseconds);
    }

    public static String getCached(Context context, String url, List<NameValuePair> headers, long maxAgeInMilliseconds) throws ErrorResponseException, IOException {
        return getCached(context, url, null, headers, maxAgeInMilliseconds);
    }

    /**
     * Bodies are kept in the shared http_cache table by URL. A stored body younger than
     * maxAgeInMilliseconds is returned without a request; a failed cache read or write only
     * falls through to the network.
     */
    public static String getCached(Context context, String url, String authToken, List<NameValuePair> headers, long maxAgeInMilliseconds) throws ErrorResponseException, IOException {
        // The cache helper is created lazily from the application context and then kept in its
        // static instance.
        if (CacheDatabaseHelper.instance == null) {
            CacheDatabaseHelper.instance = new CacheDatabaseHelper(context.getApplicationContext());
        }
        boolean cached = false;
        try {
            SQLiteDatabase db = CacheDatabaseHelper.instance.getReadableDatabase();
            // Rows are keyed by url alone, so the token and headers take no part in the lookup.
            Cursor cursor = db.rawQuery("SELECT body, datetime FROM cache WHERE url = ?", new String[]{url});
            try {
                if (cursor.moveToFirst()) {
                    // Set even for a stale row, so the write below updates that row instead of
                    // inserting a second one.
                    cached = true;
                    // datetime holds epoch milliseconds. With maxAgeInMilliseconds 60000, a body
                    // stored 30000 ms ago is returned, and one stored 90000 ms ago is fetched
                    // again.
                    if (System.currentTimeMillis() - cursor.getLong(1) < maxAgeInMilliseconds) {
                        return cursor.getString(0);
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Network and HTTP errors are not caught here and reach the caller even when a stale body
        // is stored; only a successful body is written back.
        String body = execute("GET", url, authToken, headers, null, null);
        try {
            ContentValues values = new ContentValues();
            values.put("body", body);
            values.put("datetime", System.currentTimeMillis());
            SQLiteDatabase db = CacheDatabaseHelper.instance.getWritableDatabase();
            if (cached) {
                db.update("cache", values, "url = ?", new String[]{url});
            } else {
                values.put("url", url);
                db.insert("cache", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    public static String execute(String method, String url, String authToken, List<NameValuePair> headers, String contentType, String body) throws ErrorResponseException, IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(backendUrl(url)).openConnection();
        // Caller headers are set after Authorization and can replace it. Content-Type and the app
        // headers below are set later still and override any caller header of the same name.
        if (authToken != null) {
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }
        if (headers != null) {
            for (NameValuePair header : headers) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
        }
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        conn.setRequestProperty("X-Platform", "android");
        conn.setRequestProperty("User-Agent", AppInfo.getSystemInfo() + "/" + AppInfo.versionCode);
        conn.setRequestProperty("X-App-Version", AppInfo.versionCode);
        // A read stalling for 15 s, or a connect taking 20 s, ends in an IOException such as
        // SocketTimeoutException.
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        if (body != null) {
            // The length comes from the UTF-8 bytes, not the characters, so a body holding "é" (2
            // bytes) is declared with its true size.
            byte[] bytes = body.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.close();
        }

        int responseCode = conn.getResponseCode();
        // Only 200 to 204 count as success; any other code throws below.
        if (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= HttpURLConnection.HTTP_NO_CONTENT) {
            return readStream(conn.getInputStream());
        }
        String errorMessage = "Unexpected error";
        // Without an error body the message stays "Unexpected error".
        if (conn.getErrorStream() != null) {
            errorMessage = readStream(conn.getErrorStream());
        }
        // The exception carries the url as the caller passed it, not the one backendUrl rewrote.
        throw new ErrorResponseException(errorMessage, responseCode, url);
    }

    /**
     * Pairs with a null value are left out; values are URL-encoded as UTF-8.
     */
    public static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // Example: a="x y", b=null, c="1" encode to "a=x+y&c=1", since URLEncoder turns
                // spaces into '+'. A null list gives an empty string.
                if (pair.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        char[] buffer = new char[4096];
        // Reads 4096-character chunks until read returns -1 at the end of the stream. It then
        // closes the reader, which also closes the given stream.
        for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
            sb.append(buffer, 0, n);
        }
        reader.close();
        return sb.toString();
    }
}
