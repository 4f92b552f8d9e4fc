/*
 * Loads the outlets of categoryId as LoadOutletsUseCase does, but keeps them ungrouped. It then
 * asks the DeliveryTimeSource for entries matching their ids and writes each match's expiry onto
 * its outlet through AttachPaymentAccountsFunction. The ids reach the source through its outletIds
 * field, set just before its createObservable is called. maxOutlets has no default and must be
 * set, and dispose releases the inner source too.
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

public class LoadPaymentOutletsUseCase extends BaseRequest<List<Outlet>> {

    public final CashOutApi api;
    public final OutletMapper mapper;
    /**
     * This source is shared across calls, so each run overwrites its outletIds.
     */
    public final DeliveryTimeSource paymentAccountsUseCase;

    public String region;
    public String uiView;
    /**
     * Left at 0, take(0) passes no outlets and the ids string sent on is empty.
     */
    public int maxOutlets;
    public int perPage;
    public String categoryId;
    public String language;

    public LoadPaymentOutletsUseCase(CashOutApi api, OutletMapper mapper, DeliveryTimeSource paymentAccountsUseCase) {
        this.api = api;
        this.mapper = mapper;
        this.paymentAccountsUseCase = paymentAccountsUseCase;

        //Default Values
        region = "PH";
        uiView = "sell_order_android_v1";
        perPage = 150;
        language = "en";
    }

    @Override
    public Observable<List<Outlet>> createObservable() {
        return api.getOutletsByCategory(categoryId, region, uiView, perPage, language)
                .flatMapIterable(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) {
                        return ((CashOutOutletsResponse) o).getOutlets();
                    }
                })
                .take(maxOutlets)
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) {
                        OutletDto dto = (OutletDto) o;
                        return mapper.map(dto);
                    }
                })
                .toList()
                .toObservable()
                .concatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) {
                        List<Outlet> list = (List<Outlet>) o;
                        StringBuilder buffer = new StringBuilder();
                        for (int i = 0; i < list.size(); i++) {
                            buffer.append(list.get(i).id);
                            buffer.append(",");
                        }
                        // Joins the ids with commas and trims the last comma: outlets a, b, c give
                        // "a,b,c", and an empty list gives an empty string.
                        String outletIds = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
                        getPaymentAccountsUseCase(LoadPaymentOutletsUseCase.this).outletIds = outletIds;

                        // Observable.just supplies exactly one list, so zip emits at most one
                        // result, and none if the source completes without emitting.
                        return Observable.zip(
                                Observable.just(list),
                                getPaymentAccountsUseCase(LoadPaymentOutletsUseCase.this).createObservable(),
                                new AttachPaymentAccountsFunction()
                        );

                    }
                });
    }

    /**
     * Plain accessor that the anonymous function above uses to reach the source field.
     */
    public static DeliveryTimeSource getPaymentAccountsUseCase(LoadPaymentOutletsUseCase useCase) {
        return useCase.paymentAccountsUseCase;
    }

    @Override
    public void dispose() {
        super.dispose();
        paymentAccountsUseCase.dispose();
    }
}
