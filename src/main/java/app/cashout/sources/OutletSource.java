/*
 * Fetches the outlets of one category through the cash-out API and converts each OutletDto into an
 * Outlet with OutletMapper, emitting them as a single list. The country, categoryId, language and
 * limit fields are read when createObservable runs, so they must be set before it.
 */
package app.cashout.sources;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;

import io.reactivex.Observable;

import java.util.List;

public class OutletSource extends BaseRequest<List<Outlet>> {
    public final CashOutApi api;
    public final OutletMapper mapper;

    public String country;
    public String categoryId;
    public String language;
    public int limit;

    public OutletSource(CashOutApi api, OutletMapper mapper) {
        this.api = api;
        this.mapper = mapper;
        // Defaults are up to 150 outlets, country PH and language en; categoryId stays null until
        // the caller sets it.
        this.limit = 150;
        this.country = "PH";
        this.language = "en";
    }

    @Override
    public Observable<List<Outlet>> createObservable() {
        return api.getOutlets(country, categoryId, limit, language)
                .map(new io.reactivex.functions.Function<CashOutOutletsResponse, List<OutletDto>>() {
                    @Override
                    public List<OutletDto> apply(CashOutOutletsResponse cashOutOutletsResponse) {
                        return cashOutOutletsResponse.getOutlets();
                    }
                })
                .flatMap(new io.reactivex.functions.Function<List<OutletDto>, Observable<OutletDto>>() {
                    @Override
                    public Observable<OutletDto> apply(List<OutletDto> outletDtos) {
                        // Each response list is flattened so the mapper sees one DTO at a time,
                        // and toList then gathers the mapped outlets back into one list.
                        return Observable.fromIterable(outletDtos);
                    }
                })
                .map(new io.reactivex.functions.Function<OutletDto, Outlet>() {
                    @Override
                    public Outlet apply(OutletDto outletDto) {
                        return mapper.map(outletDto);
                    }
                })
                .toList()
                .toObservable();
    }
}
