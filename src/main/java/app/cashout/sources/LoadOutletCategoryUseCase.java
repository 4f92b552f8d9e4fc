/*
 * Fetches a single outlet category by categoryId and emits the category unwrapped from its
 * response. categoryId is read when createObservable builds the call, so it must be set first.
 */
package app.cashout.sources;

import com.braletix.coinsapp.services.cashout.data.network.GetCashOutCategoryResponse;
import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;

import io.reactivex.Observable;

public class LoadOutletCategoryUseCase extends BaseRequest<OutletCategoryDto> {

    public final CashOutApi api;

    public String categoryId;

    public LoadOutletCategoryUseCase(CashOutApi api) {
        this.api = api;
    }

    @Override
    public Observable<OutletCategoryDto> createObservable() {
        return api.getOutletCategory(categoryId)
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) {
                        // Only the inner category is passed on; the rest of the response is
                        // discarded.
                        return ((GetCashOutCategoryResponse) o).getOutletCategory();
                    }
                });
    }

}
