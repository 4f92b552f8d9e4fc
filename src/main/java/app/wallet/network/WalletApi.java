/*
 * Retrofit definitions for crypto accounts: listing them, creating one at a caller-supplied path,
 * and creating a crypto exchange.
 */
package app.wallet.network;

import com.braletix.coinsapp.core.wallet.data.network.request.CreateWalletRequest;
import com.braletix.coinsapp.core.wallet.data.network.response.CryptoAccountResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.CryptoExchangeResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.GetCryptoAccountsResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WalletApi {

    /**
     * Header name under which createCryptoExchange sends its token; CryptoExchangeUseCase passes
     * the stored device id, which stays unchanged while the exchange parameters other than the
     * code stay the same.
     */
    String IDEMPOTENT_KEY = "X-Coins-Request-ID";

    @GET("https://api.wallet.example/v4/crypto-accounts/")
    io.reactivex.Observable<GetCryptoAccountsResponse> getCryptoAccounts();

    /**
     * The path is inserted unescaped, so a multi-segment value keeps its slashes.
     */
    @POST("{url}")
    io.reactivex.Observable<CryptoAccountResponse> createWallet(
            @Path(encoded = true, value = "url") String url,
            @retrofit2.http.Body CreateWalletRequest body
    );

    @POST("https://api.wallet.example/v4/crypto-exchanges/")
    io.reactivex.Observable<CryptoExchangeResponse> createCryptoExchange(
            @retrofit2.http.Body Map<String, String> body,
            @Header(IDEMPOTENT_KEY) String token
    );
}
