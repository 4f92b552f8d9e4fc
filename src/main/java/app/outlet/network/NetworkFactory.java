package app.outlet.network;

import app.base.task.TokenStorage;

import app.account.AppInfo;
import app.ssl.TlsSocketFactory;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class NetworkFactory {

    public static final String appVersion = AppInfo.versionCode;
    /**
     * Computed once at class load. AuthInterceptor sends both on every request.
     */
    public static final String userAgent = AppInfo.getSystemInfo() + "/" + AppInfo.versionCode;

    /**
     * Sets only the call adapter and the client. Retrofit's build still needs a base URL from the
     * caller.
     */
    public static Retrofit.Builder createRetrofitBuilder(OkHttpClient okHttpClient) {

        Retrofit.Builder builder = new Retrofit.Builder();

        r.j0.a.g_2 factory = new r.j0.a.g_2(null, false);
        builder.addCallAdapterFactory(factory);

        builder.client(okHttpClient);

        return builder;
    }

    public static OkHttpClient createClient(TokenStorage tokenProvider,
                                            CookieJar cookieJar) {

        AuthInterceptor authInterceptor = new AuthInterceptor(tokenProvider);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Applied before build, so every client made here gets the TLS 1.2 setup.
        TlsSocketFactory.enableTls12(builder);

        builder.addInterceptor(authInterceptor);

        // Without a jar, OkHttp's default stores no cookies.
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }

        return builder.build();
    }

}
