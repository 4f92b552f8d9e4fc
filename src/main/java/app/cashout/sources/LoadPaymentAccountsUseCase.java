/*
 * Fetches up to limit payment accounts (25 by default), maps each account DTO to an Outlet through
 * PaymentAccountMapper and emits them as one list. An empty response gives an empty list. A failed
 * request or mapping ends the stream with that error.
 */
package app.cashout.sources;

import com.braletix.coinsapp.core.outlet.data.network.PaymentAccountDto;
import com.braletix.coinsapp.services.cashout.data.network.response.PaymentAccountsResponse;

import app.base.task.BaseRequest;
import app.cashout.mapper.PaymentAccountMapper;
import app.cashout.network.CashOutApi;
import app.model.outlet.Outlet;

import io.reactivex.Observable;

import java.util.List;

public class LoadPaymentAccountsUseCase extends BaseRequest<List<Outlet>> {

    public final CashOutApi api;
    public final PaymentAccountMapper accountMapper;
    public int limit;

    public LoadPaymentAccountsUseCase(CashOutApi api, PaymentAccountMapper accountMapper) {
        this.api = api;
        this.accountMapper = accountMapper;
        limit = 25;
    }

    @Override
    public Observable<List<Outlet>> createObservable() {
        // flatMapIterable splits the response into single accounts so each is mapped separately.
        // toList gathers them back in server order once the request completes.
        return api.getPaymentAccounts(limit)
                .flatMapIterable(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) {
                        return ((PaymentAccountsResponse) o).getPaymentAccounts();
                    }
                })
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) {
                        PaymentAccountDto dto = (PaymentAccountDto) o;
                        return accountMapper.map(dto);
                    }
                })
                .toList()
                .toObservable();
    }
}
