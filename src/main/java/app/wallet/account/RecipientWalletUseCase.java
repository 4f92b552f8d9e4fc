/*
 * Looks up a recipient's wallet from a token: jwt is placed in the request path, the wallet part
 * of the decoded response is taken, and AccountMapper turns it into the emitted RecipientProfile.
 * jwt must be set before createObservable.
 */
package app.wallet.account;

import com.braletix.coinsapp.core.wallet.data.network.response.DecodeWalletAddressResponse;

import app.account.RecipientProfile;
import app.base.task.BaseRequest;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.PaymentApi;

import io.reactivex.Observable;

public class RecipientWalletUseCase extends BaseRequest<RecipientProfile> {

    public String jwt;

    public final PaymentApi api;
    public final AccountMapper mapper;

    public RecipientWalletUseCase(PaymentApi api, AccountMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<RecipientProfile> createObservable() {
        return api.getWalletByJwt(jwt)
                .map(DecodeWalletAddressResponse::getWallet)
                .map(wallet -> mapper.mapRecipientWallet(wallet));
    }
}
