/*
 * Rebuilds every outgoing OkHttp request with extra headers before passing it on. A bearer token
 * from the TokenStorage is added unless no storage was given or the request carries a NoAuth
 * header. The fixed analytics, platform, version and user-agent headers are always added. POST,
 * PUT and PATCH calls also get a ULID request ID, unless the caller already set one, plus the
 * device hash.
 */
package app.outlet.network;

import app.base.task.TokenStorage;

import app.auth.DevicePrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {

    public final TokenStorage tokenProvider;

    public AuthInterceptor(TokenStorage tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Request.Builder builder = request.newBuilder();

        if (tokenProvider != null) {
            // The NoAuth marker is only checked; it stays on the forwarded request.
            if (request.header("NoAuth") == null) {
                String token = tokenProvider.getToken();
                String authHeader = String.format("Bearer %s", token);

                builder.addHeader("Authorization", authHeader);
            }
        }

        builder.addHeader("Analytics-Project", "coins-android");
        builder.addHeader("X-Platform", "android");
        builder.addHeader("X-App-Version", NetworkFactory.appVersion);
        builder.addHeader("User-Agent", NetworkFactory.userAgent);

        // Method names are compared case-sensitively, so only these upper-case forms get the
        // request-ID and device-hash headers, while GET and DELETE get neither.
        String method = request.method();

        if (method.equals("POST") ||
                method.equals("PUT") ||
                method.equals("PATCH")) {

            if (request.header("X-Coins-Request-ID") == null) {
                final String idKey = "X-Coins-Request-ID";
                String idValue = io.azam.ulidj.ULID.random();

                builder.addHeader(idKey, idValue);
            }

            final String fingerPrintKey = "Device-Hash";
            String fingerPrintValue = DevicePrefs.deviceHash;

            builder.addHeader(fingerPrintKey, fingerPrintValue);
        }

        // Requests are immutable, so the rebuilt copy, not the original, is what goes down the
        // chain.
        request = builder.build();

        return chain.proceed(request);
    }

}
