package com.braletix.coinsapp.base.security.tls12;

import android.content.Context;

import app.ssl.TlsSocketFactory;
import app.outlet.network.BackendInterceptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.OkHttpClient;

import java.io.InputStream;

/**
 * Configures Glide to download images through our custom OkHttp client.
 */
@GlideModule
public class OkHttpGlideModule extends AppGlideModule
{
    /**
     * Returning false stops Glide from scanning AndroidManifest meta-data for other GlideModule
     * entries, so only this module's registrations apply.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * The client is built once here and reused by the factory for every GlideUrl load Glide makes.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Custom OkHttpClientBuilder
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // Enabling TLS12 with the Builder
        TlsSocketFactory.enableTls12(okHttpClientBuilder);
        okHttpClientBuilder.addInterceptor(new BackendInterceptor());

        // Building custom OkHttpClientBuilder
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        // Route GlideUrl loads through the custom client
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
        registry.replace(GlideUrl.class, InputStream.class, factory);
    }
}
