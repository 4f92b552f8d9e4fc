/*
 * Builds the HTTP stack: an OkHttpClient configured by TlsSocketFactory, with the auth interceptor
 * and an optional cookie jar, plus a Retrofit builder that runs on that client and returns RxJava
 * 2 types. The version and user-agent strings are computed once, when the class loads, and
 * AuthInterceptor reads them on each request.
 */
package app.outlet.network;

import app.base.task.TokenStorage;

import app.account.AppInfo;
import app.ssl.TlsSocketFactory;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class NetworkFactory {

    public static final String appVersion = AppInfo.versionCode;
    public static final String userAgent = AppInfo.getSystemInfo() + "/" + AppInfo.versionCode;

    public static Retrofit.Builder createRetrofitBuilder(OkHttpClient okHttpClient) {

        Retrofit.Builder builder = new Retrofit.Builder();

        retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory factory = retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create();
        builder.addCallAdapterFactory(factory);

        builder.client(okHttpClient);

        // No base URL or converter is set, so callers must add a base URL before build() or
        // Retrofit throws.
        return builder;
    }

    public static OkHttpClient createClient(TokenStorage tokenProvider,
                                            CookieJar cookieJar) {

        AuthInterceptor authInterceptor = new AuthInterceptor(tokenProvider);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        TlsSocketFactory.enableTls12(builder);

        // Interceptors run in the order they are added, so the auth headers are already on the
        // request when later interceptors see it.
        builder.addInterceptor(authInterceptor);
        // Last, so it sees the final URL; a no-op unless the coins.backend property is set.
        builder.addInterceptor(new BackendInterceptor());

        // Without a jar, OkHttp keeps its default, which stores no cookies.
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }

        return builder.build();
    }

}
