/*
 * Fetches outlet categories for a country and language through the cash-out API and flattens the
 * response into single categories. It then drops some of them by outlet id and gathers the rest
 * into one list. The request reads the country, limit and language fields when createObservable
 * runs. The filter reads filterIds as each category arrives, so callers set these public fields
 * first.
 */
package app.cashout.sources;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletCategoriesResponse;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.List;

public class CategorySource extends BaseRequest<List<OutletCategoryDto>> {
    public final CashOutApi api;

    public String country;
    public String language;
    public int limit;
    public List<String> filterIds;

    public CategorySource(CashOutApi api) {
        this.api = api;
        // Defaults are up to 100 categories for country PH; language stays null unless a caller
        // sets it.
        this.limit = 100;
        this.country = "PH";
    }

    @Override
    public Observable<List<OutletCategoryDto>> createObservable() {
        return api.getOutletCategories(limit, country, language)
                .map(new io.reactivex.functions.Function<CashOutOutletCategoriesResponse, List<OutletCategoryDto>>() {
                    @Override
                    public List<OutletCategoryDto> apply(CashOutOutletCategoriesResponse cashOutOutletCategoriesResponse) {
                        return cashOutOutletCategoriesResponse.getOutletCategories();
                    }
                })
                .flatMap(new io.reactivex.functions.Function<List<OutletCategoryDto>, Observable<OutletCategoryDto>>() {
                    @Override
                    public Observable<OutletCategoryDto> apply(List<OutletCategoryDto> outletCategorieDtos) {
                        return Observable.fromIterable(outletCategorieDtos);
                    }
                })
                .filter(new Predicate<OutletCategoryDto>() {
                    @Override
                    public boolean test(OutletCategoryDto outletCategoryDto) {
                        List<String> acceptedOutletIds = filterIds;
                        // A null or empty filterIds keeps every category.
                        if (acceptedOutletIds == null || acceptedOutletIds.size() == 0) {
                            return true;
                        }

                        List<String> outletIds = Arrays.asList(outletCategoryDto.getOutletIds());
                        int validCount = 0;
                        for (String id: outletIds) {
                            if (filterIds.contains(id)) {
                                validCount++;
                            }
                        }

                        // A category is dropped only when every one of its outlet ids is in
                        // filterIds. Example: filterIds [a, b] drops a category with outlets [a,
                        // b] but keeps one with [a, c]. While a filter is set, a category with no
                        // outlet ids gives 0 == 0 and is also dropped.
                        if (validCount == outletIds.size()) {
                            return false;
                        }

                        return true;
                    }
                })
                .toList()
                .toObservable();
    }
}
