/*
 * Loads the featured pay-in outlets in a single request and converts each OutletDto into an Outlet
 * with the given mapper. The response list is flattened into single items, mapped one by one and
 * gathered again with toList. The observable therefore emits one list in the response's order, and
 * that list is empty when the response has no outlets.
 */
package outlet.data;

import app.base.task.BaseRequest;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;

import cashin.api.CashInApi;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.braletix.coinsapp.services.cashin.data.network.CashInOutletsResponse;

import java.util.List;

public class FeaturedOutletsLoader extends BaseRequest<List<Outlet>> {
    public final CashInApi api;
    public final OutletMapper outletMapper;

    public String uiView;
    public int perPage;
    public String region;
    public String language;

    /**
     * The public query fields get defaults here and can be changed before createObservable is
     * called, because they are read only when the request is built.
     */
    public FeaturedOutletsLoader(CashInApi api, OutletMapper outletMapper) {
        this.api = api;
        this.outletMapper = outletMapper;
        uiView = "buy_order_android_v3";
        perPage = 150;
        region = "PH";
        language = "en";
    }

    @Override
    public io.reactivex.Observable<List<Outlet>> createObservable() {
        return api.getFeaturedOutlets(
                region,
                uiView,
                perPage,
                language
        ).map(new io.reactivex.functions.Function<CashInOutletsResponse, List<OutletDto>>() {
            @Override
            public List<OutletDto> apply(CashInOutletsResponse cashInOutletsResponse) {
                return cashInOutletsResponse.getOutlets();
            }
        }).flatMap(new io.reactivex.functions.Function<List<OutletDto>, io.reactivex.Observable<OutletDto>>() {
            @Override
            public io.reactivex.Observable<OutletDto> apply(List<OutletDto> outlets) {
                return io.reactivex.Observable.fromIterable(outlets);
            }
        }).map(new io.reactivex.functions.Function<OutletDto, Outlet>() {
            @Override
            public Outlet apply(OutletDto outletDto) {
                return outletMapper.map(outletDto);
            }
        }).toList().toObservable();
    }
}
