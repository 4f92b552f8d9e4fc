/*
 * Fetches outlets for a fixed category, maps each one, groups them with OutletGroup.groupByKey and
 * emits the grouped list, timing the load with a performance trace. The trace starts when the
 * observable is built and stops once the grouped list is ready.
 */
package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;

import app.base.task.BaseRequest;
import app.mapper.OutletMapper;
import app.perf.PerfTrace;
import app.cashout.network.CashOutApi;
import app.cashout.outlets.OutletGroup;

import java.util.List;

public class OutletsLoader extends BaseRequest<List<OutletGroup>> {

    public final PerfTrace loadTimer;

    public final CashOutApi outletApi;

    public final OutletMapper outletMapper;

    public String currency;
    public String country;
    public String language;
    public int limit;

    /**
     * Query defaults are set here; the fields are public, so callers can change them before
     * createObservable, and limit 150 is passed through as the request's limit.
     */
    public OutletsLoader(CashOutApi outletApi, OutletMapper outletMapper) {
        this.outletApi = outletApi;
        this.outletMapper = outletMapper;
        loadTimer = PerfTrace.create("PelbeTecScreen.LoadTime");
        country = "PH";
        limit = 150;
        currency = "en";
        language = "";
    }

    @Override
    public io.reactivex.Observable<List<OutletGroup>> createObservable() {
        // Timing starts when the observable is created, not when it is subscribed, so any wait
        // before subscription is counted.
        loadTimer.start();
        return outletApi.getOutletsByCategory(language, country, "game_credits_android_v2", limit, currency)
                .flatMapIterable(CashOutOutletsResponse::getOutlets)
                .map(outletDtos -> outletMapper.map(outletDtos))
                .toList()
                .map(OutletGroup::groupByKey)
                .<List<OutletGroup>>map(outletGroups -> {
                    // Stops the trace only after grouping succeeds, then passes the groups on
                    // unchanged.
                    loadTimer.stop();
                    return outletGroups;
                })
                .toObservable();
    }
}
