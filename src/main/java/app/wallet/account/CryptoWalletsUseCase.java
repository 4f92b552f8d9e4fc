/*
 * Loads every crypto account from the server and maps each DTO to a Wallet, with no config
 * filtering or ordering. The response's list is flattened into single items, mapped one by one and
 * gathered back with toList, so one list is emitted; an empty response gives an empty list.
 */
package app.wallet.account;

import com.braletix.coinsapp.core.wallet.data.network.CryptoAccountDto;
import com.braletix.coinsapp.core.wallet.data.network.response.GetCryptoAccountsResponse;

import app.account.Wallet;
import app.base.task.BaseRequest;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;

import io.reactivex.Observable;

import java.util.List;

public class CryptoWalletsUseCase extends BaseRequest<List<Wallet>> {

    public final WalletApi api;
    public final AccountMapper mapper;

    public CryptoWalletsUseCase(WalletApi api, AccountMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<List<Wallet>> createObservable() {
        return api.getCryptoAccounts()
                .map(GetCryptoAccountsResponse::getWallets)
                .flatMap((io.reactivex.functions.Function<List<CryptoAccountDto>, Observable<CryptoAccountDto>>) Observable::fromIterable)
                .map(dto -> mapper.map(dto))
                .toList()
                .toObservable();
    }
}
