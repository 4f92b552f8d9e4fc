/*
 * Loads one page of outlets for categoryId, keeps the first maxOutlets and maps each DTO to an
 * Outlet. It then emits them, grouped by OutletGroup.groupByDefault, as a single list. region,
 * uiView, perPage and language start with defaults, but maxOutlets has none and must be set by the
 * caller. All fields are read when createObservable builds the request.
 */
package app.cashout.sources;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;

import app.cashout.network.CashOutApi;
import app.base.task.BaseRequest;
import app.cashout.outlets.OutletGroup;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;

import io.reactivex.Observable;

import java.util.List;

public class LoadOutletsUseCase extends BaseRequest<List<OutletGroup>> {

    public final CashOutApi api;
    public final OutletMapper mapper;

    public String region;
    public String uiView;
    /**
     * Left at 0, take(0) passes no outlets, so grouping receives an empty list;
     * LoadOutletCategoriesUseCase sets it to 150.
     */
    public int maxOutlets;
    public int perPage;
    public String categoryId;
    public String language;

    public LoadOutletsUseCase(CashOutApi api, OutletMapper mapper) {
        this.api = api;
        this.mapper = mapper;

        //Default Values
        region = "PH";
        uiView = "sell_order_android_v1";
        perPage = 150;
        language = "en";
    }

    @Override
    public Observable<List<OutletGroup>> createObservable() {
        // perPage bounds the page the server sends, and maxOutlets bounds the outlets kept from
        // it, counted before grouping.
        return api.getOutletsByCategory(categoryId, region, uiView, perPage, language)
                .flatMapIterable(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o1) {
                        return ((CashOutOutletsResponse) o1).getOutlets();
                    }
                })
                .take(maxOutlets)
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o1) {
                        OutletDto dto = (OutletDto) o1;
                        return mapper.map(dto);
                    }
                })
                .toList()
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o1) {
                        List<Outlet> list = (List<Outlet>) o1;
                        return OutletGroup.groupByDefault(list);
                    }
                })
                .toObservable();
    }
}
