/*
 * Loads outlets for one category from the cash-in API, keeps at most limit of them, maps each to
 * an Outlet, then enriches that list with results from DeliveryTimeSource. The loaded ids go to
 * that source as a comma-joined string set on its outletIds field just before its observable is
 * built, and OutletMerger joins the two results. Defaults are country PH, page size 150 and
 * language en.
 */
package app.outlets;

import com.braletix.coinsapp.services.cashin.data.network.CashInOutletsResponse;

import app.model.outlet.Outlet;
import app.base.task.BaseRequest;
import app.mapper.OutletMapper;
import cashin.api.CashInApi;
import app.cashout.sources.DeliveryTimeSource;

import io.reactivex.Observable;

import java.util.List;

public class OutletListUseCase extends BaseRequest<List<Outlet>> {

    public final CashInApi api;
    public final OutletMapper converter;
    public final DeliveryTimeSource dataSource;

    public String outletIds;
    public String countryCode;
    /**
     * Left at its default of 0, take(0) passes no outlets, so the emitted list is empty.
     */
    public int limit;
    public int pageSize;
    public String language;
    public String placement;

    public OutletListUseCase(CashInApi api, OutletMapper converter,
                             DeliveryTimeSource source) {
        this.api = api;
        this.converter = converter;
        this.dataSource = source;
        this.countryCode = "PH";
        this.pageSize = 150;
        this.placement = "buy_order_android_v3";
        this.language = "en";
    }

    @Override
    public Observable<List<Outlet>> createObservable() {
        Observable<List<Outlet>> operation = api.getOutletsByCategory(
                this.outletIds, countryCode, placement, pageSize, language)
                .flatMapIterable(CashInOutletsResponse::getOutlets)
                .take(this.limit)
                .map(converter::map)
                .toList()
                .toObservable()
                .concatMap(outlets -> {
                    // Pass the loaded outlet ids, comma separated, to the second source
                    StringBuilder ids = new StringBuilder();
                    // For ids a and b this builds "a,b," and the trailing comma is cut below to
                    // give "a,b"; an empty list gives "".
                    for (int i = 0; i < outlets.size(); i++) {
                        ids.append(outlets.get(i).id);
                        ids.append(",");
                    }
                    String tags = ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "";
                    // Set before the source's observable is created so it sees these ids; zip
                    // emits one merged list when the source emits its first item.
                    dataSource.outletIds = tags;
                    return Observable.zip(Observable.just(outlets),
                            dataSource.createObservable(), new OutletMerger());
                });

        return operation;
    }

    @Override
    public void dispose() {
        // The delivery-time source is disposed too, since this chain builds and subscribes to its
        // observable.
        super.dispose();
        dataSource.dispose();
    }
}
