/*
 * Builds Retrofit service proxies for the app's API and CDN hosts. Two Retrofit instances are
 * created lazily on first use and cached in fields. The API one carries token storage, a
 * preferences-backed cookie handler and a Gson with a custom OutletDto deserializer. The CDN one
 * carries neither tokens nor cookies. Each service getter calls create on the cached instance, so
 * every call returns a new proxy over the same client. The constructor already builds the API
 * instance, because it passes a ZendeskApi proxy to the help-center helper.
 */
package app.di;

import android.app.Application;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.outlet.network.NetworkFactory;
import app.outlet.network.OutletDtoDeserializer;
import fingerprint.cookie.PrefsCookieHandler;
import app.mission.api.AsidesApi;
import app.mission.api.StatusApi;
import app.mission.api.TfaApi;
import app.network.api.reward.RewardMissionApi;
import app.redenvelope.api.RedEnvelopeApi;
import app.cities.api.CityApi;
import app.cashout.network.CashOutApi;
import app.wallet.network.WalletApi;
import app.wallet.network.PaymentApi;
import app.crypto.api.CryptoApi;
import app.kyc.network.KycApi;
import app.outlet.api.OutletApi;
import app.support.api.ZendeskApi;
import app.base.task.TokenStorage;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppModule {

    public Application application;
    /**
     * Token store handed to the API client on its first build; it is created before anything that
     * calls buildApiRetrofit.
     */
    public final TokenStorage networkModule;

    /**
     * Plain Gson converter factory shared by both Retrofit instances, added after any custom
     * converter.
     */
    public final Converter.Factory clientBuilder;
    /**
     * Lazily built API Retrofit; null until buildApiRetrofit runs, which the constructor triggers
     * through getConfigService.
     */
    public Retrofit apiRetrofit;
    /**
     * Lazily built CDN Retrofit; null until getCdnService is first called.
     */
    public Retrofit cdnRetrofit;

    public HelpCenterCallbacks fileCache;


    public  AppModule(Application application) {
        this.application = application;
        networkModule = new TokenStorage(application);
        clientBuilder = GsonConverterFactory.create(new Gson());

        // Must run after networkModule and clientBuilder are assigned, since getConfigService
        // builds the API Retrofit, which reads both.
        this.fileCache = new HelpCenterUpdates(application.getApplicationContext(), getConfigService());
    }

    public RedEnvelopeApi getHelpCenterService() {
        return buildApiRetrofit(networkModule).create(RedEnvelopeApi.class);
    }

    public CityApi getChatService() {
        return buildApiRetrofit(networkModule).create(CityApi.class);
    }

    public AsidesApi getSupportService() {
        return buildApiRetrofit(networkModule).create(AsidesApi.class);
    }

    public TfaApi getTicketService() {
        return buildApiRetrofit(networkModule).create(TfaApi.class);
    }

    public CashOutApi getArticleService() {
        return buildApiRetrofit(networkModule).create(CashOutApi.class);
    }

    public StatusApi getCdnService() {

        // Static assets are fetched without token storage or cookie handling
        if (cdnRetrofit == null) {
            Retrofit.Builder retrofitBuilder = NetworkFactory.createRetrofitBuilder(NetworkFactory.createClient(null, null));
            // Retrofit requires a base URL that ends in a slash, so relative endpoint paths
            // resolve under app-assets.
            retrofitBuilder.baseUrl("https://cdn.exchange-app.example/app-assets/");

            retrofitBuilder.addConverterFactory(clientBuilder);
            cdnRetrofit = retrofitBuilder.build();
        }
        return cdnRetrofit.create(StatusApi.class);
    }

    public WalletApi getAssetService() {
        return buildApiRetrofit(networkModule).create(WalletApi.class);
    }

    public CryptoApi getSearchService() {
        return buildApiRetrofit(networkModule).create(CryptoApi.class);
    }

    public KycApi getProfileService() {
        return buildApiRetrofit(networkModule).create(KycApi.class);
    }

    public OutletApi getNotificationService() {
        return buildApiRetrofit(networkModule).create(OutletApi.class);
    }

    public RewardMissionApi getPaymentService() {
        return buildApiRetrofit(networkModule).create(RewardMissionApi.class);
    }

    public PaymentApi getWalletService() {
        return buildApiRetrofit(networkModule).create(PaymentApi.class);
    }

    public ZendeskApi getConfigService() {
        return buildApiRetrofit(networkModule).create(ZendeskApi.class);
    }


    /**
     * Only the first call uses the network argument; later calls return the cached instance
     * whatever token storage is passed.
     */
    public final Retrofit buildApiRetrofit(TokenStorage network) {

        if (apiRetrofit == null) {
            // One cookie handler backed by application preferences, created only when the client
            // is first built, so every API service shares the same cookies.
            PrefsCookieHandler cookieHandler = new PrefsCookieHandler(application);

            Retrofit.Builder retrofitBuilder = NetworkFactory.createRetrofitBuilder(NetworkFactory.createClient(network, cookieHandler));
            retrofitBuilder.baseUrl("https://api.exchange-app.example/");

            OutletDtoDeserializer typeAdapter = new OutletDtoDeserializer();

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(OutletDto.class, typeAdapter);
            // Retrofit tries converter factories in the order added, so this Gson, which knows how
            // to read OutletDto, is consulted before the plain clientBuilder added next.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));

            retrofitBuilder.addConverterFactory(clientBuilder);
            apiRetrofit = retrofitBuilder.build();
        }
        return apiRetrofit;
    }

}
