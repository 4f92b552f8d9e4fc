/*
 * Fetches one category's pay-in outlets, maps them to Outlet objects and groups them with
 * OutletGroup.groupByDefault. The response's outlet list is flattened, cut to limit items, mapped
 * and collected, so the observable emits a single grouped list.
 */
package outlet.data;

import app.base.task.BaseRequest;
import app.cashout.outlets.OutletGroup;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;

import cashin.api.CashInApi;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.braletix.coinsapp.services.cashin.data.network.CashInOutletsResponse;

import java.util.List;

public class OutletsLoader extends BaseRequest<List<OutletGroup>> {
    public final CashInApi api;
    public final OutletMapper outletMapper;

    public String region;
    public String uiView;
    public int perPage;
    public String language;

    /**
     * Must be set before createObservable, because it goes into the request when the chain is
     * built.
     */
    public String categoryId;
    /**
     * Not set by the constructor, so it starts at 0. In that case take(0) passes no outlets and
     * groupByDefault receives an empty list. CategoryOutletsLoader sets it to 150.
     */
    public int limit;

    public OutletsLoader(CashInApi api, OutletMapper outletMapper) {
        this.api = api;
        this.outletMapper = outletMapper;
        region = "PH";
        uiView = "buy_order_android_v3";
        perPage = 150;
        language = "en";
    }
    @Override
    public io.reactivex.Observable<List<OutletGroup>> createObservable() {
        return api.getOutletsByCategory(
                categoryId,
                region,
                uiView,
                perPage,
                language
        ).flatMapIterable(new io.reactivex.functions.Function<CashInOutletsResponse, List<OutletDto>>() {
            @Override
            public List<OutletDto> apply(CashInOutletsResponse cashInOutletsResponse) {
                return cashInOutletsResponse.getOutlets();
            }
        }).take(limit).map(new io.reactivex.functions.Function<OutletDto, Outlet>() {
            @Override
            public Outlet apply(OutletDto outletDto) {
                return outletMapper.map(outletDto);
            }
        }).toList().map(new io.reactivex.functions.Function<List<Outlet>, List<OutletGroup>>() {
            @Override
            public List<OutletGroup> apply(List<Outlet> outlets) {
                return OutletGroup.groupByDefault(outlets);
            }
        }).toObservable();
    }
}
