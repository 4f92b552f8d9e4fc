package app.outlet.network;

import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each OkHttp request to the URL that ApiClient.backendUrl gives for it, so the
 * coins.backend setting applies to the Retrofit and image clients too. Requests it leaves alone
 * pass through unchanged.
 */
public final class BackendInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String target = ApiClient.backendUrl(url);
        if (target.equals(url)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().url(target).build());
    }
}
