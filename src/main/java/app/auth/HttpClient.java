/*
 * Sends HTTP requests to the backend and returns the response body as a string. Each request
 * method gets its connection from open, which maps the URL through ApiClient.backendUrl and sets
 * TLS 1.2 and strict hostname checks on HTTPS. It then sets common headers, timeouts and the HTTP
 * method. putForm, delete, postJson and postFormWithHeaders also attach the static sessionCookie
 * and the device hash for URLs under the API host prefix. Status 200, 201, 202, 203 or 204 returns
 * the body; any other status throws ErrorResponseException carrying the error body. getCached puts
 * an SQLite cache in front of a GET.
 */
package app.auth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.account.AppInfo;
import app.cache.CacheDatabaseHelper;
import app.ssl.TlsSocketFactory;
import base.util.ids.IdGenerator;
import wallet.util.WalletUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Sends a form-encoded PUT. Values are URL-encoded as UTF-8 but names are not, and a null
     * value makes URLEncoder throw a NullPointerException. For example, the pair (q, "a b") gives
     * the body "q=a+b&nonce=<current millis>".
     */
    public static String putForm(String url_, List<NameValuePair> keyValues, String authToken) throws ErrorResponseException, IOException {

        HttpURLConnection conn = open(url_);

        if (authToken != null){
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        conn.setRequestProperty("Analytics-Project", "wallet-android");
        conn.setRequestProperty("X-Coins-Request-ID", IdGenerator.generate());
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("X-Platform", "android");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("X-App-Version", appVersion);
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("PUT");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setDoOutput(true);

        // The prefix test uses the caller's URL, not the one mapped by ApiClient.backendUrl. If
        // adding the cookie or header fails, the failure is reported and the request still goes
        // out without them.
        if (url_.startsWith("https://api.wallet.example/")) {
            try {
                // The session cookie goes into the process-wide default CookieManager under this
                // URL. A null sessionCookie adds nothing.
                if (sessionCookie != null) {
                    ((java.net.CookieManager) java.net.CookieManager.getDefault()).getCookieStore().add(URI.create(url_), sessionCookie);
                }

                if (!TextUtils.isEmpty(DevicePrefs.deviceHash)) {
                    conn.setRequestProperty("Device-Hash", DevicePrefs.deviceHash);
                }

            } catch (Exception e) {
                WalletUtils.reportException(e);
                e.printStackTrace();
            }
        }

        String postData = "";

        // A null list is replaced with an empty one, so the body then holds only the nonce.
        if(keyValues == null){
            keyValues = new LinkedList<>();
        }

        // The nonce is appended to the caller's own list, so a list reused across calls gains one
        // nonce per call.
        keyValues.add(new BasicNameValuePair("nonce", url_.contains("?")? "" + System.currentTimeMillis() : "" + System.currentTimeMillis()));

        for (int i = 0; i < keyValues.size(); i++) {
            NameValuePair pair = keyValues.get(i);
            postData = postData + (i > 0 ? "&" : "") + pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
        }

        // The fixed length is counted in the platform charset while the writer uses UTF-8. The two
        // agree while the body is ASCII, which URL-encoded values are.
        conn.setFixedLengthStreamingMode(postData.getBytes().length);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

        writer.write(postData);
        writer.flush();
        writer.close();
        os.close();
        // getOutputStream has already connected, so this call has no further effect;
        // getResponseCode sends the request and waits for the status.
        conn.connect();
        int responseCode = conn.getResponseCode();

        // Only these five 2xx codes count as success. Any other code, including other 2xx codes
        // such as 206, takes the error path.
        if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NO_CONTENT || responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE) {
            return readStream(conn.getInputStream());
        } else {
            String errorMessage = "Unexpected error";
            // getErrorStream is null when the server sent no error body, in which case the message
            // stays "Unexpected error".
            if (conn.getErrorStream() != null){
                errorMessage = readStream(conn.getErrorStream());
            }

            // 401 and 403 are also reported with the URL before the exception is thrown.
            if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                String v3Error = "error " + responseCode + ": " + url_;
                WalletUtils.reportMessage("Access denied: " + v3Error);
            }

            // The exception message is the raw error body, which callers such as
            // PromoCodeValidator parse as JSON.
            throw new ErrorResponseException(errorMessage, responseCode, url_);
        }
    }

    /**
     * Sends a DELETE with no body and the nonce in the query string. "/x" becomes
     * "/x?nonce=<millis>", and "/x?a=1" becomes "/x?a=1&nonce=<millis>". Unlike putForm, it sets
     * no X-Coins-Request-ID header.
     */
    public static String delete(String url_, String authToken) throws ErrorResponseException, IOException {

        String url = url_.contains("?")? url_ + "&nonce=" + URLEncoder.encode(System.currentTimeMillis()+"", "UTF-8") : url_ + "?nonce=" + URLEncoder.encode(System.currentTimeMillis()+"", "UTF-8");

        HttpURLConnection conn = open(url);

        if (authToken != null){
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        conn.setRequestProperty("Analytics-Project", "wallet-android");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("X-Platform", "android");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("X-App-Version", appVersion);
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("DELETE");
        conn.setDoInput(true);
        conn.setUseCaches(false);

        // The prefix test runs on the URL with the nonce appended, which keeps the same prefix as
        // the caller's URL.
        if (url.startsWith("https://api.wallet.example/")) {
            try {
                if (sessionCookie != null) {
                    ((java.net.CookieManager) java.net.CookieManager.getDefault()).getCookieStore().add(URI.create(url), sessionCookie);
                }

                if (!TextUtils.isEmpty(DevicePrefs.deviceHash)) {
                    conn.setRequestProperty("Device-Hash", DevicePrefs.deviceHash);
                }

            } catch (Exception e) {
                WalletUtils.reportException(e);
                e.printStackTrace();
            }
        }

        conn.connect();
        int responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NO_CONTENT || responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE) {
            return readStream(conn.getInputStream());
        } else {
            String errorMessage = "Unexpected error";
            if (conn.getErrorStream() != null){
                errorMessage = readStream(conn.getErrorStream());
            }

            if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                String v3Error = "error " + responseCode + ": " + url;
                WalletUtils.reportMessage("Access denied: " + v3Error);
            }

            throw new ErrorResponseException(errorMessage, responseCode, url);
        }
    }

    /**
     * Delegates with no extra headers. Unlike putForm, no nonce is added and null-valued pairs are
     * skipped.
     */
    public static String postForm(String url_, List<NameValuePair> keyValues, String authToken) throws ErrorResponseException, IOException{
        return HttpClient.postFormWithHeaders(url_, keyValues, authToken, null);
    }

    /**
     * Sends a JSON object as a POST body; a null params sends "{}". No nonce is added.
     */
    public static String postJson(String url_, JSONObject params, String authToken) throws ErrorResponseException, IOException{

        HttpURLConnection conn = open(url_);

        if (authToken != null){
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        conn.setRequestProperty("X-Coins-Request-ID", IdGenerator.generate());
        conn.setRequestProperty("Analytics-Project", "wallet-android");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("X-Platform", "android");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("X-App-Version", appVersion);
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setDoOutput(true);

        if (url_.startsWith("https://api.wallet.example/")) {
            try {
                if (sessionCookie != null) {
                    ((java.net.CookieManager) java.net.CookieManager.getDefault()).getCookieStore().add(URI.create(url_), sessionCookie);
                }

                if (!TextUtils.isEmpty(DevicePrefs.deviceHash)) {
                    conn.setRequestProperty("Device-Hash", DevicePrefs.deviceHash);
                }

            } catch (Exception e) {
                WalletUtils.reportException(e);
                e.printStackTrace();
            }
        }

        if (params == null){
            params = new JSONObject();
        }

        String postData = params.toString();
        // The body length is taken in the platform charset and the writer encodes UTF-8.
        conn.setFixedLengthStreamingMode(postData.getBytes().length);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

        writer.write(postData);
        writer.flush();
        writer.close();
        os.close();
        conn.connect();
        int responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NO_CONTENT || responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE) {
            return readStream(conn.getInputStream());
        } else {
            String errorMessage = "Unexpected error";
            if (conn.getErrorStream() != null){
                errorMessage = readStream(conn.getErrorStream());
            }

            if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                String v3Error = "error " + responseCode + ": " + url_;
                WalletUtils.reportMessage("Access denied: " + v3Error);
            }

            throw new ErrorResponseException(errorMessage, responseCode, url_);
        }
    }

    /**
     * Extra headers are set before the fixed ones, so a later setRequestProperty call for the same
     * name, such as Content-Type, overwrites the caller's value. A caller-supplied
     * X-Coins-Request-ID takes the place of the generated one.
     */
    public static String postFormWithHeaders(String url_, List<NameValuePair> keyValues, String authToken, List<NameValuePair> headers) throws ErrorResponseException, IOException {

        HttpURLConnection conn = open(url_);

        if (authToken != null){
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        boolean requestIdSet = false;
        if (headers != null && headers.size() > 0) {
            for (NameValuePair pair : headers) {
                if (pair.getName().equals("X-Coins-Request-ID")){
                    requestIdSet = true;
                }
                // Header values are URL-encoded, so a value such as "a b" is sent as "a+b".
                conn.setRequestProperty(pair.getName(), URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }

        if (!requestIdSet) {
            conn.setRequestProperty("X-Coins-Request-ID", IdGenerator.generate());
        }

        conn.setRequestProperty("Analytics-Project", "wallet-android");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("X-Platform", "android");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("X-App-Version", appVersion);
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setDoOutput(true);

        if (url_.startsWith("https://api.wallet.example/")) {
            try {
                if (sessionCookie != null) {
                    ((java.net.CookieManager) java.net.CookieManager.getDefault()).getCookieStore().add(URI.create(url_), sessionCookie);
                }

                if (!TextUtils.isEmpty(DevicePrefs.deviceHash)) {
                    conn.setRequestProperty("Device-Hash", DevicePrefs.deviceHash);
                }

            } catch (Exception e) {
                WalletUtils.reportException(e);
                e.printStackTrace();
            }
        }

        String postData = "";

        if(keyValues == null){
            keyValues = new LinkedList<>();
        }

        for (int i = 0; i < keyValues.size(); i++) {
            NameValuePair pair = keyValues.get(i);
            // Null-valued pairs are skipped, but the "&" separator still depends on the index. For
            // [(a, null), (b, "1")], the body is "&b=1".
            if (pair.getValue() != null) {
                postData = postData + (i > 0 ? "&" : "") + pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
            }
        }

        conn.setFixedLengthStreamingMode(postData.getBytes().length);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

        writer.write(postData);
        writer.flush();
        writer.close();
        os.close();
        conn.connect();
        int responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NO_CONTENT || responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE) {
            return readStream(conn.getInputStream());
        } else {
            String errorMessage = "Unexpected error";
            if (conn.getErrorStream() != null){
                errorMessage = readStream(conn.getErrorStream());
            }

            if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                String v3Error = "error " + responseCode + ": " + url_;
                WalletUtils.reportMessage("Access denied: " + v3Error);
            }

            // This method and getText also report every failing URL, not only 401 and 403.
            WalletUtils.reportMessage("StringDownloader url: " + url_);

            throw new ErrorResponseException(errorMessage, responseCode, url_);
        }
    }

    /**
     * Opens url after ApiClient.backendUrl (the coins.backend setting). HTTPS connections get TLS
     * 1.2 and strict hostname checks; a plain-http stand-in backend is opened as it is.
     */
    public static HttpURLConnection open(String url) throws IOException {
        // ApiClient.backendUrl maps the URL before it is opened. Firebase Performance wraps the
        // connection for monitoring. openConnection does not connect yet, so callers can still set
        // headers and the method.
        URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(ApiClient.backendUrl(url)).openConnection());
        if (conn instanceof HttpsURLConnection) {
            // Only HTTPS connections get the TLS 1.2 setup and the strict hostname verifier; plain
            // HTTP ones are returned unchanged.
            TlsSocketFactory.enableTls12((HttpsURLConnection) conn);
            ((HttpsURLConnection) conn).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        return (HttpURLConnection) conn;
    }

    /**
     * Reads line by line with the platform charset and drops the line breaks. The lines "a" and
     * "b" come back as "ab", and an empty stream gives "".
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Plain GET with a nonce in the query string. Unlike the write methods, it never adds the
     * session cookie or the Device-Hash header.
     */
    public static String getText(String url_, String authToken) throws ErrorResponseException, IOException {

        String url = url_.contains("?")? url_ + "&nonce=" + URLEncoder.encode(System.currentTimeMillis()+"", "UTF-8") : url_ + "?nonce=" + URLEncoder.encode(System.currentTimeMillis()+"", "UTF-8");

        HttpURLConnection conn = open(url);

        if (authToken != null){
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        conn.setRequestProperty("Analytics-Project", "wallet-android");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("X-Platform", "android");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("X-App-Version", appVersion);
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setUseCaches(false);

        conn.connect();
        int responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NO_CONTENT || responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE) {
            return readStream(conn.getInputStream());
        } else {
            String errorMessage = "Unexpected error";
            if (conn.getErrorStream() != null){
                errorMessage = readStream(conn.getErrorStream());
            }

            if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                String v3Error = "error " + responseCode + ": " + url;
                WalletUtils.reportMessage("Access denied: " + v3Error);
            }

            WalletUtils.reportMessage("StringDownloader url: " + url);

            throw new ErrorResponseException(errorMessage, responseCode, url);
        }
    }

    /**
     * Cached GET keyed by the caller's URL without the nonce. A row younger than
     * maxAgeInMilliseconds is returned with no network call. Otherwise the URL is fetched and the
     * row is inserted or refreshed. With maxAge 60000, a row stored 30000 ms ago is served from
     * the cache; one stored 90000 ms ago is refetched. A maxAge of 0 or less always refetches.
     */
    public static String getCached(Context context, String url_, String authToken, long maxAgeInMilliseconds) throws ErrorResponseException, IOException {
        // The cache helper is created lazily from the first context passed in.
        if (CacheDatabaseHelper.instance == null) {
            CacheDatabaseHelper.instance = new CacheDatabaseHelper(context);
        }

        boolean cached = false;
        SQLiteDatabase db = null;

        // Serve the stored body while it is younger than maxAgeInMilliseconds
        Cursor cursor = null;
        try {
            db = CacheDatabaseHelper.instance.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{url_});
            // cached only records whether a row exists, whatever its age; it later decides between
            // insert and update.
            cached = cursor.getCount() > 0;

            cursor.moveToFirst();

            if (cached){
                long datetime = cursor.getLong(cursor.getColumnIndexOrThrow("datetime"));

                if (System.currentTimeMillis() - datetime < maxAgeInMilliseconds) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("body"));
                }
            }
        } catch (Exception e) {
            WalletUtils.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The nonce goes only on the network URL, so the cache key stays the caller's url_.
        String url = url_.contains("?")? url_ + "&nonce=" + URLEncoder.encode(System.currentTimeMillis()+"", "UTF-8") : url_ + "?nonce=" + URLEncoder.encode(System.currentTimeMillis()+"", "UTF-8");

        HttpURLConnection conn = open(url);

        if (authToken != null){
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        conn.setRequestProperty("Analytics-Project", "wallet-android");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("X-Platform", "android");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("X-App-Version", appVersion);
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(20000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setUseCaches(false);

        conn.connect();
        int responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NO_CONTENT || responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE) {

            String body = readStream(conn.getInputStream());

            try {
                // A missing row is inserted with the fetch time. An existing row has its body and
                // time overwritten, which restarts its age.
                if (!cached) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("url", url_);
                    contentValues.put("body", body);
                    contentValues.put("datetime", System.currentTimeMillis());

                    db = CacheDatabaseHelper.instance.getWritableDatabase();
                    db.insert("cache", null, contentValues);
                }
                else{
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("body", body);
                    contentValues.put("datetime", System.currentTimeMillis());

                    db.update("cache", contentValues, "url = ?", new String[]{url_});
                }
            } catch (Exception e) {
                WalletUtils.reportException(e);
            }

            // The body is returned even if writing it to the cache failed.
            return body;
        } else {
            String errorMessage = "Unexpected error";
            if (conn.getErrorStream() != null){
                errorMessage = readStream(conn.getErrorStream());
            }

            // 401 and 403 from the stories endpoint under the API host are not reported; other
            // failing URLs are.
            if ((responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) && !url.startsWith("https://api.wallet.example/v3/stories")) {
                String v3Error = "error " + responseCode + ": " + url;
                WalletUtils.reportMessage("Access denied: " + v3Error);
            }

            throw new ErrorResponseException(errorMessage, responseCode, url);
        }
    }

    /**
     * Built once when the class loads, from the system info and the app version code.
     */
    public static final String userAgent = AppInfo.getSystemInfo() + "/" + AppInfo.versionCode;
    public static final String appVersion = AppInfo.versionCode;
    /**
     * Set outside these methods; while it is null, no cookie is added to requests.
     */
    public static HttpCookie sessionCookie;
}
