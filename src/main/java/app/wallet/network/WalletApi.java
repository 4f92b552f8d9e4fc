package app.wallet.network;

import com.braletix.coinsapp.core.wallet.data.network.request.CreateWalletRequest;
import com.braletix.coinsapp.core.wallet.data.network.response.CryptoAccountResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.CryptoExchangeResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.GetCryptoAccountsResponse;

import java.util.Map;

import r.l0.f_2;
import r.l0.i_2;
import r.l0.o_2;
import r.l0.s_2;

public interface WalletApi {

    /**
     * createCryptoExchange sends its token under this name. CryptoExchangeUseCase passes the
     * stored device id, so unchanged parameters reuse one id.
     */
    String IDEMPOTENT_KEY = "X-Coins-Request-ID";

    @f_2("https://api.wallet.example/v4/crypto-accounts/")
    j.e.f_2<GetCryptoAccountsResponse> getCryptoAccounts();

    /**
     * The caller supplies the whole target address in url. No fixed path is added.
     */
    @o_2("{url}")
    j.e.f_2<CryptoAccountResponse> createWallet(
            @s_2(encoded = true, value = "url") String url,
            @r.l0.a CreateWalletRequest body
    );

    @o_2("https://api.wallet.example/v4/crypto-exchanges/")
    j.e.f_2<CryptoExchangeResponse> createCryptoExchange(
            @r.l0.a Map<String, String> body,
            @i_2(IDEMPOTENT_KEY) String token
    );
}
