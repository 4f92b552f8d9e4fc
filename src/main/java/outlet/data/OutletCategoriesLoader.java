/*
 * Fetches pay-in outlet categories for a region and drops those whose outlets are all in a list of
 * excluded outlet ids. The categories in the response are flattened, filtered one by one and
 * collected back into a single list in response order.
 */
package outlet.data;

import app.base.task.BaseRequest;

import cashin.api.CashInApi;

import com.braletix.coinsapp.services.cashin.data.network.CashInOutletCategoriesResponse;
import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import java.util.Arrays;
import java.util.List;

public class OutletCategoriesLoader extends BaseRequest<List<OutletCategoryDto>> {
    public final CashInApi api;

    public String uiView;
    public int perPage;
    public String region;
    /**
     * Outlet ids to exclude; null or empty keeps every category. OutletViewModel fills it with the
     * featured outlet ids.
     */
    public List<String> excludedIds;

    /**
     * uiView is not set here, so the ui_view parameter is left out of the request unless a caller
     * assigns it.
     */
    public OutletCategoriesLoader(CashInApi api) {
        this.api = api;
        perPage = 100;
        region = "PH";
    }

    @Override
    public io.reactivex.Observable<List<OutletCategoryDto>> createObservable() {
        return api.getCategories(
                perPage,
                region,
                uiView
        ).map(new io.reactivex.functions.Function<CashInOutletCategoriesResponse, List<OutletCategoryDto>>() {
            @Override
            public List<OutletCategoryDto> apply(CashInOutletCategoriesResponse cashInOutletCategoriesResponse) {
                return cashInOutletCategoriesResponse.getOutletCategories();
            }
        }).flatMap(new io.reactivex.functions.Function<List<OutletCategoryDto>, io.reactivex.Observable<OutletCategoryDto>>() {
            @Override
            public io.reactivex.Observable<OutletCategoryDto> apply(List<OutletCategoryDto> categories) {
                return io.reactivex.Observable.fromIterable(categories);
            }
        }).filter(new io.reactivex.functions.Predicate<OutletCategoryDto>() {
            // drops a category when every one of its outlets is among the excluded ids
            @Override
            public boolean test(OutletCategoryDto outletCategoryDto) {
                if (excludedIds == null || excludedIds.size() == 0) {
                    return true;
                }
                // A category with no outlet ids is dropped whenever the excluded list is
                // non-empty, because 0 matches equals a size of 0. For example, outlets [a, b]
                // with excluded [a] gives 1 of 2 and is kept, while excluded [a, b] gives 2 of 2
                // and is dropped.
                List<String> outletIds = Arrays.asList(outletCategoryDto.getOutletIds());
                int contains = 0;
                for (String outletId : outletIds) {
                    if (excludedIds.contains(outletId)) {
                        contains ++;
                    }
                }
                return !(contains == outletIds.size());
            }
        }).toList().toObservable();
    }
}
